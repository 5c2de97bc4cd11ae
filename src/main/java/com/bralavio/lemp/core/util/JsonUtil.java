/*
 * Builds request messages shaped as a JSON object that holds a "header" object and a "body"
 * object. Each part is created on first use and reused afterwards, so the helpers can be chained
 * in any order. Every helper mutates and returns the object it was given, or a new one when given
 * null, so callers must keep the returned reference. It also flattens a Map or SharedPreferences
 * into a JSON object of string values.
 */
package com.bralavio.lemp.core.util;

import android.content.SharedPreferences;

import com.bralavio.lemp.core.util.log.Logger;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JsonUtil
 * Json에 관련된 유틸 Class임
 *
 */
public class JsonUtil {

	private static final String TAG = "JsonUtil";

	/**
	 * Request Header의 data를 return값으로 넘겨줌
	 * @param jobj
	 * @param trcode
	 * @param loginSessionId
	 * @return
	 * @throws JSONException
	 */
	public static JSONObject addRequestHeader(JSONObject jobj, String trcode, String loginSessionId) throws JSONException {
		JSONObject					header		= null;

		// JSONObject가 NULL일 때, new
		if(jobj == null) {
			jobj	= new JSONObject();
		}

		try {
			// Header가 있을 때, 반영
			if(jobj.has("header")) {
				// getJSONObject throws JSONException when "header" exists but is not an object,
				// and that exception is printed and rethrown.
				header	= jobj.getJSONObject("header");
			}
			// header가 없을 때는 New
			else {
				header	= new JSONObject();
				jobj.put("header", 				header);
			}

			// Every call overwrites all header fields, so a second call keeps only its own trcode
			// and session id and resets the fixed defaults of a successful, unencrypted request.
			header.put("login_session_id", 	loginSessionId);
			header.put("trcode", 			trcode);
			header.put("message_version",	"1.0.1");				// Constant
			header.put("result",			true);
			header.put("error_code",		"");
			header.put("error_text",		"");
			header.put("info_text",			"");
			header.put("is_cryption",		false);

		} catch (JSONException e) {
			e.printStackTrace();

			// JSONException이 발생했으므로 Throw함
			throw e;
		}

		return jobj;
	}
	
	/**
	 * Request Body에 key를 값을 추가함
	 * @param jobj
	 * @param key
	 * @param value
	 * @return
	 * @throws JSONException
	 */
	public static JSONObject addRequestBody(JSONObject jobj, String key, String value) throws JSONException {
		JSONObject			requestBody		= null;

		// JSONObject가 NULL일 때, new
		if(jobj == null)
			jobj 	= new JSONObject();

		// Response body에 설정할 것이 없을 수 있기 때문에 JSONObject를 만듦
		try {
			if(jobj.has("body")) {
				requestBody = jobj.getJSONObject("body");
			} else {
				requestBody	= new JSONObject();
				jobj.put("body", requestBody);
			}

			// A null value is stored as "" so the key is always present, because org.json's put
			// with a null value removes the key instead.
			requestBody.put(key, (value == null) ? "" : value);
		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}

		return jobj;
	}

	/**
	 * Request Body에 key값을 integer형식으로 추가함
	 * @param jobj
	 * @param key
	 * @param value
	 * @return
	 * @throws JSONException
	 */
	public static JSONObject addRequestBody(JSONObject jobj, String key, int value) throws JSONException {
		JSONObject			requestBody		= null;

		// JSONObject가 NULL일 때, new
		if(jobj == null)
			jobj 	= new JSONObject();

		// Response body에 설정할 것이 없을 수 있기 때문에 JSONObject를 만듦
		try {
			if(jobj.has("body")) {
				requestBody = jobj.getJSONObject("body");
			} else {
				requestBody	= new JSONObject();
				jobj.put("body", requestBody);
			}

			// The int is stored as a JSON number, not as a string, unlike the String overload.
			requestBody.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}

		return jobj;
	}

	/**
	 * Request Body에 key값을 boolean형식으로 추가함
	 * @param jobj
	 * @param key
	 * @param value
	 * @return
	 * @throws JSONException
	 */
	public static JSONObject addRequestBody(JSONObject jobj, String key, boolean value) throws JSONException {
		JSONObject			requestBody		= null;

		// JSONObject가 NULL일 때, new
		if(jobj == null)
			jobj 	= new JSONObject();

		// Response body에 설정할 것이 없을 수 있기 때문에 JSONObject를 만듦
		try {
			if(jobj.has("body")) {
				requestBody = jobj.getJSONObject("body");
			} else {
				requestBody	= new JSONObject();
				jobj.put("body", requestBody);
			}

			// The boolean is stored as a JSON boolean, and an existing key of the same name is
			// replaced.
			requestBody.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}

		return jobj;
	}

	public static JSONObject getMapToJson(Map value) throws JSONException{

		// 새로 JSONObject를 만듦.
		JSONObject		jsonObject	= new JSONObject();


		Set<Map.Entry> set = null;

		set = value.entrySet();

		for (Map.Entry entry : set) {

			// Values are stored through toString, so Integer 5 becomes "5". A null key or value
			// throws NullPointerException, and keys whose toString collides, such as 1 and "1",
			// keep the later entry.
			jsonObject.put(entry.getKey().toString(), entry.getValue().toString());

			// Pairs are logged only while Logger.LogLevel is below 3.
			if(Logger.LogLevel < 3)
				Logger.i(TAG, entry.getKey() + " : " + entry.getValue());
		}

		return jsonObject;
	}

	public static JSONObject getPreferencesToJson(SharedPreferences pref) throws JSONException{

		// getAll includes string-set preferences, which end up as their toString form, for example
		// "[a, b]".
		return getMapToJson(pref.getAll());
	}

}
