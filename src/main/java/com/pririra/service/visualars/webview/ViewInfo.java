package com.pririra.service.visualars.webview;

/**
 * 보이거나 가려진 웹 뷰의 정보 (페이지 주소)
 */
public class ViewInfo {
    private final String url;

    public ViewInfo(String url) {
        this.url = url == null ? "" : url;
    }

    public String getUrl() {
        return url;
    }
}
