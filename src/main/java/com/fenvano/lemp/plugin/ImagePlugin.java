/*
 * Reads size and pixel dimensions for a list of image files, plus EXIF GPS position and
 * orientation for JPEG files, and returns them through the plugin callback. executeWithParam keeps
 * the request in pendingRequest, passes its param to getImageInfo, and wraps the per-file entries
 * in {result, list}; a thrown error becomes an error callback instead. Each file entry carries its
 * own result flag, so one unreadable file does not fail the whole list. onActivityResult forwards
 * a permission result, together with pendingRequest's id, to onPermissionResult.
 */
package com.fenvano.lemp.plugin;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.exifinterface.media.ExifInterface;

import com.bralavio.lemp.core.def.ActivityRequestCode;
import com.bralavio.lemp.core.permission.PermissionUtil;
import com.bralavio.lemp.core.plugin.LPCPlugin;
import com.bralavio.lemp.core.util.LPCUtil;
import com.bralavio.lemp.core.util.file.FileUtil;

import java.io.File;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImagePlugin extends LPCPlugin {
    /**
     * Taken from param.callback inside getImageInfo. If a request has none, it keeps the previous
     * call's value.
     */
    String callbackName = "";
    JSONObject paramObject;

    boolean enabled = false;
    boolean active = false;

    private PermissionUtil permissionUtil = null;
    /**
     * The last non-null request, kept so the permission result can recover its id.
     */
    private JSONObject pendingRequest = null;

    /**
     * Turns an EXIF rational triple 'deg/den,min/den,sec/den' into decimal degrees:
     * '37/1,30/1,3600/100' gives 37 + 30/60 + 36/3600 = 37.51. The sum is narrowed to float before
     * it is returned, so it has float precision. Fewer than three parts, a missing slash or a null
     * input throws, and getImageInfo turns that into result false for the file.
     */
    private double convertToDegress(String stringDMS) {
        double result;
        String[] DMS = stringDMS.split(",", 3);

        String[] stringD = DMS[0].split("/", 2);
        Double d0 = Double.valueOf(stringD[0]);
        Double d1 = Double.valueOf(stringD[1]);
        Double degrees = d0 / d1;

        String[] stringM = DMS[1].split("/", 2);
        Double m0 = Double.valueOf(stringM[0]);
        Double m1 = Double.valueOf(stringM[1]);
        Double minutes = m0 / m1;

        String[] stringS = DMS[2].split("/", 2);
        Double s0 = Double.valueOf(stringS[0]);
        Double s1 = Double.valueOf(stringS[1]);
        Double seconds = s0 / s1;

        result = (float) (degrees + (minutes / 60) + (seconds / 3600));

        return result;
    }

    // System file path -> metadata
    private JSONArray getImageInfo(JSONObject pluginObject) throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray param = new JSONArray();

        if (pluginObject.has("callback"))
            callbackName = pluginObject.getString("callback");
        if (pluginObject.has("file_path"))
            param = pluginObject.getJSONArray("file_path");

        // Each entry of file_path is handled on its own. Without a file_path key, the loop does
        // not run and the returned list is empty.
        for (int i = 0; i < param.length(); i++) {
            // inJustDecodeBounds makes the decoders fill outWidth and outHeight without loading
            // pixels; when decoding fails, both read -1.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            JSONObject fileObject = param.getJSONObject(i);
            // Missing keys default to empty strings, which are passed to FileUtil unchanged.
            String sourcePathType = fileObject.has("source_path_type") ? fileObject.getString("source_path_type") : "";
            String source_path = fileObject.has("source_path") ? fileObject.getString("source_path") : "";
            String index = fileObject.has("index") ? fileObject.getString("index") : "";

            String path = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !FileUtil.isInternalData(sourcePathType)
                    ? FileUtil.getContentUri(getActivity(), sourcePathType, source_path) : FileUtil.getAbsolutePath(sourcePathType, source_path);

            JSONObject detail = new JSONObject();
            JSONObject fileInfo = new JSONObject();
            fileInfo.put("path", path);
            // detail is attached before it is filled. org.json stores the object itself, so the
            // width, height and EXIF values put later still appear in the output.
            fileInfo.put("detail", detail);
            fileInfo.put("index", index);

            try {
              if (path.startsWith("content://")) {
                try (InputStream bitmapInputStream = getActivity().getContentResolver().openInputStream(Uri.parse(path))) {
                  BitmapFactory.decodeStream(bitmapInputStream, null, options);
                }
              } else {
              BitmapFactory.decodeFile(path, options);
              }

                int width = options.outWidth;
                int height = options.outHeight;

                detail.put("width", width);
                detail.put("height", height);

              File imageFile = new File(path);
              // The extension is taken from the path text. EXIF is read only when that extension
              // is a JPEG one, so a path or URI without one gets no GPS or orientation keys.
              String ImageFileName = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(imageFile).toString());
              long fileSize = 0;
              if (path.startsWith("content://")) {
                try (AssetFileDescriptor sizeDescriptor = getActivity().getContentResolver().openAssetFileDescriptor(Uri.parse(path), "r")) {
                  if (sizeDescriptor != null) {
                    // getLength can report an unknown length as a negative value; the clamp turns
                    // that into 0.
                    fileSize = Math.max(sizeDescriptor.getLength(), 0);
                  }
                }
              } else if (imageFile.exists()) {
                fileSize = imageFile.length();
              }
              fileInfo.put("file_size", fileSize);
              if (ImageFileName.equalsIgnoreCase("jpg") || ImageFileName.equalsIgnoreCase("jpeg") || ImageFileName.equalsIgnoreCase("jpe") || ImageFileName.equalsIgnoreCase("jfif") || ImageFileName.equalsIgnoreCase("jif")) {
                // ExifInterface is opened from a stream for content URIs and by path otherwise.
                ExifInterface exif;
                if (path.startsWith("content://")) {
                  try (InputStream exifInputStream = getActivity().getContentResolver().openInputStream(Uri.parse(path))) {
                    exif = new ExifInterface(exifInputStream);
                  }
                } else {
                  exif = new ExifInterface(path);
                }
                String mLatitude = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
                String mLongitude = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
                double latitude = 0;
                double longitude = 0;

                // A reference of N or E keeps the value positive and S or W negates it; any other
                // or missing reference leaves 0.
                if (mLatitude != null && mLatitude.equals("N")) {
                  latitude = convertToDegress(exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
                } else if (mLatitude != null && mLatitude.equals("S")) {
                  latitude = 0.0 - convertToDegress(exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
                }

                if (mLongitude != null && mLongitude.equals("E")) {
                  longitude = convertToDegress(exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
                } else if (mLongitude != null && mLongitude.equals("W")) {
                  longitude = 0.0 - convertToDegress(exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
                }
                detail.put("latitude", latitude);
                detail.put("longitude", longitude);

                String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                // Orientation is stored as the raw EXIF string. When the tag is absent, the null
                // value makes put drop the key.
                detail.put("orientation", orientation);
              }

              fileInfo.put("result", true);

            } catch (Exception e) {
                // Any failure on this file, such as a malformed GPS value, marks only this entry
                // false. The path and index put earlier remain in it.
                fileInfo.put("result", false);
                e.printStackTrace();
            }

            result.put(fileInfo);
        }

        return result;
    }

    /**
     * Without param, an empty object is sent as the result. On an exception, paramObject holds the
     * last value that was read successfully, possibly from an earlier call, and is combined with
     * the message to build the error payload.
     */
    @Override
    protected void executeWithParam(JSONObject pluginObject) {
        if (pluginObject != null)
            pendingRequest = pluginObject;

        try {
            JSONObject resultObject = new JSONObject();
            JSONArray result = new JSONArray();
            if (pluginObject != null && pluginObject.has("param")) {
                paramObject = pluginObject.getJSONObject("param");
                result = getImageInfo(paramObject);
                resultObject.put("result", true);
                resultObject.put("list", result);
            }
            listener.resultCallback("callback", callbackName, resultObject);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                JSONObject callbackObject = LPCUtil.exceptionMessageParser(paramObject, e.getMessage());
                listener.resultCallback("error", "", callbackObject);
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Hands the stored request, its id and the listener to onPermissionResult. A stored
        // request without an id makes getString throw, which is caught and printed.
        if (requestCode == ActivityRequestCode.PERMISSION_REQUEST) {
            try {
                String callbackId = pendingRequest != null ? pendingRequest.getString("id") : null;

                onPermissionResult(permissionUtil, callbackName, callbackId, pendingRequest, listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == ActivityRequestCode.REQ_URI_PERMISSION) {
          Log.d("Image Plugin", "uri permission okay");
        }
    }
}
