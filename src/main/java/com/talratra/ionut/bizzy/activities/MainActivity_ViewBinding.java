/*
 * Binds MainActivity's navigation view, drawer, drawer list and toolbar to its fields during
 * construction and releases them in unbind, so the activity holds no view references once unbound.
 * The layout must already be inflated into the window before this is created.
 */
package com.talratra.ionut.bizzy.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talratra.ionut.bizzy.R;

/**
 * Assigns MainActivity's drawer, drawer list and toolbar views on creation and clears them on unbind.
 */
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Takes an explicit root view; the one-argument constructor passes the window's decor view here.
   */
  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // All four lookups are required: an absent id or a view of the wrong class throws here and
    // stops the binding.
    target.mNavigationView = Utils.findRequiredViewAsType(source, R.id.nav_main_view, "field 'mNavigationView'", NavigationView.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mDrawerListView = Utils.findRequiredViewAsType(source, R.id.nav_list_view, "field 'mDrawerListView'", ListView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields removes the activity's references to its views, while the activity
    // object itself may live on.
    target.mNavigationView = null;
    target.mDrawerLayout = null;
    target.mDrawerListView = null;
    target.mToolbar = null;
  }
}
