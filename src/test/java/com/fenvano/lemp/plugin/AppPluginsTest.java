package com.fenvano.lemp.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.fenvano.lemp.AppHost;
import com.fenvano.lemp.RunningAppTest;
import com.fenvano.lemp.progress.SimpleProgressDialog;
import com.fenvano.lemp.view.MainFragment;
import com.fenvano.lemp.view.WaterMarkView;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's plug-ins that answer a page at once, run from the start page of the running app.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPluginsTest extends RunningAppTest {

    @Test
    public void cryptoEncodesWithTheDeviceKeyAndDecodesBack() throws Exception {
        String encoded = message(call("CRYPTO", "{\"callback\":\"e\",\"type\":\"encode\",\"data\":\"주문 1234\"}", "e")).getString("result");
        assertFalse(encoded.isEmpty());
        assertFalse(encoded.contains("1234"));
        assertEquals("주문 1234", message(call("CRYPTO", "{\"callback\":\"d\",\"type\":\"decode\",\"data\":\"" + encoded + "\"}", "d")).getString("result"));
        // an unknown type gives an empty result
        assertEquals("", message(call("CRYPTO", "{\"callback\":\"x\",\"type\":\"hash\",\"data\":\"a\"}", "x")).getString("result"));
    }

    @Test
    public void generateBarcodeSavesTheImage() throws Exception {
        JSONObject qr = message(call("GENERATE_BARCODE", "{\"callback\":\"b\",\"type\":\"qrcode\",\"code\":\"https://127.0.0.1/p?id=7\"}", "b"));
        assertTrue(qr.getBoolean("result"));
        assertTrue(new File(qr.getString("path")).length() > 0);
    }

    @Test
    public void barcodeFormatsTheWriterCannotMakeOrContentsTheyRejectFail() throws Exception {
        assertTrue(message(call("GENERATE_BARCODE", "{\"callback\":\"a\",\"type\":\"ean13\",\"code\":\"880123456789\"}", "a")).getBoolean("result"));
        JSONObject letters = message(call("GENERATE_BARCODE", "{\"callback\":\"b\",\"type\":\"EAN13\",\"code\":\"ABC\"}", "b"));
        assertFalse(letters.getBoolean("result"));
        assertEquals("", letters.getString("path"));
        assertFalse(message(call("GENERATE_BARCODE", "{\"callback\":\"c\",\"type\":\"MAXICODE\",\"code\":\"1\"}", "c")).getBoolean("result"));
        // unknown type: CODE128
        assertTrue(message(call("GENERATE_BARCODE", "{\"callback\":\"d\",\"type\":\"what\",\"code\":\"A-1\"}", "d")).getBoolean("result"));
        assertFalse(message(call("GENERATE_BARCODE", "{\"callback\":\"e\",\"type\":\"QRCODE\",\"code\":\"\"}", "e")).getBoolean("result"));
    }

    @Test
    public void packageNameIsTheApplicationId() throws Exception {
        assertEquals("com.fenvano.lemp.malcs", message(call("GET_PACKAGE_NAME", "{\"callback\":\"p\"}", "p")).getString("packageName"));
    }

    @Test
    public void progressShowsAndDismissesTheSpinner() throws Exception {
        assertTrue(message(call("SHOW_PROGRESS", "{\"callback\":\"s\",\"type\":\"progress\"}", "s")).getBoolean("result"));
        AppHost.run(() -> ShadowDialog.getLatestDialog() instanceof SimpleProgressDialog, 2000);
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner instanceof SimpleProgressDialog && spinner.isShowing());
        call("DISMISS_PROGRESS", "{\"callback\":\"d\",\"type\":\"progress\"}", "d");
        assertTrue(AppHost.run(() -> !spinner.isShowing(), 2000));
    }

    @Test
    public void telephonyDialFillsTheDialerAndAnEmptyNumberFails() throws Exception {
        AppHost.send("TELEPHONY_DIAL", "{\"callback\":\"t\",\"number\":\"02-123-4567\"}");
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:021234567", dial.getDataString());

        assertFalse(message(call("TELEPHONY_DIAL", "{\"callback\":\"e\",\"number\":\"\"}", "e")).getBoolean("result"));
    }

    @Test
    public void textShareOpensTheChooser() throws Exception {
        assertTrue(message(call("TEXT_SHARE", "{\"callback\":\"s\",\"title\":\"공유\",\"message\":\"배송 조회\"}", "s")).getBoolean("result"));
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("배송 조회", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void waterMarkIsShownReplacedAndHidden() throws Exception {
        ViewGroup wrapper = (ViewGroup) ((MainFragment) AppHost.current()).wrapper;
        assertTrue(message(call("SHOW_WATER_MARK", "{\"callback\":\"s\",\"text\":\"홍길동\",\"alpha\":0.3,\"markCount\":4}", "s")).getBoolean("result"));
        assertTrue(AppHost.run(() -> waterMark(wrapper) != null, 2000));
        assertEquals("홍길동", waterMark(wrapper).getWaterMark());
        assertEquals(4, waterMark(wrapper).getMarkCount());

        call("SHOW_WATER_MARK", "{\"callback\":\"r\",\"text\":\"김철수\"}", "r");
        assertTrue(AppHost.run(() -> "김철수".equals(waterMark(wrapper).getWaterMark()), 2000));
        int marks = 0;
        for (int i = 0; i < wrapper.getChildCount(); i++) {
            marks += wrapper.getChildAt(i) instanceof WaterMarkView ? 1 : 0;
        }
        assertEquals(1, marks);

        assertFalse(message(call("HIDE_WATER_MARK", "{\"callback\":\"h\"}", "h")).getBoolean("result"));
        assertTrue(AppHost.run(() -> waterMark(wrapper) == null, 2000));
    }

    private static WaterMarkView waterMark(ViewGroup wrapper) {
        for (int i = 0; i < wrapper.getChildCount(); i++) {
            if (wrapper.getChildAt(i) instanceof WaterMarkView) {
                return (WaterMarkView) wrapper.getChildAt(i);
            }
        }
        return null;
    }
}
