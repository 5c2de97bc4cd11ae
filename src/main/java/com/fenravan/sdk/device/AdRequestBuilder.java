/*
 * Builds an ad request from AdData and device state, either as a query string or, for the
 * "ad_plus" server type, as a JSON body. buildQueryString collects QueryParam entries through
 * ParamUtils.addParam into the queryParams list, which each call replaces. joinParams then turns
 * that list into key=value pairs joined by "&". The "ad_plus" query carries only publisher, media,
 * section and SDK constants; other server types get app, ad size, device, network and SDK fields.
 * buildJsonRequest returns a nested JSON object for "ad_plus" and an empty string for any other
 * type. joinParams encodes nothing, so values are encoded, where at all, before they are added.
 */
package com.fenravan.sdk.device;

import static com.fenravan.sdk.device.ParamUtils.addParam;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.fenravan.sdk.core.CommonUtils;
import com.fenravan.sdk.core.ErrorLogger;
import com.fenravan.sdk.core.NetworkState;
import com.fenravan.sdk.core.NetworkStateHelper;
import com.mmc.man.data.AdData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdRequestBuilder {
    public final Context context;
    public final AdData adData;
    /**
     * Holds the fields of the most recent buildQueryString call in insertion order, which is also
     * their order in the output string.
     */
    public ArrayList queryParams = new ArrayList();

    public AdRequestBuilder(Context context, AdData adData) {
        this.context = context;
        this.adData = adData;
    }

    /**
     * getServerType() must not be null, since equals is called on it here, in buildJsonRequest and
     * in joinParams.
     */
    public final String buildQueryString(String adid, String sid, String puid, String adType) {
        if (this.adData.getServerType().equals("ad_plus")) {
            this.queryParams = new ArrayList();
            addParam("pub", String.valueOf(this.adData.getPublisher()), this.queryParams);
            addParam("media", String.valueOf(this.adData.getMedia()), this.queryParams);
            addParam("section", String.valueOf(this.adData.getSection()), this.queryParams);
            addParam("d_sdk_date", "202410311800", this.queryParams);
            addParam("d_sdk_minsdk", "23", this.queryParams);
            addParam("d_sdk_targetsdk", "34", this.queryParams);

            addParam("used_type", "and_sdk", this.queryParams);

            return joinParams(this.queryParams);
        } else {
            // adid / sid Setup
            this.queryParams = new ArrayList();
            DeviceInfo deviceInfo = new DeviceInfo(this.context);

            // add FenraVan Data
            addParam("a_publisher", String.valueOf(this.adData.getPublisher()), this.queryParams);
            addParam("a_media", String.valueOf(this.adData.getMedia()), this.queryParams);
            addParam("a_section", String.valueOf(this.adData.getSection()), this.queryParams);
            // A blank adid makes d_adid carry sid, while d_sdid is added separately and only when
            // sid is non-blank.
            addParam("d_adid", CommonUtils.isBlank(adid) ? sid : adid, this.queryParams);

            if (!CommonUtils.isBlank(sid)) {
                addParam("d_sdid", sid, this.queryParams);
            }

            // AdData's app name and id are sent, URL-encoded, when it has them; otherwise they are
            // looked up on the device.
            if (!CommonUtils.isBlank(this.adData.getAppName())) {
                addParam("d_app_name", CommonUtils.encodeUrl(this.adData.getAppName()), this.queryParams);
            } else {
                addParam("d_app_name", deviceInfo.getAppName(), this.queryParams);
            }

            if (!CommonUtils.isBlank(this.adData.getAppId())) {
                addParam("d_app_id", CommonUtils.encodeUrl(this.adData.getAppId()), this.queryParams);
            } else {
                try {
                    // If the PackageManager lookup throws, the error is logged and the context's
                    // package name is sent instead, so d_app_id is present either way.
                    addParam("d_app_id", CommonUtils.encodeUrl(this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).packageName), this.queryParams);
                } catch (Exception e) {
                    ErrorLogger.logException(e, new StringBuilder("getAppId : "));
                    addParam("d_app_id", CommonUtils.encodeUrl(deviceInfo.context.getPackageName()), this.queryParams);
                }
            }

            addParam("d_app_ver", deviceInfo.getVersionName(), this.queryParams);

            addParam("i_banner_w", String.valueOf(this.adData.getAdAreaWidth()), this.queryParams);
            addParam("i_banner_h", String.valueOf(this.adData.getAdAreaHeight()), this.queryParams);
            addParam("i_inter_multi", "N", this.queryParams);


            // QueryParam takes the value first and the key second, the reverse of addParam;
            // joinParams renders the integer through String.valueOf as d_os_index=3.
            this.queryParams.add(new QueryParam(3, "d_os_index"));


            if (!CommonUtils.isBlank(this.adData.getKeyword())) {
                addParam("keyword", this.adData.getKeyword(), this.queryParams);
            }

            addParam("u_age_level", String.valueOf(this.adData.getUserAgeLevel()), this.queryParams);

            addParam("i_request_id", UUID.randomUUID().toString(), this.queryParams);

            // apiMode "4" sends the area size plus vcode and category when they are non-empty; "2"
            // and "3" send the area width below 640 and 1024 otherwise, so a 720-wide area gives
            // i_video_w=1024; other modes send no video size.
            if ("4".equals(adData.getApiMode())) {
                addParam("i_video_w", String.valueOf(this.adData.getAdAreaWidth()), this.queryParams);
                addParam("i_video_h", String.valueOf(this.adData.getAdAreaHeight()), this.queryParams);
                if (adData.getvCode() != null && !"".equals(adData.getvCode())) {
                    addParam("m_vcode", adData.getvCode(), this.queryParams);
                }
                if (adData.getvCategory() != null && !"".equals(adData.getvCategory())) {
                    addParam("i_video_category", adData.getvCategory(), this.queryParams);
                }

            } else if ("2".equals(adData.getApiMode())) {
                if (adData.getAdAreaWidth() < 640) {
                    addParam("i_video_w", String.valueOf(this.adData.getAdAreaWidth()), this.queryParams);
                    addParam("i_video_h", String.valueOf(this.adData.getAdAreaHeight()), this.queryParams);
                } else {
                    addParam("i_video_w", "1024", this.queryParams);
                    addParam("i_video_h", String.valueOf(this.adData.getAdAreaHeight()), this.queryParams);
                }

            } else if ("3".equals(adData.getApiMode())) {
                if (adData.getAdAreaWidth() < 640) {
                    addParam("i_video_w", String.valueOf(this.adData.getAdAreaWidth()), this.queryParams);
                    addParam("i_video_h", String.valueOf(this.adData.getAdAreaHeight()), this.queryParams);
                } else {
                    addParam("i_video_w", "1024", this.queryParams);
                    addParam("i_video_h", String.valueOf(this.adData.getAdAreaHeight()), this.queryParams);
                }
            }

            addParam("d_screen", "1", this.queryParams);
            addParam("d_maker", DeviceInfo.getManufacturer(), this.queryParams);

            // Spaces are stripped and the model is percent-encoded in EUC-KR, so "Pixel 7" becomes
            // "Pixel7"; if the charset is unsupported the stripped value is sent unencoded.
            String model = Build.MODEL.replaceAll(" ", "");
            try {
                model = URLEncoder.encode(model, "EUC-KR");
            } catch (UnsupportedEncodingException ignored) {
            }

            addParam("d_model", model, this.queryParams);
            addParam("d_carrier", deviceInfo.getCarrierName(), this.queryParams);
            addParam("d_os", "Android", this.queryParams);
            addParam("d_osv", Build.VERSION.RELEASE, this.queryParams);

            addParam("d_w", String.valueOf(deviceInfo.getScreenSize()[0]), this.queryParams);
            addParam("d_h", String.valueOf(deviceInfo.getScreenSize()[1]), this.queryParams);
            addParam("d_densty", String.valueOf(deviceInfo.getDensityDpi()), this.queryParams);

            // getOrientation returns the display rotation: rotations 1 and 3 (Surface.ROTATION_90
            // and ROTATION_270) are reported as "2", and any other value as "1".
            switch (((WindowManager) deviceInfo.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation()) {
                case 1:
                case 3:
                    addParam("d_orientation", "2", this.queryParams);
                    break;
                default:
                    addParam("d_orientation", "1", this.queryParams);
                    break;
            }

            addParam("d_language", deviceInfo.context.getResources().getConfiguration().locale.getLanguage(), this.queryParams);

            try {
                // Network fields are sent only when isReadPhone() is "1"; any exception in this
                // block is logged, and the remaining parameters are still built.
                if ("1".equals(adData.isReadPhone())) {
                    // NetworkStateHelper.instance is a shared static that is created here on first
                    // use and reused by later requests.
                    if (NetworkStateHelper.instance == null) {
                        NetworkStateHelper.instance = new NetworkStateHelper(this.context);
                    }
                    NetworkState state = NetworkStateHelper.instance.detectNetwork();
                    // If either value is -1, both network fields are skipped, while d_mcc and
                    // d_mnc are still added.
                    if (state.networkIndex != -1 && state.network != -1) {
                        com.mmc.common.Logger.error(("NT_I " + state.networkIndex + " NT " + state.network));
                        com.mmc.common.Logger.log(this.context, ("NT_I " + state.networkIndex + " NT " + state.network));
                        this.queryParams.add(new QueryParam(state.networkIndex, "d_network_index"));
                        this.queryParams.add(new QueryParam(state.network, "d_network"));
                    }
                    addParam("d_mcc", deviceInfo.getNetworkInfo(0), this.queryParams);
                    addParam("d_mnc", deviceInfo.getNetworkInfo(1), this.queryParams);
                }
            } catch (Exception ex) {
                ErrorLogger.logException(ex, new StringBuilder("apimanager.makeOriginAd : "));
            }

            addParam("d_sdk_v", "3.0.0", this.queryParams);
            addParam("d_sdk_date", "202410311800", this.queryParams);
            addParam("d_sdk_minsdk", "23", this.queryParams);
            addParam("d_sdk_targetsdk", "34", this.queryParams);
            addParam("d_used_type", "and_sdk", this.queryParams);
            addParam("d_puid", puid, this.queryParams);

            addParam("i_rich_flag", "0", this.queryParams);

            // XML is requested only for apiMode "4" together with adType "ssp"; every other
            // combination asks for JSON.
            if ("4".equals(adData.getApiMode()) && "ssp".equals(adType)) {
                addParam("i_response_format", "xml", this.queryParams);
            } else {
                addParam("i_response_format", "json", this.queryParams);
            }

            addParam("i_native_asset", adData.isNativeAssetModule(), this.queryParams);

            //앱의 url값을 저장
            String encodeStoreUrl = "";
            // Only an empty store URL is skipped; if EUC-KR encoding throws, the error is logged
            // and i_app_storeurl is sent with an empty value.
            if (!"".equals(adData.getStoreUrl())) {
                try {
                    encodeStoreUrl = URLEncoder.encode(adData.getStoreUrl(), "EUC-KR");
                } catch (Exception ex) {
                    ErrorLogger.logException(ex, new StringBuilder("makeOriginAd2 : "));
                }

                addParam("i_app_storeurl", encodeStoreUrl, this.queryParams);
            }

            // Stored under the "external" key, but joinParams writes only its value for this
            // server type.
            if (!CommonUtils.isBlank(this.adData.getExternal())) {
                addParam("external", this.adData.getExternal(), this.queryParams);
            }
        }

        // Any exception while joining is rethrown unchecked; the "ad_plus" path returns earlier,
        // outside this try.
        try {
            return joinParams(this.queryParams);
        } catch (Exception e2) {
            throw new RuntimeException(e2);
        }

    }

    /**
     * Leaves queryParams untouched and returns "" for every server type other than "ad_plus".
     */
    public final String buildJsonRequest(String adid, String sid, String puid, boolean adidChanged) throws JSONException {
        if (this.adData.getServerType().equals("ad_plus")) {
            DeviceInfo deviceInfo = new DeviceInfo(this.context);

            JSONObject requestJSON = new JSONObject();
            requestJSON.put("id", adData.getRequestId());
            requestJSON.put("used_type", "and_sdk");

            JSONObject deviceJSON = new JSONObject();
            // adid must be non-null, since isEmpty is called on it; an empty adid sends sid,
            // otherwise adidChanged adds a "+" prefix, so "abc" becomes "+abc".
            deviceJSON.put("adid", adid.isEmpty() ? sid : adidChanged ? "+" + adid : adid);
            deviceJSON.put("sid", sid);
            deviceJSON.put("puid", puid);
            deviceJSON.put("os_type", 3);
            deviceJSON.put("os_name", "Android");
            deviceJSON.put("os_ver", Build.VERSION.RELEASE);
            deviceJSON.put("manufacturer", Build.MANUFACTURER.replaceAll(" ", ""));
            String model = Build.MODEL.replaceAll(" ", "");
            try {
                model = URLEncoder.encode(model, "EUC-KR");
            } catch (UnsupportedEncodingException ignored) {
            }

            deviceJSON.put("model", model);

            // deviceType starts at 4 and becomes 5 only for a large or extra-large screen layout
            // whose physical diagonal is at least 7 inches.
            int deviceType = 4;

            Context context = this.context;
            try {
                // The low four bits of screenLayout are the size class
                // (Configuration.SCREENLAYOUT_SIZE_MASK); 3 and above means
                // SCREENLAYOUT_SIZE_LARGE or XLARGE.
                if ((context.getResources().getConfiguration().screenLayout & 0xF) >= 3) {
                    try {
                        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                        // Physical size in inches is pixels over dots per inch: 1200x1920 pixels
                        // at 240 dpi on both axes gives 5 by 8 inches, a diagonal of about 9.43,
                        // so deviceType becomes 5.
                        float f = displayMetrics.heightPixels / displayMetrics.ydpi;
                        float f2 = displayMetrics.widthPixels / displayMetrics.xdpi;
                        if (Math.sqrt((double) ((f2 * f2) + (f * f))) >= 7.0d) {
                            deviceType = 5;
                        }
                    } catch (Exception ignored) {
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            deviceJSON.put("devicetype", deviceType);
            com.mmc.common.Logger.debug(("MzConfig.send adidChange " + adidChanged));
            com.mmc.common.Logger.debug(("MzConfig.send adid " + adid));
            com.mmc.common.Logger.debug(("MzConfig.send sid " + sid));

            // Unlike in buildQueryString, this block is not inside a try, so exceptions from
            // network detection reach the caller; mcc and mnc are added only with both network
            // values set and API level 24 or higher.
            if ("1".equals(adData.isReadPhone())) {
                if (NetworkStateHelper.instance == null) {
                    NetworkStateHelper.instance = new NetworkStateHelper(this.context);
                }
                NetworkState state = NetworkStateHelper.instance.detectNetwork();
                if (state.networkIndex != -1 && state.network != -1) {

                    com.mmc.common.Logger.error(("NT_I " + state.networkIndex + " NT " + state.network));
                    com.mmc.common.Logger.log(this.context, ("NT_I " + state.networkIndex + " NT " + state.network));
                    deviceJSON.put("network_type", state.networkIndex);
                    deviceJSON.put("network", state.network);
                    if (Build.VERSION.SDK_INT >= 24) {
                        deviceJSON.put("mcc", deviceInfo.getNetworkInfo(0));
                        deviceJSON.put("mnc", deviceInfo.getNetworkInfo(1));
                    }
                }

            }
            deviceJSON.put("carrier", deviceInfo.getCarrierName());
            deviceJSON.put("w", String.valueOf(deviceInfo.getScreenSize()[0]));
            deviceJSON.put("h", String.valueOf(deviceInfo.getScreenSize()[1]));
            deviceJSON.put("densty", String.valueOf(deviceInfo.context.getResources().getDisplayMetrics().densityDpi));

            switch (((WindowManager) deviceInfo.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation()) {
                case 1:
                case 3:
                    deviceJSON.put("orientation", "2");
                    break;
                default:
                    deviceJSON.put("orientation", "1");
                    break;
            }

            deviceJSON.put("language", deviceInfo.context.getResources().getConfiguration().locale.getLanguage());
            deviceJSON.put("sdk_ver", "3.0.0");
            deviceJSON.put("sdk_date", "202410311800");
            deviceJSON.put("sdk_minsdk", "23");
            deviceJSON.put("sdk_targetsdk", "34");
            requestJSON.put("device", deviceJSON);

            JSONObject geoJSON = new JSONObject();
            // getISO3Country yields the default locale's three-letter country code, such as "USA"
            // for Locale.US, and an empty string when the locale has no country.
            geoJSON.put("country", Locale.getDefault().getISO3Country());
            requestJSON.put("geo", geoJSON);

            JSONObject appJSON = new JSONObject();
            // "-" is sent as the app id when the PackageManager lookup throws.
            String packageName = "-";
            try {
                packageName = deviceInfo.context.getPackageManager().getPackageInfo(deviceInfo.context.getPackageName(), 0).packageName;

            } catch (Exception ex) {
                ErrorLogger.logException(ex, new StringBuilder("getPackageName : "));
            }
            appJSON.put("id", packageName);
            appJSON.put("ver", deviceInfo.getVersionName());
            appJSON.put("name", deviceInfo.getAppName());
            // Same rule as in the query string: an empty URL is omitted, and a failed encoding
            // sends an empty store_url.
            if (!"".equals(adData.getStoreUrl())) {
                String encodeStoreUrl ="";
                try {
                    encodeStoreUrl = URLEncoder.encode(adData.getStoreUrl(), "EUC-KR");
                } catch (Exception ex) {
                    ErrorLogger.logException(ex, new StringBuilder("makeOriginAd2 : "));
                }
                appJSON.put("store_url", encodeStoreUrl);
            }
            requestJSON.put("app", appJSON);

            JSONObject adJSON = new JSONObject();
            // Size rules match buildQueryString, with width and height sent as strings: apiMode
            // "4" adds the optional vcode and video_category and a numeric rich_flag of 0; "2" or
            // "3" send 1024 for areas 640 wide or more; other modes send the area size.
            if ("4".equals(adData.getApiMode())) {
                adJSON.put("w", String.valueOf(this.adData.getAdAreaWidth()));
                adJSON.put("h", String.valueOf(this.adData.getAdAreaHeight()));
                if (adData.getvCode() != null && !"".equals(adData.getvCode())) {
                    adJSON.put("vcode", String.valueOf(adData.getvCode()));
                }
                if (adData.getvCategory() != null && !"".equals(adData.getvCategory())) {
                    adJSON.put("video_category", String.valueOf(adData.getvCategory()));
                }
                adJSON.put("rich_flag", Integer.parseInt("0"));

            } else if ("2".equals(adData.getApiMode()) || "3".equals(adData.getApiMode())) {
                if (adData.getAdAreaWidth() < 640) {
                    adJSON.put("w", String.valueOf(adData.getAdAreaWidth()));
                } else {
                    adJSON.put("w", "1024");
                }
                adJSON.put("h", String.valueOf(adData.getAdAreaHeight()));
            } else {
                adJSON.put("w", String.valueOf(adData.getAdAreaWidth()));
                adJSON.put("h", String.valueOf(adData.getAdAreaHeight()));
            }

            adJSON.put("section", String.valueOf(adData.getSection()));

            requestJSON.put("ad", adJSON);

            JSONObject userJSON = new JSONObject();
            userJSON.put("age_level", adData.getUserAgeLevel());
            requestJSON.put("user", userJSON);

            // ext is always included and is an empty object unless the keyword is non-blank.
            JSONObject extJSON = new JSONObject();
            if (!CommonUtils.isBlank(this.adData.getKeyword())) {
                extJSON.put("keyword", this.adData.getKeyword());
            }

            requestJSON.put("ext", extJSON);
            com.mmc.common.Logger.debug(("JSON : " + requestJSON.toString()));
            return requestJSON.toString();
        }
        return "";
    }

    // Method to join queryParams into a string
    public final String joinParams(ArrayList params) {
        int size = params.size();
        StringBuilder queryString = new StringBuilder();
        for (int i = 0; i < size; i++) {
            QueryParam param = (QueryParam) params.get(i);
            if (i > 0) {
                queryString.append("&");
            }
            // Outside "ad_plus", the external entry is written as its bare value, so "x=1&y=2"
            // adds those pairs straight into the query; String.valueOf turns a null key or value
            // into "null".
            if ("external".equals(param.key) && !this.adData.getServerType().equals("ad_plus")) {

                queryString.append(String.valueOf(param.value));

            } else {
                queryString.append(String.valueOf(param.key));
                queryString.append("=");
                queryString.append(String.valueOf(param.value));
            }
        }
        return queryString.toString();
    }
}
