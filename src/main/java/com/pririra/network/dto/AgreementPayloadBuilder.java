/*
 * Builds the encrypted agreement request body for a phone user. buildAgreementJsonForType is the
 * public entry and calls buildAgreementJson only in JSON network mode. That method fills a
 * JSONObject from the local data, the agreement data and the caller's flags, passing selected
 * fields one by one through CryptoUtil2.encrypt. It then encrypts the whole serialized object
 * again, with true as the last argument, and returns that string. A missing required input,
 * another mode or any exception all yield null, so callers must treat null as failure.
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

public abstract class AgreementPayloadBuilder {
    /**
     * localdata 중 일부 정보사용<br>
     * 암호화O
     *
     * @param ld 	-로컬데이터
     */
    private static String buildAgreementJson(LauncherLocalData ld, LauncherAgreementData ad , String phoneNum, String mgmtNum, String clientID, boolean bLocCfmMdn, boolean bLocAgreeClose,
                                             boolean bCanDrawOverlays, boolean bSms, boolean bGps, boolean bPush, boolean bPhone, String agreeState, String agreeChangeDate, String mdnAgent, JSONObject invokeFinfos) {
        // The local data, phone number and management number are required, and nothing is built if
        // any is missing. ad is not checked here: a null ad makes ad.exists() throw below, and the
        // catch turns that into a null result.
        if( ld == null ||  StringUtils.isEmpty(phoneNum) ||  StringUtils.isEmpty(mgmtNum) ){
            return null;
        }


        JSONObject jsonObject = new JSONObject();

        try {
            DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + ld.getPlatformType());
            DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + ld.getPlatformVer());
            DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + mgmtNum);
            DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + ld.getNetworkOP());
            DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + ld.getModelName());

            // 문자/푸쉬 수신 동의 요청정보 저장
            jsonObject.put(StringDecoder.decode(""), StringDecoder.decode(""));
            // The number, platform type and version go through CryptoUtil2.encrypt with false as
            // the last argument. The invoke method, phone number, client ID and launcher version
            // are stored as given.
            jsonObject.put(StringDecoder.decode(""), CryptoUtil2.encrypt(ld.getMdn(), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false));
            jsonObject.put(StringDecoder.decode(""), CryptoUtil2.encrypt(ld.getPlatformType(), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false));
            jsonObject.put(StringDecoder.decode(""), CryptoUtil2.encrypt(ld.getPlatformVer(), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false));

            jsonObject.put(StringDecoder.decode(""), ld.getInvokeMethod());

            jsonObject.put(StringDecoder.decode(""), phoneNum);
            jsonObject.put(StringDecoder.decode(""), CryptoUtil2.encrypt(mgmtNum, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false));
            jsonObject.put(StringDecoder.decode(""), clientID);

            jsonObject.put(StringDecoder.decode(""), ld.getLauncherVer());

            // The stored client ID is added only when non-empty, so the server may receive the
            // body without this key.
            String eClientID = ld.getClientID();
            if(!StringUtils.isEmpty(eClientID)) {
                DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + eClientID);
                jsonObject.put(StringDecoder.decode(""), CryptoUtil2.encrypt(eClientID, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false));
            }

            jsonObject.put(StringDecoder.decode(""), CryptoUtil2.encrypt(ld.getNetworkOP(), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false));

            // An empty stored management number leaves its key out, even though the mgmtNum
            // argument was already put above.
            String eMgnNum = ld.getMngNumber();
            if(!StringUtils.isEmpty(eMgnNum)) {
                DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + eMgnNum);
                jsonObject.put(StringDecoder.decode(""), CryptoUtil2.encrypt(eMgnNum, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false));
            }
            //modelName 추가
            jsonObject.put(StringDecoder.decode(""), CryptoUtil2.encrypt(ld.getModelName(), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false));


            // agreeState is skipped when empty, while agreeChangeDate is always put; with org.json
            // a null value removes the key instead of storing null.
            if (!StringUtils.isEmpty(agreeState)) {
                jsonObject.put(StringDecoder.decode(""), agreeState);
            }
            jsonObject.put(StringDecoder.decode(""), agreeChangeDate);	//알림동의 변경일

            String canDrawOverlays = ld.getCanDrawOverlays();	 //오버레이 권한
            // Only a non-empty overlay value of at most one character is passed through. For
            // example "1" is kept, but "true" (four characters) or an empty value falls back to
            // the decoded default.
            if(!StringUtils.isEmpty(canDrawOverlays) && canDrawOverlays.length() <= 1) {
                jsonObject.put(StringDecoder.decode(""), canDrawOverlays);
            } else {
                jsonObject.put(StringDecoder.decode(""), StringDecoder.decode(""));
            }


            // Each boolean flag becomes one of two decoded strings rather than a JSON boolean.
            jsonObject.put(StringDecoder.decode(""), bLocCfmMdn ? StringDecoder.decode("") : StringDecoder.decode(""));	    //전화번호 본인인증 성공여부
            jsonObject.put(StringDecoder.decode(""), bCanDrawOverlays ? StringDecoder.decode("") : StringDecoder.decode(""));	//오버레이 권한 취득

            // The stored agreement state, change date and encrypted customer name are added only
            // when ad.exists() is true; otherwise the body carries just the caller's agreement
            // arguments.
            if(ad.exists()){
                jsonObject.put(StringDecoder.decode(""), ad.getAgreeState());
                jsonObject.put(StringDecoder.decode(""), ad.getChangedDate());
                jsonObject.put(StringDecoder.decode(""), CryptoUtil2.encrypt(ad.getCustomerName(), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false));
            }

            jsonObject.put(StringDecoder.decode(""), bSms   			? StringDecoder.decode("") : StringDecoder.decode(""));	//문자 수신 동의
            jsonObject.put(StringDecoder.decode(""), bGps   			? StringDecoder.decode("") : StringDecoder.decode(""));	//GPS수신 동의
            jsonObject.put(StringDecoder.decode(""), bPush  			? StringDecoder.decode("") : StringDecoder.decode(""));	//푸시 수신 동의
            jsonObject.put(StringDecoder.decode(""), bLocAgreeClose ? StringDecoder.decode("") : StringDecoder.decode(""));	//알림동의 창닫기 터치여부
            jsonObject.put(StringDecoder.decode(""), bPhone 			? StringDecoder.decode("") : StringDecoder.decode(""));	//전화번호 저장

            // mdnAgent is optional; invokeFinfos, when present, is nested as a JSON object, not a
            // string.
            if (!StringUtils.isEmpty(mdnAgent)) {
                jsonObject.put(StringDecoder.decode(""), mdnAgent);
            }


            if(invokeFinfos != null ){
                jsonObject.put(StringDecoder.decode(""), invokeFinfos);
            }





            DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + jsonObject);

            //암호화 수행.
            String dJson = CryptoUtil2.encrypt(jsonObject.toString(), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), true);

            return dJson;
        } catch (Exception ignored) {
        }

        // Reached only when something above threw, such as a failed encryption or a JSON error;
        // the cause is dropped.
        return null;
    }
    /**
     * 데이터 생성기
     */
    public static String buildAgreementJsonForType(PririRaProtocol.NetworkMode type, LauncherLocalData ld, LauncherAgreementData ad, String phoneNum, String mgnNum
            , boolean bLocCfmMdn, boolean bLocAgreeClose, boolean bCanDrawOverlays
            , boolean bSms, boolean bGps, boolean bPush, boolean bPhone, String clientID, String agreeState, String agreeChangeDate, String mdnAgent, JSONObject invokeFinfos) {
        String authPayload = null;

        // Any mode other than JSON leaves authPayload null, so the caller gets null without
        // anything being built.
        if (type == PririRaProtocol.NetworkMode.JSON) {
            authPayload = buildAgreementJson(ld, ad, phoneNum, mgnNum, clientID, bLocCfmMdn, bLocAgreeClose, bCanDrawOverlays, bSms, bGps, bPush, bPhone, agreeState, agreeChangeDate, mdnAgent, invokeFinfos);
        }

        return authPayload;
    }
}
