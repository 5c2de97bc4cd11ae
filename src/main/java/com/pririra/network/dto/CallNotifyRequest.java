package com.pririra.network.dto;

import android.content.Context;

/**
 * 피드백 요청 정보
 * 피드백 코드는 contextId, 세션 ID는 requestId, 호출 ID는 fetchDataId,
 * 결과 코드는 secessionReason, 추가 정보는 additionalData 로 서버에 보낸다.
 */
public class CallNotifyRequest {

    private final Context context;
    private String feedbackCode;
    private String sessionId;
    private String callId;
    private String resultCode;
    private String extra;
    private String action;
    private String category;
    private String tag;
    private int index = -1;
    private boolean isFinal = false;

    public CallNotifyRequest(Context context) {
        this.context = context;
    }

    public CallNotifyRequest(Context context, String feedbackCode, String sessionId) {
        this(context);
        this.feedbackCode = feedbackCode;
        this.sessionId = sessionId;
    }

    public void setFeedbackCode(String feedbackCode) {
        this.feedbackCode = feedbackCode;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = Integer.toString(resultCode);
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setFinal(boolean isFinal) {
        this.isFinal = isFinal;
    }

    public String getContextId() {
        return feedbackCode;
    }

    public String getRequestId() {
        return sessionId;
    }

    public String getFetchDataId() {
        return callId;
    }

    public String getSecessionReason() {
        return resultCode;
    }

    public String getAdditionalData() {
        return extra;
    }
}
