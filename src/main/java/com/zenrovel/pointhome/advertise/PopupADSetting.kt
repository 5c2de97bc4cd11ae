package com.zenrovel.pointhome.advertise

/**
 * Popup (native) ad options from the page: offsets in dp, delays in ms, close button size and
 * margin in dp.
 */
data class PopupADSetting(
    val closeDelay: Long,
    val offsetX: Int,
    val offsetY: Int,
    val dismissAfter: Int,
    val closeButtonSize: Int,
    val closeButtonMargin: Int,
    val backdrop: Boolean,
    val closeButton: Boolean
)
