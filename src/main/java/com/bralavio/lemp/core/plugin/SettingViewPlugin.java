/*
 * Opens NetworkSettingActivity with the request's isDev flag; its result comes back under
 * ActivityRequestCode.NETWORK_SETTING.
 */
package com.bralavio.lemp.core.plugin;

import android.content.Intent;

import com.bralavio.lemp.core.def.ActivityRequestCode;
import com.bralavio.lemp.core.view.networksetting.NetworkSettingActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingViewPlugin extends LPCPlugin
{

    @Override
    public void executeWithParam(JSONObject obj)
    {
        try
        {
            // a page's request carries isDev in param, the native one (MainFragment) at the top
            boolean isDev = (obj.has("param") ? obj.getJSONObject("param") : obj).getBoolean("isDev");

            Intent settingsIntent = new Intent(getActivity(), NetworkSettingActivity.class);
            settingsIntent.putExtra("isDev", isDev);
            // No reply is sent from here. A missing isDev throws before the intent is built, so
            // nothing is launched.
            startActivityForResultFromPlugin(settingsIntent, ActivityRequestCode.NETWORK_SETTING);


        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
