/*
 * Normalizes a photo file in place. It reads the EXIF orientation, shrinks files of 150 KB or
 * more, turns the pixels so the image stands upright, rewrites the file as JPEG at quality 85 and
 * asks the media scanner to index it. executeWithParam wraps the work in a progress dialog posted
 * to handler and sends the reply to the callback name that rotateImage reads from the request.
 * callbackName and param are fields shared across calls, so a reply can go to the previous
 * request's callback when the new request names none.
 */
package com.fenvano.lemp.plugin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.bralavio.lemp.core.plugin.LPCPlugin;
import com.bralavio.lemp.core.util.LPCUtil;
import com.bralavio.lemp.core.util.log.Logger;
import com.bralavio.lemp.core.util.res.RUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RotateResizePlugin extends LPCPlugin {

    String callbackName = "";
    JSONObject param;
    /**
     * Never changed here, so the progress dialog is always shown and dismissed.
     */
    boolean useProgress = true;

    @Override
    protected void executeWithParam(JSONObject jsonObj) {
        try {
            JSONObject result = new JSONObject();
            if (jsonObj.has("param")) {
                param = jsonObj.getJSONObject("param");
                // Showing and dismissing are only posted to handler. The dismiss sits in finally,
                // so the dialog closes even when rotateImage throws.
                showProgress();
                try {
                    result = rotateImage(param);
                } finally {
                    dismissProgress();
                }
            }
            // Without "param", an empty JSON object is sent to whatever callbackName holds.
            listener.resultCallback("callback", callbackName, result);

        } catch (Exception e) {
            // Reached by exceptions other than IOException, such as a non-numeric "orientation" or
            // JSON errors; these go to the "error" callback built from the stored param.
            Logger.e("RotatePlugin", e.getMessage());
            JSONObject rVal;
            try {
                rVal = LPCUtil.exceptionMessageParser(param, e.getMessage());
                listener.resultCallback("error", "", rVal);

            } catch (JSONException e1) {
                Logger.e("RotatePlugin", e1.getMessage());
            }

        }

    }

    private void dismissProgress() {

        if (useProgress) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    getProgressDialog().dismiss();
                }
            });

        }
    }

    private JSONObject rotateImage(JSONObject param) throws JSONException {
        JSONObject rVal = new JSONObject();
        String path = "";
        int orientation = -1;
        // 파라미터
        if (param.has("callback")) {
            callbackName = param.getString("callback");
        }
        if (param.has("target_path")) {
            path = param.getString("target_path");
        }
        if (param.has("orientation")) {
            orientation = Integer.parseInt(param.getString("orientation").toString());
        }
        String pictureName = "";
        if (param.has("picture_name")) {
            pictureName = param.getString("picture_name");
        }

        try {
            ExifInterface exif = new ExifInterface(path);
            // The orientation read from the request is replaced by the file's EXIF value, which
            // defaults to 1 when the tag is absent.
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1); // 현재 이미지 ExifInterface.TAG_ORIENTATION 값 가져오기

            File imgFile = new File(path);

            // Because of integer division, 153600 bytes (150) triggers a resize while 153599 bytes
            // (149) does not.
            if (imgFile.length() / 1024 >= 150) {// 150kb 이상 시 리사이즈 수행.
                imgFile = resizeImageFile(imgFile);
                exif = new ExifInterface(imgFile.getAbsolutePath());
                // resizeImageFile rewrote the file through Bitmap.compress, which drops EXIF, so
                // the orientation is written back before the file is decoded again.
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));// 회전 값 유지를 위해 exif만 저장(exif의 회전값이랑, 이미지 회전값이 다를 수 있음.)
                exif.saveAttributes();// exif 저장 수행. bitmap으로 이미지 저장하면, exif orientation 값은 정보가 유실됨.
                path = imgFile.getAbsolutePath();
            }

            Bitmap bitmap = BitmapFactory.decodeFile(path);
            int degree = exifOrientationToDegrees(orientation);
            if (degree != 0) {
                bitmap = rotate(bitmap, degree);
            }
            // The file is overwritten with the rotated pixels. Bitmap.compress writes no EXIF
            // orientation, so the rotation now lives in the pixels.
            FileOutputStream out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            bitmap.recycle();
            out.close();

            MediaScannerConnection.scanFile(getActivity(), new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            rVal.put("result", true);
            rVal.put("path", path);
            rVal.put("picture_name", pictureName);

        } catch (IOException e) {
            Logger.e("RotatePlugin", e.getMessage());
            rVal.put("result", false);
            rVal.put("path", "");

        }

        return rVal;
    }

    /**
     * Overwrites the given file with a downsampled JPEG and returns it, or returns null if
     * anything fails. The first pass only reads the bounds; the sample size is then doubled while
     * both halved sides stay at least 75.
     */
    private File resizeImageFile(File camImageFile) {
        try {
            // 사진 사이즈를 줄일 때 사용하는 클래스
            BitmapFactory.Options options = new BitmapFactory.Options();

            // inJustDecodeBounds를 true로 설정하면 Bitmap을 반환받는 것이 아니라
            // 이미지의 높이와 너비 정도만 반환받음. 리턴값은 null.
            options.inJustDecodeBounds = true;
            // option에서 지정한 사이즈(약 4분의 1)로 이미지를 읽기 위한 변수
            options.inSampleSize = 6;

            // bitmap에는 이미지의 높이와 너비 정보만 들어있음. 내용은 안 읽음
            File imageFile = camImageFile;
            FileInputStream inputStream = new FileInputStream(imageFile);
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();

            // For 4000x3000 the loop below runs five times (2000x1500, 1000x750, 500x375, 250x187,
            // 125x93), giving a size of 32; it stops because 62 is under 75.
            int width = options.outWidth;
            int height = options.outHeight;

            // 여기서 인자로 지정한 사이즈 값으로 이미지를 제한시키기 위해 inSampleSize 변수를 초기화
            int size = 1;

            // 가로, 세로가 75 이상으로 유지되는 동안 size를 2배씩 키움
            while (width / 2 >= 75 && height / 2 >= 75) {
                width /= 2;
                height /= 2;
                size *= 2;
            }

            // 이미지를 가져와 option에 설정한 값을 적용시켜 이미지 파일을 읽기 위한 변수
            options = new BitmapFactory.Options();

            // 이미지 크기 설정
            options.inSampleSize = size;

            // bitmap에 이미지정보와 내용이 들어있음
            inputStream = new FileInputStream(imageFile);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);

            inputStream.close();
            // 입력한 파일을 리사이즈한 이미지로 덮어씀
            imageFile.createNewFile(); // 실제 파일 생성

            // 이미지 사이즈를 줄인 bitmap 객체를 이미지 파일로 만듬
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);

            return imageFile;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Maps the EXIF rotate-90, rotate-180 and rotate-270 values to degrees. Flips, transposes,
     * normal and undefined all give 0, so those images are not turned.
     */
    private int exifOrientationToDegrees(int exifOrientation) {

        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {

            return 90;

        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {

            return 180;

        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {

            return 270;

        }

        return 0;

    }

    private Bitmap rotate(Bitmap bitmap, int degree) {

        if (degree != 0 && bitmap != null) {

            Matrix m = new Matrix();

            // Rotating about the centre with createBitmap's matrix gives a bitmap sized to the
            // rotated bounds, e.g. 400x300 turned 90 degrees becomes 300x400.
            m.setRotate(degree, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);

            try {

                Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);

                // createBitmap can return the same instance, so the old bitmap is recycled only
                // when a new one was made.
                if (bitmap != converted) {

                    bitmap.recycle();

                    bitmap = converted;

                }

            } catch (OutOfMemoryError ex) {

                // 메모리가 부족하여 회전을 시키지 못할 경우 그냥 원본을 반환합니다.

            }

        }

        // After an OutOfMemoryError, bitmap is still the original, so the image is returned
        // unrotated.
        return bitmap;

    }

    private void showProgress() {

        if (useProgress) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (getProgressDialog() != null) {
                        getProgressDialog().setTitle("");

                        // The message comes from the string resource named "pleaseWait", looked up
                        // through RUtil.
                        String message = getActivity().getString(RUtil.getStringR(getActivity(), "pleaseWait"));

                        getProgressDialog().setMessage(message);
                        getProgressDialog().show();
                    }
                }
            });
        }
    }
}
