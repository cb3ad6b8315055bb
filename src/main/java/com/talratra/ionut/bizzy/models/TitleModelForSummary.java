package com.talratra.ionut.bizzy.models;

import com.talratra.ionut.bizzy.models.plan.BusinessPlanDetailsBase;

import org.apache.commons.lang3.StringUtils;

/**
 * One row of the plan summary list: the title, the numbered text shown for it, and the saved
 * value of that section.
 */
public class TitleModelForSummary {

    private BusinessPlanTitleModel title;

    // Also the key of the children map in the summary, so it is kept exactly as given.
    private String text;

    private BusinessPlanDetailsBase value;

    public TitleModelForSummary(BusinessPlanTitleModel title, String text, BusinessPlanDetailsBase value) {
        this.title = title;
        this.text = text;
        this.value = value;
    }

    public BusinessPlanTitleModel getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    /**
     * True when the section has saved, non-blank text.
     */
    public boolean isEdited() {
        return StringUtils.isNotBlank(value.getText());
    }

    /**
     * True when the title has child titles, i.e. the row can be expanded.
     */
    public boolean isParent() {
        return !title.getTitles().isEmpty();
    }
}
