package com.pririra.service.visualars.textview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.pririra.util.ResourceUtil;

import app.glue.StringDecoder;
import app.glue.TVTopLayoutClickListener;
import app.glue.TextSizeSeekListener;

/**
 * TextView 상단 레이아웃
 */
public class TVTopLayout extends LinearLayout
{
    private FrameLayout container;  // 메인 컨테이너
    private Context context;         // 컨텍스트
    private ImageView logoView;
    private SeekBar progressBar;
    private ImageButton playButton;
    private Handler handler;         // 메시지 핸들러
    /**
     * 생성자
     * @param context 컨텍스트
     */
    public TVTopLayout(Context context)
    {
        super(context);

        this.context = context;
        WindowManager windowManager = (WindowManager)context.getSystemService(StringDecoder.decode(""));

        int w = windowManager.getDefaultDisplay().getWidth();
        LayoutParams param = new LayoutParams(w, 84);

        this.setLayoutParams(param);

        LayoutInflater inflater = LayoutInflater.from(context);

        container = (FrameLayout) inflater.inflate(ResourceUtil.getResourceId(context, StringDecoder.decode(""), StringDecoder.decode("")), this, false);

        this.addView( container );

        logoView = (ImageView)this.findViewById(ResourceUtil.getResourceId(context, StringDecoder.decode(""), StringDecoder.decode("")));
        logoView.setVisibility(View.VISIBLE);


        progressBar = (SeekBar)this.findViewById(ResourceUtil.getResourceId(context, StringDecoder.decode(""), StringDecoder.decode("")));
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setSplitTrack(false);
        progressBar.setOnSeekBarChangeListener(new TextSizeSeekListener(this));

        playButton = (ImageButton)this.findViewById(ResourceUtil.getResourceId(context, StringDecoder.decode(""), StringDecoder.decode("")));
        playButton.setImageResource(ResourceUtil.getResourceId(context, StringDecoder.decode(""), StringDecoder.decode("")));

        playButton.setOnClickListener(new TVTopLayoutClickListener(this));
    }
    /**
     * 빈 메시지 전송
     * @param what 메시지 식별자
     */
    private void sendEmptyMessage(int what)
    {
        sendMessage( what, null );
    }
    /**
     * 메시지 전송
     * @param what 메시지 식별자
     * @param message 메시지 객체
     */
    private void sendMessage(int what, Object message)
    {
        if(null!=handler)
        {
            Message msg = Message.obtain( handler, what, message);
            handler.sendMessage( msg );
        }
    }

    public static void accessSendEmptyMessage(TVTopLayout layout, int what)
    {
        layout.sendEmptyMessage(what);
    }

    public static void accessSendMessage(TVTopLayout layout, int what, Object message)
    {
        layout.sendMessage(what, message);
    }
    /**
     * 진행 상태 업데이트
     * @param progress 진행 상태 (0.0 ~ 1.0)
     */
    public void setProgress(float progress)
    {
        int intProgress = (int)(progress * 100);
        progressBar.setProgress(intProgress);
    }
    /**
     * 리소스 해제
     * 모든 UI 참조를 null로 설정
     */
    public void release()
    {
        this.handler = null;
        this.context = null;

        logoView = null;
        progressBar = null;
        playButton = null;

        this.container = null;
    }
    /**
     * 컨트롤 가시성 설정
     * @param bVisible 가시성 플래그
     */
    public void setControlsVisible(boolean bVisible)
    {
        if( null == logoView || null == progressBar || null == playButton)
           return;

        int icon = 0;
        int state = 0;

        if(bVisible)
        {
            state = View.VISIBLE;
            icon = ResourceUtil.getResourceId(context, StringDecoder.decode(""), StringDecoder.decode(""));
        }
        else
        {
            state = View.INVISIBLE;
            icon = ResourceUtil.getResourceId(context, StringDecoder.decode(""), StringDecoder.decode(""));
        }

        logoView.setVisibility(state);

        progressBar.setVisibility(state);

        playButton.setImageResource( icon);
    }
    /**
     * 핸들러 설정
     * @param handler 핸들러
     */
    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }
}
