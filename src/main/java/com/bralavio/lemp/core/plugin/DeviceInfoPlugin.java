/*
 * Collects device, app, screen, network and locale details into one JSON object and returns it
 * through the listener under the callback named in the request's param. The phone number and
 * operator name are read only when the phone permission is granted, and are otherwise sent as
 * empty strings. The device id is also saved in SettingModel. Any exception on the way, such as a
 * version segment that is not numeric, sends an "error" result instead of the normal reply.
 */
package com.bralavio.lemp.core.plugin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.bralavio.lemp.core.application.LPCInit;
import com.bralavio.lemp.core.def.Def;
import com.bralavio.lemp.core.manager.LPCManager;
import com.bralavio.lemp.core.setting.SettingModel;
import com.bralavio.lemp.core.util.LPCUtil;
import com.bralavio.lemp.core.util.log.Logger;

import java.util.Locale;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 단말 정보 제공
 *
 */
public class DeviceInfoPlugin extends LPCPlugin {
	private String callback;
	private JSONObject param;

	@Override
	public void executeWithParam(JSONObject args) {
		// Without "param", callback stays null and the result is still sent with a null callback
		// name.
		if(args.has("param")) {
			try {
				param = args.getJSONObject("param");
				callback = param.getString("callback");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		JSONObject resultObj = new JSONObject();
		try {

			final TelephonyManager mgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

			String deviceId = LPCUtil.getDeviceId(getActivity());

			String mobileNumber = "";
			String networkOperatorName = "";

			String permission = android.Manifest.permission.READ_PHONE_STATE;
			// From API 30, getLine1Number needs READ_PHONE_NUMBERS, while earlier versions accept
			// READ_PHONE_STATE.
			if (Build.VERSION.SDK_INT > 29) {
				permission = android.Manifest.permission.READ_PHONE_NUMBERS;
			}

			if (ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED) {
				if (mgr != null) {
					mobileNumber = mgr.getLine1Number() != null ? mgr.getLine1Number() : "";

					networkOperatorName = mgr.getNetworkOperatorName();
				}
			}

			String deviceType = "Android";
			String deviceOsVersion = Build.VERSION.RELEASE;
			String contentsMajorVersion = getManager().getSetting().getContentsMajorVersion();
			String contentsMinorVersion = getManager().getSetting().getContentsMinorVersion();
			String appKey = getManager().getSetting().getAppKey();
			String appMajorVersion = "1";
			String appMinorVersion = "0";
			String appBuildVersion = "0";
			String screenDensity = "";
			String screenDensityDpi = "";
			String screenWidth = "";
			String screenHeight = "";
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;

			Configuration config = getActivity().getResources().getConfiguration();

			int bannerWidth = -1;
			int bannerHeight = -1;

			Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

			Point size = new Point();

			display.getSize(size);

			// Width and height are swapped in landscape to report portrait-oriented sizes. For a
			// landscape size of 2400x1080, width becomes 1080 and height becomes 2400.
			if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
				bannerWidth = size.x;
				bannerHeight = size.y;
			} else {
				bannerWidth = size.y;
				bannerHeight = size.x;
			}

			DisplayMetrics matrix = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(matrix);
			screenDensity = String.valueOf(matrix.density);
			screenDensityDpi = String.valueOf(matrix.densityDpi);
			screenWidth = String.valueOf(bannerWidth);
			screenHeight = String.valueOf(bannerHeight);

			try {
				// versionCode is the fallback build number. It is replaced only when versionName
				// has a third dot-separated part.
				appBuildVersion = String.valueOf(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode);

				String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
				// versionName "2.3.15" gives major 2, minor 3 and build 15, and "2.03" gives 2 and
				// 3 with the versionCode build. A part that is not numeric throws
				// NumberFormatException, which the outer catch turns into an error reply.
				StringTokenizer st = new StringTokenizer(version, ".");
				if(st.hasMoreTokens()) {
					appMajorVersion = String.valueOf(Integer.parseInt(st.nextToken().trim()));
				}

				if(st.hasMoreTokens()) {
					appMinorVersion = String.valueOf(Integer.parseInt(st.nextToken().trim()));
				}

				if(st.hasMoreTokens()) {
					appBuildVersion = String.valueOf(Integer.parseInt(st.nextToken().trim()));
				}

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			resultObj.put("device_id", deviceId);
			Logger.d("DeviceInfoPlugin", "device_id = " + deviceId);
			resultObj.put("os_type", "Android");
			resultObj.put("device_os_type", deviceType.toUpperCase());
			resultObj.put("os_version", deviceOsVersion);
			resultObj.put("device_os_version", Build.VERSION.RELEASE);
			resultObj.put("mobile_number", mobileNumber);
			resultObj.put("content_major_version", contentsMajorVersion);
			resultObj.put("content_minor_version", contentsMinorVersion);
			resultObj.put("app_major_version", appMajorVersion);
			resultObj.put("app_minor_version", appMinorVersion);
			resultObj.put("app_build_version", appBuildVersion);
			resultObj.put("network_operater_name", networkOperatorName);
			resultObj.put("screen_density", screenDensity);
			resultObj.put("screen_density_dpi", screenDensityDpi);
			resultObj.put("screen_width", screenWidth);
			resultObj.put("screen_height", screenHeight);
			resultObj.put("manufacturer", manufacturer);
			resultObj.put("model", model);
			resultObj.put("device_type", LPCUtil.isTablet(getActivity()) ? "Tablet" : "Phone");
			resultObj.put("app_key", appKey);
			resultObj.put("release_flag", Def.IS_RELEASE);
			resultObj.put("language", Locale.getDefault().getLanguage());
			resultObj.put("locale", Locale.getDefault().toString());

			// The registration id saved under "pushPref", or an empty string if none has been
			// stored.
			String push_key = getActivity().getSharedPreferences("pushPref", Context.MODE_PRIVATE).getString("registration_id", "");
			resultObj.put("push_key", push_key);

			// "00000" is used only when there is no TelephonyManager or getNetworkOperator returns
			// null. An empty string replaces it.
			String carrierCode = "00000";
			String numberic;

			if (mgr != null) {
				if ((numberic = mgr.getNetworkOperator()) != null) {
					carrierCode = numberic;
				}
			}

			resultObj.put("carrier_code", carrierCode);
			resultObj.put("push_provider_type", "GCM");
			// Built from the four web log level settings in the order log, debug, warn, error.
			resultObj.put("web_log_level",
			              LPCManager.getInstance().getSetting().getWebLogLevelLog() + LPCManager.getInstance().getSetting().getWebLogLevelDebug() + LPCManager.getInstance()
					              .getSetting().getWebLogLevelWarn() + LPCManager.getInstance().getSetting().getWebLogLevelError());
			resultObj.put("plugin_version", "1.0");

			// Saved before the callback, so the stored id matches the one just reported.
			SettingModel model1 = SettingModel.getModel(LPCInit.context);
			model1.save("device_id", deviceId);

			listener.resultCallback("callback", callback, resultObj);

		} catch (Exception e) {
			e.printStackTrace();
			try {
				// Errors go as type "error" (the page's 'exception' callback) rather than to the
				// caller's callback.
				JSONObject errorJson = LPCUtil.exceptionMessageParser(param, e.getMessage());
				listener.resultCallback("error", "", errorJson);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

}
