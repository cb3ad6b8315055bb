package com.talratra.ionut.bizzy.models.plan.main;

import com.google.gson.annotations.SerializedName;
import com.talratra.ionut.bizzy.models.plan.BusinessPlanDetailsBase;
import com.talratra.ionut.bizzy.models.plan.secondary.Description;
import com.talratra.ionut.bizzy.models.plan.secondary.MarketComparison;
import com.talratra.ionut.bizzy.models.plan.secondary.ProprietaryRights;
import com.talratra.ionut.bizzy.models.plan.secondary.StageOfDevelopment;

import java.io.Serializable;
import java.lang.reflect.Field;

/*
    <description></description>
    <marketcomparison></marketcomparison>
    <proprietaryrights></proprietaryrights>
    <stageofdevelopment></stageofdevelopment>
 */
public class ProductOrServiceDescription extends BusinessPlanDetailsBase implements Serializable {

    /**
     * JSON keys Gson uses for these parts; changing one stops existing JSON from loading into
     * that field.
     */
    @SerializedName("Description")
    private Description description;

    @SerializedName("MarketComparison")
    private MarketComparison marketComparison;

    @SerializedName("ProprietaryRights")
    private ProprietaryRights proprietaryRights;

    @SerializedName("StageOfDevelopment")
    private StageOfDevelopment stageOfDevelopment;

    /**
     * Never returns null: an empty part is built and kept on the first call, like the other
     * getters here.
     */
    public Description getDescription() {
        if (description == null) {
            description = new Description();
        }
        return description;
    }

    public MarketComparison getMarketComparison() {
        if (marketComparison == null) {
            marketComparison = new MarketComparison();
        }
        return marketComparison;
    }

    public ProprietaryRights getProprietaryRights() {
        if (proprietaryRights == null) {
            proprietaryRights = new ProprietaryRights();
        }
        return proprietaryRights;
    }

    public StageOfDevelopment getStageOfDevelopment() {
        if (stageOfDevelopment == null) {
            stageOfDevelopment = new StageOfDevelopment();
        }
        return stageOfDevelopment;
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
