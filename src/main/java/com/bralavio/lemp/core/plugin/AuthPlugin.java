/*
 * Logs a user in from a web request in two asynchronous hops. executeWithParam checks the inner
 * param, applies the read timeout and asks the manager for GET_DEVICEINFO. deviceInfoCallback
 * merges the device data with the stored auth_info into a LOGIN message sent through RELOAD_WEB.
 * httpCallback then applies the server's tester, remote wipe and access limit flags and returns
 * the answer to the web callback. The instance fields carry the request state between these hops,
 * so executeWithParam must run before either callback.
 */
package com.bralavio.lemp.core.plugin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.Toast;

import com.bralavio.lemp.core.manager.LPCManager;
import com.bralavio.lemp.core.util.LPCUtil;
import com.bralavio.lemp.core.util.file.FileUtil;
import com.bralavio.lemp.core.util.http.HttpClientUtil;
import com.bralavio.lemp.core.util.log.Logger;
import com.bralavio.lemp.core.util.res.ImageUtil;
import com.bralavio.lemp.core.util.res.RUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 인증 플러그인
 */
public class AuthPlugin extends LPCPlugin {

    /* Plugin Variables */
    private boolean resultFlag = true;
    /**
     * Stays empty on success. On failure it holds the exception message, for example "timeout not
     * found" when read_timeout is absent.
     */
    private String errorMessage = "";

    /**
     * Web callback name used for every reply; it stays null if the request has no callback key.
     */
    private String returnCallback;

    // 웹으로부터 전송받은 파라미터를 보관한다.
    private JSONObject param;

    // timeout 정보
    private int timeout;

    // progress 정보를 보여줄지 여부
    private boolean progress;

    @Override
    public void executeWithParam(JSONObject param) {
        // If the request has no inner param, no reply is ever sent, because resultFlag stays true
        // and no device info request is made.
        try {
            if (param.has("param")) {
                this.param = param.getJSONObject("param");
                // callback 파라미터 획득
                if (this.param.has("callback")) {
                    returnCallback = this.param.getString("callback");
                }
                // timeout 파라미터 획득
                if (this.param.has("read_timeout")) {
                    timeout = this.param.getInt("read_timeout");
                    // The same timeout is copied later into the LOGIN request built in
                    // deviceInfoCallback.
                    HttpClientUtil.setReadTimeOut(timeout);
                } else {
                    throw new Exception("timeout not found");
                }
                // progress flag 획득
                if (this.param.has("progress")) {
                    progress = this.param.getBoolean("progress");
                } else {
                    throw new Exception("progress not found");
                }

                // 기기 정보를 요청하고, 결과는 deviceInfoCallback에서 로그인 요청으로 이어진다.
                getManager().executeInterfaceFromID("GET_DEVICEINFO", new JSONObject(), new deviceInfoCallback());
            }
        } catch(Exception e) {
            e.printStackTrace();
            resultFlag = false;
            errorMessage = e.getMessage();
        } finally {
            // This block also runs on success, but the reply is sent only when a step above
            // failed; a successful path reports through the callbacks instead.
            JSONObject result = new JSONObject();
            try {
                result.put("result", resultFlag);
                result.put("message", errorMessage);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (!resultFlag) {
                listener.resultCallback("callback", returnCallback, result);
            }
        }

    }

    /**
     * Handles the LOGIN response. With no header, the empty result object is returned as is. A
     * header whose result is false is returned unchanged. Otherwise the body flags decide side
     * effects. app_tester, remote_wipe and access_limit are read with getBoolean, so a body
     * missing any of them jumps to the error report instead of reaching the web callback.
     */
    final class httpCallback implements CompleteListener {
        @Override
        public void resultCallback(String id, String callback, JSONObject param) {

            try {
                JSONObject result = new JSONObject();
                JSONObject body = new JSONObject();

                if (param.has("header")) {
                    JSONObject hdr = param.getJSONObject("header");
                    if (hdr.getBoolean("result")) {
                        // body영역 복사
                        if (param.has("body")) {
                            // With no body key, body remains an empty object, and the getBoolean
                            // below throws and routes to the catch.
                            body = param.getJSONObject("body");
                        }

                        boolean isTester = body.getBoolean("app_tester");
                        // When the server's tester flag differs from the stored one, the local
                        // contents folder is deleted, the tester flag is saved, and both content
                        // versions are reset to "0" in the setting object and through save; then
                        // the activity is finished.
                        if (isTester != LPCManager.getInstance().getSetting().getAppTester()) {
                            String contentsPath = ImageUtil.ROOT_PATH + ImageUtil.CONTENT_ROOT + "/";
                            // Toasts and dialogs are posted through handler rather than shown
                            // directly from this callback.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    String message = getActivity().getString(RUtil.getStringR(getActivity(), "l2t_txt_dataInit"));
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                }
                            });
                            File contentsFolder = new File(contentsPath);
                            if (contentsFolder.exists()) {
                                FileUtil.delete(contentsFolder);
                            }

                            getManager().getSetting().setAppTester(isTester);
                            getManager().getSetting().setContentsMajorVersion("0");
                            getManager().getSetting().setContentsMinorVersion("0");

                            getManager().getSetting().save("app_tester", isTester);
                            getManager().getSetting().save("contents_major_version", "0");
                            getManager().getSetting().save("contents_minor_version", "0");

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    String message = getActivity().getString(RUtil.getStringR(getActivity(), "l2t_txt_tester"));
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                }
                            });

                            // finish does not stop this method, so the remote wipe, access limit
                            // and reply steps below still run for this response.
                            getActivity().finish();
                        }

