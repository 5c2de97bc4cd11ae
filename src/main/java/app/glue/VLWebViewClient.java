/*
 * Decides where each navigation goes and reports a test result once per page load.
 * shouldOverrideUrlLoading keeps URLs that pass isSafeUrl inside the view and sends the others to
 * external activities according to their prefix. When no activity accepts a URL, it shows a toast
 * or loads the URL in the view instead. onPageFinished reads and then clears the page-finish flag
 * on VLWebView, notifies the launcher's service listener and sends feedback. Main-frame load
 * errors, and SSL errors after the load is cancelled, are redirected to an external view intent
 * for the failing URL.
 */
package app.glue;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.pririra.launcher.LauncherPririRa;
import com.pririra.launcher.LauncherServiceListener;
import com.pririra.service.callquest.visualLink.VLWebView;
import com.pririra.util.DebugLog;
import com.pririra.util.FeedbackSender;
import com.pririra.util.ResourceUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * WebViewClient used by {@link VLWebView}.
 */
public class VLWebViewClient extends WebViewClient {
    /**
     * The owning VLWebView; it supplies the test state, the package name and the context used to
     * start activities and show toasts.
     */
    public final VLWebView view;

    public VLWebViewClient(VLWebView view) {
        this.view = view;
    }

    /**
     * Returns true only for a URL whose protocol equals one of two decoded values and whose file
     * part contains none of the decoded fragments. A URL with an empty file part passes, and one
     * that cannot be parsed fails. getFile returns the path plus any query, and the match is by
     * substring, so a fragment found anywhere in the path or query rejects the URL.
     */
    private boolean isSafeUrl(String url) {
        String[] unsafePaths = {
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode("")
        };
        try {
            URL u = new URL(url);
            String protocol = u.getProtocol();

            String path = u.getFile();

            DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + protocol + StringDecoder.decode("") + path);

            /** check protocol */
            if (!protocol.equals(StringDecoder.decode("")) && !protocol.equals(StringDecoder.decode(""))) {
                return false;
            }

            /** if there is no path, we pass */
            if (path == null || path.length() == 0) {
                return true;
            }

            for (String unsafePath : unsafePaths) {
                if (path.contains(unsafePath)) {
                    return false;
                }
            }

            return true;

        } catch (MalformedURLException e) {
            DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
            // An unparseable URL counts as unsafe, which sends it to the external-intent branches
            // of shouldOverrideUrlLoading.
            return false;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + url);

        // Only handle this call while a page-finish result is pending;
        // the flag is cleared below so the result is reported once.

        if (!VLWebView.isPageFinishPending(this.view)) {
            return;
        }

        // The service listener may be unset; in that case the feedback below is still sent.
        LauncherServiceListener serviceListener = LauncherPririRa.getInstance().getServiceListener();
        if (serviceListener != null) {
            DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
            serviceListener.onService();
            serviceListener.onTestFinished(VLWebView.getTestId(this.view));
        }

        // report the test result
        FeedbackSender.sendCallQuestFeedbackWithCode(
                this.view,
                StringDecoder.decode(""),
                "",
                VLWebView.getTestId(this.view),
                VLWebView.getPayloadData(this.view),
                VLWebView.getResultCode(this.view)
        );

