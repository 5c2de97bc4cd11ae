/*
 * Extends the web fragment that hosts the app's WebView and hooks its touch, result, page-load and
 * destroy events. Outside release builds, a multi-finger touch opens a settings view, and the
 * settingOpened flag blocks repeat openings. When that settings screen returns through
 * onActivityResult, the flag is cleared and the app is killed, restarted or reloaded as the result
 * asks. When a page finishes loading, a match with the left or right slide-menu URL drives
 * creation of the right menu and the one-time load of the center page. Any pending push intent is
 * then delivered once to the newest fragment's web view. onDestroy tears down the WebView before
 * the superclass runs.
 */
package com.fenvano.lemp.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import com.fenvano.lemp.malps.SlideFragmentActivity;
import com.fenvano.lemp.util.ExceptionLogger;
import com.fenvano.lemp.util.RuntimeUtil;
import com.bralavio.lemp.core.application.LPCInit;
import com.bralavio.lemp.core.def.ActivityRequestCode;
import com.bralavio.lemp.core.manager.LPCManager;
import com.bralavio.lemp.core.plugin.CompleteListener;
import com.bralavio.lemp.core.util.config.AppConfig;
import com.bralavio.lemp.core.util.log.Logger;
import com.bralavio.lemp.core.util.res.ImageWrapper;
import com.bralavio.lemp.core.util.res.RUtil;
import com.bralavio.lemp.core.view.fragment.LPCFragment;
import com.bralavio.lemp.core.view.fragment.LPCWebFragment;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MainFragment extends LPCWebFragment {
    private final String logTag = MainFragment.class.getSimpleName();

    /**
     * Set when the touch gesture opens settings and cleared only when the network-setting result
     * returns, so the gesture fires once per opening.
     */
    private boolean settingOpened;

    @Override
    public void onCreateContents() {
        // add custom contents in here
    }

    @Override
    public boolean dispatchTouchEvent(Window.Callback callback, MotionEvent ev) {
        // The pointer count must equal the threshold exactly: on a device a three-finger touch
        // triggers, but two or four fingers do not. The event is passed on to the callback in
        // every case.
        if (ev.getPointerCount() == (RuntimeUtil.isEmulator() ? 2 : 3) && !settingOpened && !LPCInit.BUILD_MODE.equals("release")) {
            // a multi-finger touch (two on emulators, three on devices) opens the settings view outside release builds

            settingOpened = true;
            try {
                // show settings
                JSONObject data = new JSONObject();
                // The isDev flag is the only data sent to the settings interface, and no
                // completion listener is given.
                data.put("isDev", true);
                LPCManager.getInstance().executeInterfaceFromID("SHOW_SETTING_VIEW", data, null);
            } catch (JSONException e) {
                ExceptionLogger.e(logTag, e);
            }
        }
        return callback.dispatchTouchEvent(ev);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The autofill and form-data settings below need a web view; without one the method ends
        // after the superclass call.
        if (fWebView == null) {
            return;
        }

        // Android O added the autofill framework, so newer devices opt the web view out of
        // autofill, while older ones stop the WebView from saving form data instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            fWebView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        } else {
            fWebView.getSettings().setSaveFormData(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.i("Fragment Lifecycle", "onCreateView");

        // The layout is looked up by name at run time rather than through a generated R constant
        // and is inflated with no parent. The view is stored in the inherited wrapper field and
        // returned as the fragment's view.
        wrapper = inflater.inflate(RUtil.getLayoutR(getActivity(), "activity_main"), null);

        return wrapper;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only network-setting results are handled. Any of them clears settingOpened so the
        // gesture can open settings again, even when the result is not OK.
        if (requestCode == ActivityRequestCode.NETWORK_SETTING) {
            settingOpened = false;

            if (resultCode == Activity.RESULT_OK) {
                // The type extra picks one of three actions; any other type does nothing.
                String type = data.getStringExtra("type");
                if (type.equals("kill")) {
                    // kill the app
                    try {
                        // The exit interface gets the kill type nested under a param object, as in
                        // {param:{kill_type:'kill'}}, and the listener ignores the result.
                        JSONObject parent = new JSONObject();
                        JSONObject param = new JSONObject();
                        parent.put("param", param);

                        param.put("kill_type", "kill");
                        LPCManager.getInstance().executeInterfaceFromID("APPLICATION_EXIT", parent, new CompleteListener() {
                            @Override
                            public void resultCallback(String resultType, String resultMsg, JSONObject jobj) {

                            }
                        });
                    } catch (JSONException e) {
                        ExceptionLogger.e(logTag, e);
                    }
                } else if (type.equals("restart")) {
                    // restart the app
                    try {
                        JSONObject parent = new JSONObject();
                        JSONObject param = new JSONObject();
                        parent.put("param", param);

                        // Same request shape as the kill branch, with kill_type set to restart.
                        param.put("kill_type", "restart");
                        LPCManager.getInstance().executeInterfaceFromID("APPLICATION_EXIT", parent, new CompleteListener() {
                            @Override
                            public void resultCallback(String resultType, String resultMsg, JSONObject jobj) {

                            }
                        });
                    } catch (JSONException e) {
                        ExceptionLogger.e(logTag, e);
                    }
                } else if (type.equals("refresh")) {
                    // refresh the screen
                    String currentURL = fWebView.getUrl();
                    fWebView.loadUrl(currentURL);
                }
            }
        }
    }

    @Override
    public void pageFinished(WebView view, String url) {
        super.pageFinished(view, url);
        // checkURL starts as the raw URL and may be normalized below so it can be compared with
        // the configured menu URLs.
        String checkURL = url;

        if (checkURL.contains("PAR8000.html")) {
            ((SlideFragmentActivity) getActivity()).initPririra();
        }

        if (checkURL.startsWith("http")) {
            URL parsedUrl = null;
            try {
                parsedUrl = new URL(checkURL);
                checkURL = parsedUrl.getProtocol() + "://" + parsedUrl.getHost() + ":"
                        + (parsedUrl.getPort() < 0 ? "80" : parsedUrl.getPort()) + parsedUrl.getFile();
            } catch (MalformedURLException e) {
                ExceptionLogger.e(logTag, e);
            }
        }

        // The normalized URL is matched against the slide-menu pages as resolved by
        // ImageWrapper.getUri. A page matching neither goes straight to push handling.
        if (checkURL.equals(ImageWrapper.getUri(AppConfig.SLIDE_MENU_LEFT_URL))) {
            //Left Menu URL

            if (getActivity() instanceof SlideFragmentActivity) {
                ((SlideFragmentActivity) getActivity()).setFragmentReady(true);
                // If the floating button is enabled and the menu is not yet open, the left menu's
                // load creates the right menu. Otherwise the center page is loaded, at most once,
                // guarded by the point-home flag.
                if (((SlideFragmentActivity) getActivity()).isFloatingButtonEnabled() && !((SlideFragmentActivity) getActivity()).isMenuOpen()) {
                    try {
                        // The id is passed both as the interface ID argument and inside the
                        // request object.
                        String id = "CREATE_MENU_VIEW";

                        JSONObject parent = new JSONObject();
                        JSONObject data = new JSONObject();

                        parent.put("id", id);
                        parent.put("param", data);

                        data.put("target_view", "right");
                        // The right menu's width percent and page come from AppConfig.
                        data.put("width_percent", AppConfig.SLIDE_MENU_RIGHT_SIZE);
                        data.put("target_page", AppConfig.SLIDE_MENU_RIGHT_URL);
                        data.put("message", new JSONObject());

                        LPCManager.getInstance().executeInterfaceFromID(id, parent, new CompleteListener() {
                            @Override
                            public void resultCallback(String resultType, String resultMsg, JSONObject jobj) {
                            }
                        });

                    } catch (JSONException e) {
                        ExceptionLogger.e(logTag, e);
                    }
                } else {
                    if (!((SlideFragmentActivity) getActivity()).isPointHomeActive()) {
                        ((SlideFragmentActivity) getActivity()).setPointHomeActive(true);

                        String centerUrl;

                        // The login page is the default center page; a non-empty START_PAGE
                        // replaces it.
                        centerUrl = ImageWrapper.getUri("login/html/login.html");

                        if (AppConfig.START_PAGE != null && AppConfig.START_PAGE.length() > 0) {
                            centerUrl = ImageWrapper.getUri(AppConfig.START_PAGE);
                        }

                        ((SlideFragmentActivity) getActivity()).loadCenterUrl(centerUrl);
                    }
                }
            }
        } else if (checkURL.equals(ImageWrapper.getUri(AppConfig.SLIDE_MENU_RIGHT_URL))) {
            //Right Menu URL

            if (getActivity() instanceof SlideFragmentActivity) {
                ((SlideFragmentActivity) getActivity()).setMenuOpen(true);

                // Trace with the floating button on: the left menu loads while the menu is closed,
                // so the right menu is created. When the right menu loads, it marks the menu open
                // and loads the center page. Setting the point-home flag first stops any later
                // menu load from loading the center page again.
                if (!((SlideFragmentActivity) getActivity()).isPointHomeActive()) {
                    ((SlideFragmentActivity) getActivity()).setPointHomeActive(true);

                    String centerUrl;

                    centerUrl = ImageWrapper.getUri("login/html/login.html");

                    if (AppConfig.START_PAGE != null && AppConfig.START_PAGE.length() > 0) {
                        centerUrl = ImageWrapper.getUri(AppConfig.START_PAGE);
                    }

                    ((SlideFragmentActivity) getActivity()).loadCenterUrl(centerUrl);
                }
            }
        }

        // A pending push is sent once, to the newest fragment in the list, which need not be this
        // fragment. This assumes the list is not empty.
        if (SlideFragmentActivity.pendingIntent != null) {
            ArrayList<LPCFragment> fragmentArrayList = LPCInit.getFragmentList();
            LPCFragment currentFragment = fragmentArrayList.get(fragmentArrayList.size() - 1);

            // Delivery needs external_callback to be exactly onPush, external_data to be present,
            // and the newest fragment to have a web view. Otherwise the intent stays pending for a
            // later page load.
            String flag = SlideFragmentActivity.pendingIntent.getStringExtra("external_callback");
            String message = SlideFragmentActivity.pendingIntent.getStringExtra("external_data");

            if (currentFragment.fWebView != null && flag != null && flag.length() > 0 && flag.equals("onPush") && message != null) {
                String pushData;
                try {
                    JSONObject holder = new JSONObject();
                    // The message is parsed as any JSON value and wrapped, so {"a":1} becomes
                    // {"message":{"a":1}}. If parsing fails, the method returns and the intent
                    // stays pending.
                    holder.put("message", new JSONTokener(message).nextValue());
                    pushData = holder.toString();
                } catch (JSONException e) {
                    ExceptionLogger.e(logTag, e);
                    return;
                }

                // The wrapped data becomes the second argument of the page's
                // LEMPCore.EventManager.responser call, run through a javascript: URL.
                String script = "javascript:LEMPCore.EventManager.responser({eventname:'onPush'}, " + pushData + ");";
                Logger.d(logTag, script);

                // While the fragment shows a popup, the script goes to the popup's web view
                // instead of the main one.
                if (currentFragment.showingPopupView) {
                    currentFragment.popupWebView.loadUrl(script);
                } else {
                    currentFragment.fWebView.loadUrl(script);
                }
                // The pending intent is cleared only after the script is loaded, so each push is
                // delivered once.
                SlideFragmentActivity.pendingIntent = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Teardown runs only when a web view exists and has a URL; otherwise only the superclass's
        // onDestroy runs.
        if (fWebView != null && fWebView.getUrl() != null) {
            Logger.d(logTag, "onDestroy() " + fWebView.getUrl());

            // Animations, history, drawn content, drawing cache and child views are cleared before
            // the view is detached from its parent and destroyed.
            fWebView.clearAnimation();
            fWebView.clearHistory();
            fWebView.clearView();
            fWebView.destroyDrawingCache();
            fWebView.removeAllViews();

            ((ViewGroup) fWebView.getParent()).removeView(fWebView);

            fWebView.destroy();
            // The field is nulled after destroy so it no longer refers to a destroyed view.
            fWebView = null;
        }
        super.onDestroy();
    }
}
