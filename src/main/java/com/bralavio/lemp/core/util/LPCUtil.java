/*
 * Holds static helpers for the command layer. They decide whether a command may run now, wrap
 * command parameters and results as JSON, build and cache the device identifier, classify the
 * screen as tablet or not, and map a language code to a Locale. None of the helpers keep state in
 * this class. The device identifier persists through SettingModel, so every later call returns the
 * cached value.
 */
package com.bralavio.lemp.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.bralavio.lemp.core.setting.SettingModel;
import com.bralavio.lemp.core.util.log.Logger;

import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 유틸리티 클래스
 */
public class LPCUtil {
	public static String TAG = "LPCUtil";

	/**
	 * WiFi 망에서만 실행해야 하는 명령을 체크
	 *
	 * @return boolean
	 */
	public static boolean checkWifi(Context con, String command){
		boolean bonly_wifi = false;

		// Only the five listed command names need Wi-Fi, and matching is exact and case-sensitive;
		// command must be non-null.
		if(command.equals("RELOAD_WEB")){
			bonly_wifi = true;
		} else if(command.equals("AUTH")){
			bonly_wifi = true;
		} else if(command.equals("DOWNLOAD_IMAGE")){
			bonly_wifi = true;
		} else if(command.equals("GOTO_FILE_UPLOAD")){
			bonly_wifi = true;
		} else if(command.equals("UPDATE20")){
			bonly_wifi = true;
		}

		// A listed command returns the current Wi-Fi state, and any other command returns false
		// even on Wi-Fi. For example, "AUTH" on Wi-Fi gives true, but "RELOAD_WEB" on mobile data
		// and an unlisted command both give false.
		if(bonly_wifi){
			return isWifiConneted(con);
		}
		return false;
	}

	/**
	 * 명령 파라미터에 에러 메시지를 붙여 json 형식으로 변환
	 *
	 * @return JSONObject
	 */
	public static JSONObject exceptionMessageParser(JSONObject message, String errorMessage) throws JSONException {
		// Wraps the parameters in a new object under "param", so the caller's object is not
		// changed.
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("param", message);
		jsonObj.put("error_message", errorMessage);
		return jsonObj;
	}

	@SuppressLint("HardwareIds")
	public static String getDeviceId(Context con) {
		String device_id    = SettingModel.getModel(con).getDeviceId();
		String app_key      = SettingModel.getModel(con).getAppKey();

		// The identifier is built only once; when the stored value is non-empty, it is returned as
		// is and the steps below are skipped.
		if(TextUtils.isEmpty(device_id)){
			device_id = Settings.Secure.getString(con.getContentResolver(), Settings.Secure.ANDROID_ID);

			// If ANDROID_ID is unavailable, a random UUID is used instead, so the result differs
			// per install rather than per device.
			if (TextUtils.isEmpty(device_id)) {
				device_id = UUID.randomUUID().toString();

				Logger.d(TAG, "최종적으로 device id가 null로 UUID로 생성 = "+ device_id);
			}

			// The stored value is the CryptoDeviceID result followed by "@" and the app key, so a
			// different app key gives a different identifier.
			device_id = CryptoDeviceID.getID(device_id)+"@"+app_key;
			Logger.d(TAG, "[imei 사용 안함] 안드로이드 id 사용+앱키 추가 device id  = "+device_id);

			SettingModel.getModel(con).setDeviceId(device_id);
		}

		return device_id;
	}

    /**
     * TABLET 여부 판단
     *
     * @return boolean
     */
    public static boolean isTablet(Context con){
		// A large or xlarge size class is needed but not enough on its own, because the physical
		// diagonal is checked too.
		boolean object = (con.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;

		String phoneModel = Build.MODEL;
		Logger.d(TAG, "phoneModel = "+phoneModel);

		if(object){
			// 화면 대각선 길이(인치)가 6.5 이상인 경우만 태블릿으로 판단
			DisplayMetrics metrics = con.getResources().getDisplayMetrics();
			// Physical inches are pixels divided by dpi. For example, 1200x1920 at 224 dpi gives
			// about 5.36 by 8.57 inches, a diagonal near 10.1, so the screen counts as a tablet.
			float yInches = metrics.heightPixels / metrics.ydpi;
			float xInches = metrics.widthPixels / metrics.xdpi;
			if(Math.sqrt(xInches * xInches + yInches * yInches) >= 6.5){
				/* samsung SM-T255S 는 태블릿에서 제외 */
				return !phoneModel.equals("SM-T255S");
			}
		}

		return false;
    }

    /**
     * WiFi 네트워크 연결 여부 판단
     *
     * @return boolean
     */
    public static boolean isWifiConneted(Context con){
		ConnectivityManager connectivityManager = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// A null NetworkInfo, when there is no Wi-Fi interface, counts as not connected.
		return info != null && info.isConnected();
    }

    /**
     * 언어 문자열을 Locale 타입으로 변환
     *
     * @return Locale
     */
	public static Locale languageToLocale(String language) {
		Locale result;

		// Matching is exact, and any code other than "ko", "en" or "zh" falls back to Locale.US;
		// language must be non-null.
		if(language.equals("ko")){
			result = Locale.KOREA;
		} else if(language.equals("en")){
			result = Locale.US;
		} else if(language.equals("zh")){
			result = Locale.CHINA;
		} else {
			result = Locale.US;
		}

		return result;
	}

	/**
	 * 명령 실행 후 결과를 반환할 때 쓰기 위한 json 형식 변환 (Result 값과 에러 메시지 포함)
	 *
	 * @return JSONObject
	 */
	public static JSONObject resultMessageParser(boolean result, JSONObject message, String errorMessage) throws JSONException {
		// Unlike exceptionMessageParser, this adds "result" and "exception_msg" straight to the
		// caller's object and returns that same instance.
		message.put("result", result);
		message.put("exception_msg", errorMessage);
		return message;
	}


}
