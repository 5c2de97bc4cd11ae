/*
 * Receives the JS bridge's listener callbacks for one web ad and turns them into state on the
 * controller reached through setupTask. On success it parses the optional JSON response into the
 * ad data, viewability mode, MRAID flag, verification list and OM session, then resizes a floating
 * banner and sets the WebView background colour, and finally forwards to notifySuccess. The fail,
 * error and permission callbacks clear the controller's lastType, then hand off to notifyFail or
 * to work on a new thread. onAdEvent goes straight to handleEvent. Every callback reaches the
 * controller through setupTask, so that task must hold a live controller before the bridge fires.
 */
package com.fenravan.sdk.webbridge;

import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;

import com.fenravan.sdk.core.AdIdentity;
import com.fenravan.sdk.core.ErrorLogger;
import com.fenravan.sdk.device.DeviceStore;
import com.fenravan.sdk.om.OmBannerSession;
import com.fenravan.sdk.om.OmVideoAd;
import com.fenravan.sdk.verification.Verification;
import com.mmc.common.a_2;
import com.mmc.man.AdListener;
import com.mmc.man.data.AdData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdSessionHolder implements AdListener {

    /**
     * Set to the WebViewSetupTask that builds this holder in its run method. Each callback reads
     * the controller and adView from this task.
     */
    public final WebViewSetupTask setupTask;

    public AdSessionHolder(WebViewSetupTask setupTask) {
        this.setupTask = setupTask;
    }

    @Override
    public final void onAdSuccessCode(Object obj, String type, String code, String message, String json) {
        AdWebController ctrl = setupTask.controller;
        // Cleared before any parsing, as the fail, error and permission callbacks also do.
        // onAdEvent leaves it unchanged.
        ctrl.lastType = "";

        // Parse response parameters
        if (json != null && !"".equals(json)) {
            // An empty bgColor makes the WebView transparent below. clickActionType takes the
            // mobileweb_type value, and it defaults to "1" (top alignment) when that key is
            // absent.
            String bgColor = "";
            String clickActionType = "1";
            try {
                // Reset before parsing so that a response without viewability_time leaves mode 0
                // and not the previous ad's value.
                setupTask.controller.viewabilityMode = 0;

                JSONObject data = new JSONObject(json);
                // Each key is read only when it is present and non-null, because getString and
                // getInt throw on a missing key. The outer catch would then abandon every
                // remaining key.
                if (data.has("bg_color") && !data.isNull("bg_color")) {
                    bgColor = data.getString("bg_color");
                }
                if (data.has("duration") && !data.isNull("duration")) {
                    setupTask.controller.adData.setDurationForScript(data.getInt("duration"));
                }
                if (data.has("isSkip") && !data.isNull("isSkip")) {
                    setupTask.controller.adData.setIsSkipForScript(data.getString("isSkip"));
                }
                if (data.has("skipOffset") && !data.isNull("skipOffset")) {
                    setupTask.controller.adData.setSkipOffsetForScript(data.getInt("skipOffset"));
                }
                if (data.has("click_url") && !data.isNull("click_url")) {
                    data.getString("click_url");
                }
                if (data.has("volume") && !data.isNull("volume")) {
                    // The parsed value is not kept. A non-numeric volume still throws
                    // NumberFormatException, and the outer catch then skips all later keys,
                    // including sid, mraid and verification.
                    Float.parseFloat(data.getString("volume"));
                }
                if (data.has("click_tracking_api") && !data.isNull("click_tracking_api")) {
                    data.getString("click_tracking_api");
                }
                if (data.has("sid") && !data.isNull("sid")) {
                    String sid = data.getString("sid");
                    // An empty sid is ignored. A non-empty sid replaces the static
                    // alternativeAsidTail and is stored through DeviceStore together with the
                    // publisher id.
                    if (!sid.equals("")) {
                        AdIdentity.alternativeAsidTail = sid;
                        DeviceStore.storeIdentity(setupTask.controller.context,
                                AdIdentity.publisherId, sid);
                    }
                    a_2.d("MzConfig.js.jsonObject.sid " + data.getString("sid"));
                }
                a_2.d("MzConfigjs.device.js.sid " + AdIdentity.alternativeAsidTail);
                a_2.d("MzConfig.device.js.adid " + AdIdentity.publisherId);

                if (data.has("mobileweb_type") && !data.isNull("mobileweb_type")) {
                    clickActionType = data.getString("mobileweb_type");
                }
                if (data.has("click_action_type") && !data.isNull("click_action_type")) {
                    data.getString("click_action_type");
                }
                if (data.has("response_time") && !data.isNull("response_time")) {
                    // This overwrites a static value shared by every controller.
                    // AdWebViewClient.onPageStarted uses it as the render-timeout delay in
                    // milliseconds.
                    AdWebController.defaultTimeout = data.getInt("response_time");
                }
                if (data.has("used_mraid") && !data.isNull("used_mraid")) {
                    setupTask.controller.usedMraid = data.getString("used_mraid");
                }
                // usedMraid is never reset here. If a response lacks used_mraid but an earlier one
                // set it to "1", sendSupports still runs.
                if ("1".equals(setupTask.controller.usedMraid)) {
                    setupTask.controller.sendSupports();
                }
                if (data.has("viewability_time") && !data.isNull("viewability_time")) {
                    String vt = data.getString("viewability_time");
                    // An empty value or "0" both give mode 0, and "3" gives 3. A non-numeric value
                    // throws in parseInt and ends all parsing through the outer catch.
                    if (vt != null && !"".equals(vt) && !"0".equals(vt)) {
                        setupTask.controller.viewabilityMode = Integer.parseInt(vt);
                    } else {
                        setupTask.controller.viewabilityMode = 0;
                    }
                }

                // Replaced on every non-empty response, so verifications from an earlier ad are
                // dropped even when this response has no verification key.
                setupTask.controller.verifications = new ArrayList();
                a_2.d("__verificationListverificationListverificationList : "
                        + setupTask.controller.verifications.size());
                if (data.has("verification")) {
                    a_2.d("verification : " + data.getString("verification"));
                    if (!data.isNull("verification")) {
                        String verifStr = data.getString("verification");
                        JSONArray verifArr = new JSONArray(verifStr);
                        int len = verifArr.length();
                        for (int idx = 0; idx < len; idx++) {
                            // The try is per entry, so one malformed entry is logged and skipped
                            // while later entries still load. getJSONObject and getString throw
                            // when a key is missing instead of returning null, so an entry without
                            // vendor, verificationparameters, apiframework or url lands in the
                            // catch.
                            try {
                                Verification v = new Verification();
                                if (verifArr.getJSONObject(idx) != null) {
                                    JSONObject entry = verifArr.getJSONObject(idx);
                                    if (entry.getJSONObject("javascriptresource") != null
                                            && entry.getJSONObject("javascriptresource") != null) {
                                        JSONObject res = entry.getJSONObject("javascriptresource");
                                        v.vendorKey = entry.getString("vendor");
                                        v.vendorParams = entry.getString("verificationparameters");
                                        v.apiFramework = res.getString("apiframework");
                                        v.vendorUrl = res.getString("url");
                                        setupTask.controller.verifications.add(v);
                                    }
                                }
                                // This check sits inside the loop, so the OM session is created
                                // right after the first entry is added. The null check keeps it to
                                // one session per controller. For example, with three valid
                                // entries the session starts on index 0.
                                if (setupTask.controller.verifications != null
                                        && setupTask.controller.verifications.size() > 0) {
                                    a_2.f("omsdk used");
                                    if (setupTask.controller.omSession == null) {
                                        // An api mode of "4" selects a video session, and any
                                        // other value selects a banner session.
                                        if ("4".equals(setupTask.controller.adData.getApiMode())) {
                                            setupTask.controller.omSession = new OmVideoAd(setupTask.controller.context);
                                        } else {
                                            setupTask.controller.omSession = new OmBannerSession(setupTask.controller.context);
                                        }
                                        // The load listener is assigned before startOmRequest is
                                        // called.
                                        setupTask.controller.omSession.loadListener = new SessionStarter(this);
                                        setupTask.controller.omSession.startOmRequest();
                                    }
                                }
                            } catch (Exception e) {
                                if (a_2.a) {
                                    a_2.f("DataVerification exception");
                                    e.printStackTrace();
                                }
                                a_2.f(Log.getStackTraceString(e));
                            }
                        }
                        a_2.d("__verificationListverificationListverificationList2222 : "
                                + setupTask.controller.verifications.size());
                    }
                }
            } catch (Exception e) {
                // A parse failure is only logged. Layout, background colour and notifySuccess
                // below still run, using whatever values were set before the failure.
                a_2.f("setting JSONObject jsonObject = new JSONObject " + Log.getStackTraceString(e));
            }

            try {
                // Only a floating banner in api mode "1" is resized. The height is converted from
                // dp to pixels, so 50 dp at density 3.0 gives 150 px. The cast assumes the WebView
                // sits in a RelativeLayout, otherwise the outer catch reports 499.
                if ("1".equals(setupTask.controller.adData.getApiMode())
                        && "1".equals(setupTask.controller.adData.getIsFloatingBanner())) {
                    int height = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            setupTask.controller.adData.getAdAreaHeight(),
                            setupTask.controller.context.getResources().getDisplayMetrics());
                    android.widget.RelativeLayout.LayoutParams lp =
                            (android.widget.RelativeLayout.LayoutParams) setupTask.controller.webView.getLayoutParams();
                    lp.height = height;
                    // 10: align parent top, 12: align parent bottom
                    if ("1".equals(clickActionType)) {
                        // A clickActionType other than "1" or "2" adds no vertical alignment rule.
                        lp.addRule(10);
                    } else if ("2".equals(clickActionType)) {
                        lp.addRule(12);
                    }
                    try {
                        setupTask.controller.webView.setLayoutParams(lp);
                    } catch (Exception e) {
                        a_2.f("setting onAdSuccessCode : bgcolor " + Log.getStackTraceString(e));
                        setupTask.controller.notifyFail(setupTask.adView, setupTask.controller.adData,
                                "error", "499", Log.getStackTraceString(e));
                    }
                }
                if (bgColor == null || "".equals(bgColor)) {
                    try {
                        // 0 is a fully transparent colour.
                        setupTask.controller.webView.setBackgroundColor(0);
                    } catch (Exception e) {
                        a_2.f("setting onAdSuccessCode : TRANSPARENT " + Log.getStackTraceString(e));
                        setupTask.controller.notifyFail(setupTask.adView, setupTask.controller.adData,
                                "error", "499", Log.getStackTraceString(e));
                    }
                } else {
                    try {
                        // Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a
                        // colour name. Other text throws IllegalArgumentException and is reported
                        // as a 499 failure. notifySuccess below still runs after that failure.
                        setupTask.controller.webView.setBackgroundColor(Color.parseColor(bgColor));
                    } catch (Exception e) {
                        a_2.f("setting onAdSuccessCode : bgcolor " + Log.getStackTraceString(e));
                        setupTask.controller.notifyFail(setupTask.adView, setupTask.controller.adData,
                                "error", "499", Log.getStackTraceString(e));
                    }
                }
            } catch (Exception e) {
                ErrorLogger.logException(e, new StringBuilder("setting JSONException"));
                setupTask.controller.notifyFail(setupTask.adView, setupTask.controller.adData,
                        "error", "499", Log.getStackTraceString(e));
            }
        }

        // notifySuccess
        AdData successData = setupTask.controller.adData;
        String finalJson = json;
        // When adData is null the raw json is passed on unchanged. Otherwise the json is passed
        // only when the api module is "1", and an empty string is passed for any other module.
        if (successData != null) {
            if (!"1".equals(successData.getApiModule())) {
                finalJson = "";
            }
        }
        setupTask.controller.notifySuccess(obj, setupTask.controller.adData, code, message, finalJson);
    }

    @Override
    public final void onAdFailCode(Object obj, String type, String code, String message, String error) {
        setupTask.controller.lastType = "";
        // The controller's current adData is reported, not anything taken from obj.
        setupTask.controller.notifyFail(obj, setupTask.controller.adData, code, message, error);
    }

    @Override
    public final void onAdErrorCode(Object obj, String type, String code, String message, String error) {
        setupTask.controller.lastType = "";
        AdData data = setupTask.controller.adData;
        AdWebController ctrl = setupTask.controller;
        // The error reaches the app only when both eventHandler and adListener are set. Otherwise
        // it is only logged. AdErrorReporter runs on its own new thread.
        if (ctrl.eventHandler == null) {
            a_2.d("MZWebview : eventHandler is null");
        } else if (ctrl.adListener == null) {
            a_2.d("MZWebview : adListener\ubbf8\uc801\uc6a9");
        } else {
            new Thread(new AdErrorReporter(ctrl, obj, data, code, message, error)).start();
        }
    }

    @Override
    public final void onPermissionSetting(Object obj, String type) {
        setupTask.controller.lastType = "";
        AdData data = setupTask.controller.adData;
        AdWebController ctrl = setupTask.controller;
        if (ctrl.eventHandler == null) {
            a_2.d("MZWebview : eventHandler is null");
        } else if (ctrl.adListener == null) {
            a_2.d("MZWebview : adListener\ubbf8\uc801\uc6a9");
        } else {
            // PermissionRequestTask posts to eventHandler, so the listener is finally called on
            // that handler's thread.
            new Thread(new PermissionRequestTask(ctrl, data, obj)).start();
        }
    }

    @Override
    public final void onAdEvent(Object obj, String type, String code, String message, String value) {
        // Unlike the other callbacks, this one does not clear lastType. It delegates to the static
        // handleEvent with the controller's adData.
        AdWebController.handleEvent(setupTask.controller, obj, setupTask.controller.adData,
                code, message, value);
    }
}
