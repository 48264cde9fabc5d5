/*
 * Binds the findsuggest layout, a RelativeLayout holding three image views and two text views.
 * inflate builds the tree and passes it to bind, which finds each child by id in a fixed order and
 * throws on the first one absent. Two ids come from the app's resources and three from the
 * platform's android.R ids, so the layout must declare both kinds for bind to succeed.
 */
package com.briderio.trenotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briderio.trenotes.R;

public final class FindsuggestBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView editQuery;

  @NonNull
  public final ImageView findicon;

  @NonNull
  public final ImageView icon2;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView text2;

  private FindsuggestBinding(@NonNull RelativeLayout rootView, @NonNull ImageView editQuery,
      @NonNull ImageView findicon, @NonNull ImageView icon2, @NonNull TextView text1,
      @NonNull TextView text2) {
    this.rootView = rootView;
    this.editQuery = editQuery;
    this.findicon = findicon;
    this.icon2 = icon2;
    this.text1 = text1;
    this.text2 = text2;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FindsuggestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FindsuggestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; attaching by hand lets bind receive this layout's root, and it
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.findsuggest, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FindsuggestBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      // The view id is edit_query while the field is editQuery; a rename in the layout must be
      // matched here.
      id = R.id.edit_query;
      ImageView editQuery = ViewBindings.findChildViewById(rootView, id);
      if (editQuery == null) {
        break missingId;
      }

      id = R.id.findicon;
      ImageView findicon = ViewBindings.findChildViewById(rootView, id);
      if (findicon == null) {
        break missingId;
      }

      // From here on the ids belong to the platform, so the layout must declare these views with
      // android ids rather than its own.
      id = android.R.id.icon2;
      ImageView icon2 = ViewBindings.findChildViewById(rootView, id);
      if (icon2 == null) {
        break missingId;
      }

      id = android.R.id.text1;
      TextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = android.R.id.text2;
      TextView text2 = ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      return new FindsuggestBinding((RelativeLayout) rootView, editQuery, findicon, icon2, text1,
          text2);
    }
    // getResourceName resolves app and platform ids alike, so the message names whichever view was
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
