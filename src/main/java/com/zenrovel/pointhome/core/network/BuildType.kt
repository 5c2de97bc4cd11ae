package com.zenrovel.pointhome.core.network

/**
 * Manifest meta-data keys the host app sets for the SDK.
 */
enum class BuildType(val value: String) {
    CONFIG_ENVIRONMENT("com.zenrovel.pointhome.environment"),
    CONFIG_APP_ID("com.zenrovel.pointhome.app_id"),
    CONFIG_APP_SECRET("com.zenrovel.pointhome.app_secret"),
    // "scheme://host:port" that takes the place of the environment's host
    CONFIG_SERVER_HOST("com.zenrovel.pointhome.server_host")
}
