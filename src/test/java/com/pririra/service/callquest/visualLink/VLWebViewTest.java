package com.pririra.service.callquest.visualLink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pririra.launcher.LauncherPririRa;
import com.pririra.launcher.LauncherServiceListener;
import com.pririra.service.callquest.CallQuestPayloadData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The brief visual link's landing page in VLWebView, opened the way VlViewLauncher opens it. */
@RunWith(RobolectricTestRunner.class)
public class VLWebViewTest {

    private static final String PAGE = "http://127.0.0.1:18082/brief/landing.html";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> reported = new ArrayList<>();

    @After
    public void dropListener() {
        LauncherPririRa.getInstance().setServiceListener(null);
    }

    // VLWebView started with the URL extra under VLView's key
    private VLWebView open() {
        Intent intent = new Intent(app, VLWebView.class).putExtra(VLView.uriExtraKey, PAGE);
        return Robolectric.buildActivity(VLWebView.class, intent).setup().get();
    }

    private static WebView webView(VLWebView view) {
        return (WebView) ((ViewGroup) view.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void briefLinkGoesToVLWebViewWhereTheHiddenExtraKeysLeaveItNoUrl() {
        new VlViewLauncher(app, new CallQuestPayloadData(), "call-1").openVlBrief(PAGE, false, 3);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VLWebView.class.getName(), started.getComponent().getClassName());
        // every extra key is the same hidden string: the payload, put last, holds it
        assertTrue(Robolectric.buildActivity(VLWebView.class, started).setup().get().isFinishing());
    }

    @Test
    public void urlExtraIsOpenedAndTheFirstPageFinishIsReportedOnce() {
        LauncherPririRa.getInstance().setServiceListener(new LauncherServiceListener() {
            public void onService() {
                reported.add("service");
            }

            public void onTestFinished(String result) {
                reported.add(result);
            }

            public void onLinkHandled() {
            }

            public void onCallLinkHandled(String callId) {
            }
        });
        WebView web = webView(open());
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());

        shadowOf(web).getWebViewClient().onPageFinished(web, PAGE);
        shadowOf(web).getWebViewClient().onPageFinished(web, PAGE);
        // the test id is read under the same hidden key as the URL
        assertEquals(List.of("service", PAGE), reported);
    }

    @Test
    public void aFailedImageOpensNothingAndAFailedPageOpensOneScreen() {
        WebView web = webView(open());
        WebViewClient client = shadowOf(web).getWebViewClient();
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "no host";
            }
        };

        client.onReceivedError(web, request("http://127.0.0.1:18082/brief/logo.png", false), error);
        assertNull(shadowOf(app).getNextStartedActivity());

        client.onReceivedError(web, request(PAGE, true), error);
        assertEquals(Uri.parse(PAGE), shadowOf(app).getNextStartedActivity().getData());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public java.util.Map<String, String> getRequestHeaders() {
                return java.util.Map.of();
            }
        };
    }

    @Test
    public void fileThePageOffersIsDownloadedOnlyWhenConfirmed() {
        WebView web = webView(open());
        String file = "http://127.0.0.1:18082/brief/coupon.pdf";

        shadowOf(web).getDownloadListener().onDownloadStart(file, "", "", "application/pdf", 10);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager manager = app.getSystemService(DownloadManager.class);
        assertEquals(0, shadowOf(manager).getRequestCount());

        shadowOf(web).getDownloadListener().onDownloadStart(file, "", "", "application/pdf", 10);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(file, shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());
    }
}
