/*
 * Gives field access to the views of the tplrow layout inside a RelativeLayout root: two
 * ImageViews, imageView01 and popup, and the TextView textView01. inflate creates the tree and
 * calls bind. bind checks that all three ids resolve before returning the binding, so none of the
 * fields is null.
 */
package com.briderio.trenotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briderio.trenotes.R;

public final class TplrowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imageView01;

  @NonNull
  public final ImageView popup;

  @NonNull
  public final TextView textView01;

  private TplrowBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imageView01,
      @NonNull ImageView popup, @NonNull TextView textView01) {
    this.rootView = rootView;
    this.imageView01 = imageView01;
    this.popup = popup;
    this.textView01 = textView01;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TplrowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TplrowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed only so the root gets layout params suited to it. Adding the root to
    // the parent happens separately below, and only when attachToParent is true.
    View root = inflater.inflate(R.layout.tplrow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TplrowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.imageView01;
      ImageView imageView01 = ViewBindings.findChildViewById(rootView, id);
      if (imageView01 == null) {
        break missingId;
      }

      // popup and imageView01 share the ImageView type, so only their distinct ids keep them
      // apart; swapping the two ids would still bind without error.
      id = R.id.popup;
      ImageView popup = ViewBindings.findChildViewById(rootView, id);
      if (popup == null) {
        break missingId;
      }

      id = R.id.textView01;
      TextView textView01 = ViewBindings.findChildViewById(rootView, id);
      if (textView01 == null) {
        break missingId;
      }

      return new TplrowBinding((RelativeLayout) rootView, imageView01, popup, textView01);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
