/*
 * Builds the encrypted body for a web view request from local device data, the web view payload,
 * session info and optional markup. buildPayloadForType forwards to buildPayload only in JSON
 * network mode. That method puts every field unencrypted into one JSONObject, stamps the current
 * date, and encrypts the serialized whole with CryptoUtil2.encrypt. Null inputs, another mode or
 * any exception give null.
 */
package com.pririra.network.dto;

import com.pririra.launcher.data.LauncherLocalData;
import com.pririra.network.PririRaProtocol;
import com.pririra.service.visualars.webview.WVPayloadData;
import com.pririra.util.CryptoUtil2;
import com.pririra.util.DebugLog;
import com.pririra.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

import app.glue.StringDecoder;

import org.json.JSONObject;

//WvPayload
public abstract class WvPayloadJsonBuilder {
    /**
     * localdata 중 일부 정보사용<br>
     */
    private static String buildPayload(LauncherLocalData ld, WVPayloadData wvPayload, SessionInfo sessionInfo, String xhtml) {
        // ld, sessionInfo and wvPayload are all dereferenced below, so each must be present; only
        // xhtml is optional.
        if (ld == null || sessionInfo == null || wvPayload == null){
            return null;
        }
		
        JSONObject payloadJson = new JSONObject();
		
        try {
            DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + sessionInfo.getSessionId());
            DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + wvPayload.getRequestId());
            DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + ld.getPlatformType());
            DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + ld.getLauncherID());

            // Unlike the agreement and launcher builders, no field here is encrypted on its own;
            // only the final string is.
            payloadJson.put(StringDecoder.decode(""), StringDecoder.decode(""));
            payloadJson.put(StringDecoder.decode(""), sessionInfo.getSessionId());
            payloadJson.put(StringDecoder.decode(""), ld.getMdn());
            payloadJson.put(StringDecoder.decode(""), wvPayload.getRequestId());
            payloadJson.put(StringDecoder.decode(""), ld.getPlatformType());
            payloadJson.put(StringDecoder.decode(""), ld.getPlatformVer());
            payloadJson.put(StringDecoder.decode(""), ld.getLauncherID());
            payloadJson.put(StringDecoder.decode(""), ld.getLauncherVer());
            payloadJson.put(StringDecoder.decode(""), ld.getModelName());

            // The current millisecond time is boxed as a Long, which DateFormat.format accepts as
            // a Number, and is formatted with the decoded pattern in the Korean locale.
            SimpleDateFormat months = new SimpleDateFormat(StringDecoder.decode(""), Locale.KOREA);
            String currentDate = months.format(System.currentTimeMillis());

            payloadJson.put(StringDecoder.decode(""), currentDate);
            payloadJson.put(StringDecoder.decode(""), wvPayload.getRequestData());
            
            // Session values are put as returned; with org.json a null getter result removes its
            // key rather than storing null.
            payloadJson.put(StringDecoder.decode(""), sessionInfo.getUseGa());
            payloadJson.put(StringDecoder.decode(""), sessionInfo.getServiceCode());
            payloadJson.put(StringDecoder.decode(""), sessionInfo.getServiceName());
            payloadJson.put(StringDecoder.decode(""), sessionInfo.getCallType());
            payloadJson.put(StringDecoder.decode(""), sessionInfo.getChannel());
            payloadJson.put(StringDecoder.decode(""), sessionInfo.getMenuCode());
            
            payloadJson.put(StringDecoder.decode(""), sessionInfo.getExtra());
            
            // The markup is attached only when it is non-empty.
            if(!StringUtils.isEmpty(xhtml)){
                payloadJson.put(StringDecoder.decode(""), xhtml);
            }
            
            DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + payloadJson);

            // The whole object is encrypted with true as the last argument, the same final step as
            // the other builders.
            String payloadContents = CryptoUtil2.encrypt(payloadJson.toString(),StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),true);

            return payloadContents;
        } catch (Exception ignored) {
        }
        // Returned when an exception was caught above.
        return null;
    }
    /**
     * 연결방식에 따른 payload 생성
     */
    public static String buildPayloadForType(PririRaProtocol.NetworkMode type, WVPayloadData wvPayload, LauncherLocalData ld,
            SessionInfo sessionInfo, String xhtml) {
        String authPayload = null;

        if (type == PririRaProtocol.NetworkMode.JSON) {
            authPayload = buildPayload(ld, wvPayload, sessionInfo, xhtml);
        }

        return authPayload;
    }
}
