/*
 * Binds each view field of BasicEditFragment to its view in the given layout and clears those
 * fields again in unbind. The constructor does all lookups at once, so the fragment's fields are
 * usable right after it returns. Unbinding can happen only once per binding.
 */
package com.talratra.ionut.bizzy.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talratra.ionut.bizzy.R;

public class BasicEditFragment_ViewBinding implements Unbinder
{
    /**
     * Fragment whose fields were filled. It is set to null in unbind so a second call is detected.
     */
    private BasicEditFragment target;

    @UiThread
    public BasicEditFragment_ViewBinding(BasicEditFragment target, View source)
    {
        this.target = target;

        // Utils.findRequiredViewAsType looks up the id in source and casts it to the given class,
        // failing with an error that names the field when the view is absent or of another type.
        target.tvBack = Utils.findRequiredViewAsType(source, R.id.back_button, "field 'tvBack'", TextView.class);
        target.tvNext = Utils.findRequiredViewAsType(source, R.id.next_button, "field 'tvNext'", TextView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'tvTitle'", TextView.class);
        target.tvSaveDate = Utils.findRequiredViewAsType(source, R.id.title_date, "field 'tvSaveDate'", TextView.class);
        target.tvTitleInfo = Utils.findRequiredViewAsType(source, R.id.title_info_text, "field 'tvTitleInfo'", TextView.class);
        target.svTitleInfo = Utils.findRequiredViewAsType(source, R.id.title_info_layout, "field 'svTitleInfo'", ScrollView.class);
        target.llButtonsLayout = Utils.findRequiredViewAsType(source, R.id.bottom_options_layout, "field 'llButtonsLayout'", LinearLayout.class);
        target.llTitleLayout = Utils.findRequiredViewAsType(source, R.id.title_layout_included, "field 'llTitleLayout'", LinearLayout.class);
        target.ibInfo = Utils.findRequiredViewAsType(source, R.id.title_info_button, "field 'ibInfo'", ImageButton.class);
        target.editText = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'editText'", EditText.class);
        target.editTextGoalDate = Utils.findRequiredViewAsType(source, R.id.edit_date, "field 'editTextGoalDate'", EditText.class);
        target.imageViewGoalDate = Utils.findRequiredViewAsType(source, R.id.date_calendar, "field 'imageViewGoalDate'", ImageView.class);
        target.buttonSave = Utils.findRequiredViewAsType(source, R.id.button_save, "field 'buttonSave'", Button.class);
        target.buttonGotIt = Utils.findRequiredViewAsType(source, R.id.button_got_it, "field 'buttonGotIt'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind()
    {
        BasicEditFragment target = this.target;
        // Unbinding twice throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields drops the fragment's references to the old views, so code running
        // afterwards, such as a delayed save, finds null fields.
        target.tvBack = null;
        target.tvNext = null;
        target.tvTitle = null;
        target.tvSaveDate = null;
        target.tvTitleInfo = null;
        target.svTitleInfo = null;
        target.llButtonsLayout = null;
        target.llTitleLayout = null;
        target.ibInfo = null;
        target.editText = null;
        target.editTextGoalDate = null;
        target.imageViewGoalDate = null;
        target.buttonSave = null;
        target.buttonGotIt = null;
    }
}
