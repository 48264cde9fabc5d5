/*
 * Gives typed access to the single TextInputEditText noteedit inside the textileedit layout, whose
 * root is a LinearLayout. inflate produces the view tree, and bind confirms that noteedit exists
 * before wrapping both.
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

public final class TextileeditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText noteedit;

  private TextileeditBinding(@NonNull LinearLayout rootView, @NonNull TextInputEditText noteedit) {
    this.rootView = rootView;
    this.noteedit = noteedit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextileeditBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and leaves the result unattached, so the caller must add getRoot()
    // to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TextileeditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.textileedit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextileeditBinding bind(@NonNull View rootView) {
    int id;
    // With only one required view the block holds a single check. It keeps the same id-tracking
    // pattern, so the error path below can still report which id was absent.
    missingId: {
      id = R.id.noteedit;
      TextInputEditText noteedit = ViewBindings.findChildViewById(rootView, id);
      if (noteedit == null) {
        break missingId;
      }

      return new TextileeditBinding((LinearLayout) rootView, noteedit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
