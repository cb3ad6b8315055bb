/*
 * Groups three development subsections of a business plan (strategy, timeline, expenses) under
 * PascalCase Gson keys. Each getter creates and stores an empty subsection the first time it finds
 * its field null, so callers always get a live, editable object. toString reports the raw fields
 * without triggering that creation.
 */
package com.talratra.ionut.bizzy.models.plan.main;

import com.google.gson.annotations.SerializedName;
import com.talratra.ionut.bizzy.models.plan.BusinessPlanDetailsBase;
import com.talratra.ionut.bizzy.models.plan.secondary.DevelopmentExpenses;
import com.talratra.ionut.bizzy.models.plan.secondary.DevelopmentStrategy;
import com.talratra.ionut.bizzy.models.plan.secondary.DevelopmentTimeline;

import java.io.Serializable;
import java.lang.reflect.Field;

/*
    <developmentstrategy>defining what needs to happen</developmentstrategy>
    <developmenttimeline>defining the sequence of development in a timeline</developmenttimeline>
    <developmentexpenses>defining all the expenses applicable in development</developmentexpenses>
 */
public class Development extends BusinessPlanDetailsBase implements Serializable {

    /**
     * A JSON object without this key leaves the field null; getDevelopmentStrategy fills it in on
     * demand.
     */
    @SerializedName("DevelopmentStrategy")
    private DevelopmentStrategy developmentStrategy;

    @SerializedName("DevelopmentTimeline")
    private DevelopmentTimeline developmentTimeline;

    @SerializedName("DevelopmentExpenses")
    private DevelopmentExpenses developmentExpenses;

    /**
     * Lists only the three fields declared here, not those inherited from BusinessPlanDetailsBase,
     * because getDeclaredFields on the runtime class skips superclass fields. A fresh instance
     * prints a blank line, then developmentStrategy: null, and the same for each other field.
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
     * Repeated calls return the same stored object, so edits made through it persist in this
     * section.
     */
    public DevelopmentStrategy getDevelopmentStrategy() {
        if (developmentStrategy == null) {
            developmentStrategy = new DevelopmentStrategy();
        }
        return developmentStrategy;
    }

    /**
     * Null is accepted here and is undone by the next getter call.
     */
    public void setDevelopmentStrategy(DevelopmentStrategy developmentStrategy) {
        this.developmentStrategy = developmentStrategy;
    }

    public DevelopmentTimeline getDevelopmentTimeline() {
        if (developmentTimeline == null) {
            developmentTimeline = new DevelopmentTimeline();
        }
        return developmentTimeline;
    }

    public void setDevelopmentTimeline(DevelopmentTimeline developmentTimeline) {
        this.developmentTimeline = developmentTimeline;
    }

    public DevelopmentExpenses getDevelopmentExpenses() {
        if (developmentExpenses == null) {
            developmentExpenses = new DevelopmentExpenses();
        }
        return developmentExpenses;
    }

    public void setDevelopmentExpenses(DevelopmentExpenses developmentExpenses) {
        this.developmentExpenses = developmentExpenses;
    }
}
