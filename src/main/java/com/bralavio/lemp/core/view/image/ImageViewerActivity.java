/*
 * Shows one image full screen, chosen by intent extras, with an optional close button, and returns
 * a JSON result that says whether an image was decoded. onCreate inflates the layout, hides the
 * header, then calls loadImage to fill the main area and addCloseButton to fill the bottom area.
 * The bitmap and imageView fields are set once by loadImage and reused by onConfigurationChanged
 * and onDestroy. hasBitmap is set only at the end of a successful load and is read by
 * onBackPressed, which both the back key and the close button use.
 */
package com.bralavio.lemp.core.view.image;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.bralavio.lemp.core.download.AbstractDownloadService;
import com.bralavio.lemp.core.util.log.Logger;
import com.bralavio.lemp.core.util.res.ImageUtil;
import com.bralavio.lemp.core.util.res.ImageWrapper;
import com.bralavio.lemp.core.util.res.RUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageViewerActivity extends Activity {

    /**
     * Using the instance's toString as the log tag lets log lines from different viewer instances
     * be told apart.
     */
    private final String tag = this.toString();
    private ImageViewerTouch imageView = null;
    private Bitmap bitmap;
    /**
     * Stays false unless loadImage reaches its end with a non-null bitmap; an image extra that
     * fails to decode leaves it false, and so does having no image extra at all.
     */
    private boolean hasBitmap = false;

    /**
     * The decoded image is kept in the field for hasBitmap, rotation redraw and recycling in
     * onDestroy. Any exception is printed and the screen stays as far as it got.
     */
    protected void loadImage(LinearLayout mainLayout) {

        // Anything thrown inside this block skips the orientation request and the hasBitmap
        // update, so the result reported on close is false.
        try {
            Intent sourceIntent = getIntent();
            // When both extras are present, "imgName" wins; unlike "imgPath", it may be relative
            // to the download folder.
            if (sourceIntent.hasExtra("imgName")) {
                String imgPath = sourceIntent.getStringExtra("imgName");
                Logger.i(tag, "imgName::" + imgPath);

                imageView = new ImageViewerTouch(this);

                String imageFullName;
                // Absolute paths under app data (LPCInit's data directory, /data/user/0/... on
                // current devices) or external storage are used as given; anything else is taken
                // as relative to the download folder.
                if (imgPath.startsWith(ImageUtil.ROOT_PATH) || imgPath.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                    imageFullName = imgPath;
                } else {
                    imageFullName = AbstractDownloadService.getDownloadPath() + "/" + imgPath;
                }

                // ImageDecoder is used from Q on, and MediaStore.getBitmap on a file URI below Q;
                // neither branch passes the Options built below Q.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // On Q and above a content URI (OpenFilePlugin's MediaStore files) is read as
                    // is, a file path as a file.
                    ImageDecoder.Source source = ImageDecoder.createSource(getContentResolver(),
                            imgPath.startsWith("content://") ? Uri.parse(imgPath) : Uri.fromFile(new File(imageFullName)));
                    // A failed decode is only printed, so the view is still added to the layout,
                    // but it stays empty and bitmap stays null.
                    try {
                        bitmap = ImageDecoder.decodeBitmap(source);
                        if (bitmap != null) imageView.setImageBitmap(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {

                        BitmapFactory.Options options = new BitmapFactory.Options();

                        File imageFile = new File(imageFullName);
                        if (imageFile.length() < (1024 * 1024)) {
                            options.inSampleSize = 1;
                        } else {
                            options.inSampleSize = 2;
                        }

                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(imageFile));
                        if (bitmap != null) imageView.setImageBitmap(bitmap);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // add image to layout
                LinearLayout.LayoutParams fillFullLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                // The view is added even when no bitmap was decoded.
                mainLayout.addView(imageView, fillFullLayoutParams);

            } else if (sourceIntent.hasExtra("imgPath")) {
                // This path is used exactly as given, with no download-folder resolution.
                String imgPath = sourceIntent.getStringExtra("imgPath");
                Logger.i(tag, "imgPath::" + imgPath);

                imageView = new ImageViewerTouch(this);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // File paths are decoded with the sample size chosen here; content URIs are read
                // through the content resolver at full size.
                if (!imgPath.startsWith("content://")) {
                    File imageFile = new File(imgPath);
                    // Files of 1,048,576 bytes or more are halved: a 3,145,728-byte file gets
                    // inSampleSize 2 and decodes at half width and half height. A missing file has
                    // length 0 and gets 1.
                    if (imageFile.length() < (1024 * 1024)) {
                        options.inSampleSize = 1;
                    } else {
                        options.inSampleSize = 2;
                    }
                    // decodeFile returns null for an unreadable or undecodable file, which leaves
                    // the view empty.
                    bitmap = BitmapFactory.decodeFile(imgPath, options);
                } else {
                    Uri imageUri = Uri.parse(imgPath);
                    InputStream imageInputStream = getContentResolver().openInputStream(imageUri);
                    bitmap = BitmapFactory.decodeStream(imageInputStream);
                    imageInputStream.close();
                }

                imageView.setImageBitmap(bitmap);

                // add image to layout
                LinearLayout.LayoutParams fillFullLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                mainLayout.addView(imageView, fillFullLayoutParams);
            }

            // Values are matched by prefix, so "land" and "landscape" both lock landscape; "none"
            // and any unrecognised value leave orientation unspecified, and the unrecognised case
            // is logged.
            if (sourceIntent.hasExtra("orientation")) {
                String orientation = sourceIntent.getStringExtra("orientation");

                if (sourceIntent.hasExtra("orientation")) {
                    if (orientation.startsWith("land")) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else if (orientation.startsWith("portrait")) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else if (orientation.startsWith("none")) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    } else {
                        Logger.i(tag, "request orientation :" + orientation + "set to all");
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                }
            }
            if (bitmap != null) {
                hasBitmap = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a right-aligned row, 70 px high, to the bottom layout, but only when "useCloseButton"
     * is true. The asset image button is preferred; if the asset could not be loaded, a text "X"
     * button is used instead. Both buttons call onBackPressed, so closing returns the same result
     * as the back key.
     */
    protected void addCloseButton(LinearLayout bottomLayout) {

        Intent sourceIntent = getIntent();
        boolean usingCloseButton = sourceIntent.getBooleanExtra("useCloseButton", false);
        if (usingCloseButton) {
            LinearLayout buttonLayout = new LinearLayout(this);
            LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 70);
            buttonLayout.setGravity(Gravity.RIGHT);

            Drawable d = null;
            try {
                String resName = "native/lemp_imageview_close.png";
                // The 480 dpi target density decides how the asset bitmap's size is scaled when
                // drawn; if loading throws an IOException, d stays null.
                d = ImageWrapper.getDrawableAsset(resName, this);
                ((BitmapDrawable) d).setTargetDensity(480);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (d == null) {
                Button closeBtn = new Button(this);
                closeBtn.setText("X");
                LinearLayout.LayoutParams button1Params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                button1Params.setMargins(0, 10,   // left, top
                        10, 0); // right, bottom
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                // Grey at alpha 200 of 255, so the text button is partly see-through.
                closeBtn.setBackgroundColor(Color.argb(200, 150, 150, 150));
                buttonLayout.addView(closeBtn, button1Params);
            } else {
                final ImageButton imageButton = new ImageButton(this);
                // 15 dp converted to pixels, used for both width and height; on a screen with
                // density 3.0 this gives a 45 px square.
                int imgWH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                        getResources().getDisplayMetrics());

                LinearLayout.LayoutParams button1Params = new LinearLayout.LayoutParams(imgWH, imgWH);
                button1Params.setMargins(0, 10,   // left, top
                        10, 0); // right, bottom
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                imageButton.setPadding(0, 10, 10, 0);
                // ImageView's int alpha runs from 0 to 255, so 200 draws the image at about 78%
                // opacity.
                imageButton.setAlpha(200);

                buttonLayout.addView(imageButton, button1Params);
                // Set as the background, the drawable stretches to fill the imgWH square.
                imageButton.setBackgroundDrawable(d);
            }

            bottomLayout.addView(buttonLayout, buttonLayoutParams);

        }
    }

    @Override
    public void onBackPressed() {
        try {
            Intent data = new Intent();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("result", hasBitmap);
            data.putExtra("message", jsonObject.toString());

            setResult(RESULT_OK, data);

            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because the platform rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout and view ids are passed to RUtil as strings, not as compiled resource
        // constants.
        setContentView(RUtil.getLayoutR(this, "activity_image_viewer"));
        LinearLayout headerLayout = findViewById(RUtil.getIdR(this, "header_view"));
        LinearLayout mainLayout = findViewById(RUtil.getIdR(this, "main_view"));
        LinearLayout bottomLayout = findViewById(RUtil.getIdR(this, "bottom_view"));

        headerLayout.setVisibility(View.GONE);

        loadImage(mainLayout);
        addCloseButton(bottomLayout);
    }

    @Override
    public void onDestroy() {
        // the image view exists only if an image extra was given and loading got that far
        if (imageView != null) {
            imageView.release();
        }
        imageView = null;

        // Recycled only after the view that drew it has been released, which frees the bitmap's
        // pixel memory.
        if (bitmap != null) {
            bitmap.recycle();
        }

        super.onDestroy();
    }

}
