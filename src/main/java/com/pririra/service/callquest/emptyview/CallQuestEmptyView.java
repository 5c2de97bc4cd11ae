package com.pririra.service.callquest.emptyview;

import android.app.Notification;
import android.content.Context;
import android.graphics.PixelFormat;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.pririra.service.visualars.emptyview.NotificationProvider;
import com.pririra.util.DebugLog;

/**
 * 서비스가 동작하는 동안 보이지 않는 1픽셀 오버레이 창을 띄워 둔다.
 * 알림 콜백이 있으면 창을 띄운 뒤 포그라운드 알림을 올리게 한다.
 */
public class CallQuestEmptyView {

    private static final int NOTIFICATION_ID = 5000;

    private final Context context;
    private View view;
    private NotificationProvider provider;
    private Notification.Builder builder;

    public CallQuestEmptyView(Context context) {
        this.context = context;
    }

    public void setCallbackAndBuilder(NotificationProvider provider, Notification.Builder builder) {
        this.provider = provider;
        this.builder = builder;
    }

    public void show() {
        if (view == null && Settings.canDrawOverlays(context)) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(1, 1,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
            try {
                view = new View(context);
                context.getSystemService(WindowManager.class).addView(view, params);
            } catch (Exception e) {
                DebugLog.printStack(e);
                view = null;
            }
        }
        if (provider != null && builder != null) {
            provider.onNotification(NOTIFICATION_ID, builder.build());
        }
    }

    public void hide() {
        if (view != null) {
            try {
                context.getSystemService(WindowManager.class).removeView(view);
            } catch (Exception e) {
                DebugLog.printStack(e);
            }
            view = null;
        }
    }
}
