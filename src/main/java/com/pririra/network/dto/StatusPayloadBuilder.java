package com.pririra.network.dto;

import com.pririra.launcher.LauncherConstants;
import com.pririra.launcher.data.LauncherAgreementData;
import com.pririra.launcher.data.LauncherLocalData;
import com.pririra.network.PririRaProtocol;

import org.json.JSONObject;

/**
 * 서비스 동의 상태(SVCAGREE) 요청 본문
 */
public abstract class StatusPayloadBuilder {

    public static String build(PririRaProtocol.NetworkMode mode, LauncherLocalData ld, LauncherAgreementData ad, String appVersion) {
        if (mode != PririRaProtocol.NetworkMode.DEFAULT || ld == null || ad == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put(LauncherConstants.JSON_KEY_REQUEST_CMD, LauncherConstants.CALLQUEST_REQUEST_COMMAND_SVCAGREE);
            json.put(LauncherConstants.JSON_KEY_CALLED_MDN, ld.getMdn());
            json.put(LauncherConstants.JSON_KEY_LAUNCHER_ID, ld.getLauncherID());
            json.put(LauncherConstants.JSON_KEY_CLIENT_ID, ld.getClientID());
            json.put(LauncherConstants.JSON_KEY_CUSTOMER_NAME, ad.getCustomerName());
            json.put(LauncherConstants.JSON_KEY_SERVICE_AGREEMENT, ad.getAgreeState());
            json.put(LauncherConstants.JSON_KEY_AGREE40_CHECK_TIME, ad.getChangedDate());
            json.put(LauncherConstants.JSON_KEY_LAUNCHER_VERSION, appVersion);
            return PayloadEncoder.encode(json, ld);
        } catch (Exception e) {
            return null;
        }
    }
}
