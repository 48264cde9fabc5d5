package com.briderio.trenotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briderio.trenotes.R;

/**
 * A view binding class for the layout setprogress.xml.
 * <p>
 * Layout: setprogress.xml
 * <p>
 * UI elements:
 * <ul>
 * <li>@+id/prgCtrl -> prgCtrl
 * <li>@+id/prgValue -> prgValue
 * <li>@+id/textView01 -> textView01
 * <li>@+id/textView02 -> textView02
 * </ul>
 */
public final class SetprogressBinding implements ViewBinding {

  /** The root view of this binding. */
  @NonNull
  private final RelativeLayout rootView;
  /** UI element @+id/prgCtrl. */
  @NonNull
  public final SeekBar prgCtrl;
  /** UI element @+id/prgValue. */
  @NonNull
  public final TextView prgValue;
  /** UI element @+id/textView01. */
  @NonNull
  public final TextView textView01;
  /** UI element @+id/textView02. */
  @NonNull
  public final TextView textView02;

  /**
   * Private so that only bind creates instances, after finding all four views.
   */
  private SetprogressBinding(@NonNull RelativeLayout rootView, @NonNull SeekBar prgCtrl,
      @NonNull TextView prgValue, @NonNull TextView textView01, @NonNull TextView textView02) {
    this.rootView = rootView;
    this.prgCtrl = prgCtrl;
    this.prgValue = prgValue;
    this.textView01 = textView01;
    this.textView02 = textView02;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates {@link SetprogressBinding} without a parent.
   *
   * @param inflater  The inflater to be used for inflating views.
   */
  @NonNull
  public static SetprogressBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root gets no container layout params and is attached nowhere.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates {@link SetprogressBinding} from the given parent.
   *
   * @param inflater  The inflater to be used for inflating views.
   * @param parent  The parent that the inflated views will be attached to. May be {@code null}.
   * @param attachToParent  Whether the inflated views will be attached to the {@code parent}.
   */
  @NonNull
  public static SetprogressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; the inflater itself never attaches.
    View root = inflater.inflate(R.layout.setprogress, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds an already inflated {@link View} to a new {@link SetprogressBinding}.
   *
   * @param rootView  The inflated root view, which is used to bind the binding class in code.
   * @return The binding.
   */
  @NonNull
  public static SetprogressBinding bind(@NonNull View rootView) {
    // Reused for each lookup so the error message names the view that was missing.
    int id;

    // UI element with ID @+id/prgCtrl
    id = R.id.prgCtrl;
    // A view with this id that is not a SeekBar makes the assignment throw ClassCastException.
    SeekBar prgCtrl = ViewBindings.findChildViewById(rootView, id);
    if (prgCtrl == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // UI element with ID @+id/prgValue
    id = R.id.prgValue;
    // Uses the same id as SetattrBinding; the search stays under this rootView, so the two layouts
    // do not interfere.
    TextView prgValue = ViewBindings.findChildViewById(rootView, id);
    if (prgValue == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // UI element with ID @+id/textView01
    id = R.id.textView01;
    // textView01 and textView02 are both TextViews; swapping them here or in the constructor
    // compiles but binds them to the wrong fields.
    TextView textView01 = ViewBindings.findChildViewById(rootView, id);
    if (textView01 == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // UI element with ID @+id/textView02
    id = R.id.textView02;
    TextView textView02 = ViewBindings.findChildViewById(rootView, id);
    if (textView02 == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // The root here must be a RelativeLayout; the root of the SetattrBinding layout, which shares
    // two ids, would fail this cast.
    return new SetprogressBinding((RelativeLayout) rootView, prgCtrl, prgValue, textView01,
        textView02);
  }
}
