/*
 * ButterKnife binding that finds the password field and the OK and Close buttons in a
 * LoginActivity2 view tree and assigns them to its fields; unbind clears them again.
 * findRequiredViewAsType throws if a view is missing or has the wrong type.
 */
package com.briderio.trenotes;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LoginActivity2_ViewBinding implements Unbinder {
  private LoginActivity2 target;

  @UiThread
  public LoginActivity2_ViewBinding(LoginActivity2 target) {
    // Binds against the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity2_ViewBinding(LoginActivity2 target, View source) {
    this.target = target;

    target.pwdEdit = Utils.findRequiredViewAsType(source, R.id.PwdEdit, "field 'pwdEdit'", EditText.class);
    target.okBtn = Utils.findRequiredViewAsType(source, R.id.OKBtn, "field 'okBtn'", Button.class);
    target.closeBtn = Utils.findRequiredViewAsType(source, R.id.CloseBtn, "field 'closeBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity2 target = this.target;
    // Unbinding twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pwdEdit = null;
    target.okBtn = null;
    target.closeBtn = null;
  }
}
