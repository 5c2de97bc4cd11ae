/*
 * Binds the ph_banner_ad_view layout. Its FrameLayout root is itself exposed as bannerFrame, next
 * to one looked-up child, banner_content. inflate builds the tree and passes it to bind, which
 * throws if banner_content is absent.
 */
package com.zenrovel.pointhome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenrovel.pointhome.R;

public final class PhBannerAdViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout bannerContent;

  @NonNull
  public final FrameLayout bannerFrame;

  private PhBannerAdViewBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout bannerContent,
      @NonNull FrameLayout bannerFrame) {
    this.rootView = rootView;
    this.bannerContent = bannerContent;
    this.bannerFrame = bannerFrame;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhBannerAdViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhBannerAdViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ph_banner_ad_view, parent, false);
    // A null parent with attachToParent true throws at addView, since the inflater itself never
    // attaches here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhBannerAdViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.banner_content;
      FrameLayout bannerContent = ViewBindings.findChildViewById(rootView, id);
      if (bannerContent == null) {
        break missingId;
      }

      // bannerFrame is the root itself, not a looked-up child, so it and getRoot return the same
      // FrameLayout instance.
      FrameLayout bannerFrame = (FrameLayout) rootView;

      return new PhBannerAdViewBinding((FrameLayout) rootView, bannerContent, bannerFrame);
    }
    // Reached only when banner_content is missing, since it is the only id looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
