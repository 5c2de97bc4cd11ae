/*
 * Keeps the launcher's service configuration as one JSONObject held in memory and saved as a JSON
 * string in a private SharedPreferences file. init must run first. It stores the Context, which
 * the getters and setters treat as the sign of initialization, opens the preferences file and
 * parses any stored JSON into serviceConfig. Getters read keys from that in-memory object, parse
 * nested objects where needed, and fall back to null or a numeric default. Setters change only the
 * in-memory object, and saveData later serializes it through setServiceConfig so that it persists.
 */
package com.pririra.launcher.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.pririra.util.StringUtils;
import com.pririra.util.CryptoUtil2;
import com.pririra.util.DebugLog;

import app.glue.ServiceConfigProvider;
import app.glue.StringDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * サービス情報保存用クラス<br>
 * サービス情報の保存/取得を行う<br>
 * このクラスはSingletonとして定義されている<br>
 * シングルトンインスタンス取得はgetInstanceを使用して取得すること。
 * 取得できる情報はgetterを利用すること。
 */
@SuppressWarnings("unused")
public class LauncherServiceConfigData {
	// region 定数
	private static final String PREFERENCES_NAME_SUFFIX = StringDecoder.decode("");

	/**
	 * デバッグフラグのJSONキー
	 */
	public static final String KEY_DEBUG = StringDecoder.decode("");

	/**
	 * ユーザー共通情報 Visual Voice 設定用のキー
	 */
	public static final String KEY_VISUAL_VOICE = StringDecoder.decode("");

	/**
	 * ユーザー共通情報 VV の Wakeup Delay 設定用のキー
	 */
	public static final String KEY_VV_WAKEUP_DELAY = StringDecoder.decode("");

	/**
	 * ユーザー共通情報 VV の Connection Retry Count 設定用のキー
	 */
	public static final String KEY_VV_CONNECT_RETRY_COUNT = StringDecoder.decode("");

	/**
	 * ユーザー共通情報 VV の Network Connection Retry Count 設定用のキー
	 */
	public static final String KEY_VV_NETWORK_CONNECT_RETRY = StringDecoder.decode("");

	/**
	 * ユーザー共通情報 VV の Network Connection Interval Delay 設定用のキー
	 */
	public static final String KEY_VV_NETWORK_CONNECT_INTERVAL = StringDecoder.decode("");

	/**
	 * ユーザー共通情報 VV の Keepalive Interval Count 設定用のキー
	 */
	public static final String KEY_VV_KEEPALIVE_COUNT = StringDecoder.decode("");

	/**
	 * ユーザー共通情報 VV の Use Keep Screen 設定用のキー
	 */
	public static final String KEY_VV_USE_KEEPSCREEN = StringDecoder.decode("");

	/**
	 * ユーザー共通情報 CallQuest API Info 設定用のキー
	 */
	public static final String KEY_CALLQUEST_API_INFO = StringDecoder.decode("");

	/**
	 * ユーザー共通情報 Push Registration の Interval Delay 設定用のキー
	 */
	public static final String KEY_PUSH_REGISTRATION_INTERVAL = StringDecoder.decode("");

	/**
	 * ユーザー共通情報 WebBrowser Sequence 設定用のキー
	 */
	public static final String KEY_WEB_BROWSER_SEQUENCE = StringDecoder.decode("");

	/**
	 * ユーザー共通情報 TapPay BrowserSequence 設定用のキー
	 */
	public static final String KEY_TAPPAY_BROWSER_SEQUENCE = StringDecoder.decode("");

	/**
	 * ユーザー共通情報 Notification 設定用のキー
	 */
	public static final String KEY_NOTIFICATION = StringDecoder.decode("");

	/**
	 * ユーザー共通情報 Notification Message 設定用のキー
	 */
	public static final String KEY_NOTIFICATION_MESSAGE = StringDecoder.decode("");

	/**
	 * ユーザー共通情報 Notification Message Detail 設定用のキー
	 */
	public static final String KEY_NOTIFICATION_MESSAGE_DETAIL = StringDecoder.decode("");

