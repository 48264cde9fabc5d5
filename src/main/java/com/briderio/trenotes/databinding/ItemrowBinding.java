/*
 * Holds typed references to the fourteen child views of the itemrow layout: four text views, four
 * image views, a check box, a progress bar and four nested layouts. inflate builds the tree from
 * R.layout.itemrow and passes its root to bind. bind resolves every child by id in a fixed order
 * and calls the private constructor only when all of them are present. Because instances exist
 * only through bind, each public field is non-null on any binding, so callers need no null checks
 * before using them.
 */
package com.briderio.trenotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briderio.trenotes.R;

public final class ItemrowBinding implements ViewBinding {
  /**
   * The root RelativeLayout that bind received and getRoot returns; only its children are exposed
   * as public fields.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView BranchStatsView;

  @NonNull
  public final TextView DueDateView;

  @NonNull
  public final LinearLayout ExtraInfo2;

  @NonNull
  public final LinearLayout ExtraInfoLayout;

  @NonNull
  public final ImageView IndLink;

  @NonNull
  public final ImageView IndNote;

  @NonNull
  public final CheckBox ItemCheckbox;

  @NonNull
  public final TextView PriorityView;

  @NonNull
  public final RelativeLayout RightLayout;

  @NonNull
  public final LinearLayout centreLayout01;

  @NonNull
  public final ImageView imageView01;

  @NonNull
  public final ProgressBar itemPrgBar;

  @NonNull
  public final ImageView levelImg;

  @NonNull
  public final TextView textView01;

  /**
   * Private, so a binding can only come from bind, after every argument has passed its null check.
   */
  private ItemrowBinding(@NonNull RelativeLayout rootView, @NonNull TextView BranchStatsView,
      @NonNull TextView DueDateView, @NonNull LinearLayout ExtraInfo2,
      @NonNull LinearLayout ExtraInfoLayout, @NonNull ImageView IndLink, @NonNull ImageView IndNote,
      @NonNull CheckBox ItemCheckbox, @NonNull TextView PriorityView,
      @NonNull RelativeLayout RightLayout, @NonNull LinearLayout centreLayout01,
      @NonNull ImageView imageView01, @NonNull ProgressBar itemPrgBar,
      @NonNull ImageView levelImg, @NonNull TextView textView01) {
    this.rootView = rootView;
    this.BranchStatsView = BranchStatsView;
    this.DueDateView = DueDateView;
    this.ExtraInfo2 = ExtraInfo2;
    this.ExtraInfoLayout = ExtraInfoLayout;
    this.IndLink = IndLink;
    this.IndNote = IndNote;
    this.ItemCheckbox = ItemCheckbox;
    this.PriorityView = PriorityView;
    this.RightLayout = RightLayout;
    this.centreLayout01 = centreLayout01;
    this.imageView01 = imageView01;
    this.itemPrgBar = itemPrgBar;
    this.levelImg = levelImg;
    this.textView01 = textView01;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemrowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no layout params are derived from a container, and the root
    // stays detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemrowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never left to the inflater; parent is passed only for layout params, and the
    // root is added by hand below when asked.
    View root = inflater.inflate(R.layout.itemrow, parent, false);
    // attachToParent true with a null parent throws a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so if a child is missing the exception comes after the root has
    // already been added to parent.
    return bind(root);
  }

  @NonNull
  public static ItemrowBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing is reported by its resource name.
    int id;
    // id is overwritten before every lookup, so on a break it still holds the id of the view that
    // was not found. With both IndLink and levelImg absent, the walk stops at IndLink and only
    // that name reaches the message.
    missingId: {
      id = R.id.BranchStatsView;
      TextView BranchStatsView = ViewBindings.findChildViewById(rootView, id);
      if (BranchStatsView == null) {
        break missingId;
      }

      id = R.id.DueDateView;
      TextView DueDateView = ViewBindings.findChildViewById(rootView, id);
      if (DueDateView == null) {
        break missingId;
      }

      id = R.id.ExtraInfo2;
      LinearLayout ExtraInfo2 = ViewBindings.findChildViewById(rootView, id);
      if (ExtraInfo2 == null) {
        break missingId;
      }

      id = R.id.ExtraInfoLayout;
      LinearLayout ExtraInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (ExtraInfoLayout == null) {
        break missingId;
      }

      id = R.id.IndLink;
      ImageView IndLink = ViewBindings.findChildViewById(rootView, id);
      if (IndLink == null) {
        break missingId;
      }

      id = R.id.IndNote;
      ImageView IndNote = ViewBindings.findChildViewById(rootView, id);
      if (IndNote == null) {
        break missingId;
      }

      id = R.id.ItemCheckbox;
      CheckBox ItemCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (ItemCheckbox == null) {
        break missingId;
      }

      id = R.id.PriorityView;
      TextView PriorityView = ViewBindings.findChildViewById(rootView, id);
      if (PriorityView == null) {
        break missingId;
      }

      id = R.id.RightLayout;
      RelativeLayout RightLayout = ViewBindings.findChildViewById(rootView, id);
      if (RightLayout == null) {
        break missingId;
      }

      id = R.id.centreLayout01;
      LinearLayout centreLayout01 = ViewBindings.findChildViewById(rootView, id);
      if (centreLayout01 == null) {
        break missingId;
      }

      id = R.id.imageView01;
      ImageView imageView01 = ViewBindings.findChildViewById(rootView, id);
      if (imageView01 == null) {
        break missingId;
      }

      id = R.id.itemPrgBar;
      ProgressBar itemPrgBar = ViewBindings.findChildViewById(rootView, id);
      if (itemPrgBar == null) {
        break missingId;
      }

      id = R.id.levelImg;
      ImageView levelImg = ViewBindings.findChildViewById(rootView, id);
      if (levelImg == null) {
        break missingId;
      }

      id = R.id.textView01;
      TextView textView01 = ViewBindings.findChildViewById(rootView, id);
      if (textView01 == null) {
        break missingId;
      }

      // The root is cast only after every child was found, so a tree with the wrong root type that
      // also lacks a child reports the missing view, not a ClassCastException.
      return new ItemrowBinding((RelativeLayout) rootView, BranchStatsView, DueDateView, ExtraInfo2,
          ExtraInfoLayout, IndLink, IndNote, ItemCheckbox, PriorityView, RightLayout,
          centreLayout01, imageView01, itemPrgBar, levelImg, textView01);
    }
    // getResourceName turns the int id into a full package:type/entry name for the message. The
    // failure surfaces as a NullPointerException rather than as a resource error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
