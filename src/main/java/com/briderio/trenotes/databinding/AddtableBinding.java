/*
 * Binds the addtable layout, exposing two MaterialNumberPicker controls named rows and columns
 * plus a TextView for each. inflate builds the view tree and delegates to bind, and bind also
 * accepts a tree inflated elsewhere. A binding is built only when all four children are found
 * under the root, so callers can use every field without null checks.
 */
package com.briderio.trenotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briderio.trenotes.R;
import com.github.stephenvinouze.materialnumberpickercore.MaterialNumberPicker;

public final class AddtableBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView columnp;

  @NonNull
  public final MaterialNumberPicker columns;

  @NonNull
  public final TextView rowp;

  @NonNull
  public final MaterialNumberPicker rows;

  private AddtableBinding(@NonNull RelativeLayout rootView, @NonNull TextView columnp,
      @NonNull MaterialNumberPicker columns, @NonNull TextView rowp,
      @NonNull MaterialNumberPicker rows) {
    this.rootView = rootView;
    this.columnp = columnp;
    this.columns = columns;
    this.rowp = rowp;
    this.rows = rows;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddtableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddtableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated unattached so the returned root is the layout's own view. Attaching
    // afterwards needs a non-null parent.
    View root = inflater.inflate(R.layout.addtable, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddtableBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run columnp, columns, rowp, rows. The first null breaks out with id still set, so
    // only that view is named even if later ones are also absent.
    missingId: {
      id = R.id.columnp;
      TextView columnp = ViewBindings.findChildViewById(rootView, id);
      if (columnp == null) {
        break missingId;
      }

      id = R.id.columns;
      MaterialNumberPicker columns = ViewBindings.findChildViewById(rootView, id);
      if (columns == null) {
        break missingId;
      }

      id = R.id.rowp;
      TextView rowp = ViewBindings.findChildViewById(rootView, id);
      if (rowp == null) {
        break missingId;
      }

      id = R.id.rows;
      MaterialNumberPicker rows = ViewBindings.findChildViewById(rootView, id);
      if (rows == null) {
        break missingId;
      }

      // The root is cast, not looked up; a root that is not a RelativeLayout throws
      // ClassCastException here.
      return new AddtableBinding((RelativeLayout) rootView, columnp, columns, rowp, rows);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
