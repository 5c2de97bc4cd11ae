/*
 * Holds typed references to the seven child views of the avtcb_ly_cashbutton_widget layout, whose
 * root must be a FrameLayout. Both inflate methods end in bind: the one-argument form delegates to
 * the three-argument form, which inflates the layout and passes the root on. bind resolves the
 * children in a fixed order. It either returns a holder with every field set or throws at the
 * first missing id, so no returned binding has a null field. All fields are final and are set once
 * in the private constructor.
 */
package com.zenrovel.pointhome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenrovel.pointhome.R;

public final class AvtcbLyCashbuttonWidgetBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout phFbBgCoverFrame;

  @NonNull
  public final AppCompatImageView phFbBgCoverHole;

  @NonNull
  public final AppCompatImageView phFbIvCenterIcon;

  @NonNull
  public final AppCompatImageView phFbIvFrame;

  @NonNull
  public final AppCompatImageView phFbIvStateholder;

  @NonNull
  public final TextView phFbTvCoin;

  @NonNull
  public final ProgressBar progressBar;

  private AvtcbLyCashbuttonWidgetBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout phFbBgCoverFrame, @NonNull AppCompatImageView phFbBgCoverHole,
      @NonNull AppCompatImageView phFbIvCenterIcon, @NonNull AppCompatImageView phFbIvFrame,
      @NonNull AppCompatImageView phFbIvStateholder, @NonNull TextView phFbTvCoin,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.phFbBgCoverFrame = phFbBgCoverFrame;
    this.phFbBgCoverHole = phFbBgCoverHole;
    this.phFbIvCenterIcon = phFbIvCenterIcon;
    this.phFbIvFrame = phFbIvFrame;
    this.phFbIvStateholder = phFbIvStateholder;
    this.phFbTvCoin = phFbTvCoin;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AvtcbLyCashbuttonWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AvtcbLyCashbuttonWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.avtcb_ly_cashbutton_widget, parent, false);
    // The attaching is done here rather than by the inflater. A true flag with a null parent
    // throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AvtcbLyCashbuttonWidgetBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before looking it up, so after a break, id names the first missing
    // view. For example, if ph_fb_iv_frame is absent, the lookups for the stateholder, the coin
    // text and progressBar never run.
    missingId: {
      id = R.id.ph_fb_bg_cover_frame;
      FrameLayout phFbBgCoverFrame = ViewBindings.findChildViewById(rootView, id);
      if (phFbBgCoverFrame == null) {
        break missingId;
      }

      id = R.id.ph_fb_bg_cover_hole;
      AppCompatImageView phFbBgCoverHole = ViewBindings.findChildViewById(rootView, id);
      if (phFbBgCoverHole == null) {
        break missingId;
      }

      id = R.id.ph_fb_iv_center_icon;
      AppCompatImageView phFbIvCenterIcon = ViewBindings.findChildViewById(rootView, id);
      if (phFbIvCenterIcon == null) {
        break missingId;
      }

      id = R.id.ph_fb_iv_frame;
      AppCompatImageView phFbIvFrame = ViewBindings.findChildViewById(rootView, id);
      if (phFbIvFrame == null) {
        break missingId;
      }

      id = R.id.ph_fb_iv_stateholder;
      AppCompatImageView phFbIvStateholder = ViewBindings.findChildViewById(rootView, id);
      if (phFbIvStateholder == null) {
        break missingId;
      }

      id = R.id.ph_fb_tv_coin;
      TextView phFbTvCoin = ViewBindings.findChildViewById(rootView, id);
      if (phFbTvCoin == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The root is cast only after every child has been found. A root that is not a FrameLayout
      // throws ClassCastException here.
      return new AvtcbLyCashbuttonWidgetBinding((FrameLayout) rootView, phFbBgCoverFrame,
          phFbBgCoverHole, phFbIvCenterIcon, phFbIvFrame, phFbIvStateholder, phFbTvCoin,
          progressBar);
    }
    // This line is reached only through a break. getResourceName turns the numeric id into its
    // resource name for the message, and the exception replaces any partly bound holder.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
