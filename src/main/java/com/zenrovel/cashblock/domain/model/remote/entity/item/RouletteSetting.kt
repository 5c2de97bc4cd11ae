package com.zenrovel.cashblock.domain.model.remote.entity.item

/**
 * 캐시룰렛 모듈 설정 아이템
 */
data class RouletteSetting(
    /** 모듈 이름 */
    val name: String = "캐시룰렛",
    val campaign: String = "",
    val pointName: String = "캐시",

    /** 툴팁 메시지 */
    val tooltipMessage: String = "",

    /** 기능 사용 여부 */
    val allowTicketBox: Boolean = false,
    val allowOfferwall: Boolean = false,
    val allowChannelTalk: Boolean = true,

    val allowFeedContent: Boolean = true,
    val allowRewardContent: Boolean = true,
    val allowWinnerBoard: Boolean = true,

    /** 캐시박스 */
    val cashBox: CashBoxSetting = CashBoxSetting(),

    /** 미션 */
    val mission: MissionSetting = MissionSetting(),

    /** 광고 식별자 */
    val adsProviderKey: AdsProviderKey = AdsProviderKey(),

    /** 헤더 뷰 */
    val headerView: HeaderViewSetting = HeaderViewSetting(),

    /** 설정 뷰 */
    val configView: ConfigViewSetting = ConfigViewSetting(),

    /** 베너 뷰 */
    val bannerView: BannerViewSetting = BannerViewSetting(),

    /** 푸시 메시지 */
    val notification: NotificationSetting = NotificationSetting(),

    /** 리워드 광고 베너 */
    val rewardBanner: RewardBannerSetting = RewardBannerSetting(),

    /** 오퍼월 */
    val offerwall: OfferwallSetting = OfferwallSetting(),

    val feedContent: FeedContentSetting = FeedContentSetting(),
    val rewardContent: RewardContentSetting = RewardContentSetting(),
)
