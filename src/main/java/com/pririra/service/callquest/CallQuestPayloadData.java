package com.pririra.service.callquest;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 푸시로 받은 CallQuest 페이로드
 * 파서가 채우는 값: 종류(컴포넌트 타입), 키(태그), 호출 종류(사유), SIP ID, 번호, 메시지, 수신 시각 등.
 */
public class CallQuestPayloadData implements Parcelable {

    private String type;
    private String key;
    private String callType;
    private String sipId;
    private String formattedFullNumber;
    private String fullNumber;
    private String message;
    private String disableFlag;
    private String dateTime;
    private String executeId;
    private String phoneNumber;
    private String supplyDemandIndex;
    private String siteId;
    private String result;
    private String errorData;
    private String footer;
    private String url;
    private String defaultUrl;
    private String handlerOptions;

    public CallQuestPayloadData() {
    }

    protected CallQuestPayloadData(Parcel in) {
        String[] values = in.createStringArray();
        int i = 0;
        type = values[i++];
        key = values[i++];
        callType = values[i++];
        sipId = values[i++];
        formattedFullNumber = values[i++];
        fullNumber = values[i++];
        message = values[i++];
        disableFlag = values[i++];
        dateTime = values[i++];
        executeId = values[i++];
        phoneNumber = values[i++];
        supplyDemandIndex = values[i++];
        siteId = values[i++];
        result = values[i++];
        errorData = values[i++];
        footer = values[i++];
        url = values[i++];
        defaultUrl = values[i++];
        handlerOptions = values[i];
    }

    public static final Creator<CallQuestPayloadData> CREATOR = new Creator<CallQuestPayloadData>() {
        @Override
        public CallQuestPayloadData createFromParcel(Parcel in) {
            return new CallQuestPayloadData(in);
        }

        @Override
        public CallQuestPayloadData[] newArray(int size) {
            return new CallQuestPayloadData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{type, key, callType, sipId, formattedFullNumber, fullNumber, message,
            disableFlag, dateTime, executeId, phoneNumber, supplyDemandIndex, siteId, result, errorData, footer,
            url, defaultUrl, handlerOptions});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setType(String type) { this.type = type; }

    public void setKey(String key) { this.key = key; }

    public void setCallType(String callType) { this.callType = callType; }

    public void setSipId(String sipId) { this.sipId = sipId; }

    public void setFormattedFullNumber(String formattedFullNumber) { this.formattedFullNumber = formattedFullNumber; }

    public void setFullNumber(String fullNumber) { this.fullNumber = fullNumber; }

    public void setMessage(String message) { this.message = message; }

    public void setDisableFlag(String disableFlag) { this.disableFlag = disableFlag; }

    public void setDateTime(String dateTime) { this.dateTime = dateTime; }

    public void setExecuteId(String executeId) { this.executeId = executeId; }

    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }

    public void setSupplyDemandIndex(String supplyDemandIndex) { this.supplyDemandIndex = supplyDemandIndex; }

    public void setSiteId(String siteId) { this.siteId = siteId; }

    public String getComponentType() { return type; }

    public String getTag() { return key; }

    public String getReason() { return callType; }

    public String getMessage() { return message; }

    public String getPhoneNumber() { return phoneNumber; }

    // 서비스 계정 = 서비스 번호
    public String getServiceInfo() { return phoneNumber; }

    // 푸시 수신 시각
    public String getDateText() { return dateTime; }

    public String getDurationSeconds() { return dateTime; }

    public String getResult() { return result; }

    public String getErrorData() { return errorData; }

    public String getFooter() { return footer; }

    public String getUrl() { return url; }

    public String getDefaultUrl() { return defaultUrl; }

    public String getHandlerOptions() { return handlerOptions; }

    @Override
    public String toString() {
        return "CallQuestPayloadData{type=" + type + ", key=" + key + ", callType=" + callType
            + ", phoneNumber=" + phoneNumber + ", dateTime=" + dateTime + ", executeId=" + executeId + "}";
    }
}
