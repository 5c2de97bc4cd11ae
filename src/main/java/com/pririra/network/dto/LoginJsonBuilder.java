/*
 * Builds the login request body as a plain, unencrypted JSON string holding fixed decoded fields,
 * the given mdn and a request timestamp. buildJsonForType calls buildJson only in JSON network
 * mode and otherwise returns null.
 */
package com.pririra.network.dto;

import com.pririra.network.PririRaProtocol;
import com.pririra.util.DebugLog;
import com.pririra.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.glue.StringDecoder;

import org.json.JSONObject;

//로그인 생성기
public abstract class LoginJsonBuilder {
    private static String buildJson(String mdn) {
		if(StringUtils.isEmpty(mdn)) return null;

		//JSON생성
		JSONObject jsonObject = new JSONObject();
		try {
			DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + mdn);
			DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
			//로그인정보 저장
			jsonObject.put(StringDecoder.decode(""), StringDecoder.decode(""));
			jsonObject.put(StringDecoder.decode(""), StringDecoder.decode(""));
			jsonObject.put(StringDecoder.decode(""), mdn);

			// The timestamp is the current time formatted by two patterns in the Korean locale,
			// concatenated with the date part first and the time part second.
			Date today = new Date(System.currentTimeMillis());
			SimpleDateFormat month = new SimpleDateFormat(StringDecoder.decode(""), Locale.KOREA);
			SimpleDateFormat hour = new SimpleDateFormat(StringDecoder.decode(""), Locale.KOREA);

			String date = month.format(today);
			String time = hour.format(today);

			String reqDateTime = date+time;
			// The timestamp key is added only when the concatenation is non-empty.
			if(!StringUtils.isEmpty(reqDateTime)) {
				jsonObject.put(StringDecoder.decode(""), reqDateTime);
			}

			DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + jsonObject);
	        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + jsonObject);
			return jsonObject.toString();

		} catch (Exception ignored) {
		}

		// Reached only if building threw; an empty mdn returns null earlier.
		return null;
    }
    public static String buildJsonForType(PririRaProtocol.NetworkMode type, String mdn) {
        String authPayload = null;

        if (type == PririRaProtocol.NetworkMode.JSON) {
            authPayload = buildJson(mdn);
        }
        return authPayload;
    }
}
