/*
 * Stores a few string values shared across the app, such as a server value, a delete-target MDN, a
 * launcher ID and a PNS token, in a private SharedPreferences file. init must run first to open
 * the file and its editor. Setters queue values on that editor, and nothing is written until
 * saveData calls apply. The MDN is encrypted on write when it starts with the plaintext prefix,
 * and decrypted on read when it does not.
 */
package com.pririra.launcher.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.pririra.util.StringUtils;
import com.pririra.util.CryptoUtil2;

import app.glue.TemporaryDataProvider;
import app.glue.StringDecoder;

/**
 * 一時的なデータ保存用クラス<br>
 * 一時的なデータの保存/取得を行う<br>
 * このクラスはSingletonとして定義されている<br>
 * シングルトンインスタンス取得はgetInstanceを使用して取得すること
 */
public class LauncherTemporaryData
{
	/**
	 * データのシングルトンのインスタンスを取得します。
	 *
	 * @return ユーザーデータのシングルトンデータ
	 */
	public static LauncherTemporaryData getInstance() {

		// 本データを取得
		LauncherTemporaryData temporaryData = TemporaryDataProvider.getTemporaryData();

		// The instance comes from the provider, and init must be called on it before the getters
		// or setters do anything.
		return temporaryData;
	}

	/**
	 * (アプリ内で共有する)メンバー変数を取得します。
	 * @return Boinenサーバー
	 */
	public String getTempBoinenServer() {

		// 初期化されていない場合nullを返す
		if (editor == null || preferences == null) {
			// Each getter reads the file, so values queued by a setter show up only after saveData
			// has applied them.
			return null;
		}

		return preferences.getString(StringDecoder.decode(""), null);
	}

	/**
	 * (アプリ内で共有する)メンバー変数を取得します。
	 * @return 削除対象のMDNを返す
	 */
	public String getTempDeleteMdn()
	{
		// 初期化されていない場合nullを返す
		if (editor == null || preferences == null) {
			return null;
		}
		
		// A value is treated as encrypted unless it starts with the plaintext prefix. Null or
		// empty values are returned unchanged.
		String deleteMdn = preferences.getString(StringDecoder.decode(""), null);
		
		// 平文の接頭辞で始まっていなければ暗号化されているため復号する
		if (!StringUtils.isEmpty(deleteMdn) && !deleteMdn.startsWith(StringDecoder.decode(""))) {
			// The decrypted text replaces the stored form only in the returned value. The file
			// keeps the encrypted copy.
			deleteMdn = CryptoUtil2.decrypt(deleteMdn, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
		}

		return deleteMdn;
	}


	/**
	 * (アプリ内で共有する)メンバー変数を取得します。
	 * @return ランチャID(発着不可の際に使用する一時保存)が返される
	 */
	public String getTempLauncherID() {

		// 初期化されていない場合nullを返す
		if (editor == null || preferences == null) {
			return null;
		}

		return preferences.getString(StringDecoder.decode(""), null);
	}

	/**
	 * (アプリ内で共有する)メンバー変数を取得します。
	 * @return PNSトークン取得用のメンバー変数返す
	 */
	public String getTempPNSToken() {
		// 初期化されていない場合nullを返す
		if (editor == null || preferences == null) {
			return null;
		}

		return preferences.getString(StringDecoder.decode(""), null);
	}

// region 初期化

	/**
	 * データの初期化をします。
	 */
	public void init(Context context)
	{
		// Without a context no file can be opened, so the instance stays uninitialized.
		if (context == null) {
			return;
		}

		// 本データを取得
		preferences = context.getSharedPreferences(context.getApplicationContext().getPackageName() + StringDecoder.decode("") + StringDecoder.decode(""), Context.MODE_PRIVATE);

		// A single editor collects every put until saveData applies it.
		editor = preferences.edit();
	}

	/**
	 * 設定データを保存します。
	 */
	@SuppressWarnings("deprecation")
	public void saveData() {

		// 未初期化の場合は無視
		if (editor == null || preferences == null) {
			// Before init there is no editor, so there are no pending values to write.
			return;
		}

		// 保存
		editor.apply();
	}

	/**
	 * (アプリ内で共有する)メンバー変数を設定します。
	 * @param value 設定する値
	 */
	public void setTempBoinenServer(String value) {
		// 未初期化の場合は無視
		if (editor == null || preferences == null) {
			return;
		}

		// The value is only queued here, and saveData must run for it to persist.
		editor.putString(StringDecoder.decode(""), value);
	}

	/**
	 * (アプリ内で共有する)メンバー変数を設定します。
	 * @param deleteMdn 設定する値
	 */
	public void setTempDeleteMdn(String deleteMdn)
	{
		// 未初期化の場合は無視
		if (editor == null || preferences == null) {
			return;
		}
		
		// 平文の接頭辞で始まっている場合には暗号化して保持する
		if (!StringUtils.isEmpty(deleteMdn) && deleteMdn.startsWith(StringDecoder.decode(""))) {
			// Only values starting with the plaintext prefix are encrypted, so a value already
			// stored in encrypted form is not encrypted twice.
			String encryptMdn = CryptoUtil2.encrypt(deleteMdn, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false);
			
			// An empty result is treated as a failed encryption, and the plain value is stored
			// instead. Because it still carries the prefix, getTempDeleteMdn returns it without
			// decrypting.
			if (!StringUtils.isEmpty(encryptMdn)) {
				// 暗号化に成功した場合には暗号化データを保持する
				editor.putString(StringDecoder.decode(""), encryptMdn);
			}
			else {
				// 暗号化に失敗した場合には平文のまま保持する
				editor.putString(StringDecoder.decode(""), deleteMdn);
			}
		}
		else {
			// それ以外の場合は平文のまま保持する
			editor.putString(StringDecoder.decode(""), deleteMdn);
		}
	}

	/**
	 * (アプリ内で共有する)メンバー変数を設定します。
	 * @param value 設定する値
	 */
	public void setTempLauncherID(String value)
	{
		// 未初期化の場合は無視
		if (editor == null || preferences == null) {
			return;
		}

		editor.putString(StringDecoder.decode(""), value);
	}

	/**
	 * (アプリ内で共有する)メンバー変数を設定します。(PNSトークン用)
	 * @param value PNSトークン
	 */
	public void setTempPNSToken(String value)
	{
		// 未初期化の場合は無視
		if (editor == null || preferences == null) {
			return;
		}

		editor.putString(StringDecoder.decode(""), value);
	}
	// endregion


//************************************************************************
//    privateメンバ変数
//************************************************************************

	private SharedPreferences.Editor editor;
	/**
	 * Both fields stay null until init, and every getter and setter checks them to decide whether
	 * it can run.
	 */
	private SharedPreferences preferences;
	private static final String PREFERENCES_NAME_SUFFIX = StringDecoder.decode("");
	private static final String KEY_TEMP_BOINEN_SERVER = StringDecoder.decode("");
	private static final String KEY_TEMP_DELETE_MDN = StringDecoder.decode("");
	private static final String KEY_TEMP_LAUNCHER_ID = StringDecoder.decode("");
	private static final String KEY_TEMP_PNS_TOKEN = StringDecoder.decode("");
}
