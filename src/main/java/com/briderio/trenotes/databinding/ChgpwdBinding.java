/*
 * Binds the chgpwd layout: three TextInputEditText fields and three TextInputLayout containers
 * under a LinearLayout root. Callers either inflate through inflate or pass an existing root to
 * bind. bind resolves six children by id and throws if any is absent. The root appears twice:
 * privately as rootView, which getRoot returns, and publicly as RootLayout.
 */
package com.briderio.trenotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briderio.trenotes.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ChgpwdBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView, taken by casting the root instead of by an id lookup.
   */
  @NonNull
  public final LinearLayout RootLayout;

  @NonNull
  public final TextInputEditText curPwdEdit;

  @NonNull
  public final TextInputLayout curView01;

  @NonNull
  public final TextInputEditText newPwdEdit01;

  @NonNull
  public final TextInputEditText newPwdEdit02;

  @NonNull
  public final TextInputLayout newView01;

  @NonNull
  public final TextInputLayout newView02;

  private ChgpwdBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout RootLayout,
      @NonNull TextInputEditText curPwdEdit, @NonNull TextInputLayout curView01,
      @NonNull TextInputEditText newPwdEdit01, @NonNull TextInputEditText newPwdEdit02,
      @NonNull TextInputLayout newView01, @NonNull TextInputLayout newView02) {
    this.rootView = rootView;
    this.RootLayout = RootLayout;
    this.curPwdEdit = curPwdEdit;
    this.curView01 = curView01;
    this.newPwdEdit01 = newPwdEdit01;
    this.newPwdEdit02 = newPwdEdit02;
    this.newView01 = newView01;
    this.newView02 = newView02;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChgpwdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChgpwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached but with the parent keeps the parent's layout params and makes the
    // returned view the layout root. The explicit addView then requires parent to be non-null.
    View root = inflater.inflate(R.layout.chgpwd, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChgpwdBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a LinearLayout throws
      // ClassCastException before a missing child could be reported.
      LinearLayout RootLayout = (LinearLayout) rootView;

      // From here, id is set before each search, and a null result breaks with id naming that
      // view. If newPwdEdit02 is missing, the message names it and the last two lookups never run.
      id = R.id.curPwdEdit;
      TextInputEditText curPwdEdit = ViewBindings.findChildViewById(rootView, id);
      if (curPwdEdit == null) {
        break missingId;
      }

      id = R.id.curView01;
      TextInputLayout curView01 = ViewBindings.findChildViewById(rootView, id);
      if (curView01 == null) {
        break missingId;
      }

      id = R.id.newPwdEdit01;
      TextInputEditText newPwdEdit01 = ViewBindings.findChildViewById(rootView, id);
      if (newPwdEdit01 == null) {
        break missingId;
      }

      id = R.id.newPwdEdit02;
      TextInputEditText newPwdEdit02 = ViewBindings.findChildViewById(rootView, id);
      if (newPwdEdit02 == null) {
        break missingId;
      }

      id = R.id.newView01;
      TextInputLayout newView01 = ViewBindings.findChildViewById(rootView, id);
      if (newView01 == null) {
        break missingId;
      }

      id = R.id.newView02;
      TextInputLayout newView02 = ViewBindings.findChildViewById(rootView, id);
      if (newView02 == null) {
        break missingId;
      }

      return new ChgpwdBinding((LinearLayout) rootView, RootLayout, curPwdEdit, curView01,
          newPwdEdit01, newPwdEdit02, newView01, newView02);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
