package com.velsavio.ldcc.wave.wave;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.velsavio.ldcc.wave.util.DeviceInfoDbHelper;
import com.velsavio.ldcc.wave.util.DeviceInfoManager;
import com.velsavio.ldcc.wave.util.UuidUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Push 서버 등록 클라이언트. The device (uuid, FCM token, app and OS info) is registered with the
 * push server at the URL the app passes; everything is kept in the DEVICEINFO row of
 * deviceInfo.db so the service and receivers can read it later. Calls block, so they run off the
 * main thread (plug-in worker, AsyncTask).
 */
public class PushRegistrar {
    private static final String TAG = "PushRegistrar";

    /** 서버 응답의 성공 코드 */
    static final String RESULT_OK = "0000";

    private static PushRegistrar instance;

    /** token of the last registration / update; empty until the FCM token arrived */
    private String token = "";

    public static synchronized PushRegistrar getInstance() {
        if (instance == null) {
            instance = new PushRegistrar();
        }
        return instance;
    }

    private DeviceInfoDbHelper helper(Context context) {
        return DeviceInfoManager.getInstance(context.getApplicationContext()).getHelper();
    }

    /**
     * 설치 고유 id (UuidUtils), made and stored on first use.
     */
    public String getDeviceId(Context context) {
        return UuidUtils.getWaveUuid(context.getApplicationContext());
    }

    /** 저장된 고객번호 */
    public String getSavedValue(Context context) {
        return helper(context).getCustNo();
    }

    public String getSavedAgentId(Context context) {
        return helper(context).getAgentId();
    }

    /**
     * Display mode saved at registration: 2 dialog, 3 notification, 4 both (0 after unregister).
     */
    public int getSavedState(Context context) {
        return helper(context).getWaveMode();
    }

    public boolean isTokenReady() {
        return !TextUtils.isEmpty(token);
    }

    public String getToken(Context context) {
        token = helper(context).getFcmToken();
        return token;
    }

    /**
     * Registers this device with the push server.
     * @param serverUrl push 서버 주소 (without "/apis/")
     * @param apkVersion {package name, version name}
     * @param mode display mode saved for received messages
     * @return 1 registered with the FCM token, 2 registered while the token is still to come
     *         (onNewToken sends it later with updateDevice), 0 failed
     */
    public int register(String serverUrl, String[] apkVersion, String agentId, String custNo, int mode, Context context) {
        DeviceInfoDbHelper helper = helper(context);
        String uuid = getDeviceId(context);

        helper.setServerUrl(serverUrl);
        helper.setPackageName(apkVersion[0]);
        helper.setAppVer(apkVersion[1]);
        helper.setAgentId(agentId);
        helper.setCustNo(custNo);
        helper.setDeviceType(Build.MANUFACTURER);
        helper.setDeviceModel(Build.MODEL);
        helper.setOsTypeCode("android");
        helper.setOsVer(Build.VERSION.RELEASE);
        helper.setSdkVer(String.valueOf(Build.VERSION.SDK_INT));
        helper.setCreateAt(new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).format(new Date()));
        helper.setWaveMode(mode);

        JSONObject body = new JSONObject();
        try {
            body.put("uuid", uuid);
            body.put("cust_no", custNo);
            body.put("agent_id", agentId);
            body.put("fcm_token", getToken(context));
            body.put("device_type", helper.getDeviceType());
            body.put("device_model", helper.getDeviceModel());
            body.put("os_type_code", helper.getOsTypeCode());
            body.put("os_ver", helper.getOsVer());
            body.put("app_ver", helper.getAppVer());
            body.put("sdk_ver", helper.getSdkVer());
            body.put("create_at", helper.getCreateAt());
            body.put("package_nm", apkVersion[0]);
            body.put("wave_mode", mode);
        } catch (JSONException e) {
            return 0;
        }

        if (!isOk(post(serverUrl + "/apis/device/regist", body))) {
            return 0;
        }
        helper.setCreated(1);
        return isTokenReady() ? 1 : 2;
    }

    /**
     * Removes the registration from the push server and saves the given display mode.
     * @return false when the device is not registered or the server refused
     */
    public boolean unregister(Context context, int mode) {
        DeviceInfoDbHelper helper = helper(context);
        if (helper.getCreated() != 1) {
            return false;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("uuid", helper.getUuid());
        } catch (JSONException e) {
            return false;
        }
        if (!isOk(post(helper.getServerUrl() + "/apis/device/unregist", body))) {
            return false;
        }
        helper.setCreated(0);
        helper.setWaveMode(mode);
        return true;
    }

    /**
     * Sends a refreshed FCM token of a registered device. The task is already running; its
     * get() gives the server's answer (or the error text).
     */
    public AsyncTask updateDevice(final String fcmToken, Context context) {
        final DeviceInfoDbHelper helper = helper(context);
        token = fcmToken;
        return new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                JSONObject body = new JSONObject();
                try {
                    body.put("uuid", helper.getUuid());
                    body.put("fcm_token", fcmToken);
                } catch (JSONException e) {
                    return e.toString();
                }
                JSONObject result = post(helper.getServerUrl() + "/apis/device/update", body);
                return result == null ? "update failed" : result.toString();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    static boolean isOk(JSONObject result) {
        return result != null && RESULT_OK.equals(result.optString("result_code"));
    }

    /**
     * POSTs a JSON body and reads the JSON answer; null on any failure.
     */
    static JSONObject post(String url, JSONObject body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] bytes = new byte[4096];
            int n;
            while (in != null && (n = in.read(bytes)) != -1) {
                buffer.write(bytes, 0, n);
            }
            Log.d(TAG, url + " -> " + buffer);
            return new JSONObject(buffer.toString("UTF-8"));
        } catch (IOException | JSONException | IllegalArgumentException e) {
            Log.e(TAG, "request failed: " + url, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
