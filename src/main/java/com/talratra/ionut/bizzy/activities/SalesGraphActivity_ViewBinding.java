/*
 * Binds SalesGraphActivity's toolbar, graph label and line chart to its fields from the window's
 * views, and nulls them again in unbind. Binding needs the layout set first, and unbind may run
 * only once per instance.
 */
package com.talratra.ionut.bizzy.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;
import com.talratra.ionut.bizzy.R;

/**
 * Assigns SalesGraphActivity's toolbar, graph label and chart on creation and clears them on
 * unbind.
 */
public class SalesGraphActivity_ViewBinding implements Unbinder {
  private SalesGraphActivity target;

  @UiThread
  public SalesGraphActivity_ViewBinding(SalesGraphActivity target) {
    // Searches from the decor view, so the toolbar, label and chart may sit anywhere in the
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SalesGraphActivity_ViewBinding(SalesGraphActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.graph_label, "field 'tvTitle'", TextView.class);
    // The chart is an MPAndroidChart LineChart; this lookup throws if the line_chart view is
    // missing or is of another class.
    target.mChart = Utils.findRequiredViewAsType(source, R.id.line_chart, "field 'mChart'", LineChart.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SalesGraphActivity target = this.target;
    // target is set to null before the fields are cleared, so a repeated unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.tvTitle = null;
    target.mChart = null;
  }
}
