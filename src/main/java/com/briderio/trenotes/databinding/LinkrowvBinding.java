/*
 * Binds the linkrowv layout, a RelativeLayout root holding an ImageView and a TextView, to typed
 * fields. Both inflate overloads inflate the layout and hand the root to bind. bind fetches the
 * two children by id and either returns a fully set instance or throws a NullPointerException
 * naming the missing id.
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

public final class LinkrowvBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imageView01;

  @NonNull
  public final TextView textView01;

  private LinkrowvBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imageView01,
      @NonNull TextView textView01) {
    this.rootView = rootView;
    this.imageView01 = imageView01;
    this.textView01 = textView01;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LinkrowvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LinkrowvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When a parent is given it only shapes the layout params here; attaching happens below, so
    // bind sees the same root either way.
    View root = inflater.inflate(R.layout.linkrowv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LinkrowvBinding bind(@NonNull View rootView) {
    // id keeps the first required view that could not be found, for the error message.
    int id;
    missingId: {
      // The image is checked before the text, so if both are missing the error names imageView01.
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

      // rootView must be a RelativeLayout or this cast throws.
      return new LinkrowvBinding((RelativeLayout) rootView, imageView01, textView01);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
