/*
 * Binds the imglist layout, a LinearLayout holding a grid view with id imglist. inflate builds the
 * tree and passes it to bind, which finds the grid or throws a NullPointerException naming the
 * missing id.
 */
package com.briderio.trenotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briderio.trenotes.R;

public final class ImglistBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GridView imglist;

  private ImglistBinding(@NonNull LinearLayout rootView, @NonNull GridView imglist) {
    this.rootView = rootView;
    this.imglist = imglist;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImglistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImglistBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attaching is done by hand after inflation so bind wraps this layout's root; with
    // attachToParent true the parent must be non-null.
    View root = inflater.inflate(R.layout.imglist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImglistBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // With one lookup, a break means imglist was not found and id holds R.id.imglist.
    missingId: {
      id = R.id.imglist;
      GridView imglist = ViewBindings.findChildViewById(rootView, id);
      if (imglist == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root.
      return new ImglistBinding((LinearLayout) rootView, imglist);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
