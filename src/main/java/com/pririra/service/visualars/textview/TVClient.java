package com.pririra.service.visualars.textview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.pririra.util.DebugLog;

import app.glue.StringDecoder;

/**
 * 통화 중 텍스트 뷰 오버레이 (상단 컨트롤 + 본문 한 줄)
 * TVClientMessageHandler 가 서버 UPDATE / 종료 / 표시 전환 / 투명도를 반영한다.
 */
public class TVClient {

    private static Context context = null;
    private static WindowManager windowManager = null;
    private static LinearLayout rootView = null;
    private static TVTopLayout topLayout = null;
    private static RotatingTextView body = null;
    private static boolean shown = false;
    private static boolean testMode = false;

    // 오버레이 창을 만든다. 상단 컨트롤의 이벤트는 handler 로 간다.
    public static void show(Context ctx, Handler handler) {
        if (rootView != null) {
            return;
        }
        context = ctx;
        windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);

        topLayout = new TVTopLayout(ctx);
        topLayout.setHandler(handler);
        body = new RotatingTextView(ctx);

        rootView = new LinearLayout(ctx);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.addView(topLayout);
        rootView.addView(body);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        windowManager.addView(rootView, params);
        shown = true;
    }

    public static void setInfo(TextViewInfo info) {
        if (body == null || info == null || info.getText() == null) {
            return;
        }
        body.setText(info.getText());
        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + info.getText());
    }

    // 텍스트 뷰 모드 종료: 오버레이 창을 내린다.
    public static void reset() {
        if (rootView != null && windowManager != null) {
            try {
                windowManager.removeView(rootView);
            } catch (Exception e) {
                DebugLog.printStack(e);
            }
        }
        if (topLayout != null) {
            topLayout.release();
        }
        if (body != null) {
            body.clear();
        }
        rootView = null;
        topLayout = null;
        body = null;
        shown = false;
        context = null;
    }

    public static boolean isTestDone() {
        return testMode;
    }

    public static void setTestMode(boolean mode) {
        testMode = mode;
    }

    public static boolean isShown() {
        return shown;
    }

    public static void setShown(boolean isShown) {
        shown = isShown;
    }

    public static TVTopLayout getTopLayout() {
        return topLayout;
    }

    public static RotatingTextView getBody() {
        return body;
    }

    public static View getRootView() {
        return rootView;
    }

    public static void setOpacity(float opacity) {
        if (rootView != null) {
            rootView.setAlpha(opacity);
        }
    }
}
