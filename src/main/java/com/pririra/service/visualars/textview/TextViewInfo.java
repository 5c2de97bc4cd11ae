package com.pririra.service.visualars.textview;

/**
 * 텍스트 뷰 화면에 표시할 내용 (UPDATE 한 건)
 */
public class TextViewInfo {
    private final String text;

    public TextViewInfo(TVRequest request) {
        this.text = request.getMessage() == null ? null : request.getMessage().getBody();
    }

    public String getText() {
        return text;
    }
}
