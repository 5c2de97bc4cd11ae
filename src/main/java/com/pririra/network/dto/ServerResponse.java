package com.pririra.network.dto;

import com.pririra.launcher.LauncherConstants;
import com.pririra.service.callquest.CallQuestServiceData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 런처 서버 응답 (결과 코드, 고객 ID, 관리 번호, 서비스 목록)
 */
public class ServerResponse {

    private final String resultCode;
    private final String countryCode;
    private final String clientId;
    private final String mngNumber;
    private final List<CallQuestServiceData> services = new ArrayList<>();

    public ServerResponse(JSONObject json) {
        resultCode = json.optString(LauncherConstants.JSON_KEY_RESULT_CODE, null);
        countryCode = json.optString(LauncherConstants.JSON_KEY_OPERATOR_CODE, null);
        clientId = json.optString(LauncherConstants.JSON_KEY_CLIENT_ID, null);
        mngNumber = json.optString(LauncherConstants.JSON_KEY_MNG_NUMBER, null);
        JSONArray array = json.optJSONArray(LauncherConstants.JSON_KEY_SERVICE_INFORMATIONS);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    services.add(new CallQuestServiceData(item));
                }
            }
        }
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getClientId() {
        return clientId;
    }

    public String getMngNumber() {
        return mngNumber;
    }

    public List<CallQuestServiceData> getServices() {
        return services;
    }

    public List<CallQuestServiceData> getEntries() {
        return services;
    }
}
