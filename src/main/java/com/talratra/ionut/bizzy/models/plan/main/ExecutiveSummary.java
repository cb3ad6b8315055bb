package com.talratra.ionut.bizzy.models.plan.main;

import com.talratra.ionut.bizzy.models.plan.BusinessPlanDetailsBase;

import java.io.Serializable;

/*
    <productorserviceofnew>  New Enterprises New Product or Service Offered </productorserviceofnew>
    <founders>Existing Enterprises Founders of the Business</founders>
    <management>Existing Enterprises Management System(s) in place </management>
    <location>The Location of the Business</location>
    <employees>The number of Employees </employees>
    <industry>The Industry </industry>
    <market>The Defined Target Market </market>
    <financing>The Financing Required</financing>
 */

public class ExecutiveSummary extends BusinessPlanDetailsBase implements Serializable {



}
