/*
 * Names the operations strategy section as a serializable type with no members.
 */
package com.talratra.ionut.bizzy.models.plan.secondary;

import com.talratra.ionut.bizzy.models.plan.BusinessPlanDetailsBase;

import java.io.Serializable;

public class OperationsStrategy extends BusinessPlanDetailsBase implements Serializable {
}
