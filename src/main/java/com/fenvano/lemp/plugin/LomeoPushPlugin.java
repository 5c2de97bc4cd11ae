/*
 * Exposes push registration to a web-side caller through request ids. executeWithParam reads "id"
 * and routes it to one handler. Each handler reads "param.callback", asks PushRegistrar (or
 * FcmRegistrar for one package) for stored values or for registration, and answers through
 * listener.resultCallback with a JSON object whose "result" flag tells success. A missing "param"
 * makes every handler return without replying. A missing required string throws JSONException,
 * which the dispatcher only logs, so the caller gets no reply in that case either.
 */
package com.fenvano.lemp.plugin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.fenvano.lemp.fcm.FcmRegistrar;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;
import com.velsavio.ldcc.wave.wave.PushRegistrar;
import com.bralavio.lemp.core.application.LPCInit;
import com.bralavio.lemp.core.plugin.LPCPlugin;
import com.bralavio.lemp.core.util.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PushPlugin
 *
 */
public class LomeoPushPlugin extends LPCPlugin {
    private static String TAG = "LomeoPushPlugin";

    /**
     * apk의 버전 이름을 가져온다.
     */
    private String getVersionName(String pkg) throws PackageManager.NameNotFoundException {

        // 디버깅인 경우는 패키지에 .dev를 붙인다.
        if (LPCInit.BUILD_MODE.equals("dev")) {
            // In "dev" builds a name without "dev" gets ".dev" appended, e.g. "com.a.b" is looked
            // up as "com.a.b.dev"; a name already containing "dev" is used as is.
            if (!pkg.contains("dev")) {
                pkg += ".dev";
            }
        }

        // Throws NameNotFoundException when no such package is installed, which startPush turns
        // into resultCode "-1".
        return getActivity().getPackageManager().getPackageInfo(pkg, 0).versionName;
    }

    /**
     * uuid를 생성한다.
     * @throws JSONException
     */
    private void createUuid(JSONObject jsonObj) throws JSONException {
        // Reports PushRegistrar's device id as "UUID"; null or empty counts as failure and returns
        // a message instead.
        if(jsonObj.has("param")) {
            Context mCtx = getActivity().getApplicationContext();
            JSONObject param = jsonObj.getJSONObject("param");
            String callback = param.getString("callback");
            String uuid = PushRegistrar.getInstance().getDeviceId(mCtx);

            JSONObject result = new JSONObject();
            if(uuid != null && !uuid.equals("")) {
                result.put("result", true);
                result.put("UUID", uuid);
            } else {
                result.put("result", false);
                result.put("resultMessage", "UUID error, try createUUID");
            }
            listener.resultCallback("callback", callback, result);
        }
    }

    private void getCustNo(JSONObject jsonObj) throws JSONException {
        if(jsonObj.has("param")) {
            Context mCtx = getActivity().getApplicationContext();
            JSONObject param = jsonObj.getJSONObject("param");
            String callback = param.getString("callback");
            // Reads the customer number from PushRegistrar's stored value; like the UUID handlers,
            // this only reads what is saved and never registers.
            String custNo = PushRegistrar.getInstance().getSavedValue(mCtx);

            JSONObject result = new JSONObject();
            if(custNo != null && !custNo.equals("")) {
                result.put("result", true);
                result.put("custNo", custNo);
            } else {
                result.put("result", false);
                result.put("resultMessage", "custNo error, try create");
            }
            listener.resultCallback("callback", callback, result);
        }
    }

    /**
     * UUID를 출력하는 함수
     */
    private void getUuid(JSONObject jsonObj) throws JSONException {

        if(jsonObj.has("param")) {
            Context mCtx = getActivity().getApplicationContext();
            JSONObject param = jsonObj.getJSONObject("param");

            String callback = param.getString("callback");
            // Reads the saved agent id, not the device id that createUuid reports, so the two
            // handlers can return different values under the same "UUID" key.
            String uuid = PushRegistrar.getInstance().getSavedAgentId(mCtx);

            JSONObject result = new JSONObject();
            if(uuid != null && !uuid.equals("")) {
                result.put("result", true);
                result.put("UUID", uuid);
            } else {
                result.put("result", false);
                result.put("resultMessage", "UUID error, try createUUID");
            }
            listener.resultCallback("callback", callback, result);
        }

    }

    /**
     * Gives the same reply as getUuid plus the application's package name, which is added only on
     * success.
     */
    private void getRegistInfo(JSONObject jsonObj) throws JSONException {

        if(jsonObj.has("param")) {
            Context mCtx = getActivity().getApplicationContext();
            JSONObject param = jsonObj.getJSONObject("param");

            String callback = param.getString("callback");
            String uuid = PushRegistrar.getInstance().getSavedAgentId(mCtx);

            JSONObject result = new JSONObject();
            if(uuid != null && !uuid.equals("")) {
                result.put("result", true);
                result.put("UUID", uuid);
                result.put("packageName", getActivity().getApplicationContext().getPackageName());
            } else {
                result.put("result", false);
                result.put("resultMessage", "UUID error, try createUUID");
            }
            listener.resultCallback("callback", callback, result);
        }

    }

