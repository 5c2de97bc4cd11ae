package com.bralavio.lemp.core.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.bralavio.lemp.core.RunningApp;
import com.bralavio.lemp.core.util.session.ActivityObserver;
import com.bralavio.lemp.core.util.session.SessionTimeoutReceiver;
import com.bralavio.lemp.core.view.deviceregist.DeviceRegistActivity;
import com.fenvano.lemp.AppHost;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Session timeout: the page's SET_SESSION_TIMEOUT, ActivityObserver's alarm, SessionTimeoutReceiver
 * and the launcher's logout dialog.
 */
public class SessionPluginsTest extends RunningApp {
    private ActivityController<DeviceRegistActivity> screen;

    @After
    public void restoreSession() {
        ActivityObserver.setTime(1800);
        ActivityObserver.setTITLE("");
        ActivityObserver.setMESSAGE(null);
        ActivityObserver.IS_LOGOUT = true;
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void idleTimeoutAlarmShowsTheLaunchersLogoutDialog() throws Exception {
        // a core screen (an LPCActivity, on ActivityStack) over the launcher: the receiver logs out
        // instead of ending the process
        screen = Robolectric.buildActivity(DeviceRegistActivity.class).setup();
        // a touch restarts the idle time
        long now = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(call("SET_SESSION_TIMEOUT", "{\"session_timeout\":1,\"title\":\"세션\",\"message\":\"다시 로그인\",\"callback\":\"st\"}", "st")
                .contains("{\"session_timeout\":1,\"title\":\"세션\",\"message\":\"다시 로그인\"}"));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        assertTrue(AppHost.run(() -> alarms.peekNextScheduledAlarm() != null, 4000));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(SessionTimeoutReceiver.class.getName(), activity.getPackageManager()
                .queryBroadcastReceivers(fired, 0).get(0).activityInfo.name);
        alarms.fireAlarm(alarm);

        // the receiver's start (NEW_TASK), past any the observer's own timer made meanwhile
        Intent logout;
        do {
            logout = started();
        } while ((logout.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0);
        assertTrue(logout.getBooleanExtra("session_timeout", false));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("다시 로그인", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
