/*
 * Lets a caller pick one image from the device gallery and get back a processed copy of it.
 * executeWithParam checks camera and image/storage permissions, stores the callback name and
 * target picture name in fields, and launches an ACTION_PICK chooser. onActivityResult later reads
 * those fields and resolves the picked URI to a file path through MediaStore. It then copies the
 * file into DCIM/LGL under the requested name, passes that copy to the ROTATE_RESIZE interface,
 * and reports the path it returns through sendResult. A cancelled or failed pick ends in a false
 * result with an empty path and name.
 */
package com.fenvano.lemp.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bralavio.lemp.core.def.ActivityRequestCode;
import com.bralavio.lemp.core.permission.PermissionUtil;
import com.bralavio.lemp.core.plugin.CompleteListener;
import com.bralavio.lemp.core.plugin.LPCPlugin;
import com.bralavio.lemp.core.util.log.Logger;
import com.bralavio.lemp.core.util.res.RUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 파일 설명 : 갤러리를 연다
 ***/

public class GalleryPlugin extends LPCPlugin {
    /**
     * Set by executeWithParam and read by sendResult when the pick result arrives later, so it
     * must keep its value between the two calls. If a later request omits callback, it keeps its
     * previous value.
     */
    private String callbackName = "";
    /**
     * Output file name inside DCIM/LGL. When it is empty, copyFile rejects the target because the
     * file would be the folder itself, and the caller gets a false result.
     */
    private String pictureName = "";
    /**
     * onActivityResult treats a result as a gallery pick only when its request code equals this
     * value, so changing it also changes which results are handled.
     */
    static public int pickRequestCode = ActivityRequestCode.MEDIA_PICK;
    /**
     * The picker opens only when no permission is denied at call time. On a denial, this method
     * requests the permissions and returns without opening the gallery, and it does not retry
     * afterwards. The param object is required: without it, no picker starts and no callback is
     * sent.
     */
    @Override
    protected void executeWithParam(JSONObject pluginObject) {
        // From SDK 33 on, the second permission checked is READ_MEDIA_IMAGES, and below that it is
        // WRITE_EXTERNAL_STORAGE; onActivityResult repeats the same split, so both lists must
        // change together.
        String[] perm = Build.VERSION.SDK_INT >= 33 ?
                new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES}
                :
                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionUtil permissionUtilReal = new PermissionUtil.Builder(getActivity(), perm)
                .setDescription(getActivity().getString(RUtil.getStringR(getActivity(), "permission_camera_storage_rationale")))
                .setRationaleMessage(getActivity().getString(RUtil.getStringR(getActivity(), "permission_camera_storage_rationale")))
                .setRationaleUI(0)
                .setRequestCode(ActivityRequestCode.PERMISSION_REQUEST)
                .setPlugIn(this)
                .setResponse(new PermissionUtil.PermissionResponse() {
                    // Shows a retry toast only; the stored callback name is not notified here.
                    @Override
                    public void response(Context context, String[] deniedPermissions, boolean isPermanentDenied) {
                        Toast.makeText(context, "다시 시도해주세요", Toast.LENGTH_SHORT).show();
                    }
                }).build();

