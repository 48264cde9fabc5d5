/*
 * Binds the findrow layout, a RelativeLayout row with a nested LinearLayout, two image views and
 * two text views. inflate builds the row, optionally adds it to a parent and passes it to bind.
 * bind looks the five children up in a fixed order and throws on the first one absent. The
 * returned object keeps every child as a field, so the row can be filled without searching it
 * again.
 */
package com.briderio.trenotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briderio.trenotes.R;

public final class FindrowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout centreLayout01;

  @NonNull
  public final ImageView goloc;

  @NonNull
  public final ImageView imageView01;

  @NonNull
  public final TextView path;

  @NonNull
  public final TextView textView01;

  private FindrowBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout centreLayout01,
      @NonNull ImageView goloc, @NonNull ImageView imageView01, @NonNull TextView path,
      @NonNull TextView textView01) {
    this.rootView = rootView;
    this.centreLayout01 = centreLayout01;
    this.goloc = goloc;
    this.imageView01 = imageView01;
    this.path = path;
    this.textView01 = textView01;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FindrowBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is used, so the row gets no parent layout parameters and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FindrowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attaching is left to the next step so bind always wraps the row's own root; parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.findrow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FindrowBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Lookup order is centreLayout01, goloc, imageView01, path, textView01; if path is missing, id
    // holds R.id.path at the break and textView01 is never searched.
    missingId: {
      id = R.id.centreLayout01;
      LinearLayout centreLayout01 = ViewBindings.findChildViewById(rootView, id);
      if (centreLayout01 == null) {
        break missingId;
      }

      id = R.id.goloc;
      ImageView goloc = ViewBindings.findChildViewById(rootView, id);
      if (goloc == null) {
        break missingId;
      }

      id = R.id.imageView01;
      ImageView imageView01 = ViewBindings.findChildViewById(rootView, id);
      if (imageView01 == null) {
        break missingId;
      }

      id = R.id.path;
      TextView path = ViewBindings.findChildViewById(rootView, id);
      if (path == null) {
        break missingId;
      }

      id = R.id.textView01;
      TextView textView01 = ViewBindings.findChildViewById(rootView, id);
      if (textView01 == null) {
        break missingId;
      }

      return new FindrowBinding((RelativeLayout) rootView, centreLayout01, goloc, imageView01, path,
          textView01);
    }
    // The message carries the full resource name of the first missing view, not the bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
