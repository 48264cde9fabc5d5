/*
 * Gives typed, final references to the 38 views of the edititemt layout, whose root is a
 * LinearLayout. inflate builds the layout, attaches it to a parent only when asked, and hands the
 * root to bind; bind may also be called directly on a view inflated elsewhere. bind looks up every
 * child id in declaration order and throws at the first one missing. Only when all are present
 * does it call the private constructor, so a constructed instance never holds a null field. No
 * state is kept beyond these view references.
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
import android.widget.RelativeLayout;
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

public final class EdititemtBinding implements ViewBinding {
  /**
   * The same view object that bind received, cast to LinearLayout; getRoot returns it, and all 38
   * public fields point to views found beneath it.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every public field is assigned once from a lookup in bind, and its declared type is enforced
   * there: findChildViewById returns a generic result that is cast on assignment. A view of
   * another class under the same id therefore throws ClassCastException inside bind, not at a
   * later use.
   */
  @NonNull
  public final LinearLayout LeftPane;

  /**
   * TextView05 and textView05 are separate fields bound to separate ids that differ only in the
   * case of the first letter, since resource names are case-sensitive. This one is a
   * TextInputLayout; the other is a plain TextView.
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
   * A Material ChipGroup; bind only finds it and adds or removes no chips.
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
   * Declared as RelativeLayout, so the view under R.id.linearLayout4 must be of that class or bind
   * fails with ClassCastException; if its class changes in the layout, this field's type must
   * change too.
   */
  @NonNull
  public final RelativeLayout linearLayout4;

  @NonNull
  public final AutoCompleteTextView nameEdit;

  /**
   * namelayout, taglayout and taskDurlayout are looked up on their own, apart from nameEdit,
   * tagEdit and taskDurEdit; bind checks that each id is present and of the right class, not how
   * the views nest.
   */
  @NonNull
  public final TextInputLayout namelayout;

  @NonNull
  public final Button noteBtn;

  @NonNull
  public final TextInputEditText noteEdit;

  @NonNull
  public final TextView prgValue;

  /**
   * priority, statusType and taskDurType are bound like any other view; bind sets no adapter or
   * selection, so they start in whatever state the layout gives them.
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
   * Plain TextView, distinct from the TextInputLayout field TextView05; mixing the two up compiles
   * only where a call exists on both types.
   */
  @NonNull
  public final TextView textView05;

  @NonNull
  public final TextView textView06;

  @NonNull
  public final TextView textView07;

  /**
   * Private, with one parameter per field in the order bind passes them. Many share a type
   * (Button, CheckBox, TextView, Spinner), so reordering either list compiles but silently assigns
   * views to the wrong fields.
   */
  private EdititemtBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout LeftPane,
      @NonNull TextInputLayout TextView05, @NonNull ImageButton addbtn, @NonNull CheckBox auto,
      @NonNull CheckBox bold, @NonNull Button category, @NonNull ChipGroup chipgrp,
      @NonNull Button defColourBtn, @NonNull Button dueDateBtn, @NonNull CheckBox dueDateCheck,
      @NonNull ImageButton imgBtn, @NonNull CheckBox italic, @NonNull RelativeLayout linearLayout4,
      @NonNull AutoCompleteTextView nameEdit, @NonNull TextInputLayout namelayout,
      @NonNull Button noteBtn, @NonNull TextInputEditText noteEdit, @NonNull TextView prgValue,
      @NonNull Spinner priority, @NonNull SeekBar progress, @NonNull CheckBox remindCheck,
      @NonNull Button remindDateBtn, @NonNull Button remindTimeBtn, @NonNull CheckBox showIcon,
      @NonNull Spinner statusType, @NonNull AutoCompleteTextView tagEdit,
      @NonNull TextInputLayout taglayout, @NonNull TextInputEditText taskDurEdit,
      @NonNull Spinner taskDurType, @NonNull TextInputLayout taskDurlayout,
      @NonNull Button textColourBtn, @NonNull TextView textColourDemo, @NonNull TextView textView02,
      @NonNull TextView textView03, @NonNull TextView textView04, @NonNull TextView textView05,
      @NonNull TextView textView06, @NonNull TextView textView07) {
    this.rootView = rootView;
    this.LeftPane = LeftPane;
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
    this.linearLayout4 = linearLayout4;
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
   * Narrows ViewBinding's View return to LinearLayout, so callers can use the root's layout
   * methods without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EdititemtBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, the one combination that never
    // reaches the addView branch; the root then gets no layout params from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EdititemtBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so LayoutInflater can create layout params for the root, while
    // false makes inflate return the root itself rather than the parent; attaching is done
    // separately below.
    View root = inflater.inflate(R.layout.edititemt, parent, false);
    // addView is called on parent, so attachToParent true with a null parent throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Every route into this class runs through bind, so a freshly inflated layout and a view
    // supplied from elsewhere face the same checks.
    return bind(root);
  }

  /**
   * Searches through ViewBindings.findChildViewById, which looks among the root's descendants, so
   * the root's own id never matches. The first null result decides the error: if remindCheck and
   * statusType were both absent, the block is left at remindCheck with id set to its value, and
   * only remindCheck is named.
   */
  @NonNull
  public static EdititemtBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // id is assigned before each lookup, not after, so on a break it still holds the id of the
    // view that failed.
    missingId: {
      id = R.id.LeftPane;
      LinearLayout LeftPane = ViewBindings.findChildViewById(rootView, id);
      if (LeftPane == null) {
        break missingId;
      }

      id = R.id.TextView05;
      TextInputLayout TextView05 = ViewBindings.findChildViewById(rootView, id);
      if (TextView05 == null) {
        break missingId;
      }

      id = R.id.addbtn;
      ImageButton addbtn = ViewBindings.findChildViewById(rootView, id);
      if (addbtn == null) {
        break missingId;
      }

      id = com.briderio.filepicker.R.id.auto;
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

      id = androidx.core.R.id.italic;
      CheckBox italic = ViewBindings.findChildViewById(rootView, id);
      if (italic == null) {
        break missingId;
      }

      id = R.id.linearLayout4;
      RelativeLayout linearLayout4 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout4 == null) {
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

      // Runs only after all 38 lookups succeed, so no partly filled binding is ever returned; the
      // cast throws ClassCastException if the root is not a LinearLayout.
      return new EdititemtBinding((LinearLayout) rootView, LeftPane, TextView05, addbtn, auto, bold,
          category, chipgrp, defColourBtn, dueDateBtn, dueDateCheck, imgBtn, italic, linearLayout4,
          nameEdit, namelayout, noteBtn, noteEdit, prgValue, priority, progress, remindCheck,
          remindDateBtn, remindTimeBtn, showIcon, statusType, tagEdit, taglayout, taskDurEdit,
          taskDurType, taskDurlayout, textColourBtn, textColourDemo, textView02, textView03,
          textView04, textView05, textView06, textView07);
    }
    // getResourceName gives the full package:type/entry name of the failing id, so the message
    // names the exact view that is missing from the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
