package com.bralavio.lemp.core.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 네트워크 상태 플러그인 (CHECK_NETWORK_STATE).<br>
 * param type "regist": registers (once per application context) for connectivity changes and answers
 * {result:true}; every later change is sent to the last registered listener as the event
 * "onnetworkstatechange" {type}. Any other type answers the current state {result:true, type}.
 * type is "wifi", "mobile" or "none".
 */
public class CheckNetworkStatePlugin extends LPCPlugin {

    private static BroadcastReceiver receiver;
    private static Context registeredContext;
    private static CompleteListener changeListener;

    @Override
    protected void executeWithParam(JSONObject request) {
        JSONObject result = new JSONObject();
        String callback = "";
        try {
            JSONObject param = request.optJSONObject("param");
            if (param == null) {
                param = new JSONObject();
            }
            callback = param.optString("callback", "");
            final Context context = getActivity().getApplicationContext();
            result.put("result", true);
            if ("regist".equals(param.optString("type"))) {
                register(context, listener);
            } else {
                result.put("type", networkType(context));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ReloadWebPlugin.answer(this, callback, result);
    }

    private static synchronized void register(final Context context, CompleteListener l) {
        changeListener = l;
        if (receiver != null && registeredContext == context) {
            return;
        }
        registeredContext = context;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                try {
                    JSONObject event = new JSONObject();
                    event.put("type", networkType(c));
                    changeListener.resultCallback("event", "onnetworkstatechange", event);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    static String networkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
