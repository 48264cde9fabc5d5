/*
 * Binds the mdaddlink layout to public typed fields: a RelativeLayout root with two Material
 * TextInputLayouts, two TextInputEditTexts, an ImageButton and two Buttons. inflate inflates the
 * layout and forwards the root to bind. bind resolves the seven children by id in the order
 * written and either returns a complete instance or throws a NullPointerException naming the first
 * unresolved id.
 */
package com.briderio.trenotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briderio.trenotes.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class MdaddlinkBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The capitalized name matches the resource id R.id.NameEdit, which bind looks up under exactly
   * this spelling.
   */
  @NonNull
  public final TextInputEditText NameEdit;

  @NonNull
  public final TextInputEditText linkedit;

  @NonNull
  public final TextInputLayout linklayout;

  @NonNull
  public final ImageButton morebtn;

  @NonNull
  public final TextInputLayout namelayout;

  @NonNull
  public final Button pickfilebtn;

  @NonNull
  public final Button pickitembtn;

  private MdaddlinkBinding(@NonNull RelativeLayout rootView, @NonNull TextInputEditText NameEdit,
      @NonNull TextInputEditText linkedit, @NonNull TextInputLayout linklayout,
      @NonNull ImageButton morebtn, @NonNull TextInputLayout namelayout,
      @NonNull Button pickfilebtn, @NonNull Button pickitembtn) {
    this.rootView = rootView;
    this.NameEdit = NameEdit;
    this.linkedit = linkedit;
    this.linklayout = linklayout;
    this.morebtn = morebtn;
    this.namelayout = namelayout;
    this.pickfilebtn = pickfilebtn;
    this.pickitembtn = pickitembtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MdaddlinkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MdaddlinkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs layout params at inflation; attachment, if requested, happens
    // through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.mdaddlink, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MdaddlinkBinding bind(@NonNull View rootView) {
    // id keeps the first required view that could not be found, for the error message.
    int id;
    missingId: {
      // NameEdit is looked up first, so when several ids are absent the message names NameEdit.
      // For example, if NameEdit and pickitembtn are both missing, only NameEdit is reported.
      id = R.id.NameEdit;
      TextInputEditText NameEdit = ViewBindings.findChildViewById(rootView, id);
      if (NameEdit == null) {
        break missingId;
      }

      id = R.id.linkedit;
      TextInputEditText linkedit = ViewBindings.findChildViewById(rootView, id);
      if (linkedit == null) {
        break missingId;
      }

      id = R.id.linklayout;
      // If the view under linklayout is of another type, the assignment throws ClassCastException
      // instead of reaching the null check.
      TextInputLayout linklayout = ViewBindings.findChildViewById(rootView, id);
      if (linklayout == null) {
        break missingId;
      }

      id = R.id.morebtn;
      ImageButton morebtn = ViewBindings.findChildViewById(rootView, id);
      if (morebtn == null) {
        break missingId;
      }

      id = R.id.namelayout;
      TextInputLayout namelayout = ViewBindings.findChildViewById(rootView, id);
      if (namelayout == null) {
        break missingId;
      }

      id = R.id.pickfilebtn;
      Button pickfilebtn = ViewBindings.findChildViewById(rootView, id);
      if (pickfilebtn == null) {
        break missingId;
      }

      id = R.id.pickitembtn;
      Button pickitembtn = ViewBindings.findChildViewById(rootView, id);
      if (pickitembtn == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null; the root must be a RelativeLayout for
      // the cast.
      return new MdaddlinkBinding((RelativeLayout) rootView, NameEdit, linkedit, linklayout,
          morebtn, namelayout, pickfilebtn, pickitembtn);
    }
    // id still holds the value set just before the failed lookup, so the resource name matches the
    // view that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
