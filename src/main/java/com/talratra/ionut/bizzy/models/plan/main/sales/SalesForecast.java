/*
 * Names the sales forecast section as a serializable type that declares no members of its own.
 */
package com.talratra.ionut.bizzy.models.plan.main.sales;

import com.talratra.ionut.bizzy.models.plan.BusinessPlanDetailsBase;

import java.io.Serializable;

public class SalesForecast extends BusinessPlanDetailsBase implements Serializable {
}
