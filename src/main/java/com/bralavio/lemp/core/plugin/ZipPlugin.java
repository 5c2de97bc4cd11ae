/*
 * Zips a file or unzips an archive between paths resolved from the request, then sends the outcome
 * to the request's callback as result and file_path. executeWithParam resolves both paths and uses
 * plain File access when both lie under the app's package path, or below Android 10 once storage
 * permission is granted. On Android 10 and later it zips to shared storage through content URIs.
 * When permission must be requested first, the request stays in reqObj and the callback is held
 * back until onActivityResult replays it through onPermissionResult.
 */
package com.bralavio.lemp.core.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.bralavio.lemp.core.permission.PermissionUtil;
import com.bralavio.lemp.core.util.file.FileUtil;
import com.bralavio.lemp.core.util.file.ZIPUtil;
import com.bralavio.lemp.core.util.log.Logger;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ZIP 관련 플러그인
 */
public class ZipPlugin extends LPCPlugin {
    private final String TAG = "ZipPlugin";
    /**
     * Request code shared by the permission request and the check in onActivityResult.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_PERMISSON = 3011;
    @SuppressWarnings("FieldCanBeLocal")
    String callback;
    JSONObject param;

    /**
     * Built once on the first request, together with permissions, and reused by every later
     * request.
     */
    private PermissionUtil mPermissionUtil = null;
    /**
     * Permissions that are checked and requested, then rechecked one by one in onActivityResult.
     */
    private String[] permissions;
    /**
     * Latest non-null request, kept so it can be replayed after the permission result.
     */
    private JSONObject reqObj;
    /**
     * True only when both resolved paths contain the app's package name; reset on every request.
     */
    private boolean isPrivatePath = false;

    private String makeDir(String sPath) {
        // Creates the parent directory of the given path and returns it, so "/a/b/out.zip" gives
        // "/a/b"; when the only slash is at index 0 or there is none, the result is the empty
        // string.
        int idx = sPath.lastIndexOf('/');
        if (idx > 0) {
            sPath = sPath.substring(0, idx);
        } else {
            sPath = "";
        }

        File dirPath = new File(sPath);
        if (!dirPath.exists()) {
            dirPath.mkdirs();
        }
        return sPath;
    }

