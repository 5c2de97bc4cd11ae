package com.velsavio.ldcc.wave.wave;

import android.content.Context;
import android.util.Log;

import com.velsavio.ldcc.wave.downstream.WaveConfig;
import com.velsavio.ldcc.wave.util.DeviceInfoDbHelper;
import com.velsavio.ldcc.wave.util.DeviceInfoManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 메시지 수신/오픈 결과를 push 서버로 보낸다. Results go out in order on one background thread
 * (the callers are the FCM service, a receiver and a dialog), to the server the device was
 * registered with.
 */
public class WaveSessionManager {
    private static final String TAG = "WaveSessionManager";

    private static WaveSessionManager instance;

    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    /** wave 메시지를 직접 받을 listener; when none is set WaveService broadcasts the message */
    private WaveConfig downstream;

    public static synchronized WaveSessionManager getInstance() {
        if (instance == null) {
            instance = new WaveSessionManager();
        }
        return instance;
    }

    public WaveConfig getDownstream() {
        return downstream;
    }

    public void sendReceiveResult(Context context, String docId, String cmpNm, String createAt, String agentId) {
        send(context, "/apis/message/receive", docId, cmpNm, createAt, agentId);
    }

    /**
     * Also marks the stored message as opened.
     */
    public void sendOpenResult(Context context, String docId, String companyName, String createAt, String agentId) {
        DeviceInfoManager.getInstance(context).updateMessageState(WaveState.STATE_OPENED, docId);
        send(context, "/apis/message/open", docId, companyName, createAt, agentId);
    }

    private void send(Context context, final String path, String docId, String cmpNm, String createAt, String agentId) {
        final DeviceInfoDbHelper helper = DeviceInfoManager.getInstance(context).getHelper();
        final JSONObject body = new JSONObject();
        try {
            body.put("doc_id", docId);
            body.put("cmp_nm", cmpNm);
            body.put("create_at", createAt);
            body.put("agent_id", agentId);
        } catch (JSONException e) {
            Log.e(TAG, "result body", e);
            return;
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    body.put("uuid", helper.getUuid());
                } catch (JSONException e) {
                    return;
                }
                JSONObject result = PushRegistrar.post(helper.getServerUrl() + path, body);
                Log.d(TAG, path + " " + body + " : " + (PushRegistrar.isOk(result) ? "ok" : "failed"));
            }
        });
    }
}
