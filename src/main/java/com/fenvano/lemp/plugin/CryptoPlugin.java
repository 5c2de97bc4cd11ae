/*
 * Encrypts or decrypts a string for a plugin request with AES in CBC mode and PKCS5 padding,
 * returning Base64 ciphertext or UTF-8 plaintext through the listener callback. executeWithParam
 * first overwrites the shared static key with the device's Android ID. It then reads callback,
 * type and data from the "param" object and dispatches to encrypt or decrypt. Both directions use
 * that key and the same fixed IV, so text encrypted on one device decrypts only with that device's
 * ID.
 */
package com.fenvano.lemp.plugin;

import android.provider.Settings;
import android.util.Base64;

import com.fenvano.lemp.util.ExceptionLogger;
import com.bralavio.lemp.core.plugin.LPCPlugin;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class CryptoPlugin extends LPCPlugin {

	static String aesKey = "12345678901234567890123456789012";
	/**
	 * These are static, so they persist across calls and instances: a request that omits callback,
	 * type or data reuses the value from the previous request.
	 */
	private static String callbackName = "";
	private static String type = "";
	private static String data = "";
	JSONObject resultObject = null;

	/**
	 * Sixteen bytes, matching the AES block size that CBC requires of the IV.
	 */
	public final static byte[] zeroIv = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	public static String encrypt(String eString) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte[] eInput = eString.getBytes("UTF-8");
		IvParameterSpec ivSpec = new IvParameterSpec(zeroIv);
		// The key's UTF-8 byte length must be 16, 24 or 32, or init throws InvalidKeyException,
		// which executeWithParam catches and logs.
		SecretKeySpec newKey = new SecretKeySpec(aesKey.getBytes("UTF-8"), "AES");
		Cipher cipher;
		cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, newKey, ivSpec);
		byte[] encrypted = cipher.doFinal(eInput);
		return Base64.encodeToString(encrypted, Base64.DEFAULT);
	}

	public static String decrypt(String dString) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte[] dInput = Base64.decode(dString, Base64.DEFAULT);
		IvParameterSpec ivSpec = new IvParameterSpec(zeroIv);
		SecretKeySpec newKey = new SecretKeySpec(aesKey.getBytes("UTF-8"), "AES");
		Cipher cipher;
		cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, newKey, ivSpec);
		// A wrong key or altered ciphertext usually fails here with BadPaddingException instead of
		// returning text.
		return (new String(cipher.doFinal(dInput), "UTF-8"));
	}

	@Override
	protected void executeWithParam(JSONObject jsonObject) {
		// the device's Android ID serves as the AES key
		String androidID = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
		aesKey = androidID;

		String result = "";
		String key = "";

		try {
			resultObject = new JSONObject();

			if (jsonObject.has("param")) {
				JSONObject param = jsonObject.getJSONObject("param");

				if (param.has("callback"))
					callbackName = param.getString("callback");
				if (param.has("type"))
					type = param.getString("type");
				if (param.has("data"))
					data = param.getString("data");

				// A type other than "encode" or "decode" still sends a callback, with an empty
				// result.
				if (type.equals("encode"))
					result = encrypt(data);
				else if (type.equals("decode"))
					result = decrypt(data);
				else
					result = "";

				// Base64.DEFAULT wraps its output into lines, so the separators are stripped to
				// return one continuous string.
				if (type.equals("encode"))
					result = result.replaceAll(System.getProperty("line.separator"), "");

				resultObject.put("result", key + result);

				listener.resultCallback("callback", callbackName, resultObject);
			}
		} catch (Exception e) {
			ExceptionLogger.logException(CryptoPlugin.class.getSimpleName(), e);
		}
	}

}
