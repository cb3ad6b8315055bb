/*
 * Binds the TableEditFragment view fields to views found by id in its inflated layout, and clears
 * them again. The constructor looks up each of the sixteen views as a required view of the
 * expected class, and unbind sets the same sixteen fields to null.
 */
package com.talratra.ionut.bizzy.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talratra.ionut.bizzy.R;

public class TableEditFragment_ViewBinding implements Unbinder {
    /**
     * The fragment whose fields are bound; unbind sets it to null, which marks this binding as
     * cleared.
     */
    private TableEditFragment target;

    /**
     * findRequiredViewAsType throws an exception naming the field (the quoted string) when an id
     * is missing from source or the view is not of the given class. Runs on the UI thread.
     */
    @UiThread
    public TableEditFragment_ViewBinding(TableEditFragment target, View source) {
        this.target = target;

        target.tvBack = Utils.findRequiredViewAsType(source, R.id.back_button, "field 'tvBack'", TextView.class);
        target.tvNext = Utils.findRequiredViewAsType(source, R.id.next_button, "field 'tvNext'", TextView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'tvTitle'", TextView.class);
        target.tvSaveDate = Utils.findRequiredViewAsType(source, R.id.title_date, "field 'tvSaveDate'", TextView.class);
        target.tvTitleInfo = Utils.findRequiredViewAsType(source, R.id.title_info_text, "field 'tvTitleInfo'", TextView.class);
        target.svTitleInfo = Utils.findRequiredViewAsType(source, R.id.title_info_layout, "field 'svTitleInfo'", ScrollView.class);
        target.llButtonsLayout = Utils.findRequiredViewAsType(source, R.id.bottom_options_layout, "field 'llButtonsLayout'", LinearLayout.class);
        target.llTitleLayout = Utils.findRequiredViewAsType(source, R.id.title_layout_included, "field 'llTitleLayout'", LinearLayout.class);
        target.ibInfo = Utils.findRequiredViewAsType(source, R.id.title_info_button, "field 'ibInfo'", ImageButton.class);
        target.editTextGoalDate = Utils.findRequiredViewAsType(source, R.id.edit_date, "field 'editTextGoalDate'", EditText.class);
        target.imageViewGoalDate = Utils.findRequiredViewAsType(source, R.id.date_calendar, "field 'imageViewGoalDate'", ImageView.class);
        target.buttonGraph = Utils.findRequiredViewAsType(source, R.id.button_graph, "field 'buttonGraph'", Button.class);
        target.buttonSave = Utils.findRequiredViewAsType(source, R.id.button_save, "field 'buttonSave'", Button.class);
        target.buttonGotIt = Utils.findRequiredViewAsType(source, R.id.button_got_it, "field 'buttonGotIt'", Button.class);
        target.linearLayoutContent = Utils.findRequiredViewAsType(source, R.id.content_linear_layout, "field 'linearLayoutContent'", LinearLayout.class);
        target.elvSalesForecast = Utils.findRequiredViewAsType(source, R.id.sales_expandable_list_view, "field 'elvSalesForecast'", ExpandableListView.class);
    }

    /**
     * Can succeed only once: target is set to null before the fields are, so a second call finds
     * null and throws IllegalStateException. Setting the fields to null drops the fragment's
     * references to the views.
     */
    @Override
    @CallSuper
    public void unbind() {
        TableEditFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvBack = null;
        target.tvNext = null;
        target.tvTitle = null;
        target.tvSaveDate = null;
        target.tvTitleInfo = null;
        target.svTitleInfo = null;
        target.llButtonsLayout = null;
        target.llTitleLayout = null;
        target.ibInfo = null;
        target.editTextGoalDate = null;
        target.imageViewGoalDate = null;
        target.buttonGraph = null;
        target.buttonSave = null;
        target.buttonGotIt = null;
        target.linearLayoutContent = null;
        target.elvSalesForecast = null;
    }
}
