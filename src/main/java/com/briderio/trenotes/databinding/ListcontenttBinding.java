/*
 * Binds the listcontentt layout: a LinearLayout root with two FrameLayout children, listdetails
 * and listfragment. inflate builds the root and passes it to bind, which locates both frames by id
 * and returns a holder only when both are present. Otherwise it throws a NullPointerException
 * carrying the resource name of the missing id.
 */
package com.briderio.trenotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briderio.trenotes.R;

public final class ListcontenttBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout listdetails;

  @NonNull
  public final FrameLayout listfragment;

  private ListcontenttBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout listdetails,
      @NonNull FrameLayout listfragment) {
    this.rootView = rootView;
    this.listdetails = listdetails;
    this.listfragment = listfragment;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListcontenttBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListcontenttBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must not be null, because addView is called on it right
    // after inflation.
    View root = inflater.inflate(R.layout.listcontentt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListcontenttBinding bind(@NonNull View rootView) {
    // id keeps the first required view that could not be found, for the error message.
    int id;
    missingId: {
      // listdetails is checked before listfragment, so if both are absent the message names
      // listdetails.
      id = R.id.listdetails;
      FrameLayout listdetails = ViewBindings.findChildViewById(rootView, id);
      if (listdetails == null) {
        break missingId;
      }

      id = R.id.listfragment;
      FrameLayout listfragment = ViewBindings.findChildViewById(rootView, id);
      if (listfragment == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new ListcontenttBinding((LinearLayout) rootView, listdetails, listfragment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
