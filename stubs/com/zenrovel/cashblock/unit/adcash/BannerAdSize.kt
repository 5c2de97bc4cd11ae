// Stand-in for the cashblock ad unit's banner sizes (its ad network SDK is not served).
package com.zenrovel.cashblock.unit.adcash

enum class BannerAdSize {
    DYNAMIC
}