	/**
	 * ユーザー共通情報 Payment Log URL 設定用のキー
	 */
	public static final String KEY_PAYMENT_LOG_URL = StringDecoder.decode("");

	/**
	 * ユーザー共通情報 WebviewPreset 設定用のキー
	 */
	public static final String KEY_WEBVIEW_PRESET = StringDecoder.decode("");

	/**
	 * ユーザー共通情報 WorkManagerVersion 設定用のキー
	 */
	public static final String KEY_WORKMANAGER = StringDecoder.decode("");

	// デフォルトのWakeup Delay 時間 (5000msec) を定義 (JSONに設定が無い場合などに使用)
	private static final int DEFAULT_VV_WAKEUP_DELAY = 5000;

	// デフォルトの Connection Retry Count を定義 (JSONに設定が無い場合などに使用)
	private static final int DEFAULT_VV_CONNECT_RETRY_COUNT = 2;

	// デフォルトの Network Connection Retry Count を定義 (JSONに設定が無い場合などに使用)
	private static final int DEFAULT_VV_NETWORK_RETRY_COUNT = 3;

	// デフォルトの Keepalive Interval Count を定義 (JSONに設定が無い場合などに使用)
	private static final int DEFAULT_VV_KEEPALIVE_COUNT = 5;

	// デフォルトの Network Connection Interval Delay Time を定義 (JSONに設定が無い場合などに使用)
	private static final int DEFAULT_VV_NETWORK_CONNECT_INTERVAL = 3000;

	// デフォルトの グローバル Push Registration Interval Delay Time を定義 (JSONに設定が無い場合などに使用)
	private static final int DEFAULT_PNS_REGISTRATION_INTERVAL = 30;

	/**
	 * Returned by getDebugMode when the key is absent or init has not run yet, so debug mode is
	 * off by default.
	 */
	private static final boolean DEFAULT_DEBUG_FLAG = false;

	// region メンバー変数

	// Context
	private Context context;

	// JSONで取得したサービス情報
	private JSONObject serviceConfig = null;

	// endregion

	// region 内部メソッド

	/**
	 * サービス情報から対応するJSONキーの情報を取得する
	 */
	private String getConfigString(String key) {
		// サービス情報が無いか未初期化の場合NULL返却
		if (serviceConfig == null || context == null) {
			// Both checks are needed: serviceConfig is set only after a successful parse in init,
			// and context is null until init runs.
			return null;
		}

		// 対象のキーの要素がが存在しない場合NULL返却
		if (!serviceConfig.has(key)) {
			return null;
		}

		// 未初期化の場合NULL返却
		if (context == null) {
			return null;
		}

		try {
			// The org.json getString converts non-string values to text, so a stored number 30
			// comes back as "30" and can be parsed by callers.
			return serviceConfig.getString(key);
		} catch (Exception e) {
			// Lookup errors are logged and swallowed, so every failure ends in the null below.
			DebugLog.printStack(e);
		}

		return null;
	}

	// endregion

	/**
	 * シングルトンのインスタンスを取得します。
	 */
	public static LauncherServiceConfigData getInstance() {
		// The instance comes from the provider, so callers must still call init on it before any
		// getter returns data.
		return ServiceConfigProvider.getInstance();
	}

	// 設定データを削除します。
	public void deleteData() {
		// 初期化されていない場合は実行しない
		if (editor == null) {
			// editor is created only in init, so there is nothing to clear before that. Once
			// initialized, clear plus apply wipes every entry in the preferences file, not just
			// the config JSON, while the in-memory serviceConfig is left unchanged.
			return;
		}

		// 全データ削除
		editor.clear();

		// 保存
		editor.apply();
	}

	//-------------------------
	// getter

