package com.talratra.ionut.bizzy.models.plan.main;

import com.google.gson.annotations.SerializedName;
import com.talratra.ionut.bizzy.models.plan.BusinessPlanDetailsBase;
import com.talratra.ionut.bizzy.models.plan.secondary.MarketsAndProducts;
import com.talratra.ionut.bizzy.models.plan.secondary.MissionStatement;
import com.talratra.ionut.bizzy.models.plan.secondary.Objectives;

import java.io.Serializable;
import java.lang.reflect.Field;

/*
    <missionstatement></missionstatement>
    <marketsandproducts></marketsandproducts>
    <objectives></objectives>
 */
public class CompanyOverview extends BusinessPlanDetailsBase implements Serializable {

    /**
     * JSON keys Gson uses for these parts; changing one stops existing JSON from loading into
     * that field.
     */
    @SerializedName("MissionStatement")
    private MissionStatement missionStatement;

    @SerializedName("MarketsAndProducts")
    private MarketsAndProducts marketsAndProducts;

    @SerializedName("Objectives")
    private Objectives objectives;

    /**
     * Never returns null: an empty part is built and kept on the first call, like the other
     * getters here.
     */
    public MissionStatement getMissionStatement() {
        if (missionStatement == null) {
            missionStatement = new MissionStatement();
        }
        return missionStatement;
    }

    public MarketsAndProducts getMarketsAndProducts() {
        if (marketsAndProducts == null) {
            marketsAndProducts = new MarketsAndProducts();
        }
        return marketsAndProducts;
    }

    public Objectives getObjectives() {
        if (objectives == null) {
            objectives = new Objectives();
        }
        return objectives;
    }

    /**
     * Lists only the fields declared in this class with their raw values. Base class fields are
     * left out, and null parts print as "null".
     */
    @Override
    public String toString() {
        final String NEW_LINE = System.getProperty("line.separator");

        StringBuilder result = new StringBuilder();

        result.append(NEW_LINE);
        //determine fields declared in this class only (no fields of superclass)
        Field[] fields = this.getClass().getDeclaredFields();

        //print field names paired with their values
        for (Field field : fields) {
            try {
                result.append(field.getName());
                result.append(": ");
                //requires access to private field:
                result.append(field.get(this));
                result.append(NEW_LINE);
            } catch (IllegalAccessException ex) {
                ex.printStackTrace();
            }
        }
        return result.toString();
    }
}
