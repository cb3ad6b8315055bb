package com.talratra.ionut.bizzy.models.plan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Text and last save date of one business plan section. Every section model extends this class,
 * and getValueFromPlan also returns it on its own as a detached copy of a section's values.
 * It is part of the Java-serialised details graph (so it must stay Serializable, or both fields
 * are dropped on encoding) and of the Gson sales JSON through SalesForecastYear.
 */
public class BusinessPlanDetailsBase implements Serializable {

    /**
     * JSON keys Gson uses for the two values; changing one stops stored sales JSON from filling
     * that field.
     */
    @SerializedName("Text")
    private String text;

    // Format "dd/MM/yyyy HH:mm:ss", as written by the edit screens.
    @SerializedName("LastEditDate")
    private String lastEditDate;

    public BusinessPlanDetailsBase() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLastEditDate() {
        return lastEditDate;
    }

    public void setLastEditDate(String lastEditDate) {
        this.lastEditDate = lastEditDate;
    }
}
