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

/**
 * A view binding class for the layout recentfileitem.xml.
 * <p>
 * Layout: recentfileitem.xml
 * <p>
 * UI elements:
 * <ul>
 * <li>@+id/date -> date
 * <li>@+id/imageView01 -> imageView01
 * <li>@+id/name -> name
 * <li>@+id/popup -> popup
 * </ul>
 */
public final class RecentfileitemBinding implements ViewBinding {

  /** The root view of this binding. */
  @NonNull
  private final RelativeLayout rootView;
  /** UI element @+id/date. */
  @NonNull
  public final TextView date;
  /** UI element @+id/imageView01. */
  @NonNull
  public final ImageView imageView01;
  /** UI element @+id/name. */
  @NonNull
  public final TextView name;
  /** UI element @+id/popup. */
  @NonNull
  public final ImageView popup;

  /**
   * Private so that only bind, after finding all four views, creates an instance.
   */
  private RecentfileitemBinding(@NonNull RelativeLayout rootView, @NonNull TextView date,
      @NonNull ImageView imageView01, @NonNull TextView name, @NonNull ImageView popup) {
    this.rootView = rootView;
    this.date = date;
    this.imageView01 = imageView01;
    this.name = name;
    this.popup = popup;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates {@link RecentfileitemBinding} without a parent.
   *
   * @param inflater  The inflater to be used for inflating views.
   */
  @NonNull
  public static RecentfileitemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so no container layout params and no attaching.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates {@link RecentfileitemBinding} from the given parent.
   *
   * @param inflater  The inflater to be used for inflating views.
   * @param parent  The parent that the inflated views will be attached to. May be {@code null}.
   * @param attachToParent  Whether the inflated views will be attached to the {@code parent}.
   */
  @NonNull
  public static RecentfileitemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used for layout params only; the inflater never attaches here.
    View root = inflater.inflate(R.layout.recentfileitem, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds an already inflated {@link View} to a new {@link RecentfileitemBinding}.
   *
   * @param rootView  The inflated root view, which is used to bind the binding class in code.
   * @return The binding.
   */
  @NonNull
  public static RecentfileitemBinding bind(@NonNull View rootView) {
    // Reused for each lookup so the exception names whichever view was missing.
    int id;

    // UI element with ID @+id/date
    id = R.id.date;
    // A view with this id of a class other than TextView makes the assignment throw
    // ClassCastException.
    TextView date = ViewBindings.findChildViewById(rootView, id);
    if (date == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // UI element with ID @+id/imageView01
    id = R.id.imageView01;
    // Shares its id with RecentfileheaderBinding; the search stays under this rootView, so the
    // header's view is never picked up.
    ImageView imageView01 = ViewBindings.findChildViewById(rootView, id);
    if (imageView01 == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // UI element with ID @+id/name
    id = R.id.name;
    TextView name = ViewBindings.findChildViewById(rootView, id);
    if (name == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // UI element with ID @+id/popup
    id = R.id.popup;
    ImageView popup = ViewBindings.findChildViewById(rootView, id);
    if (popup == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      // Lookups run in a fixed order and stop at the first missing view.
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // Throws ClassCastException unless the given root is a RelativeLayout.
    return new RecentfileitemBinding((RelativeLayout) rootView, date, imageView01, name, popup);
  }
}
