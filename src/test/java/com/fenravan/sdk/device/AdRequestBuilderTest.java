package com.fenravan.sdk.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.mmc.man.data.AdData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdRequestBuilderTest {

    final Context context = RuntimeEnvironment.getApplication();

    static AdData slot(String serverType) {
        AdData data = new AdData();
        data.publisher = "p1";
        data.media = "m1";
        data.section = "s1";
        data.serverType = serverType;
        data.apiMode = "2";
        data.adAreaWidth = 720;
        data.adAreaHeight = 100;
        data.userAgeLevel = 2;
        return data;
    }

    static Map<String, String> parse(String query) {
        Map<String, String> map = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            map.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return map;
    }

    @Test
    public void queryCarriesTheSlotAndTheDevice() {
        AdData data = slot("origin");
        data.keyword = "k";
        String query = new AdRequestBuilder(context, data).buildQueryString("", "sid-1", "puid-1", "banner");
        Map<String, String> q = parse(query);

        assertEquals("p1", q.get("a_publisher"));
        assertEquals("s1", q.get("a_section"));
        // no advertising id: the sid stands in for it
        assertEquals("sid-1", q.get("d_adid"));
        assertEquals("sid-1", q.get("d_sdid"));
        // the slot names no app: the device's label and package are sent
        assertEquals("malcs", q.get("d_app_name"));
        assertEquals("com.fenvano.lemp.malcs", q.get("d_app_id"));
        assertEquals("3", q.get("d_os_index"));
        // api mode 2 sends widths of 640 and more as 1024
        assertEquals("1024", q.get("i_video_w"));
        assertEquals("100", q.get("i_video_h"));
        assertEquals("k", q.get("keyword"));
        assertEquals("2", q.get("u_age_level"));
        assertEquals(Build.MANUFACTURER.replaceAll(" ", ""), q.get("d_maker"));
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        assertEquals(String.valueOf(display.getWidth()), q.get("d_w"));
        assertEquals(String.valueOf(display.getHeight()), q.get("d_h"));
        assertEquals("json", q.get("i_response_format"));
        assertEquals("puid-1", q.get("d_puid"));
        assertFalse(q.containsKey("d_network"));
    }

    @Test
    public void slotValuesExternalAndServerTypeShapeTheRequest() throws Exception {
        AdData data = slot("origin");
        data.appName = "My App";
        data.appId = "com.example.host";
        data.external = "ext=1";
        String query = new AdRequestBuilder(context, data).buildQueryString("ad-1", "", "", "banner");
        Map<String, String> q = parse(query);
        assertEquals("My+App", q.get("d_app_name"));
        assertEquals("com.example.host", q.get("d_app_id"));
        assertEquals("ad-1", q.get("d_adid"));
        assertFalse(q.containsKey("d_sdid"));
        // external is appended as it is, not as a key=value pair of its own
        assertTrue(query.endsWith("&ext=1"));

        AdData plus = slot("ad_plus");
        AdRequestBuilder builder = new AdRequestBuilder(context, plus);
        assertEquals("pub=p1&media=m1&section=s1&d_sdk_date=202410311800&d_sdk_minsdk=23&d_sdk_targetsdk=34&used_type=and_sdk",
                builder.buildQueryString("ad-1", "sid-1", "", "banner"));
        JSONObject body = new JSONObject(builder.buildJsonRequest("", "sid-1", "puid-1", false));
        assertEquals("sid-1", body.getJSONObject("device").getString("adid"));
        assertEquals("1024", body.getJSONObject("ad").getString("w"));
        assertEquals("com.fenvano.lemp.malcs", body.getJSONObject("app").getString("id"));
        body = new JSONObject(builder.buildJsonRequest("ad-1", "sid-1", "puid-1", true));
        assertEquals("+ad-1", body.getJSONObject("device").getString("adid"));
        assertEquals("", new AdRequestBuilder(context, data).buildJsonRequest("ad-1", "sid-1", "", false));
    }
}
