/*
 * Serializable section type that the financial summary creates empty when it is first read.
 */
package com.talratra.ionut.bizzy.models.plan.secondary;

import com.talratra.ionut.bizzy.models.plan.BusinessPlanDetailsBase;

import java.io.Serializable;

public class CapitalRequirements extends BusinessPlanDetailsBase implements Serializable {
}
