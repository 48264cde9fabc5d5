/*
 * Holds typed references to the views of the itemheader layout. The layout is either inflated here
 * from R.layout.itemheader or bound to an existing tree through bind, which is also how
 * ItemdetailBinding reaches its nested header. bind checks each required child in turn and only
 * then constructs the binding, so every field is non-null on any instance.
 */
package com.briderio.trenotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briderio.trenotes.R;

public final class ItemheaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView headerImg;

  /**
   * Points to the same object as rootView, so the outer RelativeLayout is reachable under this
   * public name as well as through getRoot.
   */
  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final ProgressBar itemPrgBar;

  @NonNull
  public final TextView itemProgress;

  private ItemheaderBinding(@NonNull RelativeLayout rootView, @NonNull ImageView headerImg,
      @NonNull RelativeLayout headerLayout, @NonNull TextView headerText,
      @NonNull ProgressBar itemPrgBar, @NonNull TextView itemProgress) {
    this.rootView = rootView;
    this.headerImg = headerImg;
    this.headerLayout = headerLayout;
    this.headerText = headerText;
    this.itemPrgBar = itemPrgBar;
    this.itemProgress = itemProgress;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemheaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemheaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.itemheader, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemheaderBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing is reported by its resource name.
    int id;
    // id is set before each lookup, so a break leaves it holding the id that was not found, and
    // the code after the block reports that one.
    missingId: {
      id = R.id.headerImg;
      ImageView headerImg = ViewBindings.findChildViewById(rootView, id);
      if (headerImg == null) {
        break missingId;
      }

      // This view is taken by cast rather than by a lookup, because findChildViewById searches
      // only beneath the root and this view is the root itself. No null check is needed, but a
      // root that is not a RelativeLayout throws ClassCastException here.
      RelativeLayout headerLayout = (RelativeLayout) rootView;

      id = R.id.headerText;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.itemPrgBar;
      ProgressBar itemPrgBar = ViewBindings.findChildViewById(rootView, id);
      if (itemPrgBar == null) {
        break missingId;
      }

      id = R.id.itemProgress;
      TextView itemProgress = ViewBindings.findChildViewById(rootView, id);
      if (itemProgress == null) {
        break missingId;
      }

      return new ItemheaderBinding((RelativeLayout) rootView, headerImg, headerLayout, headerText,
          itemPrgBar, itemProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
