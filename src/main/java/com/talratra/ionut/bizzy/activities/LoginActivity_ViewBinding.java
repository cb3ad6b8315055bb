/*
 * Connects the login views of a LoginActivity to its fields and later clears them. The
 * one-argument constructor passes the activity's window decor view as the search root to the
 * two-argument constructor. That constructor looks up each ID and casts the view to the field's
 * type. unbind clears the same ten fields again.
 */
package com.talratra.ionut.bizzy.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talratra.ionut.bizzy.R;
import com.talratra.ionut.bizzy.components.CustomAutoCompleteTextView;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Set only between construction and unbind; null afterwards marks the bindings as cleared.
   */
  private LoginActivity target;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the ID is absent or the view has another
    // type, so a layout that drops one of these views fails here.
    target.editTextEmail = Utils.findRequiredViewAsType(source, R.id.login_email_text_input_edit, "field 'editTextEmail'", CustomAutoCompleteTextView.class);
    target.inputLayoutEmail = Utils.findRequiredViewAsType(source, R.id.login_email_text_input_layout, "field 'inputLayoutEmail'", TextInputLayout.class);
    target.editTextPassword = Utils.findRequiredViewAsType(source, R.id.login_password_text_input_edit, "field 'editTextPassword'", TextInputEditText.class);
    target.inputLayoutPassword = Utils.findRequiredViewAsType(source, R.id.login_password_text_input_layout, "field 'inputLayoutPassword'", TextInputLayout.class);
    target.buttonLogin = Utils.findRequiredViewAsType(source, R.id.login_button, "field 'buttonLogin'", Button.class);
    target.textViewForgotPassword = Utils.findRequiredViewAsType(source, R.id.login_forgot_password_label, "field 'textViewForgotPassword'", TextView.class);
    target.linearLayoutWait = Utils.findRequiredViewAsType(source, R.id.login_wait_layout, "field 'linearLayoutWait'", LinearLayout.class);
    target.linearLayoutContent = Utils.findRequiredViewAsType(source, R.id.login_content, "field 'linearLayoutContent'", LinearLayout.class);
    target.relativeLayoutMain = Utils.findRequiredViewAsType(source, R.id.activity_login, "field 'relativeLayoutMain'", RelativeLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind throws, because the target reference is cleared before the fields are.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields removes the activity's references to the views, so it no longer holds
    // them after unbind.
    target.editTextEmail = null;
    target.inputLayoutEmail = null;
    target.editTextPassword = null;
    target.inputLayoutPassword = null;
    target.buttonLogin = null;
    target.textViewForgotPassword = null;
    target.linearLayoutWait = null;
    target.linearLayoutContent = null;
    target.relativeLayoutMain = null;
    target.toolbar = null;
  }
}
