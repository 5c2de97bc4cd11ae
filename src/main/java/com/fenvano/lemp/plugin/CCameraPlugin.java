/*
 * Launches the system camera to save a photo at a path built from the request's parameters, then
 * reports that path to the caller through the plugin listener. executeWithParam checks the camera
 * permission, resolves the directory and file name, and rejects names that escape the directory.
 * It then starts the capture intent and keeps the planned path in resultData. onActivityResult
 * reads that back, optionally passes the file to the ROTATE_IMAGE interface, and returnData sends
 * the path and size to the caller's callback. All settings live in fields, so a later request that
 * omits a key reuses the earlier value.
 */
package com.fenvano.lemp.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.fenvano.lemp.util.ExceptionLogger;
import com.bralavio.lemp.core.def.ActivityRequestCode;
import com.bralavio.lemp.core.permission.PermissionUtil;
import com.bralavio.lemp.core.plugin.CompleteListener;
import com.bralavio.lemp.core.plugin.LPCPlugin;
import com.bralavio.lemp.core.util.LPCUtil;
import com.bralavio.lemp.core.util.file.FileUtil;
import com.bralavio.lemp.core.util.res.RUtil;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom Camera Plugin
 */
public class CCameraPlugin extends LPCPlugin {

	/**
	 * Inner "param" object of the latest request, used as context when building error replies; it
	 * stays null until a request carrying "param" arrives.
	 */
	private JSONObject params;
	private final String tag = CCameraPlugin.class.getSimpleName();
	/**
	 * Carries directory, picture_name, file_path and callback from the launch to onActivityResult;
	 * the same object is reused, so each capture overwrites these keys.
	 */
	private JSONObject resultData = new JSONObject();
	private String callbackName = "";
	private String targetDirectoryType = "external";
	/**
	 * Resolved to an absolute path in executeWithParam; if it resolves to empty, the capture falls
	 * back to the external storage root.
	 */
	private String targetDirectory = "";
	private String directory = "";
	/**
	 * Empty means a timestamped file name is generated instead.
	 */
	private String pictureName = "";
	private String filePath = "";
	/**
	 * When true, the captured file goes through ROTATE_IMAGE before the reply is sent.
	 */
	private boolean rotate = true;
	/**
	 * Built on the first request and then reused, so its permission list and rationale text are
	 * fixed from then on.
	 */
	private PermissionUtil permissionUtil = null;

