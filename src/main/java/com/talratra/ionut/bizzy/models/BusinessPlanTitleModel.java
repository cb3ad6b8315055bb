package com.talratra.ionut.bizzy.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One title (section) of the plan overview, with its guidance text and its child titles. It is
 * passed to the edit fragments in a Bundle (hence Serializable) and read from Firebase nested in
 * the Overview, so the field names must stay equal to the property names id, text, info, order,
 * parentId, free, deleted, lastEditDate and titles.
 */
public class BusinessPlanTitleModel implements Serializable {

    private String id;

    // The section name; the plan values are matched on this exact text.
    private String text;

    // Guidance text shown on the edit screen; may contain HTML.
    private String info;

    // 1-based position among its siblings.
    private int order;

    // "Main" for top-level titles, otherwise the id of the parent title.
    private String parentId;

    private boolean free;

    private boolean deleted;

    private String lastEditDate;

    private List<BusinessPlanTitleModel> titles;

    public BusinessPlanTitleModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getLastEditDate() {
        return lastEditDate;
    }

    public void setLastEditDate(String lastEditDate) {
        this.lastEditDate = lastEditDate;
    }

    /**
     * Never returns null: a title without children (for example one read from Firebase with no
     * "titles" node) gets an empty list, built and kept on the first call.
     */
    public List<BusinessPlanTitleModel> getTitles() {
        if (titles == null) {
            titles = new ArrayList<>();
        }
        return titles;
    }

    public void setTitles(List<BusinessPlanTitleModel> titles) {
        this.titles = titles;
    }
}
