/*
 * Binds the edititemp layout: a LinearLayout root whose descendants include text inputs,
 * checkboxes, buttons, spinners, a seek bar and a chip group, each exposed as a final field. Both
 * inflate overloads create the view tree and pass its root to bind, which resolves all thirty-six
 * children by id in a fixed order before calling the private constructor. A binding either holds
 * every view or is never made, since the first absent id ends the lookups and bind throws a
 * NullPointerException naming it. Apart from the views, the binding keeps no state.
 */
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briderio.trenotes.R;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class EdititempBinding implements ViewBinding {
  /**
   * getRoot returns this root typed as LinearLayout, so callers need no cast.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Despite its name this field is a TextInputLayout, and its id R.id.TextView05 is distinct from
   * R.id.textView05 further down, because resource ids are case-sensitive; the two must not be
   * swapped when editing the layout or this class.
   */
  @NonNull
  public final TextInputLayout TextView05;

  @NonNull
  public final ImageButton addbtn;

  @NonNull
  public final CheckBox auto;

  @NonNull
  public final CheckBox bold;

  @NonNull
  public final Button category;

  /**
   * Only the ChipGroup container is bound; chips inside it have no fields here and must be reached
   * through the group.
   */
  @NonNull
  public final ChipGroup chipgrp;

  @NonNull
  public final Button defColourBtn;

  @NonNull
  public final Button dueDateBtn;

  @NonNull
  public final CheckBox dueDateCheck;

  @NonNull
  public final ImageButton imgBtn;

  @NonNull
  public final CheckBox italic;

  /**
   * nameEdit and namelayout are looked up independently: bind checks only that both ids exist
   * somewhere under the root, not that one sits inside the other.
   */
  @NonNull
  public final AutoCompleteTextView nameEdit;

  @NonNull
  public final TextInputLayout namelayout;

  @NonNull
  public final Button noteBtn;

  @NonNull
  public final TextInputEditText noteEdit;

  @NonNull
  public final TextView prgValue;

  /**
   * The spinners priority, statusType and taskDurType are bound as plain views; this class never
   * sets their adapters or selections.
   */
  @NonNull
  public final Spinner priority;

  @NonNull
  public final SeekBar progress;

  @NonNull
  public final CheckBox remindCheck;

  @NonNull
  public final Button remindDateBtn;

  @NonNull
  public final Button remindTimeBtn;

  @NonNull
  public final CheckBox showIcon;

  @NonNull
  public final Spinner statusType;

  @NonNull
  public final AutoCompleteTextView tagEdit;

  @NonNull
  public final TextInputLayout taglayout;

  @NonNull
  public final TextInputEditText taskDurEdit;

  @NonNull
  public final Spinner taskDurType;

  @NonNull
  public final TextInputLayout taskDurlayout;

  @NonNull
  public final Button textColourBtn;

  @NonNull
  public final TextView textColourDemo;

  @NonNull
  public final TextView textView02;

  @NonNull
  public final TextView textView03;

  @NonNull
  public final TextView textView04;

  /**
   * Lower-case counterpart of TextView05, but a plain TextView with its own id.
   */
  @NonNull
  public final TextView textView05;

  @NonNull
  public final TextView textView06;

  @NonNull
  public final TextView textView07;

  /**
   * Every argument was already checked non-null by bind, and the constructor only stores it. Its
   * parameter order must match the argument list in bind's return. Many parameters share a type,
   * such as the TextViews, so a misordered argument still compiles and silently swaps fields.
   * Adding a view means editing the field list, this signature, the assignments and that call
   * together.
   */
  private EdititempBinding(@NonNull LinearLayout rootView, @NonNull TextInputLayout TextView05,
      @NonNull ImageButton addbtn, @NonNull CheckBox auto, @NonNull CheckBox bold,
      @NonNull Button category, @NonNull ChipGroup chipgrp, @NonNull Button defColourBtn,
      @NonNull Button dueDateBtn, @NonNull CheckBox dueDateCheck, @NonNull ImageButton imgBtn,
      @NonNull CheckBox italic, @NonNull AutoCompleteTextView nameEdit,
      @NonNull TextInputLayout namelayout, @NonNull Button noteBtn,
      @NonNull TextInputEditText noteEdit, @NonNull TextView prgValue, @NonNull Spinner priority,
      @NonNull SeekBar progress, @NonNull CheckBox remindCheck, @NonNull Button remindDateBtn,
      @NonNull Button remindTimeBtn, @NonNull CheckBox showIcon, @NonNull Spinner statusType,
      @NonNull AutoCompleteTextView tagEdit, @NonNull TextInputLayout taglayout,
      @NonNull TextInputEditText taskDurEdit, @NonNull Spinner taskDurType,
      @NonNull TextInputLayout taskDurlayout, @NonNull Button textColourBtn,
      @NonNull TextView textColourDemo, @NonNull TextView textView02, @NonNull TextView textView03,
      @NonNull TextView textView04, @NonNull TextView textView05, @NonNull TextView textView06,
      @NonNull TextView textView07) {
    this.rootView = rootView;
    this.TextView05 = TextView05;
    this.addbtn = addbtn;
    this.auto = auto;
    this.bold = bold;
    this.category = category;
    this.chipgrp = chipgrp;
    this.defColourBtn = defColourBtn;
    this.dueDateBtn = dueDateBtn;
    this.dueDateCheck = dueDateCheck;
    this.imgBtn = imgBtn;
    this.italic = italic;
    this.nameEdit = nameEdit;
    this.namelayout = namelayout;
    this.noteBtn = noteBtn;
    this.noteEdit = noteEdit;
    this.prgValue = prgValue;
    this.priority = priority;
    this.progress = progress;
    this.remindCheck = remindCheck;
    this.remindDateBtn = remindDateBtn;
    this.remindTimeBtn = remindTimeBtn;
    this.showIcon = showIcon;
    this.statusType = statusType;
    this.tagEdit = tagEdit;
    this.taglayout = taglayout;
    this.taskDurEdit = taskDurEdit;
    this.taskDurType = taskDurType;
    this.taskDurlayout = taskDurlayout;
    this.textColourBtn = textColourBtn;
    this.textColourDemo = textColourDemo;
    this.textView02 = textView02;
    this.textView03 = textView03;
    this.textView04 = textView04;
    this.textView05 = textView05;
    this.textView06 = textView06;
    this.textView07 = textView07;
  }

  /**
   * Returns the same root instance on every call, typed as LinearLayout.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EdititempBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, layout attributes declared on the root in XML are not applied, and the root
    // stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EdititempBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the new root rather than the parent; a
    // given parent still supplies layout parameters. Attaching is then done by hand, which throws
    // NullPointerException if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.edititemp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EdititempBinding bind(@NonNull View rootView) {
    // Looks up each child view, breaking out with the id of the first one missing.
    int id;
    missingId: {
      // Lookups follow the field order, so when several ids are missing the message names the
      // earliest in this list; for example, if addbtn and textView07 are both absent, bind stops
      // at addbtn.
      id = R.id.TextView05;
      // findChildViewById searches the root's descendants, and its result is cast to the local
      // variable's type, so a view with the right id but another class fails here with
      // ClassCastException.
      TextInputLayout TextView05 = ViewBindings.findChildViewById(rootView, id);
      if (TextView05 == null) {
        break missingId;
      }

      id = R.id.addbtn;
      ImageButton addbtn = ViewBindings.findChildViewById(rootView, id);
      if (addbtn == null) {
        break missingId;
      }

      id = R.id.auto;
      CheckBox auto = ViewBindings.findChildViewById(rootView, id);
      if (auto == null) {
        break missingId;
      }

      id = R.id.bold;
      CheckBox bold = ViewBindings.findChildViewById(rootView, id);
      if (bold == null) {
        break missingId;
      }

      id = R.id.category;
      Button category = ViewBindings.findChildViewById(rootView, id);
      if (category == null) {
        break missingId;
      }

      id = R.id.chipgrp;
      ChipGroup chipgrp = ViewBindings.findChildViewById(rootView, id);
      if (chipgrp == null) {
        break missingId;
      }

      id = R.id.defColourBtn;
      Button defColourBtn = ViewBindings.findChildViewById(rootView, id);
      if (defColourBtn == null) {
        break missingId;
      }

      id = R.id.dueDateBtn;
      Button dueDateBtn = ViewBindings.findChildViewById(rootView, id);
      if (dueDateBtn == null) {
        break missingId;
      }

      id = R.id.dueDateCheck;
      CheckBox dueDateCheck = ViewBindings.findChildViewById(rootView, id);
      if (dueDateCheck == null) {
        break missingId;
      }

      id = R.id.imgBtn;
      ImageButton imgBtn = ViewBindings.findChildViewById(rootView, id);
      if (imgBtn == null) {
        break missingId;
      }

      id = R.id.italic;
      CheckBox italic = ViewBindings.findChildViewById(rootView, id);
      if (italic == null) {
        break missingId;
      }

      id = R.id.nameEdit;
      AutoCompleteTextView nameEdit = ViewBindings.findChildViewById(rootView, id);
      if (nameEdit == null) {
        break missingId;
      }

      id = R.id.namelayout;
      TextInputLayout namelayout = ViewBindings.findChildViewById(rootView, id);
      if (namelayout == null) {
        break missingId;
      }

      id = R.id.noteBtn;
      Button noteBtn = ViewBindings.findChildViewById(rootView, id);
      if (noteBtn == null) {
        break missingId;
      }

      id = R.id.noteEdit;
      TextInputEditText noteEdit = ViewBindings.findChildViewById(rootView, id);
      if (noteEdit == null) {
        break missingId;
      }

      id = R.id.prgValue;
      TextView prgValue = ViewBindings.findChildViewById(rootView, id);
      if (prgValue == null) {
        break missingId;
      }

      id = R.id.priority;
      Spinner priority = ViewBindings.findChildViewById(rootView, id);
      if (priority == null) {
        break missingId;
      }

      id = R.id.progress;
      SeekBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.remindCheck;
      CheckBox remindCheck = ViewBindings.findChildViewById(rootView, id);
      if (remindCheck == null) {
        break missingId;
      }

      id = R.id.remindDateBtn;
      Button remindDateBtn = ViewBindings.findChildViewById(rootView, id);
      if (remindDateBtn == null) {
        break missingId;
      }

      id = R.id.remindTimeBtn;
      Button remindTimeBtn = ViewBindings.findChildViewById(rootView, id);
      if (remindTimeBtn == null) {
        break missingId;
      }

      id = R.id.showIcon;
      CheckBox showIcon = ViewBindings.findChildViewById(rootView, id);
      if (showIcon == null) {
        break missingId;
      }

      id = R.id.statusType;
      Spinner statusType = ViewBindings.findChildViewById(rootView, id);
      if (statusType == null) {
        break missingId;
      }

      id = R.id.tagEdit;
      AutoCompleteTextView tagEdit = ViewBindings.findChildViewById(rootView, id);
      if (tagEdit == null) {
        break missingId;
      }

      id = R.id.taglayout;
      TextInputLayout taglayout = ViewBindings.findChildViewById(rootView, id);
      if (taglayout == null) {
        break missingId;
      }

      id = R.id.taskDurEdit;
      TextInputEditText taskDurEdit = ViewBindings.findChildViewById(rootView, id);
      if (taskDurEdit == null) {
        break missingId;
      }

      id = R.id.taskDurType;
      Spinner taskDurType = ViewBindings.findChildViewById(rootView, id);
      if (taskDurType == null) {
        break missingId;
      }

      id = R.id.taskDurlayout;
      TextInputLayout taskDurlayout = ViewBindings.findChildViewById(rootView, id);
      if (taskDurlayout == null) {
        break missingId;
      }

      id = R.id.textColourBtn;
      Button textColourBtn = ViewBindings.findChildViewById(rootView, id);
      if (textColourBtn == null) {
        break missingId;
      }

      id = R.id.textColourDemo;
      TextView textColourDemo = ViewBindings.findChildViewById(rootView, id);
      if (textColourDemo == null) {
        break missingId;
      }

      id = R.id.textView02;
      TextView textView02 = ViewBindings.findChildViewById(rootView, id);
      if (textView02 == null) {
        break missingId;
      }

      id = R.id.textView03;
      TextView textView03 = ViewBindings.findChildViewById(rootView, id);
      if (textView03 == null) {
        break missingId;
      }

      id = R.id.textView04;
      TextView textView04 = ViewBindings.findChildViewById(rootView, id);
      if (textView04 == null) {
        break missingId;
      }

      id = R.id.textView05;
      TextView textView05 = ViewBindings.findChildViewById(rootView, id);
      if (textView05 == null) {
        break missingId;
      }

      id = R.id.textView06;
      TextView textView06 = ViewBindings.findChildViewById(rootView, id);
      if (textView06 == null) {
        break missingId;
      }

      id = R.id.textView07;
      TextView textView07 = ViewBindings.findChildViewById(rootView, id);
      if (textView07 == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the root cast throws ClassCastException if the
      // edititemp root is not a LinearLayout.
      return new EdititempBinding((LinearLayout) rootView, TextView05, addbtn, auto, bold, category,
          chipgrp, defColourBtn, dueDateBtn, dueDateCheck, imgBtn, italic, nameEdit, namelayout,
          noteBtn, noteEdit, prgValue, priority, progress, remindCheck, remindDateBtn,
          remindTimeBtn, showIcon, statusType, tagEdit, taglayout, taskDurEdit, taskDurType,
          taskDurlayout, textColourBtn, textColourDemo, textView02, textView03, textView04,
          textView05, textView06, textView07);
    }
    // id still holds the lookup that failed. The name comes back in package:type/entry form, such
    // as com.briderio.trenotes:id/addbtn when addbtn is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // The throw happens before any binding is built, so no partly filled EdititempBinding is ever
    // returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
