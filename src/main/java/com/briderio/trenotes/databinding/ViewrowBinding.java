/*
 * Binds the viewrow layout, giving typed fields for the TextViews detailView and titleView under a
 * RelativeLayout root. inflate builds the tree and calls bind. bind checks detailView, then
 * titleView, and returns a binding only when both are present.
 */
package com.briderio.trenotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briderio.trenotes.R;

public final class ViewrowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView detailView;

  @NonNull
  public final TextView titleView;

  private ViewrowBinding(@NonNull RelativeLayout rootView, @NonNull TextView detailView,
      @NonNull TextView titleView) {
    this.rootView = rootView;
    this.detailView = detailView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root is returned detached and without layout params derived from a
   * parent.
   */
  @NonNull
  public static ViewrowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewrowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.viewrow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewrowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // detailView is checked first, so if both TextViews are absent the message names detailView.
      id = R.id.detailView;
      TextView detailView = ViewBindings.findChildViewById(rootView, id);
      if (detailView == null) {
        break missingId;
      }

      id = R.id.titleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      return new ViewrowBinding((RelativeLayout) rootView, detailView, titleView);
    }
    // getResourceName turns the numeric id back into its package:id/name form for the message, for
    // example com.briderio.trenotes:id/titleView when only titleView is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
