/*
 * Binds the frame1 layout, whose root is itself the only view exposed. bind does no id lookups: it
 * casts the root to FrameLayout, so rootView and rootlayout always refer to the same object.
 */
package com.briderio.trenotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.briderio.trenotes.R;

public final class Frame1Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout rootlayout;

  private Frame1Binding(@NonNull FrameLayout rootView, @NonNull FrameLayout rootlayout) {
    this.rootView = rootView;
    this.rootlayout = rootlayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Frame1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Frame1Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attachment is manual so bind gets the frame itself; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.frame1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Frame1Binding bind(@NonNull View rootView) {
    // With no child lookups, this explicit check is the only guard against a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the layout's root is not a FrameLayout.
    FrameLayout rootlayout = (FrameLayout) rootView;

    return new Frame1Binding((FrameLayout) rootView, rootlayout);
  }
}