	@Override
	protected void executeWithParam(JSONObject param) {
		if (permissionUtil == null) {
			PermissionUtil.Builder builder = new PermissionUtil.Builder(getActivity(),
					new String[]{Manifest.permission.CAMERA});
			String description = getActivity().getString(
					RUtil.getStringR(getActivity(), "permission_camera_rationale"));

			permissionUtil = builder.setDescription(description).setRationaleMessage(description)
					.setRationaleUI(0).setRequestCode(ActivityRequestCode.PERMISSION_REQUEST).setPlugIn(this).build();
		}

		// A null or empty array means the camera permission is granted and capture can proceed.
		String[] deniedPermissions = permissionUtil.checkPermission();

		if (deniedPermissions == null || deniedPermissions.length == 0) {
			try {
				// A request without "param" does nothing and sends no callback.
				if (param.has("param")) {
					params = param.getJSONObject("param");
					if (params.has("callback")) {
						callbackName = params.getString("callback");
					}

					if (params.has("target_directory_type")) {
						targetDirectoryType = params.getString("target_directory_type");
					}

					// "directory" takes priority over "target_directory" when both are present.
					if (params.has("directory")) {
						directory = params.getString("directory");
						targetDirectory = directory;
					} else if (params.has("target_directory")) {
						targetDirectory = params.getString("target_directory");
					}

					if (params.has("picture_name")) {
						pictureName = params.getString("picture_name");
					}

					if (params.has("rotate")) {
						rotate = params.getBoolean("rotate");
					}

					targetDirectory = FileUtil.getAbsolutePath(targetDirectoryType, targetDirectory);

					String capturePath = "";

					// A non-empty directory is created ahead of time so the camera app has
					// somewhere to write.
					if (!targetDirectory.equals("")) {
						capturePath += targetDirectory;
						File captureFile = new File(targetDirectory);
						if (!captureFile.exists()) {
							captureFile.mkdirs();
						}
					} else {
						capturePath += Environment.getExternalStorageDirectory().getAbsolutePath();
					}

					// Saved before the file name is appended so isInsideDirectory can test the
					// final path against it.
					String baseDirectory = capturePath;

					if (!pictureName.equals("")) {
						// Adds a separator only when one is missing; for example,
						// "/sdcard/Pictures" with "a.jpg" becomes "/sdcard/Pictures/a.jpg", and
						// "/sdcard/Pictures/" gets no extra slash.
						if (capturePath.lastIndexOf("/") + 1 == capturePath.length()) {
							capturePath += pictureName;
						} else {
							capturePath += "/" + pictureName;
						}
					} else {
						if (capturePath.lastIndexOf("/") + 1 == capturePath.length()) {
							// Without picture_name the name is LEMP_capture plus the current
							// milliseconds plus ".jpg", so successive captures get different
							// names.
							capturePath += "LEMP_capture" + System.currentTimeMillis() + ".jpg";
						} else {
							capturePath += "/" + "LEMP_capture" + System.currentTimeMillis() + ".jpg";
						}
					}

					// A picture_name such as "../x.jpg" resolves outside baseDirectory; the thrown
					// JSONException is turned into an error reply by the catch below.
					if (!isInsideDirectory(baseDirectory, capturePath)) {
						throw new JSONException("picture_name must refer to a file inside the target directory");
					}

					Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// From API 24 the camera gets a content URI from the app's ".fileprovider"
					// authority, because file URIs may no longer be shared with other apps; older
					// versions get a plain file URI.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						Uri fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", new File(capturePath));
						capture.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
					} else {
						capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(capturePath)));
					}
					startActivityForResultFromPlugin(capture, ActivityRequestCode.CAMERA_CAPTURE);

					resultData.put("directory", targetDirectory);
					// picture_name stays empty when the name was generated, so file_path is the
					// one key that always holds the full file location.
					resultData.put("picture_name", pictureName);
					resultData.put("file_path", capturePath);
					resultData.put("callback", callbackName);
				}
			} catch (JSONException ex) {
				// Covers both a malformed request and a rejected path; the error reply goes out
				// with an empty callback name.
				ExceptionLogger.logException(tag, ex);

				JSONObject error;

				try {
					error = LPCUtil.exceptionMessageParser(params, ex.getMessage());
					listener.resultCallback("error", "", error);
				} catch (JSONException e) {
					ExceptionLogger.logException(tag, e);
				}
			}
		} else {
			// Only the callback name is stored before prompting, and the prompt's outcome is
			// handled under PERMISSION_REQUEST in onActivityResult.
			try {
				if (param.has("param")) {
					params = param.getJSONObject("param");
					if (params.has("callback")) {
						callbackName = params.getString("callback");
					}
				}
			} catch (JSONException e) {
				ExceptionLogger.logException(tag, e);
			}

			permissionUtil.requestPermission(getActivity(), deniedPermissions);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == ActivityRequestCode.CAMERA_CAPTURE && resultCode == Activity.RESULT_OK) {
			try {
				if (resultData != null && Objects.nonNull(resultData)) {
					// Recreates the directory in case it was removed while the camera was open.
					if (resultData.has("directory") && resultData.has("picture_name")) {
						String targetDirectory = resultData.getString("directory");
						File capturePath = new File(targetDirectory);
						if (!capturePath.exists()) {
							capturePath.mkdirs();
						}
					}

					// Copied to the field because both the rotation request and returnData read
					// filePath.
					filePath = resultData.getString("file_path");
				}

				// Source and target are the same path, so the image is rewritten in place with
				// orientation "0", and the reply is sent whatever the rotator reports.
				if (rotate) {
					JSONObject request = new JSONObject();
					JSONObject rotatorParams = new JSONObject();
					rotatorParams.put("source_path_type", "absolute");
					rotatorParams.put("source_path", filePath);
					rotatorParams.put("target_path_type", "absolute");
					rotatorParams.put("target_path", filePath);
					rotatorParams.put("orientation", "0");
					rotatorParams.put("callback", "");

					request.put("id", "ROTATE_IMAGE");
					request.put("param", rotatorParams);

					getManager().executeInterfaceFromID("ROTATE_IMAGE", request,
							new CompleteListener() {
								@Override
								public void resultCallback(String type, String callbackName,
														   JSONObject result) {
									try {
										CCameraPlugin.this.returnData();
									} catch (JSONException e) {
										ExceptionLogger.logException(tag, e);
									}
								}
							});
				} else {
					returnData();
				}
			} catch (JSONException ex) {
				ExceptionLogger.logException(tag, ex);

				JSONObject error;

				try {
					error = LPCUtil.exceptionMessageParser(params, ex.getMessage());
					listener.resultCallback("error", "", error);
				} catch (JSONException e) {
					ExceptionLogger.logException(tag, e);
				}
			}
		} else if (requestCode == ActivityRequestCode.CAMERA_CAPTURE) {
			try {
				JSONObject error = LPCUtil.exceptionMessageParser(params, "Picture capture was cancelled");
				listener.resultCallback("error", "", error);
			} catch (JSONException e) {
				ExceptionLogger.logException(tag, e);
			}
		} else if (requestCode == ActivityRequestCode.PERMISSION_REQUEST) {
			// Permission is checked again after the prompt. Even if it is now granted, the capture
			// is not retried: the caller gets result false with RP0001 and a retry message, while
			// a remaining denial gives RP0002.
			String[] deniedPermissions = permissionUtil.checkPermission();

			try {
				JSONObject result = new JSONObject();
				result.put("result", false);

				String errorMessage;

				if (deniedPermissions == null || deniedPermissions.length == 0) {
					errorMessage = getActivity().getString(
							RUtil.getStringR(getActivity(), "permission_run_retry"));

					result.put("error_code", "RP0001");
					result.put("error_message", errorMessage);
				} else {
					errorMessage =
							getActivity().getString(RUtil.getStringR(getActivity(), "permission_denied"));

					result.put("error_code", "RP0002");
					result.put("error_message", errorMessage);
				}

				listener.resultCallback("callback", callbackName, result);
			} catch (JSONException e) {
				ExceptionLogger.logException(tag, e);
			}
		}
	}

	/**
	 * Canonicalises both paths, resolving ".." and symlinks, then requires the target to start
	 * with the base plus a separator, so "/a/bc" does not count as inside "/a/b". Any IOException
	 * counts as outside.
	 */
	private static boolean isInsideDirectory(String baseDirectory, String path) {
		try {
			String base = new File(baseDirectory).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Sends a fresh object with the path, plus the byte size when the file exists. This local
	 * resultData shadows the field, which is left unchanged. The media scan is started but not
	 * awaited, so the reply can arrive before the file is indexed.
	 */
	protected void returnData() throws JSONException {
		JSONObject resultData = new JSONObject();
		resultData.put("path", filePath);

		File file = new File(filePath);
		if(file.exists()) {
			resultData.put("size", file.length());
		}

		MediaScannerConnection.scanFile(getActivity(), new String[]{filePath}, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {
					}
				});

		if (callbackName != null) {
			resultData.put("callback", callbackName);
			listener.resultCallback("callback", callbackName, resultData);
		}
	}
}
