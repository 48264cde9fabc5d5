/*
 * Binds ChangePwdActivity's four annotated view fields to layout views by ID, and clears them
 * again on unbind; ButterKnife.bind in the activity runs this constructor.
 */
package com.briderio.trenotes;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;

public class ChangePwdActivity_ViewBinding implements Unbinder {
  private ChangePwdActivity target;

  public ChangePwdActivity_ViewBinding(ChangePwdActivity target) {
    // Searches the activity's window decor view for the views.
    this(target, target.getWindow().getDecorView());
  }

  public ChangePwdActivity_ViewBinding(ChangePwdActivity target, View source) {
    this.target = target;

    // Throws when the ID is missing or of another type; the quoted text names the field in that
    // error.
    target.currentLayout = Utils.findRequiredViewAsType(source, R.id.CurView01, "field 'currentLayout'", TextInputLayout.class);
    target.currentEdit = Utils.findRequiredViewAsType(source, R.id.CurPwdEdit, "field 'currentEdit'", EditText.class);
    target.new1Edit = Utils.findRequiredViewAsType(source, R.id.NewPwdEdit01, "field 'new1Edit'", EditText.class);
    target.new2Edit = Utils.findRequiredViewAsType(source, R.id.NewPwdEdit02, "field 'new2Edit'", EditText.class);
  }

  @Override
  public void unbind() {
    ChangePwdActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.currentLayout = null;
    target.currentEdit = null;
    target.new1Edit = null;
    target.new2Edit = null;
  }
}
