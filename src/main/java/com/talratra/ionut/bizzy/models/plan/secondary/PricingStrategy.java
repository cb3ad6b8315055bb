/*
 * Names the pricing strategy section as a serializable type with no members.
 */
package com.talratra.ionut.bizzy.models.plan.secondary;

import com.talratra.ionut.bizzy.models.plan.BusinessPlanDetailsBase;

import java.io.Serializable;

public class PricingStrategy extends BusinessPlanDetailsBase implements Serializable {
}
