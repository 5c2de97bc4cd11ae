/*
 * Binds the ph_bottom_sheet_network_error_popup layout. Its FrameLayout root is also exposed as
 * avtCpCbspLyAttendanceContents and contains a LinearLayout, an AppCompatButton and two TextViews.
 * The inflate overloads create the tree and defer to bind. bind resolves the four children in
 * order and throws at the first missing one, so every returned holder has all of its fields set.
 */
package com.zenrovel.pointhome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenrovel.pointhome.R;

public final class PhBottomSheetNetworkErrorPopupBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout avtCpCbspLyAttendanceContents;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final AppCompatButton netErrorClose;

  @NonNull
  public final TextView phErrorTitle;

  @NonNull
  public final TextView phErrorTitleDescription;

  private PhBottomSheetNetworkErrorPopupBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout avtCpCbspLyAttendanceContents, @NonNull LinearLayout container,
      @NonNull AppCompatButton netErrorClose, @NonNull TextView phErrorTitle,
      @NonNull TextView phErrorTitleDescription) {
    this.rootView = rootView;
    this.avtCpCbspLyAttendanceContents = avtCpCbspLyAttendanceContents;
    this.container = container;
    this.netErrorClose = netErrorClose;
    this.phErrorTitle = phErrorTitle;
    this.phErrorTitleDescription = phErrorTitleDescription;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhBottomSheetNetworkErrorPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhBottomSheetNetworkErrorPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ph_bottom_sheet_network_error_popup, parent, false);
    // The attaching is done by addView rather than by the inflater. A null parent with true throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhBottomSheetNetworkErrorPopupBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is cast before any lookup, so a root that is not a FrameLayout throws
      // ClassCastException before any id is checked. This field and getRoot refer to the same
      // object.
      FrameLayout avtCpCbspLyAttendanceContents = (FrameLayout) rootView;

      // Storing the id before each lookup lets the code after the block name the exact view that
      // failed. For example, a missing net_error_close skips both title lookups.
      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.net_error_close;
      AppCompatButton netErrorClose = ViewBindings.findChildViewById(rootView, id);
      if (netErrorClose == null) {
        break missingId;
      }

      id = R.id.ph_error_title;
      TextView phErrorTitle = ViewBindings.findChildViewById(rootView, id);
      if (phErrorTitle == null) {
        break missingId;
      }

      id = R.id.ph_error_title_description;
      TextView phErrorTitleDescription = ViewBindings.findChildViewById(rootView, id);
      if (phErrorTitleDescription == null) {
        break missingId;
      }

      return new PhBottomSheetNetworkErrorPopupBinding((FrameLayout) rootView,
          avtCpCbspLyAttendanceContents, container, netErrorClose, phErrorTitle,
          phErrorTitleDescription);
    }
    // Resolves the id that failed into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
