package com.fenvano.lemp.plugin.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import com.fenvano.lemp.AppHost;
import com.fenvano.lemp.RunningAppTest;
import com.fenvano.lemp.malps.SlideFragmentActivity;
import com.fenvano.lemp.view.DummyActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Parcel notifications of other apps read by the app's NotificationListener (the service the
 * manifest declares), and the page's notification plug-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationListenerTest extends RunningAppTest {
    private static final String PARCEL = "[쿠팡] 주문하신 상품이 CJ대한통운 6012-3456-7890 으로 발송되었습니다.";

    private static void post(NotificationListener listener, String pkg, String text, long time) {
        Notification n = new Notification.Builder(RuntimeEnvironment.getApplication(), "c")
                .setContentTitle("배송").setContentText(text).build();
        listener.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, 10001, 0, 0, n, Process.myUserHandle(), time));
    }

    private static NotificationListener listener() {
        return Robolectric.buildService(NotificationListener.class).create().get();
    }

    @Test
    public void aParcelNotificationGoesToTheOpenPageAndIsAnnounced() throws Exception {
        post(listener(), "com.coupang.mobile", PARCEL, 1000L);
        JSONObject param = message(answer("onnotificationmessage")).getJSONObject("param");
        assertEquals("601234567890", param.getString("parcelNo"));
        assertEquals("CJ", param.getString("companyCode"));

        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification delivery = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("CJ대한통운 배송 정보가 도착했습니다.", shadowOf(delivery).getContentText().toString());
        // its tap opens the app again
        Intent tap = shadowOf(delivery.contentIntent).getSavedIntent();
        assertEquals(DummyActivity.class.getName(), tap.getComponent().getClassName());
        DummyActivity dummy = Robolectric.buildActivity(DummyActivity.class, tap).setup().get();
        assertTrue(dummy.isFinishing());
        assertEquals(SlideFragmentActivity.class.getName(), shadowOf(dummy).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withNoPageParcelsAreStoredOncePerParcelAndTheNextPageDrainsThem() throws Exception {
        activity.finish();
        NotificationListener listener = listener();
        post(listener, "com.coupang.mobile", PARCEL, 1000L);
        post(listener, "com.ebay.kr.gmarket", PARCEL + " 배송 중", 2000L);
        post(listener, "com.ebay.kr.gmarket", "[G마켓] 로젠택배 123-4567-8901 배송 출발", 3000L);
        // not a shopping app or the SMS app: ignored
        post(listener, "com.example.game", "한진택배 1234-5678-9012", 4000L);

        AppHost.launch(RuntimeEnvironment.getApplication());
        AppHost.runStart(8000);
        JSONArray list = message(call("GET_NOTIFICATION_MESSAGE", "{\"callback\":\"m\"}", "m")).getJSONArray("messageList");
        assertEquals(2, list.length());
        assertEquals("601234567890", list.getJSONObject(0).getString("parcelNo"));
        assertEquals(2000L, list.getJSONObject(0).getLong("postTime"));
        assertEquals("LOGEN", list.getJSONObject(1).getString("companyCode"));
        assertEquals(0, message(call("GET_NOTIFICATION_MESSAGE", "{\"callback\":\"n\"}", "n")).getJSONArray("messageList").length());
    }

    @Test
    public void notificationSettingOpensTheSystemScreenAndReportsTheGrant() throws Exception {
        assertFalse(message(call("GET_NOTIFICATION_SETTING", "{\"callback\":\"g\"}", "g")).getBoolean("enable"));
        AppHost.send("SET_NOTIFICATION_SETTING", "{\"callback\":\"s\",\"enable\":true}");
        Intent settings = startedForResult();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, settings.getAction());
        // the user allows the app's listener
        Settings.Secure.putString(activity.getContentResolver(), "enabled_notification_listeners",
                "com.fenvano.lemp.malcs/" + NotificationListener.class.getName());
        answerStarted(0, null);
        assertTrue(message(answer("s")).getBoolean("enable"));
    }
}
