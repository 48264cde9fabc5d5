/*
 * Holds typed references to the views of the itemdetail layout so callers can reach them without
 * repeated lookups. Each inflate method builds the tree from R.layout.itemdetail and hands its
 * root to bind. bind finds each required child by id, wraps the itemheader child in its own
 * ItemheaderBinding, and only then calls the private constructor. Because bind is the only way to
 * get an instance, every public field is non-null on any binding, and a layout lacking a listed
 * view fails inside bind instead of producing a partly filled one.
 */
package com.briderio.trenotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briderio.trenotes.R;
import com.google.android.material.card.MaterialCardView;

public final class ItemdetailBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageButton editbtn;

  @NonNull
  public final ImageButton edititembtn;

  @NonNull
  public final ImageButton editlinkbtn;

  @NonNull
  public final ImageButton editnotebtn;

  /**
   * A nested binding, not a view: its fields reach the header's children, and its getRoot returns
   * the view found under the itemheader id.
   */
  @NonNull
  public final ItemheaderBinding itemheader;

  @NonNull
  public final ListView itemlist;

  @NonNull
  public final MaterialCardView notecard;

  @NonNull
  public final TextView notetitle;

  @NonNull
  public final TextView noteview;

  @NonNull
  public final ImageButton sharebtn;

  @NonNull
  public final WebView tnoteview;

  @NonNull
  public final Toolbar toolbar;

  private ItemdetailBinding(@NonNull CoordinatorLayout rootView, @NonNull ImageButton editbtn,
      @NonNull ImageButton edititembtn, @NonNull ImageButton editlinkbtn,
      @NonNull ImageButton editnotebtn, @NonNull ItemheaderBinding itemheader,
      @NonNull ListView itemlist, @NonNull MaterialCardView notecard, @NonNull TextView notetitle,
      @NonNull TextView noteview, @NonNull ImageButton sharebtn, @NonNull WebView tnoteview,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.editbtn = editbtn;
    this.edititembtn = edititembtn;
    this.editlinkbtn = editlinkbtn;
    this.editnotebtn = editnotebtn;
    this.itemheader = itemheader;
    this.itemlist = itemlist;
    this.notecard = notecard;
    this.notetitle = notetitle;
    this.noteview = noteview;
    this.sharebtn = sharebtn;
    this.tnoteview = tnoteview;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemdetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is left detached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemdetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach; parent only lets it create layout params for the
    // root, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.itemdetail, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing view throws after the root has already been added
    // to parent.
    return bind(root);
  }

  @NonNull
  public static ItemdetailBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing is reported by its resource name.
    int id;
    // Setting id before each lookup means a break leaves it naming the view that was not found. If
    // itemlist and toolbar are both absent, the walk stops at itemlist and only that name is
    // reported.
    missingId: {
      id = R.id.editbtn;
      ImageButton editbtn = ViewBindings.findChildViewById(rootView, id);
      if (editbtn == null) {
        break missingId;
      }

      id = R.id.edititembtn;
      ImageButton edititembtn = ViewBindings.findChildViewById(rootView, id);
      if (edititembtn == null) {
        break missingId;
      }

      id = R.id.editlinkbtn;
      ImageButton editlinkbtn = ViewBindings.findChildViewById(rootView, id);
      if (editlinkbtn == null) {
        break missingId;
      }

      id = R.id.editnotebtn;
      ImageButton editnotebtn = ViewBindings.findChildViewById(rootView, id);
      if (editnotebtn == null) {
        break missingId;
      }

      id = R.id.itemheader;
      View itemheader = ViewBindings.findChildViewById(rootView, id);
      if (itemheader == null) {
        break missingId;
      }
      // If a header child is missing, ItemheaderBinding.bind throws its own NullPointerException
      // naming that child, before any of the views after this point are checked.
      ItemheaderBinding binding_itemheader = ItemheaderBinding.bind(itemheader);

      id = R.id.itemlist;
      ListView itemlist = ViewBindings.findChildViewById(rootView, id);
      if (itemlist == null) {
        break missingId;
      }

      id = R.id.notecard;
      MaterialCardView notecard = ViewBindings.findChildViewById(rootView, id);
      if (notecard == null) {
        break missingId;
      }

      id = R.id.notetitle;
      TextView notetitle = ViewBindings.findChildViewById(rootView, id);
      if (notetitle == null) {
        break missingId;
      }

      id = R.id.noteview;
      TextView noteview = ViewBindings.findChildViewById(rootView, id);
      if (noteview == null) {
        break missingId;
      }

      id = R.id.sharebtn;
      ImageButton sharebtn = ViewBindings.findChildViewById(rootView, id);
      if (sharebtn == null) {
        break missingId;
      }

      id = R.id.tnoteview;
      WebView tnoteview = ViewBindings.findChildViewById(rootView, id);
      if (tnoteview == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast comes only after every child was found; a root that is not a CoordinatorLayout
      // then throws ClassCastException.
      return new ItemdetailBinding((CoordinatorLayout) rootView, editbtn, edititembtn, editlinkbtn,
          editnotebtn, binding_itemheader, itemlist, notecard, notetitle, noteview, sharebtn,
          tnoteview, toolbar);
    }
    // getResourceName turns the int id into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
