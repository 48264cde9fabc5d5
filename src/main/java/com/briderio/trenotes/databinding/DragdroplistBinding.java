/*
 * Binds the dragdroplist layout, a LinearLayout holding a DragSortListView from the drag-sort list
 * library. Both inflate overloads end in bind, which looks the list up by id and either returns a
 * complete binding or throws.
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
import com.mobeta.android.dslv.DragSortListView;

public final class DragdroplistBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final DragSortListView draglist;

  private DragdroplistBinding(@NonNull LinearLayout rootView,
      @NonNull DragSortListView draglist) {
    this.rootView = rootView;
    this.draglist = draglist;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DragdroplistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DragdroplistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout parameters here; addView below does the attaching and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dragdroplist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DragdroplistBinding bind(@NonNull View rootView) {
    // Looks up each child view, breaking out with the id of the first one missing.
    int id;
    missingId: {
      // With a single lookup, a missing draglist leaves id at R.id.draglist, so the thrown message
      // names it.
      id = R.id.draglist;
      DragSortListView draglist = ViewBindings.findChildViewById(rootView, id);
      if (draglist == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails here with ClassCastException, after the list was
      // already found.
      return new DragdroplistBinding((LinearLayout) rootView, draglist);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
