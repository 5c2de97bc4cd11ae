/*
 * Saves, reads and clears auto-login data in an encrypted SharedPreferences file, chosen by the
 * request id. executeWithParam first copies userid, password, enabled, callback and message out of
 * the inner param. It then opens the file with an AES256-GCM master key, dispatches on
 * AUTOLOGIN_SET, AUTOLOGIN_GET or AUTOLOGIN_INIT, and reports the result to the callback. The file
 * is opened again on every call, and the private getters and setters assume sharedPreferences is
 * already set.
 */
package com.bralavio.lemp.core.plugin;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.bralavio.lemp.core.util.log.Logger;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 자동 로그인 플러그인
 */
public class AutoLoginPlugin extends LPCPlugin {

    /* Plugin Variables */
    private String TAG = AutoLoginPlugin.class.getSimpleName();

    /**
     * Null until executeWithParam opens the file. If the first open fails, no action runs and
     * result false is reported; if a later open fails, the object from the earlier call is kept.
     */
    private SharedPreferences sharedPreferences = null;
    private MasterKey masterKey = null;
    private String fileName = "secret_shared_prefs_for_login";

    /**
     * Kept across calls on the same instance, so a request without a callback key replies to the
     * previous callback name, or to an empty name on the first call.
     */
    private String callback = "";

    private String getPassword () {
        // Missing values come back as the four-letter string "null", not as Java null; the other
        // string getters behave the same way.
        String password = sharedPreferences.getString("encryptedPassword", "null");
        return password;
    }

    private boolean savePassword (String password) {
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putString("encryptedPassword", password);
        // commit writes synchronously and returns whether it succeeded; that boolean becomes the
        // reported result.
        return sharedPreferencesEditor.commit();
    }

    private String getID () {
        String id = sharedPreferences.getString("encryptedID", "null");
        return id;
    }

    private boolean saveID (String id) {
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putString("encryptedID", id);
        return sharedPreferencesEditor.commit();
    }

    private String getMessage () {
        String meg = sharedPreferences.getString("encryptedMessage", "null");
        return meg;
    }

    private boolean saveMessage (String meg) {
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putString("encryptedMessage", meg);
        return sharedPreferencesEditor.commit();
    }

    private boolean getAutoLoginFlag () {
        return sharedPreferences.getBoolean("encryptedAutoLoginFlag", false);
    }

    private boolean saveAutoLoginFlag (boolean enabled) {
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putBoolean("encryptedAutoLoginFlag", enabled);
        return sharedPreferencesEditor.commit();
    }

    /**
     * Removes every key in this file, including the auto-login flag, so later reads return their
     * defaults.
     */
    private boolean clear () {
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.clear();
        return sharedPreferencesEditor.commit();
    }

    @Override
    protected void executeWithParam(JSONObject param) {

        String userid = null;
        String password = null;
        String msg = null;
        boolean enabled = false;

        String id = null;

        try {
            if (param.has("id")) {
                id = param.getString("id");
            }

            if (param.has("param")) {
                param = param.getJSONObject("param");

                if (param.has("userid")) {
                    userid = param.getString("userid");
                }

                if (param.has("password")) {
                    password = param.getString("password");
                }

                if (param.has("enabled")) {
                    enabled = param.getBoolean("enabled");
                }

                if (param.has("callback")) {
                    callback  = param.getString("callback");
                }

                if (param.has("message")) {
                    // The message object is stored as its JSON text and parsed back into an object
                    // by AUTOLOGIN_GET.
                    msg = param.getJSONObject("message").toString();
                }
            }
        } catch (JSONException je) {
            // A JSON error stops reading the remaining keys but not the call; the values read so
            // far are still used.
            Logger.d(TAG, je.getMessage());
        }

        try {
            MasterKey masterKey = new MasterKey.Builder(getActivity())
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build();

            sharedPreferences = EncryptedSharedPreferences.create(
                    getActivity(),
                    fileName,
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (GeneralSecurityException gse) {
            Logger.d(TAG, gse.getMessage());
        } catch (IOException ioe) {
            Logger.d(TAG, ioe.getMessage());
        }

        // With no id, nothing is stored or read and no reply is sent.
        if (!TextUtils.isEmpty(id)) {

            try {

                boolean resultFlag = false;
                JSONObject result = new JSONObject();

                if (sharedPreferences != null)
                switch (id) {
                    case "AUTOLOGIN_SET":
                        // userid and password are saved only when non-empty, so an absent value
                        // leaves the stored one unchanged. The reported result is the return value
                        // of the final flag save.
                        resultFlag = true;

                        // 파라미터를 직접 입력한 경우
                        if (!TextUtils.isEmpty(userid)) resultFlag = saveID(userid);
                        if (!TextUtils.isEmpty(password)) resultFlag = savePassword(password);
                        if (msg != null) resultFlag = saveMessage(msg);

                        // 자동 로그인 체크 유무 설정
                        resultFlag = saveAutoLoginFlag(enabled);

                        break;
                    case "AUTOLOGIN_GET":
                        resultFlag = true;

                        // Values that were never saved come back as "null", and enabled comes back
                        // as false.
                        userid = getID();
                        password = getPassword();
                        msg = getMessage();
                        enabled = getAutoLoginFlag();

                        result.put("userid", userid);
                        result.put("password", password);
                        result.put("enabled", enabled);

                        if (msg != "null") {
                            result.put("message", new JSONObject(msg));
                        }

                        break;
                    case "AUTOLOGIN_INIT":
                        resultFlag = clear();
                        break;
                }

                // An unknown id reaches here with result false and no other fields.
                result.put("result", resultFlag);
                listener.resultCallback("callback", callback, result);

            } catch (JSONException je) {
                Logger.d(TAG, je.getMessage());
            }

        }

    }
}
