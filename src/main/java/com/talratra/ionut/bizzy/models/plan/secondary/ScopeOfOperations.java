/*
 * Names the scope of operations section as a serializable type with no members.
 */
package com.talratra.ionut.bizzy.models.plan.secondary;

import com.talratra.ionut.bizzy.models.plan.BusinessPlanDetailsBase;

import java.io.Serializable;

public class ScopeOfOperations extends BusinessPlanDetailsBase implements Serializable {
}
