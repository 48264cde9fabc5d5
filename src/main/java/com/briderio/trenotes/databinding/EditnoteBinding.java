/*
 * Binds the editnote layout, a LinearLayout root with one required TextInputEditText, noteedit.
 * inflate builds the view, attaches it only when asked, and calls bind. bind finds noteedit among
 * the root's descendants or throws a NullPointerException naming its id, so a constructed binding
 * always holds the field.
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

public final class EditnoteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText noteedit;

  private EditnoteBinding(@NonNull LinearLayout rootView, @NonNull TextInputEditText noteedit) {
    this.rootView = rootView;
    this.noteedit = noteedit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditnoteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditnoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the layout root; the parent still supplies layout params, and
    // addView below needs it to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.editnote, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditnoteBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.noteedit;
      TextInputEditText noteedit = ViewBindings.findChildViewById(rootView, id);
      if (noteedit == null) {
        break missingId;
      }

      // The root itself is cast, so a root whose class is not LinearLayout throws
      // ClassCastException here even when noteedit was found.
      return new EditnoteBinding((LinearLayout) rootView, noteedit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
