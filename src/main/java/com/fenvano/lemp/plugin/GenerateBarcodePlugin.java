/*
 * Renders a text value as a barcode image and returns the saved file's path through the plugin
 * callback. executeWithParam reads callback, type and code. generateBarcode maps the type name to
 * a ZXing format, encodeBitmap turns the encoded bit matrix into a black-and-white bitmap, and
 * saveBitmap writes it to the app's private files folder. Success and the saved path travel back
 * through the static succeeded and barcodePath fields, which these steps set and executeWithParam
 * resets before each run.
 */
package com.fenvano.lemp.plugin;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.fenvano.lemp.util.ExceptionLogger;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.bralavio.lemp.core.plugin.LPCPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;


public class GenerateBarcodePlugin extends LPCPlugin {

    private String callbackName = "";
    private String type = "";
    private String code = "";
    /**
     * Static, so it survives between calls and instances. executeWithParam clears it on failure,
     * so a path from an earlier run is never reported alongside a false result.
     */
    private static String barcodePath = "";
    static boolean succeeded = true;
    /**
     * Reused for every call; put replaces the result and path keys each time.
     */
    JSONObject resultJson = new JSONObject();

    /**
     * Returns UTF-8 when any character is above 255, for example Korean text, and null otherwise.
     * On null, no hint is passed and the encoder uses its default character set.
     */
    static private String getCharacterSet(CharSequence contents) {
        for (int x = 0; x < contents.length(); x++) {
            if (contents.charAt(x) > 255) {
                return "UTF-8";
            }
        }
        return null;
    }

    Bitmap encodeBitmap(String contents, BarcodeFormat format, int desiredWidth, int desiredHeight)
            throws WriterException {
        if (contents == null) {
            return null;
        }
        // Stays null for text whose characters are all 255 or below, so the writer receives no
        // hint map at all.
        Map<EncodeHintType, Object> hints = null;
        String encoding = getCharacterSet(contents);
        if (encoding != null) {
            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }

        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        // An IllegalArgumentException, such as content the chosen format does not accept, is
        // logged and turned into a null bitmap. A WriterException still propagates to
        // generateBarcode.
        try {
            result = writer.encode(contents, format, desiredWidth, desiredHeight, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            ExceptionLogger.logException(GenerateBarcodePlugin.class.getSimpleName(), iae);
            return null;
        }

        // Size is taken from the matrix rather than from the requested width and height.
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Pixels are stored row by row: with width 600, module (x 5, y 2) lands at index
            // 2*600+5 = 1205. Set bits become black and clear bits white.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Type names are upper-cased and matched without underscores. So 'qrcode' selects QR_CODE,
     * while 'QR_CODE' or an empty type falls through to the CODE_128 default. Failures set
     * succeeded to false instead of throwing.
     */
    public void generateBarcode(String code, String type){
        // 바코드 타입 설정
        type = type.toUpperCase();
        BarcodeFormat format;
        if (type.equals("AZTEC")) {
            format = BarcodeFormat.AZTEC;
        } else if (type.equals("CODABAR")) {
            format = BarcodeFormat.CODABAR;
        } else if (type.equals("CODE39")) {
            format = BarcodeFormat.CODE_39;
        } else if (type.equals("CODE93")) {
            format = BarcodeFormat.CODE_93;
        } else if (type.equals("CODE128")) {
            format = BarcodeFormat.CODE_128;
        } else if (type.equals("DATAMATRIX")) {
            format = BarcodeFormat.DATA_MATRIX;
        } else if (type.equals("EAN8")) {
            format = BarcodeFormat.EAN_8;
        } else if (type.equals("EAN13")) {
            format = BarcodeFormat.EAN_13;
        } else if (type.equals("ITF")) {
            format = BarcodeFormat.ITF;
        } else if (type.equals("MAXICODE")) {
            format = BarcodeFormat.MAXICODE;
        } else if (type.equals("PDF417")) {
            format = BarcodeFormat.PDF_417;
        } else if (type.equals("QRCODE")) {
            format = BarcodeFormat.QR_CODE;
        } else if (type.equals("RSS14")) {
            format = BarcodeFormat.RSS_14;
        } else if (type.equals("RSSEXPANDED")) {
            format = BarcodeFormat.RSS_EXPANDED;
        } else if (type.equals("UPCA")) {
            format = BarcodeFormat.UPC_A;
        } else if (type.equals("UPCEANEXTENSION")) {
            format = BarcodeFormat.UPC_EAN_EXTENSION;
        } else {
            format = BarcodeFormat.CODE_128;
        }
        int width = 600;    // 넓이->조정가능
        int height = 300;   // 높이->조정가능
        try {
            Bitmap bitmap = encodeBitmap(code, format, width, height);
            if (bitmap == null) {
                // 인코딩 실패
                succeeded = false;
                return;
            }
            saveBitmap(bitmap);
        } catch (WriterException e) {
            // Bitmap 생성되지 않음
            succeeded = false;
            ExceptionLogger.logException(GenerateBarcodePlugin.class.getSimpleName(), e);
        }
    }
    // 비트맵을 파일로 저장
    public void saveBitmap(Bitmap bitmap) {

        // Writes to the same barcode.png in getFilesDir on every call, replacing the previous
        // image. barcodePath is set only after the write and close succeed.
        FileOutputStream fos =null;
            try {
                File file = new File(getActivity().getFilesDir(), "barcode.png");
                fos = new FileOutputStream(file);
                // Bitmap을 파일로 저장 -> 압축
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                barcodePath = file.getAbsolutePath();
            } catch (IOException e) {
                succeeded = false;
                ExceptionLogger.logException(GenerateBarcodePlugin.class.getSimpleName(), e);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        succeeded = false;
                        ExceptionLogger.logException(GenerateBarcodePlugin.class.getSimpleName(), e);
                    }
                }
            }
    }
    /**
     * Nothing runs and no callback is sent unless param contains callback. succeeded is reset to
     * true before each run because it is static and would otherwise carry an earlier failure. An
     * empty code skips generation and reports false; a missing code key leaves the previous call's
     * value in the field.
     */
    @Override
    protected void executeWithParam(final JSONObject pluginObject) {
        System.out.println("GenerateBarcodePlugin!!!!!");
        try {
            if (pluginObject.has("param")) {
                JSONObject paramObject = pluginObject.getJSONObject("param");

                if(paramObject.has("callback")) {
                    callbackName = paramObject.getString("callback");

                    if(paramObject.has("type")) {
                        type = paramObject.getString("type");
                    }

                    if(paramObject.has("code")) {
                        code = paramObject.getString("code");
                    }
                    succeeded = true;
                    if(!code.equals("")) {
                        generateBarcode(code, type);
                    } else {
                        succeeded = false;
                    }

                    if(!succeeded) {
                        barcodePath = "";
                    }
                    resultJson.put("result",succeeded);
                    resultJson.put("path",barcodePath);
                    listener.resultCallback("callback", callbackName, resultJson);
                }
            }
        } catch (JSONException e) {
            ExceptionLogger.logException(GenerateBarcodePlugin.class.getSimpleName(), e);
        }
    }
}
