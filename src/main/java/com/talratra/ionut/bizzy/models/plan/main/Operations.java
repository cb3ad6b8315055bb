/*
 * Represents the operations part of a business plan as four subsections (strategy, scope, ongoing
 * operations, operating expenses), each read from and written to JSON under its annotated Gson
 * key. Getters return the stored subsection, first creating and storing an empty one if the field
 * is null, so every getter result is non-null and shared with this object. toString lists the
 * declared fields and their values by reflection, bypassing the getters, so it reports null for
 * any subsection never fetched or set.
 */
package com.talratra.ionut.bizzy.models.plan.main;

import com.google.gson.annotations.SerializedName;
import com.talratra.ionut.bizzy.models.plan.BusinessPlanDetailsBase;
import com.talratra.ionut.bizzy.models.plan.secondary.OngoingOperations;
import com.talratra.ionut.bizzy.models.plan.secondary.OperatingExpenses;
import com.talratra.ionut.bizzy.models.plan.secondary.OperationsStrategy;
import com.talratra.ionut.bizzy.models.plan.secondary.ScopeOfOperations;

import java.io.Serializable;
import java.lang.reflect.Field;

/*
    <operationsstrategy></operationsstrategy>
    <scopeofoperations></scopeofoperations>
    <ongoingoperations></ongoingoperations>
    <operatingexpenses></operatingexpenses>
 */
public class Operations extends BusinessPlanDetailsBase implements Serializable {

    /**
     * Gson uses the annotation key OperationsStrategy, not the field name, to bind this value.
     */
    @SerializedName("OperationsStrategy")
    private OperationsStrategy operationsStrategy;

    @SerializedName("ScopeOfOperations")
    private ScopeOfOperations scopeOfOperations;

    @SerializedName("OngoingOperations")
    private OngoingOperations ongoingOperations;

    @SerializedName("OperatingExpenses")
    private OperatingExpenses operatingExpenses;

    /**
     * Reads the four fields directly instead of through the getters, so printing never creates
     * subsections; for a new instance, each line reads name: null.
     */
    @Override
    public String toString() {
        final String NEW_LINE = System.getProperty("line.separator");

        StringBuilder result = new StringBuilder();

        result.append(NEW_LINE);
        //determine fields declared in this class only (no fields of superclass)
        Field[] fields = this.getClass().getDeclaredFields();

        //print field names paired with their values
        for (Field field : fields  ) {
            try {
                result.append(field.getName());
                result.append(": ");
                //requires access to private field:
                result.append(field.get(this));
                result.append(NEW_LINE);
            } catch ( IllegalAccessException ex ) {
                ex.printStackTrace();
            }
        }
        return result.toString();
    }

    /**
     * Calling this before any setter still yields a usable object: a null field is replaced with a
     * new OperationsStrategy, which later calls keep returning.
     */
    public OperationsStrategy getOperationsStrategy() {
        if (operationsStrategy == null) {
            operationsStrategy = new OperationsStrategy();
        }
        return operationsStrategy;
    }

    public void setOperationsStrategy(OperationsStrategy operationsStrategy) {
        this.operationsStrategy = operationsStrategy;
    }

    public ScopeOfOperations getScopeOfOperations() {
        if (scopeOfOperations == null) {
            scopeOfOperations = new ScopeOfOperations();
        }
        return scopeOfOperations;
    }

    public void setScopeOfOperations(ScopeOfOperations scopeOfOperations) {
        this.scopeOfOperations = scopeOfOperations;
    }

    public OngoingOperations getOngoingOperations() {
        if (ongoingOperations == null) {
            ongoingOperations = new OngoingOperations();
        }
        return ongoingOperations;
    }

    public void setOngoingOperations(OngoingOperations ongoingOperations) {
        this.ongoingOperations = ongoingOperations;
    }

    public OperatingExpenses getOperatingExpenses() {
        if (operatingExpenses == null) {
            operatingExpenses = new OperatingExpenses();
        }
        return operatingExpenses;
    }

    /**
     * Stores the given reference unchanged; null is turned back into a new empty object on the
     * next getOperatingExpenses call.
     */
    public void setOperatingExpenses(OperatingExpenses operatingExpenses) {
        this.operatingExpenses = operatingExpenses;
    }
}
