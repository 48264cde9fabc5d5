/*
 * Binds the tagedit layout: a RelativeLayout root holding an ImageButton addbtn, a ChipGroup
 * chipgrp, an AutoCompleteTextView nameedit and a TextInputLayout namelayout. Callers get an
 * instance either from inflate, which creates the view tree and hands it to bind, or from bind
 * called directly on an existing tree. All four children are looked up before the object is built,
 * so a caller never receives a partly filled binding.
 */
package com.briderio.trenotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briderio.trenotes.R;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;

public final class TageditBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton addbtn;

  @NonNull
  public final ChipGroup chipgrp;

  @NonNull
  public final AutoCompleteTextView nameedit;

  @NonNull
  public final TextInputLayout namelayout;

  private TageditBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton addbtn,
      @NonNull ChipGroup chipgrp, @NonNull AutoCompleteTextView nameedit,
      @NonNull TextInputLayout namelayout) {
    this.rootView = rootView;
    this.addbtn = addbtn;
    this.chipgrp = chipgrp;
    this.nameedit = nameedit;
    this.namelayout = namelayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TageditBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent given, the root's own layout attributes are not turned into layout params
    // until a caller adds it to some container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TageditBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.tagedit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TageditBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed lookup jump straight to the error path below. Lookups run
    // in field order, so only the first missing id is reported even when several are absent.
    missingId: {
      id = R.id.addbtn;
      ImageButton addbtn = ViewBindings.findChildViewById(rootView, id);
      if (addbtn == null) {
        break missingId;
      }

      id = R.id.chipgrp;
      ChipGroup chipgrp = ViewBindings.findChildViewById(rootView, id);
      if (chipgrp == null) {
        break missingId;
      }

      id = R.id.nameedit;
      AutoCompleteTextView nameedit = ViewBindings.findChildViewById(rootView, id);
      if (nameedit == null) {
        break missingId;
      }

      id = R.id.namelayout;
      TextInputLayout namelayout = ViewBindings.findChildViewById(rootView, id);
      if (namelayout == null) {
        break missingId;
      }

      // The root cast assumes the layout's top element is a RelativeLayout. Any other root type
      // fails here with a ClassCastException instead of the missing-view error.
      return new TageditBinding((RelativeLayout) rootView, addbtn, chipgrp, nameedit, namelayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
