package com.bralavio.lemp.core.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralavio.lemp.core.application.LPCInit;
import com.bralavio.lemp.core.setting.SettingModel;
import com.bralavio.lemp.core.view.activity.LPCActivity;
import com.bralavio.lemp.core.view.deviceregist.DeviceRegistActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LPCManagerTest {

    /** Sends a request the way a page of a core screen does, through the ldcc bridge. */
    static void ldcc(LPCActivity page, String json) throws Exception {
        page.overrideUrlLoading(page.webView, "ldcc:///" + URLEncoder.encode(json, "UTF-8"));
    }

    /** Plug-ins run on worker threads and answer through the main looper. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }

    @Test
    public void applicationLoadsTheSettingsXml() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof LPCInit);
        assertTrue(LPCInit.IS_INIT_SUC);
        SettingModel setting = LPCManager.getInstance().getSetting();
        // values from res/xml/lemp_settings.xml: common_data and the "release" setting_data block
        assertEquals("1", setting.getContentsMode());
        assertTrue(setting.getAllowWifi());
        assertEquals("127.0.0.1", setting.getServerIP());
    }

    @Test
    public void storagePluginSetsAndRemovesThroughTheBridge() throws Exception {
        LPCActivity page = Robolectric.setupActivity(DeviceRegistActivity.class);
        // a page's ready scripts read the file storage (LEMP.FStorage) before it sends anything; a
        // first read here while the plugin writes would race the storage's opening
        LPCManager.getInstance().getFStorage();
        ldcc(page, "{\"id\":\"SET_FSTORAGE\",\"param\":{\"data\":[{\"key\":\"user\",\"value\":\"kim\"}]}}");
        await(() -> "kim".equals(LPCManager.getInstance().getFStorage().getString("user", null)));

        ldcc(page, "{\"id\":\"REMOVE_FSTORAGE\",\"param\":{\"data\":[\"user\"]}}");
        await(() -> !LPCManager.getInstance().getFStorage().contains("user"));
        assertFalse(LPCManager.getInstance().getFStorage().contains("user"));
    }
}
