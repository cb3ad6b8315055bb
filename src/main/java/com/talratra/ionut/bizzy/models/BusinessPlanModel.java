package com.talratra.ionut.bizzy.models;

import java.io.Serializable;

/**
 * One business plan as kept in the BusinessPlans table and passed between screens in Intents and
 * Bundles (hence Serializable). Firebase reads it back from BusinessPlans/UserId_x/{planId}
 * through the bean properties id, title, description, details and deleted, so the field names
 * must stay equal to those property names.
 */
public class BusinessPlanModel implements Serializable {

    private String id;

    private String title;

    private String description;

    /**
     * The BusinessPlanDetailsModel of this plan, Java-serialised and Base64-encoded by
     * AppUtils.encodeToString. Null until the first section is saved.
     */
    private String details;

    /**
     * Absolute path of the last exported sales graph image. Local only: it is not synced.
     */
    private String graphFile;

    private boolean deleted;

    public BusinessPlanModel() {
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

    public String getGraphFile() {
        return graphFile;
    }

    public void setGraphFile(String graphFile) {
        this.graphFile = graphFile;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
