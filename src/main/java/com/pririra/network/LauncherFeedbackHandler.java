package com.pririra.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pririra.launcher.LauncherServiceType;
import com.pririra.launcher.data.LauncherApiData;
import com.pririra.launcher.data.LauncherLocalData;
import com.pririra.launcher.data.LauncherServiceConfigData;
import com.pririra.network.dto.CallNotifyRequest;
import com.pririra.network.dto.PayloadBuilder;
import com.pririra.service.callquest.CallQuestPayloadData;
import com.pririra.service.visualars.textview.TVPayloadData;
import com.pririra.service.visualars.webview.WVPayloadData;
import com.pririra.util.DebugLog;
import com.pririra.util.StringUtils;

import app.glue.FeedbackCallback;
import app.glue.FeedbackCallback2;
import app.glue.LauncherFeedbackCallback;
import app.glue.StringDecoder;

/**
 * LauncherFeedbackHandler - 런처 SDK 피드백 처리 핸들러
 * 
 * 피드백 데이터를 서버에 전송합니다.
 * 
 * 주요 기능:
 * - CallQuest 피드백 전송
 * - TextView 피드백 전송  
 * - WebView 피드백 전송
 * - 기본 피드백 전송
 */
public class LauncherFeedbackHandler {
	
	/**
	 * Application Context
	 */
	private final Context context;
	
	/**
	 * 클라이언트 정보
	 */
	private CallNotifyRequest clientInfo;
	
	private int attempts;

	/**
	 * LauncherFeedbackHandler 생성자
	 * 
	 * @param context Application Context
	 * @param info 클라이언트 정보
	 */
	public LauncherFeedbackHandler(final Context context, final CallNotifyRequest info) {
		this.context = context;
		clientInfo = info;
		attempts = 0;
	}
	
	/**
	 * 피드백 URL을 생성합니다.
	 * 
	 * @return 피드백 URL
	 */
	private String buildFeedbackUrl() {
		DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
		
		if (null == context) {
			return null;
		}

		LauncherServiceConfigData configData = LauncherServiceConfigData.getInstance();
		configData.init(context);
		String apiAddr = configData.getCallQuestAPIData();

		// 서버 URL 생성
		LauncherServiceType serviceType = LauncherServiceType.FEEDBACK;
		String serverUrl = getServerUrl(serviceType);
		
		// API 주소 생성
		String apiUrl;
		if (!StringUtils.isEmpty(apiAddr)) {
			LauncherApiData apiData = LauncherApiData.getInstance();
			apiData.init(context, apiAddr);
			apiUrl = apiData.getCallQuestAPIUrl(serviceType);
		} else {
			apiUrl = StringDecoder.decode("");
		}

		// 최종 URL 조합
		if (StringUtils.isEmpty(apiUrl)) {
			return serverUrl;
		}
		
		return new StringBuilder()
			.append(serverUrl)
			.append(StringDecoder.decode(""))
			.append(apiUrl)
			.toString();
	}
	
	/**
	 * 앱 버전 정보를 가져옵니다.
	 * 
	 * @param context Application Context
	 * @return 앱 버전 문자열
	 */
	private String getAppVersion(final Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
				.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return "";
	}

	/**
	 * 서버 URL을 생성합니다.
	 * 
	 * @param serviceType 서비스 타입
	 * @return 서버 URL
	 */
	private String getServerUrl(final LauncherServiceType serviceType) {
		DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
		
		if (null == context) {
			return null;
		}

		LauncherServiceConfigData configData = LauncherServiceConfigData.getInstance();
		configData.init(context);
		String apiAddr = configData.getCallQuestAPIData();

		if (!StringUtils.isEmpty(apiAddr)) {
			LauncherApiData apiData = LauncherApiData.getInstance();
			apiData.init(context, apiAddr);
			String serverUrl = apiData.getCallQuestServerUrl(serviceType);
			
			if (StringUtils.isEmpty(serverUrl)) {
				serverUrl = StringDecoder.decode("");
			}
			
			return serverUrl;
		}

		return StringDecoder.decode("");
	}

