package com.bralavio.lemp.core.view.signature;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bralavio.lemp.core.util.file.FileUtil;
import com.bralavio.lemp.core.util.log.Logger;
import com.bralavio.lemp.core.util.res.RUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 서명 입력 화면. Started by SignaturePlugin (request 23256) with the extras callback,
 * target_path, target_path_type, width, height and orientation. The signature drawn with the
 * finger is saved as a PNG of width x height pixels at target_path. Both RESULT_OK and
 * RESULT_CANCELED carry the extras "callback" and "message" (a JSON string with result,
 * file_path and, on failure, error_message).
 */
public class SignatureActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "SignatureActivity";

    private SignatureView signatureView;
    private String callback = "";
    private String targetPath = "";
    private String targetPathType = "";
    private int width = 128;
    private int height = 64;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        if (intent.getStringExtra("callback") != null) {
            callback = intent.getStringExtra("callback");
        }
        if (intent.getStringExtra("target_path") != null) {
            targetPath = intent.getStringExtra("target_path");
        }
        if (intent.getStringExtra("target_path_type") != null) {
            targetPathType = intent.getStringExtra("target_path_type");
        }
        width = intent.getIntExtra("width", 128);
        height = intent.getIntExtra("height", 64);

        String orientation = intent.getStringExtra("orientation");
        if (orientation == null) {
            orientation = "";
        }
        if (orientation.startsWith("land")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation.startsWith("portrait")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        // Layout and view ids are looked up by name, so activity_signature must define
        // signature_pad, btn_signature_clear, btn_signature_cancel and btn_signature_save.
        setContentView(RUtil.getLayoutR(this, "activity_signature"));

        FrameLayout pad = (FrameLayout) findViewById(RUtil.getIdR(this, "signature_pad"));
        signatureView = new SignatureView(this, width, height);
        pad.addView(signatureView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        ((Button) findViewById(RUtil.getIdR(this, "btn_signature_clear"))).setOnClickListener(this);
        ((Button) findViewById(RUtil.getIdR(this, "btn_signature_cancel"))).setOnClickListener(this);
        ((Button) findViewById(RUtil.getIdR(this, "btn_signature_save"))).setOnClickListener(this);

        // Any way of leaving without saving (back key, system finish) answers the page too.
        setResult(RESULT_CANCELED, resultIntent(false, "", "canceled"));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == RUtil.getIdR(this, "btn_signature_clear")) {
            signatureView.clear();
        } else if (id == RUtil.getIdR(this, "btn_signature_cancel")) {
            cancel();
        } else if (id == RUtil.getIdR(this, "btn_signature_save")) {
            save();
        }
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    private void cancel() {
        setResult(RESULT_CANCELED, resultIntent(false, "", "canceled"));
        finish();
    }

    private void save() {
        if (!signatureView.hasSignature()) {
            Toast.makeText(this, "서명을 입력해 주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        String path;
        try {
            path = resolveTargetPath();
        } catch (IOException e) {
            Logger.e(TAG, e);
            setResult(RESULT_CANCELED, resultIntent(false, "", e.getMessage()));
            finish();
            return;
        }

        Bitmap signature = signatureView.getBitmap(width, height);
        try {
            writePng(signature, path);
            Logger.d(TAG, "signature saved : " + path);
            setResult(RESULT_OK, resultIntent(true, path, null));
        } catch (IOException e) {
            Logger.e(TAG, e);
            setResult(RESULT_CANCELED, resultIntent(false, "", e.getMessage()));
        } finally {
            signature.recycle();
        }
        finish();
    }

    /**
     * target_path through FileUtil.getAbsolutePath(target_path_type, target_path). SignaturePlugin
     * has already resolved it when a type was given, and resolving again keeps it. Without a
     * path the file goes to signature/ in the app data directory; a relative path without a
     * type is taken as internal.
     */
    private String resolveTargetPath() throws IOException {
        String type = targetPathType;
        String path = targetPath;
        if (path.length() == 0) {
            type = "internal";
            path = "signature/";
        }
        if (path.endsWith("/")) {
            path = path + "signature_" + System.currentTimeMillis() + ".png";
        }

        String absolutePath = FileUtil.getAbsolutePath(type, path);
        if (absolutePath.startsWith("file://")) {
            absolutePath = Uri.parse(absolutePath).getPath();
        } else if (absolutePath.contains("://")) {
            throw new IOException("target_path is not writable : " + absolutePath);
        }
        if (!absolutePath.startsWith("/")) {
            absolutePath = FileUtil.getAbsolutePath("internal", absolutePath);
        }
        return absolutePath;
    }

    /**
     * Writes the file directly; on Q and later, shared storage that the app may not write as a
     * file is written through a new MediaStore entry instead.
     */
    private void writePng(Bitmap bitmap, String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }

        OutputStream out = null;
        try {
            try {
                out = new FileOutputStream(file);
            } catch (IOException e) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || targetPathType.length() == 0
                        || FileUtil.isInternalData(targetPathType)) {
                    throw e;
                }
                Uri uri = FileUtil.createNewContentUri(this, targetPathType, path);
                if (uri == null) {
                    throw e;
                }
                out = getContentResolver().openOutputStream(uri);
                if (out == null) {
                    throw e;
                }
            }
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("png encoding failed");
            }
            out.flush();
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    private Intent resultIntent(boolean result, String filePath, String errorMessage) {
        Intent data = new Intent();
        JSONObject message = new JSONObject();
        try {
            message.put("result", result);
            message.put("file_path", filePath);
            if (!result) {
                message.put("error_message", errorMessage == null ? "" : errorMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        data.putExtra("callback", callback);
        data.putExtra("message", message.toString());
        return data;
    }

    /**
     * Finger drawing pad. It keeps the aspect ratio of the requested image size so the saved PNG
     * is not distorted.
     */
    static class SignatureView extends View {
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float ratio;
        private boolean signed = false;
        private float lastX, lastY;

        SignatureView(Context context, int imageWidth, int imageHeight) {
            super(context);
            ratio = (imageWidth > 0 && imageHeight > 0) ? (float) imageWidth / imageHeight : 0f;
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                    context.getResources().getDisplayMetrics()));
            setBackgroundColor(Color.WHITE);
        }

        boolean hasSignature() {
            return signed;
        }

        void clear() {
            path.reset();
            signed = false;
            invalidate();
        }

        /**
         * The drawing on white, scaled to imageWidth x imageHeight (the pad size when either is
         * not positive).
         */
        Bitmap getBitmap(int imageWidth, int imageHeight) {
            int viewWidth = getWidth() > 0 ? getWidth() : Math.max(imageWidth, 1);
            int viewHeight = getHeight() > 0 ? getHeight() : Math.max(imageHeight, 1);

            Bitmap full = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(full);
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);

            if (imageWidth <= 0 || imageHeight <= 0 || (imageWidth == viewWidth && imageHeight == viewHeight)) {
                return full;
            }
            Bitmap scaled = Bitmap.createScaledBitmap(full, imageWidth, imageHeight, true);
            if (scaled != full) {
                full.recycle();
            }
            return scaled;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = MeasureSpec.getSize(heightMeasureSpec);
            if (ratio > 0f && w > 0 && h > 0) {
                if ((float) w / h > ratio) {
                    w = Math.round(h * ratio);
                } else {
                    h = Math.round(w / ratio);
                }
            }
            setMeasuredDimension(w, h);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    getParent().requestDisallowInterceptTouchEvent(true);
                    path.moveTo(x, y);
                    lastX = x;
                    lastY = y;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    lineTo(x, y);
                    signed = true;
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                    if (x == lastX && y == lastY) {
                        // A tap leaves a dot.
                        path.lineTo(x + 0.1f, y);
                    } else {
                        lineTo(x, y);
                    }
                    signed = true;
                    invalidate();
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        }

        private void lineTo(float x, float y) {
            // Quadratic segments through the midpoints give a smooth stroke.
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }
    }
}
