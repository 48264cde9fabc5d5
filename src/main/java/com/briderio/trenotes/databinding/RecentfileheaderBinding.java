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
 * A view binding class for the layout recentfileheader.xml.
 * <p>
 * Layout: recentfileheader.xml
 * <p>
 * UI elements:
 * <ul>
 * <li>@+id/headerText -> headerText
 * <li>@+id/imageView01 -> imageView01
 * </ul>
 */
public final class RecentfileheaderBinding implements ViewBinding {

  /** The root view of this binding. */
  @NonNull
  private final RelativeLayout rootView;
  /** UI element @+id/headerText. */
  @NonNull
  public final TextView headerText;
  /** UI element @+id/imageView01. */
  @NonNull
  public final ImageView imageView01;

  /**
   * Private so that instances exist only after bind has found both views.
   */
  private RecentfileheaderBinding(@NonNull RelativeLayout rootView, @NonNull TextView headerText,
      @NonNull ImageView imageView01) {
    this.rootView = rootView;
    this.headerText = headerText;
    this.imageView01 = imageView01;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates {@link RecentfileheaderBinding} without a parent.
   *
   * @param inflater  The inflater to be used for inflating views.
   */
  @NonNull
  public static RecentfileheaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates {@link RecentfileheaderBinding} from the given parent.
   *
   * @param inflater  The inflater to be used for inflating views.
   * @param parent  The parent that the inflated views will be attached to. May be {@code null}.
   * @param attachToParent  Whether the inflated views will be attached to the {@code parent}.
   */
  @NonNull
  public static RecentfileheaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; attaching happens below, if asked.
    View root = inflater.inflate(R.layout.recentfileheader, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds an already inflated {@link View} to a new {@link RecentfileheaderBinding}.
   *
   * @param rootView  The inflated root view, which is used to bind the binding class in code.
   * @return The binding.
   */
  @NonNull
  public static RecentfileheaderBinding bind(@NonNull View rootView) {
    // id carries the id being looked up so the error message names the missing view.
    int id;

    // UI element with ID @+id/headerText
    id = R.id.headerText;
    TextView headerText = ViewBindings.findChildViewById(rootView, id);
    if (headerText == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // UI element with ID @+id/imageView01
    id = R.id.imageView01;
    // The same id also appears in RecentfileitemBinding; each binding searches only under its own
    // root, so the two do not collide.
    ImageView imageView01 = ViewBindings.findChildViewById(rootView, id);
    if (imageView01 == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // The root must be a RelativeLayout, or this cast throws ClassCastException.
    return new RecentfileheaderBinding((RelativeLayout) rootView, headerText, imageView01);
  }
}
