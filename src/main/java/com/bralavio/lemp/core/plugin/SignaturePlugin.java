/*
 * Launches SignatureActivity with capture options from the request and relays its result to the
 * page through listener.resultCallback. Below API 29 the launch is gated on storage permission:
 * requestWritePermission asks through PermissionUtil, and the flow resumes in onActivityResult
 * under PERMISSIONS_REQUEST_WRITE_STORAGE. The request, its callback name and the permission list
 * are kept in fields for that later step. The signature result arrives under
 * REQUESTCODE_SIGNATURE, with its callback name read from the returned intent.
 */
package com.bralavio.lemp.core.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.bralavio.lemp.core.def.ActivityRequestCode;
import com.bralavio.lemp.core.permission.PermissionUtil;
import com.bralavio.lemp.core.util.file.FileUtil;
import com.bralavio.lemp.core.util.log.Logger;
import com.bralavio.lemp.core.view.signature.SignatureActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SignaturePlugin extends LPCPlugin {
	private static final String TAG = "SignaturePlugin";
	private PermissionUtil mPermissionUtil = null;
	private static final int PERMISSIONS_REQUEST_WRITE_STORAGE = 3511;
	/**
	 * Last non-null request, passed on to onPermissionResult once the permission step finishes.
	 */
	private JSONObject reqObj;
	private String callback = "";
	private JSONObject param;
	/**
	 * Set only inside requestWritePermission, on its first call; onActivityResult walks this list.
	 */
	String[] permissions;

	private boolean requestWritePermission(JSONObject reqObj) {
		if (mPermissionUtil == null) {
			// API 33 and later ask for the three media read permissions, older releases for
			// WRITE_EXTERNAL_STORAGE. The util is built once and reused.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				permissions = new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO"};
			} else {
				permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
			}
			mPermissionUtil = new PermissionUtil.Builder(getActivity(), permissions)
					.setDescription("외부 저장소 쓰기 권한을 승인해주세요.").setRationaleMessage("외부 저장소 쓰기 권한을 승인해주세요.")
					.setRationaleUI(0).setRequestCode(PERMISSIONS_REQUEST_WRITE_STORAGE)
					.setPlugIn(this).build();
		}

		String[] deniedPermissions = mPermissionUtil.checkPermission();

		// Nothing denied means the caller may launch right away. Otherwise the request is made,
		// and false tells executeWithParam to hold the launch.
		if (deniedPermissions == null || deniedPermissions.length == 0) {
			return true;
		}

		Logger.d(TAG, "STORAGE 권한이 없습니다. 권한을 요청합니다.");

		try {
			if (reqObj.has("param")) {
				param = reqObj.getJSONObject("param");
				if (param.has(callback)) {
					callback = param.getString(callback);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPermissionUtil.requestPermission(getActivity(), deniedPermissions);
		return false;
	}

	@Override
	protected void executeWithParam(JSONObject obj) {
		Intent intent = new Intent(getActivity(), SignatureActivity.class);
		String target_path = "";
		String target_path_type = "";
		// Defaults used when the request omits them; for example, no width and height gives a 128
		// by 64 pad.
		int width = 128;
		int height = 64;
		String orientation = "";

		if (obj != null) {
			reqObj = obj;
		}

		try {
			JSONObject objParams = obj.getJSONObject("param");

			// callback is required. If it is missing, the catch only logs, the remaining options
			// keep their defaults (orientation stays "" rather than "land") and the activity is
			// still launched.
			callback = objParams.getString("callback");
			if (objParams.has("target_path")) {
				target_path = objParams.getString("target_path");
				// The path is resolved through FileUtil only when a type is given and the path is
				// non-empty.
				if (objParams.has("target_path_type") && target_path.length() > 0) {
					target_path_type = objParams.getString("target_path_type");
					target_path = FileUtil.getAbsolutePath(target_path_type, target_path);
				}
			}
			if (objParams.has("width")) {
				width = objParams.getInt("width");
			}

			if (objParams.has("height")) {
				height = objParams.getInt("height");
			}
			if (objParams.has("orientation")) {
				orientation = objParams.getString("orientation");
			} else {
				orientation = "land";
			}
		} catch (Exception e) {
			Logger.e("", "response::fail::" + e);
		}
		
		intent.putExtra("callback", callback);
		intent.putExtra("target_path", target_path);
		intent.putExtra("target_path_type", target_path_type);
		intent.putExtra("width", width);
		intent.putExtra("height", height);
		intent.putExtra("orientation", orientation);

		// From API 29 the activity starts with no storage check; below it, a denied permission
		// defers the start.
		if (Build.VERSION.SDK_INT >= 29 || requestWritePermission(obj)) {
			startActivityForResultFromPlugin(intent, ActivityRequestCode.REQUESTCODE_SIGNATURE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == PERMISSIONS_REQUEST_WRITE_STORAGE && resultCode == Activity.RESULT_OK) {

			try {
				boolean hasAny = false;
				JSONObject resultObj = new JSONObject();
				for (String perm : permissions) {
					int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), perm);
					// -1 is PackageManager.PERMISSION_DENIED, so one denied entry makes hasAny
					// false; it ends true only when every permission is granted.
					if (permissionCheck == -1) {
						// any denied permission counts as not granted
						hasAny = false;
						break;
					}
					if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
						hasAny = true;
					}
				}

				if (hasAny) {
					String commandId = null;
					if (reqObj != null) {
						commandId = reqObj.getString("id");
					}
					onPermissionResult(mPermissionUtil, callback, commandId, reqObj, listener);
				} else {
					// The page receives the string "false", not a boolean.
					resultObj.put("result", "false");
					listener.resultCallback("callback", callback, resultObj);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (requestCode == ActivityRequestCode.REQUESTCODE_SIGNATURE && resultCode == Activity.RESULT_OK) {

			handler.post(new Runnable() {

				@Override
				public void run() {
					// Callback and message come from the intent SignatureActivity returned. If
					// message is not JSON, null is sent as the result.
					String callback = data.getStringExtra("callback");
					String data_str = data.getStringExtra("message");
					JSONObject message = null;
					try {
						message = new JSONObject(data_str);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					listener.resultCallback("callback", callback, message);
				}
			});
		} else if (requestCode == ActivityRequestCode.REQUESTCODE_SIGNATURE && resultCode == Activity.RESULT_CANCELED) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					String callback = data.getStringExtra("callback");
					String data_str = data.getStringExtra("message");
					JSONObject message = null;
					try {
						message = new JSONObject(data_str);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					listener.resultCallback("callback", callback, message);
				}
			});
		}
	}
}
