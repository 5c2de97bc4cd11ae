/*
 * Static device-state helpers with no instance state. Root detection runs a chain of file,
 * command-output, environment and build-tag probes and stops at the first positive one. The
 * phone-number helpers read active subscriptions through SubscriptionManager, pick one, fetch its
 * number with the API 33 call or the older one, and pass it through normalizePhoneNumber so that
 * comparisons use one format. In all four subscription helpers, exceptions are logged and reported
 * through FeedbackSender.sendErrorReport instead of being thrown. Most of the small status methods
 * wrap one system service and return false when that service or the needed API level is absent.
 */
package com.pririra.util;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.pririra.launcher.data.LauncherLocalData;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

/**
 * 기기 상태 확인 및 네트워크 체크 유틸리티
 */
public abstract class DeviceUtils {
	/**
	 * Appends fileName to each of the eight directory prefixes and returns true on the first path
	 * that exists; it returns false only after every prefix misses.
	 */
	private static boolean existsInAnyDirectory(String fileName) {
		String[] paths = {
				(ocs.v.h("")), (ocs.v.h("")), (ocs.v.h("")),
				(ocs.v.h("")), (ocs.v.h("")), (ocs.v.h("")),
				(ocs.v.h("")), (ocs.v.h(""))
		};
		for (String s : paths) {
			if (new File(s + fileName).exists()) return true;
		}
		return false;
	}
	public static final String defaultText = (ocs.v.h(""));
	/**
	 * 환경 변수의 각 항목에 대해 명령을 실행하고 출력 결과를 검사
	 */
	private static boolean checkEnvEntries() {
		// Reads one environment variable, splits it into entries and, for each entry, runs a
		// command built from a fixed prefix plus that entry; a missing variable leaves the array
		// empty, so no command runs and the result is false.
		try{
			String val = System.getenv(ocs.v.h(""));
			String[] paths = new String[0];
			if (val != null) paths = val.split(ocs.v.h(""));
			DebugLog.error(ocs.v.h(""), ocs.v.h("") + val);
			for (String path : paths) {
				String command = ocs.v.h("")+ path;

				Process process = Runtime.getRuntime().exec(command);
				BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));

				DebugLog.error(ocs.v.h(""), ocs.v.h("") + command + (ocs.v.h("")));

				String line;
				while ((line = in.readLine()) != null) {
					// Only lines starting with one of the two prefixes are split into fields, and
					// a first field ending with the marker returns true at once.
					if (!line.startsWith(ocs.v.h("")) && !line.startsWith(ocs.v.h("")))
						continue;
					DebugLog.error(ocs.v.h(""), ocs.v.h("") + line);
					String[] fields = line.split(ocs.v.h(""));
					if (fields.length > 0) {
						DebugLog.error(ocs.v.h(""), fields[0]);
						if (fields[0].endsWith(ocs.v.h(""))) {
							DebugLog.error(ocs.v.h(""), ocs.v.h(""));
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception, from exec or from reading output, ends the scan for all remaining
			// entries, and the method falls through to false.
			DebugLog.printStack(e);
		}

		return false;
	}

	/**
	 * 루팅 여부 확인
	 *
	 * @return 루팅 여부
	 */
	public static boolean isRooted() {
		// The checks run in this order, and the first positive one returns true: a fixed file
		// path, a name in the shared directory list, command output, environment entries, then the
		// build tags.
		String buildTags = Build.TAGS;
		String tagMarker = (ocs.v.h(""));
		DebugLog.error(ocs.v.h(""), ocs.v.h("") + buildTags);

		if (new File(ocs.v.h("")).exists()) {
			DebugLog.error(ocs.v.h(""), ocs.v.h(""));
			return true;
		}
		if (existsInAnyDirectory(ocs.v.h(""))) {
			DebugLog.error(ocs.v.h(""), ocs.v.h(""));
			return true;
		}
		if (commandOutputContains()) {
			DebugLog.error(ocs.v.h(""), ocs.v.h(""));
			return true;
		}
		if(checkEnvEntries()) return true;
		// The null test lets a missing tag string skip this check instead of throwing.
		if (buildTags != null && buildTags.contains(tagMarker)) return true;

		// 명령 실행이 가능한지 확인
		try {
			// Success here means only that the command could be started: if exec returns without
			// throwing, the device counts as rooted, and only an exception leads to false.
			Runtime.getRuntime().exec(ocs.v.h(""));
			DebugLog.error(ocs.v.h(""), ocs.v.h(""));
			return true;
		} catch (Exception e) {
			DebugLog.error(ocs.v.h(""), ocs.v.h(""));
		}

		return false;
	}

	/**
	 * 모델명에서 영문 대문자와 숫자만 추출
	 * @return 정규화된 모델명
	 */
	public static String getNormalizedModel() {
		// Example: a model of "ab-12 X" becomes "AB12X". Lowercase a–z are shifted down by 32 to
		// uppercase, then only 0–9 and A–Z are kept, so spaces, hyphens and non-ASCII characters
		// are dropped.
		String model = Build.MODEL;
		StringBuilder result = new StringBuilder();
		char[] ch = model.toCharArray();
		for (int i = 0; i < ch.length; i++) {
			if (ch[i] >= 97 && ch[i] <= 122) { // 소문자 -> 대문자
				ch[i] = (char) (ch[i] - 32);
			}
			if ((ch[i] >= 48 && ch[i] <= 57) || (ch[i] >= 65 && ch[i] <= 90)) { // 숫자 , 문자
				result.append(ch[i]); // 허용 문자 생성
			}
		}
		return result.toString();
	}

	/**
	 * 기본 음성(없으면 SMS) 구독의 휴대폰 번호(MDN)를 정규화하여 추출
	 * @return 휴대폰 번호(MDN)
	 */
	public static String getPhoneNumber(Context context) {
		// When both the device and the app's target SDK are at least Android 11, null is returned
		// only if one of the first two permissions is missing and the third is missing as well.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
				&& context.getApplicationContext().getApplicationInfo().targetSdkVersion
				>= Build.VERSION_CODES.R) {
			// Android 11 이상이거나 Android 11 SDK를 타겟으로 하는 경우
			if (context.checkSelfPermission(ocs.v.h("")) != PackageManager.PERMISSION_GRANTED || context.checkSelfPermission(ocs.v.h("")) != PackageManager.PERMISSION_GRANTED) {
				if (context.checkSelfPermission(ocs.v.h("")) != PackageManager.PERMISSION_GRANTED)
					return null;
			}
		} else {
			// Below that level either of the two checked permissions is enough; null is returned
			// only when both are denied.
			if (context.checkSelfPermission(ocs.v.h("")) != PackageManager.PERMISSION_GRANTED) {
				if (context.checkSelfPermission(ocs.v.h("")) != PackageManager.PERMISSION_GRANTED)
					return null;
			}
		}

		// 권한 체크
		if(!PhonePermissionChecker.hasPermissions(context)) return null;



		try {
			SubscriptionManager subscriptionManager =
					SubscriptionManager.from(context);
			List<SubscriptionInfo> subscriptionInfoList = subscriptionManager
					.getActiveSubscriptionInfoList();
			// A null list from getActiveSubscriptionInfoList yields null without any error report.
			if (subscriptionInfoList == null) return null;

			SubscriptionInfo voiceSubscriptionInfo = null, smsSubscriptionInfo = null;
			// The loop prefers the default voice subscription and stops once it finds it; a
			// default SMS match is only remembered. Example: for ids 1 and 2, with default voice
			// -1 (none set) and default SMS 2, voice stays empty and id 2 is used; with default
			// voice 1 the loop stops at id 1.
			for (SubscriptionInfo subscriptionInfo : subscriptionInfoList) {
				// A null entry ends the lookup at once with a fixed string rather than null.
				if (subscriptionInfo == null) return ocs.v.h("");
				if (SubscriptionManager.getDefaultVoiceSubscriptionId() != -1
						&& subscriptionInfo.getSubscriptionId() == SubscriptionManager
						.getDefaultVoiceSubscriptionId()) {
					voiceSubscriptionInfo = subscriptionInfo;
					break;
				}
				if (SubscriptionManager.getDefaultSmsSubscriptionId() != -1
						&& subscriptionInfo.getSubscriptionId() == SubscriptionManager
						.getDefaultSmsSubscriptionId())
					smsSubscriptionInfo = subscriptionInfo;
			}

			SubscriptionInfo subscriptionInfo = voiceSubscriptionInfo;
			if (subscriptionInfo == null) {
				subscriptionInfo = smsSubscriptionInfo;
				if (subscriptionInfo == null) return null;
			}

			String rawPhoneNumber;
			// API 33 and later read the number through SubscriptionManager.getPhoneNumber; older
			// levels use SubscriptionInfo.getNumber.
			if(Build.VERSION.SDK_INT >= 33) {
				rawPhoneNumber = subscriptionManager
						.getPhoneNumber(subscriptionInfo.getSubscriptionId());
			}
			else {
				rawPhoneNumber = subscriptionInfo.getNumber();
			}
			// normalizePhoneNumber returns null for a null raw number, so this line can also
			// return null.
			return normalizePhoneNumber(subscriptionInfo, rawPhoneNumber);
		} catch (Exception e) {
			DebugLog.printStack(e);
			// After logging and reporting, the method returns the fixed string below rather than
			// null, so callers see null, a fixed string or a normalized number.
			FeedbackSender.sendErrorReport(context,
					ocs.v.h(""),
					ocs.v.h("") + e.getMessage(),
					""
			);
		}
		return (ocs.v.h(""));
	}

	/**
	 * 국가별 Mobile Country Code(MCC), Mobile Network Code(MNC) 추출
	 * @param context context
	 * @return MCC , MNC
	 */
	public static String getMccMnc(final Context context) {
		if(context == null) return null;
		try {
			SubscriptionManager subscriptionManager =
					SubscriptionManager.from(context);
			List<SubscriptionInfo> subscriptionInfoList =
					subscriptionManager.getActiveSubscriptionInfoList();
			if (subscriptionInfoList == null) return null;

			// Subscription selection is the same as in getPhoneNumber: the default voice
			// subscription first, then the default SMS one, and null if neither is found.
			SubscriptionInfo voiceSubscriptionInfo = null, smsSubscriptionInfo = null;
			for (SubscriptionInfo subscriptionInfo : subscriptionInfoList) {
				if (subscriptionInfo == null) return ocs.v.h("");
				if (SubscriptionManager.getDefaultVoiceSubscriptionId() != -1
						&& subscriptionInfo.getSubscriptionId() == SubscriptionManager
						.getDefaultVoiceSubscriptionId()) {
					voiceSubscriptionInfo = subscriptionInfo;
					break;
				}
				if (SubscriptionManager.getDefaultSmsSubscriptionId() != -1
						&& subscriptionInfo.getSubscriptionId() == SubscriptionManager
						.getDefaultSmsSubscriptionId())
					smsSubscriptionInfo = subscriptionInfo;
			}

			SubscriptionInfo subscriptionInfo = voiceSubscriptionInfo;
			if (subscriptionInfo == null) {
				subscriptionInfo = smsSubscriptionInfo;
				if (subscriptionInfo == null) return null;
			}

			String mcc;
			String mnc;
			// Android 10 and later give MCC and MNC as strings, which keep leading zeros; older
			// levels give ints, so the MNC is formatted with a fixed pattern first.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				mcc = subscriptionInfo.getMccString();
				mnc = subscriptionInfo.getMncString();
			} else {
				mcc = String.valueOf(subscriptionInfo.getMcc());
				mnc = String.format(Locale.KOREA, ocs.v.h(""), subscriptionInfo.getMnc());
			}
			// The two codes are joined with no separator; for example, "123" and "45" give
			// "12345".
			return mcc + mnc;
		} catch (Exception e) {
			DebugLog.printStack(e);
			FeedbackSender.sendErrorReport(context,
					ocs.v.h(""),
					ocs.v.h("") + e.getMessage(),
					""
			);
			// Unlike getPhoneNumber, a failure here returns null.
			return null;
		}
	}