        // The flag is cleared only after the listener and feedback calls, so an exception in
        // either of them leaves it set.
        VLWebView.setPageFinishPending(this.view, false);
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Failures of sub-resources are ignored; only a main-frame failure starts an external
        // activity for the request's URL.
        if (!request.isForMainFrame()) return;
        Intent intent = new Intent(StringDecoder.decode(""), request.getUrl());
        intent.addCategory(StringDecoder.decode(""));
        // The extra carries the package name read from the owning view.
        intent.putExtra(StringDecoder.decode(""), this.view.getPackageName());
        this.view.startActivity(intent);
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String url) {
        // This older callback has no frame information, so every error it reports is redirected;
        // it calls the base implementation first.
        super.onReceivedError(webView, errorCode, description, url);
        Intent intent = new Intent(StringDecoder.decode(""), Uri.parse(url));
        intent.addCategory(StringDecoder.decode(""));
        intent.putExtra(StringDecoder.decode(""), this.view.getPackageName());
        this.view.startActivity(intent);
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        super.onReceivedSslError(webView, sslErrorHandler, sslError);
        // Cancelling makes the WebView abandon the load instead of continuing past the certificate
        // error, and the URL is then handed to an external activity.
        sslErrorHandler.cancel();
        Intent intent = new Intent(StringDecoder.decode(""), Uri.parse(sslError.getUrl()));
        intent.addCategory(StringDecoder.decode(""));
        intent.putExtra(StringDecoder.decode(""), this.view.getPackageName());
        this.view.startActivity(intent);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + url);
        // A null URL returns false, which leaves the WebView to handle the navigation itself.
        if (url == null) {
            return false;
        }
        // If it is safe, open it in the webview
        if (isSafeUrl(url)) {
            // Loading the URL explicitly and returning true replaces the WebView's default
            // handling with this load.
            view.loadUrl(url);
            return true;
        }
        // If not safe opening an external view/activity depending on url provided
        if (url.startsWith(StringDecoder.decode("")) || url.startsWith(StringDecoder.decode("")) || url.startsWith(StringDecoder.decode("")) || url.startsWith(StringDecoder.decode(""))) {
            // First prefix group: one exact URL, compared after trimming, opens an intent that has
            // a type but no data; any other URL in the group opens a categorised view intent.
            final Intent intent;
            if (url.trim().equals(StringDecoder.decode(""))) {
                intent = new Intent(StringDecoder.decode(""));
                intent.setType(StringDecoder.decode(""));
                try {
                    this.view.startActivity(intent);
                } catch (Exception e) {
                    DebugLog.printStack(e);
                }
            } else {
                intent = new Intent(StringDecoder.decode(""), Uri.parse(url));
                intent.addCategory(StringDecoder.decode(""));
                intent.putExtra(StringDecoder.decode(""), this.view.getPackageName());
                try {
                    this.view.startActivity(intent);
                } catch (Exception e) {
                    // When no activity accepts the URL, a short toast with a looked-up string
                    // resource is shown and the stack trace is logged; the navigation stays
                    // cancelled.
                    int duration = Toast.LENGTH_SHORT;
                    Toast toast = Toast.makeText(this.view.getApplicationContext(), ResourceUtil.getString(this.view.getApplicationContext(), StringDecoder.decode(""), StringDecoder.decode("")), duration);
                    toast.show();
                    DebugLog.printStack(e);
                }
            }
        } else if (url.startsWith(StringDecoder.decode("")) || url.startsWith(StringDecoder.decode(""))) {
            // The MIME type is guessed from the file name's extension, so .pdf gives
            // application/pdf; the result is null for an unknown extension.
            String mime = URLConnection.guessContentTypeFromName(url);
            Intent intent = new Intent(StringDecoder.decode(""));
            try {
                intent.setDataAndType(Uri.parse(url), mime);
                this.view.startActivity(intent);
            } catch (Exception e) {
                // No activity could open it: fall back to loading it in our webview
                view.loadUrl(url);
                DebugLog.printStack(e);
            }
        } else {
            // If the url scheme is unknown tries to send it to a potential webview/activity
            Intent intent = new Intent(StringDecoder.decode(""), Uri.parse(url));
            // A failure here shows the same toast as the first group, and the WebView does not
            // load the URL.
            try {
                this.view.startActivity(intent);
            } catch (Exception e) {
                int duration = Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(this.view.getApplicationContext(), ResourceUtil.getString(this.view.getApplicationContext(), StringDecoder.decode(""), StringDecoder.decode("")), duration);
                toast.show();
                DebugLog.printStack(e);
            }
        }
        // Every non-null URL ends here with true, so the WebView never continues with its default
        // loading on its own.
        return true;
    }
}