    @Override
    public void executeWithParam(JSONObject reqObj) {
        JSONObject result = new JSONObject();
        if (reqObj != null) {
            // A null argument leaves the request stored by an earlier call in place.
            this.reqObj = reqObj;
        }
        if (mPermissionUtil == null) {
            // Android 13 and later use the three media read permissions; earlier versions use
            // write external storage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissions = new String[]{
                        Manifest.permission.READ_MEDIA_AUDIO,
                        Manifest.permission.READ_MEDIA_VIDEO,
                        Manifest.permission.READ_MEDIA_IMAGES};
            } else {
                permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            }
            mPermissionUtil = new PermissionUtil.Builder(getActivity(), permissions)
                    .setDescription("외부 저장소 쓰기 권한을 승인해주세요.")
                    .setRationaleMessage("외부 저장소 쓰기 권한을 승인해주세요.")
                    .setRationaleUI(0)
                    .setRequestCode(PERMISSIONS_REQUEST_WRITE_PERMISSON)
                    .setPlugIn(this).build();
        }

        // The denied list is computed up front but is only consulted below Android 10.
        String[] deniedPermissions = mPermissionUtil.checkPermission();
        // Set only when a permission request starts; it stops the finally block from sending a
        // result now.
        boolean permissionRequested = false;
        try {
            JSONObject objParam = reqObj.getJSONObject("param");
            // callback is read before anything else can fail, so later errors reach the right
            // callback; if it is missing, the catch reports to the value left by an earlier
            // request, or null.
            callback = objParam.getString("callback");
            String sourcePath = "";
            if (objParam.has("source_path"))
                sourcePath = objParam.getString("source_path");
            // Path types default to external and paths to the empty string;
            // FileUtil.getAbsolutePath combines each type with its path.
            String sourcePathType = "external";
            if (objParam.has("source_path_type"))
                sourcePathType = objParam.getString("source_path_type");

            String targetPath = "";
            String targetPathType = "external";

            // ZIP_FILE takes target_path as the archive file, and UNZIP_FILE takes
            // target_directory as the output folder; any other id leaves the target empty and ends
            // with an empty result.
            if (reqObj.getString("id").equals("ZIP_FILE")) {
                if (objParam.has("target_path"))
                    targetPath = objParam.getString("target_path");
                if (objParam.has("target_path_type"))
                    targetPathType = objParam.getString("target_path_type");
            } else if (reqObj.getString("id").equals("UNZIP_FILE")) {
                if (objParam.has("target_directory"))
                    targetPath = objParam.getString("target_directory");
                if (objParam.has("target_directory_type"))
                    targetPathType = objParam.getString("target_directory_type");
            }

            String realSourcePath = FileUtil.getAbsolutePath(sourcePathType, sourcePath);
            String realTargetPath = FileUtil.getAbsolutePath(targetPathType, targetPath);

            isPrivatePath = false;
            // Example: with both paths under the app's Android/data folder named after the
            // package, isPrivatePath is true; if either path lacks the package name, it is false.
            if (realSourcePath.contains(getActivity().getPackageName()) &&
                    realTargetPath.contains(getActivity().getPackageName())) {
                isPrivatePath = true;
            }
            Logger.d(TAG, "source path : " + realSourcePath);
            Logger.d(TAG, "target path : " + realTargetPath);
            Logger.d(TAG, "isPrivatePath : " + isPrivatePath);

            // 안드로이드 10 (Q) 버전 이상은 내부 저장소 경로가 아닌 경우 Media Store 로 접근
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // 내부 저장소 경로일 경우 -> 일반 File 처리
                if (isPrivatePath) {
                    // Creates the target's parent, so ZIP_FILE has a folder for the archive; for
                    // UNZIP_FILE, unZip creates the target directory itself.
                    makeDir(realTargetPath);

                    if (reqObj.getString("id").equals("ZIP_FILE")) {
                        if (zip(realSourcePath, realTargetPath)) {
                            result.put("result", true);
                            result.put("file_path", realTargetPath);
                        } else {
                            result.put("result", false);
                            result.put("file_path", "");
                        }
                    } else if (reqObj.getString("id").equals("UNZIP_FILE")) {

                        if (unZip(realSourcePath, realTargetPath)) {
                            result.put("result", true);
                            result.put("file_path", realTargetPath);
                        } else {
                            result.put("result", false);
                            result.put("file_path", "");
                        }
                    }
                } else {
                    String storageType = "external";
                    // internal is chosen only when both paths start with /data/data; otherwise
                    // content URIs are looked up in external storage.
                    if (realTargetPath.startsWith("/data/data") &&
                            realSourcePath.startsWith("/data/data")) {
                        storageType = "internal";
                    }

                    // Unzipping with a shared-storage path is refused on Android 10 and later; the
                    // return still passes through finally, so this message reaches the callback.
                    if (reqObj.getString("id").equals("UNZIP_FILE")) {
                        result.put("result", false);
                        result.put("file_path", "If you use public storage path in Android 10+, " +
                                "This plugin is not available.");
                        return;
                    } else {
                        String toUri = FileUtil.getContentUri(getActivity(), storageType, realTargetPath);
                        String fromUri = FileUtil.getContentUri(getActivity(), storageType, realSourcePath);

                        // A missing target URI is created in external storage, while a missing
                        // source URI ends the request with an error result.
                        if (TextUtils.isEmpty(toUri)) {
                            toUri = FileUtil.createNewContentUri(getActivity(), "external", realTargetPath).toString();
                        }

                        if (TextUtils.isEmpty(fromUri)) {
                            result.put("result", false);
                            result.put("file_path", "Source file can't be found!");
                            return;
                        }

                        if (reqObj.getString("id").equals("ZIP_FILE")) {
                            if (zipWithUri(fromUri, toUri, realSourcePath)) {
                                result.put("result", true);
                                // On success, file_path is converted back from the target content
                                // URI to a file path.
                                result.put("file_path", FileUtil.getFilePathFromURI(getActivity(), Uri.parse(toUri)));
                            } else {
                                result.put("result", false);
                                result.put("file_path", "Zip error!");
                            }
                        }
                    }
                }
            } else {
                // Below Android 10, plain File access runs when nothing is denied, or regardless
                // of permissions when both paths are private.
                if (deniedPermissions == null || deniedPermissions.length == 0 || isPrivatePath) {
                    makeDir(realTargetPath);

                    if (reqObj.getString("id").equals("ZIP_FILE")) {
                        if (zip(realSourcePath, realTargetPath)) {
                            result.put("result", true);
                            result.put("file_path", realTargetPath);
                        } else {
                            result.put("result", false);
                            result.put("file_path", "");
                        }
                    } else if (reqObj.getString("id").equals("UNZIP_FILE")) {
                        if (unZip(realSourcePath, realTargetPath)) {
                            result.put("result", true);
                            result.put("file_path", realTargetPath);
                        } else {
                            result.put("result", false);
                            result.put("file_path", "");
                        }
                    }
                } else {
                    // The request stays in reqObj and callback so onActivityResult can finish it.
                    mPermissionUtil.requestPermission(getActivity(), deniedPermissions);
                    permissionRequested = true;
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing archive in unZip, reports result false with the
            // exception message as file_path.
            try {
                result.put("result", false);
                result.put("file_path", e.getMessage());
                e.printStackTrace();
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        } finally {
            // 권한 요청 중에는 결과를 onActivityResult 에서 전달
            if (!permissionRequested) {
                // Runs on every path that did not start a permission request, including the early
                // returns and the catch.
                listener.resultCallback("callback", callback, result);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the storage permission request returning RESULT_OK is handled; other results send
        // nothing.
        if (requestCode == PERMISSIONS_REQUEST_WRITE_PERMISSON &&
                resultCode == Activity.RESULT_OK) {
            try {
                boolean isGranted = false;
                JSONObject obj = new JSONObject();
                // isGranted ends true only if every permission is granted; the first denied one
                // sets it to false and stops the loop.
                for (String perm : permissions) {
                    int permStatus = ContextCompat.checkSelfPermission(getActivity(), perm);
                    if (permStatus == PackageManager.PERMISSION_GRANTED) {
                        isGranted = true;
                    } else if (permStatus == PackageManager.PERMISSION_DENIED) {
                        isGranted = false;
                        break;
                    }
                }

                // Granted permissions replay the stored request through onPermissionResult with
                // the saved id and callback.
                if (isGranted)
                    onPermissionResult(mPermissionUtil, callback,
                            (reqObj != null ? reqObj.getString("id") : null), reqObj, listener);
                else {
                    // result is sent here as the string "false", not as the boolean used by
                    // executeWithParam.
                    obj.put("result", "false");
                    listener.resultCallback("callback", callback, obj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * ZIP 파일 압축 해제
     */
    public boolean unZip(String sourcePath, String targetPath) throws Exception {
        File zipFile = new File(sourcePath);
        File targetDir = new File(targetPath);

        // The target directory is created before the source is checked, so a missing archive still
        // leaves an empty target folder.
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }

        // A missing archive throws IOException rather than returning false; executeWithParam turns
        // it into an error result carrying this message.
        if (!zipFile.exists()) {
            Logger.i(TAG, "file not found : " + zipFile);
            throw new IOException("File not found : " + zipFile.toString());
        }

        try {
            ZIPUtil.decompress(zipFile, targetDir);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 파일 압축
     */
    public boolean zip(String sourcePath, String targetPath) {
        File sourceFile = new File(sourcePath);
        File targetFile = new File(targetPath);

        // An existing archive is deleted first so it gets replaced; this happens even when the
        // source then turns out to be missing.
        if (targetFile.exists()) {
            // 이미 압축 파일이 존재하는경우
            targetFile.delete();
        }

        if (!sourceFile.exists()) {
            return false;
        }

        // Only IOException is turned into false; other exceptions reach the catch in
        // executeWithParam.
        try {
            ZIPUtil.compress(sourceFile, targetFile);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 파일 압축
     */
    public boolean zipWithUri(final String fromUri, String toUri, String sourcePath) {
        try {
            // Resolves both URIs through the activity and passes the source file path along with
            // them; IOException yields false, and other exceptions propagate to the caller.
            ZIPUtil.compress(getActivity(), fromUri, toUri, sourcePath);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