                        boolean blackYn = body.getBoolean("remote_wipe");
                        // A remote wipe clears the manager's storage and the contents folder
                        // before the dialog is posted. The dialog cannot be cancelled, so its
                        // confirm button, which finishes the activity, is the only way out.
                        if (blackYn) {
                            // 로컬 스토리지 삭제 시작
                            getManager().clearFStorage();
                            String contentsPath = ImageUtil.ROOT_PATH + ImageUtil.CONTENT_ROOT;
                            File contentsFolder = new File(contentsPath);
                            if (contentsFolder.exists()) {
                                FileUtil.delete(contentsFolder);
                                Logger.d("AuthPlugin", "contents folder has deleted.");
                            }  else {
                                Logger.d("AuthPlugin", "contents folder does not exist.");
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle("ERROR")
                                            .setMessage(getActivity().getString(RUtil.getStringR(getActivity(), "l2t_txt_remoteWipe")))
                                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    getActivity().finish();
                                                    dialog.dismiss();
                                                }
                                            })
                                            .setCancelable(false)
                                            .create()
                                            .show();
                                }
                            });
                        }

                        boolean accessDenied = body.getBoolean("access_limit");
                        // Access limit posts the same non-cancellable dialog with a different
                        // message; if both flags are set, both dialogs are posted.
                        if (accessDenied) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle("ERROR")
                                            .setMessage(getActivity().getString(RUtil.getStringR(getActivity(), "l2t_txt_accessDenial")))
                                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    getActivity().finish();
                                                    dialog.dismiss();
                                                }
                                            })
                                            .setCancelable(false)
                                            .create()
                                            .show();
                                }
                            });
                        }

                        // The body's legacy_message becomes the reply. Without it, an error built
                        // from the original request and the raw response goes out on the error
                        // channel, and the empty result is still sent to the web callback below.
                        if (body.has("legacy_message")) {
                            result = body.getJSONObject("legacy_message");
                        } else {
                            JSONObject exception = LPCUtil.exceptionMessageParser(AuthPlugin.this.param, param.toString());
                            listener.resultCallback("error", "", exception);
                        }

                    } else {
                        // 실패 응답은 그대로 반환한다.
                        result = param;
                    }
                }

                // 응답 메시지를 요청 시 받은 callback으로 반환한다.
                listener.resultCallback("callback", returnCallback, result);

            } catch (JSONException e) {
                // Any JSON failure, including a flag missing from the body, goes to the error
                // channel with an empty callback name rather than to returnCallback.
                e.printStackTrace();
                try {
                    JSONObject exception = LPCUtil.exceptionMessageParser(AuthPlugin.this.param, e.getMessage());
                    listener.resultCallback("error", "", exception);
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        }
    }

    /**
     * Receives the GET_DEVICEINFO result and turns it into the LOGIN request. auth_info,
     * legacy_trcode and legacy_message must be in the stored request, and device_id and
     * mobile_number must be in the device info. If any is missing, or any other exception occurs,
     * result false with the message is sent to returnCallback and no login is made. The finally
     * block holds the thread so the callback lasts at least about 200 ms.
     */
    final class deviceInfoCallback implements CompleteListener {

        @Override
        public void resultCallback(String id, String callback, JSONObject param) {

            // start is taken before any work so that the finally block measures the whole
            // callback.
            long start = System.currentTimeMillis();
            try {

                JSONObject authInfo     = AuthPlugin.this.param.getJSONObject("auth_info");
                String legacyTxCode = AuthPlugin.this.param.getString("legacy_trcode");
                JSONObject legacyMsg    = AuthPlugin.this.param.getJSONObject("legacy_message");
                String password = authInfo.getString("password"); // 패스워드를 획득한다.
                String userId = authInfo.getString("user_id"); // 사용자 아이디를 획득한다.

                // The request nests as param, then message, then header and body, and carries the
                // timeout and progress captured by executeWithParam.
                JSONObject login = new JSONObject();

                JSONObject loginParam = new JSONObject();
                JSONObject loginMessage = new JSONObject();
                JSONObject loginHdr = new JSONObject();
                JSONObject loginBody = new JSONObject();

                login.put("param", loginParam);
                loginParam.put("trcode", "LOGIN");
                loginParam.put("read_timeout", timeout);
                loginParam.put("progress", progress);
                loginParam.put("message", loginMessage);

                loginMessage.put("header", loginHdr);
                loginMessage.put("body", loginBody);

                loginHdr.put("result", true);
                loginHdr.put("error_code", "");
                loginHdr.put("error_text", "");
                loginHdr.put("info_text", "");
                loginHdr.put("message_version", "0.9");
                loginHdr.put("login_session_id", ""); // Session
                loginHdr.put("trcode", "LOGIN");

                loginBody.put("password", password); // 패스워드
                loginBody.put("legacy_trcode", legacyTxCode); // 레가시 업무코드
                loginBody.put("legacy_message", legacyMsg); // 레가시 메시지
                loginBody.put("user_id", userId); // 사용자 아이디
                loginBody.put("os_type", "Android"); // 단말기 os 종류
                // The emulator flag is guessed from whether Build.MODEL contains "sdk"; an
                // emulator_flag given in auth_info overrides the guess.
                boolean isEmulator = Build.MODEL.contains("sdk");
                loginBody.put("manual_phone_number", false); // 폰의 번호를 수동으로 입력하는지 여부
                loginBody.put("device_id", param.getString("device_id")); // 폰 고유번호
                if (authInfo.has("emulator_flag")) {
                    loginBody.put("emulator_flag", authInfo.getBoolean("emulator_flag"));
                } else {
                    loginBody.put("emulator_flag", isEmulator); // 에뮬인지 실제 폰인지 여부
                }
                loginBody.put("app_key", LPCManager.getInstance().getSetting().getAppKey()); // 앱 키
                loginBody.put("phone_number", param.getString("mobile_number")); // 폰의 번호
                Logger.d("Analysis", "Auth Plugin userid = "+ userId);
                // The user id is stored in settings before the request is sent, so it is kept even
                // if the login later fails.
                getManager().getSetting().setUserId(userId);

                // The answer to this request arrives in httpCallback.
                getManager().executeInterfaceFromID("RELOAD_WEB", login, new httpCallback());
            } catch (Exception e) {
                e.printStackTrace();
                JSONObject result = new JSONObject();
                try {
                    result.put("result", false);
                    result.put("message", e.getMessage());
                } catch (JSONException je) {
                    je.printStackTrace();
                }
                listener.resultCallback("callback", returnCallback, result);
            } finally {
                // 최소 200ms가 지난 뒤 반환한다.
                long gap = System.currentTimeMillis() - start;
                try {
                    // Worked example: 50 ms of work sleeps 150 ms, and 200 ms or more sleeps
                    // nothing. A gap of exactly 0 also skips the sleep because of the gap > 0
                    // check; an interruption just ends the wait early.
                    if (gap < 200 && gap > 0) {
                        Thread.sleep(200 - gap);
                    }
                } catch (InterruptedException ie) {
                    // Do Nothing
                }
            }
        }
    }

}
