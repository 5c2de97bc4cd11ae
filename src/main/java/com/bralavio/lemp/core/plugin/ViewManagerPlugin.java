/*
 * Dispatches view-control requests by their id to handlers that open, close or replace web views,
 * and that create, show, close or message slide menu views. executeWithParam reads the id and
 * param. openView, replace and closeView then copy the param fields into a new fragment's Bundle
 * or into the current fragment's arguments, before the activity or web view acts on them. The menu
 * handlers run only under an LPCSlideFragmentActivity and do their work in a Runnable posted to
 * handler. The fields targetPage, param and serviceName carry state between calls, and sendData
 * reports its failures through LPCManager under serviceName.
 */
package com.bralavio.lemp.core.plugin;

import android.os.Bundle;

import com.bralavio.lemp.core.application.LPCInit;
import com.bralavio.lemp.core.manager.LPCManager;
import com.bralavio.lemp.core.util.config.AppConfig;
import com.bralavio.lemp.core.util.res.ImageWrapper;
import com.bralavio.lemp.core.view.fragment.LPCFragment;
import com.bralavio.lemp.core.view.fragment.LPCFragmentActivity;
import com.bralavio.lemp.core.view.fragment.LPCSlideFragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View 컨트롤 관련 플러그인
 *
 */
public class ViewManagerPlugin extends LPCPlugin {
    /**
     * Keys shared by the incoming param JSON and the Bundle arguments handed to fragments; DATA
     * names the Bundle slot that receives the MESSAGE payload.
     */
    private final String CALLBACK = "callback";
    private final String DATA = "data";
    private final String TARGET_PAGE = "target_page";
    private final String MESSAGE = "message";
    private final String PARAM = "param";

    /**
     * Last target page set by replace; it keeps its value across calls, so a replace without
     * target_page loads the page stored by an earlier call, or the empty string on the first call.
     */
    private String targetPage = "";
    /**
     * Param of the most recent openView, replace or closeView call; the menu handlers take their
     * own param argument, which shadows this field and leaves it unchanged.
     */
    private JSONObject param;
    /**
     * Service name from the latest request that carried one; requests without service_name keep
     * the previous value, which sendData puts in its error callback.
     */
    private String serviceName = "";

