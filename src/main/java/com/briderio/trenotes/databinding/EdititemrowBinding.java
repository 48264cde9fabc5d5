/*
 * Holds direct references to the edititemrow layout: a RelativeLayout root and fourteen required
 * child views. An instance comes either from inflate, which builds the layout and then binds it,
 * or from bind called on a view inflated elsewhere. Both routes end in bind. bind looks up each
 * child by id in a fixed order, throws at the first one missing, and otherwise passes all of them
 * to the private constructor. The fields are final, so an instance never changes after
 * construction and keeps no other state.
 */
package com.briderio.trenotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briderio.trenotes.R;

public final class EdititemrowBinding implements ViewBinding {
  /**
   * The same view object that bind received, cast to RelativeLayout; getRoot hands it back and
   * every public field below points to a view found beneath it.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public field is assigned once from a lookup in bind, and none can be null, because bind
   * throws before reaching the constructor if any lookup fails.
   */
  @NonNull
  public final ImageView AddChild;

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
  public final TextView PriorityView;

  @NonNull
  public final LinearLayout RightLayout;

  @NonNull
  public final ImageView addSibling;

  @NonNull
  public final LinearLayout centreLayout01;

  @NonNull
  public final ImageView imageView01;

  @NonNull
  public final ImageView levelImg;

  @NonNull
  public final TextView textView01;

  /**
   * Private, so instances only come from bind, which has already checked every argument; the
   * arguments are positional, so swapping two of the same type would still compile but mix up the
   * fields.
   */
  private EdititemrowBinding(@NonNull RelativeLayout rootView, @NonNull ImageView AddChild,
      @NonNull TextView BranchStatsView, @NonNull TextView DueDateView,
      @NonNull LinearLayout ExtraInfo2, @NonNull LinearLayout ExtraInfoLayout,
      @NonNull ImageView IndLink, @NonNull ImageView IndNote, @NonNull TextView PriorityView,
      @NonNull LinearLayout RightLayout, @NonNull ImageView addSibling,
      @NonNull LinearLayout centreLayout01, @NonNull ImageView imageView01,
      @NonNull ImageView levelImg, @NonNull TextView textView01) {
    this.rootView = rootView;
    this.AddChild = AddChild;
    this.BranchStatsView = BranchStatsView;
    this.DueDateView = DueDateView;
    this.ExtraInfo2 = ExtraInfo2;
    this.ExtraInfoLayout = ExtraInfoLayout;
    this.IndLink = IndLink;
    this.IndNote = IndNote;
    this.PriorityView = PriorityView;
    this.RightLayout = RightLayout;
    this.addSibling = addSibling;
    this.centreLayout01 = centreLayout01;
    this.imageView01 = imageView01;
    this.levelImg = levelImg;
    this.textView01 = textView01;
  }

  /**
   * Returns the concrete RelativeLayout type instead of the plain View that ViewBinding declares,
   * so callers need no cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and attachToParent false, the one combination that never reaches
   * the addView branch; with no parent, LayoutInflater builds no layout params for the root.
   */
  @NonNull
  public static EdititemrowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EdititemrowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so LayoutInflater can build layout params for the root, while
    // false keeps the returned view the row itself rather than the parent; attaching happens just
    // below.
    View root = inflater.inflate(R.layout.edititemrow, parent, false);
    // addView is called on parent, so attachToParent true with a null parent throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches through ViewBindings.findChildViewById, which looks among the root's descendants, so
   * the root's own id is never matched. The first null result decides the error: if DueDateView
   * and levelImg were both absent, the block is left at DueDateView, id still holds
   * R.id.DueDateView, and only that view is named.
   */
  @NonNull
  public static EdititemrowBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.AddChild;
      ImageView AddChild = ViewBindings.findChildViewById(rootView, id);
      if (AddChild == null) {
        break missingId;
      }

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

      id = R.id.PriorityView;
      TextView PriorityView = ViewBindings.findChildViewById(rootView, id);
      if (PriorityView == null) {
        break missingId;
      }

      id = R.id.RightLayout;
      LinearLayout RightLayout = ViewBindings.findChildViewById(rootView, id);
      if (RightLayout == null) {
        break missingId;
      }

      id = R.id.addSibling;
      ImageView addSibling = ViewBindings.findChildViewById(rootView, id);
      if (addSibling == null) {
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

      // Reached only when all fourteen lookups succeeded; the cast throws ClassCastException if
      // the root passed to bind is not a RelativeLayout.
      return new EdititemrowBinding((RelativeLayout) rootView, AddChild, BranchStatsView,
          DueDateView, ExtraInfo2, ExtraInfoLayout, IndLink, IndNote, PriorityView, RightLayout,
          addSibling, centreLayout01, imageView01, levelImg, textView01);
    }
    // Only reached through a break, so id holds the view that failed; getResourceName turns it
    // into the full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here, at bind time, means a layout without one of these views is caught at once
    // instead of at the first use of the field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
