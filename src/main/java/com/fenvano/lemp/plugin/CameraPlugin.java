/*
 * Captures a photo with the system camera into a directory and file name taken from the request,
 * then reports the path through the plugin listener. executeWithParam asks for camera and
 * storage-related permissions and builds the target path, rejecting names that escape the
 * directory. It then picks a MediaStore, FileProvider or file URI, launches the camera, and saves
 * the planned path in resultData. onActivityResult reads that back, optionally sends the file to
 * the ROTATE_RESIZE interface, and returnData replies once the media scanner finishes. If
 * permission is missing, the full request is kept in request and replayed once the prompt returns
 * with everything granted.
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
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bralavio.lemp.core.def.ActivityRequestCode;
import com.bralavio.lemp.core.permission.PermissionUtil;
import com.bralavio.lemp.core.plugin.CompleteListener;
import com.bralavio.lemp.core.plugin.LPCPlugin;
import com.bralavio.lemp.core.util.LPCUtil;
import com.bralavio.lemp.core.util.file.FileUtil;
import com.bralavio.lemp.core.util.log.Logger;
import com.bralavio.lemp.core.util.res.RUtil;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraPlugin extends LPCPlugin {

    /**
     * paramJson is the inner "param" object, used as context for error replies. resultData carries
     * the planned path from the camera launch to onActivityResult and is reused across captures.
     */
    JSONObject paramJson, resultData;
    String callbackName, targetDirectoryType, targetDirectory, directory, pictureName, filePath;
    boolean rotate;
    private PermissionUtil permissionUtil;
    /**
     * Last full request, kept so it can be run again through CAMERA_CAPTURE after permission is
     * granted.
     */
    JSONObject request;

    /**
     * Defaults are the external directory type, an empty directory and name, and rotation on.
     * Fields keep their values between calls, so a later request that omits a key inherits the
     * earlier value.
     */
    public CameraPlugin() {
        this.resultData = new JSONObject();
        this.callbackName = "";
        this.targetDirectoryType = "external";
        this.targetDirectory = "";
        this.directory = "";
        this.pictureName = "";
        this.filePath = "";
        this.rotate = true;
        this.permissionUtil = null;
        this.request = new JSONObject();
    }

    /**
     * return callback
     * @throws JSONException
     */
    private void returnData() throws JSONException {
        // The reply is sent from inside the scan-completed callback, so the caller hears back only
        // after the media scanner has processed the file. The reply carries the path, the callback
        // name and result true.
        JSONObject result = new JSONObject();
        result.put("path",filePath);

        MediaScannerConnection.scanFile(getActivity(), new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
                if (callbackName != null) {
                    try {
                        result.put("callback", callbackName);
                        result.put("result", true);
                        listener.resultCallback("callback", callbackName, result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Canonicalises both paths, resolving ".." and symlinks, then requires the target to start
     * with the base plus a separator, so "/a/bc" is not inside "/a/b". Any IOException counts as
     * outside.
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
     * send callback
     * @param success
     * @param message
     * @throws JSONException
     */
    public void sendResult(boolean success, String message) throws JSONException {
        // Used for a failed or cancelled capture with success false and an empty target_path; it
        // goes to whatever callback name the last request set.
        JSONObject result = new JSONObject();
        result.put("result", success);
        result.put("target_path", message);
        listener.resultCallback("callback", callbackName, result);
    }

    @Override
    protected void executeWithParam(JSONObject param) {
        // A null param leaves the previously stored request in place for replay.
        if(param !=null) {
            this.request = param;
        }
        if (this.permissionUtil == null) {
            String[] permission;
            // CAMERA is paired with READ_MEDIA_AUDIO from API 33 and with WRITE_EXTERNAL_STORAGE
            // below it. The choice is made once, when permissionUtil is first built.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // tiramisu 이상인 경우
                permission = new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_MEDIA_AUDIO
                };
            } else {
                permission = new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
            }

            PermissionUtil.Builder builder = new PermissionUtil.Builder(getActivity(),
                    permission
            );
            String description = getActivity().getString(
                    RUtil.getStringR(getActivity(), "permission_camera_storage_rationale"));

            this.permissionUtil = builder.setDescription(description).setRationaleMessage(description)
                    .setRationaleUI(0).setRequestCode(ActivityRequestCode.PERMISSION_REQUEST).setPlugIn(this).build();
        }

        // A null or empty array means all listed permissions are granted.
        String[] deniedPermissions = this.permissionUtil.checkPermission();

        if (deniedPermissions == null || deniedPermissions.length == 0) {
            try {
                // A request without "param" does nothing and sends no callback.
                if (param != null && param.has("param")) {
                    paramJson = param.getJSONObject("param");
                    if (paramJson.has("callback")) {
                        callbackName = paramJson.getString("callback");
                    }

                    if (paramJson.has("target_directory_type")) {
                        targetDirectoryType = paramJson.getString("target_directory_type");
                    }

                    // "directory" wins over "target_directory" when both are present.
                    if (paramJson.has("directory")) {
                        directory = paramJson.getString("directory");
                        targetDirectory = directory;
                    } else if (paramJson.has("target_directory")) {
                        targetDirectory = paramJson.getString("target_directory");
                    }

                    if (paramJson.has("picture_name")) {
                        pictureName = paramJson.getString("picture_name");
                    }

                    if (paramJson.has("rotate")) {
                        rotate = paramJson.getBoolean("rotate");
                    }

                    targetDirectory = FileUtil.getAbsolutePath(targetDirectoryType, targetDirectory);

                    String capturePath = "";

                    // A non-empty resolved directory is created in advance so the camera app can
                    // write into it; an empty one falls back to the external storage root.
                    if (!this.targetDirectory.equals("")) {
                        capturePath = capturePath + targetDirectory;
                        File captureFile = new File(this.targetDirectory);
                        if (!captureFile.exists()) {
                            captureFile.mkdirs();
                        }
                    } else {
                        capturePath = capturePath + Environment.getExternalStorageDirectory().getAbsolutePath();
                    }

                    // Recorded before the file name is appended so the containment check compares
                    // the final path against it.
                    String baseDirectory = capturePath;

                    if (!pictureName.equals("")) {
                        // Adds a slash only if missing; for example, "/sdcard/DCIM" with "p.jpg"
                        // gives "/sdcard/DCIM/p.jpg".
                        if (capturePath.lastIndexOf("/") + 1 == capturePath.length()) {
                            capturePath = capturePath + pictureName;
                        } else {
                            capturePath = capturePath + "/" + pictureName;
                        }
                    } else {
                        // With no picture_name, the file is named LEMP_capture plus the current
                        // milliseconds plus ".jpg".
                        if (capturePath.lastIndexOf("/") + 1 == capturePath.length()) {
                            capturePath += "LEMP_capture" + System.currentTimeMillis() + ".jpg";
                        } else {
                            capturePath += "/LEMP_capture" + System.currentTimeMillis() + ".jpg";
                        }
                    }

                    // A picture_name like "../x.jpg" fails this check, and the JSONException
                    // becomes an error reply in the catch below.
                    if (!isInsideDirectory(baseDirectory, capturePath)) {
                        throw new JSONException("picture_name must refer to a file inside the target directory");
                    }

                    Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // On API 29 and above, for storage types that FileUtil does not treat as
                    // internal data, the camera writes to a content URI created by FileUtil.
                    // Otherwise a FileProvider URI is used from API 24, or a plain file URI on
                    // older versions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !FileUtil.isInternalData(targetDirectoryType)) {
                        capture.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.createNewContentUri(getActivity(),targetDirectoryType, capturePath));
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Uri fileUri;
                            // Tries the ".provider" authority first; getUriForFile throws
                            // IllegalArgumentException when that authority is unavailable or
                            // doesn't cover the path, and then ".fileprovider" is used.
                            try {
                                fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(capturePath));
                            } catch (IllegalArgumentException ignored) {
                                Logger.d("CameraPlugin", ".provider가 없어 .fileprovider로 읽음");
                                fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", new File(capturePath));
                            }
                            capture.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                        } else {
                            capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(capturePath)));
                        }
                    }

                    // resultData is filled right after launch; onActivityResult reads these keys
                    // to find the file.
                    startActivityForResultFromPlugin(capture, ActivityRequestCode.CAMERA_CAPTURE);

                    // Holds the resolved absolute directory, not the raw request value.
                    resultData.put("directory", targetDirectory);
                    resultData.put("picture_name", pictureName);
                    resultData.put("file_path", capturePath);
                    resultData.put("callback", callbackName);
                }
            } catch (JSONException ex) {
                try {
                    // Both malformed input and a rejected path end here and are reported with an
                    // empty callback name.
                    JSONObject error = LPCUtil.exceptionMessageParser(this.paramJson, ex.getMessage());
                    this.listener.resultCallback("error", "", error);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Only the callback name is stored before prompting; the request saved above is what
            // gets replayed after a grant.
            try {
                if (param != null && param.has("param")) {
                    this.paramJson = param.getJSONObject("param");
                    if (paramJson.has("callback")) {
                        this.callbackName = paramJson.getString("callback");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The prompt's outcome is handled under PERMISSION_REQUEST in onActivityResult.
            this.permissionUtil.requestPermission(getActivity(), deniedPermissions);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ActivityRequestCode.CAMERA_CAPTURE && resultCode == Activity.RESULT_OK) {
            try {
                // Recreates the directory in case it disappeared while the camera was open.
                if (resultData != null && Objects.nonNull(resultData)) {
                    if (resultData.has("directory") && resultData.has("picture_name")) {
                        String targetDirectory = resultData.getString("directory");
                        File capturePath = new File(targetDirectory);
                        if (!capturePath.exists()) {
                            capturePath.mkdirs();
                        }
                    }

                    // Copied into the field because both the rotation request and returnData read
                    // filePath.
                    this.filePath = resultData.getString("file_path");
                }

                // Source and target are the same absolute path, so the image is rewritten in place
                // with orientation "0". The request is dispatched under the ROTATE_RESIZE
                // interface id, and returnData runs whatever result comes back.
                if (rotate) {
                    JSONObject request = new JSONObject();
                    JSONObject rotatorParams = new JSONObject();
                    rotatorParams.put("source_path_type", "absolute");
                    rotatorParams.put("source_path", this.filePath);
                    rotatorParams.put("target_path_type", "absolute");
                    rotatorParams.put("target_path", this.filePath);
                    rotatorParams.put("orientation", "0");
                    rotatorParams.put("callback", "");

                    request.put("id", "ROTATE_IMAGE");
                    request.put("param", rotatorParams);

                    getManager().executeInterfaceFromID("ROTATE_RESIZE",
                            request, new CompleteListener() {
                                @Override
                                public void resultCallback(String type, String callbackName, JSONObject result) {
                                    try {
                                        CameraPlugin.this.returnData();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                } else {
                    this.returnData();
                }
            } catch (Exception ex) {
                ex.printStackTrace();

                try {
                    JSONObject error = LPCUtil.exceptionMessageParser(this.paramJson, ex.getMessage());
                    this.listener.resultCallback("error", "", error);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == ActivityRequestCode.CAMERA_CAPTURE) {
            try {
                sendResult(false, "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode == ActivityRequestCode.PERMISSION_REQUEST) {
            // Permissions are checked again after the prompt to decide between replaying and
            // reporting.
            String[] deniedPermissions = this.permissionUtil.checkPermission();

            try {
                JSONObject result = new JSONObject();
                result.put("result", false);

                String errorMessage;

                if (deniedPermissions == null || deniedPermissions.length == 0) {
                    // request starts as an empty object and is only replaced by a non-null param,
                    // so a full grant replays the stored request through CAMERA_CAPTURE with this
                    // plugin's listener. That replay returns here, before any toast or reply.
                    if (request != null) {
                        getManager().executeInterfaceFromID("CAMERA_CAPTURE",
                                request, this.listener);
                        return;
                    }

                    errorMessage = getActivity().getString(
                            RUtil.getStringR(getActivity(), "permission_run_retry"));
                    result.put("error_code", "RP0001");
                    result.put("error_message", errorMessage);
                } else {
                    // A remaining denial leads to RP0002 with the permission_denied message.
                    errorMessage = getActivity().getString(
                            RUtil.getStringR(getActivity(), "permission_denied"));
                    result.put("error_code", "RP0002");
                    result.put("error_message", errorMessage);
                }

                // The user sees the error message as a short toast in addition to the callback
                // reply.
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();

                this.listener.resultCallback("callback", this.callbackName, result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
