/*
 * Binds the findlistt layout, whose LinearLayout root must hold a FrameLayout, a list view and a
 * progress bar. inflate builds the tree and passes its root to bind, which finds finddetails,
 * findlist and prgbar in that order, throwing on the first absent and otherwise keeping references
 * to all three. findlist and prgbar use the same id names as in findlistp, so both layouts expose
 * the list and progress views under the same ids.
 */
package com.briderio.trenotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briderio.trenotes.R;

public final class FindlisttBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout finddetails;

  @NonNull
  public final ListView findlist;

  @NonNull
  public final ProgressBar prgbar;

  private FindlisttBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout finddetails,
      @NonNull ListView findlist, @NonNull ProgressBar prgbar) {
    this.rootView = rootView;
    this.finddetails = finddetails;
    this.findlist = findlist;
    this.prgbar = prgbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FindlisttBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FindlisttBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, so bind receives this layout's root; with
    // attachToParent true the parent must be non-null.
    View root = inflater.inflate(R.layout.findlistt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FindlisttBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out with id naming it, so a missing finddetails stops the search
    // before findlist is looked up.
    missingId: {
      id = R.id.finddetails;
      FrameLayout finddetails = ViewBindings.findChildViewById(rootView, id);
      if (finddetails == null) {
        break missingId;
      }

      id = R.id.findlist;
      ListView findlist = ViewBindings.findChildViewById(rootView, id);
      if (findlist == null) {
        break missingId;
      }

      id = R.id.prgbar;
      ProgressBar prgbar = ViewBindings.findChildViewById(rootView, id);
      if (prgbar == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root, unlike findlistp, whose root is a RelativeLayout.
      return new FindlisttBinding((LinearLayout) rootView, finddetails, findlist, prgbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
