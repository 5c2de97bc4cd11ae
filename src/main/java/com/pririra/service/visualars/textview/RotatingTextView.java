package com.pririra.service.visualars.textview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririra.util.ResourceUtil;

import app.glue.StringDecoder;

/**
 * 텍스트를 순서대로 바꿔 표시하는 레이아웃
 * TextView에 사용
 */
public class RotatingTextView extends LinearLayout
{
    // ======== UI 필드 ========
    private FrameLayout container;        // 메인 컨테이너
    private TextView textView;            // 텍스트 뷰
    private int currentIndex = 0;         // 현재 텍스트 인덱스
    private final String[] texts;         // 텍스트 배열
    /**
     * 생성자
     * @param context 컨텍스트
     */
    public RotatingTextView( Context context )
    {
        super(context);

        int textId = ResourceUtil.getResourceId(context, StringDecoder.decode(""), StringDecoder.decode(""));
        texts = context.getResources().getStringArray(textId);

        int colorResId = ResourceUtil.getResourceId(context, StringDecoder.decode(""), StringDecoder.decode(""));
        String color = context.getResources().getString(colorResId);

        WindowManager windowManager = (WindowManager)context.getSystemService(StringDecoder.decode(""));

        int windowWidth = windowManager.getDefaultDisplay().getWidth();
        LayoutParams params = new LayoutParams(windowWidth, 30);

        this.setLayoutParams(params);

        LayoutInflater inflater = LayoutInflater.from( context );
        container = (FrameLayout)inflater.inflate(ResourceUtil.getResourceId(context, StringDecoder.decode(""), StringDecoder.decode("")), this, false );

        this.addView( container );

        LinearLayout bar = (LinearLayout)this.findViewById(ResourceUtil.getResourceId( context, StringDecoder.decode(""), StringDecoder.decode("")));

        textView = (TextView)this.findViewById(ResourceUtil.getResourceId( context, StringDecoder.decode(""), StringDecoder.decode("")));
        textView.setVisibility(View.VISIBLE);
        textView.setTextColor(Color.parseColor(color));

        textView.setText(texts[currentIndex]);
        textView.setSelected(true);
    }
    /**
     * 리소스 해제
     */
    public void clear()
    {
        textView = null;
        container = null;
    }
    /**
     * 다음 텍스트로 진행
     */
    public void advance()
    {
        if(null==textView || false==textView.isShown()) return;

        currentIndex++;

        if(currentIndex == texts.length)
        {
            currentIndex = 0;
        }

        textView.setText(texts[currentIndex]);
    }
    /**
     * 가시성 설정
     * @param isVisible 가시성 플래그
     */
    public void setVisible(boolean isVisible)
    {
        if(null==textView) return;

        textView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }
    /**
     * 텍스트 설정
     * @param text 텍스트
     */
    public void setText(String text)
    {
        if(null==textView || false==textView.isShown()) {
            return;
        }

        textView.setText(text);
    }
}
