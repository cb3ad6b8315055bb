package com.talratra.ionut.bizzy.models.plan.main;

import com.google.gson.annotations.SerializedName;
import com.talratra.ionut.bizzy.models.plan.BusinessPlanDetailsBase;
import com.talratra.ionut.bizzy.models.plan.secondary.InvestmentRequirements;
import com.talratra.ionut.bizzy.models.plan.secondary.Offer;
import com.talratra.ionut.bizzy.models.plan.secondary.ValuationOfBusiness;

import java.io.Serializable;
import java.lang.reflect.Field;

/*
    <investmentrequirements></investmentrequirements>
    <valuationofbusiness></valuationofbusiness>
    <offer></offer>
 */
public class Offering extends BusinessPlanDetailsBase implements Serializable {

    /**
     * JSON keys Gson uses for these parts; changing one stops existing JSON from loading into
     * that field.
     */
    @SerializedName("InvestmentRequirements")
    private InvestmentRequirements investmentRequirements;

    @SerializedName("ValuationOfBusiness")
    private ValuationOfBusiness valuationOfBusiness;

    @SerializedName("Offer")
    private Offer offer;

    /**
     * Never returns null: an empty part is built and kept on the first call, like the other
     * getters here.
     */
    public InvestmentRequirements getInvestmentRequirements() {
        if (investmentRequirements == null) {
            investmentRequirements = new InvestmentRequirements();
        }
        return investmentRequirements;
    }

    public ValuationOfBusiness getValuationOfBusiness() {
        if (valuationOfBusiness == null) {
            valuationOfBusiness = new ValuationOfBusiness();
        }
        return valuationOfBusiness;
    }

    public Offer getOffer() {
        if (offer == null) {
            offer = new Offer();
        }
        return offer;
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
