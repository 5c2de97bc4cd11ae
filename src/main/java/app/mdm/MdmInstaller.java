/*
 * Drives installing or updating the MDM agent on top of AgentUpdater, acting as its callback. In
 * one path the confirm dialog leads to sendDeviceData, which shows progress and requests a
 * download. onDownloadFinished then either starts the system installer through installApk or runs
 * terminate, which calls the caller's terminateCallback. The other path, checkAgentVersion, posts
 * the stored agent version and the device id, and onVersionChecked installs only when the server
 * returned a new APK. The progress dialog is shown before each request, updated by onProgress and
 * dismissed in the finishing callbacks.
 */
package app.mdm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.bralavio.lemp.core.application.LPCInit;
import com.bralavio.lemp.core.setting.SettingModel;
import com.bralavio.lemp.core.util.LPCUtil;
import com.bralavio.lemp.core.util.log.Logger;
import com.bralavio.lemp.core.util.res.RUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class MdmInstaller implements AgentUpdateCallback {
	private static String tag = "c";
	private Callable terminateCallback;	//중지 Callback
	private AgentUpdater agentUpdater; //Agent Download 객체
	private Context context;
	private ProgressDialog progressDialog; // 로딩
	private AlertDialog confirmDialog; //팝업
	/**
	 * Used for both the connect and the read timeout of each request, so 60 seconds each.
	 */
	private int timeoutMillis = 60000; // http 요청 Timeout

	/**
	 * Construct
	 * @param context
	 * @param progressDialog
	 */
	public MdmInstaller(Context context, ProgressDialog progressDialog, Callable terminateCallback) {
		this.context = context;
		this.progressDialog = progressDialog;
		this.terminateCallback = terminateCallback;
		// Passing this makes the installer receive the updater's progress and result callbacks.
		agentUpdater = new AgentUpdater(context, this);
		//메세지 확인 팝업
		confirmDialog = new AlertDialog.Builder(context)
				.setTitle(RUtil.getStringR(context, "mdm_install_title"))
				.setMessage(RUtil.getStringR(context,"mdm_install_message"))
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						// Confirm starts the download path. The dialog is not cancelable, so the
						// user must pick this or cancel, which ends the flow through terminate.
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							sendDeviceData();
						}
					}
				)
				.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						terminate();
					}
				})
				.setCancelable(false)
				.create();
		progressDialog.setMessage(context.getString(RUtil.getStringR(context, "mdm_install_message")));
	}

	/**
	파일 복사 메소드
	 @param inFileName
	 @param outFileName
	 @return*/
	private boolean copyFile(String inFileName, String outFileName) throws IOException {
		// Returns false without throwing when the source file is missing; any copy error is
		// printed and rethrown.
		if( ! new File(inFileName).exists()){
			Logger.i(tag, "File not Found : " + inFileName);
			return false;
		}

		File inputFile = new File(inFileName);
		File outputFile = new File(outFileName);

		try {
			FileInputStream input = new FileInputStream(inputFile);
			FileOutputStream output = new FileOutputStream(outputFile);
			FileChannel inChannel = input.getChannel();
			FileChannel outChannel = output.getChannel();

			// Copies from position 0 for the whole source size in one transferTo call, overwriting
			// the target.
			inChannel.transferTo(0,inChannel.size(), outChannel);

			outChannel.close();
			inChannel.close();
			output.close();
			input.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return true;
	}
	
	/**
	 * Progress 끝
	 */
	private void dismissProgress() {
		if( progressDialog.isShowing() ) {
			// Resetting to 0 makes the next request start its bar from zero.
			progressDialog.setProgress(0); // Progress 퍼센트 초기화
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Progress 시작
	 */
	private void showProgress() {
		if( !progressDialog.isShowing() ) {
			progressDialog.show();
		}
	}
	
	/**
	 * MDM 설치 취소
	 */
	private void terminate() {
		Logger.d(tag, "MdmUtil terminate");
		try {
			// Exceptions from the caller's callback are only printed, so terminate never throws.
			terminateCallback.call();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * MDM Agnet 버전 체크 요청
	 * @throws JSONException
	 */
	public void checkAgentVersion() throws JSONException {
		// Sends version 0 when nothing is saved yet; downloadApk and checkVersion store the
		// server's Agent-Version under this key.
		JSONObject body = new JSONObject();
		/**
		 *Agent version 값을 null이면 Default는 0
		 */
		body.put("version", SettingModel.getModel(context).load("mdm_agent_version","0"));
		// Keeps the part before the first @, so abc@host sends abc.
		body.put("device_id", LPCUtil.getDeviceId(context).split("@")[0]);
		showProgress();
		agentUpdater.requestVersionCheck(body, timeoutMillis);
	}

	/**
	 * MDM Agent 상태 검사
	 * @throws PackageManager.NameNotFoundException
	 */
	public void checkMdmEnabled() throws PackageManager.NameNotFoundException {
		// Only logs whether the agent package is enabled; PackageManager throws
		// NameNotFoundException when the package is not installed, and the caller must handle it.
		PackageManager pm = context.getPackageManager();
		int flags = PackageManager.GET_META_DATA;
		ApplicationInfo meta = pm.getPackageInfo(LPCInit.MDM_PKG_NAME, flags).applicationInfo;
		if( meta.enabled ) {
			Log.d(tag, "mdm enable");
		} else {
			Log.d(tag, "mdm disable");
		}
	}
	
	public void sendDeviceData() {
		String did = "";
		// An empty or null device id is sent as an empty string instead.
		if( !TextUtils.isEmpty(LPCUtil.getDeviceId(context)) ) {
			did = LPCUtil.getDeviceId(context).split("@")[0];
		}
		
		showProgress();
		
		try {
			JSONObject json = new JSONObject();
			json.put("device_id", did);
			
			Logger.d(tag, "mdm util send data : " + json);
			agentUpdater.requestDownload(json, timeoutMillis);
		} catch(Exception e) {
			Logger.d(tag, "error message :" +  " " + e.getMessage());
			// Progress is dismissed here only when building the request fails; otherwise
			// onDownloadFinished dismisses it.
			dismissProgress();
		}
		
		
	}

	protected void installApk() {
		String apkPath = agentUpdater.getApkPath();
		File apk = new File(apkPath);
		Intent intent = new Intent( Intent.ACTION_VIEW );
		String outFilePath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/mdm.apk";
		Uri uri = null;
		// On API 23 and below, the APK is copied into the app's external Downloads folder as
		// mdm.apk and passed as a file Uri. A thrown copy error leaves uri null, so nothing is
		// launched.
		if( Build.VERSION.SDK_INT <= Build.VERSION_CODES.M){
			try{
				copyFile(apkPath,outFilePath);
				File file = new File(outFilePath);
				uri = Uri.fromFile(file);
			} catch(Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				// Newer versions need a content Uri. The .provider authority is tried first, and
				// .fileprovider is used when getUriForFile rejects the first with
				// IllegalArgumentException.
				uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", apk);
			} catch(IllegalArgumentException e) {
				Logger.d(tag, ".provider 없어 .fileprovider로 읽음");
				uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
			}
		}
		if( uri != null ) {
			// NEW_TASK lets a non-Activity context start the installer, and the read grant lets it
			// open the content Uri.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			context.startActivity(intent); // Apk실행
		}
	}
	
	public void showConfirmDialog() {
		if( !confirmDialog.isShowing() ) {
			confirmDialog.show();
		}
	}

	@Override
	public void onDownloadFinished(boolean result) {
		dismissProgress();
		if( result ) {
			installApk();
		} else {
			// A failed download ends the flow through terminateCallback.
			terminate();
		}
		
	}

	@Override
	public void onProgress(int percent) {
		// Receives the percent values that saveApk computes on the updater's worker thread.
		progressDialog.setProgress(percent);
		
	}

	@Override
	public void onVersionChecked(boolean result) {
		// A false result, whether there is no update or an error occurred, only closes progress:
		// there is no install and no terminate.
		dismissProgress();
		if( result ) { //최신 버전이 있음, 다운로드 함-> Apk Install
			installApk();
		}
		
	}
	
	
}
