/*
 * Binds the cateedit layout: an ImageButton, an AutoCompleteTextView, a TextInputLayout and a
 * ListView under a RelativeLayout root. Both inflate overloads hand the inflated tree to bind,
 * which fetches the four children by id in declaration order. bind either returns a complete
 * binding or throws naming the first id not found. It never produces a partly filled instance.
 */
package com.briderio.trenotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briderio.trenotes.R;
import com.google.android.material.textfield.TextInputLayout;

public final class CateeditBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton addbtn;

  @NonNull
  public final AutoCompleteTextView nameedit;

  @NonNull
  public final TextInputLayout namelayout;

  @NonNull
  public final ListView picklist;

  private CateeditBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton addbtn,
      @NonNull AutoCompleteTextView nameedit, @NonNull TextInputLayout namelayout,
      @NonNull ListView picklist) {
    this.rootView = rootView;
    this.addbtn = addbtn;
    this.nameedit = nameedit;
    this.namelayout = namelayout;
    this.picklist = picklist;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CateeditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CateeditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout params; attaching happens separately so bind receives the
    // inflated root. A true attachToParent with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.cateedit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CateeditBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block gives every missing view one exit: break skips the constructor and reaches
    // the throw with id set. For example, id is picklist when only the list is absent.
    missingId: {
      id = R.id.addbtn;
      ImageButton addbtn = ViewBindings.findChildViewById(rootView, id);
      if (addbtn == null) {
        break missingId;
      }

      id = R.id.nameedit;
      AutoCompleteTextView nameedit = ViewBindings.findChildViewById(rootView, id);
      if (nameedit == null) {
        break missingId;
      }

      id = R.id.namelayout;
      TextInputLayout namelayout = ViewBindings.findChildViewById(rootView, id);
      if (namelayout == null) {
        break missingId;
      }

      id = R.id.picklist;
      ListView picklist = ViewBindings.findChildViewById(rootView, id);
      if (picklist == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout fails this cast with ClassCastException.
      return new CateeditBinding((RelativeLayout) rootView, addbtn, nameedit, namelayout, picklist);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
