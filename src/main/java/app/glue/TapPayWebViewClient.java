/*
 * WebView client for the payment activity that keeps all navigation inside the same WebView and
 * reports page loads and errors as feedback. Each callback builds a fresh feedback handler from
 * the activity's context and payload, sends one record of fixed fields followed by a code, message
 * and URL, and flushes it at once. The error paths then enable the WebView gate and notify the
 * activity, except for code -1 and, in the request-based overload, errors on sub-frames.
 */
package app.glue;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pririra.network.LauncherNfcFeedbackHandler;
import com.pririra.service.tappay.WebViewGate;
import com.pririra.service.tappay.view.TapPayActivity;

public class TapPayWebViewClient extends WebViewClient {
    public final TapPayActivity activity;

    public TapPayWebViewClient(TapPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the URL here and returning true keeps the system from handing it to another app,
        // so every link, whatever its scheme, opens in this view.
        view.loadUrl(url);
        return true;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Same routing for the request-based callback used on newer API levels.
        view.loadUrl(request.getUrl().toString());
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The finished URL is saved on the activity before the feedback goes out.
        TapPayActivity.setLastMessage(this.activity, url);

        LauncherNfcFeedbackHandler handler = new LauncherNfcFeedbackHandler(TapPayActivity.getContextOf(this.activity), TapPayActivity.getPayloadOf(this.activity));
        // On success the code and message slots hold fixed values and the URL comes last, keeping
        // the order the error paths use.
        handler.send( StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),  StringDecoder.decode(""),  StringDecoder.decode(""), StringDecoder.decode(""), "", url);
        handler.flush();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        LauncherNfcFeedbackHandler handler = new LauncherNfcFeedbackHandler(TapPayActivity.getContextOf(this.activity), TapPayActivity.getPayloadOf(this.activity));
        handler.send( StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),  StringDecoder.decode(""),  StringDecoder.decode(""), String.valueOf(errorCode), description, failingUrl);
        handler.flush();

        // Code -1 is skipped, so such errors are reported but neither enable the gate nor notify
        // the activity.
        if (errorCode != -1) {
            WebViewGate.enable();
            this.activity.notifyEvent(StringDecoder.decode(""), StringDecoder.decode(""));
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

        LauncherNfcFeedbackHandler handler = new LauncherNfcFeedbackHandler(TapPayActivity.getContextOf(this.activity), TapPayActivity.getPayloadOf(this.activity));
        handler.send( StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),  StringDecoder.decode(""),  StringDecoder.decode(""), String.valueOf(error.getErrorCode()), error.getDescription().toString(), request.getUrl().toString());
        handler.flush();

        // Sub-frame failures such as images or scripts are only reported; only a main-frame
        // failure with a code other than -1 reaches the activity.
        if (request.isForMainFrame() && error.getErrorCode() != -1) {
            WebViewGate.enable();
            this.activity.notifyEvent(StringDecoder.decode(""), StringDecoder.decode(""));
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);

        LauncherNfcFeedbackHandler handler = new LauncherNfcFeedbackHandler(TapPayActivity.getContextOf(this.activity), TapPayActivity.getPayloadOf(this.activity));
        handler.send( StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),  StringDecoder.decode(""),  StringDecoder.decode(""), String.valueOf(errorResponse.getStatusCode()), errorResponse.getReasonPhrase(), request.getUrl().toString());
        handler.flush();

        // Every HTTP error status, on any frame, enables the gate and notifies the activity.
        WebViewGate.enable();
        this.activity.notifyEvent(StringDecoder.decode(""), StringDecoder.decode(""));
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The base implementation cancels the load; the error's URL fills both the message and URL
        // slots of the feedback.
        super.onReceivedSslError(view, handler, error);

        LauncherNfcFeedbackHandler feedbackHandler = new LauncherNfcFeedbackHandler(TapPayActivity.getContextOf(this.activity), TapPayActivity.getPayloadOf(this.activity));
        feedbackHandler.send( StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),  StringDecoder.decode(""),  StringDecoder.decode(""), String.valueOf(error.getPrimaryError()), error.getUrl(), error.getUrl());
        feedbackHandler.flush();

        WebViewGate.enable();
        this.activity.notifyEvent(StringDecoder.decode(""), StringDecoder.decode(""));
    }
}
