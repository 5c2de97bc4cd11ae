/*
 * Builds encrypted request bodies for feedback sends. Each public encode method accepts only the
 * DEFAULT network mode, returns null for any other mode, and otherwise hands off to the private
 * builder for its payload kind: CallQuest, TextView, WebView or default. Each builder checks its
 * inputs for null and fills a new JSONObject with a fixed header pair, five separately encrypted
 * identity fields, four plain fields, and optional fields added only when non-empty. It then
 * encrypts the whole JSON text and returns that string. Any exception while building becomes a
 * null result, and no state is kept between calls.
 */
package com.pririra.network.dto;

import com.pririra.launcher.data.LauncherLocalData;
import com.pririra.network.PririRaProtocol;
import com.pririra.service.callquest.CallQuestPayloadData;
import com.pririra.service.visualars.textview.TVPayloadData;
import com.pririra.service.visualars.webview.WVPayloadData;
import com.pririra.util.CryptoUtil2;
import com.pririra.util.DebugLog;
import com.pririra.util.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.glue.StringDecoder;

import org.json.JSONObject;

/**
 * PayloadBuilder - 네트워크 요청 페이로드 생성 유틸리티
 * 
 * 각종 서비스(CallQuest, TextView, WebView)별 페이로드 생성을 담당합니다.
 * 
 * 주요 기능:
 * - 서비스별 페이로드 JSON 생성
 * - 암호화 서비스와의 연동
 * - 다양한 서비스 타입 지원
 */
public abstract class PayloadBuilder {

	// ============================================================================
	// Public Interface Methods
	// ============================================================================

	/**
	 * CallQuest 페이로드를 생성합니다.
	 */
	public static String encodeCallQuest(final PririRaProtocol.NetworkMode networkMode, 
			final CallQuestPayloadData payloadData,
			final LauncherLocalData deviceData, 
			final CallNotifyRequest clientInfo, 
			final String version) {
		// The mode check is the only gate in this method; a mode other than DEFAULT yields null
		// with no fallback, so a caller passing it ends up with nothing to send.
		if (networkMode != PririRaProtocol.NetworkMode.DEFAULT) {
			return null;
		}

		// The argument order changes here: the private builder takes device data first and payload
		// data second, so keep this order when editing either signature.
		return buildCallQuestPayload(deviceData, payloadData, clientInfo, version);
	}

	/**
	 * TextView 페이로드를 생성합니다.
	 */
	public static String encodeTextView(final PririRaProtocol.NetworkMode networkMode, 
			final TVPayloadData payloadData,
			final LauncherLocalData deviceData, 
			final CallNotifyRequest clientInfo, 
			final String version) {
		// Same DEFAULT-only rule as encodeCallQuest; any other mode returns null before the
		// payload is looked at.
		if (networkMode != PririRaProtocol.NetworkMode.DEFAULT) {
			return null;
		}

		// Passes through to the TextView builder, which does its own null checks on all three
		// objects.
		return buildTextViewPayload(deviceData, payloadData, clientInfo, version);
	}

	/**
	 * WebView 페이로드를 생성합니다.
	 */
	public static String encodeWebView(final PririRaProtocol.NetworkMode networkMode, 
			final WVPayloadData payloadData,
			final LauncherLocalData deviceData, 
			final CallNotifyRequest clientInfo, 
			final String version) {
		// Same DEFAULT-only rule; the WebView payload is never read when the mode differs.
		if (networkMode != PririRaProtocol.NetworkMode.DEFAULT) {
			return null;
		}

		return buildWebViewPayload(deviceData, payloadData, clientInfo, version);
	}

	/**
	 * 기본 페이로드를 생성합니다.
	 */
	public static String encodeDefault(final PririRaProtocol.NetworkMode networkMode, 
			final LauncherLocalData deviceData,
			final CallNotifyRequest clientInfo, 
			final String version) {
		// Delegates with an empty result string, so a default payload built this way always
		// carries "" in its result field rather than omitting it.
		return encodeDefaultWithValue(networkMode, "", deviceData, clientInfo, version);
	}

