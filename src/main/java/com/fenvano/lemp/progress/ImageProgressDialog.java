/*
 * A progress dialog with no title and a transparent background that shows a layout holding a
 * message text and an image. Both constructors run init; the three-argument one then loads the
 * image from a URL with Glide, after init so the image view already exists.
 */
package com.fenvano.lemp.progress;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.fenvano.lemp.malps.LayoutResIds;
import com.fenvano.lemp.malps.ViewResIds;
import com.bralavio.lemp.core.util.res.ImageWrapper;

public class ImageProgressDialog extends Dialog {
  private Context context;
  private String imageUrl = "";
  private TextView messageView = null;

  public ImageProgressDialog(Context context) {
    super(context);
    this.context = context;
    init();
  }

  public ImageProgressDialog(Context context, int theme, String imageUrl) {
    super(context, theme);
    this.context = context;
    this.imageUrl = imageUrl;
    init();
    loadImage();
  }

  private void loadImage() {
    // A null URL leaves the image view as the layout defines it; otherwise Glide loads the
    // ImageWrapper URI into the view asynchronously.
    if (imageUrl != null) {
      String uri = ImageWrapper.getUri(imageUrl);
      ImageView imageView = (ImageView)findViewById(ViewResIds.progressImage);
      DrawableImageViewTarget imageViewTarget = new DrawableImageViewTarget(imageView);
      Glide.with(context).load(uri).into(imageViewTarget);
    }
  }

  private void initViews() {
    this.setContentView(LayoutResIds.imageProgressLayout);
    messageView = (TextView)findViewById(ViewResIds.progressMessage);
  }

  private void setupWindow() {
    // Must run before setContentView, because Android rejects window features requested after
    // content is added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
  }

  public void init() {
    setupWindow();
    initViews();
  }

  /**
   * Relies on initViews having set messageView, which both constructors do through init.
   */
  public void setMessage(CharSequence message) {
    messageView.setText(message);
  }

  @Override
  public void setTitle(CharSequence paramCharSequence) {
    super.setTitle(paramCharSequence);
  }

}
