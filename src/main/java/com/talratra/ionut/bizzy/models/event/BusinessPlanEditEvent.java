/*
 * Carries a single BusinessPlanModel as the event payload; the reference is stored as given, and
 * the setter can swap it after construction.
 */
package com.talratra.ionut.bizzy.models.event;

import com.talratra.ionut.bizzy.models.BusinessPlanModel;

public class BusinessPlanEditEvent {

    private BusinessPlanModel businessPlanModel;

    public BusinessPlanEditEvent(BusinessPlanModel businessPlanModel) {
        this.businessPlanModel = businessPlanModel;
    }

    public BusinessPlanModel getBusinessPlanModel() {
        return businessPlanModel;
    }

    public void setBusinessPlanModel(BusinessPlanModel businessPlanModel) {
        this.businessPlanModel = businessPlanModel;
    }
}
