/*
 * Reads an Intent's extras into one WVPayloadData and returns a string status from parseIntent.
 * The extras must carry a type equal to one fixed value and an action key listed in
 * allowedActions, compared case-insensitively; both are stored on the payload. Keys starting with
 * a fixed prefix go to parseBundle, which decrypts one extra with CryptoUtil2 and copies fields
 * from the resulting JSON, while other keys copy fields straight from the extras. Both paths
 * reject the result unless url, title, token and subText are non-blank. The payload is created
 * once in the constructor and filled in place, so getPayload also shows fields set before a failed
 * parse.
 */
package com.pririra.service.visualars.webview;

import android.content.Intent;
import android.os.Bundle;

import com.pririra.util.CryptoUtil2;
import com.pririra.util.DebugLog;
import com.pririra.util.StringUtils;

import static app.glue.StringDecoder.decode;

import org.json.JSONObject;

public class WVIntentParser {
	public static final String KEY_TYPE = decode("");
	public static final String KEY_FROM = decode("");
	public static final String KEY_ID = decode("");
	public static final String KEY_CODE = decode("");
	public static final String KEY_MODE = decode("");
	public static final String KEY_JSON = decode("");
	public static final String KEY_QUERY = decode("");
	public static final String KEY_HOST = decode("");
	public static final String KEY_URL = decode("");
	public static final String KEY_DATA = decode("");
	public static final String KEY_NAME = decode("");
	public static final String KEY_KIND = decode("");
	public static final String KEY_RESULT = decode("");
	public static final String KEY_OPTION = decode("");
	public static final String KEY_VERSION = decode("");
	public static final String KEY_PATH = decode("");
	public static final String KEY_LABEL = decode("");
	public static final String KEY_EXTRA = decode("");
	public static final String KEY_GROUP = decode("");
	/**
	 * isAllowedAction accepts a key only if it equals one of these entries, ignoring case.
	 */
	public static final String[] allowedActions = {
		decode(""),
		decode("")
	};
	
	private final Intent intent;
	private WVPayloadData payload = null;
	
	public WVIntentParser(Intent intent) {
		this.intent = intent;
		payload = new WVPayloadData();
	}
	
	/**
	 * Each early return gives a status string; fields already copied stay on the payload when a
	 * later step fails.
	 */
	private String parseBundle(Bundle bundle) {
		if(bundle == null) {
			return decode("");
		}
		
		DebugLog.debug(decode(""), decode("") + bundle);

		String cipherText = bundle.getString(decode(""));
		if(StringUtils.isBlank(cipherText)) {
			return decode("");
		}
		// A blank decryption result is handled like missing input and returns before any JSON
		// parsing.
		String plainText = CryptoUtil2.decrypt(cipherText, null, decode(""), decode(""));
		try {
			if(StringUtils.isBlank(plainText)) {
				return decode("");
			}
			// Any exception while parsing or reading the JSON, such as malformed text, is logged
			// and ends in the catch's status return.
			JSONObject obj = new JSONObject(plainText);
			if(obj.has(decode(""))) {
				payload.setMessageId(obj.getString(decode("")));
			}
			if(obj.has(decode(""))) {
				payload.setUrl(obj.getString(decode("")));
			}
			if(obj.has(decode(""))) {
				payload.setTitle(obj.getString(decode("")));
			}
			if(obj.has(decode(""))) {
				payload.setToken(obj.getString(decode("")));
			}
			if(obj.has(decode(""))) {
				payload.setSubText(obj.getString(decode("")));
			}
			if(obj.has(decode(""))) {
				payload.setCategory(obj.getString(decode("")));
			}
			if(obj.has(decode(""))) {
				payload.setStatus(obj.getString(decode("")));
			}
			// message, prompt and memo always get a value, falling back to a default when the key
			// is absent; the other fields keep whatever they held.
			if(obj.has(decode(""))) {
				payload.setMessage(obj.getString(decode("")));
			} else {
				payload.setMessage(decode(""));
			}
			if(obj.has(decode(""))) {
				payload.setPrompt(obj.getString(decode("")));
			} else {
				payload.setPrompt(decode(""));
			}
			if(obj.has(decode(""))) {
				payload.setMemo(obj.getString(decode("")));
			} else {
				payload.setMemo(decode(""));
			}
			if(obj.has(decode(""))) {
				payload.setChannel(obj.getString(decode("")));
			}
			if(obj.has(decode(""))) {
				payload.setTarget(obj.getString(decode("")));
			}
			if(obj.has(decode(""))) {
				payload.setDetail(obj.getString(decode("")));
			}
			if(obj.has(decode(""))) {
				payload.setSource(obj.getString(decode("")));
			}
			if(obj.has(decode(""))) {
				payload.setLabel(obj.getString(decode("")));
			}
			if(obj.has(decode(""))) {
				payload.setExtra(obj.getString(decode("")));
			}
		} catch(Exception e) {
			DebugLog.printStack(e);
			return decode("");
		}
		
		// The same four-field check as the direct-extras path in parseIntent.
		if(StringUtils.isBlank(payload.getUrl()) ||
				StringUtils.isBlank(payload.getTitle()) ||
				StringUtils.isBlank(payload.getToken()) ||
				StringUtils.isBlank(payload.getSubText())) {
			return decode("");
		}
		
		return decode("");
	}
	
	
	
	/**
	 * Null is rejected; otherwise a linear scan over allowedActions.
	 */
	private boolean isAllowedAction(String action) {
		if(action == null) {
			return false;
		}
		for(String key : allowedActions) {
			if(key.equalsIgnoreCase(action)) {
				return true;
			}
		}
		return false;
	}
	
	public WVPayloadData getPayload() {
		return payload;
	}
	
	public String parseIntent() {
		if(intent == null) {
			return decode("");
		}
		
		Bundle bundle = intent.getExtras();
		if(bundle == null) {
			return decode("");
		}
		
		String type = bundle.getString(decode(""));
		// The type is checked and stored before the action key, so a bad key still leaves the type
		// on the payload.
		if(StringUtils.isBlank(type) || !decode("").equalsIgnoreCase(type)) {
			return decode("");
		}
		payload.setType(type);
		
		String key = bundle.getString(decode(""));
		if(StringUtils.isBlank(key) || !isAllowedAction(key)) {
			return decode("");
		}
		payload.setSessionKey(key);
		
		// The prefix alone picks the decrypting path; type and session key are already stored by
		// now.
		if(key.startsWith(decode(""))) {
			return parseBundle(bundle);
		}

		// Bundle.getString returns null for an absent extra, so a missing field passes null to its
		// setter.
		payload.setMessageId(bundle.getString(decode("")));
		payload.setUrl(bundle.getString(decode("")));
		payload.setTitle(bundle.getString(decode("")));
		payload.setToken(bundle.getString(decode("")));
		payload.setSubText(bundle.getString(decode("")));
		payload.setCategory(bundle.getString(decode("")));
		payload.setStatus(bundle.getString(decode("")));
		
		String message = bundle.getString(decode(""));
		// A blank message is replaced with a default, so this field is never passed null here.
		if(StringUtils.isBlank(message)) {
			payload.setMessage(decode(""));
		} else {
			payload.setMessage(message);
		}
		
		if(StringUtils.isBlank(payload.getUrl()) ||
				StringUtils.isBlank(payload.getTitle()) ||
				StringUtils.isBlank(payload.getToken()) ||
				StringUtils.isBlank(payload.getSubText())) {
			return decode("");
		}
		
		return decode("");
	}

}
