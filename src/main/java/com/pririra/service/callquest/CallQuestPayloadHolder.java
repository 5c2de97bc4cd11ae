package com.pririra.service.callquest;

import app.glue.CallQuestHolder;

/**
 * 푸시로 받은 CallQuest 페이로드를 서비스 요청까지 보관한다.
 */
public class CallQuestPayloadHolder {

    private CallQuestPayloadData payloadData = null;

    public static CallQuestPayloadHolder getInstance() {
        return CallQuestHolder.getInstance();
    }

    public CallQuestPayloadData getPayloadData() {
        return payloadData;
    }

    public void setPayloadData(CallQuestPayloadData payloadData) {
        this.payloadData = payloadData;
    }
}
