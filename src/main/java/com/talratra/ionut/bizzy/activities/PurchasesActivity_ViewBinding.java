package com.talratra.ionut.bizzy.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talratra.ionut.bizzy.R;

/**
 * Assigns PurchasesActivity's toolbar on creation and clears it on unbind.
 */
public class PurchasesActivity_ViewBinding implements Unbinder {
  private PurchasesActivity target;

  @UiThread
  public PurchasesActivity_ViewBinding(PurchasesActivity target) {
    // Binding against the window's decor view requires setContentView to have been called first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PurchasesActivity_ViewBinding(PurchasesActivity target, View source) {
    this.target = target;

    // Throws if the id is missing from the layout or the view is not a Toolbar.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PurchasesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
  }
}
