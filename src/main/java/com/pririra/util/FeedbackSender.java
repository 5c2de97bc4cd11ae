package com.pririra.util;

import android.content.Context;

import com.pririra.network.LauncherFeedbackHandler;
import com.pririra.network.dto.CallNotifyRequest;
import com.pririra.service.callquest.CallQuestPayloadData;
import com.pririra.service.visualars.textview.TVPayloadData;
import com.pririra.service.visualars.webview.WVPayloadData;

/**
 * 피드백 데이터 수집 및 전송
 */
public abstract class FeedbackSender {
	public static void sendCallQuestFeedback(Context context, CallNotifyRequest callNotify, CallQuestPayloadData payload) {
		// feedback 처리
		if(context == null|| payload == null || callNotify == null )
			return;

		LauncherFeedbackHandler feedbackHandler = new LauncherFeedbackHandler(context, callNotify);
		feedbackHandler.sendCallQuestFeedback(payload);
	}

	public static void sendWebViewFeedback(Context context, CallNotifyRequest callNotify, WVPayloadData payload) {
		// feedback 처리
		if(context == null|| payload == null || callNotify == null )
			return;
		LauncherFeedbackHandler feedbackHandler = new LauncherFeedbackHandler(context, callNotify);
		feedbackHandler.sendWebViewFeedback(payload);
	}

	public static void sendCallQuestFeedbackTo(Context context, String feedbackCode, String sessionId, CallQuestPayloadData payload) {
		sendCallQuestFeedbackWithCode(context, feedbackCode, sessionId, null, payload, -1);
	}

	public static void sendTextViewFeedback(Context context, String feedbackCode, String sessionId, TVPayloadData payload) {
		// feedback 처리
		if(context == null|| payload == null || StringUtils.isEmpty(feedbackCode))
			return;

		CallNotifyRequest callNotify  = new CallNotifyRequest(context);
		callNotify.setExtra((ocs.v.h("")));
		callNotify.setFeedbackCode(feedbackCode);
		callNotify.setSessionId(sessionId);

		LauncherFeedbackHandler feedbackHandler = new LauncherFeedbackHandler(context, callNotify);
		feedbackHandler.sendTextViewFeedback(payload);
	}

	public static void sendWebViewFeedbackTo(Context context, String feedbackCode, String sessionId, WVPayloadData payload) {
		if (context == null || payload == null || StringUtils.isEmpty(feedbackCode))
			return;

		CallNotifyRequest callNotify = new CallNotifyRequest(context);
		callNotify.setExtra((ocs.v.h("")));
		callNotify.setFeedbackCode(feedbackCode);
		callNotify.setSessionId(sessionId);

		LauncherFeedbackHandler feedbackHandler = new LauncherFeedbackHandler(context, callNotify);
		feedbackHandler.sendWebViewFeedback(payload);
	}

	/**
	 * 런처 애플리케이션에서 발생하는 오류에 대한 피드백을 전송
	 * @param context 컨텍스트
	 * @param feedbackCode 피드백 코드
	 * @param sessionId 세션 ID
	 * @param extra 추가 정보
	 */
	public static void sendErrorReport(Context context, String feedbackCode, String sessionId, String extra) {
		if(context == null || StringUtils.isEmpty(feedbackCode)
			|| StringUtils.isEmpty(sessionId))
			return;

		final String vExtra = StringUtils.isEmpty(extra) ? ocs.v.h("") : extra;

		CallNotifyRequest callNotify = new CallNotifyRequest(context);
		callNotify.setFeedbackCode(feedbackCode);
		callNotify.setExtra(vExtra);
		callNotify.setSessionId(sessionId);

		LauncherFeedbackHandler feedbackHandler = new LauncherFeedbackHandler(context, callNotify);
		feedbackHandler.sendDefaultFeedback();
	}

	/**
	 * 런처 애플리케이션에서 발생하는 오류에 대한 피드백을 전송
	 * @param context 컨텍스트
	 * @param feedbackCode 피드백 코드
	 * @param sessionId 세션 ID
	 * @param extra 추가 정보
	 * @param payload CallQuest 정보
	 */
	public static void sendCallQuestFeedbackWithExtra(Context context, String feedbackCode, String sessionId, String extra, CallQuestPayloadData payload) {
		sendCallQuestFeedbackWithCode(context, feedbackCode, sessionId, extra, payload, -1);
	}

	/**
	 * 런처 애플리케이션에서 발생하는 오류에 대한 피드백을 전송
	 * @param context 컨텍스트
	 * @param feedbackCode 피드백 코드
	 * @param sessionId 세션 ID
	 * @param extra 추가 정보
	 * @param payload CallQuest 정보
	 * @param resultCode 결과 코드 (음수이면 설정하지 않음)
	 */
	public static void sendCallQuestFeedbackWithCode(Context context, String feedbackCode, String sessionId, String extra, CallQuestPayloadData payload, int resultCode) {
		if(context == null || payload == null
				|| StringUtils.isEmpty(feedbackCode))
			return;

		final String vExtra = StringUtils.isEmpty(extra) ? ocs.v.h("") : extra;

		CallNotifyRequest callNotify = new CallNotifyRequest(context);
		callNotify.setExtra(vExtra);
		callNotify.setFeedbackCode(feedbackCode);
		callNotify.setSessionId(sessionId);
		if(resultCode >= 0)
			callNotify.setResultCode(resultCode);

		LauncherFeedbackHandler feedbackHandler = new LauncherFeedbackHandler(context, callNotify);
		feedbackHandler.sendCallQuestFeedback(payload);
	}
}
