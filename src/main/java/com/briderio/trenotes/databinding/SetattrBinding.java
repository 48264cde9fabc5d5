package com.briderio.trenotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briderio.trenotes.R;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;

/**
 * A view binding class for the layout setattr.xml.
 * <p>
 * Layout: setattr.xml
 * <p>
 * UI elements:
 * <ul>
 * <li>@+id/addbtn -> addbtn
 * <li>@+id/apply_child -> applyChild
 * <li>@+id/attr_auto -> attrAuto
 * <li>@+id/attr_bold -> attrBold
 * <li>@+id/attr_category -> attrCategory
 * <li>@+id/attr_colour -> attrColour
 * <li>@+id/attr_due -> attrDue
 * <li>@+id/attr_icon -> attrIcon
 * <li>@+id/attr_italic -> attrItalic
 * <li>@+id/attr_priority -> attrPriority
 * <li>@+id/attr_progress -> attrProgress
 * <li>@+id/attr_show_icon -> attrShowIcon
 * <li>@+id/attr_status_type -> attrStatusType
 * <li>@+id/attr_tag -> attrTag
 * <li>@+id/auto_btn -> autoBtn
 * <li>@+id/boldBtn -> boldBtn
 * <li>@+id/category_btn -> categoryBtn
 * <li>@+id/chipgrp -> chipgrp
 * <li>@+id/def_colour_btn -> defColourBtn
 * <li>@+id/due_date_btn -> dueDateBtn
 * <li>@+id/due_on_btn -> dueOnBtn
 * <li>@+id/imgBtn -> imgBtn
 * <li>@+id/italicBtn -> italicBtn
 * <li>@+id/prgCtrl -> prgCtrl
 * <li>@+id/prgValue -> prgValue
 * <li>@+id/priority -> priority
 * <li>@+id/show_icon_btn -> showIconBtn
 * <li>@+id/status_type -> statusType
 * <li>@+id/tagEdit -> tagEdit
 * <li>@+id/taglayout -> taglayout
 * <li>@+id/text_colour_btn -> textColourBtn
 * <li>@+id/text_colour_demo -> textColourDemo
 * </ul>
 */
public final class SetattrBinding implements ViewBinding {

  /** The root view of this binding. */
  @NonNull
  private final LinearLayout rootView;
  /** UI element @+id/addbtn. */
  @NonNull
  public final ImageButton addbtn;
  /** UI element @+id/apply_child. */
  @NonNull
  public final CheckBox applyChild;
  /** UI element @+id/attr_auto. */
  @NonNull
  public final CheckBox attrAuto;
  /** UI element @+id/attr_bold. */
  @NonNull
  public final CheckBox attrBold;
  /** UI element @+id/attr_category. */
  @NonNull
  public final CheckBox attrCategory;
  /** UI element @+id/attr_colour. */
  @NonNull
  public final CheckBox attrColour;
  /** UI element @+id/attr_due. */
  @NonNull
  public final CheckBox attrDue;
  /** UI element @+id/attr_icon. */
  @NonNull
  public final CheckBox attrIcon;
  /** UI element @+id/attr_italic. */
  @NonNull
  public final CheckBox attrItalic;
  /** UI element @+id/attr_priority. */
  @NonNull
  public final CheckBox attrPriority;
  /** UI element @+id/attr_progress. */
  @NonNull
  public final CheckBox attrProgress;
  /** UI element @+id/attr_show_icon. */
  @NonNull
  public final CheckBox attrShowIcon;
  /** UI element @+id/attr_status_type. */
  @NonNull
  public final CheckBox attrStatusType;
  /** UI element @+id/attr_tag. */
  @NonNull
  public final CheckBox attrTag;
  /** UI element @+id/auto_btn. */
  @NonNull
  public final Switch autoBtn;
  /** UI element @+id/boldBtn. */
  @NonNull
  public final Switch boldBtn;
  /** UI element @+id/category_btn. */
  @NonNull
  public final Button categoryBtn;
  /** UI element @+id/chipgrp. */
  @NonNull
  public final ChipGroup chipgrp;
  /** UI element @+id/def_colour_btn. */
  @NonNull
  public final Button defColourBtn;
  /** UI element @+id/due_date_btn. */
  @NonNull
  public final Button dueDateBtn;
  /** UI element @+id/due_on_btn. */
  @NonNull
  public final Switch dueOnBtn;
  /** UI element @+id/imgBtn. */
  @NonNull
  public final ImageButton imgBtn;
  /** UI element @+id/italicBtn. */
  @NonNull
  public final Switch italicBtn;
  /** UI element @+id/prgCtrl. */
  @NonNull
  public final SeekBar prgCtrl;
  /** UI element @+id/prgValue. */
  @NonNull
  public final TextView prgValue;
  /** UI element @+id/priority. */
  @NonNull
  public final Spinner priority;
  /** UI element @+id/show_icon_btn. */
  @NonNull
  public final Switch showIconBtn;
  /** UI element @+id/status_type. */
  @NonNull
  public final Spinner statusType;
  /** UI element @+id/tagEdit. */
  @NonNull
  public final AutoCompleteTextView tagEdit;
  /** UI element @+id/taglayout. */
  @NonNull
  public final TextInputLayout taglayout;
  /** UI element @+id/text_colour_btn. */
  @NonNull
  public final Button textColourBtn;
  /** UI element @+id/text_colour_demo. */
  @NonNull
  public final TextView textColourDemo;

