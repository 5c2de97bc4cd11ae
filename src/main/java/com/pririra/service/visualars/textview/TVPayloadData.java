package com.pririra.service.visualars.textview;

import android.os.Parcel;
import android.os.Parcelable;

import app.glue.TVPayloadCreator;

/**
 * 텍스트 뷰 서비스 페이로드 (소켓 접속 정보, 피드백에 쓰이는 값)
 */
public class TVPayloadData implements Parcelable {

    public static final Parcelable.Creator<TVPayloadData> CREATOR = new TVPayloadCreator();

    private String resultCode;
    private String sessionId;
    private String host;
    private String port;
    private String mdn;
    private String clientId;
    private String optionalId;
    private String optionalCode;
    private String componentType;
    private String result;
    private String customResultData;

    public TVPayloadData(Parcel in) {
        resultCode = in.readString();
        sessionId = in.readString();
        host = in.readString();
        port = in.readString();
        mdn = in.readString();
        clientId = in.readString();
        optionalId = in.readString();
        optionalCode = in.readString();
        componentType = in.readString();
        result = in.readString();
        customResultData = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(resultCode);
        out.writeString(sessionId);
        out.writeString(host);
        out.writeString(port);
        out.writeString(mdn);
        out.writeString(clientId);
        out.writeString(optionalId);
        out.writeString(optionalCode);
        out.writeString(componentType);
        out.writeString(result);
        out.writeString(customResultData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getResultCode() { return resultCode; }
    public String getSessionId() { return sessionId; }
    public String getHost() { return host; }
    public String getPort() { return port; }
    public String getMdn() { return mdn; }
    public String getClientId() { return clientId; }
    public String getOptionalId() { return optionalId; }
    public String getOptionalCode() { return optionalCode; }

    public String getComponentType() {
        return componentType;
    }

    public String getResult() {
        return result;
    }

    public String getCustomResultData() {
        return customResultData;
    }
}
