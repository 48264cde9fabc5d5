/*
 * Binds the listcontents layout, whose only bound view is its FrameLayout root. The listfragment
 * field is the root itself, so no child lookup is made and there is no missing-id path.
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

public final class ListcontentsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout listfragment;

  private ListcontentsBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout listfragment) {
    this.rootView = rootView;
    this.listfragment = listfragment;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListcontentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListcontentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.listcontents, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListcontentsBinding bind(@NonNull View rootView) {
    // The argument is checked at run time despite the NonNull annotation, and a null fails with a
    // NullPointerException whose message is just rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    FrameLayout listfragment = (FrameLayout) rootView;

    // rootView and listfragment refer to the same object, so changes through either field affect
    // that one view.
    return new ListcontentsBinding((FrameLayout) rootView, listfragment);
  }
}