	/**
	 * 값이 있는 기본 페이로드를 생성합니다.
	 */
	public static String encodeDefaultWithValue(final PririRaProtocol.NetworkMode networkMode, final String result,
			final LauncherLocalData deviceData, 
			final CallNotifyRequest clientInfo, 
			final String version) {
		// The same DEFAULT-only rule as the other encode methods, so both default entry points
		// share it.
		if (networkMode != PririRaProtocol.NetworkMode.DEFAULT) {
			return null;
		}

		// Only deviceData and clientInfo are null-checked downstream; result is put as given, and
		// a null result leaves its key out because JSONObject.put removes a key whose value is
		// null.
		return buildDefaultPayload(deviceData, result, clientInfo, version);
	}

	// ============================================================================
	// Service-Specific Payload Builders
	// ============================================================================

	/**
	 * CallQuest 페이로드를 구성합니다.
	 */
	private static String buildCallQuestPayload(final LauncherLocalData deviceData,
			final CallQuestPayloadData payloadData,
			final CallNotifyRequest clientInfo,
			final String version) {
		
		// A null for any of the three inputs ends the build with null before any logging, JSON
		// work or encryption runs.
		if (deviceData == null || clientInfo == null || payloadData == null) {
			return null;
		}

		// A new object per call, so fields from one payload never carry into the next.
		JSONObject jsonObject = new JSONObject();

		try {
			// These four log lines only read values and run before anything is put into the JSON,
			// so they do not affect the returned string.
			DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + payloadData.getComponentType());
			DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + deviceData.getPlatformType());
			DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + deviceData.getClientID());
			DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + deviceData.getLauncherID());

			// The first entry is a fixed decoded key and value written without encryption; every
			// builder in this class starts with the same entry.
			jsonObject.put(StringDecoder.decode(""), StringDecoder.decode(""));
			
			// Each of the five identity values (MDN, component type, platform type, client ID,
			// launcher ID) goes through CryptoUtil2.encrypt with the same decoded arguments and
			// false as the last flag, so each field is encrypted on its own before the whole
			// object is encrypted again at the end.
			jsonObject.put(StringDecoder.decode(""), 
				CryptoUtil2.encrypt(deviceData.getMdn(), 
					StringDecoder.decode(""), StringDecoder.decode(""), 
					StringDecoder.decode(""), false));
			
			jsonObject.put(StringDecoder.decode(""), 
				CryptoUtil2.encrypt(payloadData.getComponentType(), 
					StringDecoder.decode(""), StringDecoder.decode(""), 
					StringDecoder.decode(""), false));
			
			jsonObject.put(StringDecoder.decode(""), 
				CryptoUtil2.encrypt(deviceData.getPlatformType(), 
					StringDecoder.decode(""), StringDecoder.decode(""), 
					StringDecoder.decode(""), false));
			
			jsonObject.put(StringDecoder.decode(""), 
				CryptoUtil2.encrypt(deviceData.getClientID(), 
					StringDecoder.decode(""), StringDecoder.decode(""), 
					StringDecoder.decode(""), false));
			
			jsonObject.put(StringDecoder.decode(""), 
				CryptoUtil2.encrypt(deviceData.getLauncherID(), 
					StringDecoder.decode(""), StringDecoder.decode(""), 
					StringDecoder.decode(""), false));
			
			// Launcher version, result, context ID and request ID are put as given, without field
			// encryption; since JSONObject.put drops a key whose value is null, any of these can
			// be absent from the output.
			jsonObject.put(StringDecoder.decode(""), deviceData.getLauncherVer());
			jsonObject.put(StringDecoder.decode(""), payloadData.getResult());
			jsonObject.put(StringDecoder.decode(""), clientInfo.getContextId());
			jsonObject.put(StringDecoder.decode(""), clientInfo.getRequestId());

			// 선택적 필드들
			String fetchdataid = clientInfo.getFetchDataId();
			// Every optional field follows one rule: it is added only when StringUtils.isEmpty
			// reports the value as non-empty, otherwise the key is left out entirely.
			if (!StringUtils.isEmpty(fetchdataid)) {
				jsonObject.put(StringDecoder.decode(""), fetchdataid);
			}

			// This is the one field that differs per payload kind: CallQuest adds error data here,
			// where the TextView builder adds custom result data and the WebView builder a rgts
			// ID.
			String errorData = payloadData.getErrorData();
			if (!StringUtils.isEmpty(errorData)) {
				jsonObject.put(StringDecoder.decode(""), errorData);
			}

			String secessionReason = clientInfo.getSecessionReason();
			if (!StringUtils.isEmpty(secessionReason)) {
				jsonObject.put(StringDecoder.decode(""), secessionReason);
			}

			String additionalData = clientInfo.getAdditionalData();
			if (!StringUtils.isEmpty(additionalData)) {
				jsonObject.put(StringDecoder.decode(""), additionalData);
			}

			// The app version supplied by the caller is added last, again only when non-empty.
			if (!StringUtils.isEmpty(version)) {
				jsonObject.put(StringDecoder.decode(""), version);
			}

			// Logs the full JSON text, including the already encrypted fields, before the outer
			// encryption.
			DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + jsonObject);

			// The outer encryption passes true as the last flag, unlike the false used for single
			// fields; its output is exactly what the method returns.
			return CryptoUtil2.encrypt(jsonObject.toString(), 
				StringDecoder.decode(""), StringDecoder.decode(""), 
				StringDecoder.decode(""), true);

		} catch (Exception ex) {
			// An exception from logging, put or encryption ends here as null, which the caller
			// cannot tell apart from a bad mode or null input.
			return null;
		}
	}

	/**
	 * TextView 페이로드를 구성합니다.
	 */
	private static String buildTextViewPayload(final LauncherLocalData deviceData,
			final TVPayloadData payloadData,
			final CallNotifyRequest clientInfo,
			final String version) {
		
		// Same null rule as the CallQuest builder: any missing input gives null at once.
		if (deviceData == null || clientInfo == null || payloadData == null) {
			return null;
		}

		JSONObject jsonObject = new JSONObject();

		try {
			// From here to the optional fields the steps match buildCallQuestPayload; each builder
			// holds its own copy, so a key or order change in one does not reach the others.
			DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + payloadData.getComponentType());
			DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + deviceData.getPlatformType());
			DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + deviceData.getClientID());
			DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + deviceData.getLauncherID());

			jsonObject.put(StringDecoder.decode(""), StringDecoder.decode(""));
			
			jsonObject.put(StringDecoder.decode(""), 
				CryptoUtil2.encrypt(deviceData.getMdn(), 
					StringDecoder.decode(""), StringDecoder.decode(""), 
					StringDecoder.decode(""), false));
			
			jsonObject.put(StringDecoder.decode(""), 
				CryptoUtil2.encrypt(payloadData.getComponentType(), 
					StringDecoder.decode(""), StringDecoder.decode(""), 
					StringDecoder.decode(""), false));
			
			jsonObject.put(StringDecoder.decode(""), 
				CryptoUtil2.encrypt(deviceData.getPlatformType(), 
					StringDecoder.decode(""), StringDecoder.decode(""), 
					StringDecoder.decode(""), false));
			
			jsonObject.put(StringDecoder.decode(""), 
				CryptoUtil2.encrypt(deviceData.getClientID(), 
					StringDecoder.decode(""), StringDecoder.decode(""), 
					StringDecoder.decode(""), false));
			
			jsonObject.put(StringDecoder.decode(""), 
				CryptoUtil2.encrypt(deviceData.getLauncherID(), 
					StringDecoder.decode(""), StringDecoder.decode(""), 
					StringDecoder.decode(""), false));
			
			jsonObject.put(StringDecoder.decode(""), deviceData.getLauncherVer());
			jsonObject.put(StringDecoder.decode(""), payloadData.getResult());
			jsonObject.put(StringDecoder.decode(""), clientInfo.getContextId());
			jsonObject.put(StringDecoder.decode(""), clientInfo.getRequestId());

			// 선택적 필드들
			String fetchdataid = clientInfo.getFetchDataId();
			if (!StringUtils.isEmpty(fetchdataid)) {
				jsonObject.put(StringDecoder.decode(""), fetchdataid);
			}

			// Custom result data takes the payload-specific slot in this builder, under the same
			// non-empty rule.
			String customResultData = payloadData.getCustomResultData();
			if (!StringUtils.isEmpty(customResultData)) {
				jsonObject.put(StringDecoder.decode(""), customResultData);
			}

			String secessionReason = clientInfo.getSecessionReason();
			if (!StringUtils.isEmpty(secessionReason)) {
				jsonObject.put(StringDecoder.decode(""), secessionReason);
			}

			String additionalData = clientInfo.getAdditionalData();
			if (!StringUtils.isEmpty(additionalData)) {
				jsonObject.put(StringDecoder.decode(""), additionalData);
			}

			if (!StringUtils.isEmpty(version)) {
				jsonObject.put(StringDecoder.decode(""), version);
			}

			DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + jsonObject);

			// Outer encryption with the same arguments and flag as the CallQuest builder.
			return CryptoUtil2.encrypt(jsonObject.toString(), 
				StringDecoder.decode(""), StringDecoder.decode(""), 
				StringDecoder.decode(""), true);

		} catch (Exception ex) {
			// Failures collapse to null just as in the other builders.
			return null;
		}
	}

	/**
	 * WebView 페이로드를 구성합니다.
	 */
	private static String buildWebViewPayload(final LauncherLocalData deviceData,
			final WVPayloadData payloadData,
			final CallNotifyRequest clientInfo,
			final String version) {
		
		// Same three-way null check as the other payload builders.
		if (deviceData == null || clientInfo == null || payloadData == null) {
			return null;
		}

		JSONObject jsonObject = new JSONObject();

		try {
			DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + payloadData.getComponentType());
			DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + deviceData.getPlatformType());
			DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + deviceData.getClientID());
			DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + deviceData.getLauncherID());

			jsonObject.put(StringDecoder.decode(""), StringDecoder.decode(""));
			
			jsonObject.put(StringDecoder.decode(""), 
				CryptoUtil2.encrypt(deviceData.getMdn(), 
					StringDecoder.decode(""), StringDecoder.decode(""), 
					StringDecoder.decode(""), false));
			
			jsonObject.put(StringDecoder.decode(""), 
				CryptoUtil2.encrypt(payloadData.getComponentType(), 
					StringDecoder.decode(""), StringDecoder.decode(""), 
					StringDecoder.decode(""), false));
			
			jsonObject.put(StringDecoder.decode(""), 
				CryptoUtil2.encrypt(deviceData.getPlatformType(), 
					StringDecoder.decode(""), StringDecoder.decode(""), 
					StringDecoder.decode(""), false));
			
			jsonObject.put(StringDecoder.decode(""), 
				CryptoUtil2.encrypt(deviceData.getClientID(), 
					StringDecoder.decode(""), StringDecoder.decode(""), 
					StringDecoder.decode(""), false));
			
			jsonObject.put(StringDecoder.decode(""), 
				CryptoUtil2.encrypt(deviceData.getLauncherID(), 
					StringDecoder.decode(""), StringDecoder.decode(""), 
					StringDecoder.decode(""), false));
			
			jsonObject.put(StringDecoder.decode(""), deviceData.getLauncherVer());
			jsonObject.put(StringDecoder.decode(""), payloadData.getResult());
			jsonObject.put(StringDecoder.decode(""), clientInfo.getContextId());
			jsonObject.put(StringDecoder.decode(""), clientInfo.getRequestId());

			// 선택적 필드들
			String fetchdataid = clientInfo.getFetchDataId();
			if (!StringUtils.isEmpty(fetchdataid)) {
				jsonObject.put(StringDecoder.decode(""), fetchdataid);
			}

			// The WebView builder's payload-specific field is the rgts ID, added only when
			// non-empty.
			String rgtsId = payloadData.getRgtsId();
			if (!StringUtils.isEmpty(rgtsId)) {
				jsonObject.put(StringDecoder.decode(""), rgtsId);
			}

			String secessionReason = clientInfo.getSecessionReason();
			if (!StringUtils.isEmpty(secessionReason)) {
				jsonObject.put(StringDecoder.decode(""), secessionReason);
			}

			String additionalData = clientInfo.getAdditionalData();
			if (!StringUtils.isEmpty(additionalData)) {
				jsonObject.put(StringDecoder.decode(""), additionalData);
			}

			if (!StringUtils.isEmpty(version)) {
				jsonObject.put(StringDecoder.decode(""), version);
			}

			DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + jsonObject);

			return CryptoUtil2.encrypt(jsonObject.toString(), 
				StringDecoder.decode(""), StringDecoder.decode(""), 
				StringDecoder.decode(""), true);

		} catch (Exception ex) {
			// Failures collapse to null as in the other builders.
			return null;
		}
	}

	/**
	 * 기본 페이로드를 구성합니다.
	 */
	private static String buildDefaultPayload(final LauncherLocalData deviceData,
			final String result, 
			final CallNotifyRequest clientInfo,
			final String version) {
		
		// There is no payload object here, so only device data and client info are checked; result
		// may be anything.
		if (deviceData == null || clientInfo == null) {
			return null;
		}

		JSONObject jsonObject = new JSONObject();

		try {
			// The first log line appends no value, since this payload has no component type to
			// show.
			DebugLog.info(StringDecoder.decode(""), StringDecoder.decode(""));
			DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + deviceData.getPlatformType());
			DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + deviceData.getClientID());
			DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + deviceData.getLauncherID());

			jsonObject.put(StringDecoder.decode(""), StringDecoder.decode(""));
			
			jsonObject.put(StringDecoder.decode(""), 
				CryptoUtil2.encrypt(deviceData.getMdn(), 
					StringDecoder.decode(""), StringDecoder.decode(""), 
					StringDecoder.decode(""), false));
			
			// The component-type slot is filled by encrypting a literal empty string instead of a
			// payload value, so the key is present in every default payload.
			jsonObject.put(StringDecoder.decode(""), 
				CryptoUtil2.encrypt("", 
					StringDecoder.decode(""), StringDecoder.decode(""), 
					StringDecoder.decode(""), false));
			
			jsonObject.put(StringDecoder.decode(""), 
				CryptoUtil2.encrypt(deviceData.getPlatformType(), 
					StringDecoder.decode(""), StringDecoder.decode(""), 
					StringDecoder.decode(""), false));
			
			jsonObject.put(StringDecoder.decode(""), 
				CryptoUtil2.encrypt(deviceData.getClientID(), 
					StringDecoder.decode(""), StringDecoder.decode(""), 
					StringDecoder.decode(""), false));
			
			jsonObject.put(StringDecoder.decode(""), 
				CryptoUtil2.encrypt(deviceData.getLauncherID(), 
					StringDecoder.decode(""), StringDecoder.decode(""), 
					StringDecoder.decode(""), false));
			
			jsonObject.put(StringDecoder.decode(""), deviceData.getLauncherVer());
			// The result comes from encodeDefaultWithValue; through encodeDefault it is always the
			// empty string.
			jsonObject.put(StringDecoder.decode(""), result);
			jsonObject.put(StringDecoder.decode(""), clientInfo.getContextId());
			jsonObject.put(StringDecoder.decode(""), clientInfo.getRequestId());

			// 선택적 필드들
			String fetchdataid = clientInfo.getFetchDataId();
			if (!StringUtils.isEmpty(fetchdataid)) {
				jsonObject.put(StringDecoder.decode(""), fetchdataid);
			}

			// One Date is taken so that the date part and the time part below come from the same
			// instant.
			Date date = new Date(System.currentTimeMillis());
			// Both formatters are created per call with decoded patterns and Locale.KOREA, so no
			// SimpleDateFormat instance is shared between threads.
			DateFormat formatter = new SimpleDateFormat(StringDecoder.decode(""), Locale.KOREA);
			DateFormat tmeformatter = new SimpleDateFormat(StringDecoder.decode(""), Locale.KOREA);
			
			String datestr = formatter.format(date);
			String tmestr = tmeformatter.format(date);
			// The date and time strings are joined with a decoded separator into one timestamp
			// value.
			String rgtsDateTime = datestr + StringDecoder.decode("") + tmestr;
			
			// The field is skipped only when the joined string comes out empty.
			if (!StringUtils.isEmpty(rgtsDateTime)) {
				jsonObject.put(StringDecoder.decode(""), rgtsDateTime);
			}

			String secessionReason = clientInfo.getSecessionReason();
			if (!StringUtils.isEmpty(secessionReason)) {
				jsonObject.put(StringDecoder.decode(""), secessionReason);
			}

			String additionalData = clientInfo.getAdditionalData();
			if (!StringUtils.isEmpty(additionalData)) {
				jsonObject.put(StringDecoder.decode(""), additionalData);
			}

			if (!StringUtils.isEmpty(version)) {
				jsonObject.put(StringDecoder.decode(""), version);
			}

			DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + jsonObject);

			// Same outer encryption and flag as the other builders; the encrypted text is the
			// result.
			return CryptoUtil2.encrypt(jsonObject.toString(), 
				StringDecoder.decode(""), StringDecoder.decode(""), 
				StringDecoder.decode(""), true);

		} catch (Exception ex) {
			// Any exception here also returns null, so sendDefaultFeedback sends nothing for this
			// call.
			return null;
		}
	}
}
