/*
 * Binds the expandlist layout, whose root is itself the ExpandableListView, so bind does no child
 * lookup and both stored references are one object.
 */
package com.briderio.trenotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.briderio.trenotes.R;

public final class ExpandlistBinding implements ViewBinding {
  @NonNull
  private final ExpandableListView rootView;

  /**
   * Same object as rootView; kept as a named field so callers reach the list the way they reach
   * views in the other bindings.
   */
  @NonNull
  public final ExpandableListView expandlist;

  private ExpandlistBinding(@NonNull ExpandableListView rootView,
      @NonNull ExpandableListView expandlist) {
    this.rootView = rootView;
    this.expandlist = expandlist;
  }

  @Override
  @NonNull
  public ExpandableListView getRoot() {
    return rootView;
  }

  @NonNull
  public static ExpandlistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExpandlistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.expandlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExpandlistBinding bind(@NonNull View rootView) {
    // With no id to search for, nothing else would catch a null root, so this check rejects it
    // with the parameter name as the message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other class throws ClassCastException here; the next line casts the same
    // reference again for rootView.
    ExpandableListView expandlist = (ExpandableListView) rootView;

    return new ExpandlistBinding((ExpandableListView) rootView, expandlist);
  }
}
