/*
 * Builds the encrypted launcher request body used for push. It follows the agreement builder's
 * pattern but is keyed on a single mdn and carries the launcher ID and push token.
 * buildLauncherJsonForType calls buildLauncherJson only in JSON network mode. That method fills a
 * JSONObject from local data, agreement data and flags, encrypts selected fields individually,
 * then encrypts the serialized whole with true as the last argument. A missing input, another mode
 * or any exception all return null.
 */
package com.pririra.network.dto;

import com.pririra.launcher.data.LauncherAgreementData;
import com.pririra.launcher.data.LauncherLocalData;
import com.pririra.network.PririRaProtocol;
import com.pririra.util.CryptoUtil2;
import com.pririra.util.DebugLog;
import com.pririra.util.StringUtils;

import app.glue.StringDecoder;

import org.json.JSONObject;

public abstract class LauncherPayloadBuilder {
    /**
     * localdata 중 일부 정보사용
     * 암호화 O
     *
     * 		ld 		-로컬데이터
     * 		mdn 	-식별자
     */
    private static String buildLauncherJson(LauncherLocalData ld, LauncherAgreementData ad, String mdn, boolean bLocCfmMdn, boolean bLocAgreeClose,
                                            boolean bCanDrawOverlays, boolean bSms, boolean bGps, boolean bPush, boolean bPhone, String agreeState, String agreeChangeDate, String mdnAgent, JSONObject invokeFinfos) {
        // Only ld and mdn are required. ad is unchecked, so a null ad throws at ad.exists() and
        // the result becomes null through the catch.
        if( ld == null || StringUtils.isEmpty(mdn) ){
            return null;
        }


        JSONObject jsonObject = new JSONObject();

        try {
            DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + ld.getPlatformType());
            DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + ld.getPlatformVer());
            DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + ld.getLauncherID());
            DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + ld.getNetworkOP());
            DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + ld.getModelName());

            // 푸쉬 요청정보 저장
            jsonObject.put(StringDecoder.decode(""), StringDecoder.decode(""));
            // The number, platform fields, launcher ID, network operator and model name are
            // encrypted per field. The invoke method, push token, mdn and launcher version go in
            // as given.
            jsonObject.put(StringDecoder.decode(""), CryptoUtil2.encrypt(ld.getMdn(), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false));
            jsonObject.put(StringDecoder.decode(""), CryptoUtil2.encrypt(ld.getPlatformType(), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false));
            jsonObject.put(StringDecoder.decode(""), CryptoUtil2.encrypt(ld.getPlatformVer(), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false));

            jsonObject.put(StringDecoder.decode(""), ld.getInvokeMethod());

            // The push token is put unconditionally; if it is null, org.json drops the key rather
            // than storing null.
            jsonObject.put(StringDecoder.decode(""), ld.getPNSToken());

            jsonObject.put(StringDecoder.decode(""), CryptoUtil2.encrypt(ld.getLauncherID(), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false));
            jsonObject.put(StringDecoder.decode(""), mdn);
            jsonObject.put(StringDecoder.decode(""), ld.getLauncherVer());


            // Unlike the agreement builder there is no stored management number field, so the
            // client ID is the only field that depends on being non-empty.
            String eClientID = ld.getClientID();
            if(!StringUtils.isEmpty(eClientID)) {
                DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + eClientID);
                jsonObject.put(StringDecoder.decode(""), CryptoUtil2.encrypt(eClientID, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false));
            }

            jsonObject.put(StringDecoder.decode(""), CryptoUtil2.encrypt(ld.getNetworkOP(), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false));

            //modelName 추가
            jsonObject.put(StringDecoder.decode(""), CryptoUtil2.encrypt(ld.getModelName(), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false));

            // agreeState is skipped when empty, while agreeChangeDate is always put.
            if (!StringUtils.isEmpty(agreeState)) {
                jsonObject.put(StringDecoder.decode(""), agreeState);
            }
            jsonObject.put(StringDecoder.decode(""), agreeChangeDate);

            // Each flag is written as one of two decoded strings, not as a JSON boolean.
            jsonObject.put(StringDecoder.decode(""), bLocCfmMdn 	   ? StringDecoder.decode("") : StringDecoder.decode(""));
            jsonObject.put(StringDecoder.decode(""), bCanDrawOverlays   ? StringDecoder.decode("") : StringDecoder.decode(""));

            //오버레이 정보 저장
            String canDrawOverlays = ld.getCanDrawOverlays();
            // The overlay value passes only if it is non-empty and at most one character long. For
            // example "0" is kept, while "false" (five characters) is replaced by the decoded
            // default.
            if(!StringUtils.isEmpty(canDrawOverlays) && canDrawOverlays.length() <= 1) {
                jsonObject.put(StringDecoder.decode(""), canDrawOverlays);
            } else {
                jsonObject.put(StringDecoder.decode(""), StringDecoder.decode(""));
            }

            // The stored agreement state, change date and encrypted customer name are added only
            // when ad.exists() is true.
            if(ad.exists()){
                jsonObject.put(StringDecoder.decode(""), ad.getAgreeState());
                jsonObject.put(StringDecoder.decode(""), ad.getChangedDate());
                jsonObject.put(StringDecoder.decode(""), CryptoUtil2.encrypt(ad.getCustomerName(), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false));
            }

            jsonObject.put(StringDecoder.decode(""), bSms   			? StringDecoder.decode("") : StringDecoder.decode(""));
            jsonObject.put(StringDecoder.decode(""), bGps   			? StringDecoder.decode("") : StringDecoder.decode(""));
            jsonObject.put(StringDecoder.decode(""), bPush  			? StringDecoder.decode("") : StringDecoder.decode(""));
            jsonObject.put(StringDecoder.decode(""), bLocAgreeClose   	? StringDecoder.decode("") : StringDecoder.decode(""));
            jsonObject.put(StringDecoder.decode(""), bPhone 			? StringDecoder.decode("") : StringDecoder.decode(""));

            // mdnAgent is added only when non-empty, and invokeFinfos only when non-null, nested
            // as an object.
            if (!StringUtils.isEmpty(mdnAgent)) {
                jsonObject.put(StringDecoder.decode(""), mdnAgent);
            }


            if(invokeFinfos != null ){
                jsonObject.put(StringDecoder.decode(""), invokeFinfos);
            }


            // After logging, the serialized object is encrypted as a whole with true as the last
            // argument, and that string is returned directly.
            DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + jsonObject);

            //암호화 수행.
            return CryptoUtil2.encrypt(jsonObject.toString() , StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), true);

        } catch (Exception ignored) {
        }

        // Only reached after an exception; the cause is discarded.
        return null;
    }
    /**
     * 연결방식에 따른 inappPayload
     * 푸쉬용도
     */
    public static String buildLauncherJsonForType(PririRaProtocol.NetworkMode type, LauncherLocalData ld, LauncherAgreementData ad, String mdn, boolean bLocCfmMdn, boolean bLocAgreeClose
            , boolean bCanDrawOverlays, boolean bSms , boolean bGps , boolean bPush , boolean bPhone, String agreeState, String agreeChangeDate, String mdnAgent, JSONObject invokeFinfos) {
        String authPayload = null;

        // Any mode other than JSON returns null without building anything.
        if (type == PririRaProtocol.NetworkMode.JSON) {
            authPayload = buildLauncherJson(ld, ad, mdn, bLocCfmMdn, bLocAgreeClose, bCanDrawOverlays, bSms, bGps, bPush, bPhone, agreeState, agreeChangeDate, mdnAgent, invokeFinfos);
        }

        return authPayload;
    }
}
