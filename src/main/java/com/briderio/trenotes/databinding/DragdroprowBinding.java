/*
 * Binds the dragdroprow layout, a RelativeLayout root holding three ImageViews and one TextView,
 * and exposes them as final fields. Either inflate overload builds a new view tree and funnels
 * into bind, which looks up all four children by id in a fixed order before building the object. A
 * binding therefore exists only when every child is present; otherwise bind throws naming the
 * first one absent.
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

public final class DragdroprowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView dragHandle;

  @NonNull
  public final ImageView imageView01;

  @NonNull
  public final ImageView levelImg;

  @NonNull
  public final TextView textView01;

  /**
   * Private and reached only from bind, after all four lookups returned non-null views.
   */
  private DragdroprowBinding(@NonNull RelativeLayout rootView, @NonNull ImageView dragHandle,
      @NonNull ImageView imageView01, @NonNull ImageView levelImg, @NonNull TextView textView01) {
    this.rootView = rootView;
    this.dragHandle = dragHandle;
    this.imageView01 = imageView01;
    this.levelImg = levelImg;
    this.textView01 = textView01;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DragdroprowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DragdroprowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the root take layout parameters from it without being attached; when
    // attachToParent is true, addView then attaches it, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dragdroprow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DragdroprowBinding bind(@NonNull View rootView) {
    // Looks up each child view, breaking out with the id of the first one missing.
    int id;
    missingId: {
      // Order matters for the error: if dragHandle and textView01 are both absent, bind stops at
      // dragHandle and only that name is reported.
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

      id = R.id.levelImg;
      ImageView levelImg = ViewBindings.findChildViewById(rootView, id);
      if (levelImg == null) {
        break missingId;
      }

      id = R.id.textView01;
      TextView textView01 = ViewBindings.findChildViewById(rootView, id);
      if (textView01 == null) {
        break missingId;
      }

      // The cast comes last, so a root of another type throws ClassCastException rather than the
      // missing-view exception.
      return new DragdroprowBinding((RelativeLayout) rootView, dragHandle, imageView01, levelImg,
          textView01);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
