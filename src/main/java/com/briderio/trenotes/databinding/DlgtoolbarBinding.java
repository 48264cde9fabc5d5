/*
 * Binds the dlgtoolbar layout, whose root is itself the MaterialToolbar, so there are no child
 * lookups and no missing-view error.
 */
package com.briderio.trenotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.briderio.trenotes.R;
import com.google.android.material.appbar.MaterialToolbar;

public final class DlgtoolbarBinding implements ViewBinding {
  @NonNull
  private final MaterialToolbar rootView;

  @NonNull
  public final MaterialToolbar toolbar;

  private DlgtoolbarBinding(@NonNull MaterialToolbar rootView, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public MaterialToolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static DlgtoolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DlgtoolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true the parent must be non-null; otherwise it only lends layout
    // parameters.
    View root = inflater.inflate(R.layout.dlgtoolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DlgtoolbarBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Both fields end up as the same object, the root cast to MaterialToolbar; a root of any other
    // type makes the cast throw ClassCastException.
    MaterialToolbar toolbar = (MaterialToolbar) rootView;
    return new DlgtoolbarBinding((MaterialToolbar) rootView, toolbar);
  }
}
