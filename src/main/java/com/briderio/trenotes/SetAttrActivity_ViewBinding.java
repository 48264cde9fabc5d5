/*
 * Connects two SetAttrActivity fields to their views on creation and sets them back to null on
 * unbind.
 */
package com.briderio.trenotes;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mabbas007.tagsedittext.TagsEditText;

public class SetAttrActivity_ViewBinding implements Unbinder {
  private SetAttrActivity target;

  @UiThread
  public SetAttrActivity_ViewBinding(SetAttrActivity target) {
    // Without a source view, views are looked up in the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetAttrActivity_ViewBinding(SetAttrActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the ID is missing or the view has another type; the quoted
    // string names the field in that error.
    target.tagEditCtrl = Utils.findRequiredViewAsType(source, R.id.Tags, "field 'tagEditCtrl'", TagsEditText.class);
    target.iconBtn = Utils.findRequiredViewAsType(source, R.id.ImgBtn, "field 'iconBtn'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SetAttrActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tagEditCtrl = null;
    target.iconBtn = null;
  }
}
