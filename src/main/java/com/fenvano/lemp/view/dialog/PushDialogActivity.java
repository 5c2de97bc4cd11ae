/*
 * Shows an incoming push message as a dialog and passes the message on to the app's web layer.
 * onCreate takes a MessageEntity from the "message" extra and copies its fields into a JSON
 * string. It also keeps the fields needed for the open receipt. It then fires an onPush event into
 * the web view of the most recently added fragment and shows an alert. Confirming sends the
 * receipt, clears the badge flag and opens the push activity with the JSON. Cancelling only clears
 * the badge flag. Any dismissal finishes this activity.
 */
package com.fenvano.lemp.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.fenvano.lemp.util.ExceptionLogger;
import com.velsavio.ldcc.wave.downstream.MessageEntity;
import com.velsavio.ldcc.wave.wave.WaveSessionManager;
import com.bralavio.lemp.core.application.LPCInit;
import com.bralavio.lemp.core.manager.LPCManager;
import com.bralavio.lemp.core.util.res.RUtil;
import com.bralavio.lemp.core.view.fragment.LPCFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDialogActivity extends Activity {
    public static final String TAG = "PushDialogActivity";

    private String messageTitle;
    private String messageBody;
    private String source = "onPush";
    private String messageJson = null;

    private String companyName;
    private String docId;
    private String createdAt;
    private String agentId;

    /**
     * Relies on docId, companyName, createdAt and agentId, which onCreate fills before the dialog
     * can be confirmed.
     */
    private void sendReceipt() {
        WaveSessionManager.getInstance().sendOpenResult(getApplicationContext(), docId, companyName, createdAt, agentId);
    }

    private void showPushDialog(final String messageJson) {
        AlertDialog alert = new AlertDialog.Builder(this).create();

        alert.setTitle(messageTitle);
        alert.setMessage(messageBody);
        alert.setIcon(RUtil.getDrawableR(PushDialogActivity.this, "app_icon"));

        alert.setButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendReceipt();
                dialog.dismiss();

                // The badge flag is stored as a JSON string literal, quotes included, not as a
                // bare N.
                LPCManager.getInstance().setFStorage("badgeFlag", "\"N\"");

                Intent intent = new Intent(getApplicationContext(), LPCInit.PUSH_ACTIVITY);
                // source is set to "onPush" by its field initializer and is passed as the callback
                // name for the opened activity.
                if (source != null && source.length() > 0) {
                    intent.putExtra("external_callback", source);
                }

                if (messageJson != null) {
                    intent.putExtra("external_data", messageJson);
                }
                // NEW_TASK is required because the launch goes through the application context,
                // not an activity. SINGLE_TOP reuses the target if it is already on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getApplicationContext().startActivity(intent);
            }

        });

        alert.setButton2("취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LPCManager.getInstance().setFStorage("badgeFlag", "\"N\"");
                dialog.dismiss();
            }
        });

        // Both buttons and a back press dismiss the dialog, so this activity lives only as long as
        // the dialog is showing.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PushDialogActivity.this.finish();
            }
        });

        alert.show();
    }

    private void handleExtras(Bundle extras) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        MessageEntity msgEntity = intent.getParcelableExtra("message");
        Log.d(TAG, "messageEntity = " + msgEntity.toString());

        // If a put throws, the failure is logged and the fields added before it stay in the JSON.
        JSONObject messageJObj = new JSONObject();
        try {
            messageJObj.put("doc_id", msgEntity.getDocId());
            messageJObj.put("agent_id", msgEntity.getAgentId());
            messageJObj.put("cmp_nm", msgEntity.getCompanyName());
            messageJObj.put("create_at", msgEntity.getCreateAt());
            messageJObj.put("push_type", msgEntity.getPushType());
            messageJObj.put("txt_dtl_tl", msgEntity.getTitle());
            messageJObj.put("txt_dtl_cn", msgEntity.getContent());
            messageJObj.put("link", msgEntity.getLink());
            messageJObj.put("inapp_noti_image", msgEntity.getInappNotiImage());
            messageJObj.put("popup_image", msgEntity.getPopupImage());
            messageJObj.put("inapp_link", msgEntity.getInappLink());
        } catch (JSONException e) {
            ExceptionLogger.logException(TAG, e);
        }

        // The same JSON string goes both to the web event and, on confirm, to the push activity as
        // "external_data".
        messageJson = messageJObj.toString();

        companyName = msgEntity.getCompanyName();
        docId = msgEntity.getDocId();
        createdAt = msgEntity.getCreateAt();
        agentId = msgEntity.getAgentId();

        messageTitle = msgEntity.getTitle();
        messageBody = msgEntity.getContent();

        ArrayList<LPCFragment> list = LPCInit.getFragmentList();
        // Only the last fragment in the list gets the event. When the list is empty, no web view
        // is notified, but the dialog is still shown.
        if (list.size() > 0) {
            LPCFragment now_fragment = list.get(list.size() - 1);
            if (now_fragment.showingPopupView) {
                // The JSON is written straight into the script as an object literal, so the web
                // side receives it as an object, not as a string.
                now_fragment.fWebView.loadUrl("javascript:LEMPCore.EventManager.responser({eventname:'onPush'}, {message:" + messageJson + "});");
            } else {
                now_fragment.fWebView.loadUrl("javascript:LEMPCore.EventManager.responser({eventname:'onPush'}, {message:" + messageJson + "});");
            }
        }

        handleExtras(extras);

        showPushDialog(messageJson);
    }
}
