package com.fenvano.lemp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.bralavio.lemp.core.manager.LPCManager;
import com.bralavio.lemp.core.util.res.ImageUtil;
import com.fenvano.lemp.AppHost;
import com.fenvano.lemp.malps.SlideFragmentActivity;
import com.fenvano.lemp.standin.AppServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app started from the manifest under its host: HomeFragment's start chain against the
 * stand-in server, and where each answer of the chain's plug-ins leads.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private AppServer server;
    private SlideFragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.install(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The start page in the contents that UPDATE installed. */
    private static String startPage() {
        return "file://" + ImageUtil.ROOT_PATH + "contents/login/html/login.html";
    }

    /** Launches, agrees to the usage notice and runs until the start page is ready or timeout. */
    private boolean start() throws Exception {
        activity = (SlideFragmentActivity) AppHost.launch(RuntimeEnvironment.getApplication());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return AppHost.runStart(8000);
    }

    /** Sends a page request and returns the script that answered its callback (page or popup). */
    private String call(String id, String param, String cb) throws Exception {
        AppHost.send(id, param);
        String mark = "{callback:\"" + cb + "\"}";
        java.util.function.Supplier<String> answer = () -> {
            for (android.webkit.WebView v : new android.webkit.WebView[]{AppHost.current().fWebView, AppHost.current().popupWebView}) {
                if (v != null && AppHost.lastScript(v).contains(mark)) {
                    return AppHost.lastScript(v);
                }
            }
            return null;
        };
        assertTrue(AppHost.run(() -> answer.get() != null, 5000));
        return answer.get();
    }

    /** Message of the alert the chain ends in (the last dialog shown). */
    private String alert() throws Exception {
        AppHost.run(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 3000);
        return String.valueOf(((android.widget.TextView) ShadowAlertDialog.getLatestAlertDialog()
                .findViewById(android.R.id.message)).getText());
    }

    @Test
    public void appStartsFromTheManifestAndLoadsItsStartPage() throws Exception {
        assertTrue(start());
        assertTrue(AppHost.current() instanceof HomeFragment);
        assertEquals(startPage(), AppHost.page(AppHost.current().fWebView));
        assertEquals("[ZZ0011, ZZ0008, POST /download/update, GET /download/contents.zip, POST /download/integrity, ZZ0007]",
                server.requests().toString());

        // after the start page: the call-time service consent (the package check passed)
        assertEquals("개인정보 이용 동의", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        assertTrue(call("GET_DEVICEINFO", "{\"callback\":\"cb\"}", "cb").contains("\"device_id\""));
    }

    @Test
    public void serverErrorOrNoServerOnKeySharingEndsInAnAlert() throws Exception {
        server.setMaintenance("서비스 점검 중입니다.");
        assertFalse(start());
        assertEquals("서비스 점검 중입니다.", alert());
        assertEquals("[ZZ0011]", server.requests().toString());

        server.stop();
        assertFalse(start());
        assertTrue(alert().contains("ConnectException"));
    }

    @Test
    public void rootedDeviceEndsInAnAlert() throws Exception {
        ShadowBuild.setTags("release-keys,test-keys");
        assertFalse(start());
        assertTrue(alert().startsWith("루팅이 감지 되었습니다."));
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void appSignedWithAnotherCertificateFailsTheHashCheck() throws Exception {
        server.registerRelease("another certificate".getBytes());
        assertFalse(start());
        assertEquals("앱 위변조 검증을 실패했습니다등록되지 않은 앱 서명입니다.", alert());
        assertEquals("[ZZ0011, ZZ0008]", server.requests().toString());
    }

    @Test
    public void noticesShowInThePopupAndClosingItLoadsTheStartPage() throws Exception {
        server.addNotice(new JSONObject().put("noticeId", "7").put("title", "점검").put("content", "내일 점검"));
        assertFalse(start());
        assertTrue(AppHost.run(() -> AppHost.current().popupWebView != null
                && String.valueOf(AppHost.page(AppHost.current().popupWebView)).endsWith("LEMP/notice/html/notice.html"), 3000));

        AppHost.send("DISMISS_POPUP_VIEW", "{}");
        assertTrue(AppHost.run(() -> startPage().equals(AppHost.page(AppHost.current().fWebView)), 5000));
        // the notices were asked for once, after the first start's permission notice closed
        assertEquals(1, java.util.Collections.frequency(server.requests(), "ZZ0007"));
    }

    @Test
    public void noticeErrorLeavesTheStartWaiting() throws Exception {
        server.setMaintenance("점검", "ZZ0007");
        assertFalse(start());
        assertEquals(null, AppHost.page(AppHost.current().fWebView));
        assertEquals("[ZZ0011, ZZ0008, POST /download/update, GET /download/contents.zip, POST /download/integrity, ZZ0007]",
                server.requests().toString());
    }

    @Test
    public void firstStartInstallsTheContentsAndDownloadsNoticeImages() throws Exception {
        server.addNotice(new JSONObject().put("noticeId", "7").put("title", "t").put("content", "c")
                .put("contentType", "I").put("imgUrl", "LEMP/js/lempcore.js&v=2").put("imgUpdateDate", "105"));
        assertFalse(start());
        File root = new File(ImageUtil.ROOT_PATH, "contents");
        assertTrue(AppHost.run(() -> new File(root, "LEMP/notice/download/7_105.js").exists(), 5000));
        assertTrue(server.requests().containsAll(java.util.Arrays.asList("GET /download/contents.zip", "GET /LEMP/js/lempcore.js")));
        assertTrue(new File(root, "login/html/login.html").isFile());
        assertEquals("1", LPCManager.getInstance().getSetting().getContentsMajorVersion());
    }

    @Test
    public void newerContentsLoadOnTheNextStartAndATamperedFileStopsIt() throws Exception {
        assertTrue(start());
        Path source = Paths.get("src/main/assets/contents"), release = Files.createTempDirectory("release");
        for (Path p : (Iterable<Path>) Files.walk(source)::iterator) {
            if (Files.isRegularFile(p)) {
                Files.createDirectories(release.resolve(source.relativize(p)).getParent());
                Files.copy(p, release.resolve(source.relativize(p)));
            }
        }
        Files.write(release.resolve("login/html/login.html"), "<html><body>1.1</body></html>".getBytes());
        server.publishContents(release.toFile(), 1, 1);

        assertTrue(start());
        assertEquals(startPage(), AppHost.page(AppHost.current().fWebView));
        File login = new File(ImageUtil.ROOT_PATH, "contents/login/html/login.html");
        assertEquals("<html><body>1.1</body></html>", new String(Files.readAllBytes(login.toPath())));
        assertEquals("1", LPCManager.getInstance().getSetting().getContentsMinorVersion());

        Files.write(login.toPath(), "changed".getBytes());
        assertFalse(start());
        assertTrue(alert().startsWith("컨텐츠가 위변조 되었습니다."));
    }

    @Test
    public void forcedAppUpdateSendsTheUserToTheStore() throws Exception {
        server.releaseApp("1.1.0", true, "market://details?id=com.fenvano.lemp.malcs");
        assertFalse(start());
        assertEquals(activity.getString(com.fenvano.lemp.malps.StringResIds.forceUpdateMessage), alert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.run(() -> activity.isFinishing(), 3000));
        assertEquals("market://details?id=com.fenvano.lemp.malcs", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void pageUpdateKeyStillUpdatesSqliteRows() throws Exception {
        assertTrue(start());
        call("OPEN_DATABASE", "{\"db_name\":\"pagedb\",\"callback\":\"o\"}", "o");
        call("EXECUTE_SQL", "{\"query\":\"create table t (id integer, name text)\",\"callback\":\"c\"}", "c");
        call("INSERT", "{\"table\":\"t\",\"args\":[{\"id\":1,\"name\":\"a\"}],\"callback\":\"i\"}", "i");
        assertTrue(call("UPDATE", "{\"table\":\"t\",\"where\":\"id=?\",\"bind_array\":[\"1\"],\"args\":[{\"name\":\"b\"}],\"callback\":\"up\"}", "up")
                .contains("\"result\":true"));
        assertTrue(call("EXECUTE_SELECT", "{\"query\":\"select name from t\",\"callback\":\"sel\"}", "sel").contains("\"b\""));
    }

    @Test
    public void networkChangesReachThePageAsEvents() throws Exception {
        assertTrue(start());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(AppHost.run(() -> AppHost.lastScript(AppHost.current().fWebView).contains("onnetworkstatechange"), 3000));
        assertNotNull(AppHost.lastScript(AppHost.current().fWebView));
    }
}
