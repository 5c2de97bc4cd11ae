/*
 * Binds a one-child layout. Both inflate methods build the view tree from
 * R.layout.acb_unit_adcash_banner_view and pass its root to bind. bind finds the FrameLayout with
 * id adcash_banner_container and wraps the root and that child in a holder whose fields are final.
 */
package com.zenrovel.cashblock.unit.adcash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenrovel.cashblock.unit.adcash.R;

public final class AcbUnitAdcashBannerViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout adcashBannerContainer;

  private AcbUnitAdcashBannerViewBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout adcashBannerContainer) {
    this.rootView = rootView;
    this.adcashBannerContainer = adcashBannerContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AcbUnitAdcashBannerViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AcbUnitAdcashBannerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is passed false even when attaching, so parent only supplies layout params here
    // and the addView below does the attaching. If attachToParent is true and parent is null, the
    // addView call throws NullPointerException.
    View root = inflater.inflate(R.layout.acb_unit_adcash_banner_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AcbUnitAdcashBannerViewBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets a failed lookup jump past the return while id still names the view
    // that was not found.
    missingId: {
      id = R.id.adcash_banner_container;
      FrameLayout adcashBannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (adcashBannerContainer == null) {
        break missingId;
      }

      return new AcbUnitAdcashBannerViewBinding((FrameLayout) rootView, adcashBannerContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
