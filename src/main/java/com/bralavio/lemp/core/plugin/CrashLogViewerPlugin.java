package com.bralavio.lemp.core.plugin;

import android.content.Intent;

import com.bralavio.lemp.core.application.LPCInit;
import com.bralavio.lemp.core.view.crash.CrashLogListViewerActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Crash 로그 내용을 확인 한다.
 *
 */
public class CrashLogViewerPlugin extends LPCPlugin {

    @Override
    public void executeWithParam(JSONObject args) {
        // Both branches open the same viewer and differ only in where the log path comes from.
        Intent intent;
        String logFilePath;
        try {
            // A path given by the caller (a page's request carries it in param) takes precedence
            // over the one set on LPCInit.
            if (args.has("param")) {
                args = args.getJSONObject("param");
            }
            if (args.has("logFilePath")) {
                logFilePath = args.getString("logFilePath");

                intent = new Intent(getActivity(), CrashLogListViewerActivity.class);
                intent.putExtra("logFilePath", logFilePath);

                getActivity().startActivity(intent);
            } else { //파람으로 logFilePath 가 넘어 오지 않은경우 LPCInit 에 설정된 path 를 사용한다.
                // This path may be null if LPCInit never set it, and is passed to the viewer as
                // is.
                logFilePath = LPCInit.logFilePath;
                intent = new Intent(getActivity(), CrashLogListViewerActivity.class);
                intent.putExtra("logFilePath", logFilePath);

                getActivity().startActivity(intent);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
