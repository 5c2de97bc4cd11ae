/*
 * Hashes a string with SHA-512 into 128 lowercase hex characters, taking the bytes in the platform
 * charset, and returns an empty string if hashing fails.
 */
package com.bralavio.lemp.core.util;

import java.security.MessageDigest;

public class CryptoDeviceID {
	public static String getID(String _value){
		String hexDigest = "";
		try {
			byte [] _byte;
			MessageDigest sha512 = MessageDigest.getInstance("SHA-512");
			sha512.update(_value.getBytes());
			_byte = sha512.digest();
			for (int i = 0; i < _byte.length; i++) {
				// toHexString sign-extends negative bytes, so -1 gives "ffffffff", and keeping the
				// last two characters gives "ff". The value 10 gives "a", which is padded to "0a".
				String str = Integer.toHexString(new Byte(_byte[i]));
				while(str.length() < 2){
					str = "0" + str;
				}
				hexDigest += str.substring(str.length() - 2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hexDigest;
	}
}
