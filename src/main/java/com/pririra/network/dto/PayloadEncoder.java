package com.pririra.network.dto;

import com.pririra.launcher.data.LauncherLocalData;
import com.pririra.util.CryptoUtil2;

import org.json.JSONObject;

/**
 * 요청 본문 JSON 을 단말 정보로 암호화한다 (PayloadBuilder 와 같은 방식).
 */
final class PayloadEncoder {

    private PayloadEncoder() {
    }

    static String encode(JSONObject json, LauncherLocalData ld) {
        return CryptoUtil2.encrypt(json.toString(), null, ld.getLauncherID(), ld.getClientID(), true);
    }
}
