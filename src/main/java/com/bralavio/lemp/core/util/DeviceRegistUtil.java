/*
 * Keeps device-registration state in the preferences returned by LPCManager.getPref and builds the
 * registration request message. isResisted reports registered whenever any non-empty value is
 * stored under DEVICE_REGIST, which the one-argument setRestryConfig writes. The two-argument
 * overload stores the device type and manual number under their own keys. LPCInit.context must be
 * set before any of these methods run.
 */
package com.bralavio.lemp.core.util;

import android.content.SharedPreferences;

import com.bralavio.lemp.core.application.LPCInit;
import com.bralavio.lemp.core.manager.LPCManager;
import com.bralavio.lemp.core.util.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRegistUtil {

	private static final String TAG = "DeviceRegistUtil";
	public static final String DEVICE_REGIST = "DEVICE_REGIST";
	public static final String DEVICE_TYPE = "DEVICE_TYPE";
	public static final String MANUAL_NUMBER = "MANUAL_NUMBER";

	/**
	 * 장치등록 기록이 있는지 판단한다.
	 * @return
	 */
	public static boolean isResisted(){
		boolean res = false;
		SharedPreferences pref = LPCManager.getPref(LPCInit.context);
		String value = pref.getString(DEVICE_REGIST, "");
		// A missing key reads as "", so a value that was never set and one set to empty both count
		// as not registered.
		if(value.equals("")){
			res = false;
		}else{
			res = true;
		}
		return res;
	}

	/**
	 * Registration을 요청하는 request데이터를 생성한다.
	 * @param phoneNumber
	 * @param authNo
	 * @param deviceId
	 * @return
	 */
	public static JSONObject makeActivationTR(String phoneNumber, String authNo, String deviceId){
		JSONObject res = null;
		try {
			// Starting from null, this yields {"header":{...trcode "ZZ0005", session "1"}}, and
			// each following call adds a key to the shared "body" object.
			res = JsonUtil.addRequestHeader(null, "ZZ0005", "1");
			res = JsonUtil.addRequestBody(res, "phone_number", phoneNumber);
			res = JsonUtil.addRequestBody(res, "auth_no", authNo);
			res = JsonUtil.addRequestBody(res, "device_id", deviceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.i(TAG, res.toString());
		return res;
	}

	/**
	 * 장치등록 기록을 저장한다.
	 * @param value
	 */
	public static void setRestryConfig(String value){
		SharedPreferences pref = LPCManager.getPref(LPCInit.context);
		// commit writes synchronously and returns a success flag, which is ignored here.
		pref.edit().putString(DEVICE_REGIST, value).commit();
	}

	/**
	 * 등록을 요청하기 위한 정보를 기록한다.
	 * @param deviceType
	 * @param manualNumber
	 */
	public static void setRestryConfig(String deviceType, String manualNumber){
		SharedPreferences pref = LPCManager.getPref(LPCInit.context);
		pref.edit().putString(DEVICE_TYPE, deviceType).commit();
		// Each key is committed in its own edit, so the code makes two separate writes in order.
		pref.edit().putString(MANUAL_NUMBER, manualNumber).commit();
	}

}
