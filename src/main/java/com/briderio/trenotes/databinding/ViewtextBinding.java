/*
 * Binds the viewtext layout: a LinearLayout root that contains a TextView noteview and an included
 * dlgtoolbar section. Unlike the plain fields, dlgtoolbar is stored as a DlgtoolbarBinding, so
 * callers reach the toolbar's own views through that nested object.
 */
package com.briderio.trenotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briderio.trenotes.R;

public final class ViewtextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final DlgtoolbarBinding dlgtoolbar;

  @NonNull
  public final TextView noteview;

  private ViewtextBinding(@NonNull LinearLayout rootView, @NonNull DlgtoolbarBinding dlgtoolbar,
      @NonNull TextView noteview) {
    this.rootView = rootView;
    this.dlgtoolbar = dlgtoolbar;
    this.noteview = noteview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewtextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewtextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.viewtext, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewtextBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.dlgtoolbar;
      // The included section is fetched as a plain View rather than a concrete class. It is then
      // handed to DlgtoolbarBinding.bind, whose result is what the dlgtoolbar field holds.
      View dlgtoolbar = ViewBindings.findChildViewById(rootView, id);
      if (dlgtoolbar == null) {
        break missingId;
      }
      // The nested binding is built before noteview is checked. It is therefore created even when
      // noteview turns out to be missing and this method then throws.
      DlgtoolbarBinding binding_dlgtoolbar = DlgtoolbarBinding.bind(dlgtoolbar);

      id = R.id.noteview;
      TextView noteview = ViewBindings.findChildViewById(rootView, id);
      if (noteview == null) {
        break missingId;
      }

      return new ViewtextBinding((LinearLayout) rootView, binding_dlgtoolbar, noteview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
