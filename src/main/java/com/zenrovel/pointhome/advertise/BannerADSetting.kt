/*
 * Carries one banner's placement, ad size, position, dimensions and background color, which
 * BannerADView uses to request the ad and lay it out.
 */
package com.zenrovel.pointhome.advertise

import com.zenrovel.cashblock.unit.adcash.BannerAdSize

data class BannerADSetting(
    val placementID: String,
    val adSize: BannerAdSize,
    val positionX: Int,
    val positionY: Int,
    val width: Int,
    val height: Int,
    val bgColor: String
)
