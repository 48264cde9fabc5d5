/*
 * Binds the treelist layout, whose root is a CoordinatorLayout, to eleven typed child views. These
 * are three RelativeLayout or LinearLayout containers, three ImageViews, a SwitchCompat, a
 * FloatingActionButton, a TextView, a ListView and a ProgressBar. inflate builds the tree and
 * passes it to bind, which resolves the ids one after another in the same order as the constructor
 * parameters. The first id that cannot be found stops the lookup and is reported in the exception,
 * so an instance either holds every view or is never created.
 */
package com.briderio.trenotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briderio.trenotes.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class TreelistBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * RootLayout is a child looked up by id and is distinct from the private rootView that bind
   * receives. Its capitalised name matches the resource id R.id.RootLayout.
   */
  @NonNull
  public final RelativeLayout RootLayout;

  @NonNull
  public final ImageView dropdown;

  /**
   * entryBtnImage and entrybtn come from separate ids that differ in more than case, and they are
   * different view types: an ImageView and a SwitchCompat.
   */
  @NonNull
  public final ImageView entryBtnImage;

  @NonNull
  public final SwitchCompat entrybtn;

  @NonNull
  public final FloatingActionButton fab;

  /**
   * headerImg, headerLayout and headerText take their camel-case names from the ids header_img,
   * header_layout and header_text.
   */
  @NonNull
  public final ImageView headerImg;

  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final ListView itemlist;

  @NonNull
  public final ProgressBar prgbar;

  @NonNull
  public final LinearLayout titlelayout;

  private TreelistBinding(@NonNull CoordinatorLayout rootView, @NonNull RelativeLayout RootLayout,
      @NonNull ImageView dropdown, @NonNull ImageView entryBtnImage, @NonNull SwitchCompat entrybtn,
      @NonNull FloatingActionButton fab, @NonNull ImageView headerImg,
      @NonNull RelativeLayout headerLayout, @NonNull TextView headerText, @NonNull ListView itemlist,
      @NonNull ProgressBar prgbar, @NonNull LinearLayout titlelayout) {
    this.rootView = rootView;
    this.RootLayout = RootLayout;
    this.dropdown = dropdown;
    this.entryBtnImage = entryBtnImage;
    this.entrybtn = entrybtn;
    this.fab = fab;
    this.headerImg = headerImg;
    this.headerLayout = headerLayout;
    this.headerText = headerText;
    this.itemlist = itemlist;
    this.prgbar = prgbar;
    this.titlelayout = titlelayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TreelistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TreelistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false, so the inflater returns the layout's own root, which
    // bind expects to be the CoordinatorLayout. Attaching is done by hand afterwards and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.treelist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TreelistBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.RootLayout;
      RelativeLayout RootLayout = ViewBindings.findChildViewById(rootView, id);
      if (RootLayout == null) {
        break missingId;
      }

      id = R.id.dropdown;
      ImageView dropdown = ViewBindings.findChildViewById(rootView, id);
      if (dropdown == null) {
        break missingId;
      }

      id = R.id.entryBtnImage;
      ImageView entryBtnImage = ViewBindings.findChildViewById(rootView, id);
      if (entryBtnImage == null) {
        break missingId;
      }

      id = R.id.entrybtn;
      SwitchCompat entrybtn = ViewBindings.findChildViewById(rootView, id);
      if (entrybtn == null) {
        break missingId;
      }

      // The fab id is also bound in TemplatesBinding, there as an ExtendedFloatingActionButton.
      // Each binding looks up ids only within its own root, so the shared id name does not clash.
      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.header_img;
      ImageView headerImg = ViewBindings.findChildViewById(rootView, id);
      if (headerImg == null) {
        break missingId;
      }

      id = R.id.header_layout;
      RelativeLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.header_text;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.itemlist;
      ListView itemlist = ViewBindings.findChildViewById(rootView, id);
      if (itemlist == null) {
        break missingId;
      }

      id = R.id.prgbar;
      ProgressBar prgbar = ViewBindings.findChildViewById(rootView, id);
      if (prgbar == null) {
        break missingId;
      }

      id = R.id.titlelayout;
      LinearLayout titlelayout = ViewBindings.findChildViewById(rootView, id);
      if (titlelayout == null) {
        break missingId;
      }

      // Casting to CoordinatorLayout throws ClassCastException if bind is called on a view of
      // another type, even after all eleven children were found.
      return new TreelistBinding((CoordinatorLayout) rootView, RootLayout, dropdown, entryBtnImage,
          entrybtn, fab, headerImg, headerLayout, headerText, itemlist, prgbar, titlelayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