    /**
     * 푸시를 시작하는 함수
     * @throws JSONException
     */
    private void startPush(JSONObject jsonObj) throws JSONException {

        // Registers the device for push with the server named in param and replies once the
        // register call returns. The required keys are callback, serverUrl and agentId; custNo is
        // optional and becomes null when absent.
        if(jsonObj.has("param") == false) {
            return;
        }

        Context mCtx = getActivity().getApplicationContext();
        JSONObject param = jsonObj.getJSONObject("param");

        String callback = param.getString("callback");
        String serverUrl = param.getString("serverUrl");
        // Index 0 holds the package name and index 1 its version name, and both are passed
        // together to the registrar.
        String[] apkVersion = new String[2];
        String pkg = getActivity().getPackageName();    // package name
        apkVersion[0] = pkg;
        String custNo = param.optString("custNo", null);
        String agentId = param.getString("agentId");

        JSONObject result = new JSONObject();

        try {
            apkVersion[1] = getVersionName(pkg);

            // A missing custNo lands here because optString was given null as the default; the
            // other two can't be null, since getString throws for absent keys.
            if (serverUrl == null | custNo == null | agentId == null) {
                result.put("result", false);
                result.put("resultCode", "9999");
                result.put("resultMessage", "유효하지 않은 입력값 입니다.");
            } else {
                // Drops any earlier registration before registering again.
                PushRegistrar.getInstance().unregister(mCtx,0);
                serverUrl = serverUrl.replace("/apis/", "");
                // 서버 요청을 위해 등록을 한다.
                int status = 0;
                // Only this package registers through FcmRegistrar; every other package goes
                // through PushRegistrar with the same arguments.
                if (pkg.equals("com.fenvano.lemp.malcs")) {
                     status = FcmRegistrar.getInstance().register(serverUrl,apkVersion,agentId,custNo,2,mCtx);
                }else{
                     status = PushRegistrar.getInstance().register(serverUrl,apkVersion,agentId,custNo,2,mCtx);
                }
                // Statuses 1 and 2 only trigger a debug log of the token. An IllegalStateException
                // from reading it is ignored, and the reply below does not depend on status.
                if (status == 1 || status == 2) {
                    try {
                        boolean isTokenReady = PushRegistrar.getInstance().isTokenReady();
                        String token = PushRegistrar.getInstance().getToken(mCtx);
                        Logger.d(TAG, "pushStart token = " + token + ", isTokenReady = " + isTokenReady);
                    } catch (IllegalStateException e) {}
                }

                result.put("result", 2);
                result.put("resultCode", "2");
            }
        }catch(PackageManager.NameNotFoundException e){
            // Only getVersionName throws this, so an unknown package is reported without
            // registering.
            result.put("result", false);
            result.put("resultCode", "-1");
            result.put("resultMessage", "유효하지 않은 패키지 명 입니다.");
        }

        listener.resultCallback("callback", callback, result);

    }

    /**
     * 푸시를 종료하는 함수
     * @throws JSONException
     */
    private void stopPush(JSONObject jsonObj) throws JSONException {
        // Unregisters from push and deletes the Firebase installation, replying with the
        // unregister outcome.
        if(jsonObj.has("param")) {
            Context mCtx = getActivity().getApplicationContext();
            JSONObject param = jsonObj.getJSONObject("param");
            String callback = param.getString("callback");

            JSONObject result = new JSONObject();

            // 푸시 종료

            boolean status = PushRegistrar.getInstance().unregister(mCtx,0);
            result.put("result", status);
            result.put("resultCode", String.valueOf(status));
            result.put("resultMessage", status ? "remove success" : "remove failed");
            
            final JSONObject finalResult = result;
            // The delete runs asynchronously. resultCallback below is called right after the
            // request is started and does not wait for onComplete.
            FirebaseInstallations.getInstance().delete()
                    .addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(Task task) {
                            if (task.isSuccessful()) {
                                Log.d("Firebase", "Instance ID deleted successfully");
                            } else {
                                Log.e("Firebase", "Instance ID deletion failed", task.getException());
                                try {
                                    finalResult.put("result", false);
                                    finalResult.put("resultCode", false);
                                    finalResult.put("resultMessage", String.valueOf(task.getException()));
                                    return;
                                } catch (Exception e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        }
                    });


            listener.resultCallback("callback", callback, result);
        }

    }

    @Override
    protected void executeWithParam(JSONObject jsonObj) {

        try {

            // A missing "id" throws here and is logged the same way as an unknown id.
            String id = jsonObj.getString("id");

            // 푸시 시작
            if (id.equals("START_PUSH")) {
                startPush(jsonObj);
            } else if (id.equals("STOP_PUSH")) {
                stopPush(jsonObj);
            } else if (id.equals("GET_CUST_NO")) {
                getCustNo(jsonObj);
            } else if (id.equals("CREATE_UUID")) {
                createUuid(jsonObj);
            } else if (id.equals("GET_UUID")) {
                getUuid(jsonObj);
            } else if (id.equals("GET_REGIST_INFO")) {
                getRegistInfo(jsonObj);
            } else {
                Logger.d("PushPlugin", "this unknown type");
            }

        } catch(JSONException e) {
            Logger.d("PushPlugin", "this unknown type");
        }

    }
}
