/*
 * Takes a photo with the system camera into a path built from the request, optionally normalizes
 * its orientation, registers it with the media scanner and reports the path to the caller.
 * executeWithParam first makes sure the camera and storage permissions are granted, keeping the
 * request so that the permission result can rerun it. Once permissions are granted, it builds the
 * file path, picks a URI form suited to the Android version, launches the capture intent and
 * records the path details in the root field. onActivityResult later reads those details back and
 * runs the ROTATE_IMAGE interface when rotate is set. returnData then sends the final callback
 * once scanning finishes.
 */
package com.bralavio.lemp.core.plugin;

import android.Manifest;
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
import com.bralavio.lemp.core.util.LPCUtil;
import com.bralavio.lemp.core.util.file.FileUtil;
import com.bralavio.lemp.core.util.log.Logger;
import com.bralavio.lemp.core.util.res.RUtil;

import java.io.File;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraPlugin extends LPCPlugin {
    private static final String CALLBACK = "callback";
    /**
     * Holds directory, picture_name, file_path and callback for the launched capture.
     * onActivityResult reads file_path from it, so it must be filled before the capture result is
     * handled.
     */
    JSONObject root = new JSONObject();
    JSONObject param;
    String callback = "";
    String target_directory_type = "external";
    String target_directory = "";
    String directory = "";
    private static final String DIRECTORY = "directory";
    String picture_name = "";
    private static final String PICTURE_NAME = "picture_name";
    String imagePath = "";
    /**
     * Whether the captured image goes through ROTATE_IMAGE before it is reported; defaults to
     * true.
     */
    boolean rotate = true;
    private PermissionUtil mPermissionUtil = null;
    private final String ERROR_CODE = "error_code";
    /**
     * Last non-null request, kept so that a granted permission result can rerun the same capture.
     */
    JSONObject reqObj = new JSONObject();

    /**
     * Reports a new local result object, not the root field, holding path, callback and result
     * true. The reply is sent from the scan-completion listener, so the caller hears back only
     * after MediaScannerConnection has processed imagePath; with a null callback nothing is sent.
     */
    private void returnData() throws JSONException {
        JSONObject root = new JSONObject();
        root.put("path", imagePath);
        MediaScannerConnection.scanFile(getActivity(), new String[]{imagePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String s, Uri uri) {
                if (callback != null) {
                    try {
                        root.put(CALLBACK, callback);
                        root.put("result", true);
                        listener.resultCallback("callback", callback, root);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void executeWithParam(JSONObject reqObj) {
        // A null request leaves the previously stored request in place.
        if (reqObj != null) this.reqObj = reqObj;
        // The permission helper is built only once. On Android 13 and later, the media read
        // permissions replace WRITE_EXTERNAL_STORAGE.
        if (mPermissionUtil == null) {
            String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                    new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_VIDEO,
                            Manifest.permission.READ_MEDIA_AUDIO
                    } : new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            PermissionUtil.Builder builder = new PermissionUtil.Builder(getActivity(), permissions);
            int cameraStorage = RUtil.getStringR(getActivity(), "permission_camera_storage_rationale");
            String rationale = getActivity().getString(cameraStorage);
            mPermissionUtil = builder.setDescription(rationale)
                    .setRationaleMessage(rationale)
                    .setRationaleUI(0)
                    .setRequestCode(ActivityRequestCode.PERMISSION_REQUEST)
                    .setPlugIn(this)
                    .build();
        }
        String[] deniedPermissions = mPermissionUtil.checkPermission();
        // While permissions are missing, only the callback name is read before asking, so that the
        // permission result can answer the right callback; the capture itself is rerun later from
        // onActivityResult.
        if (deniedPermissions != null && deniedPermissions.length != 0) {
            try {
                if (reqObj != null && reqObj.has("param")) {
                    param = reqObj.getJSONObject("param");
                    if (param.has(CALLBACK)) {
                        this.callback = param.getString(CALLBACK);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mPermissionUtil.requestPermission(getActivity(), deniedPermissions);
        } else {
            try {
                // A request without param launches nothing and sends no result.
                if (reqObj != null && reqObj.has("param")) {
                    param = reqObj.getJSONObject("param");
                    if (param.has(CALLBACK)) {
                        callback = param.getString(CALLBACK);
                    }
                    if (param.has("target_directory_type")) {
                        target_directory_type = param.getString("target_directory_type");
                    }
                    // "directory" takes precedence over "target_directory" when both are present.
                    if (param.has(DIRECTORY)) {
                        directory = param.getString(DIRECTORY);
                        target_directory = directory;
                    } else if (param.has("target_directory")) {
                        target_directory = param.getString("target_directory");
                    }
                    if (param.has(PICTURE_NAME)) {
                        picture_name = param.getString(PICTURE_NAME);
                    }
                    if (param.has("rotate")) {
                        rotate = param.getBoolean("rotate");
                    }
                    String target_dir = "";
                    // FileUtil resolves the directory against target_directory_type. An empty
                    // result falls back to the external storage root, and a non-empty one is
                    // created if it does not exist.
                    target_directory = FileUtil.getAbsolutePath(target_directory_type, target_directory);
                    if (!(target_directory).equals("")) {
                        target_dir += target_directory;

                        File dir = new File(target_directory);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                    } else {
                        target_dir += Environment.getExternalStorageDirectory().getAbsolutePath();
                    }
                    // A separator is added only when the directory lacks a trailing slash: "/a/b"
                    // or "/a/b/" with picture_name "p.jpg" both give "/a/b/p.jpg". Without a name,
                    // "LEMP_capture" plus the current milliseconds plus ".jpg" is used.
                    if (!(picture_name).equals("")) {
                        if (target_dir.lastIndexOf("/") + 1 == target_dir.length()) {
                            target_dir += picture_name;
                        } else {
                            target_dir += "/" + picture_name;
                        }
                    } else {
                        if (target_dir.lastIndexOf("/") + 1 == target_dir.length()) {
                            target_dir += "LEMP_capture" + System.currentTimeMillis() + ".jpg";
                        } else {
                            target_dir += "/LEMP_capture" + System.currentTimeMillis() + ".jpg";
                        }
                    }
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // On Android 10 and later, non-internal targets get a content URI from
                    // FileUtil. On Android 7 to 9, or for internal data, a FileProvider URI is
                    // used, since plain file URIs may not be handed to another app from Android 7
                    // on. Older versions pass the file URI directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !FileUtil.isInternalData(target_directory_type)) {
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.createNewContentUri(getActivity(), target_directory_type, target_dir));

                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri photoURI;
                        try{
                            // FileProvider.getUriForFile throws IllegalArgumentException when no
                            // provider under that authority covers the file, so the
                            // ".fileprovider" authority is tried next. A second failure propagates
                            // out of executeWithParam.
                            photoURI = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(target_dir));
                        }catch (IllegalArgumentException e) {
                            Logger.d("CameraPlugin", ".provider가 없어 .fileprovider로 읽음");
                            photoURI = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", new File(target_dir));
                        }
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    } else {
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(target_dir)));
                    }
                    // The path details put into root below are what onActivityResult reads back.
                    startActivityForResultFromPlugin(cameraIntent, ActivityRequestCode.CAMERA_CAPTURE);

                    root.put(DIRECTORY, target_directory);
                    root.put(PICTURE_NAME, picture_name);
                    root.put("file_path", target_dir);
                    root.put(CALLBACK, callback);
                }
            } catch (JSONException e) {
                try {
                    // A JSON error while reading the request is turned into an error payload by
                    // LPCUtil and sent with type "error" and no callback name.
                    JSONObject retObj = LPCUtil.exceptionMessageParser(param, e.getMessage());
                    listener.resultCallback("error", "", retObj);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ActivityRequestCode.CAMERA_CAPTURE) {
            // -1 is Activity.RESULT_OK; any other code, including a cancelled camera, reports
            // result false to the stored callback.
            if (resultCode == -1) {
                try {
                    if (root != null && Objects.nonNull(root)) {
                        // Makes sure the recorded folder exists before the path is used.
                        if (root.has(DIRECTORY) && root.has(PICTURE_NAME)) {
                            String folder_path = root.getString(DIRECTORY);
                            File folder = new File(folder_path);
                            if (!folder.exists())
                                folder.mkdirs();
                        }
                        imagePath = root.getString("file_path");
                    }
                    // The rotation request uses the same absolute path as both source and target,
                    // with orientation "0" and an empty callback, so the image is rewritten in
                    // place.
                    if (rotate) {
                        JSONObject req = new JSONObject();
                        JSONObject param = new JSONObject();
                        param.put("source_path_type", "absolute");
                        param.put("source_path", imagePath);
                        param.put("target_path_type", "absolute");
                        param.put("target_path", imagePath);
                        param.put("orientation", "0");
                        param.put("callback", "");
                        req.put("id", "ROTATE_IMAGE");
                        req.put("param", param);

                        // returnData runs when ROTATE_IMAGE completes, whatever result it reports.
                        getManager().executeInterfaceFromID("ROTATE_IMAGE", req, new CompleteListener() {
                            @Override
                            public void resultCallback(String type, String callback, JSONObject params) {
                                try {
                                    returnData();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        returnData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        // The error payload is built from the request's param field, not from the
                        // local rotation param.
                        JSONObject retObj = LPCUtil.exceptionMessageParser(param, e.getMessage());
                        listener.resultCallback("error", "", retObj);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                try {
                    JSONObject resultObject = new JSONObject();
                    resultObject.put(CALLBACK, callback);
                    resultObject.put("result", false);
                    listener.resultCallback("callback", callback, resultObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == ActivityRequestCode.PERMISSION_REQUEST) {
            // Permission result: if any permission is still denied, RP0002 is reported with the
            // localized denial text. When all are granted, the stored request is rerun through the
            // manager as CAMERA_CAPTURE with the original listener, and this method returns
            // without sending a result of its own.
            String[] deniedPermissions = mPermissionUtil.checkPermission();
            try {
                JSONObject resultObject = new JSONObject();
                resultObject.put("result", false);
                String msg = null;
                if (deniedPermissions != null && deniedPermissions.length != 0) {
                    msg = getActivity().getString(RUtil.getStringR(getActivity(), "permission_denied"));
                    resultObject.put(ERROR_CODE, "RP0002");
                    resultObject.put("error_message", msg);
                } else {
                    if (reqObj != null) {
                        /** retry request **/
                        getManager().executeInterfaceFromID("CAMERA_CAPTURE", reqObj, listener);
                        return;
                    }
                    msg = getActivity().getString(RUtil.getStringR(getActivity(), "permission_run_retry"));
                    resultObject.put(ERROR_CODE, "RP0001");
                    resultObject.put("error_message", msg);
                }
                // The message is shown as a toast and also sent with result false.
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                listener.resultCallback("callback", this.callback, resultObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
