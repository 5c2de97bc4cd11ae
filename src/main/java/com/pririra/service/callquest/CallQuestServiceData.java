package com.pririra.service.callquest;

import android.os.Parcel;
import android.os.Parcelable;

import com.pririra.launcher.LauncherConstants;

import org.json.JSONObject;

import app.glue.CallQuestServiceDataCreator;

/**
 * 서버가 내려준 서비스 정보 한 건 (표시 종류, 통화 상태 조건, 시간, 팝업/링크 데이터)
 */
public class CallQuestServiceData implements Parcelable {

    public static final Parcelable.Creator<CallQuestServiceData> CREATOR = new CallQuestServiceDataCreator();
    private String callId;
    private String remark;
    private String phoneNumber;
    private String tagLine;
    private String vibrationPattern;
    private String ownerName;
    private String title;
    private String category;
    private String payloadKey;
    private String displayName;
    private String imagePath;
    private String message;
    private String subject;
    private String vlBriefData;
    private String keyword;
    private String sortKey;
    private String city;
    private String address;
    private String region;
    private String timezone;
    private String language;
    private String country;
    private String thumbnail;
    private String status;
    private String ringtone;
    private String iconUrl;
    private String subtitle;
    private String payload;
    private int retryCount;
    private int durationSeconds;
    private int waitTimeSeconds;
    private int ringTimeSeconds;
    private byte callStateFlags;
    String color;

    public CallQuestServiceData(JSONObject json) {
        callId = json.optString(LauncherConstants.JSON_KEY_SERVICE_INFO_EXEC_PRIORITY, null);
        remark = json.optString(LauncherConstants.JSON_KEY_SERVICE_INFO_SERVICE_TYPE, null);
        phoneNumber = json.optString(LauncherConstants.JSON_KEY_SERVICE_CLASS, null);
        tagLine = json.optString(LauncherConstants.JSON_KEY_POPUP_DISP_TYPE, null);
        vibrationPattern = json.optString(LauncherConstants.JSON_KEY_SERVICE_USE_NOTIFICATION, null);
        ownerName = json.optString(LauncherConstants.JSON_KEY_SERVICE_INFO_CHECK_CALLER, null);
        title = json.optString(LauncherConstants.JSON_KEY_SERVICE_INFO_WEB_URL, null);
        category = json.optString(LauncherConstants.JSON_KEY_SERVICE_INFO_TEXT, null);
        payloadKey = json.optString(LauncherConstants.JSON_KEY_SERVICE_INFO_CALLER_ID, null);
        displayName = json.optString(LauncherConstants.JSON_KEY_SERVICE_INFO_APP_ID, null);
        imagePath = json.optString(LauncherConstants.JSON_KEY_SERVICE_INFO_APP_MAIN_ACTIVITY, null);
        message = json.optString(LauncherConstants.JSON_KEY_SERVICE_INFO_APP_PARAM, null);
        subject = json.optString(LauncherConstants.JSON_KEY_SERVICE_INFO_APP_DOWNLOAD, null);
        vlBriefData = json.optString(LauncherConstants.JSON_KEY_SERVICE_INFO_WEB_VIEWER, null);
        keyword = json.optString(LauncherConstants.JSON_KEY_POPUP_TITLE, null);
        sortKey = json.optString(LauncherConstants.JSON_KEY_POPUP_MESSAGE, null);
        city = json.optString(LauncherConstants.JSON_KEY_POPUP_FONT_COLOR, null);
        address = json.optString(LauncherConstants.JSON_KEY_POPUP_FONT_SIZE, null);
        region = json.optString(LauncherConstants.JSON_KEY_POPUP_FONT_TYPE, null);
        timezone = json.optString(LauncherConstants.JSON_KEY_MAPPING_1, null);
        language = json.optString(LauncherConstants.JSON_KEY_MAPPING_2, null);
        country = json.optString(LauncherConstants.JSON_KEY_MAPPING_3, null);
        thumbnail = json.optString(LauncherConstants.JSON_KEY_SERVICE_RESPONSE_TIME, null);
        status = json.optString(LauncherConstants.JSON_KEY_SERVICE_EXPIRATION_TIME, null);
        ringtone = json.optString(LauncherConstants.JSON_KEY_USER_NOTI_TITLE, null);
        iconUrl = json.optString(LauncherConstants.JSON_KEY_USER_NOTI_TYPE, null);
        subtitle = json.optString(LauncherConstants.JSON_KEY_USER_NOTI_MSG, null);
        payload = json.optString(LauncherConstants.JSON_KEY_USER_NOTI_ONCLICK, null);
        retryCount = json.optInt(LauncherConstants.JSON_KEY_URL_SEQ_NO, 0);
        durationSeconds = json.optInt(LauncherConstants.JSON_KEY_SERVICE_INFO_CHECK_TIME, 0);
        waitTimeSeconds = json.optInt(LauncherConstants.JSON_KEY_SERVICE_INFO_WAIT_TIME, 0);
        ringTimeSeconds = json.optInt(LauncherConstants.JSON_KEY_SERVICE_INFO_RUN_TIME, 0);
        callStateFlags = (byte) json.optInt(LauncherConstants.JSON_KEY_SERVICE_INFO_CHECK_CALL_STATE, 0);
    }

