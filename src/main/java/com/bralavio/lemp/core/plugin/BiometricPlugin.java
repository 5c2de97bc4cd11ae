/*
 * Stores a JSON message in an encrypted preferences file behind a biometric prompt, and reads it
 * back after a later successful prompt. executeWithParam parses the request, opens the encrypted
 * file, builds the prompt and checks that biometric authentication is available. It then
 * dispatches on the request id: AUTH_BIO_INIT wipes the file at once, while AUTH_BIO_SET and
 * AUTH_BIO_GET show the prompt on the UI thread. The readyToEncrypt flag is set just before the
 * prompt is shown and tells the single success callback whether to save the request message or
 * load the stored one. Every outcome goes back through sendResult to the callback name taken from
 * the request.
 */
package com.bralavio.lemp.core.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.bralavio.lemp.core.util.log.Logger;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.Executor;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class BiometricPlugin extends LPCPlugin {

    private String TAG = getClass().getSimpleName();

    private String title = "지문인식";
    private String subTitle = "본인 확인이 필요한 기능입니다.";
    private String negativeButtonText = "취소";
    /**
     * Name of the caller-side callback that every result is sent to; it is replaced only when the
     * request carries param.callback.
     */
    private String callback = "";

    private CryptographyManager cryptographyManager = CryptographyManager.getInstance();
    private String secretKeyName = "biometric_encryption_key";
    private byte[] initializationVector;
    private SharedPreferences sharedPreferences = null;

    private Executor executor;
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;
    private String masterKeyAlias = null;
    private String fileName = "secret_shared_prefs_for_bio";
    /**
     * Payload to store on AUTH_BIO_SET; it is replaced only when the request carries
     * param.message.
     */
    private JSONObject message;
    /**
     * Chooses the branch in onAuthenticationSucceeded: true after authenticateToEncrypt (store),
     * false after authenticateToDecrypt (load). It must be set before authenticate is called,
     * because the callback reads it later on the main thread.
     */
    private boolean readyToEncrypt;

    @Override
    protected void executeWithParam(JSONObject request) {
        try {
            String id = request.has("id") ? request.getString("id") : null;
            if (request.has("param")) {
                JSONObject param = request.getJSONObject("param");
                if (param.has("message")){
                    message = param.getJSONObject("message");
                }
                if (param.has("callback"))
                    callback = param.getString("callback");
            }
            // The preferences file and the prompt are rebuilt on every request, before the
            // availability check. A keystore or crypto failure here falls to the generic catch and
            // reports result false.
            MasterKey masterKey = new MasterKey.Builder(getActivity()).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build();
            sharedPreferences = EncryptedSharedPreferences.create(getActivity(), fileName, masterKey, EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
            biometricPrompt = createBiometricPrompt();
            promptInfo = createPromptInfo();
            // Check status of authentication
            int canAuth = canAuthenticate(getActivity());
            // Any status other than BIOMETRIC_SUCCESS ends the request with result false and the
            // status name as errMessage, for example BIOMETRIC_ERROR_NONE_ENROLLED.
            if (canAuth != BiometricManager.BIOMETRIC_SUCCESS) {
                sendResult(false, new ResultData(null, null, getAuthErrorString(canAuth)));
                return;
            }

            // A missing or empty id, or an id not listed below, sends no result at all.
            if (!TextUtils.isEmpty(id)) {
                switch (id) {
                    // Clears the encrypted file without showing a prompt; the reported result is
                    // commit()'s success flag.
                    case "AUTH_BIO_INIT":
                        // No auth
                        sendResult(clear(), null);
                        break;
                    case "AUTH_BIO_SET":
                        // BiometricPrompt.authenticate has to run on the main thread, so the
                        // prompt is shown from runOnUiThread. Exceptions thrown inside are only
                        // printed, and no result is sent.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    if (versionCheck())
                                        authenticateToEncrypt();
                                    else
                                        sendResult(false, null);
                                }catch (Exception e){e.printStackTrace();}
                            }
                        });
                        break;
                    case "AUTH_BIO_GET":
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    if (versionCheck())
                                        authenticateToDecrypt();
                                    else
                                        sendResult(false, null);
                                }catch (Exception e){e.printStackTrace();}
                            }
                        });
                        break;
                    default:
                }
            }
        } catch (JSONException e) {
            // JSON parse errors and any other exception raised while building the preferences or
            // the prompt both end the request with result false and no data.
            Logger.d(TAG, e.getMessage());
            e.printStackTrace();
            sendResult(false, null);
        } catch (Exception e) {
            Logger.d(TAG, e.getMessage());
            sendResult(false, null);
        }
    }

    private boolean versionCheck() {
        return true;
    }

    /**
     * Removes every entry, including the stored data, synchronously; commit returns false if the
     * write fails.
     */
    private boolean clear() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        return editor.commit();
    }

    /**
     * Overwrites the single key "data" with the serialized message, so each AUTH_BIO_SET replaces
     * the previous value.
     */
    private boolean saveData(String data) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("data", data);
        return editor.commit();
    }

    /**
     * Returns an empty string when nothing has been saved, which the load branch turns into an
     * empty JSON object.
     */
    private String getData() {
        return sharedPreferences.getString("data", "");
    }

    /**
     * Marks the next successful prompt as a save, then shows the prompt only if availability with
     * the same mask 255 still passes. Otherwise no prompt is shown and no result is sent.
     */
    private void authenticateToEncrypt() throws NoSuchPaddingException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, InvalidAlgorithmParameterException, NoSuchProviderException, CertificateException, IOException {
        readyToEncrypt = true;
        if (BiometricManager.from(getActivity()).canAuthenticate(255) == BiometricManager.BIOMETRIC_SUCCESS) {
            biometricPrompt.authenticate(promptInfo);
        }
    }

    /**
     * Works like authenticateToEncrypt, but marks the next success as a load of the stored data.
     */
    private void authenticateToDecrypt() throws NoSuchPaddingException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, InvalidAlgorithmParameterException, NoSuchProviderException, CertificateException, IOException {
        readyToEncrypt = false;
        if (BiometricManager.from(getActivity()).canAuthenticate(255) == BiometricManager.BIOMETRIC_SUCCESS) {
            biometricPrompt.authenticate(promptInfo);
        }
    }

    private BiometricPrompt createBiometricPrompt() {
        // The main-thread executor makes all three callbacks run on the UI thread.
        executor = ContextCompat.getMainExecutor(getActivity());
        // The activity is cast to FragmentActivity, so the host must be one; otherwise the
        // ClassCastException reaches the generic catch in executeWithParam and the request reports
        // result false. The new prompt is also stored in the field.
        return biometricPrompt =new BiometricPrompt((FragmentActivity)getActivity(), executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // Terminal errors, including the user pressing the negative button or cancelling,
                // return result false with the library's error text.
                sendResult(false, new ResultData(null, null, errString.toString()));
            }

            @Override
            public void onAuthenticationFailed() {
                // A rejected biometric is not terminal: the prompt stays open for another try, so
                // only a log line is written and no result is sent.
                super.onAuthenticationFailed();
                Logger.d(TAG, "onAuthenticationFailed");
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                JSONObject rstMessage = new JSONObject();
                // Save mode echoes the stored message back. With no message, nothing is written
                // and an empty object is returned.
                if (readyToEncrypt){
                    if (message != null) {
                        saveData(message.toString());
                        rstMessage = message;
                    }
                }else{
                    try {
                        // Load mode parses the stored string. When nothing was saved, getData
                        // returns "", the JSONObject constructor throws, rstMessage stays an empty
                        // object, and success is still reported with {}.
                        rstMessage = new JSONObject(getData());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // errMessage is an empty string on success, whereas the availability-failure path
                // passes null.
                sendResult(true, new ResultData(result, rstMessage, ""));
            }
        });
    }

    /**
     * Builds the prompt from the title, subtitle and cancel-button fields. Confirmation is not
     * required, so a passive biometric completes without an extra tap.
     */
    private BiometricPrompt.PromptInfo createPromptInfo() {
        return new BiometricPrompt.PromptInfo.Builder()
                .setTitle(title)
                .setSubtitle(subTitle)
                .setConfirmationRequired(false)
                .setNegativeButtonText(negativeButtonText)
                .build();
    }

    /**
     * Queries availability with mask 255, logs a status name, and returns the raw status unchanged
     * so the caller can compare it and map it to text.
     */
    private int canAuthenticate(Context context) {
        int status = BiometricManager.from(context).canAuthenticate(255);
        switch (status) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                Logger.d(TAG, "BIOMETRIC_SUCCESS" + status);
                break;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                Logger.d(TAG, "BIOMETRIC_ERROR_NO_HARDWARE" + status);
                break;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                Logger.d(TAG, "BIOMETRIC_ERROR_HW_UNAVAILABLE" + status);
                break;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                Logger.d(TAG, "BIOMETRIC_ERROR_HW_UNAVAILABLE" + status);
                break;
            case BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED:
                Logger.d(TAG, "BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED" + status);
                break;
            default:
                Logger.d(TAG, "BIOMETRIC_ERROR_" + status);
        }
        return status;
    }

    /**
     * Sends {result, message, errMessage} to the stored callback name under type "callback".
     * org.json's put drops a key whose value is null: with a null message, as on availability
     * failure, only result and errMessage are sent, and with data == null only result is sent.
     */
    private void sendResult(boolean result, ResultData data){
        try {
            JSONObject resultJson = new JSONObject();
            resultJson.put("result", result);
            if (data != null){
                resultJson.put("message", data.message);
                resultJson.put("errMessage", data.errMessage);
            }
            listener.resultCallback("callback", callback, resultJson);
        } catch (JSONException e) {
            Logger.d(TAG, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Holder for one outcome; sendResult reads message and errMessage from it.
     */
    private class ResultData{
        BiometricPrompt.AuthenticationResult authResult;
        JSONObject message;
        String errMessage;

        ResultData(BiometricPrompt.AuthenticationResult authResult, JSONObject message, String errMessage){
            this.authResult = authResult;
            this.message = message;
            this.errMessage = errMessage;
        }
    }

    /**
     * Maps a BiometricManager status to its constant name for errMessage. Unlisted codes fall back
     * to the number, so a status of 99 gives "BIOMETRIC_ERROR_99".
     */
    private String getAuthErrorString(int status) {
        String result = null;

        switch (status) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                result = "BIOMETRIC_SUCCESS";
                break;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                result = "BIOMETRIC_ERROR_NO_HARDWARE";
                break;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                result = "BIOMETRIC_ERROR_HW_UNAVAILABLE";
                break;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                result = "BIOMETRIC_ERROR_NONE_ENROLLED";
                break;
            case BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED:
                result = "BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED";
                break;
            case BiometricManager.BIOMETRIC_STATUS_UNKNOWN:
                result = "BIOMETRIC_STATUS_UNKNOWN";
                break;
            case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:
                result = "BIOMETRIC_ERROR_UNSUPPORTED";
                break;
            default:
                result = "BIOMETRIC_ERROR_" + status;
                break;
        }

        return result;
    }

}
