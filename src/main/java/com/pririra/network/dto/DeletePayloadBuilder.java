package com.pririra.network.dto;

import com.pririra.launcher.LauncherConstants;
import com.pririra.launcher.data.LauncherLocalData;
import com.pririra.network.PririRaProtocol;

import org.json.JSONObject;

/**
 * 탈퇴(DELETE) 요청 본문
 */
public abstract class DeletePayloadBuilder {

    public static String build(PririRaProtocol.NetworkMode mode, LauncherLocalData ld, String phoneNumber, String appVersion) {
        if (mode != PririRaProtocol.NetworkMode.DEFAULT || ld == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put(LauncherConstants.JSON_KEY_REQUEST_CMD, LauncherConstants.CALLQUEST_REQUEST_COMMAND_DELETE);
            json.put(LauncherConstants.JSON_KEY_CALLED_MDN, phoneNumber);
            json.put(LauncherConstants.JSON_KEY_LAUNCHER_ID, ld.getLauncherID());
            json.put(LauncherConstants.JSON_KEY_CLIENT_ID, ld.getClientID());
            json.put(LauncherConstants.JSON_KEY_LAUNCHER_VERSION, appVersion);
            return PayloadEncoder.encode(json, ld);
        } catch (Exception e) {
            return null;
        }
    }
}
