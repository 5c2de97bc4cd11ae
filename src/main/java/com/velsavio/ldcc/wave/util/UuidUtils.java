/*
 * Provides a stable identifier. getWaveUuid returns the uuid stored in DEVICEINFO and computes a
 * new one only when that value is empty, then saves it through the shared DeviceInfoManager helper
 * so later calls reuse it. A new id is the device's ANDROID_ID followed by the lowercase hex
 * SHA-256 of the app package name, cut to 48 characters.
 */
package com.velsavio.ldcc.wave.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class UuidUtils {

    /**
     * Uses the text "wave" as the hashed input only when no context is given; otherwise it uses
     * the app's own package name.
     */
    private static String getAppPackage(Context context) {
        String packageName = "wave";
        if(context != null) {
            packageName = context.getPackageName();
        }
        return packageName;
    }

    /**
     * Turns each byte into exactly two hex digits. Adding 0x100 forces three digits and
     * substring(1) drops the leading 1; for byte 0x0a, 10 + 256 = 266, which gives "10a" and then
     * "0a". The 32-byte digest therefore yields 64 characters. getBytes encodes with the platform
     * default charset.
     */
    private static String sha256Hex(String data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(data.getBytes());
            byte[] byteDatas = digest.digest();
            StringBuilder result = new StringBuilder();
            for (byte byteData : byteDatas) {
                result.append(Integer.toString((byteData & 0xff) + 0x100, 16).substring(1));
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * For example, a 16-character ANDROID_ID plus the 64-character hash makes 80 characters, and
     * substring(0,48) keeps the whole ANDROID_ID and the first 32 hash characters.
     */
    private static String makeWaveId(Context context) {
        String uuid;
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String packageHash = sha256Hex(getAppPackage(context));

        Log.d("UUIDUtils","makeWaveID id = " + androidId +", hash = " +packageHash);
        uuid = androidId + packageHash;
        uuid = uuid.substring(0,48);

        return uuid;
    }

    /**
     * Synchronized on the class, so two threads cannot both find an empty uuid and store different
     * generated ids. TextUtils.isEmpty treats both a null value and the seeded "" as missing.
     */
    public synchronized static String getWaveUuid(Context context){
        String waveUUID = "";
        waveUUID = DeviceInfoManager.getInstance(context).getHelper().getUuid();
        if (TextUtils.isEmpty(waveUUID)){
            waveUUID = makeWaveId(context);
            DeviceInfoManager.getInstance(context).getHelper().setUuid(waveUUID);
            Log.d("UUIDUtils","waveUUID initialize : " +waveUUID + " length : " +waveUUID.length());
        }else {
            Log.d("UUIDUtils","waveUUID from db : " + waveUUID);
        }
        return waveUUID;
    }
}
