/*
 * Binds the editlinks layout: a RelativeLayout root that must hold a DragSortListView and a
 * Toolbar. inflate creates the layout, attaches it only when asked, and passes its root to bind.
 * bind finds the two views by id in that order and throws a NullPointerException naming the first
 * one missing. Otherwise it builds an instance whose three final references never change.
 */
package com.briderio.trenotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briderio.trenotes.R;
import com.mobeta.android.dslv.DragSortListView;

public final class EditlinksBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final DragSortListView linkList;

  @NonNull
  public final Toolbar tool2;

  private EditlinksBinding(@NonNull RelativeLayout rootView, @NonNull DragSortListView linkList,
      @NonNull Toolbar tool2) {
    this.rootView = rootView;
    this.linkList = linkList;
    this.tool2 = tool2;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditlinksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditlinksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; the view is attached below only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.editlinks, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditlinksBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.linkList;
      DragSortListView linkList = ViewBindings.findChildViewById(rootView, id);
      if (linkList == null) {
        break missingId;
      }

      id = R.id.tool2;
      Toolbar tool2 = ViewBindings.findChildViewById(rootView, id);
      if (tool2 == null) {
        break missingId;
      }

      // Reached only when both lookups returned views; the cast throws ClassCastException if the
      // root is not a RelativeLayout.
      return new EditlinksBinding((RelativeLayout) rootView, linkList, tool2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