    public CallQuestServiceData(Parcel in) {
        callId = in.readString();
        remark = in.readString();
        phoneNumber = in.readString();
        tagLine = in.readString();
        vibrationPattern = in.readString();
        ownerName = in.readString();
        title = in.readString();
        category = in.readString();
        payloadKey = in.readString();
        displayName = in.readString();
        imagePath = in.readString();
        message = in.readString();
        subject = in.readString();
        vlBriefData = in.readString();
        keyword = in.readString();
        sortKey = in.readString();
        city = in.readString();
        address = in.readString();
        region = in.readString();
        timezone = in.readString();
        language = in.readString();
        country = in.readString();
        thumbnail = in.readString();
        status = in.readString();
        ringtone = in.readString();
        iconUrl = in.readString();
        subtitle = in.readString();
        payload = in.readString();
        retryCount = in.readInt();
        durationSeconds = in.readInt();
        waitTimeSeconds = in.readInt();
        ringTimeSeconds = in.readInt();
        callStateFlags = in.readByte();
        color = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(callId);
        dest.writeString(remark);
        dest.writeString(phoneNumber);
        dest.writeString(tagLine);
        dest.writeString(vibrationPattern);
        dest.writeString(ownerName);
        dest.writeString(title);
        dest.writeString(category);
        dest.writeString(payloadKey);
        dest.writeString(displayName);
        dest.writeString(imagePath);
        dest.writeString(message);
        dest.writeString(subject);
        dest.writeString(vlBriefData);
        dest.writeString(keyword);
        dest.writeString(sortKey);
        dest.writeString(city);
        dest.writeString(address);
        dest.writeString(region);
        dest.writeString(timezone);
        dest.writeString(language);
        dest.writeString(country);
        dest.writeString(thumbnail);
        dest.writeString(status);
        dest.writeString(ringtone);
        dest.writeString(iconUrl);
        dest.writeString(subtitle);
        dest.writeString(payload);
        dest.writeInt(retryCount);
        dest.writeInt(durationSeconds);
        dest.writeInt(waitTimeSeconds);
        dest.writeInt(ringTimeSeconds);
        dest.writeByte(callStateFlags);
        dest.writeString(color);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCallId() {
        return callId;
    }

    public String getRemark() {
        return remark;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getTagLine() {
        return tagLine;
    }

    public String getVibrationPattern() {
        return vibrationPattern;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    public String getPayloadKey() {
        return payloadKey;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getMessage() {
        return message;
    }

    public String getSubject() {
        return subject;
    }

    public String getVlBriefData() {
        return vlBriefData;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getSortKey() {
        return sortKey;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    public String getRegion() {
        return region;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getLanguage() {
        return language;
    }

    public String getCountry() {
        return country;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getStatus() {
        return status;
    }

    public String getRingtone() {
        return ringtone;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getPayload() {
        return payload;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }

    public int getWaitTimeSeconds() {
        return waitTimeSeconds;
    }

    public int getRingTimeSeconds() {
        return ringTimeSeconds;
    }

    public String getBriefInfo() {
        return vlBriefData;
    }

    public byte getCallStateFlags() {
        return callStateFlags;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    @Override
    public String toString() {
        return "CallQuestServiceData{callId=" + callId + ", remark=" + remark + ", retryCount=" + retryCount
            + ", callStateFlags=" + callStateFlags + ", phoneNumber=" + phoneNumber + ", tagLine=" + tagLine
            + ", duration=" + durationSeconds + ", wait=" + waitTimeSeconds + ", ring=" + ringTimeSeconds + "}";
    }
}
