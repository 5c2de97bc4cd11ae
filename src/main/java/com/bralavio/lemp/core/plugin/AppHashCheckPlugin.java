package com.bralavio.lemp.core.plugin;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bralavio.lemp.core.def.Def;
import com.bralavio.lemp.core.util.CryptoManager;
import com.bralavio.lemp.core.util.JsonUtil;
import com.bralavio.lemp.core.util.log.Logger;

import java.security.PublicKey;

import org.json.JSONObject;

/**
 * 앱 위변조 체크 플러그인 (APP_HASH_CHECK) → {result, error_text}.<br>
 * Sends the SHA-256 of the app's signing certificate to the server as ZZ0008: the hash is
 * XOR-ed with random bytes (CryptoManager.getManipulatedHash) and both parts are RSA-encrypted
 * with the server public key received in the ZZ0011 key sharing. The server compares it with the
 * registered release signature.
 */
public class AppHashCheckPlugin extends LPCPlugin {
    private static final String TAG = "AppHashCheckPlugin";

    @Override
    protected void executeWithParam(JSONObject request) {
        JSONObject result = new JSONObject();
        String callback = "";
        try {
            callback = request.getJSONObject("param").optString("callback", "");
            PublicKey serverKey = CryptoManager.getInstance().getServerPublicKey();
            if (serverKey == null) {
                throw new IllegalStateException("no server key (ZZ0011)");
            }
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(
                    getActivity().getPackageName(), PackageManager.GET_SIGNATURES);
            byte[] hash = CryptoManager.getManipulatedHash(info);
            byte[] random = CryptoManager.randomValue;

            JSONObject message = JsonUtil.addRequestHeader(null, "ZZ0008", "");
            JsonUtil.addRequestBody(message, "app_key", getManager().getSetting().getAppKey());
            JsonUtil.addRequestBody(message, "hash", CryptoManager.encodeByteWithRSA(serverKey, hash));
            JsonUtil.addRequestBody(message, "random", CryptoManager.encodeByteWithRSA(serverKey, random));

            JSONObject header = ReloadWebPlugin.post(Def.getUploadRootURL(), message).getJSONObject("header");
            result.put("result", header.getBoolean("result"));
            result.put("error_text", header.optString("error_text", ""));
        } catch (Exception e) {
            Logger.e(TAG, e.toString());
            result = UpdatePlugin.error(e.toString());
        }
        ReloadWebPlugin.answer(this, callback, result);
    }
}
