/*
 * Pairs a banner ad size with the placement ID it is requested for.
 */
package com.zenrovel.pointhome.advertise

import com.zenrovel.cashblock.unit.adcash.BannerAdSize

data class ADEntity(val adSize: BannerAdSize, val placementID: String)
