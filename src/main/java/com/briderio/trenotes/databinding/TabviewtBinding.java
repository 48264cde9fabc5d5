/*
 * Holds typed references to the views of the tabviewt layout: a LinearLayout root with the
 * FrameLayout groupdetails, the ViewPager2 pager and the TabLayout tablayout. Both inflate
 * overloads end in bind. bind resolves each id under the root and either returns a complete
 * instance or throws, so every public field is set once and is never null.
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
import androidx.viewpager2.widget.ViewPager2;

import com.briderio.trenotes.R;
import com.google.android.material.tabs.TabLayout;

public final class TabviewtBinding implements ViewBinding {
  /**
   * The root stays private and is exposed through getRoot. It is typed as LinearLayout because
   * bind casts the inflated root to that class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout groupdetails;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final TabLayout tablayout;

  private TabviewtBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout groupdetails,
      @NonNull ViewPager2 pager, @NonNull TabLayout tablayout) {
    this.rootView = rootView;
    this.groupdetails = groupdetails;
    this.pager = pager;
    this.tablayout = tablayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabviewtBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabviewtBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The layout is always inflated unattached, though passing parent still lets the root get
    // layout params built from that parent. When attachToParent is true, parent must be non-null
    // or the addView call below throws.
    View root = inflater.inflate(R.layout.tabviewt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabviewtBinding bind(@NonNull View rootView) {
    // id always holds the most recent lookup, so after a break it names the view that was missing.
    int id;
    missingId: {
      id = R.id.groupdetails;
      FrameLayout groupdetails = ViewBindings.findChildViewById(rootView, id);
      if (groupdetails == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.tablayout;
      TabLayout tablayout = ViewBindings.findChildViewById(rootView, id);
      if (tablayout == null) {
        break missingId;
      }

      return new TabviewtBinding((LinearLayout) rootView, groupdetails, pager, tablayout);
    }
    // For a missing pager, getResourceName gives a string such as com.briderio.trenotes:id/pager,
    // which becomes the end of the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
