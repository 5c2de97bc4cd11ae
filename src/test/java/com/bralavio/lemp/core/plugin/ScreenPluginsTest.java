package com.bralavio.lemp.core.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralavio.lemp.core.RunningApp;
import com.bralavio.lemp.core.application.LPCInit;
import com.bralavio.lemp.core.manager.LPCManager;
import com.bralavio.lemp.core.setting.SettingModel;
import com.bralavio.lemp.core.view.crash.CrashHandler;
import com.bralavio.lemp.core.view.crash.CrashLogListViewerActivity;
import com.bralavio.lemp.core.view.crash.CrashLogViewerActivity;
import com.bralavio.lemp.core.view.networksetting.NetworkSettingActivity;
import com.fenvano.lemp.AppHost;
import com.fenvano.lemp.malcs.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The platform's own screens a page opens: network settings (SHOW_SETTING_VIEW) and the crash-log
 * list and viewer (GET_CRASH_LOG_VIEWER).
 */
public class ScreenPluginsTest extends RunningApp {

    /**
     * Robolectric keeps SettingModel between tests: each test starts from the settings XML as a
     * fresh install does (its load also writes NetworkPref's "default" set) and leaves them so.
     */
    @Before
    @After
    public void settingsFromTheXml() throws Exception {
        SettingModel model = LPCManager.getInstance().getSetting();
        model.save("configVersion", 0);
        model.initSettings(LPCInit.context);
    }

