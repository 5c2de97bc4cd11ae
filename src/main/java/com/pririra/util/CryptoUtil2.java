/*
 * Encrypts and decrypts strings with a symmetric key derived from two or three identifiers.
 * deriveKey hashes the identifiers into raw key bytes, and encrypt and decrypt both rebuild that
 * key on every call, so a round trip needs the same tpid, lpid and registerNo on both sides.
 * Ciphertext travels as unwrapped Base64, optionally URL-encoded, and every failure is logged and
 * returned as null.
 */
package com.pririra.util;

import android.util.Base64;

import app.glue.StringDecoder;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public abstract class CryptoUtil2 {

    public static String decrypt(String ciphertext, String tpid, String lpid, String registerNo) {
        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + ciphertext);
        try {
            byte[] rawKey = deriveKey(tpid, lpid, registerNo);
            SecretKeySpec secretKeySpec = new SecretKeySpec(rawKey, StringDecoder.decode(""));
            Cipher crypt = Cipher.getInstance(StringDecoder.decode(""));
            crypt.init(Cipher.DECRYPT_MODE, secretKeySpec);
            // The blank check comes after the cipher is set up, so blank input returns null only
            // once key derivation and cipher creation have succeeded. A failure in either step
            // also ends in null through the catch, since a null key makes SecretKeySpec throw.
            if (StringUtils.isBlank(ciphertext)) {
                return null;
            }
            return new String(crypt.doFinal(Base64.decode(ciphertext, Base64.NO_WRAP)));
        } catch (Exception e) {
            DebugLog.printStack(e);
            return null;
        }
    }

    public static String encrypt(String plaintext, String tpid, String lpid, String registerNo, boolean urlEncoding) {
        try {
            byte[] rawKey = deriveKey(tpid, lpid, registerNo);
            SecretKeySpec secretKeySpec = new SecretKeySpec(rawKey, StringDecoder.decode(""));
            Cipher crypt = Cipher.getInstance(StringDecoder.decode(""));
            crypt.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            if (!urlEncoding) {
                // plaintext.getBytes() uses the platform default charset, and decrypt decodes with
                // that same default.
                return Base64.encodeToString(crypt.doFinal(plaintext.getBytes()), Base64.NO_WRAP);
            }
            // A URL-encoded result must be URL-decoded before it is passed to decrypt, which
            // expects plain Base64.
            return URLEncoder.encode(Base64.encodeToString(crypt.doFinal(plaintext.getBytes()), Base64.NO_WRAP), StringDecoder.decode(""));
        } catch (Exception e) {
            DebugLog.printStack(e);
            return null;
        }
    }

    public static byte[] deriveKey(String tpid, String lpid, String registerNo) {
        String param2str;
        String key;
        // A blank tpid is left out of the hash input entirely, so keys derived with and without a
        // tpid differ. The whole input is uppercased before hashing, so the letter case of the
        // identifiers does not change the key.
        if (StringUtils.isBlank(tpid)) {
            param2str = lpid + StringDecoder.decode("") + registerNo;
        } else {
            param2str = tpid + StringDecoder.decode("") + lpid + StringDecoder.decode("") + registerNo;
        }
        try {
            String param2str2 = param2str.toUpperCase();
            MessageDigest digest = MessageDigest.getInstance(StringDecoder.decode(""));
            digest.update(param2str2.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte b : messageDigest) {
                // Adding 256 forces three hex digits, so substring(1) keeps a zero-padded
                // two-digit value: byte 0x0A gives 266, which is hex 10a, which becomes 0a.
                hexString.append(Integer.toString((b & 255) + 256, 16).substring(1));
            }
            key = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            DebugLog.printStack(e);
            key = null;
        }
        byte[] derivedKey = null;
        if (key != null) {
            try {
                byte[] keyBytes = new byte[key.length() / 2];
                String[] hexStrings = new String[(key.length() / 2)];
                int i = 0;
                int index = 0;
                // Parses the hex string back two digits at a time, so keyBytes ends up equal to
                // the digest bytes. A parse failure leaves the result null.
                while (true) {
                    if (i >= key.length()) {
                        break;
                    }
                    int i3 = i + 2;
                    hexStrings[index] = key.substring(i, i3);
                    keyBytes[index] = (byte) Integer.parseInt(hexStrings[index], 16);
                    index++;
                    i = i3;
                }
                derivedKey = keyBytes;
            } catch (Exception e2) {
            }
        }
        return derivedKey;
    }
}
