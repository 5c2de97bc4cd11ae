package com.bralavio.lemp.core.view.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bralavio.lemp.core.manager.LPCManager;
import com.bralavio.lemp.core.plugin.CompleteListener;
import com.bralavio.lemp.core.util.JsonUtil;
import com.bralavio.lemp.core.util.config.AppConfig;
import com.bralavio.lemp.core.util.log.Logger;
import com.bralavio.lemp.core.util.res.RUtil;
import com.bralavio.lemp.core.view.activity.LPCActivity;
import com.bralavio.lemp.core.view.fragment.LPCFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LPCWebViewClient extends WebViewClient {
    private static final String TAG = "LPCWebViewClient";

    /**
     * Each constructor sets only one of fragment and activity, so the other stays null; every
     * method checks fragment first.
     */
    LPCFragment fragment;
    LPCActivity activity;
    LPCWebView webView;

    /**
     * onReceivedError stores the failing URL here, and onPageFinished skips its work once when the
     * finished URL matches it.
     */
    String errorURL = "";

    public LPCWebViewClient(LPCFragment fragment, LPCWebView webView) {
        this.fragment = fragment;
        this.webView = webView;
    }

    public LPCWebViewClient(LPCActivity activity, LPCWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }
    /**
     *
     * 클라이언트의 url로딩 인터셉터
     * @param view
     * @param url
     * @return boolean
     *
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, final String url) {
        if(url.startsWith("file://")) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        Logger.d(TAG, "shouldOverrideUrlLoading in, url = " + url);

        // The host decides what to do with the URL; if neither host is set, the URL is dropped.
        if(fragment != null){
            fragment.overrideUrlLoading(view, url);
        } else if(activity != null){
            activity.overrideUrlLoading(view, url);
        }

        // Returning true stops the WebView from loading the URL on its own, so navigation only
        // happens if the host starts it.
        return true;
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        Logger.i(TAG, "onPageFinished in");

        // A match means this finish belongs to the load that onReceivedError reported; clearing
        // errorURL lets a later load of the same URL run normally.
        if(url.equals(errorURL)) {
            errorURL = "";
            return;
        }

        // data: 로 읽히는 페이지인 경우는 아래 로직을 실행하지 않는다.
        if(url.startsWith("data:text/html")) {
            return;
        }

        // The fragment is told about the finish before the device-info request, so pageFinished
        // runs even if that request fails.
        if (view != null) {
            if(fragment != null) {
                fragment.pageFinished(view, url);
            }

            try {
                final LPCManager mgr = LPCManager.getInstance();
                // All page scripting happens inside this callback, so it waits for the device info
                // and runs in a fixed order: Device.Info, MStorage, FStorage, then the events.
                mgr.executeInterfaceFromID("GET_DEVICEINFO", new JSONObject(), new CompleteListener() {
                    @Override
                    public void resultCallback(String s, String s1, final JSONObject jsonObject) {
                        ((LPCWebView)view).setLoaded(true);

                        // The work is posted to the main looper because WebView methods must be
                        // called on the UI thread, and the callback is not assumed to arrive
                        // there.
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // A javascript: URL runs its script in the current page; here
                                    // the device-info JSON text becomes an object literal assigned
                                    // to LEMP.Device.Info.
                                    view.loadUrl("javascript:LEMP.Device.Info = " + jsonObject.toString());

                                    Logger.i(TAG, "================================== javascript:LEMP.Device.Info = " + jsonObject.toString());

                                    /*
                                     * 로컬스토리지 정보 setting
                                     */
                                    view.loadUrl("javascript:LEMP.MStorage = " + JsonUtil.getMapToJson(mgr.getMStorage()).toString());
                                    view.loadUrl("javascript:LEMP.FStorage = " + JsonUtil.getPreferencesToJson(mgr.getFStorage()));

                                    Logger.i(TAG, "================================== javascript:LEMP.MStorage = " + JsonUtil.getMapToJson(mgr.getMStorage()).toString());
                                    Logger.i(TAG, "================================== javascript:LEMP.FStorage = " + JsonUtil.getPreferencesToJson(mgr.getFStorage()));

                                    /**
                                     * 첫페이지 진입 이후에는 onReady/onResum 이벤트를 호출하지 않기때문에 콜 하지 않는다.
                                     */
                                    if(fragment != null) {
                                        // A missing arguments Bundle throws here; the exception is
                                        // caught below, and all remaining event calls for this
                                        // page are skipped.
                                        Bundle argument = fragment.getArguments();
                                        // Only a positive count is taken; a missing or negative
                                        // value sets frameCount to 0, for example -2 gives 0.
                                        if (argument.getInt("frameCount") > 0) {
                                            fragment.frameCount = argument.getInt("frameCount");
                                        } else {
                                            fragment.frameCount = 0;
                                        }

                                        String data = "";
                                        String dataKey = "";
                                        String callback = "";
                                        String external_callback = "";
                                        String external_data = "";

                                        // Missing keys keep their empty-string defaults, so data
                                        // is never null on this path and onReady is sent on every
                                        // first page.
                                        if (argument.getString("data") != null) {
                                            data = argument.getString("data");
                                        }
                                        // dataKey is removed from the Bundle as it is read, so a
                                        // later finish on the same arguments finds no dataKey.
                                        if (argument.getString("dataKey") != null) {
                                            dataKey = argument.getString("dataKey");
                                            argument.remove("dataKey");
                                        }
                                        if (argument.getString("callback") != null) {
                                            callback = argument.getString("callback");
                                        }
                                        if (argument.getString("external_callback") != null) {
                                            external_callback = argument.getString("external_callback");
                                        }
                                        if (argument.getString("external_data") != null) {
                                            external_data = argument.getString("external_data");
                                        }

                                        // Events are sent only while the fragment's pageCount is
                                        // 0.
                                        if (fragment.pageCount == 0) {

                                            if (data != null) {
                                                if (data.length() <= 0)
                                                    data = "{}";
                                                // An empty payload becomes {} first, so the page
                                                // receives an empty object instead of an empty
                                                // string.
                                                data = toJsonLiteral(data);

                                                Logger.d(TAG, "javascript:LEMPCore.EventManager.responser({eventname:'onReady'}, {message:" + data + "});");

                                                view.loadUrl("javascript:LEMPCore.EventManager.responser({eventname:'onReady'}, {message:" + data + "});");
                                            }

                                            // Any external_callback other than onPush, including
                                            // an empty one, is answered through CallbackManager
                                            // with its name quoted as a JS string; onPush is
                                            // raised as an event instead.
                                            if (!external_callback.equals("onPush")) {
                                                if (external_data.length() <= 0)
                                                    external_data = "{}";
                                                external_data = toJsonLiteral(external_data);

                                                Logger.d(TAG, "javascript:LEMPCore.CallbackManager.responser({callback:" + JSONObject.quote(external_callback) + "}, {message:" + external_data + "}, {});");

                                                view.loadUrl("javascript:LEMPCore.CallbackManager.responser({callback:" + JSONObject.quote(external_callback) + "}, {message:" + external_data + "}, {});");
                                            } else {
                                                if (external_data.length() <= 0)
                                                    external_data = "{}";
                                                external_data = toJsonLiteral(external_data);

                                                Logger.d(TAG, "javascript:LEMPCore.EventManager.responser({eventname:'onPush'}, {message:" + external_data + "});");

                                                view.loadUrl("javascript:LEMPCore.EventManager.responser({eventname:'onPush'}, {message:" + external_data + "});");

                                                /**
                                                 * 동일한 값을 다시 사용하지 않도록 전달된 값을 초기화한다.
                                                 */
                                                if (AppConfig.USE_SINGLE_WEBVIEW) {
                                                    // Only the onPush branch clears the passed values,
                                                    // and only with a single shared WebView;
                                                    // setArguments writes the blanked Bundle back.
                                                    argument.putString("orientation", "");
                                                    argument.putString("page_name", "");
                                                    argument.putString("callback", "");
                                                    argument.putString("data", "");
                                                    argument.putString("dataKey", "");
                                                    argument.putString("external_callback", "");
                                                    argument.putString("external_data", "");

                                                    fragment.setArguments(argument);
                                                }
                                            }
                                        }
                                    } else if(activity != null){
                                        // The activity path reads the launching Intent's extras
                                        // instead of fragment arguments, and it leaves frameCount
                                        // unchanged when that extra is absent.
                                        Intent intent = activity.getIntent();
                                        if (intent.hasExtra("frameCount")) {
                                            activity.frameCount = intent.getExtras().getInt("frameCount");
                                        }

                                        // Unlike the fragment path, data stays null when there is
                                        // no data extra, so onReady is skipped; onResume below is
                                        // still sent on the first page.
                                        String data = null;
                                        String dataKey = null;
                                        String callback = "";

                                        if (intent.hasExtra("data")) {
                                            data = intent.getExtras().getString("data");
                                        }
                                        if (intent.hasExtra("dataKey")) {
                                            dataKey = intent.getExtras().getString("dataKey");
                                            intent.removeExtra("dataKey");
                                        }
                                        if (intent.hasExtra("callback")) {
                                            callback = intent.getExtras().getString("callback");
                                        }

                                        if (activity.pageCount == 0) {

                                            if (data != null) {
                                                if (data.length() <= 0)
                                                    data = "{}";
                                                data = toJsonLiteral(data);

                                                Logger.d(TAG, "javascript:LEMPCore.EventManager.responser({eventname:'onReady'}, {message:" + data + "});");

                                                view.loadUrl("javascript:LEMPCore.EventManager.responser({eventname:'onReady'}, {message:" + data + "});");
                                            }

                                            // Only the activity path sends onResume here, and it
                                            // comes after onReady when both are sent.
                                            view.loadUrl("javascript:LEMPCore.EventManager.responser({eventname:'onResume'}, {message:{}});");

                                            Logger.d(TAG, "javascript:LEMPCore.EventManager.responser({eventname:'onResume'}, {message:{{}}});");
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any exception stops the remaining loadUrl calls of this run
                                    // and is only printed.
                                    e.printStackTrace();
                                }
                            }
                        };
                        mainHandler.post(myRunnable);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached only when neither early return above was taken, including when view is null or
        // the device-info request fails.
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(final WebView view, int i, String s, String s1) {
        // The URL is stored before the code check, so even an ignored error makes the next
        // onPageFinished for that URL return early.
        errorURL = s1;

        // Only error codes -14, -8 and -1 replace the page with the diagnostic HTML; any other
        // code leaves the WebView's own error display.
        if(i != -14 && i != -8 && i != -1)
            return;

        try {
            LPCManager mgr = LPCManager.getInstance();
            mgr.executeInterfaceFromID("GET_DEVICEINFO", new JSONObject(), new CompleteListener() {
                @Override
                public void resultCallback(String s, String s1, JSONObject jsonObject) {
                    try {
                        String appName = "";

                        if(fragment != null) {
                            // The app name is looked up by resource name through RUtil, using the
                            // fragment's activity or the host activity.
                            appName = fragment.getActivity().getString(RUtil.getR(fragment.getActivity(), "string", "app_name"));
                        } else if(activity != null){
                            appName = activity.getString(RUtil.getR(activity, "string", "app_name"));;
                        }

                        String app_version = "OS 버전 : Android " + jsonObject.getString("device_os_version");
                        String contents_version = "콘텐츠 정보 : " + jsonObject.getString("content_major_version") + "." + jsonObject.getString("content_minor_version");
                        String device_model_version = "기기 : " + jsonObject.getString("model");
                        // The version parts are joined with dots: major 1, minor 4 and build 12
                        // give 1.4.12. If any key is missing, getString throws JSONException and
                        // no page is shown.
                        String sdk_version = "앱 버전 : " + jsonObject.getString("app_major_version") + "." + jsonObject.getString("app_minor_version") + "." + jsonObject.getString("app_build_version");
                        String app_title = "앱 이름 : " + appName;
                        String bundle_id = "앱 키 : " + jsonObject.getString("app_key");

                        // The labelled lines are joined with br tags into a fixed-scale page that
                        // ends with a notice that the content could not be received.
                        final String html_content = "<!DOCTYPE html><html><head><meta http-equiv='Content-Type' content='text/html; charset=utf-8' /><meta name='viewport' content='width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no' /></head><body>" + device_model_version + "<br>" + app_version + "<br>" + app_title + "<br>" + sdk_version + "<br>" + contents_version + "<br>" + bundle_id + "<br><br>콘텐츠를 정상적으로 받지 못해 페이지를 표시할 수 없습니다.</body></html>";

                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // loadData produces a data:text/html URL, so the onPageFinished
                                // for this page stops at the data: check and injects nothing.
                                view.loadData(html_content, "text/html; charset=UTF-8", null);
                            }
                        };
                        mainHandler.post(myRunnable);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        // The dialog needs an Activity context: the host activity if one is set, otherwise the
        // fragment's activity.
        Activity activity = null;

        if(this.activity != null){
            activity = this.activity;
        } else if(fragment != null){
            activity = fragment.getActivity();
        }

        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        String message;
        // Only the primary error picks the message; other types, such as SSL_DATE_INVALID or
        // SSL_INVALID, get the generic text.
        switch (error.getPrimaryError()) {
            case SslError.SSL_EXPIRED:
                message = "The certificate has expired.";
                break;
            case SslError.SSL_IDMISMATCH:
                message = "The certificate Hostname mismatch.";
                break;
            case SslError.SSL_UNTRUSTED:
                message = "The certificate authority is not trusted.";
                break;
            case SslError.SSL_NOTYETVALID:
                message = "The certificate is not yet valid.";
                break;
            default:
                message = "SSL Certificate error.";
                break;
        }
        message += " The page cannot be loaded.";

        alertDialog.setTitle("SSL Certificate Error");
        alertDialog.setMessage(message);
        // Both buttons call cancel, so the load is refused whichever button is pressed; proceed is
        // never called.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
        alertDialog.show();
    }

    /**
     * Turns a passed string into text that can be placed after a key or an equals sign in a
     * javascript: URL. Parsed JSON values come out as JSON text, and anything else comes out as a
     * quoted JS string.
     */
    private static String toJsonLiteral(String text) {
        try {
            // nextValue reads only the first value: {"a":1} gives a JSONObject and 42 gives a
            // number, and valueOf writes either one back as JSON text.
            Object value = new JSONTokener(text).nextValue();
            if (value instanceof JSONObject || value instanceof JSONArray
                    || value instanceof Number || value instanceof Boolean
                    || value == JSONObject.NULL) {
                return String.valueOf(value);
            }
            // A JSON string such as "hi" comes back without quotes, so it is quoted again and
            // gives "hi".
            if (value instanceof String) {
                return JSONObject.quote((String) value);
            }
        } catch (JSONException e) {
            // not JSON; passed on as a string
        }
        // Text the tokener rejects, such as a lone {, is quoted whole and gives "{".
        return JSONObject.quote(text);
    }
}
