// Stand-in for the cashblock ad unit's app key setting (its ad network SDK is not served).
package com.zenrovel.cashblock.unit.adcash

class AppKeySetting(val appID: String, val appSecret: String, val responseMediaFilesCallback: Boolean)
