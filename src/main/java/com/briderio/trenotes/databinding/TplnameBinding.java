/*
 * Holds the views of the tplname layout beneath a RelativeLayout root: the TextInputEditText
 * nameedit, the TextInputLayout namelayout and the Spinner noteType. Each inflate overload funnels
 * into bind, which looks up the three ids in that order. bind builds the object only if all three
 * exist; otherwise it raises an error naming the first absent id.
 */
package com.briderio.trenotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briderio.trenotes.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class TplnameBinding implements ViewBinding {
  /**
   * Private and returned through getRoot. All fields are final and set once in the private
   * constructor, so an instance can only come from bind.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextInputEditText nameedit;

  @NonNull
  public final TextInputLayout namelayout;

  @NonNull
  public final Spinner noteType;

  private TplnameBinding(@NonNull RelativeLayout rootView, @NonNull TextInputEditText nameedit,
      @NonNull TextInputLayout namelayout, @NonNull Spinner noteType) {
    this.rootView = rootView;
    this.nameedit = nameedit;
    this.namelayout = namelayout;
    this.noteType = noteType;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TplnameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TplnameBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.tplname, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TplnameBinding bind(@NonNull View rootView) {
    int id;
    // If nameedit is present but namelayout is not, control breaks out with id still equal to
    // R.id.namelayout, and noteType is never looked up.
    missingId: {
      id = R.id.nameedit;
      TextInputEditText nameedit = ViewBindings.findChildViewById(rootView, id);
      if (nameedit == null) {
        break missingId;
      }

      id = R.id.namelayout;
      TextInputLayout namelayout = ViewBindings.findChildViewById(rootView, id);
      if (namelayout == null) {
        break missingId;
      }

      id = R.id.noteType;
      Spinner noteType = ViewBindings.findChildViewById(rootView, id);
      if (noteType == null) {
        break missingId;
      }

      // This cast fails with a ClassCastException if the layout's top element is not a
      // RelativeLayout.
      return new TplnameBinding((RelativeLayout) rootView, nameedit, namelayout, noteType);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
