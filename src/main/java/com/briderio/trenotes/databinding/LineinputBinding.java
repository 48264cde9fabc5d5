/*
 * Binds the lineinput layout: a TextInputEditText and a TextInputLayout found under the edit1 and
 * editlayout ids, plus the root LinearLayout, which is exposed both through getRoot and as
 * rootlayout. bind must find both children before it constructs the binding.
 */
package com.briderio.trenotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briderio.trenotes.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class LineinputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText edit1;

  @NonNull
  public final TextInputLayout editlayout;

  /**
   * Same object as rootView, published as a public field.
   */
  @NonNull
  public final LinearLayout rootlayout;

  private LineinputBinding(@NonNull LinearLayout rootView, @NonNull TextInputEditText edit1,
      @NonNull TextInputLayout editlayout, @NonNull LinearLayout rootlayout) {
    this.rootView = rootView;
    this.edit1 = edit1;
    this.editlayout = editlayout;
    this.rootlayout = rootlayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LineinputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LineinputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; the root is added to it below when attachToParent
    // is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.lineinput, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LineinputBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing is reported by its resource name.
    int id;
    // A break leaves id at the lookup that failed, so edit1 is reported if both children are
    // absent.
    missingId: {
      id = R.id.edit1;
      TextInputEditText edit1 = ViewBindings.findChildViewById(rootView, id);
      if (edit1 == null) {
        break missingId;
      }

      id = R.id.editlayout;
      TextInputLayout editlayout = ViewBindings.findChildViewById(rootView, id);
      if (editlayout == null) {
        break missingId;
      }

      // The root is the view itself, so it is cast rather than searched for, because
      // findChildViewById looks only beneath the root. A root that is not a LinearLayout throws
      // ClassCastException here.
      LinearLayout rootlayout = (LinearLayout) rootView;

      return new LineinputBinding((LinearLayout) rootView, edit1, editlayout, rootlayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
