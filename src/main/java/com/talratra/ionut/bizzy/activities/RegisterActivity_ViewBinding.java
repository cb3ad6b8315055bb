/*
 * Fills RegisterActivity's view fields from its layout and clears them again. The one-argument
 * constructor looks views up in the activity window's decor view, while the two-argument one
 * searches any given root view. Each lookup fails if the id is missing or the view has another
 * type. unbind nulls every field and the stored target, so a second unbind throws
 * IllegalStateException.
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

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talratra.ionut.bizzy.R;
import com.talratra.ionut.bizzy.components.CustomAutoCompleteTextView;

public class RegisterActivity_ViewBinding implements Unbinder {
  /**
   * Held from construction until unbind. Null means the bindings are already cleared.
   */
  private RegisterActivity target;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // Delegates to the two-argument constructor, using the decor view so that every view in the
    // window can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
    this.target = target;

    // The quoted field name appears in the error raised when the view is missing or has the wrong
    // type.
    target.editTextEmail = Utils.findRequiredViewAsType(source, R.id.register_email_text_input_edit, "field 'editTextEmail'", CustomAutoCompleteTextView.class);
    target.inputLayoutEmail = Utils.findRequiredViewAsType(source, R.id.register_email_text_input_layout, "field 'inputLayoutEmail'", TextInputLayout.class);
    target.editTextPasswordX1 = Utils.findRequiredViewAsType(source, R.id.register_password_x1_text_input_edit, "field 'editTextPasswordX1'", TextInputEditText.class);
    target.inputLayoutPasswordX1 = Utils.findRequiredViewAsType(source, R.id.register_password_x1_text_input_layout, "field 'inputLayoutPasswordX1'", TextInputLayout.class);
    target.editTextPasswordX2 = Utils.findRequiredViewAsType(source, R.id.register_password_x2_text_input_edit, "field 'editTextPasswordX2'", TextInputEditText.class);
    target.inputLayoutPasswordX2 = Utils.findRequiredViewAsType(source, R.id.register_password_x2_text_input_layout, "field 'inputLayoutPasswordX2'", TextInputLayout.class);
    target.buttonRegister = Utils.findRequiredViewAsType(source, R.id.register_button, "field 'buttonRegister'", Button.class);
    target.linearLayoutWait = Utils.findRequiredViewAsType(source, R.id.register_wait_layout, "field 'linearLayoutWait'", LinearLayout.class);
    target.linearLayoutContent = Utils.findRequiredViewAsType(source, R.id.register_content, "field 'linearLayoutContent'", LinearLayout.class);
    target.relativeLayoutMain = Utils.findRequiredViewAsType(source, R.id.activity_register, "field 'relativeLayoutMain'", RelativeLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity target = this.target;
    // Calling unbind twice fails here rather than silently clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later call stops at the check above.
    this.target = null;

    target.editTextEmail = null;
    target.inputLayoutEmail = null;
    target.editTextPasswordX1 = null;
    target.inputLayoutPasswordX1 = null;
    target.editTextPasswordX2 = null;
    target.inputLayoutPasswordX2 = null;
    target.buttonRegister = null;
    target.linearLayoutWait = null;
    target.linearLayoutContent = null;
    target.relativeLayoutMain = null;
    target.toolbar = null;
  }
}
