/*
 * Sends the app back to its launcher. The root download folder is deleted, kill_type is read from
 * the inner param, and an intent carrying it is sent to LPCInit.LAUNCHER_ACTIVITY.
 */
package com.bralavio.lemp.core.plugin;

import android.content.Intent;

import com.bralavio.lemp.core.application.LPCInit;
import com.bralavio.lemp.core.def.Def;
import com.bralavio.lemp.core.download.AbstractDownloadService;
import com.bralavio.lemp.core.provider.LPCLocalFileProvider;
import com.bralavio.lemp.core.util.file.FileUtil;
import com.bralavio.lemp.core.util.log.Logger;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 앱 종료 플러그인
 */
public class ApplicationExitPlugin extends LPCPlugin {
    private final String TAG = ApplicationExitPlugin.class.getSimpleName();

    @Override
    protected void executeWithParam(JSONObject param) {
        // The download path is reset to the same root directory that is removed just below.
        AbstractDownloadService.setDownloadPath(LPCLocalFileProvider.URI_PREFIX + Def.ROOT_DOWNLOAD_DIR);
        String downloadDir = LPCLocalFileProvider.URI_PREFIX + Def.ROOT_DOWNLOAD_DIR;
        File dir = new File(downloadDir);
        if (dir.exists()) {
            FileUtil.delete(dir);
            Logger.i(TAG, "delete : " + LPCLocalFileProvider.URI_PREFIX + Def.ROOT_DOWNLOAD_DIR);
        }

        // kill_type stays an empty string when the param, its inner param or the key is missing,
        // or when parsing fails.
        String killType = "";
        if (param != null) {
            try {
                if (param.has("param")) {
                    param = param.getJSONObject("param");
                    if (param.has("kill_type")) {
                        killType = param.getString("kill_type");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // LPCInit.LAUNCHER_ACTIVITY 에 지정된 런쳐쪽으로 종료
        Class<?> activity = LPCInit.LAUNCHER_ACTIVITY;
        Intent intent = new Intent(getActivity(), activity);
        intent.putExtra("kill_type", killType);
        // CLEAR_TOP with SINGLE_TOP finishes the activities above an existing launcher instance
        // and hands that instance the intent, instead of creating a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getActivity().startActivity(intent);
    }

}
