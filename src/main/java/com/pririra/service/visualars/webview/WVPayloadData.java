package com.pririra.service.visualars.webview;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 웹 뷰 서비스 페이로드 (인텐트 값, 소켓 접속 정보, 피드백에 쓰이는 값).
 * TapPay 화면에 실행 데이터로 넘겨진다.
 */
public class WVPayloadData implements Parcelable {

    public static final Parcelable.Creator<WVPayloadData> CREATOR = new Parcelable.Creator<WVPayloadData>() {
        @Override
        public WVPayloadData createFromParcel(Parcel in) {
            return new WVPayloadData(in);
        }

        @Override
        public WVPayloadData[] newArray(int size) {
            return new WVPayloadData[size];
        }
    };

    private String type;
    private String sessionKey;
    private String messageId;
    private String url;
    private String title;
    private String token;
    private String subText;
    private String category;
    private String status;
    private String message;
    private String prompt;
    private String memo;
    private String channel;
    private String target;
    private String detail;
    private String source;
    private String label;
    private String extra;
    private String host;
    private String port;
    private String mdn;
    private String sessionId;
    private String clientId;
    private String optionalId;
    private String optionalCode;
    private String componentType;
    private String result;
    private String rgtsId;
    private String cardInfo;

    public WVPayloadData() {
    }

    private WVPayloadData(Parcel in) {
        type = in.readString();
        sessionKey = in.readString();
        messageId = in.readString();
        url = in.readString();
        title = in.readString();
        token = in.readString();
        subText = in.readString();
        category = in.readString();
        status = in.readString();
        message = in.readString();
        prompt = in.readString();
        memo = in.readString();
        channel = in.readString();
        target = in.readString();
        detail = in.readString();
        source = in.readString();
        label = in.readString();
        extra = in.readString();
        host = in.readString();
        port = in.readString();
        mdn = in.readString();
        sessionId = in.readString();
        clientId = in.readString();
        optionalId = in.readString();
        optionalCode = in.readString();
        componentType = in.readString();
        result = in.readString();
        rgtsId = in.readString();
        cardInfo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(type);
        out.writeString(sessionKey);
        out.writeString(messageId);
        out.writeString(url);
        out.writeString(title);
        out.writeString(token);
        out.writeString(subText);
        out.writeString(category);
        out.writeString(status);
        out.writeString(message);
        out.writeString(prompt);
        out.writeString(memo);
        out.writeString(channel);
        out.writeString(target);
        out.writeString(detail);
        out.writeString(source);
        out.writeString(label);
        out.writeString(extra);
        out.writeString(host);
        out.writeString(port);
        out.writeString(mdn);
        out.writeString(sessionId);
        out.writeString(clientId);
        out.writeString(optionalId);
        out.writeString(optionalCode);
        out.writeString(componentType);
        out.writeString(result);
        out.writeString(rgtsId);
        out.writeString(cardInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setType(String type) { this.type = type; }
    public void setSessionKey(String sessionKey) { this.sessionKey = sessionKey; }
    public void setMessageId(String messageId) { this.messageId = messageId; }
    public void setUrl(String url) { this.url = url; }
    public void setTitle(String title) { this.title = title; }
    public void setToken(String token) { this.token = token; }
    public void setSubText(String subText) { this.subText = subText; }
    public void setCategory(String category) { this.category = category; }
    public void setStatus(String status) { this.status = status; }
    public void setMessage(String message) { this.message = message; }
    public void setPrompt(String prompt) { this.prompt = prompt; }
    public void setMemo(String memo) { this.memo = memo; }
    public void setChannel(String channel) { this.channel = channel; }
    public void setTarget(String target) { this.target = target; }
    public void setDetail(String detail) { this.detail = detail; }
    public void setSource(String source) { this.source = source; }
    public void setLabel(String label) { this.label = label; }
    public void setExtra(String extra) { this.extra = extra; }
    public String getUrl() { return url; }
    public String getTitle() { return title; }
    public String getToken() { return token; }
    public String getSubText() { return subText; }
    public String getHost() { return host; }
    public String getPort() { return port; }
    public String getMdn() { return mdn; }
    public String getSessionId() { return sessionId; }
    public String getClientId() { return clientId; }
    public String getOptionalId() { return optionalId; }
    public String getOptionalCode() { return optionalCode; }
    public String getComponentType() { return componentType; }
    public String getResult() { return result; }
    public String getRgtsId() { return rgtsId; }
    public String getCardInfo() { return cardInfo; }
}
