/*
 * Holds the four analysis subsections (industry, marketplace, customers, competitors), bound to
 * Gson by the PascalCase keys in the annotations. The getters lazily create and cache an empty
 * subsection when the field is null, so code reading a freshly parsed plan can write into any
 * subsection directly. The reflective toString prints the stored fields as they are, nulls
 * included, and creates nothing.
 */
package com.talratra.ionut.bizzy.models.plan.main;

import com.google.gson.annotations.SerializedName;
import com.talratra.ionut.bizzy.models.plan.BusinessPlanDetailsBase;
import com.talratra.ionut.bizzy.models.plan.secondary.CompetitorAnalysis;
import com.talratra.ionut.bizzy.models.plan.secondary.CustomerAnalysis;
import com.talratra.ionut.bizzy.models.plan.secondary.IndustryAnalysis;
import com.talratra.ionut.bizzy.models.plan.secondary.MarketplaceAnalysis;

import java.io.Serializable;
import java.lang.reflect.Field;

/*
 <industry></industry>
 <marketplace></marketplace>
 <customers></customers>
 <competition></competition>
 <marketingcampaigns></marketingcampaigns>
 // EXISTING ENTERPRISES
 <currentmarketingcampaigns></currentmarketingcampaigns>
 <currentresultsofmarketingcampaigns></currentresultsofmarketingcampaigns>
 */
public class IndustryAndMarketplaceAnalysis extends BusinessPlanDetailsBase implements Serializable {

    /**
     * Gson matches on this annotation key, not on the field name; input lacking the key leaves the
     * field null.
     */
    @SerializedName("IndustryAnalysis")
    private IndustryAnalysis industryAnalysis;

    @SerializedName("MarketplaceAnalysis")
    private MarketplaceAnalysis marketplaceAnalysis;

    @SerializedName("CustomerAnalysis")
    private CustomerAnalysis customerAnalysis;

    @SerializedName("CompetitorAnalysis")
    private CompetitorAnalysis competitorAnalysis;

    /**
     * The first call on a null field stores a new IndustryAnalysis; every later call returns that
     * same object until the setter replaces it.
     */
    public IndustryAnalysis getIndustryAnalysis() {
        if (industryAnalysis == null) {
            industryAnalysis = new IndustryAnalysis();
        }
        return industryAnalysis;
    }

    /**
     * Setting null is temporary, because getIndustryAnalysis builds a new empty one on the next
     * read.
     */
    public void setIndustryAnalysis(IndustryAnalysis industryAnalysis) {
        this.industryAnalysis = industryAnalysis;
    }

    public MarketplaceAnalysis getMarketplaceAnalysis() {
        if (marketplaceAnalysis == null) {
            marketplaceAnalysis = new MarketplaceAnalysis();
        }
        return marketplaceAnalysis;
    }

    public void setMarketplaceAnalysis(MarketplaceAnalysis marketplaceAnalysis) {
        this.marketplaceAnalysis = marketplaceAnalysis;
    }

    public CustomerAnalysis getCustomerAnalysis() {
        if (customerAnalysis == null) {
            customerAnalysis = new CustomerAnalysis();
        }
        return customerAnalysis;
    }

    public void setCustomerAnalysis(CustomerAnalysis customerAnalysis) {
        this.customerAnalysis = customerAnalysis;
    }

    public CompetitorAnalysis getCompetitorAnalysis() {
        if (competitorAnalysis == null) {
            competitorAnalysis = new CompetitorAnalysis();
        }
        return competitorAnalysis;
    }

    public void setCompetitorAnalysis(CompetitorAnalysis competitorAnalysis) {
        this.competitorAnalysis = competitorAnalysis;
    }

    /**
     * Covers only the four fields declared in this class; BusinessPlanDetailsBase fields are left
     * out because getDeclaredFields ignores superclasses.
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
            // If reading a field throws, the stack trace is printed and the loop moves on, leaving
            // that field's name and colon with no value or line break.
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
}
