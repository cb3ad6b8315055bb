package com.talratra.ionut.bizzy.models.firebase;

/**
 * What a business plan is written as on Firebase, under BusinessPlans/UserId_x/{planId}. It is
 * mapped through its bean properties, so the keys are id, title, description, details and
 * deleted. The app also writes title, description and details directly, and BusinessPlanModel
 * reads them back, so the field and property names must not change. The graph file is local and
 * is not part of it.
 */
public class BusinessPlanSyncModel {

    private String id;

    private String title;

    private String description;

    // The encoded BusinessPlanDetailsModel, as stored in BusinessPlanModel.
    private String details;

    private boolean deleted;

    public BusinessPlanSyncModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
