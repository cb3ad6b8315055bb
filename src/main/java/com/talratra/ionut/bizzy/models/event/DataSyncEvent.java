/*
 * Event wrapping a list of business plan models; the list is stored and returned by reference, so
 * changes made to it elsewhere show through getBusinessPlanModels.
 */
package com.talratra.ionut.bizzy.models.event;

import com.talratra.ionut.bizzy.models.BusinessPlanModel;

import java.util.List;

public class DataSyncEvent {

    private List<BusinessPlanModel> businessPlanModels;

    public DataSyncEvent(List<BusinessPlanModel> businessPlanModels) {
        this.businessPlanModels = businessPlanModels;
    }

    public List<BusinessPlanModel> getBusinessPlanModels() {
        return businessPlanModels;
    }

    public void setBusinessPlanModels(List<BusinessPlanModel> businessPlanModels) {
        this.businessPlanModels = businessPlanModels;
    }
}
