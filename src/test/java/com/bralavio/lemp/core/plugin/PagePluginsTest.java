package com.bralavio.lemp.core.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bralavio.lemp.core.RunningApp;
import com.bralavio.lemp.core.application.LPCInit;
import com.bralavio.lemp.core.util.res.ImageWrapper;
import com.bralavio.lemp.core.view.fragment.LPCFragment;
import com.bralavio.lemp.core.view.fragment.LPCWebFragment;
import com.fenvano.lemp.AppHost;
import com.fenvano.lemp.view.HomeFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Page and dialog plug-ins, each sent by the running app's start page through the ldcc bridge. */
public class PagePluginsTest extends RunningApp {

    private LPCFragment showWeb(String page, String name) throws Exception {
        LPCFragment home = AppHost.current();
        send("SHOW_WEB", "{\"target_page\":\"" + page + "\",\"page_name\":\"" + name + "\"}",
                () -> AppHost.current() != home && AppHost.current().fWebView != null
                        && AppHost.current().fWebView.isLoaded());
        return AppHost.current();
    }

    @Test
    public void showWebOpensAPageAndPopViewReturnsWithTheCallback() throws Exception {
        LPCFragment home = AppHost.current();
        LPCFragment page = showWeb("LEMP/notice/html/notice.html", "notice");
        assertEquals(ImageWrapper.getUri("LEMP/notice/html/notice.html"), AppHost.page(page.fWebView));
        assertEquals(2, LPCInit.getFragmentList().size());

        send("POP_VIEW", "{\"callback\":\"back\",\"message\":{\"n\":1}}", () -> AppHost.current() == home);
        assertTrue(answer("back").contains("{message:{\"n\":1}}"));
    }

    @Test
    public void replaceWebLoadsTheTargetInTheSamePage() throws Exception {
        LPCFragment home = AppHost.current();
        send("REPLACE_WEB", "{\"target_page\":\"LEMP/notice/html/permission.html\"}",
                () -> ImageWrapper.getUri("LEMP/notice/html/permission.html").equals(AppHost.page(home.fWebView)));
        assertEquals(home, AppHost.current());
    }

    @Test
    public void moveViewGoesBackToANamedPageOrAnswersAnError() throws Exception {
        showWeb("LEMP/notice/html/notice.html", "first");
        showWeb("LEMP/notice/html/permission.html", "second");
        assertEquals(3, LPCInit.getFragmentList().size());

        assertTrue(call("MOVE_VIEW", "{\"type\":\"name\",\"page_name\":\"nowhere\"}", "exception")
                .contains("page name not found"));
        send("MOVE_VIEW", "{\"type\":\"name\",\"page_name\":\"first\",\"callback\":\"moved\",\"message\":{}}",
                () -> LPCInit.getFragmentList().size() == 2);
        assertTrue(answer("moved").contains("{callback:\"moved\"}"));
        send("MOVE_VIEW", "{\"type\":\"index\",\"index\":1}", () -> LPCInit.getFragmentList().size() == 1);
    }

