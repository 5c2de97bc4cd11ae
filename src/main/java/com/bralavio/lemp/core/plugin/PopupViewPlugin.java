/*
 * Opens or closes a web popup inside the current LPCWebFragment, depending on the command "id":
 * SHOW_POPUP_VIEW or DISMISS_POPUP_VIEW. When opening, explicit pixel sizes win. A missing or
 * non-positive width or height is computed as a percentage of the real display size, minus the
 * status bar and, when the platform flags a software navigation bar, the navigation bar. Closing
 * passes an optional callback and message to closePopupview. On the home fragment, if the popup is
 * a notice web view, it also schedules an app-config reload.
 */
package com.bralavio.lemp.core.plugin;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.bralavio.lemp.core.view.fragment.LPCFragment;
import com.bralavio.lemp.core.view.fragment.LPCWebFragment;
import com.bralavio.lemp.core.view.webview.LPCWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupViewPlugin extends LPCPlugin {


    /**
     * Overwritten by every open or close request and read only within that same call.
     */
    private JSONObject param;


    /**
     * Returns 0 when the platform has no "navigation_bar_height" dimen, so nothing is subtracted.
     * getStatusbarSize below follows the same rule.
     */
    private int getNavigationBarSize() {
        int id = getActivity().getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        int result = 0;

        if (id > 0) {
            result = getActivity().getResources().getDimensionPixelSize(id);
        }

        return result;
    }

    private int getStatusbarSize() {
        int id = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        int result = 0;

        if (id > 0) {
            result = getActivity().getResources().getDimensionPixelSize(id);
        }

        return result;
    }

    /**
     * Reads the platform's config_showNavigationBar flag to decide whether the navigation bar
     * height is removed from the usable size.
     */
    private boolean isUseSwNavigationBar() {
        int resourceId = getActivity().getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNavigationBar = getActivity().getResources().getBoolean(resourceId);

        return hasNavigationBar;
    }

    /**
     * getRealMetrics reports the full display including system bars, so the bar sizes are
     * subtracted here. In portrait, for example, a 1080x2400 display with an 80px status bar and a
     * 130px navigation bar at 50 percent "height" gives (2400-80-130)*50/100 = 1095. An
     * unrecognised type returns 0.
     */
    private int getSizePercent(String type, int percent) {

        Configuration configuration = getActivity().getResources().getConfiguration();

        WindowManager wm = (WindowManager) getActivity().getSystemService(Activity.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        int result = 0;

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

        int statusbarSize = getStatusbarSize();
        int navigationBarSize = (isUseSwNavigationBar()) ? getNavigationBarSize():0;

        int width = 0;
        int height = 0;

        // Outside portrait, width takes the reduced heightPixels and height takes the full
        // widthPixels.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = metrics.widthPixels;
            height = metrics.heightPixels - statusbarSize - navigationBarSize;
        } else {
            width = metrics.heightPixels - statusbarSize - navigationBarSize;
            height = metrics.widthPixels;
        }

        if (type.equals("width")) {
            // Integer arithmetic multiplies first and truncates, so 1080 at 33 percent gives 356.
            result = width * percent / 100;
        } else if (type.equals("height")) {
            result = height * percent / 100;
        }

        return result;
    }

    private void openPopup(JSONObject obj) {
        try {
            param = obj.getJSONObject("param");

            String target_page = param.getString("target_page");
            int width = (param.has("width")) ? param.getInt("width") : 0;
            int height = (param.has("height")) ? param.getInt("height") : 0;

            // width_percent is read only when width is absent or not positive. It is parsed from a
            // string with Integer.valueOf, so a missing key or a non-numeric value throws and no
            // popup opens.
            if (width <= 0) {
                width = getSizePercent("width", Integer.valueOf(param.getString("width_percent")));
            }

            if (height <= 0) {
                height = getSizePercent("height", Integer.valueOf(param.getString("height_percent")));
            }

            String base_size_orientation = "";

            if (param.has("base_size_orientation")) {
                base_size_orientation = param.getString("base_size_orientation");
            }

            // "horizontal" swaps the final width and height, after any percent sizing.
            if (base_size_orientation.equals("horizontal")) {
                int temp = width;

                width = height;
                height = temp;
            }

            JSONObject message = new JSONObject();

            if (param.has("message")) {
                message = param.getJSONObject("message");
            }

            // The "hardware_accelator" key is copied as spelled into the message object passed to
            // the popup.
            if (param.has("hardware_accelator")) {
                message.put("hardware_accelator", param.getBoolean("hardware_accelator"));
            }

            // Nothing opens when getView returns null.
            if (getView() != null) {

                LPCWebFragment MyFrag = (LPCWebFragment) (LPCFragment) getView();

                MyFrag.showPopupview(target_page, width,
                        height, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closePopup(JSONObject obj) {
        try {
            param = obj.getJSONObject("param");
            JSONObject message = (param.has("message")) ? param.getJSONObject("message") : new JSONObject();
            String callback = (param.has("callback")) ? param.getString("callback") : "";

            if (getView() != null) {
                final LPCFragment lpcFragment = (LPCFragment) getFragment();

                // loadAppconfig is scheduled on the UI thread only for the home fragment, and only
                // when its popupWebView exists and is flagged isNoticeWebView.
                if (lpcFragment.isHomeFragment) {

                    if (lpcFragment.popupWebView != null && lpcFragment.popupWebView.isNoticeWebView) {
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                lpcFragment.loadAppconfig();
                            }
                        });
                    }
                }

                // closePopupview gets "" when no callback was given, and an empty object when no
                // message was given.
                LPCWebFragment MyFrag = (LPCWebFragment) lpcFragment;
                MyFrag.closePopupview(callback, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void executeWithParam(JSONObject obj) {
        try {
            // Any other id is ignored silently. A missing "id" throws JSONException, which is only
            // printed.
            if (obj.getString("id").equals("SHOW_POPUP_VIEW")) {
                openPopup(obj);
            } else if (obj.getString("id").equals("DISMISS_POPUP_VIEW")) {
                closePopup(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
