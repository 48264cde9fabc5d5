/*
 * Binds the markdownedit layout to typed fields: a LinearLayout root holding eleven ImageButtons,
 * an EditText, a HorizontalScrollView and two nested layouts represented by DlgtoolbarBinding and
 * ItemheaderBinding. inflate creates the root and delegates to bind, which resolves each id in a
 * fixed sequence and stops at the first one that cannot be found. For the two nested layouts, bind
 * first finds the container view and then hands it to that binding's own bind, so a failure inside
 * either nested binding also aborts this one. An instance is built only when all fifteen
 * references resolve.
 */
package com.briderio.trenotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briderio.trenotes.R;

public final class MarkdowneditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton boldbtn;

  @NonNull
  public final ImageButton codebtn;

  @NonNull
  public final ImageButton colourbtn;

  /**
   * Holds the nested binding for the view found under the dlgtoolbar id, not the raw View, so that
   * view's children are reached through this object.
   */
  @NonNull
  public final DlgtoolbarBinding dlgtoolbar;

  @NonNull
  public final ImageButton headingbtn;

  @NonNull
  public final ImageButton highlightbtn;

  @NonNull
  public final ImageButton hrbtn;

  @NonNull
  public final ImageButton italicbtn;

  /**
   * Like dlgtoolbar, this is a nested binding that wraps the view found under the itemheader id.
   */
  @NonNull
  public final ItemheaderBinding itemheader;

  @NonNull
  public final ImageButton linkbtn;

  @NonNull
  public final ImageButton picbtn;

  @NonNull
  public final ImageButton striekoutbtn;

  @NonNull
  public final ImageButton tablebtn;

  @NonNull
  public final EditText textedit;

  @NonNull
  public final HorizontalScrollView toolbarview;

  private MarkdowneditBinding(@NonNull LinearLayout rootView, @NonNull ImageButton boldbtn,
      @NonNull ImageButton codebtn, @NonNull ImageButton colourbtn,
      @NonNull DlgtoolbarBinding dlgtoolbar, @NonNull ImageButton headingbtn,
      @NonNull ImageButton highlightbtn, @NonNull ImageButton hrbtn,
      @NonNull ImageButton italicbtn, @NonNull ItemheaderBinding itemheader,
      @NonNull ImageButton linkbtn, @NonNull ImageButton picbtn,
      @NonNull ImageButton striekoutbtn, @NonNull ImageButton tablebtn, @NonNull EditText textedit,
      @NonNull HorizontalScrollView toolbarview) {
    this.rootView = rootView;
    this.boldbtn = boldbtn;
    this.codebtn = codebtn;
    this.colourbtn = colourbtn;
    this.dlgtoolbar = dlgtoolbar;
    this.headingbtn = headingbtn;
    this.highlightbtn = highlightbtn;
    this.hrbtn = hrbtn;
    this.italicbtn = italicbtn;
    this.itemheader = itemheader;
    this.linkbtn = linkbtn;
    this.picbtn = picbtn;
    this.striekoutbtn = striekoutbtn;
    this.tablebtn = tablebtn;
    this.textedit = textedit;
    this.toolbarview = toolbarview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MarkdowneditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MarkdowneditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so layout params come from parent while the addView below
    // decides attachment. A true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.markdownedit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MarkdowneditBinding bind(@NonNull View rootView) {
    // id keeps the first required view that could not be found, for the error message.
    int id;
    // Lookups follow the order of the statements below. If both boldbtn and textedit are absent,
    // id still holds boldbtn when the block breaks, so only boldbtn is reported.
    missingId: {
      id = R.id.boldbtn;
      ImageButton boldbtn = ViewBindings.findChildViewById(rootView, id);
      if (boldbtn == null) {
        break missingId;
      }

      id = R.id.codebtn;
      ImageButton codebtn = ViewBindings.findChildViewById(rootView, id);
      if (codebtn == null) {
        break missingId;
      }

      id = R.id.colourbtn;
      ImageButton colourbtn = ViewBindings.findChildViewById(rootView, id);
      if (colourbtn == null) {
        break missingId;
      }

      id = R.id.dlgtoolbar;
      // Typed as a plain View because only its presence is checked here; the nested binding does
      // its own checks on its children.
      View dlgtoolbar = ViewBindings.findChildViewById(rootView, id);
      if (dlgtoolbar == null) {
        break missingId;
      }
      // Any exception thrown by the nested bind leaves this method at once, before the remaining
      // ids are looked up, and does not pass through the missing-id message below.
      DlgtoolbarBinding binding_dlgtoolbar = DlgtoolbarBinding.bind(dlgtoolbar);

      id = R.id.headingbtn;
      ImageButton headingbtn = ViewBindings.findChildViewById(rootView, id);
      if (headingbtn == null) {
        break missingId;
      }

      id = R.id.highlightbtn;
      ImageButton highlightbtn = ViewBindings.findChildViewById(rootView, id);
      if (highlightbtn == null) {
        break missingId;
      }

      id = R.id.hrbtn;
      ImageButton hrbtn = ViewBindings.findChildViewById(rootView, id);
      if (hrbtn == null) {
        break missingId;
      }

      id = R.id.italicbtn;
      ImageButton italicbtn = ViewBindings.findChildViewById(rootView, id);
      if (italicbtn == null) {
        break missingId;
      }

      id = R.id.itemheader;
      View itemheader = ViewBindings.findChildViewById(rootView, id);
      if (itemheader == null) {
        break missingId;
      }
      ItemheaderBinding binding_itemheader = ItemheaderBinding.bind(itemheader);

      id = R.id.linkbtn;
      ImageButton linkbtn = ViewBindings.findChildViewById(rootView, id);
      if (linkbtn == null) {
        break missingId;
      }

      id = R.id.picbtn;
      ImageButton picbtn = ViewBindings.findChildViewById(rootView, id);
      if (picbtn == null) {
        break missingId;
      }

      id = R.id.striekoutbtn;
      ImageButton striekoutbtn = ViewBindings.findChildViewById(rootView, id);
      if (striekoutbtn == null) {
        break missingId;
      }

      id = R.id.tablebtn;
      ImageButton tablebtn = ViewBindings.findChildViewById(rootView, id);
      if (tablebtn == null) {
        break missingId;
      }

      id = R.id.textedit;
      // findChildViewById is generic, so if the view under this id is not an EditText, the
      // implicit cast on assignment throws ClassCastException instead of returning null.
      EditText textedit = ViewBindings.findChildViewById(rootView, id);
      if (textedit == null) {
        break missingId;
      }

      id = R.id.toolbarview;
      HorizontalScrollView toolbarview = ViewBindings.findChildViewById(rootView, id);
      if (toolbarview == null) {
        break missingId;
      }

      // The root cast requires a LinearLayout.
      return new MarkdowneditBinding((LinearLayout) rootView, boldbtn, codebtn, colourbtn,
          binding_dlgtoolbar, headingbtn, highlightbtn, hrbtn, italicbtn, binding_itemheader,
          linkbtn, picbtn, striekoutbtn, tablebtn, textedit, toolbarview);
    }
    // Turns the numeric id into its resource name for the message, so the error reads as
    // package:id/name instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
