/*
 * Handles a tap on a push notification. It reports the open, clears the badge flag and opens the
 * push activity with the message as JSON. The broadcast comes from notifications built in
 * MstMessageReceiver, whose intent carries the MessageEntity under "message".
 */
package com.fenvano.lemp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvano.lemp.util.ExceptionLogger;
import com.velsavio.ldcc.wave.downstream.MessageEntity;
import com.velsavio.ldcc.wave.wave.WaveSessionManager;
import com.bralavio.lemp.core.application.LPCInit;
import com.bralavio.lemp.core.manager.LPCManager;
import com.bralavio.lemp.core.util.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultOpenReceiver extends BroadcastReceiver {

    private String tag = this.toString();

    /**
     * Never reassigned, so the external_callback extra is always "onPush".
     */
    private String pushSource = "onPush";
    private String dataJson = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d(tag, "DefaultOpenReceiver : DefaultOpenReceiver");

        MessageEntity messageVO = intent.getParcelableExtra("message");
        // The open result is sent before the screen is launched, using the application context.
        WaveSessionManager.getInstance().sendOpenResult(context.getApplicationContext(), messageVO.getDocId(), messageVO.getCompanyName(),messageVO.getCreateAt(), messageVO.getAgentId());

        JSONObject jsonObject=new JSONObject();

        try {
            // Android's JSONObject.put removes the key when the value is null, so absent message
            // fields are left out of the JSON rather than stored as null.
            jsonObject.put("doc_id",messageVO.getDocId());
            jsonObject.put("agent_id",messageVO.getAgentId());
            jsonObject.put("cmp_nm",messageVO.getCompanyName());
            jsonObject.put("create_at",messageVO.getCreateAt());
            jsonObject.put("push_type",messageVO.getPushType());
            jsonObject.put("txt_dtl_tl",messageVO.getTitle());
            jsonObject.put("txt_dtl_cn",messageVO.getContent());
            jsonObject.put("link",messageVO.getLink());
            jsonObject.put("inapp_noti_image",messageVO.getInappNotiImage());
            jsonObject.put("popup_image",messageVO.getPopupImage());
            jsonObject.put("inapp_link",messageVO.getInappLink());

        } catch (JSONException e) {
            ExceptionLogger.logException(tag, e);
        }
        
        // badge 처리
        LPCManager.getInstance().setFStorage("badgeFlag","\"N\"");

        dataJson = jsonObject.toString();

        // push 화면 호출
        Intent intentLaunch = new Intent(context, LPCInit.PUSH_ACTIVITY);
        if (pushSource != null && pushSource.length() > 0) {
            intentLaunch.putExtra("external_callback", pushSource);
        }
        if (dataJson != null) {
            intentLaunch.putExtra("external_data", dataJson);
        }
        // NEW_TASK is needed to start an activity from a receiver's non-activity context;
        // SINGLE_TOP hands the intent to an instance already on top instead of stacking a copy.
        intentLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intentLaunch);
    }
}
