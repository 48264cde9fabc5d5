package com.briderio.trenotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briderio.trenotes.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * A view binding class for the layout promptpwd.xml.
 * <p>
 * Layout: promptpwd.xml
 * <p>
 * UI elements:
 * <ul>
 * <li>@+id/RootLayout -> RootLayout
 * <li>@+id/closebtn -> closebtn
 * <li>@+id/imageView1 -> imageView1
 * <li>@+id/okbtn -> okbtn
 * <li>@+id/pwdedit -> pwdedit
 * <li>@+id/pwdlayout -> pwdlayout
 * </ul>
 */
public final class PromptpwdBinding implements ViewBinding {

  /** The root view of this binding. */
  @NonNull
  private final LinearLayout rootView;
  /** UI element @+id/RootLayout. */
  @NonNull
  public final RelativeLayout RootLayout;
  /** UI element @+id/closebtn. */
  @NonNull
  public final Button closebtn;
  /** UI element @+id/imageView1. */
  @NonNull
  public final ImageView imageView1;
  /** UI element @+id/okbtn. */
  @NonNull
  public final Button okbtn;
  /** UI element @+id/pwdedit. */
  @NonNull
  public final TextInputEditText pwdedit;
  /** UI element @+id/pwdlayout. */
  @NonNull
  public final TextInputLayout pwdlayout;

  /**
   * Private so that only bind creates instances, after all six views were found; no field is ever
   * null.
   */
  private PromptpwdBinding(@NonNull LinearLayout rootView, @NonNull RelativeLayout RootLayout,
      @NonNull Button closebtn, @NonNull ImageView imageView1, @NonNull Button okbtn,
      @NonNull TextInputEditText pwdedit, @NonNull TextInputLayout pwdlayout) {
    this.rootView = rootView;
    this.RootLayout = RootLayout;
    this.closebtn = closebtn;
    this.imageView1 = imageView1;
    this.okbtn = okbtn;
    this.pwdedit = pwdedit;
    this.pwdlayout = pwdlayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates {@link PromptpwdBinding} without a parent.
   *
   * @param inflater  The inflater to be used for inflating views.
   */
  @NonNull
  public static PromptpwdBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root's layout params are not derived from any container.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates {@link PromptpwdBinding} from the given parent.
   *
   * @param inflater  The inflater to be used for inflating views.
   * @param parent  The parent that the inflated views will be attached to. May be {@code null}.
   * @param attachToParent  Whether the inflated views will be attached to the {@code parent}.
   */
  @NonNull
  public static PromptpwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used for layout params only; the inflater never attaches the view itself.
    View root = inflater.inflate(R.layout.promptpwd, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds an already inflated {@link View} to a new {@link PromptpwdBinding}.
   *
   * @param rootView  The inflated root view, which is used to bind the binding class in code.
   * @return The binding.
   */
  @NonNull
  public static PromptpwdBinding bind(@NonNull View rootView) {
    // id is reused for each lookup so the message names the view that was missing at the moment of
    // failure.
    int id;

    // UI element with ID @+id/RootLayout
    id = R.id.RootLayout;
    // Each lookup is typed by its target variable; a view with this id but another class throws
    // ClassCastException instead of returning null.
    RelativeLayout RootLayout = ViewBindings.findChildViewById(rootView, id);
    if (RootLayout == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      // Lookups stop at the first missing view; with several missing, only the first in this order
      // is reported.
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // UI element with ID @+id/closebtn
    id = R.id.closebtn;
    Button closebtn = ViewBindings.findChildViewById(rootView, id);
    if (closebtn == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // UI element with ID @+id/imageView1
    id = R.id.imageView1;
    ImageView imageView1 = ViewBindings.findChildViewById(rootView, id);
    if (imageView1 == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // UI element with ID @+id/okbtn
    id = R.id.okbtn;
    Button okbtn = ViewBindings.findChildViewById(rootView, id);
    if (okbtn == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // UI element with ID @+id/pwdedit
    id = R.id.pwdedit;
    TextInputEditText pwdedit = ViewBindings.findChildViewById(rootView, id);
    if (pwdedit == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // UI element with ID @+id/pwdlayout
    id = R.id.pwdlayout;
    // pwdedit and pwdlayout are found independently; nothing here checks that one sits inside the
    // other.
    TextInputLayout pwdlayout = ViewBindings.findChildViewById(rootView, id);
    if (pwdlayout == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // Throws ClassCastException unless the given root is a LinearLayout.
    return new PromptpwdBinding((LinearLayout) rootView, RootLayout, closebtn, imageView1, okbtn,
        pwdedit, pwdlayout);
  }
}
