/*
 * Static Android helpers for opening clicked links with Play Store fallbacks, URL encoding, and
 * permission, network, screen and foreground checks. openLink picks a branch by URI scheme. When
 * no activity can handle a link, it falls back through openViewOrStore, openExternalBrowser and
 * openPlayStoreSearch, and each of these returns whether an activity was started. Every launch
 * adds the new-task flag because the Context passed in need not be an Activity. The only state is
 * the fixed allowedSchemes set.
 */
package com.fenravan.sdk.core;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.content.ContextCompat;

import com.mmc.common.LogUtil;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public abstract class CommonUtils {

    /**
     * Custom schemes that openLink launches directly, before its market, intent, tel, sms and
     * mailto branches. Entries are lowercase and lookups lowercase the scheme, so matching ignores
     * case. A listed scheme never reaches the later branches, and an unlisted one falls through
     * them to the generic VIEW attempt.
     */
    public static final HashSet allowedSchemes = new HashSet<>(Arrays.asList("hogangnono", "coupang", "kakaolink", "naversearchapp", "fb", "instagram", "youtube", "netflix", "baemin", "yogiyo", "daangn", "zigzag", "elevenst", "gmarket", "supertoss", "kakaopay", "nmap", "samsunginternet", "chrome"));

    // Returns the largest multiple of unit that does not exceed maxSize.
    public static int largestMultipleWithin(int unit, float maxSize) {
        // Counts the multiplier up from 1 and keeps the last product that still fits. Example:
        // unit 320 and maxSize 1000 give 320, 640 and 960, then 1280 ends the loop, so 960 is
        // returned; if unit alone exceeds maxSize the loop never runs and 0 is returned.
        int multiplier = 1;
        int result = 0;
        int next = unit * multiplier;
        while (next <= maxSize) {
            LogUtil.debug("maxSize : " + maxSize);
            LogUtil.debug("start : " + multiplier);
            LogUtil.debug("result : " + next);
            multiplier++;
            result = next;
            next = unit * multiplier;
        }
        return result;
    }

    /**
     * Handles a clicked link by scheme, and each branch returns after acting, so only one is
     * taken. http and https go straight to ACTION_VIEW and a failure is only logged. Listed
     * schemes try their app, then the store. Any other scheme gets a plain ACTION_VIEW, followed
     * by a store search for the scheme if nothing handles it.
     */
    public static void openLink(Context context, String link) {
        // A link without a scheme gives scheme null; equalsIgnoreCase tolerates null, so such a
        // link passes every check and reaches the final generic branch.
        Uri uri = Uri.parse(link);
        String scheme = uri.getScheme();
        LogUtil.debug("CLICK : " + scheme + " " + link);
        LogUtil.error("CLICK " + scheme);

        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            LogUtil.debug("CLICK HTTP_HTTPS");
            try {
                Intent intent2 = new Intent("android.intent.action.VIEW", Uri.parse(link));
                // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which is needed to start an activity
                // from a non-Activity Context; the same value is used at every launch in this
                // class.
                intent2.addFlags(268435456);
                context.startActivity(intent2);
            } catch (Exception e) {
                LogUtil.debug("goClickUrl " + link + " " + e.getMessage());
            }
        } else {
            if (scheme != null && allowedSchemes.contains(scheme.toLowerCase())) {
                LogUtil.debug("CLICK ALLOWED_SCHEMES");
                try {
                    Intent intent3 = new Intent("android.intent.action.VIEW");
                    intent3.setData(uri);
                    intent3.addFlags(268435456);
                    context.startActivity(intent3);
                    return;
                } catch (android.content.ActivityNotFoundException e2) {
                    // No installed app handles the scheme, so it is mapped to the package that
                    // owns it and the user is sent to that app's store page.
                    String scheme2 = uri.getScheme();
                    String str = "";
                    switch (scheme2.toLowerCase()) {
                        case "hogangnono":
                            str = "com.hogangnono.hogangnono";
                            break;
                        case "coupang":
                            str = "com.coupang.mobile";
                            break;
                        case "kakaolink":
                            str = "com.kakao.talk";
                            break;
                        case "fb":
                            str = "com.facebook.katana";
                            break;
                        case "instagram":
                            str = "com.instagram.android";
                            break;
                        case "youtube":
                            str = "com.google.android.youtube";
                            break;
                        case "netflix":
                            str = "com.netflix.mediaclient";
                            break;
                        case "baemin":
                            str = "com.sampleapp";
                            break;
                        case "yogiyo":
                            str = "com.fineapp.yogiyo";
                            break;
                        case "daangn":
                            str = "com.towneers.www";
                            break;
                        case "kakaomap":
                            str = "net.daum.android.map";
                            break;
                        case "zigzag":
                            str = "com.croquis.zigzag";
                            break;
                        case "elevenst":
                            str = "com.elevenst";
                            break;
                        case "gmarket":
                            str = "com.ebay.kr.gmarket";
                            break;
                        case "supertoss":
                            str = "viva.republica.toss";
                            break;
                        case "naversearchapp":
                            str = "com.nhn.android.search";
                            break;
                        case "nmap":
                            str = "com.nhn.android.nmap";
                            break;
                        case "samsunginternet":
                            str = "com.sec.android.app.sbrowser";
                            break;
                        case "chrome":
                            str = "com.android.chrome";
                            break;
                        case "kakaopay":
                            str = "com.kakaopay.app";
                            break;
                        default:
                            str = "";
                            break;
                    }
                    if (str == "") {
                        LogUtil.error("scheme NOT_FOUND_PACKAGE " + scheme2);
                        openPlayStoreSearch(context, scheme2);
                        return;
                    }
                    else if (!openViewOrStore(context, Uri.parse("market://details?id=" + str))) {
                        openPlayStoreSearch(context, scheme2);
                    }
                    return;
                }
            }

            // Store links are opened as given; openViewOrStore falls back to the Play web page
            // when the link carries an id query parameter.
            if ("market".equalsIgnoreCase(scheme)) {
                LogUtil.debug("CLICK MARKET");
                openViewOrStore(context, uri);
                return;
            }
            if ("intent".equalsIgnoreCase(scheme)) {
                LogUtil.debug("CLICK INTENT");
                try {
                    // Flag 1 is Intent.URI_INTENT_SCHEME, so the intent: syntax is parsed into
                    // action, package, extras and fallback URL.
                    Intent intent4 = Intent.parseUri(link, 1);
                    if (intent4 != null) {
                        // With CATEGORY_BROWSABLE added and the explicit component and selector
                        // cleared, only browsable activities matched by intent filter can receive
                        // the intent; a link cannot name a specific component.
                        intent4.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent4.setComponent(null);
                        intent4.setSelector(null);
                        // A null resolveActivity result means nothing matches, so the launch is
                        // skipped instead of throwing.
                        if (context.getPackageManager().resolveActivity(intent4, 0) != null) {
                            intent4.addFlags(268435456);
                            context.startActivity(intent4);
                            return;
                        }
                        // The fallback is the page in browser_fallback_url, but a named package's
                        // store page takes precedence; with neither, nothing opens.
                        String stringExtra = intent4.getStringExtra("browser_fallback_url");
                        if (intent4.getPackage() != null) {
                            stringExtra = "market://details?id=" + intent4.getPackage();
                        }
                        if (stringExtra != null) {
                            openViewOrStore(context, Uri.parse(stringExtra));
                        }
                        return;
                    }
                    return;
                } catch (Exception e3) {
                    LogUtil.error("Intent 처리 실패 " + e3.getMessage());
                    return;
                }
            }
            if ("tel".equalsIgnoreCase(scheme)) {
                LogUtil.debug("CLICK TEL");
                try {
                    // ACTION_DIAL only fills in the dialer; it places no call and needs no call
                    // permission.
                    Intent intent5 = new Intent("android.intent.action.DIAL");
                    intent5.setData(uri);
                    intent5.addFlags(268435456);
                    context.startActivity(intent5);

                    return;
                } catch (Exception e4) {
                    LogUtil.error("전화 걸기 처리 실패 " + e4.getMessage());
                    openPlayStoreSearch(context, "phone");

                    return;
                }
            }
            if ("sms".equalsIgnoreCase(scheme)) {
                LogUtil.debug("CLICK SMS");
                try {
                    // The scheme-specific part keeps the number and any query, e.g.
                    // sms:12345?body=hi becomes smsto:12345?body=hi.
                    String schemeSpecificPart = uri.getSchemeSpecificPart();
                    Intent intent6 = new Intent("android.intent.action.SENDTO");
                    intent6.setData(Uri.parse("smsto:" + schemeSpecificPart));
                    intent6.addFlags(268435456);
                    context.startActivity(intent6);
                    return;
                } catch (Exception e5) {
                    LogUtil.error("SMS 처리 실패 " + e5.getMessage());
                    openPlayStoreSearch(context, "message");
                    return;
                }
            }
            if ("mailto".equalsIgnoreCase(scheme)) {
                LogUtil.debug("CLICK MAILTO");
                try {
                    Intent intent7 = new Intent("android.intent.action.SENDTO");
                    intent7.setData(uri);
                    intent7.addFlags(268435456);
                    context.startActivity(intent7);
                    return;
                } catch (Exception e6) {
                    LogUtil.error("이메일 처리 실패 " + e6.getMessage());
                    openPlayStoreSearch(context, "mail");
                    return;
                }
            }
            // Any other scheme, or a link with no scheme, gets a generic ACTION_VIEW; an
            // ActivityNotFoundException leads to a store search for the scheme name.
            LogUtil.error("CLICK UNKNOWN");
            try {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(link));
                intent.addFlags(268435456);
                context.startActivity(intent);
            } catch (android.content.ActivityNotFoundException e7) {
                LogUtil.error("Unknown scheme 처리 실패: " + link + " " + e7.getMessage());
                openPlayStoreSearch(context, scheme);
            }
        }
    }

    /**
     * Returns true when the permission is not granted. API 33 (TIRAMISU) and later check
     * READ_BASIC_PHONE_STATE; earlier levels check READ_PHONE_STATE.
     */
    public static boolean lacksPhonePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? "android.permission.READ_BASIC_PHONE_STATE" : "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED;
    }

    public static boolean openViewOrStore(Context context, Uri uri) {
        boolean z = false;
        try {
            Intent intent7 = new Intent("android.intent.action.VIEW");
            intent7.setData(uri);
            intent7.addFlags(268435456);
            context.startActivity(intent7);
            z = true;
        } catch (android.content.ActivityNotFoundException e) {
            try {
                String queryParameter = uri.getQueryParameter("id");
                if (queryParameter == null) {
                    LogUtil.error("packagename is null " + e.getMessage());
                } else {
                    z = openExternalBrowser(context, "https://play.google.com/store/apps/details?id=" + queryParameter);
                }
            } catch (Exception e2) {
                LogUtil.error("packagename " + e2.getMessage());
            }
        }
        return z;
    }

    /**
     * True for null, empty or whitespace-only text; for example "  " trims to length 0.
     */
    public static boolean isBlank(String str) {
        return str == null || str.length() <= 0 || str.trim().length() <= 0;
    }

    public static boolean openExternalBrowser(Context context, String link) {
        try {
            Intent intent8 = new Intent("android.intent.action.VIEW", Uri.parse(link));
            intent8.addFlags(268435456);
            context.startActivity(intent8);
            return true;
        } catch (Exception e) {
            LogUtil.error("외부 브라우저 열기 실패 " + e.getMessage());
            return false;
        }
    }

    /**
     * Trims, form-encodes as UTF-8 (spaces become +, so " a b " gives a+b) and trims again. Any
     * failure, a null url included, is logged with its stack trace and the empty string is
     * returned.
     */
    public static String encodeUrl(String url) {
        String encodedUrl = "";
        try {
            encodedUrl = URLEncoder.encode(url.trim(), "UTF-8").trim();
        } catch (Exception e) {
            ErrorLogger.logException(e, new StringBuilder("getEncode : "));
        }

        return encodedUrl;
    }

    /**
     * Reads the active NetworkInfo: no active network, or one neither connected nor connecting,
     * gives false; connecting already counts as online.
     */
    public static boolean isOnline(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            LogUtil.warn("isOnline false");
            return false;
        }
        LogUtil.debug("isOnline true");
        return true;
    }

    /**
     * Searches the store app for query and falls back to the Play search web page in a browser
     * when no store app exists; returns whether either started. The query is appended unencoded,
     * and the callers shown pass single words or scheme names.
     */
    public static boolean openPlayStoreSearch(Context context, String query) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://search?q=" + query));
            intent.addFlags(268435456);
            context.startActivity(intent);
            return true;
        } catch (android.content.ActivityNotFoundException e) {
            if (query != "") {
                return openExternalBrowser(context, "https://play.google.com/store/search?q=" + query);
            }
            return false;
        }
    }

    /**
     * isInteractive reports whether the device is awake for user interaction, which is how the
     * screen-on state is read here.
     */
    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isInteractive();
    }

    /**
     * Only checkType "1" runs a check; any other value returns false, meaning foreground. The
     * check starts by assuming background and clears the flag when a foreground process lists this
     * app's package. A null or empty process list returns true, and an exception keeps whatever
     * value had been reached, through the finally return.
     */
    public static boolean isAppInBackground(Context context, String checkType) {
        boolean isAppInBackground = false;
        if ("1".equals(checkType)) {
            isAppInBackground = true;

            try {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List processes = activityManager.getRunningAppProcesses();
                if (processes != null && processes.size() > 0) {
                    Iterator iterator = processes.iterator();

                    while (true) {
                        ActivityManager.RunningAppProcessInfo processInfo;
                        // The do-while skips processes whose importance is not 100
                        // (IMPORTANCE_FOREGROUND); when the processes run out, the current result
                        // is returned.
                        do {
                            if (!iterator.hasNext()) {
                                return isAppInBackground;
                            }

                            processInfo = (ActivityManager.RunningAppProcessInfo) iterator.next();
                        } while (processInfo.importance != 100);

                        String[] pkgList = processInfo.pkgList;
                        int length = pkgList.length;

                        for (int index = 0; index < length; ++index) {
                            String packageName = pkgList[index];
                            if (packageName.equals(context.getPackageName())) {
                                isAppInBackground = false;
                            }
                        }
                    }
                }
            } catch (Exception exception) {
                if (LogUtil.debugEnabled) {
                    exception.printStackTrace();
                }
            } finally {
                return isAppInBackground;
            }
        }

        return isAppInBackground;
    }

}
