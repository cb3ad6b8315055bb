package com.talratra.ionut.bizzy.models;

import java.util.List;

/**
 * The tree of plan titles (the Firebase "Overview" node, or the BusinessPlanTitles table). The
 * property names titles and lastEditDate are read from Firebase, so the field names must stay
 * equal to them.
 */
public class BusinessPlanOverviewModel {

    // Top-level titles (parentId "Main"), each holding its own child titles.
    private List<BusinessPlanTitleModel> titles;

    // Format "dd/MM/yyyy HH:mm:ss Z".
    private String lastEditDate;

    public BusinessPlanOverviewModel() {
    }

    public List<BusinessPlanTitleModel> getTitles() {
        return titles;
    }

    public void setTitles(List<BusinessPlanTitleModel> titles) {
        this.titles = titles;
    }

    public String getLastEditDate() {
        return lastEditDate;
    }

    public void setLastEditDate(String lastEditDate) {
        this.lastEditDate = lastEditDate;
    }
}
