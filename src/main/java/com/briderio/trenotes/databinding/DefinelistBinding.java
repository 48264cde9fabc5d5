/*
 * Binds the definelist layout, exposing two platform NumberPicker controls and two TextViews under
 * a RelativeLayout root. Every instance is created through bind, either directly on an inflated
 * tree or via inflate. bind checks the four children in turn and throws on the first one missing,
 * so a returned binding always has every field set.
 */
package com.briderio.trenotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briderio.trenotes.R;

public final class DefinelistBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView indentprefix;

  @NonNull
  public final NumberPicker numIndent;

  @NonNull
  public final NumberPicker numItems;

  @NonNull
  public final TextView numitemprefix;

  private DefinelistBinding(@NonNull RelativeLayout rootView, @NonNull TextView indentprefix,
      @NonNull NumberPicker numIndent, @NonNull NumberPicker numItems,
      @NonNull TextView numitemprefix) {
    this.rootView = rootView;
    this.indentprefix = indentprefix;
    this.numIndent = numIndent;
    this.numItems = numItems;
    this.numitemprefix = numitemprefix;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DefinelistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DefinelistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the result the layout root; parent, when present, only
    // supplies layout params until addView.
    View root = inflater.inflate(R.layout.definelist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DefinelistBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the view being searched. For example, if numItems is missing, indentprefix and
    // numIndent are found first, the break fires at numItems and the message names it, and
    // numitemprefix is never searched.
    missingId: {
      id = R.id.indentprefix;
      TextView indentprefix = ViewBindings.findChildViewById(rootView, id);
      if (indentprefix == null) {
        break missingId;
      }

      id = R.id.numIndent;
      NumberPicker numIndent = ViewBindings.findChildViewById(rootView, id);
      if (numIndent == null) {
        break missingId;
      }

      id = R.id.numItems;
      NumberPicker numItems = ViewBindings.findChildViewById(rootView, id);
      if (numItems == null) {
        break missingId;
      }

      id = R.id.numitemprefix;
      TextView numitemprefix = ViewBindings.findChildViewById(rootView, id);
      if (numitemprefix == null) {
        break missingId;
      }

      return new DefinelistBinding((RelativeLayout) rootView, indentprefix, numIndent, numItems,
          numitemprefix);
    }
    // A missing view is reported as a NullPointerException, so callers that catch layout
    // mismatches must catch that type.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
