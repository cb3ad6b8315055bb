/*
 * Wires a BusinessPlansFragment's view fields to an inflated layout and later releases them. The
 * constructor finds each of the eight views by resource id inside the source root and assigns it
 * to the matching fragment field. unbind clears the stored target and then nulls those same
 * fields, so it expects exactly one call after binding.
 */
package com.talratra.ionut.bizzy.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.talratra.ionut.bizzy.R;

public class BusinessPlansFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value means the bindings were already cleared.
   */
  private BusinessPlansFragment target;

  @UiThread
  public BusinessPlansFragment_ViewBinding(BusinessPlansFragment target, View source) {
    this.target = target;

    // Each lookup searches source for the id and casts the view to the stated class; a missing
    // view or a wrong type makes it throw with the quoted field name in the message, so the layout
    // must contain all eight ids.
    target.floatingActionMenu = Utils.findRequiredViewAsType(source, R.id.fab_menu, "field 'floatingActionMenu'", FloatingActionMenu.class);
    target.fabAddBusinessPlan = Utils.findRequiredViewAsType(source, R.id.fab_menu_item_add, "field 'fabAddBusinessPlan'", FloatingActionButton.class);
    target.fabRemoveBusinessPlan = Utils.findRequiredViewAsType(source, R.id.fab_menu_item_remove, "field 'fabRemoveBusinessPlan'", FloatingActionButton.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.plans_recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.linearLayoutProgress = Utils.findRequiredViewAsType(source, R.id.progress_layout, "field 'linearLayoutProgress'", LinearLayout.class);
    target.textViewProgress = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'textViewProgress'", TextView.class);
    target.textViewNoPlans = Utils.findRequiredViewAsType(source, R.id.plans_none_yet, "field 'textViewNoPlans'", TextView.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'rootView'", CoordinatorLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BusinessPlansFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so a second unbind call fails the check above instead
    // of running again.
    this.target = null;

    target.floatingActionMenu = null;
    target.fabAddBusinessPlan = null;
    target.fabRemoveBusinessPlan = null;
    target.recyclerView = null;
    target.linearLayoutProgress = null;
    target.textViewProgress = null;
    target.textViewNoPlans = null;
    target.rootView = null;
  }
}
