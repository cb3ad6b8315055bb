/*
 * Assigns GoalsFragment's two list views from the inflated layout by id. On unbind it clears the
 * stored target before nulling those fields, so a repeated unbind throws IllegalStateException.
 */
package com.talratra.ionut.bizzy.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talratra.ionut.bizzy.R;

public class GoalsFragment_ViewBinding implements Unbinder {
  private GoalsFragment target;

  @UiThread
  public GoalsFragment_ViewBinding(GoalsFragment target, View source) {
    this.target = target;

    // Throws if either id is absent from source or refers to a view of another type.
    target.recyclerViewGoals = Utils.findRequiredViewAsType(source, R.id.goals_recycler_view, "field 'recyclerViewGoals'", RecyclerView.class);
    target.textViewNoGoals = Utils.findRequiredViewAsType(source, R.id.goals_none_yet, "field 'textViewNoGoals'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GoalsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerViewGoals = null;
    target.textViewNoGoals = null;
  }
}