	/**
	 * 주어진 전화번호와 기기에 저장된 전화번호를 비교하여 일치하는 경우를 반환하는 함수
	 * @param context context
	 * @param serverPhoneNumber 비교할 전화번호 문자열
	 * @return 일치하는 경우를 반환
	 */
	public static String findMatchingPhoneNumber(Context context, String serverPhoneNumber) {
		// An empty server number returns null before any permission or subscription work.
		if (context == null || StringUtils.isEmpty(serverPhoneNumber)){
			return null;
		}

		// 권한 확인
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
				&& context.getApplicationContext().getApplicationInfo().targetSdkVersion
				>= Build.VERSION_CODES.R) {
			// This is the same permission gate as in getPhoneNumber.
			if (context.checkSelfPermission(ocs.v.h("")) != PackageManager.PERMISSION_GRANTED || context.checkSelfPermission(ocs.v.h("")) != PackageManager.PERMISSION_GRANTED) {
				if (context.checkSelfPermission(ocs.v.h("")) != PackageManager.PERMISSION_GRANTED)
					return null;
			}
		} else {
			if (context.checkSelfPermission(ocs.v.h("")) != PackageManager.PERMISSION_GRANTED) {
				if (context.checkSelfPermission(ocs.v.h("")) != PackageManager.PERMISSION_GRANTED)
					return null;
			}
		}

