/*
 * Groups five financial subsections of a business plan into one serializable object, each stored
 * under a capitalized JSON key. Every getter creates and keeps an empty subsection the first time
 * it finds null, so callers can read and fill any section without null checks. Setters may replace
 * or clear a section. toString lists the declared fields by reflection.
 */
package com.talratra.ionut.bizzy.models.plan.main;

import com.google.gson.annotations.SerializedName;
import com.talratra.ionut.bizzy.models.plan.BusinessPlanDetailsBase;
import com.talratra.ionut.bizzy.models.plan.secondary.CapitalRequirements;
import com.talratra.ionut.bizzy.models.plan.secondary.ExitStrategies;
import com.talratra.ionut.bizzy.models.plan.secondary.FinancialAssumptions;
import com.talratra.ionut.bizzy.models.plan.secondary.FinancialForecast;
import com.talratra.ionut.bizzy.models.plan.secondary.FinancialRisks;

import java.io.Serializable;
import java.lang.reflect.Field;

public class SummaryOfFinancial extends BusinessPlanDetailsBase implements Serializable {

    /**
     * Gson reads and writes these fields under the annotated names, not the Java names, so
     * renaming a field keeps the JSON the same but changing an annotation value does not.
     */
    @SerializedName("CapitalRequirements")
    private CapitalRequirements capitalRequirements;

    @SerializedName("ExitStrategies")
    private ExitStrategies exitStrategies;

    @SerializedName("FinancialAssumptions")
    private FinancialAssumptions financialAssumptions;

    @SerializedName("FinancialForecast")
    private FinancialForecast financialForecast;

    @SerializedName("FinancialRisks")
    private FinancialRisks financialRisks;

    /**
     * Prints a line separator, then one "name: value" line for each field declared by the runtime
     * class; inherited fields are left out. A section that is still null prints as null, because
     * this reads the fields directly and skips the lazy getters.
     */
    @Override
    public String toString() {
        String NEW_LINE = System.getProperty("line.separator");
        StringBuilder result = new StringBuilder();
        result.append(NEW_LINE);
        Field[] fields = this.getClass().getDeclaredFields();
        for (Field field : fields) {
            try {
                result.append(field.getName());
                result.append(": ");
                result.append(field.get(this));
                result.append(NEW_LINE);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return result.toString();
    }

    /**
     * A null field, from a new object or a setter given null, is replaced with an empty instance
     * and kept. Repeated calls then return the same object, so edits made to it persist.
     */
    public FinancialAssumptions getFinancialAssumptions() {
        if (this.financialAssumptions == null)
            financialAssumptions = new FinancialAssumptions();
        return financialAssumptions;
    }

    /**
     * Accepts null; the next getter call then substitutes a new empty instance.
     */
    public void setFinancialAssumptions(FinancialAssumptions financialAssumptions) {
        this.financialAssumptions = financialAssumptions;
    }

    public FinancialForecast getFinancialForecast() {
        if (this.financialForecast == null)
            this.financialForecast = new FinancialForecast();
        return financialForecast;
    }

    public void setFinancialForecast(FinancialForecast financialForecast) {
        this.financialForecast = financialForecast;
    }

    public CapitalRequirements getCapitalRequirements() {
        if (this.capitalRequirements == null)
            this.capitalRequirements = new CapitalRequirements();
        return capitalRequirements;
    }

    public void setCapitalRequirements(CapitalRequirements capitalRequirements) {
        this.capitalRequirements = capitalRequirements;
    }

    public FinancialRisks getFinancialRisks() {
        if (this.financialRisks == null)
            this.financialRisks = new FinancialRisks();
        return financialRisks;
    }

    public void setFinancialRisks(FinancialRisks financialRisks) {
        this.financialRisks = financialRisks;
    }

    public ExitStrategies getExitStrategies() {
        if (this.exitStrategies == null)
            this.exitStrategies = new ExitStrategies();
        return exitStrategies;
    }

    public void setExitStrategies(ExitStrategies exitStrategies) {
        this.exitStrategies = exitStrategies;
    }
}
