/*
 * Wraps the templates layout so code can reach its ExtendedFloatingActionButton fab and ListView
 * tplList as fields instead of by id lookup. inflate builds the tree and delegates to bind. bind
 * checks fab first, then tplList, and only after both are found builds the object around the
 * LinearLayout root.
 */
package com.briderio.trenotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briderio.trenotes.R;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public final class TemplatesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ExtendedFloatingActionButton fab;

  @NonNull
  public final ListView tplList;

  private TemplatesBinding(@NonNull LinearLayout rootView,
      @NonNull ExtendedFloatingActionButton fab, @NonNull ListView tplList) {
    this.rootView = rootView;
    this.fab = fab;
    this.tplList = tplList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplatesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplatesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToParent is applied by hand after inflation rather than passed to the inflater, so the
    // returned root is the inflated layout itself and not the parent. A true flag needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.templates, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplatesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.fab;
      ExtendedFloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.tplList;
      ListView tplList = ViewBindings.findChildViewById(rootView, id);
      if (tplList == null) {
        break missingId;
      }

      return new TemplatesBinding((LinearLayout) rootView, fab, tplList);
    }
    // Reached only through a break, when one of the two lookups returned null; id then names that
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
