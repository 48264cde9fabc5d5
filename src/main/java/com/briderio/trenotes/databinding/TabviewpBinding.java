package com.briderio.trenotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.briderio.trenotes.R;
import com.google.android.material.tabs.TabLayout;

/**
 * A view binding class for the layout tabviewp.xml.
 * <p>
 * Layout: tabviewp.xml
 * <p>
 * UI elements:
 * <ul>
 * <li>@+id/pager -> pager
 * <li>@+id/tablayout -> tablayout
 * </ul>
 */
public final class TabviewpBinding implements ViewBinding {

  /** The root view of this binding. */
  @NonNull
  private final LinearLayout rootView;
  /** UI element @+id/pager. */
  @NonNull
  public final ViewPager2 pager;
  /** UI element @+id/tablayout. */
  @NonNull
  public final TabLayout tablayout;

  /**
   * Private so that instances come only from bind, after pager and tablayout were found.
   */
  private TabviewpBinding(@NonNull LinearLayout rootView, @NonNull ViewPager2 pager,
      @NonNull TabLayout tablayout) {
    this.rootView = rootView;
    this.pager = pager;
    this.tablayout = tablayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates {@link TabviewpBinding} without a parent.
   *
   * @param inflater  The inflater to be used for inflating views.
   */
  @NonNull
  public static TabviewpBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root gets no container layout params.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates {@link TabviewpBinding} from the given parent.
   *
   * @param inflater  The inflater to be used for inflating views.
   * @param parent  The parent that the inflated views will be attached to. May be {@code null}.
   * @param attachToParent  Whether the inflated views will be attached to the {@code parent}.
   */
  @NonNull
  public static TabviewpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent is used for layout params only; attaching is done below, never by the inflater.
    View root = inflater.inflate(R.layout.tabviewp, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds an already inflated {@link View} to a new {@link TabviewpBinding}.
   *
   * @param rootView  The inflated root view, which is used to bind the binding class in code.
   * @return The binding.
   */
  @NonNull
  public static TabviewpBinding bind(@NonNull View rootView) {
    int id;

    // UI element with ID @+id/pager
    id = R.id.pager;
    // A view with this id must be a ViewPager2; any other class makes the assignment throw
    // ClassCastException.
    ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
    if (pager == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // UI element with ID @+id/tablayout
    id = R.id.tablayout;
    // Lookups stop at the first missing view, so a missing pager hides a missing tablayout.
    TabLayout tablayout = ViewBindings.findChildViewById(rootView, id);
    if (tablayout == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // Throws ClassCastException unless the given root is a LinearLayout.
    return new TabviewpBinding((LinearLayout) rootView, pager, tablayout);
  }
}
