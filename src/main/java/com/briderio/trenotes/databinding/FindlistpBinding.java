/*
 * Binds the findlistp layout, whose RelativeLayout root must contain a list view with id findlist
 * and a progress bar with id prgbar. inflate builds the tree and delegates to bind, which checks
 * both views in that order and throws a NullPointerException naming the first one absent.
 */
package com.briderio.trenotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briderio.trenotes.R;

public final class FindlistpBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView findlist;

  @NonNull
  public final ProgressBar prgbar;

  private FindlistpBinding(@NonNull RelativeLayout rootView, @NonNull ListView findlist,
      @NonNull ProgressBar prgbar) {
    this.rootView = rootView;
    this.findlist = findlist;
    this.prgbar = prgbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FindlistpBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent layout parameters and stays detached, so the caller
    // must place getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FindlistpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment happens after inflation so the returned binding wraps this layout's root; a null
    // parent with attachToParent true fails in addView.
    View root = inflater.inflate(R.layout.findlistp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FindlistpBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // If findlist is missing, the break fires with id equal to R.id.findlist and prgbar is not
    // searched.
    missingId: {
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

      return new FindlistpBinding((RelativeLayout) rootView, findlist, prgbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
