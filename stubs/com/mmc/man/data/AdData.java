/*
 * STAND-IN for com.mmc.man.data.AdData, the ad SDK front's ad settings bean (com.mmc.* is not in
 * the tree nor served by Maven Central). It holds the values the host sets for one ad slot in
 * public fields, and has only the getters and setters com.fenravan.sdk calls.
 */
package com.mmc.man.data;

public final class AdData {
    public String id = "";
    public String publisher = "";
    public String media = "";
    public String section = "";
    public String apiMode = "";
    public String apiModule = "";
    public String serverType = "";
    public String requestmode = "";
    public String sdkType = "";
    public String requestId = "";
    public String appId = "";
    public String appName = "";
    public String keyword = "";
    public String external = "";
    public String storeUrl = "";
    public String vCode = "";
    public String vCategory = "";
    public String readPhone = "0";
    public String nativeAssetModule = "0";
    public String isCloseShow = "-1";
    public String isFloatingBanner = "0";
    public String autoPlay = "0";
    public String autoReplay = "0";
    public String clickFullArea = "0";
    public String muted = "0";
    public String soundBtnShow = "0";
    public String clickBtnShow = "0";
    public String skipBtnShow = "0";
    public String elementMode = "0";
    public String sms = "0";
    public String tel = "0";
    public String calendar = "0";
    public String storePicture = "0";
    public String inlineVideo = "0";
    public int adAreaWidth;
    public int adAreaHeight;
    public int userAgeLevel;
    public int durationForScript;
    public String isSkipForScript = "0";
    public int skipOffsetForScript;

    public String getId() { return id; }
    public String getPublisher() { return publisher; }
    public String getMedia() { return media; }
    public String getSection() { return section; }
    public String getApiMode() { return apiMode; }
    public String getApiModule() { return apiModule; }
    public String getServerType() { return serverType; }
    public String getRequestmode() { return requestmode; }
    public String getSdkType() { return sdkType; }
    public String getRequestId() { return requestId; }
    public String getAppId() { return appId; }
    public String getAppName() { return appName; }
    public String getKeyword() { return keyword; }
    public String getExternal() { return external; }
    public String getStoreUrl() { return storeUrl; }
    public String getvCode() { return vCode; }
    public String getvCategory() { return vCategory; }
    public String isReadPhone() { return readPhone; }
    public String isNativeAssetModule() { return nativeAssetModule; }
    public String getIsCloseShow() { return isCloseShow; }
    public String getIsFloatingBanner() { return isFloatingBanner; }
    public String getAutoPlay() { return autoPlay; }
    public String getAutoReplay() { return autoReplay; }
    public String getClickFullArea() { return clickFullArea; }
    public String getMuted() { return muted; }
    public String getSoundBtnShow() { return soundBtnShow; }
    public String getClickBtnShow() { return clickBtnShow; }
    public String getSkipBtnShow() { return skipBtnShow; }
    public String getElementMode() { return elementMode; }
    public String getSms() { return sms; }
    public String getTel() { return tel; }
    public String getCalendar() { return calendar; }
    public String getStorePicture() { return storePicture; }
    public String getInlineVideo() { return inlineVideo; }
    public int getAdAreaWidth() { return adAreaWidth; }
    public int getAdAreaHeight() { return adAreaHeight; }
    public int getUserAgeLevel() { return userAgeLevel; }
    public int getDurationForScript() { return durationForScript; }
    public String getIsSkipForScript() { return isSkipForScript; }

    public void setDurationForScript(int duration) { this.durationForScript = duration; }
    public void setIsSkipForScript(String isSkip) { this.isSkipForScript = isSkip; }
    public void setSkipOffsetForScript(int skipOffset) { this.skipOffsetForScript = skipOffset; }
}
