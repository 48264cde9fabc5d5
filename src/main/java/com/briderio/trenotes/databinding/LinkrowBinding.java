/*
 * Holds typed references to the views of the linkrow layout: a RelativeLayout root with two
 * ImageViews and a TextView. Callers either inflate the layout through inflate, which always ends
 * in bind, or pass an already inflated root straight to bind. bind looks up each required child by
 * id and throws a NullPointerException naming the first id it cannot find, so a returned instance
 * has every field set.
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

public final class LinkrowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView dragHandle;

  @NonNull
  public final ImageView imageView01;

  @NonNull
  public final TextView textView01;

  private LinkrowBinding(@NonNull RelativeLayout rootView, @NonNull ImageView dragHandle,
      @NonNull ImageView imageView01, @NonNull TextView textView01) {
    this.rootView = rootView;
    this.dragHandle = dragHandle;
    this.imageView01 = imageView01;
    this.textView01 = textView01;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LinkrowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LinkrowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed so the inflater never attaches the view itself, and the parent only supplies
    // layout params. When attachToParent is true the parent must be non-null, since addView is
    // then called on it.
    View root = inflater.inflate(R.layout.linkrow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LinkrowBinding bind(@NonNull View rootView) {
    // id keeps the first required view that could not be found, for the error message.
    int id;
    missingId: {
      id = R.id.dragHandle;
      ImageView dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.imageView01;
      ImageView imageView01 = ViewBindings.findChildViewById(rootView, id);
      if (imageView01 == null) {
        break missingId;
      }

      id = R.id.textView01;
      TextView textView01 = ViewBindings.findChildViewById(rootView, id);
      if (textView01 == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a RelativeLayout; any other root type fails here
      // with a ClassCastException.
      return new LinkrowBinding((RelativeLayout) rootView, dragHandle, imageView01, textView01);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