	/**
	 * AS連携用遅延時間を取得します。
	 * @return 遅延時間
	 */
	public int getASConnectionDelayTime()
	{
		// A missing or unparsable setting gives 0, meaning no delay.
		String strDelay = getConfigString(StringDecoder.decode(""));

		if (StringUtils.isEmpty(strDelay))
		{
			return 0;
		}

		// Negative results are rejected below. For example "1500" gives 1500, while "-1" gives 0.
		int delay = StringUtils.safeParseInt(strDelay);

		// 設定から問題の無い数字が取れた場合
		if (delay > -1)
		{
			return delay;
		}

		return 0;
	}


	/**
	 * Call-Questキャッシュ有効期限を取得します。
	 *
	 * @return 有効期限
	 */
	public String getCacheBaseTime()
	{
		// Returned as raw text with no parsing, or null when absent.
		return getConfigString(StringDecoder.decode(""));
	}

	/**
	 * CallQuest API情報を取得します。
	 *
	 * @return API情報を含むJSON Array文字列
	 */
	public String getCallQuestAPIData()
	{
		// デバッグログ
		DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));

		// サービス情報が無い場合はNULL返却
		if (serviceConfig == null)
		{
			// インフォログ
			DebugLog.info(StringDecoder.decode(""), StringDecoder.decode(""));
			return null;
		}

		// CallQuestAPIInfoキーの要素が存在しない場合
		if (!serviceConfig.has(StringDecoder.decode("")))
		{
			// インフォログ
			DebugLog.info(StringDecoder.decode(""), StringDecoder.decode(""));
			return null;
		}

		// 未初期化の場合NULL返却
		if (context == null)
		{
			return null;
		}

		try
		{
			// getJSONArray succeeds only when the element is a real JSON array. A plain string
			// value throws, and the catch below turns that into null.
			JSONArray array = serviceConfig.getJSONArray(StringDecoder.decode(""));
			// The caller receives the array as serialized JSON text and must parse it again to use
			// it.
			return array.toString();
		}
		catch (Exception e)
		{
			DebugLog.printStack(e);
		}

		return null;
	}

	/**
	 * サービス情報のdateを返却します。
	 *
	 * @return データ
	 */
	public String getDate()
	{
		return getConfigString(StringDecoder.decode(""));
	}

	/**
	 * デバッグモードの値を取得します。
	 * サービス情報の読込に失敗/キー情報が存在しない場合にはデフォルトのデバッグフラグ設定を返却する。
	 *
	 * @return デバッグフラグ
	 */
	public boolean getDebugMode() {
		// A null result covers both "not initialized" and "key missing".
		String result = getConfigString(StringDecoder.decode(""));
		if (result == null) {
			return DEFAULT_DEBUG_FLAG;
		}
		else {
			// parseBoolean gives true only for "true" in any letter case, so "1" or "yes" count as
			// false.
			return Boolean.parseBoolean(result);
		}
	}

	/**
	 * 通知文言を取得します。
	 *
	 * @return 通知文言
	 */
	public String getNotificationMessage()
	{
		// サービス情報が無い場合はNULL返却
		if (serviceConfig == null)
		{
			// インフォログ
			DebugLog.info(StringDecoder.decode(""), StringDecoder.decode(""));
			return null;
		}

		// Notificationキーの要素が存在しない場合
		if (!serviceConfig.has(StringDecoder.decode("")))
		{
			// インフォログ
			DebugLog.info(StringDecoder.decode(""), StringDecoder.decode(""));
			return null;
		}

		// 未初期化の場合NULL返却
		if (context == null)
		{
			return null;
		}

		try
		{
			// Notification要素を暗号化された文字列として取得する
			String notificationStr = serviceConfig.getString(StringDecoder.decode(""));

			// 復号化する
			notificationStr = CryptoUtil2.decrypt(notificationStr, null, StringDecoder.decode(""), StringDecoder.decode(""));

			// The element holds encrypted text. If decryption fails or yields text that is not
			// JSON, an exception is thrown, logged, and null is returned.
			JSONObject notification = new JSONObject(notificationStr);
			// Only a single field of the decrypted object is returned, or null if that field is
			// absent.
			return getStringFromObject(notification, StringDecoder.decode(""));
		}
		catch (Exception e)
		{
			DebugLog.printStack(e);
		}

		return null;
	}

	/**
	 * 通知詳細情報のNotificationMessageを取得します。
	 *
	 * @return 通知詳細文言
	 */
	public String getNotificationMessageDetail()
	{
		// サービス情報が無い場合はNULL返却
		if (serviceConfig == null)
		{
			// インフォログ
			DebugLog.info(StringDecoder.decode(""), StringDecoder.decode(""));
			return null;
		}

		// Notificationキーの要素が存在しない場合
		if (!serviceConfig.has(StringDecoder.decode("")))
		{
			// インフォログ
			DebugLog.info(StringDecoder.decode(""), StringDecoder.decode(""));
			return null;
		}

		// 未初期化の場合NULL返却
		if (context == null)
		{
			return null;
		}

		try
		{
			// Notification要素を暗号化された文字列として取得する
			String notificationStr = serviceConfig.getString(StringDecoder.decode(""));

			// 復号化する
			notificationStr = CryptoUtil2.decrypt(notificationStr, null, StringDecoder.decode(""), StringDecoder.decode(""));

			// The whole element is decrypted again on each call. Only the inner field read from it
			// differs from getNotificationMessage.
			JSONObject notification = new JSONObject(notificationStr);
			return getStringFromObject(notification, StringDecoder.decode(""));
		}
		catch (Exception e)
		{
			DebugLog.printStack(e);
		}

		return null;
	}

	/**
	 * PNS Registration リクエストインターバル時間を取得します。
	 *
	 * @return 時間
	 */
	public int getPNSRegistrationInterval()
	{
		String intervalStr = getConfigString(StringDecoder.decode(""));
		// The fallback of 30 is used when the setting is missing, empty or negative.
		int interval = DEFAULT_PNS_REGISTRATION_INTERVAL;

		// インターバル設定が存在しない場合は初期値を設定
		if (StringUtils.isEmpty(intervalStr))
		{
			return interval;
		}

		interval = StringUtils.safeParseInt(intervalStr);

		// 設定から問題の無い数字が取れた場合
		if (interval > -1)
		{
			// Zero passes this test. For example "0" gives 0, "45" gives 45, and "-3" gives 30.
			return interval;
		}

		return DEFAULT_PNS_REGISTRATION_INTERVAL;
	}

	/**
	 * ペイメントログURLを取得します。
	 *
	 * @return ペイメントログURL
	 */
	public String getPaymentLogUrl()
	{
		return getConfigString(StringDecoder.decode(""));
	}


	/**
	 * ピーク時間設定配列を取得します。
	 *
	 * @return ピーク時間設定配列
	 */
	public JSONArray getPeakTime()
	{
		// Yields null when the element is missing, init has not run, or the value is not a JSON
		// array.
		return getConfigArray(StringDecoder.decode(""));
	}


	/**
	 * RegistrationFCMPayloadVersionを取得します。
	 *
	 * @return バージョン
	 */
	public String getRegistrationFCMPayloadVersion()
	{
		return getConfigString(StringDecoder.decode(""));
	}

	/**
	 * TapPay ブラウザー選択時のシーケンスを取得
	 *
	 * @return ブラウザーシーケンス文字列
	 */
	public String getTapPayBrowserSequence()
	{
		// サービス情報が無い場合はNULL返却
		if (serviceConfig == null)
		{
			// インフォログ
			DebugLog.info(StringDecoder.decode(""), StringDecoder.decode(""));
			return null;
		}

		// TapPayBrowserSequenceキーの要素が存在しない場合
		if (!serviceConfig.has(StringDecoder.decode("")))
		{
			// インフォログ
			DebugLog.info(StringDecoder.decode(""), StringDecoder.decode(""));
			return null;
		}

		// 未初期化の場合NULL返却
		if (context == null)
		{
			return null;
		}

		try
		{
			// The same array-to-text rule as getCallQuestAPIData applies here.
			JSONArray array = serviceConfig.getJSONArray(StringDecoder.decode(""));
			return array.toString();
		}
		catch (Exception e)
		{
			DebugLog.printStack(e);
		}

		return null;
	}


	/**
	 * Visual Voice Connection Retry Count を取得します。
	 *
	 * @return Retry Count
	 */
	public int getVVConnectRetryCount() {
		// getConfigObject parses the element into a fresh object. A missing element or one that
		// does not parse yields null, which leads to the default of 2.
		JSONObject visualVoiceConfig = getConfigObject(StringDecoder.decode(""));

		// 該当の情報が無い場合は初期値
		if (visualVoiceConfig == null ) {
			return DEFAULT_VV_CONNECT_RETRY_COUNT;
		}

		int retryCount = StringUtils.safeParseInt(getStringFromObject(visualVoiceConfig, StringDecoder.decode("")));

		// Zero is accepted, which allows no retries. A negative value falls back to 2.
		if (retryCount > -1) {
			return retryCount;
		}

		return DEFAULT_VV_CONNECT_RETRY_COUNT;
	}

	/**
	 * Visual Voice Use Keep Screen を取得します。
	 *
	 * @return Keep Screen の使用有無
	 */
	public boolean getVVKeepScreenUse() {
		JSONObject visualVoiceConfig = getConfigObject(StringDecoder.decode(""));

		// 該当の情報が無い場合は初期値
		if (visualVoiceConfig == null ) {
			// Without the element, Keep Screen is not used.
			return false;
		}

		return StringUtils.safeParseBoolean(getStringFromObject(visualVoiceConfig, StringDecoder.decode("")));
	}

	/**
	 * Visual Voice Keepalive Interval Count を取得します。
	 *
	 * @return Keepalive Count
	 */
	public int getVVKeepaliveCount() {
		JSONObject visualVoiceConfig = getConfigObject(StringDecoder.decode(""));

		// 該当の情報が無い場合は初期値
		if (visualVoiceConfig == null ) {
			return DEFAULT_VV_KEEPALIVE_COUNT;
		}

		// The same rules apply with a default of 5: zero is kept and a negative value gives the
		// default.
		int retryCount = StringUtils.safeParseInt(getStringFromObject(visualVoiceConfig, StringDecoder.decode("")));

		if (retryCount > -1) {
			return retryCount;
		}

		return DEFAULT_VV_KEEPALIVE_COUNT;
	}

	/**
	 * Visual Voice Network Connection Interval Count を(MSec)で取得します。
	 *
	 * @return Interval (msec)
	 */
	public int getVVNetworkConnectInterval() {
		JSONObject visualVoiceConfig = getConfigObject(StringDecoder.decode(""));

		// 該当の情報が無い場合は初期値
		if (visualVoiceConfig == null ) {
			return DEFAULT_VV_NETWORK_CONNECT_INTERVAL;
		}

		int retryCount = StringUtils.safeParseInt(getStringFromObject(visualVoiceConfig, StringDecoder.decode("")));

		if (retryCount > -1) {
			// The setting is in seconds and is converted here to milliseconds, so "4" gives 4000.
			// The default of 3000 is already in milliseconds and is returned as is.
			return retryCount * 1000;
		}

		return DEFAULT_VV_NETWORK_CONNECT_INTERVAL;
	}

	/**
	 * Visual Voice Network Connection Retry Count を取得します。
	 *
	 * @return Retry Count
	 */
	public int getVVNetworkConnectRetryCount() {
		JSONObject visualVoiceConfig = getConfigObject(StringDecoder.decode(""));

		// 該当の情報が無い場合は初期値
		if (visualVoiceConfig == null ) {
			return DEFAULT_VV_NETWORK_RETRY_COUNT;
		}

		// The default here is 3, and a negative value falls back to it.
		int retryCount = StringUtils.safeParseInt(getStringFromObject(visualVoiceConfig, StringDecoder.decode("")));

		if (retryCount > -1) {
			return retryCount;
		}

		return DEFAULT_VV_NETWORK_RETRY_COUNT;
	}

	/**
	 * Visual Voice Wakeup Delay を取得します。
	 *
	 * @return Wakeup Delay (msec)
	 */
	public int getVVWakeupDelay() {

		JSONObject visualVoiceConfig = getConfigObject(StringDecoder.decode(""));

		// 該当の情報が無い場合は初期値
		if (visualVoiceConfig == null ) {
			return DEFAULT_VV_WAKEUP_DELAY;
		}

		int wakeupDelay = StringUtils.safeParseInt(getStringFromObject(visualVoiceConfig, StringDecoder.decode("")));

		if (wakeupDelay > -1) {
			// The setting is in seconds, so "3" gives 3000 ms. The default of 5000 is already in
			// milliseconds.
			return wakeupDelay * 1000;
		}

		return DEFAULT_VV_WAKEUP_DELAY;
	}


	/**
	 * WebView対象端末情報を取得します。
	 * @return WebView対象端末設定
	 */
	public String getWVSizeCriticalModel() {
		// サービス情報が無い場合はNULL返却
		if (serviceConfig == null)
		{
			// インフォログ
			DebugLog.info(StringDecoder.decode(""), StringDecoder.decode(""));
			return null;
		}

		// WVSizeCriticalModelキーの要素が存在しない場合
		if (!serviceConfig.has(StringDecoder.decode("")))
		{
			// インフォログ
			DebugLog.info(StringDecoder.decode(""), StringDecoder.decode(""));
			return null;
		}

		// 未初期化の場合NULL返却
		if (context == null)
		{
			return null;
		}

		try
		{
			// Yields null unless the element is a real JSON array. The result is serialized array
			// text.
			JSONArray array = serviceConfig.getJSONArray(StringDecoder.decode(""));
			return array.toString();
		}
		catch (Exception e)
		{
			DebugLog.printStack(e);
		}

		return null;
	}

	/**
	 * WebBrowser選択時のシーケンスを取得
	 *
	 * @return ブラウザーシーケンス文字列
	 */
	public String getWebBrowserSequence()
	{
		// サービス情報が無い場合はNULL返却
		if (serviceConfig == null)
		{
			// インフォログ
			DebugLog.info(StringDecoder.decode(""), StringDecoder.decode(""));
			return null;
		}

		// WebBrowserSequenceキーの要素が存在しない場合
		if (!serviceConfig.has(StringDecoder.decode("")))
		{
			// インフォログ
			DebugLog.info(StringDecoder.decode(""), StringDecoder.decode(""));
			return null;
		}

		// 未初期化の場合NULL返却
		if (context == null)
		{
			return null;
		}

		try
		{
			// Same rule as the other sequence getters: a real array becomes text, and anything
			// else gives null.
			JSONArray array = serviceConfig.getJSONArray(StringDecoder.decode(""));
			return array.toString();
		}
		catch (Exception e)
		{
			DebugLog.printStack(e);
		}

		return null;
	}

	/**
	 * WebviewPresetを取得します。
	 *
	 * @return WebviewPreset設定
	 */
	public JSONObject getWebviewPreset()
	{
		// The result is parsed fresh on each call, so changing it does not alter serviceConfig.
		return getConfigObject(StringDecoder.decode(""));
	}



	/**
	 * WorkManagerVersionを取得します。
	 *
	 * @return バージョン
	 */
	public String getWorkManagerVersion()
	{
		return getConfigString(StringDecoder.decode(""));
	}

	//-------------------------------------------------


