/*
 * Forwards a web request about the hardware back button to the hosting LPCFragment. useBackEvent
 * is read only when id is HARDWARE_BACKBUTTON and an inner param exists; otherwise it is false.
 * The value goes to the popup back handler while a popup view is showing, and to the page back
 * handler otherwise.
 */
package com.bralavio.lemp.core.plugin;

import com.bralavio.lemp.core.view.fragment.LPCFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidBackButtonPlugin extends LPCPlugin {

    @Override
    public void executeWithParam(JSONObject param) {
        try {
            boolean useBackEvent = false;

            // param 관리
            if (param.getString("id").equals("HARDWARE_BACKBUTTON")) {
                if (param.has("param")) {
                    param = param.getJSONObject("param");
                    useBackEvent = param.getBoolean("useBackEvent");
                }
            }

            if (getFragment() != null) {
                if (((LPCFragment) getFragment()).showingPopupView) {
                    ((LPCFragment) getFragment()).setPopupBackAction(useBackEvent);
                } else {
                    ((LPCFragment) getFragment()).setBackAction(useBackEvent);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
