/*
 * Names the references section as a serializable type that declares no members of its own.
 */
package com.talratra.ionut.bizzy.models.plan.main;

import com.talratra.ionut.bizzy.models.plan.BusinessPlanDetailsBase;

import java.io.Serializable;

public class References extends BusinessPlanDetailsBase implements Serializable {
}