    private NetworkSettingActivity openSettings() throws Exception {
        AppHost.send("SHOW_SETTING_VIEW", "{\"isDev\":true}");
        return opened(NetworkSettingActivity.class);
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void settingViewSavesTheServerSettings() throws Exception {
        NetworkSettingActivity screen = openSettings();
        ((EditText) screen.findViewById(R.id.id_configuration_Network_AccessIPEditText)).setText("10.0.0.7");
        ((EditText) screen.findViewById(R.id.id_configuration_Network_AccessPortEditText)).setText("8443");
        screen.findViewById(R.id.radioServerSSLTrue).performClick();
        ((Spinner) screen.findViewById(R.id.loglevel_spinner)).setSelection(1);
        ((Spinner) screen.findViewById(R.id.resource_spinner)).setSelection(2);
        screen.findViewById(R.id.saveButton).performClick();
        // save, then refresh the page
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        ShadowLooper.idleMainLooper();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("refresh", shadowOf(screen).getResultIntent().getStringExtra("type"));
        returnResult(screen);
        // read back from the "setting" preferences
        SettingModel setting = LPCManager.getInstance().getSetting();
        assertEquals("https://10.0.0.7:8443/", setting.getServerURL());
        assertEquals("release", setting.getLogLevel());
        assertEquals("3", setting.getContentsMode());
    }

    @Test
    public void settingSlotsKeepLoadAndDeleteSets() throws Exception {
        NetworkSettingActivity screen = openSettings();
        EditText ip = screen.findViewById(R.id.id_configuration_Network_AccessIPEditText);
        ip.setText("10.0.0.7");
        screen.findViewById(R.id.radioServerSSLTrue).performClick();
        ((Spinner) screen.findViewById(R.id.resource_spinner)).setSelection(2);
        screen.findViewById(R.id.addButton).performClick();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(name).getView()).setText("dev");
        click(name, DialogInterface.BUTTON_POSITIVE);
        RadioGroup slots = screen.findViewById(R.id.rg_settings);
        RadioButton slot = (RadioButton) slots.getChildAt(0);
        assertEquals("dev", slot.getText().toString());
        assertTrue(slot.isChecked());

        // the defaults are the settings XML's
        screen.findViewById(R.id.defButton).performClick();
        assertEquals("127.0.0.1", ip.getText().toString());
        assertFalse(((RadioButton) screen.findViewById(R.id.radioServerSSLTrue)).isChecked());
        assertEquals("local", ((Spinner) screen.findViewById(R.id.resource_spinner)).getSelectedItem());

        slot.performClick();
        assertEquals("10.0.0.7", ip.getText().toString());
        assertTrue(((RadioButton) screen.findViewById(R.id.radioServerSSLTrue)).isChecked());
        assertEquals("web", ((Spinner) screen.findViewById(R.id.resource_spinner)).getSelectedItem());

        slot.performLongClick();
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, slots.getChildCount());
        assertFalse(screen.getSharedPreferences("NetworkPref", 0).contains("save1"));
    }

    @Test
    public void settingViewOpensTheCrashLogList() throws Exception {
        NetworkSettingActivity screen = openSettings();
        started(); // the settings screen itself
        screen.findViewById(R.id.crash_log_viewer_button).performClick();
        Intent list = started();
        assertEquals(CrashLogListViewerActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(LPCInit.logFilePath, list.getStringExtra("logFilePath"));
    }

    @Test
    public void crashReportShowsInTheCrashLogViewer() throws Exception {
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crash.start();
        crash.join();

        AppHost.send("GET_CRASH_LOG_VIEWER", "{}");
        CrashLogListViewerActivity list = Robolectric.buildActivity(CrashLogListViewerActivity.class, started()).setup().get();
        assertEquals("Crash Log Viewer", list.getTitle().toString());
        ListView rows = list.getListView();
        TextView name = rows.getAdapter().getView(0, null, rows).findViewById(R.id.TextView01);
        assertTrue(name.getText().toString().matches("crash_Logger_\\d{8}\\.txt"));

        rows.performItemClick(null, 0, 0);
        CrashLogViewerActivity viewer = Robolectric.buildActivity(CrashLogViewerActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals(name.getText(), ((TextView) viewer.findViewById(R.id.txt_title)).getText());
        String log = ((TextView) viewer.findViewById(R.id.txt_log)).getText().toString();
        assertTrue(log.contains("com.fenvano.lemp.malcs"));
        assertTrue(log.contains("java.lang.IllegalStateException: boom"));
    }

    @Test
    public void crashLogListOpensAFolderOfTheRoot() throws Exception {
        new File(LPCInit.logFilePath, "old").mkdirs();
        AppHost.send("GET_CRASH_LOG_VIEWER", "{}");
        CrashLogListViewerActivity list = Robolectric.buildActivity(CrashLogListViewerActivity.class, started()).setup().get();
        list.getListView().performItemClick(null, 0, 0);
        assertEquals("Current Dir : old", list.getTitle().toString());
        assertEquals("..", ((CrashLogListViewerActivity.FileItem) list.getListAdapter().getItem(0)).getName());
        list.getListView().performItemClick(null, 0, 0);
        assertEquals("Crash Log Viewer", list.getTitle().toString());
    }

    @Test
    public void oldCrashLogsAreRemovedBesideAFolder() throws Exception {
        new File(LPCInit.logFilePath, "old").mkdirs();
        File log = new File(LPCInit.logFilePath, "crash_Logger_20200101.txt");
        Files.write(log.toPath(), "x".getBytes());
        CrashHandler.removeCrashLogFiles(30);
        assertFalse(log.exists());
    }

    @Test
    public void crashLogListBrowsesTheFoldersOfAPagesPath() throws Exception {
        File dir = new File(LPCInit.context.getFilesDir(), "logs");
        new File(dir, "old").mkdirs();
        Files.write(new File(dir, "old/crash_Logger_20260101.txt").toPath(), "x".getBytes());
        AppHost.send("GET_CRASH_LOG_VIEWER", "{\"logFilePath\":\"" + dir + "\"}");
        CrashLogListViewerActivity list = Robolectric.buildActivity(CrashLogListViewerActivity.class, started()).setup().get();
        assertEquals("Current Dir : logs", list.getTitle().toString());

        list.getListView().performItemClick(null, 1, 1);
        assertEquals("Current Dir : old", list.getTitle().toString());
        assertEquals("crash_Logger_20260101.txt", ((CrashLogListViewerActivity.FileItem) list.getListAdapter().getItem(1)).getName());
        list.getListView().performItemClick(null, 0, 0);
        assertEquals("Current Dir : logs", list.getTitle().toString());
        // above the page's path
        list.getListView().performItemClick(null, 0, 0);
        assertEquals("This is root Directory ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void crashLogListOfAMissingFolderSaysSo() throws Exception {
        AppHost.send("GET_CRASH_LOG_VIEWER", "{\"logFilePath\":\"/no/such/dir\"}");
        CrashLogListViewerActivity list = Robolectric.buildActivity(CrashLogListViewerActivity.class, started()).setup().get();
        assertEquals("There is no file or directory.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getListAdapter().getCount());
    }
}