    @Override
    public void executeWithParam(JSONObject object) {
        try {
            // Every request must carry a string id and a param object; if either is missing, the
            // JSONException below is printed and nothing is dispatched, even for ids whose
            // handlers ignore menuParam.
            String id = object.getString("id");
            JSONObject menuParam = object.getJSONObject("param");
            if (object.has("service_name")) {
                serviceName = object.getString("service_name");
            }

            // In single-webview mode SHOW_WEB reuses the current web view through replace instead
            // of opening a new fragment; unknown ids fall through and do nothing.
            if(id.equals("SHOW_WEB")) {
                if (AppConfig.USE_SINGLE_WEBVIEW) {
                    replace(object);
                } else {
                    openView(object);
                }
            } else if(id.equals("POP_VIEW")) {
                closeView(object);
            } else if(id.equals("REPLACE_WEB")) {
                replace(object);
            } else if(id.equals("CREATE_MENU_VIEW")) {
                // Menu handlers receive only the inner param object, while the view handlers get
                // the whole request and extract param themselves.
                createMenuView(menuParam);
            } else if(id.equals("SHOW_MENU_VIEW")) {
                showMenuView(menuParam);
            } else if(id.equals("CLOSE_MENU_VIEW")) {
                closeMenuView(menuParam);
            } else if(id.equals("SEND_DATA_MENU_VIEW")) {
                sendData(menuParam);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 프로그램 오픈
     */
    private void openView(JSONObject object) throws JSONException {
        // Stores the param in the field, then builds the new fragment's Bundle by copying only the
        // keys that are present; absent keys stay out of the Bundle rather than being given
        // defaults.
        param = object.getJSONObject("param");

        LPCFragment f;
        Bundle b = new Bundle();
        if (param.has(MESSAGE)) {
            // message must be a JSON object here; a string value throws JSONException, which
            // aborts the open before any fragment is made.
            JSONObject tmp = param.getJSONObject(MESSAGE);
            // frameCount defaults to 0 when message has no LEMPLayout.frameCount; for message
            // {"LEMPLayout":{"frameCount":3}} the Bundle gets data as that JSON text and
            // frameCount 3.
            int frameCount = 0;
            if (tmp.has("LEMPLayout")) {
                JSONObject lempLayout = tmp.getJSONObject("LEMPLayout");
                if (lempLayout.has("frameCount")) {
                    frameCount = lempLayout.getInt("frameCount");
                }
            }

            b.putString("data", tmp.toString());
            b.putInt("frameCount", frameCount);
        } else {
            // Without a message, data is set to the empty string and no frameCount key is put.
            b.putString(DATA, "");
        }
        if (param.has(TARGET_PAGE)) {
            b.putString(TARGET_PAGE, param.getString(TARGET_PAGE));
        }
        if (param.has("orientation")) {
            b.putString("orientation", param.getString("orientation"));
        }
        if (param.has(CALLBACK)) {
            b.putString(CALLBACK, param.getString(CALLBACK));
        }
        if (param.has("method")) {
            b.putString("method", param.getString("method"));
        }
        if (param.has("target_page_param")) {
            b.putString("target_page_param",
                                param.getString("target_page_param"));
        }
        if (param.has("page_name")) {
            b.putString("page_name", param.getString("page_name"));
        }
        if (param.has("hardware_accelator")) {
            b.putBoolean("hardware_accelator",
                                param.getBoolean("hardware_accelator"));
        }
        if (param.has("animation")) {
            b.putBoolean("animation", param.getBoolean("animation"));
        }
        if (param.has("effect")) {
            b.putString("effect", param.getString("effect"));
        }
        if (param.has("fixlayer")) {
            b.putString("fixlayer", param.getString("fixlayer"));
        }
        try {
            // MAIN_FRAGMENT is instantiated reflectively, so it needs an accessible no-argument
            // constructor; instantiation failures are printed and no view opens. The activity must
            // be an LPCFragmentActivity, since only JSON and reflection errors are caught.
            f = (LPCFragment) LPCInit.MAIN_FRAGMENT.newInstance();
            f.setArguments(b);
            ((LPCFragmentActivity)getActivity()).openView(f, param);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 현재 뷰에서 타겟 url로 이동
     */
    private void replace(JSONObject object) throws JSONException {
        // Writes into the current fragment's existing arguments Bundle instead of making a new
        // one, so keys from earlier loads that this param lacks stay in place.
        param = object.getJSONObject("param");
        if (param.has(TARGET_PAGE)) {
            targetPage = param.getString(TARGET_PAGE);

            if (param.has(CALLBACK))
                getFragment().getArguments().putString(CALLBACK, param.getString(CALLBACK));
            if (param.has(MESSAGE)) {
                // Here message is read with getString; in single-webview mode the block below
                // overwrites data with the JSON object's text.
                getFragment().getArguments().putString(DATA, param.getString(MESSAGE));
            } else {
                getFragment().getArguments().putString(DATA, "");
            }
            if (param.has("orientation")) {
                getFragment().getArguments().putString("orientation", param.getString("orientation"));
            }

            // dataKey is cleared on every replace that names a target page.
            getFragment().getArguments().putString("dataKey", "");

            if (param.has("method")) {
                getFragment().getArguments().putString("method", param.getString("method"));
            }

            if (param.has("target_page_param")) {
                getFragment().getArguments().putString("target_page_param",
                        param.getString("target_page_param"));
            }
            if (param.has("hardware_accelator")) {
                getFragment().getArguments().putBoolean("hardware_accelator", param.getBoolean("hardware_accelator"));
            }
        }

        // In single-webview mode the full set of keys that openView gives a new fragment is copied
        // onto the reused fragment, including frameCount, page_name, animation, effect and
        // fixlayer. This runs even without target_page, and a non-object message throws before the
        // page load is posted.
        if (AppConfig.USE_SINGLE_WEBVIEW) {
            if (param.has(MESSAGE)) {
                JSONObject tmp = param.getJSONObject(MESSAGE);

                int frameCount = 0;
                if (tmp.has("LEMPLayout")) {
                    JSONObject lempLayout = tmp.getJSONObject("LEMPLayout");
                    if (lempLayout.has("frameCount")) {
                        frameCount = lempLayout.getInt("frameCount");
                    }
                }
                getFragment().getArguments().putString(DATA, tmp.toString());
                getFragment().getArguments().putInt("frameCount", frameCount);
            } else {
                getFragment().getArguments().putString(DATA, "");
            }
            if (param.has(TARGET_PAGE)) {
                getFragment().getArguments().putString(TARGET_PAGE, param.getString(TARGET_PAGE));
            }
            if (param.has("orientation")) {
                getFragment().getArguments().putString("orientation", param.getString("orientation"));
            }
            if (param.has(CALLBACK)) {
                getFragment().getArguments().putString(CALLBACK, param.getString(CALLBACK));
            }
            if (param.has("method")) {
                getFragment().getArguments().putString("method", param.getString("method"));
            }
            if (param.has("target_page_param")) {
                getFragment().getArguments().putString("target_page_param",
                        param.getString("target_page_param"));
            }
            if (param.has("page_name")) {
                getFragment().getArguments().putString("page_name", param.getString("page_name"));
            }
            if (param.has("hardware_accelator")) {
                getFragment().getArguments().putBoolean("hardware_accelator", param.getBoolean("hardware_accelator"));
            }
            if (param.has("animation")) {
                getFragment().getArguments().putBoolean("animation", param.getBoolean("animation"));
            }
            if (param.has("effect")) {
                getFragment().getArguments().putString("effect", param.getString("effect"));
            }
            if (param.has("fixlayer")) {
                getFragment().getArguments().putString("fixlayer", param.getString("fixlayer"));
            }
        }

        // The load is posted to handler and runs after replace returns; it reads the targetPage
        // field at that later time.
        handler.post(new Runnable() {
            @Override
            public void run() {
                getWebView().loadUrl(
                        ImageWrapper.getUri(targetPage));

                if (AppConfig.USE_SINGLE_WEBVIEW) {
                    // In single-webview mode the reused fragment is then told it is shown, after
                    // loadUrl has been called.
                    getFragment().onHiddenChanged(false);
                }
            }
        });
    }

    /**
     * 프로그램 닫기
     */
    private void closeView(JSONObject object) throws JSONException {
        // Passes the whole param object to the activity, which decides what to close; the activity
        // must be an LPCFragmentActivity.
        param = object.getJSONObject("param");
        ((LPCFragmentActivity)getActivity()).closeView(param);
    }


    /**
     * Does nothing unless the activity is an LPCSlideFragmentActivity. Requires message as a JSON
     * object, plus target_page, width_percent and target_view; a missing key or any other failure
     * is only printed, and no menu is added.
     */
    private void createMenuView(final JSONObject param) {
        if (getActivity() instanceof LPCSlideFragmentActivity) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LPCFragment f;
                    Bundle b = new Bundle();
                    try {
                        b.putString(DATA, param.getJSONObject(MESSAGE).toString());
                        b.putString(TARGET_PAGE, param.getString(TARGET_PAGE));
                        if (param.has("hardware_accelator")) {
                            b.putBoolean("hardware_accelator", param.getBoolean("hardware_accelator"));
                        }
                        // width_percent arrives as a string and is parsed, so "70" gives 70; a
                        // non-numeric value throws NumberFormatException, which the broad catch
                        // below handles.
                        int width_percent = Integer.parseInt(param.getString("width_percent"));

                        // Single-webview mode builds menus from SLIDE_FRAGMENT; otherwise it uses
                        // the same MAIN_FRAGMENT type as openView.
                        if (AppConfig.USE_SINGLE_WEBVIEW) {
                            f = (LPCFragment) LPCInit.SLIDE_FRAGMENT.newInstance();
                        } else {
                            f = (LPCFragment) LPCInit.MAIN_FRAGMENT.newInstance();
                        }

                        f.setArguments(b);
                        ((LPCSlideFragmentActivity)getActivity()).addMenuView(param.getString("target_view"), width_percent, f);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Forwards callback and the message object to the menu view named by target_view through the
     * slide activity; all three keys are required.
     */
    private void sendData(final JSONObject param) {
        if (getActivity() instanceof LPCSlideFragmentActivity) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Bundle b = new Bundle();
                    try {
                        b.putString(CALLBACK, param.getString(CALLBACK));
                        b.putString(MESSAGE, param.getJSONObject(MESSAGE).toString());
                        ((LPCSlideFragmentActivity)getActivity()).sendData(param.getString("target_view"), param.getString(CALLBACK), param.getJSONObject(MESSAGE));

                    } catch (Exception e) {
                        // Unlike the other menu handlers, sendData reports failures back. A
                        // NullPointerException becomes "view is null" and anything else "error",
                        // and the error result carries service_name, the original param and that
                        // message.
                        e.printStackTrace();
                        JSONObject errorResult = new JSONObject();
                        String errorMsg = "error";
                        if (e instanceof NullPointerException) {
                            errorMsg = "view is null";
                        }

                        try {
                            // serviceName is read when the Runnable runs, so it holds whatever the
                            // latest executeWithParam call left in the field by then.
                            errorResult.put("service_name", serviceName);
                            errorResult.put("param", param);
                            errorResult.put("error_message", errorMsg);
                        } catch (JSONException ev) {
                            ev.printStackTrace();
                        }

                        // The error is sent through LPCManager under the "error" type, not through
                        // the plugin's listener.
                        LPCManager.getInstance().sendCallback("error", serviceName, errorResult);
                    }
                }
            });
        }
    }

    /**
     * Requires message as a JSON object and target_view; the slide activity receives the view name
     * and message object, and any failure is only printed.
     */
    private void showMenuView(final JSONObject param) {
        if (getActivity() instanceof LPCSlideFragmentActivity) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LPCFragment f;
                    Bundle b = new Bundle();
                    try {
                        b.putString(MESSAGE, param.getJSONObject(MESSAGE).toString());

                        if (AppConfig.USE_SINGLE_WEBVIEW) {
                            f = (LPCFragment) LPCInit.SLIDE_FRAGMENT.newInstance();
                        } else {
                            f = (LPCFragment) LPCInit.MAIN_FRAGMENT.newInstance();
                        }

                        f.setArguments(b);
                        ((LPCSlideFragmentActivity)getActivity()).showMenuView(param.getString("target_view"), param.getJSONObject(MESSAGE));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Same shape as showMenuView: message and target_view are required, and errors are printed
     * without any callback.
     */
    private void closeMenuView(final JSONObject param) {
        if (getActivity() instanceof LPCSlideFragmentActivity) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Bundle b = new Bundle();
                    try {
                        b.putString(MESSAGE, param.getJSONObject(MESSAGE).toString());
                        ((LPCSlideFragmentActivity)getActivity()).closeMenuView(param.getString("target_view"), param.getJSONObject(MESSAGE));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
