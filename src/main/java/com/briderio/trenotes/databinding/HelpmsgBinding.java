/*
 * Binds the helpmsg layout, a LinearLayout holding a text view and a check box. inflate builds the
 * tree and passes it to bind, which finds Msg and then donotshow, throwing on the first one
 * missing.
 */
package com.briderio.trenotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briderio.trenotes.R;

public final class HelpmsgBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView Msg;

  @NonNull
  public final CheckBox donotshow;

  private HelpmsgBinding(@NonNull LinearLayout rootView, @NonNull TextView Msg,
      @NonNull CheckBox donotshow) {
    this.rootView = rootView;
    this.Msg = Msg;
    this.donotshow = donotshow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HelpmsgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HelpmsgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so bind receives this layout's root; attachToParent true then
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.helpmsg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HelpmsgBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // If Msg is missing, id is R.id.Msg at the break and donotshow is not searched; a missing
    // donotshow is reported only after Msg was found.
    missingId: {
      id = R.id.Msg;
      TextView Msg = ViewBindings.findChildViewById(rootView, id);
      if (Msg == null) {
        break missingId;
      }

      id = R.id.donotshow;
      CheckBox donotshow = ViewBindings.findChildViewById(rootView, id);
      if (donotshow == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new HelpmsgBinding((LinearLayout) rootView, Msg, donotshow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
