package com.bralavio.lemp.core.plugin;

import android.os.Build;

import com.bralavio.lemp.core.util.log.Logger;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 루팅 체크 플러그인 (CHECK_ROOTED) → {result: true 이면 루팅된 단말}.<br>
 * A device counts as rooted when its build is signed with test keys or an su binary / Superuser
 * app is found in the usual places.
 */
public class RootingCheckPlugin extends LPCPlugin {
    private static final String TAG = "RootingCheckPlugin";

    static final String[] SU_PATHS = {
            "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
            "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"
    };

    @Override
    protected void executeWithParam(JSONObject request) {
        JSONObject result = new JSONObject();
        String callback = "";
        try {
            callback = request.getJSONObject("param").optString("callback", "");
            result.put("result", isRooted());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ReloadWebPlugin.answer(this, callback, result);
    }

    static boolean isRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            Logger.d(TAG, "build tags : " + tags);
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                Logger.d(TAG, "found : " + path);
                return true;
            }
        }
        return false;
    }
}