  /**
   * Private so that instances come only from bind, after all 32 views were found. The parameters
   * follow the order of the ids; thirteen are CheckBox and five are Switch, so two swapped
   * arguments of the same type still compile and silently bind the wrong view to a field.
   */
  private SetattrBinding(@NonNull LinearLayout rootView, @NonNull ImageButton addbtn,
      @NonNull CheckBox applyChild, @NonNull CheckBox attrAuto, @NonNull CheckBox attrBold,
      @NonNull CheckBox attrCategory, @NonNull CheckBox attrColour, @NonNull CheckBox attrDue,
      @NonNull CheckBox attrIcon, @NonNull CheckBox attrItalic, @NonNull CheckBox attrPriority,
      @NonNull CheckBox attrProgress, @NonNull CheckBox attrShowIcon,
      @NonNull CheckBox attrStatusType, @NonNull CheckBox attrTag, @NonNull Switch autoBtn,
      @NonNull Switch boldBtn, @NonNull Button categoryBtn, @NonNull ChipGroup chipgrp,
      @NonNull Button defColourBtn, @NonNull Button dueDateBtn, @NonNull Switch dueOnBtn,
      @NonNull ImageButton imgBtn, @NonNull Switch italicBtn, @NonNull SeekBar prgCtrl,
      @NonNull TextView prgValue, @NonNull Spinner priority, @NonNull Switch showIconBtn,
      @NonNull Spinner statusType, @NonNull AutoCompleteTextView tagEdit,
      @NonNull TextInputLayout taglayout, @NonNull Button textColourBtn,
      @NonNull TextView textColourDemo) {
    // Each field is set once here and is final, so a binding always refers to the views it was
    // built with.
    this.rootView = rootView;
    this.addbtn = addbtn;
    this.applyChild = applyChild;
    this.attrAuto = attrAuto;
    this.attrBold = attrBold;
    this.attrCategory = attrCategory;
    this.attrColour = attrColour;
    this.attrDue = attrDue;
    this.attrIcon = attrIcon;
    this.attrItalic = attrItalic;
    this.attrPriority = attrPriority;
    this.attrProgress = attrProgress;
    this.attrShowIcon = attrShowIcon;
    this.attrStatusType = attrStatusType;
    this.attrTag = attrTag;
    this.autoBtn = autoBtn;
    this.boldBtn = boldBtn;
    this.categoryBtn = categoryBtn;
    this.chipgrp = chipgrp;
    this.defColourBtn = defColourBtn;
    this.dueDateBtn = dueDateBtn;
    this.dueOnBtn = dueOnBtn;
    this.imgBtn = imgBtn;
    this.italicBtn = italicBtn;
    this.prgCtrl = prgCtrl;
    this.prgValue = prgValue;
    this.priority = priority;
    this.showIconBtn = showIconBtn;
    this.statusType = statusType;
    this.tagEdit = tagEdit;
    this.taglayout = taglayout;
    this.textColourBtn = textColourBtn;
    this.textColourDemo = textColourDemo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates {@link SetattrBinding} without a parent.
   *
   * @param inflater  The inflater to be used for inflating views.
   */
  @NonNull
  public static SetattrBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates {@link SetattrBinding} from the given parent.
   *
   * @param inflater  The inflater to be used for inflating views.
   * @param parent  The parent that the inflated views will be attached to. May be {@code null}.
   * @param attachToParent  Whether the inflated views will be attached to the {@code parent}.
   */
  @NonNull
  public static SetattrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; the inflater never attaches the view here.
    View root = inflater.inflate(R.layout.setattr, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds an already inflated {@link View} to a new {@link SetattrBinding}.
   *
   * @param rootView  The inflated root view, which is used to bind the binding class in code.
   * @return The binding.
   */
  @NonNull
  public static SetattrBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup so that getResourceName reports the view that was
    // actually missing.
    int id;

    // UI element with ID @+id/addbtn
    id = R.id.addbtn;
    // Lookups run in the order of the id names; with several views missing, only the first in this
    // order appears in the exception.
    ImageButton addbtn = ViewBindings.findChildViewById(rootView, id);
    if (addbtn == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // UI element with ID @+id/apply_child
    id = R.id.apply_child;
    // Every lookup is typed by its target variable; a view with this id of a different class
    // throws ClassCastException, not the missing-view NullPointerException.
    CheckBox applyChild = ViewBindings.findChildViewById(rootView, id);
    if (applyChild == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // UI element with ID @+id/attr_auto
    id = R.id.attr_auto;
    CheckBox attrAuto = ViewBindings.findChildViewById(rootView, id);
    if (attrAuto == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // UI element with ID @+id/attr_bold
    id = R.id.attr_bold;
    CheckBox attrBold = ViewBindings.findChildViewById(rootView, id);
    if (attrBold == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // UI element with ID @+id/attr_category
    id = R.id.attr_category;
    CheckBox attrCategory = ViewBindings.findChildViewById(rootView, id);
    if (attrCategory == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // UI element with ID @+id/attr_colour
    id = R.id.attr_colour;
    CheckBox attrColour = ViewBindings.findChildViewById(rootView, id);
    if (attrColour == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // UI element with ID @+id/attr_due
    id = R.id.attr_due;
    CheckBox attrDue = ViewBindings.findChildViewById(rootView, id);
    if (attrDue == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // UI element with ID @+id/attr_icon
    id = R.id.attr_icon;
    CheckBox attrIcon = ViewBindings.findChildViewById(rootView, id);
    if (attrIcon == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // UI element with ID @+id/attr_italic
    id = R.id.attr_italic;
    CheckBox attrItalic = ViewBindings.findChildViewById(rootView, id);
    if (attrItalic == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // UI element with ID @+id/attr_priority
    id = R.id.attr_priority;
    CheckBox attrPriority = ViewBindings.findChildViewById(rootView, id);
    if (attrPriority == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // UI element with ID @+id/attr_progress
    id = R.id.attr_progress;
    CheckBox attrProgress = ViewBindings.findChildViewById(rootView, id);
    if (attrProgress == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // UI element with ID @+id/attr_show_icon
    id = R.id.attr_show_icon;
    CheckBox attrShowIcon = ViewBindings.findChildViewById(rootView, id);
    if (attrShowIcon == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // UI element with ID @+id/attr_status_type
    id = R.id.attr_status_type;
    CheckBox attrStatusType = ViewBindings.findChildViewById(rootView, id);
    if (attrStatusType == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // UI element with ID @+id/attr_tag
    id = R.id.attr_tag;
    CheckBox attrTag = ViewBindings.findChildViewById(rootView, id);
    if (attrTag == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // UI element with ID @+id/auto_btn
    id = R.id.auto_btn;
    // Must be an android.widget.Switch or a subclass; a switch widget of another class with this
    // id fails the assignment.
    Switch autoBtn = ViewBindings.findChildViewById(rootView, id);
    if (autoBtn == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // UI element with ID @+id/boldBtn
    id = R.id.boldBtn;
    Switch boldBtn = ViewBindings.findChildViewById(rootView, id);
    if (boldBtn == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // UI element with ID @+id/category_btn
    id = R.id.category_btn;
    Button categoryBtn = ViewBindings.findChildViewById(rootView, id);
    if (categoryBtn == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // UI element with ID @+id/chipgrp
    id = R.id.chipgrp;
    // Only the group is bound; chips inside it get no fields of their own.
    ChipGroup chipgrp = ViewBindings.findChildViewById(rootView, id);
    if (chipgrp == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // UI element with ID @+id/def_colour_btn
    id = R.id.def_colour_btn;
    Button defColourBtn = ViewBindings.findChildViewById(rootView, id);
    if (defColourBtn == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // UI element with ID @+id/due_date_btn
    id = R.id.due_date_btn;
    Button dueDateBtn = ViewBindings.findChildViewById(rootView, id);
    if (dueDateBtn == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // UI element with ID @+id/due_on_btn
    id = R.id.due_on_btn;
    Switch dueOnBtn = ViewBindings.findChildViewById(rootView, id);
    if (dueOnBtn == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // UI element with ID @+id/imgBtn
    id = R.id.imgBtn;
    ImageButton imgBtn = ViewBindings.findChildViewById(rootView, id);
    if (imgBtn == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // UI element with ID @+id/italicBtn
    id = R.id.italicBtn;
    Switch italicBtn = ViewBindings.findChildViewById(rootView, id);
    if (italicBtn == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // UI element with ID @+id/prgCtrl
    id = R.id.prgCtrl;
    // prgCtrl and prgValue also exist in SetprogressBinding; each binding searches only under its
    // own root, so sharing the ids does not collide.
    SeekBar prgCtrl = ViewBindings.findChildViewById(rootView, id);
    if (prgCtrl == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // UI element with ID @+id/prgValue
    id = R.id.prgValue;
    TextView prgValue = ViewBindings.findChildViewById(rootView, id);
    if (prgValue == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // UI element with ID @+id/priority
    id = R.id.priority;
    // priority and statusType are both Spinners, so a swap between them would compile; their order
    // here must match the constructor.
    Spinner priority = ViewBindings.findChildViewById(rootView, id);
    if (priority == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // UI element with ID @+id/show_icon_btn
    id = R.id.show_icon_btn;
    Switch showIconBtn = ViewBindings.findChildViewById(rootView, id);
    if (showIconBtn == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // UI element with ID @+id/status_type
    id = R.id.status_type;
    Spinner statusType = ViewBindings.findChildViewById(rootView, id);
    if (statusType == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // UI element with ID @+id/tagEdit
    id = R.id.tagEdit;
    // tagEdit and taglayout are found independently; nothing here checks that the edit field sits
    // inside the layout.
    AutoCompleteTextView tagEdit = ViewBindings.findChildViewById(rootView, id);
    if (tagEdit == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // UI element with ID @+id/taglayout
    id = R.id.taglayout;
    TextInputLayout taglayout = ViewBindings.findChildViewById(rootView, id);
    if (taglayout == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // UI element with ID @+id/text_colour_btn
    id = R.id.text_colour_btn;
    Button textColourBtn = ViewBindings.findChildViewById(rootView, id);
    if (textColourBtn == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // UI element with ID @+id/text_colour_demo
    id = R.id.text_colour_demo;
    TextView textColourDemo = ViewBindings.findChildViewById(rootView, id);
    if (textColourDemo == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      // Every view in this layout is required; none is left null.
      throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    // The argument order must match the constructor exactly, since many arguments share a type.
    // The cast throws ClassCastException unless the root is a LinearLayout.
    return new SetattrBinding((LinearLayout) rootView, addbtn, applyChild, attrAuto, attrBold,
        attrCategory, attrColour, attrDue, attrIcon, attrItalic, attrPriority, attrProgress,
        attrShowIcon, attrStatusType, attrTag, autoBtn, boldBtn, categoryBtn, chipgrp, defColourBtn,
        dueDateBtn, dueOnBtn, imgBtn, italicBtn, prgCtrl, prgValue, priority, showIconBtn,
        statusType, tagEdit, taglayout, textColourBtn, textColourDemo);
  }
}
