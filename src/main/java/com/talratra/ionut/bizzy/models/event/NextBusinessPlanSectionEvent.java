/*
 * Event carrying a PositionPair for moving to another business plan section. The pair object is
 * kept by reference, not copied, so changes to its public fields are visible to every holder.
 */
package com.talratra.ionut.bizzy.models.event;

import com.talratra.ionut.bizzy.models.PositionPair;

public class NextBusinessPlanSectionEvent {

    /*
        {positionX, positionY}
    */
    private PositionPair positionPair;

    public NextBusinessPlanSectionEvent(PositionPair positionPair) {
        this.positionPair = positionPair;
    }

    public PositionPair getPositionPair() {
        return positionPair;
    }

    public void setPositionPair(PositionPair positionPair) {
        this.positionPair = positionPair;
    }
}