// region 初期化

	private SharedPreferences.Editor editor;
	/**
	 * A single editor is created in init and reused for the life of the instance. Every later put
	 * or clear goes through it and is written by its apply.
	 */
	private SharedPreferences preferences;

	/**
	 * データの初期化をします。
	 */
	public void init(Context context)
	{
		// A null context is ignored, and any earlier state stays as it was.
		if (context == null) {
			return;
		}

		// From here on, context is non-null, which the getters and setters check as the sign of
		// initialization.
		this.context = context;

		// applicationIdを取得
		String packageName = context.getApplicationContext().getPackageName();

		// 本データを取得
		preferences = this.context
				.getApplicationContext()
				.getSharedPreferences(packageName + StringDecoder.decode("") + StringDecoder.decode(""), Context.MODE_PRIVATE);

		// The editor comes from the same file that is read below, so deleteData and
		// setServiceConfig write to that file.
		editor = preferences.edit();

		// If nothing is stored, serviceConfig keeps its previous value, which is null on a first
		// init.
		String str = preferences.getString(StringDecoder.decode(""), null);

		if (str != null) {
			try {
				serviceConfig = new JSONObject(str);
				DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + serviceConfig);
			} catch (Exception e) {
				// JSONに変換できない場合はデータをリセット
				deleteData();
				// A stored string that is not valid JSON leaves serviceConfig untouched, and
				// deleteData has already cleared the file, so the broken data is not read again.
				DebugLog.printStack(e);
			}
		}
	}

	/**
	 * 設定データを返します。
	 * @return 設定データ
	 */
	public String readData() {
		// 初期化されていない場合nullを返す
		if (editor == null || preferences == null) {
			// Before init there is no file to read from.
			return null;
		}

		// Returns the persisted string, not the in-memory object. After setters run, the two
		// differ until saveData is called.
		return preferences.getString(StringDecoder.decode(""), null);
	}

	/**
	 * 設定データを保存します。
	 */
	@SuppressWarnings("deprecation")
	public void saveData() {

		// サービス情報が無い場合は何もしない
		if (serviceConfig == null) {
			// Before a config has been loaded there is nothing to write, so the saved file is left
			// as it is.
			return;
		}

		// サービス情報の保持
		setServiceConfig(serviceConfig.toString());
	}

	// endregion

	public void setASCacheBaseTime(String value)
	{
		// 未初期化の場合は何もしない
		if (context == null)
		{
			// This setter and the ones like it change only the in-memory JSON. saveData must be
			// called afterwards for the change to persist.
			return;
		}

		try
		{
			// If no config was loaded, serviceConfig is null. The put then throws, the exception
			// is logged, and nothing changes.
			serviceConfig.put(StringDecoder.decode(""), value);
		}
		catch (Exception e)
		{
			DebugLog.printStack(e);
		}
	}

	/**
	 * Unlike the other setters, this one has no context check. Before init, serviceConfig is null,
	 * so the put throws and is only logged.
	 */
	public void setASConnectionDelayTime(String value)
	{
		try
		{
			serviceConfig.put(StringDecoder.decode(""), value);
		}
		catch (Exception e)
		{
			DebugLog.printStack(e);
		}
	}


	//----------

	/**
	 * AS連携用ピーク時間を設定します。
	 * @param value ピーク時間
	 */
	public void setASPeakTime(String value)
	{
		// 未初期化の場合は何もしない
		if (context == null)
		{
			return;
		}

		try
		{
			// The value is stored as a plain string, while getPeakTime reads it back with
			// getJSONArray.
			serviceConfig.put(StringDecoder.decode(""), value);
		}
		catch (Exception e)
		{
			DebugLog.printStack(e);
		}
	}

	/**
	 * サービス情報のdateを設定します。
	 *
	 * @param value データ
	 */
	public void setDate(String value)
	{
		// 未初期化の場合は何もしない
		if (context == null)
		{
			return;
		}

		try
		{
			serviceConfig.put(StringDecoder.decode(""), value);
		}
		catch (Exception e)
		{
			DebugLog.printStack(e);
		}
	}

	/**
	 * RegistrationFCMPayloadVersionを更新します。
	 *
	 * @param value バージョン
	 */
	public void setRegistrationFCMPayloadVersion(String value)
	{
		// 未初期化の場合は何もしない
		if (context == null)
		{
			return;
		}

		try
		{
			serviceConfig.put(StringDecoder.decode(""), value);
		}
		catch (Exception e)
		{
			DebugLog.printStack(e);
		}
	}

	/**
	 * サービス情報のJSON文字列を保存します。
	 *
	 * @param value サービス情報を示すJSON文字列
	 */
	public void setServiceConfig(String value) {
		// 未初期化・JSON文字列なしの場合は無視
		if (editor == null || preferences == null || StringUtils.isEmpty(value)) {
			// A null or empty string is ignored, so it never overwrites the stored config.
			return;
		}

		// サービス情報のJSON文字列を保持
		editor.putString(StringDecoder.decode(""), value);
		// Only the persisted copy changes. serviceConfig in memory is not reparsed, so getters see
		// this JSON only after the next init.
		DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + value);

		// 保存
		editor.apply();
	}

	public void setValue(String key, Object value)
	{
		// 未初期化の場合は何もしない
		if (context == null)
		{
			return;
		}

		try
		{
			// With org.json, a null value removes the key, and a non-finite number makes put
			// throw, which is logged here.
			serviceConfig.put(key, value);
		}
		catch (Exception e)
		{
			DebugLog.printStack(e);
		}
	}

	//************************************************************************
	//    privateメソッド
	//************************************************************************


	/**
	 * サービス情報から対応するJSONキーのオブジェクト情報を取得する
	 */
	private JSONObject getConfigObject(String key) {
		// サービス情報が無いか未初期化の場合NULL返却
		if (serviceConfig == null || context == null) {
			// Same initialization guard as getConfigString.
			return null;
		}

		// 対象のキーの要素がが存在しない場合NULL返却
		if (!serviceConfig.has(key)) {
			return null;
		}

		try {

            // getString returns a nested object's JSON text, so parsing it below works whether the
            // element is stored as an object or as a JSON-encoded string.
            String str = serviceConfig.getString(key);

			// A fresh object is built each time, so callers never hold a reference into
			// serviceConfig.
			JSONObject obj = new JSONObject(str);

			return obj;

		} catch (Exception e) {
			// Any value that is not a JSON object ends up here and yields null.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 指定したJSONオブジェクトから対応するJSONキーの文字列情報を取得する
	 */
	private String getStringFromObject(JSONObject config, String key) {

		// The context check makes this return null before init, even when a non-null object is
		// passed in.
		if (config == null || context == null) {
			return null;
		}

		if (!config.has(key)) {
			return null;
		}

		try {
			// Non-string values are converted to text, so a numeric field such as 3 reaches
			// safeParseInt as "3".
			return config.getString(key);
		} catch (Exception e) {
			DebugLog.printStack(e);
		}

		return null;
	}

	/**
	 * サービス情報から対応するJSONキーの配列情報を取得する
	 */
	private JSONArray getConfigArray(String key) {
		// サービス情報が無いか未初期化の場合NULL返却
		if (serviceConfig == null || context == null) {
			return null;
		}

		// 対象のキーの要素がが存在しない場合NULL返却
		if (!serviceConfig.has(key)) {
			return null;
		}

		// 未初期化の場合NULL返却
		if (context == null) {
			return null;
		}

		try {
			// The value must already be a JSON array; a string holding array text throws and
			// returns null.
			return serviceConfig.getJSONArray(key);
		} catch (Exception e) {
			DebugLog.printStack(e);
		}
		return null;
	}


	//************************************************************************
	//    privateメンバ変数
	//************************************************************************
	private static final String KEY_SERVICE_CONFIG = StringDecoder.decode("");
	private static final String KEY_AS_CONNECTION_DELAY_TIME = StringDecoder.decode("");
	private static final String KEY_CACHE_BASE_TIME = StringDecoder.decode("");
	private static final String KEY_PEAK_TIME = StringDecoder.decode("");
	private static final String KEY_DATE = StringDecoder.decode("");
	private static final String KEY_REGISTRATION_FCM_PAYLOAD_VERSION = StringDecoder.decode("");
}
