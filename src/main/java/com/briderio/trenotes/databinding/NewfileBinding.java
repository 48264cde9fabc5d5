/*
 * Binds the newfile layout, a LinearLayout root with a TextInputEditText, a RadioGroup and two
 * RadioButtons, to typed fields. Both inflate overloads end in bind, which finds the four children
 * by id. At the first miss it breaks out of the labeled block and throws a NullPointerException
 * carrying that id's resource name.
 */
package com.briderio.trenotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briderio.trenotes.R;
import com.google.android.material.textfield.TextInputEditText;

public final class NewfileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton markdown;

  @NonNull
  public final TextInputEditText nameedit;

  /**
   * The RadioGroup and the two RadioButtons are bound as independent fields; bind checks each id
   * separately and does not verify that the buttons sit inside the group.
   */
  @NonNull
  public final RadioGroup notetype;

  @NonNull
  public final RadioButton plaintext;

  private NewfileBinding(@NonNull LinearLayout rootView, @NonNull RadioButton markdown,
      @NonNull TextInputEditText nameedit, @NonNull RadioGroup notetype,
      @NonNull RadioButton plaintext) {
    this.rootView = rootView;
    this.markdown = markdown;
    this.nameedit = nameedit;
    this.notetype = notetype;
    this.plaintext = plaintext;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // A true attachToParent requires a non-null parent, since addView is invoked on it after
    // inflation.
    View root = inflater.inflate(R.layout.newfile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewfileBinding bind(@NonNull View rootView) {
    // id keeps the first required view that could not be found, for the error message.
    int id;
    missingId: {
      // markdown is checked before nameedit, notetype and plaintext, and this order decides which
      // id is reported when more than one is missing.
      id = R.id.markdown;
      RadioButton markdown = ViewBindings.findChildViewById(rootView, id);
      if (markdown == null) {
        break missingId;
      }

      id = R.id.nameedit;
      TextInputEditText nameedit = ViewBindings.findChildViewById(rootView, id);
      if (nameedit == null) {
        break missingId;
      }

      id = R.id.notetype;
      RadioGroup notetype = ViewBindings.findChildViewById(rootView, id);
      if (notetype == null) {
        break missingId;
      }

      id = R.id.plaintext;
      RadioButton plaintext = ViewBindings.findChildViewById(rootView, id);
      if (plaintext == null) {
        break missingId;
      }

      // Fails with ClassCastException if the root is not a LinearLayout.
      return new NewfileBinding((LinearLayout) rootView, markdown, nameedit, notetype, plaintext);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
