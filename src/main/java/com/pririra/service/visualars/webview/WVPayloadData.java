package com.pririra.service.visualars.webview;

/**
 * 웹 뷰 서비스 페이로드 (피드백에 쓰이는 값)
 */
public class WVPayloadData {

    private String componentType;
    private String result;
    private String rgtsId;

    public String getComponentType() {
        return componentType;
    }

    public String getResult() {
        return result;
    }

    public String getRgtsId() {
        return rgtsId;
    }
}
