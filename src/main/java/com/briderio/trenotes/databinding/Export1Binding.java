/*
 * Binds the export1 layout: inflate builds its view tree, optionally adds it to a parent and
 * passes the root to bind. bind finds the check box, the radio group and its two radio buttons by
 * id, and throws on the first one absent. The result holds direct references to those views, so
 * callers need no further id lookups.
 */
package com.briderio.trenotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briderio.trenotes.R;

public final class Export1Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox delAfter;

  @NonNull
  public final RadioGroup exportGrp;

  @NonNull
  public final RadioButton radioButton01;

  @NonNull
  public final RadioButton radioButton02;

  private Export1Binding(@NonNull RelativeLayout rootView, @NonNull CheckBox delAfter,
      @NonNull RadioGroup exportGrp, @NonNull RadioButton radioButton01,
      @NonNull RadioButton radioButton02) {
    this.rootView = rootView;
    this.delAfter = delAfter;
    this.exportGrp = exportGrp;
    this.radioButton01 = radioButton01;
    this.radioButton02 = radioButton02;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Export1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Export1Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater is never told to attach here, so bind always gets the layout's own root;
    // attaching is done by hand below. With attachToParent true, parent must be non-null or
    // addView throws.
    View root = inflater.inflate(R.layout.export1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Export1Binding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A break skips the return with id still set to the failed lookup; if radioButton01 is
    // missing, id is R.id.radioButton01 and radioButton02 is never searched.
    missingId: {
      id = R.id.delAfter;
      CheckBox delAfter = ViewBindings.findChildViewById(rootView, id);
      if (delAfter == null) {
        break missingId;
      }

      id = R.id.exportGrp;
      RadioGroup exportGrp = ViewBindings.findChildViewById(rootView, id);
      if (exportGrp == null) {
        break missingId;
      }

      id = R.id.radioButton01;
      RadioButton radioButton01 = ViewBindings.findChildViewById(rootView, id);
      if (radioButton01 == null) {
        break missingId;
      }

      id = R.id.radioButton02;
      RadioButton radioButton02 = ViewBindings.findChildViewById(rootView, id);
      if (radioButton02 == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a RelativeLayout.
      return new Export1Binding((RelativeLayout) rootView, delAfter, exportGrp, radioButton01,
          radioButton02);
    }
    // getResourceName turns the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
