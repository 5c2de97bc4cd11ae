/*
 * Carries everything needed to show one reward box: its texts, counts, flags, ad set settings and
 * images. The fields are read-only references, but boxImages is a mutable list that holders can
 * change in place.
 */
package com.zenrovel.cashblock.domain.model.rewardhbox.entity

/**
 * Being a data class, equality, hashCode and copy use all eighteen constructor fields.
 */
internal data class RewardBoxViewData(
    val boxId: String,
    val boxName: String,
    val startTitle: String,
    val startMessage: String,
    val touchTitle: String,
    val touchMessage: String,
    val touchCount: Int,
    val remainCount: Int,
    val isActive: Boolean,
    val isWelcome: Boolean,
    val period: Int,
    val limitCount: Int,
    val rewardButtonText: String,
    val adSetBottomBanner: RewardBoxAdSetBottomBanner,
    val adSetOpen: RewardBoxAdSetOpen,
    val adSetClose: RewardBoxAdSetClose,
    val adSetPopup: RewardBoxAdSetPopup,
    val boxImages: MutableList<RewardBoxImageData>
) {
    companion object {
        /**
         * Builds a blank box with empty strings, zero counts, false flags and default ad sets,
         * except touchCount, which starts at 10. Each call creates a new image list, so two blank
         * boxes never share one.
         */
        fun of() = RewardBoxViewData(
            boxId = "",
            boxName = "",
            startTitle = "",
            startMessage = "",
            touchTitle = "",
            touchMessage = "",
            touchCount = 10,
            remainCount = 0,
            isActive = false,
            isWelcome = false,
            period = 0,
            limitCount = 0,
            rewardButtonText = "",
            adSetBottomBanner = RewardBoxAdSetBottomBanner(),
            adSetOpen = RewardBoxAdSetOpen(),
            adSetClose = RewardBoxAdSetClose(),
            adSetPopup = RewardBoxAdSetPopup(),
            boxImages = mutableListOf()
        )
    }
}
