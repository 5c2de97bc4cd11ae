/*
 * STAND-IN for com.velderia.cellfie.entry.util.Utils of the vendor DUKPT client SDK (not in the
 * tree, not served by Maven Central). Only the helpers com.elbevo.damodukpt calls.
 */
package com.velderia.cellfie.entry.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.UUID;

public final class Utils {
    /** Upper-case hex, two characters a byte; null gives "". */
    public static String byteArrayToHexString(byte[] bytes) {
        if (bytes == null) return "";
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /** Zeroes the buffer in place; null is left alone. */
    public static void clearBuffer(byte[] buffer) {
        if (buffer != null) Arrays.fill(buffer, (byte) 0);
    }

    /** A new random device id. */
    public static String setDeviceID() {
        return UUID.randomUUID().toString();
    }

    /** SHA-256 of the text, as upper-case hex. */
    public static String startHashString(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return byteArrayToHexString(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