		TelephonyManager com = (TelephonyManager) context.getSystemService(ocs.v.h(""));

		if (com == null) {
			return null;
		}
		try {
			SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
			List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();

			if (subscriptionInfoList == null) {
				return null;
			}
			// Every active subscription is tried, not only the defaults, and the first whose
			// normalized number equals serverPhoneNumber exactly wins, so serverPhoneNumber must
			// already be in normalized form.
			for (SubscriptionInfo subscriptionInfo : subscriptionInfoList) {
				// A subscription whose per-subscription TelephonyManager cannot be created is
				// skipped; the manager serves only as this check.
				TelephonyManager tManager = com.createForSubscriptionId(subscriptionInfo.getSubscriptionId());
				if (tManager == null)
					continue;
				if (!PhonePermissionChecker.hasPermissions(context))
					continue;
				String rawPhoneNumber;
				if(Build.VERSION.SDK_INT >= 33) {
					rawPhoneNumber = subscriptionManager
							.getPhoneNumber(subscriptionInfo.getSubscriptionId());
				}
				else {
					rawPhoneNumber = subscriptionInfo.getNumber();
				}
				// Subscriptions with an empty number are skipped and cannot match.
				if (StringUtils.isEmpty(rawPhoneNumber)) {
					continue;
				}

				String normalizePhoneNumber = normalizePhoneNumber(subscriptionInfo, rawPhoneNumber);
				if (normalizePhoneNumber.equals(serverPhoneNumber)) {
					// 일치 하는 경우의 전화번호 반환
					return normalizePhoneNumber;
				}
			}
		} catch (Exception e) {
			// An exception stops the search; after reporting it, the method returns null as if
			// nothing matched.
			DebugLog.printStack(e);
			FeedbackSender.sendErrorReport(context,
					ocs.v.h(""),
					ocs.v.h("") + e.getMessage(),
					""
			);
		}