	/**
	 * CallQuest 피드백을 전송합니다.
	 * 
	 * @param payloadData CallQuest 페이로드 데이터
	 */
	public void sendCallQuestFeedback(final CallQuestPayloadData payloadData) {
		// 페이로드 데이터가 없는 경우 기본 피드백 전송
		if (null == payloadData) {
			sendDefaultFeedback();
			return;
		}
		
		if (null == context || null == clientInfo) {
			return;
		}

		String serverUrl = buildFeedbackUrl();
		if (StringUtils.isEmpty(serverUrl)) {
			return;
		}

		LauncherLocalData localData = LauncherLocalData.getInstance();
		localData.init(context);

		// 단말 정보가 있을 때 전송
		if (localData.exists()) {
			PririRaProtocol.NetworkMode mode = PririRaProtocol.NetworkMode.DEFAULT;
			String appVersion = getAppVersion(context);
			String encryptedData = PayloadBuilder.encodeCallQuest(mode, payloadData, localData, clientInfo, appVersion);

			if (!StringUtils.isEmpty(encryptedData)) {
				FeedbackRequest request = new FeedbackRequest();
				request.setRetryCount(1);
				request.send(
					new LauncherFeedbackCallback(this),
					serverUrl,
					encryptedData,
					mode,
					StringDecoder.decode("")
				);
			}
		}
	}

	/**
	 * 기본 피드백을 전송합니다.
	 */
	public void sendDefaultFeedback() {
		if (null == context || null == clientInfo) {
			return;
		}

		String serverUrl = buildFeedbackUrl();
		if (StringUtils.isEmpty(serverUrl)) {
			return;
		}

		LauncherLocalData localData = LauncherLocalData.getInstance();
		localData.init(context);

		// 단말 정보가 있을 때 전송
		if (localData.exists()) {
			PririRaProtocol.NetworkMode mode = PririRaProtocol.NetworkMode.DEFAULT;
			String appVersion = getAppVersion(context);
			String encryptedData = PayloadBuilder.encodeDefault(mode, localData, clientInfo, appVersion);

			if (!StringUtils.isEmpty(encryptedData)) {
				FeedbackRequest request = new FeedbackRequest();
				request.setRetryCount(1);
				request.send(
					new FeedbackCallback2(this),
					serverUrl,
					encryptedData,
					mode,
					StringDecoder.decode("")
				);
			}
		}
	}

	/**
	 * TextView 피드백을 전송합니다.
	 * 
	 * @param payloadData TextView 페이로드 데이터
	 */
	public void sendTextViewFeedback(final TVPayloadData payloadData) {
		// 페이로드 데이터가 없는 경우 기본 피드백 전송
		if (null == payloadData) {
			sendDefaultFeedback();
			return;
		}
		
		if (null == context || null == clientInfo) {
			return;
		}

		String serverUrl = buildFeedbackUrl();
		if (StringUtils.isEmpty(serverUrl)) {
			return;
		}

		LauncherLocalData localData = LauncherLocalData.getInstance();
		localData.init(context);

		// 단말 정보가 있을 때 전송
		if (localData.exists()) {
			PririRaProtocol.NetworkMode mode = PririRaProtocol.NetworkMode.DEFAULT;
			String appVersion = getAppVersion(context);
			String encryptedData = PayloadBuilder.encodeTextView(mode, payloadData, localData, clientInfo, appVersion);

			if (!StringUtils.isEmpty(encryptedData)) {
				FeedbackRequest request = new FeedbackRequest();
				request.setRetryCount(1);
				request.send(
					new FeedbackCallback(this),
					serverUrl,
					encryptedData,
					mode,
					StringDecoder.decode("")
				);
			}
		}
	}

	/**
	 * WebView 피드백을 전송합니다.
	 * 
	 * @param payloadData WebView 페이로드 데이터
	 */
	public void sendWebViewFeedback(final WVPayloadData payloadData) {
		// 페이로드 데이터가 없는 경우 기본 피드백 전송
		if (null == payloadData) {
			sendDefaultFeedback();
			return;
		}
		
		if (null == context || null == clientInfo) {
			return;
		}

		String serverUrl = buildFeedbackUrl();
		if (StringUtils.isEmpty(serverUrl)) {
			return;
		}

		LauncherLocalData localData = LauncherLocalData.getInstance();
		localData.init(context);

		// 단말 정보가 있을 때 전송
		if (localData.exists()) {
			PririRaProtocol.NetworkMode mode = PririRaProtocol.NetworkMode.DEFAULT;
			String appVersion = getAppVersion(context);
			String encryptedData = PayloadBuilder.encodeWebView(mode, payloadData, localData, clientInfo, appVersion);

			if (!StringUtils.isEmpty(encryptedData)) {
				FeedbackRequest request = new FeedbackRequest();
				request.setRetryCount(1);
				request.send(
					new FeedbackCallback(this),
					serverUrl,
					encryptedData,
					mode,
					StringDecoder.decode("")
				);
			}
		}
	}
}
