package com.bralavio.lemp.core.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bralavio.lemp.core.RunningApp;
import com.bralavio.lemp.core.application.LPCInit;
import com.bralavio.lemp.core.manager.LPCManager;
import com.bralavio.lemp.core.permission.PermissionActivity;
import com.bralavio.lemp.core.permission.PermissionUtil;
import com.bralavio.lemp.core.util.DeviceRegistUtil;
import com.bralavio.lemp.core.view.deviceregist.DeviceRegistActivity;
import com.fenvano.lemp.AppHost;
import com.fenvano.lemp.malps.SlideFragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Device registration (start chain screen, ZZ0005 at the app server stand-in), the runtime
 * permission screen and the contacts search, sent by the running app's page.
 */
public class RegistPluginsTest extends RunningApp {

    /** The device's contacts provider: Data rows (contact id, name, kind, data1, data2, data5). */
    public static class Contacts extends ContentProvider {
        private static final Object[][] ROWS = {
                {1L, "Kim Minsu", StructuredName.CONTENT_ITEM_TYPE, "Kim Minsu", null, null},
                {1L, "Kim Minsu", Phone.CONTENT_ITEM_TYPE, "010-1234-5678", Phone.TYPE_MOBILE, null},
                {1L, "Kim Minsu", Organization.CONTENT_ITEM_TYPE, "Fenvano", null, "Delivery"},
                {2L, "Lee Jiwon", Phone.CONTENT_ITEM_TYPE, "02-555-0000", Phone.TYPE_WORK, null},
        };

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : ROWS) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static final String SEARCH = "{\"search_type\":\"contact_name\",\"search_text\":\"kim\",\"callback\":\"ct\"}";

    @Test
    public void contactSearchAnswersTheMatchingContacts() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        String answer = call("GET_CONTACT", SEARCH, "ct");
        assertTrue(answer, answer.contains("\"total_count\":1") && answer.contains("\"full_name\":\"Kim Minsu\"")
                && answer.contains("\"mobile_number\":\"010-1234-5678\"") && answer.contains("\"company_name\":\"Fenvano\"")
                && answer.contains("\"deparment\":\"Delivery\"") && answer.contains("\"contact_uid\":\"1\""));
    }

    /** The contacts permission taken away: the search opens the permission screen first. */
    private PermissionActivity askContactsPermission() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        AppHost.send("GET_CONTACT", SEARCH);
        PermissionActivity screen = opened(PermissionActivity.class);
        assertEquals(2801, screen.getIntent().getIntExtra(PermissionUtil.REQUEST_CODE, 0));
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        return screen;
    }

    @Test
    public void grantedPermissionRunsTheSearch() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        PermissionActivity screen = askContactsPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        screen.onRequestPermissionsResult(2801, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(AppHost.run(screen::isFinishing, 3000));
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra(PermissionUtil.PERMISSION_GRANTED, false));
        returnResult(screen);
        assertTrue(answer("ct").contains("\"full_name\":\"Kim Minsu\""));
    }

    /** The user denies the contacts permission; returns the rationale dialog then shown. */
    private static AlertDialog deny(PermissionActivity screen) throws Exception {
        screen.onRequestPermissionsResult(2801, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(AppHost.run(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 3000));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void deniedPermissionShowsTheRationaleAndAnswersAnError() throws Exception {
        PermissionActivity screen = askContactsPermission();
        AlertDialog rationale = deny(screen);
        assertEquals(screen.getString(com.fenvano.lemp.malcs.R.string.permission_phone_rationale),
                shadowOf(rationale).getMessage().toString());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.run(screen::isFinishing, 3000));
        assertFalse(shadowOf(screen).getResultIntent().getBooleanExtra(PermissionUtil.PERMISSION_GRANTED, true));
        returnResult(screen);
        assertTrue(answer("ct").contains("\"error_code\":\"RP0002\""));
    }

    @Test
    public void permissionGrantedInTheSettingsRunsTheSearch() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        PermissionActivity screen = askContactsPermission();
        AlertDialog rationale = deny(screen);
        // the settings button: the user grants the permission there and comes back
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(AppHost.run(() -> !rationale.isShowing(), 3000));
        assertFalse(screen.isFinishing());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        assertTrue(AppHost.run(screen::isFinishing, 3000));
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra(PermissionUtil.PERMISSION_GRANTED, false));
        returnResult(screen);
        assertTrue(answer("ct").contains("\"full_name\":\"Kim Minsu\""));
    }

    /** The app started again with device registration on, on a device not registered yet. */
    private DeviceRegistActivity registrationScreen() throws Exception {
        LPCManager.getPref(LPCInit.context).edit().remove(DeviceRegistUtil.DEVICE_REGIST).commit();
        LPCManager.getInstance().getSetting().setDeviceRegistMode(true);
        try {
            activity = (SlideFragmentActivity) AppHost.launch(RuntimeEnvironment.getApplication());
            return opened(DeviceRegistActivity.class);
        } finally {
            LPCManager.getInstance().getSetting().setDeviceRegistMode(false);
        }
    }

    private static void confirm(DeviceRegistActivity screen, String authNo) {
        ((EditText) screen.findViewById(com.fenvano.lemp.malcs.R.id.et_auth_number)).setText(authNo);
        screen.findViewById(com.fenvano.lemp.malcs.R.id.bt_confirm).performClick();
    }

    @Test
    public void deviceRegistrationWithAnIssuedNumberContinuesTheStart() throws Exception {
        server.issueAuthNumber("482913", "courier");
        DeviceRegistActivity screen = registrationScreen();
        confirm(screen, "482913");
        assertTrue(AppHost.run(screen::isFinishing, 5000));
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("result", false));
        assertTrue(DeviceRegistUtil.isResisted());
        assertEquals("courier", LPCManager.getPref(LPCInit.context).getString(DeviceRegistUtil.DEVICE_TYPE, ""));

        returnResult(screen);
        assertTrue(AppHost.runStart(8000));
        assertTrue(server.requests().toString(), server.requests().contains("ZZ0005"));
        LPCManager.getPref(LPCInit.context).edit().remove(DeviceRegistUtil.DEVICE_REGIST).commit();
    }

    @Test
    public void wrongAuthNumberShowsTheServerMessageAndBackClosesTheApp() throws Exception {
        DeviceRegistActivity screen = registrationScreen();
        confirm(screen, "000000");
        // the message follows the request's progress dialog (an AlertDialog too)
        assertTrue(AppHost.run(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000));
        assertEquals("인증번호가 올바르지 않습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(screen.isFinishing());
        assertFalse(DeviceRegistUtil.isResisted());

        screen.onBackPressed();
        returnResult(screen);
        assertTrue(activity.isFinishing());
    }
}
