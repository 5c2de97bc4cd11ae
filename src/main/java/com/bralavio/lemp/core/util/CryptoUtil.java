/*
 * Encrypts and decrypts strings with AES/CBC/PKCS5Padding and exchanges the ciphertext as Base64.
 * The key string is Base64-decoded into the AES key, and its first 16 characters, taken as raw
 * bytes, form the IV, so both sides must use exactly the same key string. A 44-character Base64
 * key decodes to 32 bytes and selects AES-256, while 16 or 24 decoded bytes would select AES-128
 * or AES-192.
 */
package com.bralavio.lemp.core.util;

import com.bralavio.lemp.core.util.log.Logger;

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

import org.apache.commons.codec.binary.Base64;

public class CryptoUtil {

	/**
	 * AES256 으로 암호화한다.
	 * @param cipherKey
	 * 암호키(32바이트)
	 * @param body
	 * 암호화하고자하는 문자열
	 * @return
	 */
	public static String encodeAES256(String cipherKey, String body) throws Exception{

		// The key string needs at least 16 characters or substring throws. ASCII Base64 text gives
		// exactly 16 IV bytes, which is the AES block size.
		byte[] iv = cipherKey.substring(0,16).getBytes();

		SecretKeySpec skeySpec = new SecretKeySpec(Base64.decodeBase64(cipherKey.getBytes()), "AES" );
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding" );
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));
		byte[] buf = cipher.doFinal(body.getBytes("UTF-8") );
		// commons-codec encodeBase64 does not insert line breaks, so the result is one continuous
		// Base64 string.
		body = new String(Base64.encodeBase64(buf));

		return body;
	}


	/**
	 * AES256 으로 암호화된 문자열을 복호화한다.
	 * @param cipherKey
	 * 암호키(32바이트)
	 * @param body
	 * 암호화된 문자열
	 * @return
	 */
	public static String decodeAES256(String cipherKey, String body) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException{
		Logger.d("CryptoUtil", "body = "+body);
		byte[] iv = cipherKey.substring(0,16).getBytes();

		SecretKeySpec skeySpec = new SecretKeySpec(Base64.decodeBase64(cipherKey.getBytes()), "AES" );
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding" );
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv));
		byte[] cipherBodyforBase64 = Base64.decodeBase64(body.getBytes("UTF-8"));
		// Android's default charset is UTF-8, which matches the encoding encodeAES256 applies to
		// the plaintext.
		String targetBody = new String(cipher.doFinal(cipherBodyforBase64));
		return targetBody;
	}
}
