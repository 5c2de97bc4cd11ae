/*
 * Handles RSA keys and masks a hash with a random value. A singleton holds the app's public key
 * and a server public key, while the private key and the latest random mask sit in static fields
 * shared by every caller. generateRSAKeyPair must run before the instance encrypt and decrypt
 * methods, which return null when the requested key is absent. Each getManipulatedHash call
 * replaces randomValue, so getRandomValue always returns the mask of the most recent hash.
 */
package com.bralavio.lemp.core.util;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Base64;

import com.bralavio.lemp.core.util.log.Logger;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class CryptoManager {

	/**
	 * The instance is created eagerly and never reset in this class, so getInstance always returns
	 * this object.
	 */
	private static CryptoManager instance = new CryptoManager();
	private PublicKey publicKey = null;
	/**
	 * The private key is static while the public key is an instance field, and generateRSAKeyPair
	 * sets the two together.
	 */
	private static PrivateKey privateKey = null;
	public PublicKey serverPublicKey = null;
	public static byte[] randomValue = null;

	public static final int PUBLIC_KEY = 0;
	public static final int PRIVATE_KEY = 1;

	private static byte[] decryptWithRSA(Key _key, byte[] _byte) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
		// With PKCS#1 v1.5 padding the plaintext can be at most the key length in bytes minus 11,
		// for example 245 bytes with a 2048-bit key. Longer input throws
		// IllegalBlockSizeException.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, _key);
		return cipher.doFinal(_byte);
	}

	private static byte[] encryptWithRSA(Key _key, byte[] _byte) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, _key);
		return cipher.doFinal(_byte);
	}

	public static String decodeString64WithRSA(Key _key, String _sText) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
		// The decrypted bytes become a String in the platform default charset.
		return new String(decryptWithRSA(_key, Base64.decode(_sText, Base64.NO_WRAP)));
	}

	public static byte[] decryptRSAWithPublicKey(Key _key, byte[] _byte) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
		// This accepts any Key and runs the same decryption path as the other decrypt methods.
		return decryptWithRSA(_key, _byte);
	}

	public static String encodeByteIntoString64WithRSA(Key _key, byte[] _byte) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
		return Base64.encodeToString(encryptWithRSA(_key, _byte), Base64.NO_WRAP);
	}

	public static String encodeByteWithRSA(Key _key, byte[] _byte) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
		// The result is identical to encodeByteIntoString64WithRSA: Base64 of the ciphertext with
		// no line breaks.
		return Base64.encodeToString(encryptWithRSA(_key, _byte), Base64.NO_WRAP);
	}

	public static CryptoManager getInstance() {
		if (instance == null) {
			instance = new CryptoManager();
		}
		return instance;
	}

	public static byte[] getManipulatedHash(PackageInfo _arg) throws NoSuchAlgorithmException {
		Signature[] signature = _arg.signatures;
		// Only the first signature is hashed, so an empty signatures array throws
		// ArrayIndexOutOfBoundsException.
		Signature sig = signature[0];
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		md.update(sig.toByteArray());
		byte[] sigHashed = md.digest();

		// A fresh 32-byte mask is stored for later retrieval, and XOR with the same mask gives
		// back the original digest.
		randomValue = generateRandomBytes(sigHashed.length);
		byte[] sigHashedManipulated = xorBytes(sigHashed, randomValue);

		return sigHashedManipulated;
	}

	public static void printBytes(byte[] _byte) {
		if (_byte == null) { return; }
		
		StringBuilder builder = new StringBuilder(_byte.length * 2);

		for (byte b : _byte) {
			builder.append(" 0x" + Integer.toHexString(b&0xff));
		}

		Logger.i("AppHash", "printBytes = " + builder.toString());
	}

	public static PublicKey reloadRSAPublicKey(String _m, String _e) throws InvalidKeySpecException, NoSuchAlgorithmException {
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		// Modulus and exponent are parsed as hex, so the exponent "10001" means 65537.
		RSAPublicKeySpec keySpec = new RSAPublicKeySpec(new BigInteger(_m, 16), new BigInteger(_e, 16));

		return keyFactory.generatePublic(keySpec);
	}

	public String decryptString64WithRSA(String _objKeyPair, int _keyType) throws IllegalBlockSizeException, InvalidKeyException, BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException {
		// PRIVATE_KEY is 1 and PUBLIC_KEY is 0. Any other code, or a key that has not been
		// generated, returns null instead of throwing.
		if (_keyType == PRIVATE_KEY && privateKey != null) {
			return decodeString64WithRSA(privateKey, _objKeyPair);
		}
		else if (_keyType == PUBLIC_KEY && instance.getPublicKey() != null) {
			return decodeString64WithRSA(instance.getPublicKey(), _objKeyPair);
		}
		return null;
	}

	public String encryptByteWithRSA(byte[] _byte, int _keyType) throws IllegalBlockSizeException, InvalidKeyException, BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException {
		if (_keyType == PRIVATE_KEY && privateKey != null) {
			return encodeByteWithRSA(privateKey, _byte);
		}
		else if (_keyType == PUBLIC_KEY && instance.getPublicKey() != null) {
			return encodeByteWithRSA(instance.getPublicKey(), _byte);
		}
		return null;
	}

	public KeyPair generateRSAKeyPair(int _nKeySize) throws NoSuchAlgorithmException {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(_nKeySize);
		KeyPair kp = kpg.genKeyPair();
		// The public key goes on the shared instance rather than on this object, so it is visible
		// through getInstance even when another instance makes the call.
		instance.setPublicKey(kp.getPublic());
		privateKey = kp.getPrivate();
		return kp;
	}

	public PublicKey getPublicKey() {
		return publicKey;
	}

	public byte[] getRandomValue() {
		return randomValue;
	}

	public PublicKey getServerPublicKey() {
		return serverPublicKey;
	}

	public void setPublicKey(PublicKey _publicKey) {
		publicKey = _publicKey;
	}

	public void setServerPublicKey(PublicKey _serverPublicKey) {
		serverPublicKey = _serverPublicKey;
	}

	private static byte[] generateRandomBytes(int _byteSize) {
		byte[] random = new byte[_byteSize];
		Random rand;
		try {
			rand = SecureRandom.getInstance("SHA1PRNG");
			for (int i = 0; i < _byteSize; i++) {
				// nextInt(64) limits every mask byte to 0 through 63, so the XOR changes only the
				// low six bits of each hash byte.
				random[i] = (byte) rand.nextInt(64);
			}
			return random;
		} catch (NoSuchAlgorithmException e) {
		}
		return random;
	}

	private static byte[] xorBytes(byte[] _arg1, byte[] _arg2) {
		// The loop overwrites _arg1 in place and returns it, and _arg2 must be at least as long as
		// _arg1.
		for (int i = 0; i < _arg1.length; i++) {
			_arg1[i] = (byte) (_arg1[i] ^ _arg2[i]);
		}
		return _arg1;
	}

	public static byte[] getManipulatedHash(byte[] hash) throws NoSuchAlgorithmException {
		// The caller's array is masked in place, so the hash it passed in is changed by this call.
		randomValue = generateRandomBytes(hash.length);
		byte[] sigHashedManipulated = xorBytes(hash, randomValue);
		return sigHashedManipulated;
	}
}
