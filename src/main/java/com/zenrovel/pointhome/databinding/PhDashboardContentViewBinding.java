/*
 * Binds the ph_dashboard_content_view layout, whose CoordinatorLayout root doubles as
 * phBackgroundLayer and holds one required RelativeLayout, ph_content_container. Both inflate
 * overloads end in bind, which returns the holder only if that child is found.
 */
package com.zenrovel.pointhome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenrovel.pointhome.R;

public final class PhDashboardContentViewBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CoordinatorLayout phBackgroundLayer;

  @NonNull
  public final RelativeLayout phContentContainer;

  private PhDashboardContentViewBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout phBackgroundLayer,
      @NonNull RelativeLayout phContentContainer) {
    this.rootView = rootView;
    this.phBackgroundLayer = phBackgroundLayer;
    this.phContentContainer = phContentContainer;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhDashboardContentViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhDashboardContentViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ph_dashboard_content_view, parent, false);
    // The inflater is told not to attach. A true flag attaches through addView and needs a
    // non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhDashboardContentViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Because the root is cast first, a root of any other type fails with ClassCastException
      // before the lookup. This field is the same instance that getRoot returns.
      CoordinatorLayout phBackgroundLayer = (CoordinatorLayout) rootView;

      id = R.id.ph_content_container;
      RelativeLayout phContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (phContentContainer == null) {
        break missingId;
      }

      return new PhDashboardContentViewBinding((CoordinatorLayout) rootView, phBackgroundLayer,
          phContentContainer);
    }
    // ph_content_container is the only id that can be missing here, so the message always names
    // it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
