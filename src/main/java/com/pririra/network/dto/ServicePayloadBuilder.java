package com.pririra.network.dto;

import com.pririra.launcher.LauncherConstants;
import com.pririra.launcher.data.LauncherLocalData;
import com.pririra.network.PririRaProtocol;
import com.pririra.service.callquest.CallQuestPayloadData;

import org.json.JSONObject;

/**
 * 서비스 정보(SERVICE) 요청 본문
 */
public abstract class ServicePayloadBuilder {

    public static String build(PririRaProtocol.NetworkMode mode, LauncherLocalData ld, CallQuestPayloadData payload, String payloadVersion,
                               boolean dataSaver, boolean powerSave, boolean backgroundRestricted, boolean networkUnknown,
                               boolean nfc, boolean checkPassed, boolean fullScreenIntent, String agreeState, String appVersion) {
        if (mode != PririRaProtocol.NetworkMode.DEFAULT || ld == null || payload == null) {
            return null;
        }
        try {
            JSONObject json = InfoPushPayloadBuilder.buildJson(LauncherConstants.CALLQUEST_REQUEST_COMMAND_SERVICE_INFORMATION, ld, payload,
                dataSaver, powerSave, backgroundRestricted, networkUnknown, nfc, checkPassed, fullScreenIntent, appVersion);
            json.put(LauncherConstants.JSON_KEY_PAYLOAD_VERSION, payloadVersion);
            json.put(LauncherConstants.JSON_KEY_SERVICE_AGREEMENT, agreeState);
            return PayloadEncoder.encode(json, ld);
        } catch (Exception e) {
            return null;
        }
    }
}
