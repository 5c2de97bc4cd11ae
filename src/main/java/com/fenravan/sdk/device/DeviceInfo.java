/*
 * Collects device, network and app details from the Android system services reached through the
 * stored Context and returns them as short strings or numbers. Most getters catch any failure, log
 * it through ErrorLogger and return a fallback such as "-", so callers receive a value rather than
 * an exception. The carrier name and app name are URL-encoded before they are returned, while the
 * network codes, screen size, density and version name come back unencoded.
 */
package com.fenravan.sdk.device;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.fenravan.sdk.core.CommonUtils;
import com.fenravan.sdk.core.ErrorLogger;

import java.net.URLEncoder;
import java.util.Locale;

public final class DeviceInfo {
    /**
     * Used for every lookup except getManufacturer, which reads static Build fields and needs no
     * instance.
     */
    public final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    public static String getManufacturer() {
        // Only spaces are removed and case is kept, so a manufacturer of "Foo Bar" becomes
        // "FooBar".
        return Build.MANUFACTURER.replaceAll(" ", "");
    }

    public final String getAppName() {
        // Starts empty so that if the label lookup throws, the trim and encode below still run on
        // a blank name instead of null.
        String app_name = "";
        try {
            app_name = (String) context.getPackageManager().getApplicationLabel(
                    context.getPackageManager().getApplicationInfo(context.getPackageName(), 8192));
        } catch (Exception e) {
            ErrorLogger.logException(e, new StringBuilder("getAppName : "));
        }
        String appName = app_name.trim();
        return CommonUtils.encodeUrl(appName);
    }

    public final String getNetworkInfo(int section) {
        String paramText = "-";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm.getNetworkOperator();
            // The operator string is MCC followed by MNC, so "45005" yields "450" for section 0
            // and "05" for section 1; a string shorter than three characters makes substring
            // throw, and the catch leaves "-".
            if (!TextUtils.isEmpty(operator)) {
                // 0. MCC – Mobile Country Code
                // 1. MNC – Mobile Network Code
                // 2. NetworkType
                switch (section) {
                    case 0:
                        paramText = operator.substring(0, 3);
                        break;
                    case 1:
                        paramText = operator.substring(3);
                        break;
                    case 2:
                        // Only API levels above N query the data network type; older devices, and
                        // any section other than 0 to 2, return "-".
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N)
                            paramText = String.valueOf(tm.getDataNetworkType());
                        break;
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e, new StringBuilder("paramInfo getTeleInfo : "));
        }
        return paramText;
    }

    public final String getCarrierName() {
        String carrier = "-";
        // Stays "-" when the service is missing, the name is null or empty, or encoding throws.
        String paramText = "-";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                carrier = tm.getNetworkOperatorName();
                if (carrier != null && carrier.length() > 0) {
                    // Spaces are stripped and the name is upper-cased before encoding, so "my
                    // carrier" is sent as "MYCARRIER".
                    carrier = carrier.replaceAll(" ", "").toUpperCase(Locale.getDefault());
                    paramText = URLEncoder.encode(carrier, "EUC-KR");
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e, new StringBuilder("paramInfo getCarrier : "));
        }
        return paramText;
    }

    public final int getDensityDpi() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.densityDpi;
    }

    public final long[] getScreenSize() {
        // Width and height stay 0 when no default display is returned.
        long[] size = new long[]{(long) 0, (long) 0};
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            size[0] = (long) display.getWidth();
            size[1] = (long) display.getHeight();
        }
        return size;
    }

    public final String getVersionName() {
        String versionName = "-";
        try {
            // Flags 0 asks only for basic package data, which is enough for versionName; a lookup
            // failure leaves "-".
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            ErrorLogger.logException(e, new StringBuilder("getVersionName : "));
        }
        return versionName;
    }
}
