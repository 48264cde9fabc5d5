/*
 * Binds the picklist layout, a LinearLayout root with a RelativeLayout, an ImageView, a TextView
 * and a ListView, to typed fields. inflate builds the root and forwards it to bind, which treats
 * the root itself as RootLayout and finds the other four views by id. A missing id ends in a
 * NullPointerException naming it. A root of the wrong type fails earlier with a
 * ClassCastException.
 */
package com.briderio.trenotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briderio.trenotes.R;

public final class PicklistBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as the private rootView, exposed publicly under this name.
   */
  @NonNull
  public final LinearLayout RootLayout;

  @NonNull
  public final ImageView headerImg;

  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final ListView itemList;

  private PicklistBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout RootLayout,
      @NonNull ImageView headerImg, @NonNull RelativeLayout headerLayout,
      @NonNull TextView headerText, @NonNull ListView itemList) {
    this.rootView = rootView;
    this.RootLayout = RootLayout;
    this.headerImg = headerImg;
    this.headerLayout = headerLayout;
    this.headerText = headerText;
    this.itemList = itemList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PicklistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PicklistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.picklist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PicklistBinding bind(@NonNull View rootView) {
    // The cast runs before any lookup, so a root that is not a LinearLayout throws
    // ClassCastException before any missing id could be reported.
    LinearLayout RootLayout = (LinearLayout) rootView;

    // id keeps the first required view that could not be found, for the error message.
    int id;
    missingId: {
      // headerImg is checked first, so if headerImg and itemList are both absent, the error names
      // headerImg.
      id = R.id.headerImg;
      ImageView headerImg = ViewBindings.findChildViewById(rootView, id);
      if (headerImg == null) {
        break missingId;
      }

      id = R.id.headerLayout;
      RelativeLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.headerText;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.itemList;
      ListView itemList = ViewBindings.findChildViewById(rootView, id);
      if (itemList == null) {
        break missingId;
      }

      // rootView is passed twice, once as the root and once as RootLayout, so both fields point to
      // one view.
      return new PicklistBinding((LinearLayout) rootView, RootLayout, headerImg, headerLayout,
          headerText, itemList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
