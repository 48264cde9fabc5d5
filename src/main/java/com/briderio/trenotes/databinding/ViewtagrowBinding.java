/*
 * Holds the views of the viewtagrow layout: a ChipGroup taggroup and a TextView titleView within a
 * RelativeLayout root. inflate creates the views and passes the root to bind. bind confirms that
 * taggroup and titleView exist before building the binding, and a missing one raises an exception
 * naming its id.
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
import com.google.android.material.chip.ChipGroup;

public final class ViewtagrowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ChipGroup taggroup;

  /**
   * titleView shares its id name with the field in ViewrowBinding. Each binding resolves
   * R.id.titleView only inside its own root.
   */
  @NonNull
  public final TextView titleView;

  private ViewtagrowBinding(@NonNull RelativeLayout rootView, @NonNull ChipGroup taggroup,
      @NonNull TextView titleView) {
    this.rootView = rootView;
    this.taggroup = taggroup;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewtagrowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewtagrowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is given the parent but never told to attach. The flag is honoured by the
    // addView call below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.viewtagrow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewtagrowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.taggroup;
      ChipGroup taggroup = ViewBindings.findChildViewById(rootView, id);
      if (taggroup == null) {
        break missingId;
      }

      id = R.id.titleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      return new ViewtagrowBinding((RelativeLayout) rootView, taggroup, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
