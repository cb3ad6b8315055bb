/*
 * Binds the list, action texts, content, progress and root views of BusinessPlanSummaryFragment to
 * a layout and nulls them again in unbind. Every view is looked up once in the constructor, and
 * each lookup requires the view to exist with the stated type.
 */
package com.talratra.ionut.bizzy.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talratra.ionut.bizzy.R;

public class BusinessPlanSummaryFragment_ViewBinding implements Unbinder
{
    /**
     * Cleared in unbind, which is how a repeated unbind is recognised.
     */
    private BusinessPlanSummaryFragment target;

    @UiThread
    public BusinessPlanSummaryFragment_ViewBinding(BusinessPlanSummaryFragment target, View source)
    {
        this.target = target;

        // Each string such as "field 'tvEdit'" only names the field in the error raised when its
        // view cannot be found or cast.
        target.expandableListViewOverview = Utils.findRequiredViewAsType(source, R.id.plan_summary_expandable_list, "field 'expandableListViewOverview'", ExpandableListView.class);
        target.tvEdit = Utils.findRequiredViewAsType(source, R.id.plan_summary_add, "field 'tvEdit'", TextView.class);
        target.tvExport = Utils.findRequiredViewAsType(source, R.id.plan_summary_export, "field 'tvExport'", TextView.class);
        target.tvDelete = Utils.findRequiredViewAsType(source, R.id.plan_summary_delete, "field 'tvDelete'", TextView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.plan_summary_title, "field 'tvTitle'", TextView.class);
        target.relativeLayoutContent = Utils.findRequiredViewAsType(source, R.id.plan_summary_content_layout, "field 'relativeLayoutContent'", RelativeLayout.class);
        target.linearLayoutProgress = Utils.findRequiredViewAsType(source, R.id.progress_layout, "field 'linearLayoutProgress'", LinearLayout.class);
        target.textViewProgress = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'textViewProgress'", TextView.class);
        target.rootView = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'rootView'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind()
    {
        BusinessPlanSummaryFragment target = this.target;
        // A second unbind throws rather than clearing fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the fragment holds no view references, so its code must not touch these
        // fields until a new binding is made.
        target.expandableListViewOverview = null;
        target.tvEdit = null;
        target.tvExport = null;
        target.tvDelete = null;
        target.tvTitle = null;
        target.relativeLayoutContent = null;
        target.linearLayoutProgress = null;
        target.textViewProgress = null;
        target.rootView = null;
    }
}
