/*
 * Wraps a transparent, full-size WebView that loads an ad page and relays the page's events to an
 * AdListener and an OM session. requestAd stores the event handler and cancels any pendingTask. It
 * then calls buildRequestParams to fill requestJson and choose baseUrl, and posts the page load.
 * handleEvent and handleMraid turn page event types into omSession and adManView viewability
 * calls, then forward them. fireEvent, notifyFail and notifySuccess each start a thread that posts
 * the listener call onto eventHandler, so nothing reaches the listener until both eventHandler and
 * adListener are set.
 */
package com.fenravan.sdk.webbridge;

import static com.mmc.common.Logger.debug;
import static com.mmc.common.Logger.error;
import static com.mmc.common.Logger.info;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.fenravan.sdk.core.CommonUtils;
import com.fenravan.sdk.core.ErrorLogger;
import com.fenravan.sdk.core.MraidBridge;
import com.fenravan.sdk.om.OmSessionManager;
import com.mmc.common.Logger;
import com.mmc.man.AdListener;
import com.mmc.man.data.AdData;
import com.mmc.man.view.AdManView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdWebController {
    public WebView webView = null;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean ready = true;
    /**
     * Bound to the looper of the thread that constructs the controller; it only carries
     * pendingTask, which requestAd and onDestroy remove.
     */
    public final Handler workHandler = new Handler();
    public Context context = null;
    public JSONObject requestJson = null;
    public final AdData adData;
    public JsBridge bridge;
    /**
     * Assigned by requestAd; until then every listener notification is only logged and dropped.
     */
    public Handler eventHandler = null;
    public Runnable pendingTask;
    /**
     * Default page; buildRequestParams overwrites it on each request according to server type, api
     * mode and request mode.
     */
    public String baseUrl = "https://img.sdkhost.example/sdk/js/ver/200/contents.html";
    public MraidBridge mraidBridge = null;
    public AdListener adListener;
    public AdManView adManView;
    public int viewabilityMode = 0;
    /**
     * "0" until an api mode "4" endcard_start supplies used_mraid; "1" enables sendSupports and
     * the MRAID-supported viewability and scroll checks.
     */
    public String usedMraid = "0";
    /**
     * Type most recently forwarded by handleEvent, used to drop an immediate repeat of the same
     * event.
     */
    public String lastType = "";
    public OmSessionManager omSession;
    /**
     * Raw Verification entries that SessionStarter turns into OM verification resources.
     */
    public ArrayList verifications = new ArrayList();
    public static int defaultTimeout = 10000;

    /**
     * The WebView is created here. bridge, adListener, adManView, eventHandler and omSession stay
     * null until assigned from outside.
     */
    public AdWebController(Context context, AdData data) {
        debug("MZWebview");

        this.context = context;
        this.adData = data;
        lastType = "";

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView = new WebView(context);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayoutParams(params);

        // MRAID callbacks from this bridge go to an AdSessionListener bound to this controller
        // and the same AdData.
        mraidBridge = new MraidBridge(context);
        mraidBridge.listener = new AdSessionListener(this, data);
    }

    /**
     * Static entry point that takes the controller explicitly; events whose muteSrc is "mraid" go
     * to handleMraid, all others drive OM and viewability calls and are then forwarded.
     */
    public static void handleEvent(AdWebController controller, Object sender, AdData data, String type, String muteSrc, String customId) {
        debug("MZWebview : type " + type);
        // A type equal to the previous forwarded one is logged as "DU_" plus the type and
        // discarded, and lastType stays unchanged. For example "imp","imp" forwards one event,
        // while "imp","close","imp" forwards all three.
        if (controller.lastType != "" && controller.lastType != null && controller.lastType.equals(type)) {
            error("DU_" + type);
        } else {
            // Volume stays 0 unless api mode is "4" and customId is JSON with a non-null "volume".
            // For example {"volume":"0.5"} gives 0.5f. Malformed JSON leaves 0, but a non-numeric
            // value throws NumberFormatException, which this catch does not cover.
            float videoVolume = 0;
            if ("4".equals(data.getApiMode()) && customId != null && !"".equals(customId)) {
                try {
                    JSONObject json = new JSONObject(customId);
                    if (json.has("volume") && !json.isNull("volume")) {
                        videoVolume = Float.parseFloat(json.getString("volume"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // MRAID events skip both the switch and the lastType update, so they never count
            // toward duplicate suppression.
            if ("mraid".equals(muteSrc)) {
                controller.handleMraid(sender, data, type, customId);
            } else {
                // A null type is switched as "", and unmatched types make no OM or viewability
                // call but are still forwarded below.
                switch (type == null ? "" : type) {
                    case "start":
                        break;
                    case "firstQ":
                        if (controller.omSession != null) {
                            controller.omSession.onViewportChanged(videoVolume, data.getDurationForScript());
                            controller.omSession.onPause();
                        }
                        break;
                    case "midQ":
                        if (controller.omSession != null) {
                            controller.omSession.onStart();
                        }
                        break;
                    case "thirdQ":
                        if (controller.omSession != null) {
                            controller.omSession.onComplete();
                        }
                        break;
                    // "complete", "skip" and "close" all end the adManView viewability check, each
                    // with its own omSession call first.
                    case "complete":
                        if (controller.omSession != null) {
                            controller.omSession.onResume();
                        }
                        if (controller.adManView != null) {
                            controller.adManView.destroyViewability();
                        }
                        break;
                    case "skip":
                        if (controller.omSession != null) {
                            controller.omSession.onSkip();
                        }
                        if (controller.adManView != null) {
                            controller.adManView.destroyViewability();
                        }
                        break;
                    case "imp":
                        if (controller.adManView != null) {
                            // In api mode "4" the support flag is always false; in other modes it
                            // is true only when usedMraid is "1".
                            boolean supported = ("4".equals(data.getApiMode())) ? false : "1".equals(controller.usedMraid);
                            controller.adManView.checkViewability(controller.viewabilityMode, supported);
                        }
                        break;
                    case "adclick":
                        if (controller.omSession != null) {
                            controller.omSession.onInit();
                        }
                        break;
                    case "close":
                        if (controller.adManView != null) {
                            controller.adManView.destroyViewability();
                        }
                        break;
                    // Acts only in api mode "4". It reads used_mraid from customId, pushes MRAID
                    // supports when it is "1", then replaces the viewability check with an MRAID
                    // scroll check.
                    case "endcard_start":
                        if ("4".equals(data.getApiMode())) {
                            if (customId != null && !"".equals(customId)) {
                                try {
                                    JSONObject json = new JSONObject(customId);
                                    if (json.has("used_mraid") && !json.isNull("used_mraid")) {
                                        controller.usedMraid = json.getString("used_mraid");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            if ("1".equals(controller.usedMraid)) {
                                controller.sendSupports();
                            }
                            if (controller.adManView != null) {
                                controller.adManView.destroyViewability();
                                boolean supported = "1".equals(controller.usedMraid);
                                controller.adManView.checkMraidScroll(supported);
                            }
                        }
                        break;
                    // "endcard_close" and "ended" both stop the scroll check that "endcard_start"
                    // began.
                    case "endcard_close":
                        if (controller.adManView != null) {
                            controller.adManView.destroyMraidScroll();
                        }
                        break;
                    case "ended":
                        if (controller.adManView != null) {
                            controller.adManView.destroyMraidScroll();
                        }
                        break;
                    // Outside api mode "4", or without a volume field, this reports 0.
                    case "volume_change":
                        if (controller.omSession != null) {
                            controller.omSession.onVolumeChanged(videoVolume);
                        }
                        break;
                    case "video_pause":
                        if (controller.omSession != null) {
                            controller.omSession.onStop();
                        }
                        break;
                    case "video_resume":
                        if (controller.omSession != null) {
                            controller.omSession.onClick();
                        }
                        break;
                }
                // Every non-MRAID, non-duplicate event is forwarded, including "start" and unknown
                // types, and only then recorded as lastType.
                controller.fireEvent(sender, data, type, muteSrc, customId);
                controller.lastType = type;
            }
        }

    }

    /**
     * Pushes the MRAID feature flags to the page. It only runs for api modes "1" to "4" with a
     * WebView, a bridge and a main handler present; mode "4" sends them from the endcard path.
     */
    public final void sendSupports() {

        if (adData != null && ("2".equals(adData.getApiMode()) || "1".equals(adData.getApiMode()) || "3".equals(adData.getApiMode()) || "4".equals(adData.getApiMode())) && webView != null && bridge != null && mainHandler != null) {

            // The five flags are read on a new thread. Each becomes "false" only when its value is
            // exactly "0"; any other value, null included, gives "true".
            Thread thread = new Thread(() -> {
                String sms = "0".equals(adData.getSms()) ? "false" : "true";
                String tel = "0".equals(adData.getTel()) ? "false" : "true";
                String calendar = "0".equals(adData.getCalendar()) ? "false" : "true";
                String storePicture = "0".equals(adData.getStorePicture()) ? "false" : "true";
                String inlineVideo = "0".equals(adData.getInlineVideo()) ? "false" : "true";

                StringBuilder report = new StringBuilder();
                report.append("mraid Support = {");
                report.append("sms : " + sms + ", ");
                report.append("tel : " + tel + ", ");
                report.append("calendar : " + calendar + ", ");
                report.append("storePicture : " + storePicture + ", ");
                report.append("inlineVideo : " + inlineVideo + " ");
                report.append("}");

                debug(report.toString());
                final String finalSms = sms;
                final String finalTel = tel;
                final String finalCalendar = calendar;
                final String finalStorePicture = storePicture;
                final String finalInlineVideo = inlineVideo;

                // Arguments go to the page in the fixed order sms, tel, calendar, storePicture,
                // inlineVideo.
                bridge.javascriptCall(mainHandler, webView, "setSupports", finalSms, finalTel, finalCalendar, finalStorePicture, finalInlineVideo);
            });
            thread.start();
        }
    }

    /**
     * Handles page MRAID commands. "open" and "close" also report a synthetic "adclick" or "close"
     * event when adManView exists, and the raw MRAID event is always reported afterwards with an
     * empty muteSrc.
     */
    public final void handleMraid(Object sender, AdData data, String type, String jsonDataString) {
        debug("MZWebview : mAdMraid type : " + type + " status :  jsonDataString : " + jsonDataString);

        String url = "";
        // Empty or malformed JSON skips every command action, but the listener is still notified
        // below.
        if (jsonDataString != null && !"".equals(jsonDataString)) {
            try {
                JSONObject json = new JSONObject(jsonDataString);
                if (json.has("url") && !json.isNull("url")) {
                    url = json.getString("url");
                }
                switch (type == null ? "" : type) {
                    case "open":
                        if (adManView != null) {
                            adManView.destroyViewability();
                            fireEvent(adManView, data, "adclick", "", "");
                        }
                        // The link is opened even without adManView. If the JSON has no "url", url
                        // stays "".
                        CommonUtils.openLink(context, url);
                        break;
                    case "close":
                        if (adManView != null) {
                            adManView.destroyViewability();
                            fireEvent(adManView, data, "close", "", "");
                        }
                        break;
                    case "playVideo":
                        break;
                    case "storePicture":
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (this.eventHandler != null) {
            if (this.adListener != null) {
                // Posted from its own thread, separate from the synthetic event's thread, so this
                // code does not fix the order of the two listener calls.
                new Thread(() -> {
                    this.eventHandler.post(() -> this.adListener.onAdEvent(sender, data != null ? data.getId() : "", type, "", jsonDataString));
                }).start();
            } else {
                debug("MZWebview : adListener미적용");
            }
        } else {
            debug("MZWebview : eventHandler is null");
        }
    }

    /**
     * Listener calls run on eventHandler's thread; a null data reports the id as "".
     */
    public final void fireEvent(Object sender, AdData data, String type, String muteSrc, String customId) {
        if (this.eventHandler == null) {
            debug("MZWebview : eventHandler is null");
        } else if (this.adListener == null) {
            debug("MZWebview : adListener미적용");
        } else {
            (new Thread(() -> {
                this.eventHandler.post(() -> {
                    if (data != null) {
                        this.adListener.onAdEvent(sender, data.getId(), type, muteSrc, customId);
                    } else {
                        this.adListener.onAdEvent(sender, "", type, muteSrc, customId);
                    }

                });
            })).start();
        }
    }

    /**
     * Only api modes "1" to "3" pass viewability to the page; mode "4" and any other mode are just
     * logged.
     */
    public final void notifyViewable(boolean isViewable) {
        if (this.adData != null) {
            if (!"2".equals(this.adData.getApiMode()) && !"1".equals(this.adData.getApiMode()) && !"3".equals(this.adData.getApiMode())) {
                info("bridgeMraidSetViewable : AdConfig.API is " + this.adData.getApiMode());
            } else if (this.webView != null && this.bridge != null && this.mainHandler != null) {
                this.bridge.javascriptCall(this.mainHandler, this.webView, "setIsViewable", isViewable ? "true" : "false");
            } else {
                info("bridgeMraidSetViewable : webviewArea is " + this.webView);
                info("bridgeMraidSetViewable : bridgeCall is " + this.bridge);
            }
        } else {
            info("bridgeMraidSetViewable : adData is null");
        }
    }

    /**
     * params is passed to buildRequestParams as its first array and setValues as its second. Each
     * array holds a JSON key at index 0 and a value at index 1.
     */
    public final void requestAd(String[] params, String[] setValues, AdData data, String requestId, String currentInstallId, Handler eventHandler) {
        debug("MZWebview: request");

        try {
            this.eventHandler = eventHandler;
            if (this.pendingTask != null) {
                this.workHandler.removeCallbacks(this.pendingTask);
                this.pendingTask = null;
            }


            // Throws when adData is null, an array is shorter than two, or server type is null.
            // The outer catch then reports failure code "499".
            this.buildRequestParams(params, setValues, requestId, currentInstallId);
            if (this.webView == null) {
                return;
            }

            // The load runs on eventHandler's thread. The inner null check covers a WebView that
            // onDestroy has already cleared. A null eventHandler throws here, and the resulting
            // notifyFail only logs because the handler field is also null.
            eventHandler.post(() -> {
                try {
                    if (webView != null) {
                        webView.loadUrl(baseUrl);
                    } else {
                        info("MZWebview request : webview is null");
                        notifyFail(adManView, data, "error", "499", "webview is null");
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e, new StringBuilder("MZWebview request : "));
                    notifyFail(adManView, data, "error", "499", Log.getStackTraceString(e));
                }
            });


            debug("⛤⛥⛦⛧☆★✩✫✬ webview version : " + webView.getSettings().getUserAgentString());

            webView.setBackgroundColor(Color.TRANSPARENT);
            // Returning true consumes the long press, so the WebView's default long-press handling
            // does not run.
            webView.setOnLongClickListener(v -> {
                debug("On Long Press Web View");
                return true;
            });
        } catch (Exception e) {
            ErrorLogger.logException(e, new StringBuilder("MZWebview request : "));
            notifyFail(adManView, data, "error", "499", Log.getStackTraceString(e));
        }

    }

    /**
     * Rebuilds requestJson from adData and the caller's key/value pairs, and chooses baseUrl from
     * server type, api mode and request mode.
     */
    public final void buildRequestParams(String[] setValues, String[] getValues, String requestId, String currentInstallId) throws UnsupportedEncodingException, JSONException {
        String isCloseShow = adData.getIsCloseShow();
        // "-1" is resolved by api mode: "2" gives "1", "1" and "3" give "0", and every other mode,
        // "4" included, gives "1".
        if ("-1".equals(isCloseShow)) {
            if ("2".equals(adData.getApiMode())) {
                isCloseShow = "1";
            } else if ("3".equals(adData.getApiMode())) {
                isCloseShow = "0";
            } else if ("1".equals(adData.getApiMode())) {
                isCloseShow = "0";
            } else {
                isCloseShow = "1";
            }
        }

        // A fresh object per call, so no key from an earlier request survives.
        this.requestJson = new JSONObject();
        requestJson.put("requestmode", adData.getRequestmode());
        requestJson.put("apimodule", adData.getApiModule());
        requestJson.put("sdktype", adData.getSdkType());
        requestJson.put("bridgetype", "and");

        requestJson.put("adid", requestId);
        requestJson.put("installID", currentInstallId);
        requestJson.put("w", adData.getAdAreaWidth());
        requestJson.put("h", adData.getAdAreaHeight());
        requestJson.put("sdk_v", "3.0.0");
        requestJson.put("appId", adData.getAppId());
        requestJson.put("showclose", isCloseShow);



        String logtype = "0";
        if (Logger.debugMode) {
            logtype = "1";
        }
        requestJson.put("logtype", logtype);

        // A null server type throws NullPointerException here, which requestAd's catch turns into
        // a failure report.
        if (adData.getServerType().equals("ad_plus")) {
            this.baseUrl = "https://bridge.sdkhost.example/sdk/3.0.0/contents.html";
        } else {
            this.baseUrl = "https://img.sdkhost.example/sdk/js/ver/200/contents.html";
        }

        // The text after "://" is kept, and the scheme becomes https only when requestmode is
        // "real". For example, an https page in any other mode becomes the same address with http.
        String[] tempurls = this.baseUrl.split("://");
        if (tempurls.length > 1) {
            this.baseUrl = ("real".equals(adData.getRequestmode()) ? "https://" : "http://") + tempurls[1];
        } else {
            this.baseUrl = ("real".equals(adData.getRequestmode()) ? "https://" : "http://") + this.baseUrl;
        }

        // Api mode "4" adds the player options, always sends viewability "0", and for servers
        // other than ad_plus switches to a separate video page. The scheme rewrite is then
        // repeated on that page.
        if ("4".equals(adData.getApiMode())) {
            requestJson.put("auto_play", adData.getAutoPlay());
            requestJson.put("auto_replay", adData.getAutoReplay());
            requestJson.put("click_full_area", adData.getClickFullArea());
            requestJson.put("muted", adData.getMuted());
            requestJson.put("viewability", "0");
            requestJson.put("sound_btn_show", adData.getSoundBtnShow());
            requestJson.put("click_btn_show", adData.getClickBtnShow());
            requestJson.put("skip_btn_show", adData.getSkipBtnShow());
            requestJson.put("elementMode", adData.getElementMode());
            if (adData.getServerType().equals("ad_plus")) {
                this.baseUrl = "https://bridge.sdkhost.example/sdk/3.0.0/contents.html";
            } else {
                this.baseUrl = "https://img.sdkhost.example/sdk/js/ver/200/contents_movie.html";
            }
            tempurls = this.baseUrl.split("://");
            if (tempurls.length > 1) {
                this.baseUrl = ("real".equals(adData.getRequestmode()) ? "https://" : "http://") + tempurls[1];
            } else {
                this.baseUrl = ("real".equals(adData.getRequestmode()) ? "https://" : "http://") + this.baseUrl;
            }
        }

        // Non-empty values are URL-encoded as UTF-8, and encoded a second time for ad_plus. For
        // example, "a b" becomes "a+b", and for ad_plus then "a%2Bb".
        String keyword = setValues[1];
        String userInfo = getValues[1];
        if (keyword != null && !"".equals(keyword)) {
            keyword = URLEncoder.encode(keyword, "UTF-8");
            if ("ad_plus".equals(adData.getServerType())) {
                keyword = URLEncoder.encode(keyword, "UTF-8");
            }
        }
        if (userInfo != null && !"".equals(userInfo)) {
            userInfo = URLEncoder.encode(userInfo, "UTF-8");
            if ("ad_plus".equals(adData.getServerType())) {
                userInfo = URLEncoder.encode(userInfo, "UTF-8");
            }
        }
        // Keys come from index 0. A null value makes JSONObject.put remove the key, and an empty
        // value is stored as "".
        requestJson.put(setValues[0], keyword);
        requestJson.put(getValues[0], userInfo);

    }

    /**
     * Ends the OM session first, whether or not the WebView exists. The WebView is torn down only
     * when both webView and bridge are set. Any exception is swallowed.
     */
    public final void onDestroy() {
        try {
            if (omSession != null) {
                info("omsdk : omsdk is alive ");
                omSession.finishSession();
                info("omsdk : omsdk is finish ");
                omSession = null;
            } else {
                info("omsdk : omsdk is gone ");
            }
            if (this.webView != null && this.bridge != null) {
                debug("MZWebview: onDestroy");

                if (this.pendingTask != null) {
                    this.workHandler.removeCallbacks(this.pendingTask);
                    this.pendingTask = null;
                }

                // Detaching from the parent comes before destroy, so the view hierarchy no longer
                // holds the destroyed WebView.
                if (this.webView.getParent() != null) {
                    ((ViewGroup) this.webView.getParent()).removeView(this.webView);
                }

                webView.setLayerType(View.LAYER_TYPE_NONE, null);
                this.webView.removeAllViews();
                (new Handler(Looper.getMainLooper())).postDelayed(() -> {
                    webView.destroy();
                    webView = null;
                }, 300);
            }
        } catch (Exception e) {
        }
    }

    public final void onPause() {
        if (webView != null) {
            webView.onPause();
            // pauseTimers pauses JavaScript and layout timers for every WebView in the process,
            // not only this one; onResume undoes it with resumeTimers.
            webView.pauseTimers();
        }
    }

    public final void onResume() {
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    /**
     * Failure callbacks follow the same thread-then-post path as fireEvent and are dropped with a
     * log when the handler or listener is missing.
     */
    public final void notifyFail(Object sender, AdData data, String resCode, String customCode, String customTxt) {
        if (this.eventHandler == null) {
            debug("MZWebview : eventHandler is null");
        } else if (this.adListener == null) {
            debug("MZWebview : adListener미적용");
        } else {
            (new Thread(() -> {
                this.eventHandler.post(() -> this.adListener.onAdFailCode(sender, data != null ? data.getId() : "", resCode, customCode, customTxt));
            })).start();
        }
    }

    /**
     * Ends the viewability check first. Success is reported only while webView exists; without it,
     * the call becomes a failure with code "499" when a handler and listener are present.
     */
    public final void notifySuccess(Object sender, AdData data, String resCode, String customCode, String customTxt) {
        try {
            if (this.adManView != null) {
                this.adManView.destroyViewability();
            }
            if (this.webView != null) {
                this.webView.setLayerType(View.LAYER_TYPE_NONE, null);
                if (this.eventHandler == null) {
                    debug("MZWebview : eventHandler is null");
                } else if (this.adListener == null) {
                    debug("MZWebview : adListener미적용");
                } else {
                    (new Thread(() -> {
                        this.eventHandler.post(() -> this.adListener.onAdSuccessCode(sender, data != null ? data.getId() : "", resCode, customCode, customTxt));
                    })).start();
                }
            } else {
                debug("MZWebview is null");
                if (this.eventHandler != null && this.adListener != null) {
                    this.notifyFail(this.adManView, data, "error", "499", "webview is null");
                }
            }
        } catch (Exception e) {
            debug("MZWebview : mAdSuccessCode " + e.getMessage());
        }

    }
}