		// 일치 하는 번호가 없는 경우
		return null;
	}

	/**
	 * 전화번호와 일치하는 TelephonyManager를 조회하는 함수
	 * @param context context
	 * @param serverPhoneNumber 전화번호
	 * @return TelephonyManager or null
	 */
	public static TelephonyManager getTelephonyManagerForNumber(Context context, String serverPhoneNumber) {
		// Returns a TelephonyManager bound to the subscription whose normalized number equals
		// serverPhoneNumber, but only when serverPhoneNumber also equals the MDN stored in
		// LauncherLocalData; any failed step returns null.
		try {
			if(!PhonePermissionChecker.hasPermissions(context))
				return null;
			TelephonyManager com = (TelephonyManager) context.getSystemService(ocs.v.h(""));
			if (com == null)
				return null;

			// 전화번호와 일치하는 tm을 리턴합니다.
			if ( serverPhoneNumber == null)
				return null;
			else {
				SubscriptionManager subscriptionManager =
						SubscriptionManager.from(context);
				List<SubscriptionInfo> subscriptionInfoList =
						subscriptionManager.getActiveSubscriptionInfoList();
				if (subscriptionInfoList == null)
					return null;

				SubscriptionInfo matchedSubscriptionInfo = null;

				LauncherLocalData localData = LauncherLocalData.getInstance();
				// The shared LauncherLocalData instance is initialized with this context before
				// getMdn is read.
				localData.init(context);
				// 저장된 MDN과 전화번호가 일치하는지부터 확인
				if (!localData.getMdn().equals(serverPhoneNumber)){
					return null;
				}

				// A null entry aborts the search with null, and no default-subscription preference
				// applies here: the first matching subscription is taken.
				for (SubscriptionInfo subscriptionInfo : subscriptionInfoList) {
					if (subscriptionInfo == null)
						return null;
					String rawPhoneNumber;

					if(Build.VERSION.SDK_INT >= 33) {
						rawPhoneNumber = subscriptionManager
								.getPhoneNumber(subscriptionInfo.getSubscriptionId());
					}
					else {
						rawPhoneNumber = subscriptionInfo.getNumber();
					}
					String normalizePhoneNumber = normalizePhoneNumber(subscriptionInfo, rawPhoneNumber);
					if(normalizePhoneNumber.equals(serverPhoneNumber)) {
						matchedSubscriptionInfo = subscriptionInfo;
						break;
					}
				}
				if (matchedSubscriptionInfo != null) {
					// createForSubscriptionId gives a manager scoped to that subscription; if it
					// returns null, the method falls through to null.
					com = com.createForSubscriptionId(matchedSubscriptionInfo.getSubscriptionId());
					if (com != null)
						return com;
				}
			}
		} catch (Exception e) {
			DebugLog.printStack(e);
			FeedbackSender.sendErrorReport(context,
					ocs.v.h(""),
					ocs.v.h("") + e.getMessage(),
					""
			);
		}
		return null;
	}

	/**
	 * 명령 실행 결과에 지정된 문자열이 포함되는지 확인
	 */
	private static boolean commandOutputContains() {
		// Runs one fixed command and scans its output line by line.
		String command = ocs.v.h("");
		BufferedReader in = null;
		try {
			Process process = Runtime.getRuntime().exec(command);
			in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = null;
			while ((line = in.readLine()) != null) {
				// indexOf > 0 requires the marker to appear after the first character, so a line
				// that starts with the marker (index 0) does not count.
				if (line.indexOf(ocs.v.h("")) > 0) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			// Exceptions are logged and count as no match.
			DebugLog.printStack(e);
		}
		return false;
	}

	/**
	 * 앱 백그라운드 제한 <br>
	 * @return 백그라운드 제한 설정 여부
	 */
	public static boolean isAppBackgroundRestricted(Context context) {
		// isBackgroundRestricted exists from Android 9; below that, or without an ActivityManager,
		// the app is reported as unrestricted.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			ActivityManager activityManager =
					(ActivityManager) context.getSystemService(
							ocs.v.h("")
					);
			if (activityManager != null)
				return activityManager.isBackgroundRestricted();
		}
		return false;
	}

	/**
	 * 백그라운드 데이터 사용 제한 <br>
	 * @return 데이터 세이브 설정 상태 및 지원 유무
	 */
	public static boolean isDataSaverEnabled(Context context) {
		boolean enabled = false;
		ConnectivityManager connectivityManager = (ConnectivityManager)
				context.getSystemService(ocs.v.h(""));
		if(connectivityManager != null
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// Only the ENABLED status counts; a whitelisted app or a disabled Data Saver gives
			// false.
			enabled = ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED == connectivityManager.getRestrictBackgroundStatus();
		}
		return enabled;
	}

	/**
	 * Device NFC 지원 여부
	 * @return 지원 여부
	 */
	public static boolean hasNfc(Context context) {
		// A null default adapter means the device has no NFC hardware; an adapter that exists but
		// is switched off still gives true.
		return NfcAdapter.getDefaultAdapter(context) != null;
	}

	/**
	 * 네트워크 타입이 Unknown 인지 확인
	 * @return 네트워크 상태 확인 불가시 true 반환
	 */
	public static boolean isNetworkTypeUnknown(Context context) {
		boolean unknown = false;
		int sdk = Build.VERSION.SDK_INT;
		// Without this permission the result is false, so a denied permission cannot be told apart
		// from a known network type.
		if(context.checkSelfPermission(ocs.v.h(""))
				== PackageManager.PERMISSION_GRANTED) {
			TelephonyManager telephonyManager =
					(TelephonyManager) context.getSystemService(ocs.v.h(""));
			if(telephonyManager != null) {
				// From Android 11 the data network type is read; earlier levels use
				// getNetworkType.
				if(sdk >= Build.VERSION_CODES.R) {
					if (telephonyManager.getDataNetworkType() == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
						unknown = true;
					}
				}
				else {
					if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
						unknown = true;
					}
				}
			}
		}
		return unknown;
	}

	public static boolean isCheckPassed(Context context) {
		// Delegates entirely to DeviceStateChecker.check.
		return DeviceStateChecker.check(context);
	}

	/**
	 * 기기의 배터리 절약 모드 유무
	 * @return 활성화 여부
	 */
	public static boolean isPowerSaving(Context context) {
		boolean isPowerSaving = false;
		// Power-save state is read only on Android 8 and later; earlier levels report false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			PowerManager powerManager =
					(PowerManager) context.getSystemService(ocs.v.h(""));
			if(powerManager != null) {
				if(powerManager.isPowerSaveMode()) {
					isPowerSaving = true;
				}
			}
		}
		return isPowerSaving;
	}

	/**
	 * 잠금 상태 확인<br>
	 * @return 잠금 상태 유무
	 */
	public static boolean isKeyguardLocked(Context context) {
		boolean isKeyguardLocked = false;
		KeyguardManager keyguardManager = (KeyguardManager)
				context.getSystemService(ocs.v.h(""));
		// Without a KeyguardManager the device is reported as unlocked.
		if(keyguardManager != null) {
			isKeyguardLocked = keyguardManager.inKeyguardRestrictedInputMode();
		}
		return isKeyguardLocked;
	}

	/**
	 * 스크린 화면 유무
	 * @return 스크린이 밝혀져 있는지 여부
	 */
	public static boolean isScreenOn(Context context) {
		boolean isScreenOn = false;
		PowerManager powerManager =
				(PowerManager) context.getSystemService(ocs.v.h(""));
		if(powerManager != null) {
			// isInteractive is true while the device is ready for user interaction, which normally
			// means the screen is on.
			isScreenOn = powerManager.isInteractive();
		}
		return isScreenOn;
	}

	/**
	 * 전화번호 포맷 체크
	 * @param phoneNumber 전화번호
	 * @return 전화번호 유효 여부
	 */
	public static boolean isValidPhoneNumber(String phoneNumber) {
		if(StringUtils.isEmpty(phoneNumber))
			return false;
		// Numbers shorter than ten characters fail before the prefix check; a long enough number
		// passes only when it starts with the fixed prefix.
		if(phoneNumber.length() < 10)
			return false;
		if(phoneNumber.startsWith(ocs.v.h("")))
			return true;
		return false;
	}

	/**
	 * 구독 정보의 국가 코드를 참고하여 전화번호를 정규화
	 */
	public static String normalizePhoneNumber(SubscriptionInfo subscriptionInfo, String phoneNumber) {
		// A null subscription or number returns null, so callers that call equals on the result
		// must handle this case first.
		if (subscriptionInfo == null || phoneNumber == null) {
			return null;
		}
		String countryIso = subscriptionInfo.getCountryIso();
		// The country code decides whether the first pair of prefix rewrites applies.
		if (!StringUtils.isEmpty(countryIso) || !countryIso.equalsIgnoreCase(ocs.v.h("")))
		{
			// String.replace substitutes every occurrence, not only the leading one, so the same
			// sequence later in the number is rewritten too.
			if(phoneNumber.startsWith(ocs.v.h("")))
				phoneNumber = phoneNumber.replace(ocs.v.h(""), ocs.v.h(""));
			else if (phoneNumber.startsWith(ocs.v.h("")))
				phoneNumber = phoneNumber.replace(ocs.v.h(""), "");
		}
		// This second rewrite runs regardless of country.
		if (phoneNumber.startsWith(ocs.v.h("")))
			phoneNumber = phoneNumber.replace(ocs.v.h(""), ocs.v.h(""));

		// The required prefix is prepended when missing, so every non-null result starts with it.
		if (!phoneNumber.startsWith(ocs.v.h(""))) {
			phoneNumber = ocs.v.h("")+phoneNumber;
		}
		return phoneNumber;
	}

}
