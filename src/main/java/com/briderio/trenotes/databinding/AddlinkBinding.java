/*
 * Gives typed access to the addlink layout: two TextInputLayout containers and two
 * TextInputEditText fields under a RelativeLayout root. Callers get an instance either through
 * inflate, which then calls bind, or by handing an inflated view straight to bind. bind needs all
 * four views. It never returns a partly filled binding; it throws when one is missing.
 */
package com.briderio.trenotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briderio.trenotes.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class AddlinkBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextInputEditText linkEdit;

  @NonNull
  public final TextInputLayout linklayout;

  @NonNull
  public final TextInputEditText nameEdit;

  @NonNull
  public final TextInputLayout namelayout;

  private AddlinkBinding(@NonNull RelativeLayout rootView, @NonNull TextInputEditText linkEdit,
      @NonNull TextInputLayout linklayout, @NonNull TextInputEditText nameEdit,
      @NonNull TextInputLayout namelayout) {
    this.rootView = rootView;
    this.linkEdit = linkEdit;
    this.linklayout = linklayout;
    this.nameEdit = nameEdit;
    this.namelayout = namelayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddlinkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddlinkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false even when requested, so this method always holds the inflated
    // root. If a parent is given, it only supplies layout params before the explicit addView.
    View root = inflater.inflate(R.layout.addlink, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddlinkBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so breaking out leaves the id of the missing view. For
    // example, a layout lacking linklayout fails there even though linkEdit was found.
    missingId: {
      id = R.id.linkEdit;
      TextInputEditText linkEdit = ViewBindings.findChildViewById(rootView, id);
      if (linkEdit == null) {
        break missingId;
      }

      id = R.id.linklayout;
      TextInputLayout linklayout = ViewBindings.findChildViewById(rootView, id);
      if (linklayout == null) {
        break missingId;
      }

      id = R.id.nameEdit;
      TextInputEditText nameEdit = ViewBindings.findChildViewById(rootView, id);
      if (nameEdit == null) {
        break missingId;
      }

      id = R.id.namelayout;
      TextInputLayout namelayout = ViewBindings.findChildViewById(rootView, id);
      if (namelayout == null) {
        break missingId;
      }

      return new AddlinkBinding((RelativeLayout) rootView, linkEdit, linklayout, nameEdit,
          namelayout);
    }
    // getResourceName converts the numeric id into a name for the message. If the id is unknown to
    // the resources, it throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
