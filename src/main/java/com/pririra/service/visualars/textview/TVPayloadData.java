package com.pririra.service.visualars.textview;

/**
 * 텍스트 뷰 서비스 페이로드 (피드백에 쓰이는 값)
 */
public class TVPayloadData {

    private String componentType;
    private String result;
    private String customResultData;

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
