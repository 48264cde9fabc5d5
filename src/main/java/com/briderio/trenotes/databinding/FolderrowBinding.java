/*
 * Binds the folderrow layout, a RelativeLayout row holding one image view and one text view.
 * inflate builds the row and passes it to bind, which finds imageView01 and then textView01,
 * throwing a NullPointerException that names the first one missing. The same two id names appear
 * in findrow, so both rows share them.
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

public final class FolderrowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imageView01;

  @NonNull
  public final TextView textView01;

  private FolderrowBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imageView01,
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
  public static FolderrowBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds the row with no parent, so it stays detached and gets no parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FolderrowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflation; a null parent with attachToParent true fails in
    // addView.
    View root = inflater.inflate(R.layout.folderrow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FolderrowBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // If imageView01 is missing, id is R.id.imageView01 at the break and textView01 is not
    // searched.
    missingId: {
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

      return new FolderrowBinding((RelativeLayout) rootView, imageView01, textView01);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