        // A null array and an empty array both lead to the picker branch below.
        String[] deniedPermissions = permissionUtilReal.checkPermission();
        if (deniedPermissions != null && deniedPermissions.length > 0) {
            permissionUtilReal.requestPermission(getActivity(), deniedPermissions);
        } else {
            try {
                if (pluginObject.has("param")) {
                    JSONObject paramObject = pluginObject.getJSONObject("param");
                    if (paramObject.has("callback")) {
                        callbackName = paramObject.getString("callback");
                    }
                    if(paramObject.has("picture_name")){
                        pictureName = paramObject.getString("picture_name");
                    }
                    // ACTION_PICK with an image MIME type limits the choice to images. The pick
                    // comes back to onActivityResult with pickRequestCode.
                    Intent intent =new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResultFromPlugin(intent, pickRequestCode);
                }
            } catch (JSONException e) {
                Logger.e("GalleryPlugin", e.getMessage());
            }
        }
    }

    /**
     * Copies inFileName into outFolderPath/outFileName in 512-byte chunks. It returns false
     * without throwing when the source is missing or the name escapes the folder. I/O errors are
     * logged and rethrown to the caller.
     */
    public Boolean copyFile(String inFileName, String outFolderPath, String outFileName) throws IOException {
        File file = new File(inFileName);
        if (!file.exists()){
            Logger.e("GalleryPlugin", "File not Found : "+inFileName);
            return false;
        }
        // Creates the SMAPP folder under external storage if it is absent. A source file lying
        // under that folder is deleted after a successful copy, so for such files the copy acts as
        // a move.
        String appPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SMAPP";
        File appFile = new File(appPath);
        if(!appFile.exists()){
            appFile.mkdirs();
        }
        File outFile = new File(outFolderPath,outFileName);
        String outFolderCanonical = new File(outFolderPath).getCanonicalPath();
        // Canonical paths resolve '..' before the prefix test. With folder /sdcard/DCIM/LGL,
        // 'a.jpg' gives /sdcard/DCIM/LGL/a.jpg and passes, while '../a.jpg' gives
        // /sdcard/DCIM/a.jpg and is refused. The trailing separator also stops a sibling folder
        // such as LGL2 from matching.
        if (!outFile.getCanonicalPath().startsWith(outFolderCanonical + File.separator)) {
            Logger.e("GalleryPlugin", "Invalid output file name : "+outFileName);
            return false;
        }
        try {
            FileInputStream fis = new FileInputStream(file);
            //파일이 없을시 새로 생성
            FileOutputStream fos = new FileOutputStream(outFile);
            int temp = 0;
            byte[] data = new byte[512];
            while ((temp = fis.read(data)) != -1){
                fos.write(data,0,temp);
            }
            fis.close();
            fos.close();
            if(inFileName.contains(appPath)){
                file.delete();
            }
            // Asks the media scanner to rescan the source path inFileName; the completion listener
            // does nothing.
            MediaScannerConnection.scanFile(getActivity(), new String[]{inFileName}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
        } catch (Exception e) {
            Logger.e("GalleryPlugin", e.getMessage());
            throw e;
        }
        return true;
    }

    /**
     * Sends {result, target_path, picture_name} to the plugin listener under the callback name
     * that executeWithParam stored.
     */
    public void sendResult(boolean result, String path, String picture_name) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("result",result);
        object.put("target_path",path);
        object.put("picture_name",picture_name);
        listener.resultCallback("callback", callbackName, object);
    }
    /**
     * Resolves a picked content URI to its file path, name and size by querying the DATA and SIZE
     * columns and reading the first row. Returns null when anything in the query throws, including
     * a null cursor. onActivityResult then fails on object.get and reports false through its
     * catch.
     */
    public JSONObject getImageInfo(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE};
        Cursor cursor = null;
        JSONObject object = null;
        try {
            cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
            int columnPath = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int columnSize = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
            if (cursor.getColumnCount() > 0) {
                cursor.moveToFirst();
                String path = cursor.getString(columnPath);
                int size = cursor.getInt(columnSize);
                // The name is the text after the last slash: /storage/emulated/0/DCIM/a.jpg gives
                // a.jpg. A path with no slash yields an empty string, because substring(length) is
                // empty.
                String filename = path.lastIndexOf('/') == -1 ? path.substring(path.length()) : path.substring(path.lastIndexOf('/') + 1);
                object = new JSONObject();
                try {
                    object.put("path", path);
                    object.put("filename", filename);
                    // Size goes into the JSON as text, not as a number.
                    object.put("size", String.valueOf(size));
                } catch (JSONException e) {
                    Logger.e("GalleryPlugin", e.getMessage());
                }
            }
        } catch (Exception e) {
            Logger.e("GalleryPlugin", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return object;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Checks permissions again once the system dialog returns and shows a toast for each one
        // still denied. On SDK 33+ each of the two permissions gets its own toast, so two denials
        // show two toasts; below 33, only WRITE_EXTERNAL_STORAGE is checked. Neither branch calls
        // sendResult or starts the picker.
        if (requestCode == ActivityRequestCode.PERMISSION_REQUEST) {
            if (Build.VERSION.SDK_INT >= 33) {
                String[] perm = {Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES};
                for (int i = 0; i < 2; i++) {
                    if (ContextCompat.checkSelfPermission(getActivity(), perm[i]) != PackageManager.PERMISSION_GRANTED) {
                        String str = getActivity().getString(RUtil.getStringR(getActivity(), "permission_denied"));
                        Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                String str = getActivity().getString(RUtil.getStringR(getActivity(), "permission_denied"));
                Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
                return;
            }
        }else if(requestCode == pickRequestCode && resultCode == Activity.RESULT_OK){
            try {
                Uri uri = intent.getData();
                JSONObject object = getImageInfo(uri);
                String path = String.valueOf(object.get("path"));
                // Copies always land in DCIM/LGL under external storage, which is created here if
                // absent. An existing file with the same pictureName is overwritten by
                // FileOutputStream.
                String targetFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/LGL";
                File folder = new File(targetFolder);
                if(!folder.exists()){
                    folder.mkdirs();
                }
                JSONArray array = new JSONArray().put("1");
                if(copyFile(path,targetFolder,pictureName)){
                    JSONObject paramObject = new JSONObject();
                    JSONObject object1 = new JSONObject();
                    object1.put("orientation","0");
                    object1.put("target_path",targetFolder+"/"+pictureName);
                    object1.put("picture_name",pictureName);
                    object1.put("callback","");
                    paramObject.put("param",object1);
                    // The copy is passed to ROTATE_RESIZE with orientation "0" and an empty
                    // callback. The success result is sent only from its completion listener,
                    // using the path and picture_name that the listener receives rather than the
                    // copy's own path.
                    getManager().executeInterfaceFromID("ROTATE_RESIZE", paramObject, new CompleteListener() {
                        @Override
                        public void resultCallback(String s, String s1, JSONObject jsonObject) {
                            try {
                                sendResult(true,jsonObject.getString("path"),jsonObject.getString("picture_name"));
                            } catch (JSONException e) {
                                Logger.e("GalleryPlugin", e.getMessage());
                            }
                        }
                    });
                }else{
                    // copyFile returned false because the source was missing or the name pointed
                    // outside the target folder.
                    sendResult(false,"","");
                }
            }catch (Exception e){
                // Any failure in this branch is reported as false with empty strings, including a
                // null intent or a null object from getImageInfo.
                Logger.e("GalleryPlugin", e.getMessage());
                try {
                    sendResult(false, "","");
                } catch (JSONException jsonException) {
                    Logger.e("GalleryPlugin", jsonException.getMessage());
                }
            }
        }else{
            // Covers every other request code and any pick result that is not RESULT_OK.
            try {
                sendResult(false,"","");
            } catch (JSONException e) {
                Logger.e("GalleryPlugin", e.getMessage());
            }
        }
    }
}
