/*
 * Holds typed references to the views of the aboutdlg layout, so callers reach them without
 * repeated lookups. Both inflate overloads end in bind, and callers can also pass an already
 * inflated root to bind directly. bind looks up each required child by id and throws as soon as
 * one is absent. The root is kept twice: privately as rootView, which getRoot returns, and
 * publicly as rootview.
 */
package com.briderio.trenotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briderio.trenotes.R;

public final class AboutdlgBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView ackview;

  @NonNull
  public final ImageView appicon;

  @NonNull
  public final TextView appname;

  @NonNull
  public final TextView cp;

  @NonNull
  public final TextView demomsg;

  @NonNull
  public final TextView privacylink;

  /**
   * Same object as rootView: bind gets it by casting the root, not by a child lookup, so it is
   * never searched for by id.
   */
  @NonNull
  public final RelativeLayout rootview;

  @NonNull
  public final TextView version;

  @NonNull
  public final TextView weblink;

  private AboutdlgBinding(@NonNull RelativeLayout rootView, @NonNull TextView ackview,
      @NonNull ImageView appicon, @NonNull TextView appname, @NonNull TextView cp,
      @NonNull TextView demomsg, @NonNull TextView privacylink, @NonNull RelativeLayout rootview,
      @NonNull TextView version, @NonNull TextView weblink) {
    this.rootView = rootView;
    this.ackview = ackview;
    this.appicon = appicon;
    this.appname = appname;
    this.cp = cp;
    this.demomsg = demomsg;
    this.privacylink = privacylink;
    this.rootview = rootview;
    this.version = version;
    this.weblink = weblink;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutdlgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutdlgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing a non-null parent while not attaching lets the parent supply layout params.
    // Attaching is done by hand below, so bind always gets the inflated root rather than the
    // parent. If attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.aboutdlg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutdlgBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the last id tried, so a break leaves it naming the first view not found.
    // Lookups run in field order, so if both cp and version are absent, the error names cp.
    missingId: {
      id = R.id.ackview;
      TextView ackview = ViewBindings.findChildViewById(rootView, id);
      if (ackview == null) {
        break missingId;
      }

      id = R.id.appicon;
      ImageView appicon = ViewBindings.findChildViewById(rootView, id);
      if (appicon == null) {
        break missingId;
      }

      id = R.id.appname;
      TextView appname = ViewBindings.findChildViewById(rootView, id);
      if (appname == null) {
        break missingId;
      }

      id = R.id.cp;
      TextView cp = ViewBindings.findChildViewById(rootView, id);
      if (cp == null) {
        break missingId;
      }

      id = R.id.demomsg;
      TextView demomsg = ViewBindings.findChildViewById(rootView, id);
      if (demomsg == null) {
        break missingId;
      }

      id = R.id.privacylink;
      TextView privacylink = ViewBindings.findChildViewById(rootView, id);
      if (privacylink == null) {
        break missingId;
      }

      RelativeLayout rootview = (RelativeLayout) rootView;

      id = R.id.version;
      TextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      id = R.id.weblink;
      TextView weblink = ViewBindings.findChildViewById(rootView, id);
      if (weblink == null) {
        break missingId;
      }

      return new AboutdlgBinding((RelativeLayout) rootView, ackview, appicon, appname, cp, demomsg,
          privacylink, rootview, version, weblink);
    }
    // getResourceName turns the numeric id into a package:type/entry name for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
