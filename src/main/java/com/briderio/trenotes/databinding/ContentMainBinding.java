/*
 * Binds the content_main layout: a ConstraintLayout root holding one FrameLayout child. Both
 * inflate overloads end in bind, which requires that child and otherwise throws with its resource
 * name.
 */
package com.briderio.trenotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briderio.trenotes.R;

public final class ContentMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout rootlayout;

  private ContentMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout rootlayout) {
    this.rootView = rootView;
    this.rootlayout = rootlayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation returns the layout root itself; attaching by hand below needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.content_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentMainBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, id can only be rootlayout when the throw is reached.
    missingId: {
      id = R.id.rootlayout;
      FrameLayout rootlayout = ViewBindings.findChildViewById(rootView, id);
      if (rootlayout == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ConstraintLayout.
      return new ContentMainBinding((ConstraintLayout) rootView, rootlayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
