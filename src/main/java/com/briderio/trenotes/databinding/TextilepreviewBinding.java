/*
 * Binds the textilepreview layout, exposing its WebView as editView over a LinearLayout root. An
 * instance is built only through inflate or bind, and bind throws unless the WebView is present.
 */
package com.briderio.trenotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briderio.trenotes.R;

public final class TextilepreviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The field name is the camel-case form of the resource id edit_view used in bind.
   */
  @NonNull
  public final WebView editView;

  private TextilepreviewBinding(@NonNull LinearLayout rootView, @NonNull WebView editView) {
    this.rootView = rootView;
    this.editView = editView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextilepreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TextilepreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.textilepreview, parent, false);
    // A true attachToParent adds the root to parent here. With a null parent that call throws, so
    // attaching requires a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextilepreviewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.edit_view;
      WebView editView = ViewBindings.findChildViewById(rootView, id);
      if (editView == null) {
        break missingId;
      }

      return new TextilepreviewBinding((LinearLayout) rootView, editView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is a NullPointerException carrying the resource name of the missing id, for
    // example com.briderio.trenotes:id/edit_view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
