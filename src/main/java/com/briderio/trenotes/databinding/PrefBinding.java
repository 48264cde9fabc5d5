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

/**
 * A view binding class for the layout pref.xml.
 * <p>
 * Layout: pref.xml
 * <p>
 * UI elements:
 * <ul>
 * <li>@+id/settings -> settings
 * </ul>
 */
public final class PrefBinding implements ViewBinding {

  /** The root view of this binding. */
  @NonNull
  private final LinearLayout rootView;
  /** UI element @+id/settings. */
  @NonNull
  public final FrameLayout settings;

  /**
   * Private so that instances come only from bind, which has already checked every view; the
   * fields are therefore never null.
   */
  private PrefBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout settings) {
    this.rootView = rootView;
    this.settings = settings;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates {@link PrefBinding} without a parent.
   *
   * @param inflater  The inflater to be used for inflating views.
   */
  @NonNull
  public static PrefBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no layout params from a container and is attached
    // nowhere.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates {@link PrefBinding} from the given parent.
   *
   * @param inflater  The inflater to be used for inflating views.
   * @param parent  The parent that the inflated views will be attached to. May be {@code null}.
   * @param attachToParent  Whether the inflated views will be attached to the {@code parent}.
   */
  @NonNull
  public static PrefBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent only supplies layout params for the root here; attaching is always done separately
    // below, never by the inflater.
    View root = inflater.inflate(R.layout.pref, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds an already inflated {@link View} to a new {@link PrefBinding}.
   *
   * @param rootView  The inflated root view, which is used to bind the binding class in code.
   * @return The binding.
   */
  @NonNull
  public static PrefBinding bind(@NonNull View rootView) {
    int id;

    // UI element with ID @+id/settings
    id = R.id.settings;
    // Finds a view with this id under rootView; if its type is not FrameLayout, the assignment
    // throws ClassCastException.
    FrameLayout settings = ViewBindings.findChildViewById(rootView, id);
    if (settings == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // The cast throws ClassCastException unless the given root is a LinearLayout; it runs only
    // after the child lookup has passed.
    return new PrefBinding((LinearLayout) rootView, settings);
  }
}
