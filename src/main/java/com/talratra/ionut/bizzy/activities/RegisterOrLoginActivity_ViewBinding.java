/*
 * Binds the four view fields of RegisterOrLoginActivity to views looked up by id, and clears them
 * again on unbind. The one-argument constructor searches the activity window's decor view. The
 * two-argument constructor searches any given root and fails if a view is missing or has the wrong
 * type; the error message names the field.
 */
package com.talratra.ionut.bizzy.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talratra.ionut.bizzy.R;

public class RegisterOrLoginActivity_ViewBinding implements Unbinder {
  private RegisterOrLoginActivity target;

  @UiThread
  public RegisterOrLoginActivity_ViewBinding(RegisterOrLoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterOrLoginActivity_ViewBinding(RegisterOrLoginActivity target, View source) {
    this.target = target;

    target.relativeLayoutMain = Utils.findRequiredViewAsType(source, R.id.activity_register_or_login, "field 'relativeLayoutMain'", RelativeLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.buttonLogin = Utils.findRequiredViewAsType(source, R.id.login_button, "field 'buttonLogin'", Button.class);
    target.buttonRegister = Utils.findRequiredViewAsType(source, R.id.register_button, "field 'buttonRegister'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterOrLoginActivity target = this.target;
    // A second unbind call throws. This works because target is nulled before the fields are
    // cleared, so the check stays valid.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relativeLayoutMain = null;
    target.toolbar = null;
    target.buttonLogin = null;
    target.buttonRegister = null;
  }
}