    /**
     * Keeps every URL a web view loads. The page shown again refreshes its storage both on the main
     * thread and from the plug-in's thread, so that refresh can come after the callback and replace
     * it as the last URL.
     */
    @Implements(WebView.class)
    public static class LoadedUrls extends ShadowWebView {
        static final List<String> loaded = new CopyOnWriteArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            loaded.add(url);
            super.loadUrl(url);
        }
    }

    @Test
    @Config(shadows = LoadedUrls.class)
    public void moveViewPastTheStackShowsTheStartPageWithItsCallback() throws Exception {
        LPCFragment home = AppHost.current();
        showWeb("LEMP/notice/html/notice.html", "notice");
        LoadedUrls.loaded.clear();
        send("MOVE_VIEW", "{\"type\":\"index\",\"index\":5,\"callback\":\"cb\",\"message\":{}}",
                () -> LPCInit.getFragmentList().size() == 1
                        && LoadedUrls.loaded.stream().anyMatch(url -> url.contains("{callback:\"cb\"}")));
        assertTrue(home.isVisible());
    }

    @Test
    public void menusAreCreatedShownGivenDataAndClosed() throws Exception {
        send("CREATE_MENU_VIEW", "{\"target_view\":\"left\",\"target_page\":\"LEMP/notice/html/notice.html\","
                + "\"width_percent\":\"80\",\"message\":{}}",
                () -> activity.getSupportFragmentManager().findFragmentByTag("left") != null
                        && ((LPCWebFragment) activity.getSupportFragmentManager().findFragmentByTag("left")).fWebView != null);
        LPCWebFragment left = (LPCWebFragment) activity.getSupportFragmentManager().findFragmentByTag("left");

        send("SHOW_MENU_VIEW", "{\"target_view\":\"left\",\"message\":{\"from\":\"home\"}}",
                () -> AppHost.lastScript(left.fWebView).contains("onOpen"));
        assertTrue(AppHost.lastScript(left.fWebView).contains("{message:{\"from\":\"home\"}}"));
        assertTrue(activity.findViewById(com.fenvano.lemp.malcs.R.id.slide_menu_left).isShown());

        send("SEND_DATA_MENU_VIEW", "{\"target_view\":\"left\",\"callback\":\"got\",\"message\":{\"k\":2}}",
                () -> AppHost.lastScript(left.fWebView).contains("{callback:\"got\"}"));
        send("CLOSE_MENU_VIEW", "{\"target_view\":\"left\",\"message\":{}}",
                () -> AppHost.lastScript(left.fWebView).contains("onClose"));
        assertFalse(activity.findViewById(com.fenvano.lemp.malcs.R.id.slide_menu_left).isShown());
    }

    @Test
    public void popupViewOpensOverThePageAndClosesWithItsCallback() throws Exception {
        LPCFragment home = AppHost.current();
        send("SHOW_POPUP_VIEW", "{\"target_page\":\"LEMP/notice/html/permission.html\",\"width_percent\":\"80\","
                + "\"height_percent\":\"50\",\"message\":{}}", () -> home.popupWebView != null);
        assertEquals(ImageWrapper.getUri("LEMP/notice/html/permission.html"), AppHost.lastUrl(home.popupWebView));
        assertTrue(home.showingPopupView);

        send("DISMISS_POPUP_VIEW", "{\"callback\":\"closed\",\"message\":{\"ok\":true}}", () -> !home.showingPopupView);
        assertTrue(answer("closed").contains("{message:{\"ok\":true}}"));
    }

    @Test
    public void popupViewOpensAndClosesWithoutAMessage() throws Exception {
        LPCFragment home = AppHost.current();
        send("SHOW_POPUP_VIEW", "{\"target_page\":\"LEMP/notice/html/permission.html\",\"width_percent\":\"80\","
                + "\"height_percent\":\"50\",\"hardware_accelator\":false}", () -> home.popupWebView != null);
        send("DISMISS_POPUP_VIEW", "{\"callback\":\"closed\"}", () -> !home.showingPopupView);
        assertTrue(answer("closed").contains("{message:{}}"));
    }

    @Test
    public void backButtonGoesToThePageWhenItAsksForIt() throws Exception {
        LPCFragment home = AppHost.current();
        send("HARDWARE_BACKBUTTON", "{\"useBackEvent\":true}", () -> home.backAction);
        activity.onBackPressed();
        assertTrue(AppHost.run(() -> AppHost.lastScript(home.fWebView).contains("onBackButton"), 2000));
    }

    @Test
    public void setAppBuildsTheTitleBar() throws Exception {
        // the launcher page has no title bar: a page opened from it
        LPCFragment page = showWeb("LEMP/notice/html/notice.html", "notice");
        send("SET_APP", "{\"titlebar\":{\"title\":\"공지\",\"visible\":true}}",
                () -> textShown(page.getView(), "공지"));
    }

    @Test
    public void setAppShowsATextButtonAfterASkippedEntry() throws Exception {
        LPCFragment page = showWeb("LEMP/notice/html/notice.html", "notice");
        send("SET_APP", "{\"titlebar\":{\"title\":\"공지\",\"visible\":true,\"left\":[{\"button_text\":\"메뉴\"},"
                + "{\"image_name\":\"\",\"button_text\":\"닫기\",\"action\":\"close\"}]}}",
                () -> textShown(page.getView(), "닫기") && textView(page.getView(), "닫기").getWidth() > 0);
    }

    @Test
    public void messageBoxAnswersTheButtonPressed() throws Exception {
        AppHost.send("POPUP_MESSAGE_BOX", "{\"title\":\"확인\",\"message\":\"삭제할까요?\",\"buttons\":"
                + "[{\"text\":\"예\",\"callback\":\"yes\"},{\"text\":\"아니오\",\"callback\":\"no\"}]}");
        assertTrue(AppHost.run(() -> "삭제할까요?".equals(alertMessage()), 3000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        answer("no");
    }

    @Test
    public void showMessageToastsTheText() throws Exception {
        send("SHOW_MESSAGE", "{\"message\":\"저장됨\",\"duration\":\"long\"}",
                () -> "저장됨".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void applicationExitLogoutKeepsOnlyTheLauncherPage() throws Exception {
        showWeb("LEMP/notice/html/notice.html", "notice");
        AppHost.send("APPLICATION_EXIT", "{\"kill_type\":\"logout\"}");
        assertEquals("logout", started().getStringExtra("kill_type"));
        assertTrue(AppHost.run(() -> LPCInit.getFragmentList().size() == 1, 2000));
        assertTrue(AppHost.current() instanceof HomeFragment);
    }

    @Test
    public void unknownKeyAnswersTheExceptionCallback() throws Exception {
        assertTrue(call("NO_SUCH_PLUGIN", "{}", "exception").contains("interface name not found"));
    }

    @Test
    public void aPlugInErrorAnswersTheExceptionCallback() throws Exception {
        assertTrue(call("CAMERA_CAPTURE", "{\"callback\":\"c\",\"picture_name\":\"../../x.jpg\"}", "exception")
                .contains("inside the target directory"));
    }

    private static String alertMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (d == null || !d.isShowing()) {
            return null;
        }
        return String.valueOf(((TextView) d.findViewById(android.R.id.message)).getText());
    }

    private static TextView textView(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                TextView found = textView(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean textShown(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v.isShown();
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (textShown(((android.view.ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
