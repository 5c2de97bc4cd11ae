package com.pririra.network.dto;

import com.pririra.launcher.LauncherConstants;
import com.pririra.launcher.data.LauncherLocalData;
import com.pririra.network.PririRaProtocol;
import com.pririra.service.callquest.CallQuestPayloadData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * InfoPush 요청 본문
 */
public abstract class InfoPushPayloadBuilder {

    public static String build(PririRaProtocol.NetworkMode mode, LauncherLocalData ld, CallQuestPayloadData payload,
                               boolean dataSaver, boolean powerSave, boolean backgroundRestricted, boolean networkUnknown,
                               boolean nfc, boolean checkPassed, boolean fullScreenIntent, String appVersion) {
        if (mode != PririRaProtocol.NetworkMode.DEFAULT || ld == null || payload == null) {
            return null;
        }
        try {
            return PayloadEncoder.encode(buildJson(LauncherConstants.CALLQUEST_REQUEST_COMMAND_PAYLOAD, ld, payload,
                dataSaver, powerSave, backgroundRestricted, networkUnknown, nfc, checkPassed, fullScreenIntent, appVersion), ld);
        } catch (Exception e) {
            return null;
        }
    }

    static JSONObject buildJson(String command, LauncherLocalData ld, CallQuestPayloadData payload,
                                boolean dataSaver, boolean powerSave, boolean backgroundRestricted, boolean networkUnknown,
                                boolean nfc, boolean checkPassed, boolean fullScreenIntent, String appVersion) throws JSONException {
        JSONObject json = new JSONObject();
        json.put(LauncherConstants.JSON_KEY_REQUEST_CMD, command);
        json.put(LauncherConstants.JSON_KEY_CALLED_MDN, ld.getMdn());
        json.put(LauncherConstants.JSON_KEY_CALLEE_MDN, payload.getPhoneNumber());
        json.put(LauncherConstants.JSON_KEY_LAUNCHER_ID, ld.getLauncherID());
        json.put(LauncherConstants.JSON_KEY_CLIENT_ID, ld.getClientID());
        json.put(LauncherConstants.JSON_KEY_OPERATOR_CODE, ld.getNetworkOP());
        json.put(LauncherConstants.JSON_KEY_MODEL_NAME, ld.getModelName());
        json.put(LauncherConstants.JSON_KEY_PUSH_TIME, payload.getDateText());
        json.put(LauncherConstants.JSON_KEY_LAUNCHER_VERSION, appVersion);
        JSONArray flags = new JSONArray();
        for (boolean flag : new boolean[]{dataSaver, powerSave, backgroundRestricted, networkUnknown, nfc, checkPassed, fullScreenIntent}) {
            flags.put(flag);
        }
        json.put(LauncherConstants.JSON_KEY_ETC_ORDER, flags);
        return json;
    }
}
