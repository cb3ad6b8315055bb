/*
 * Collects six strategy subsections of the marketing and sales part of a business plan (target
 * market, product or service, pricing, distribution, advertising and promotion, sales), each bound
 * to a PascalCase Gson key. Each getter lazily creates and stores an empty subsection when its
 * field is null, and otherwise returns the stored one, so callers can edit the result in place and
 * the edits stay in this object. Setters write the reference straight through, null included.
 * toString prints the raw field values by reflection, so sections never fetched appear as null.
 */
package com.talratra.ionut.bizzy.models.plan.main;

import com.google.gson.annotations.SerializedName;
import com.talratra.ionut.bizzy.models.plan.BusinessPlanDetailsBase;
import com.talratra.ionut.bizzy.models.plan.secondary.AdvertisingAndPromotionStrategy;
import com.talratra.ionut.bizzy.models.plan.secondary.DistributionStrategy;
import com.talratra.ionut.bizzy.models.plan.secondary.PricingStrategy;
import com.talratra.ionut.bizzy.models.plan.secondary.ProductOrServiceStrategy;
import com.talratra.ionut.bizzy.models.plan.secondary.SalesStrategy;
import com.talratra.ionut.bizzy.models.plan.secondary.TargetMarketStrategy;

import java.io.Serializable;
import java.lang.reflect.Field;

/*
    <targetmarketstrategy></targetmarketstrategy>
    <productorservicestrategy></productorservicestrategy>
    <pricingstrategy></pricingstrategy>
    <distributionstrategy></distributionstrategy>
    <advertisement></advertisement>
    <promotionalstrategy></promotionalstrategy>
 */
public class MarketingAndSalesStrategy extends BusinessPlanDetailsBase implements Serializable {

    /**
     * If the parsed JSON lacks this key, the field stays null until getTargetMarketStrategy runs.
     * Gson skips null fields when writing, so an untouched section is left out of the output.
     */
    @SerializedName("TargetMarketStrategy")
    private TargetMarketStrategy targetMarketStrategy;

    @SerializedName("ProductOrServiceStrategy")
    private ProductOrServiceStrategy productOrServiceStrategy;

    @SerializedName("PricingStrategy")
    private PricingStrategy pricingStrategy;

    @SerializedName("DistributionStrategy")
    private DistributionStrategy distributionStrategy;

    /**
     * A single field and key covers both advertising and promotion.
     */
    @SerializedName("AdvertisingAndPromotionStrategy")
    private AdvertisingAndPromotionStrategy advertisingAndPromotionStrategy;

    @SerializedName("SalesStrategy")
    private SalesStrategy salesStrategy;

    /**
     * Only this class's six fields are printed. Fields of BusinessPlanDetailsBase are not, since
     * getDeclaredFields is called on the runtime class and excludes inherited ones.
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
            // The field name and colon go in before the value is read, so a read that throws
            // leaves them dangling with no line break before the next field.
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
     * On a freshly constructed object, the first call creates a TargetMarketStrategy and stores
     * it. From then on the field is non-null, and toString shows it instead of null.
     */
    public TargetMarketStrategy getTargetMarketStrategy() {
        if (targetMarketStrategy == null) {
            targetMarketStrategy = new TargetMarketStrategy();
        }
        return targetMarketStrategy;
    }

    /**
     * Null clears the field only until the next get.
     */
    public void setTargetMarketStrategy(TargetMarketStrategy targetMarketStrategy) {
        this.targetMarketStrategy = targetMarketStrategy;
    }

    public ProductOrServiceStrategy getProductOrServiceStrategy() {
        if (productOrServiceStrategy == null) {
            productOrServiceStrategy = new ProductOrServiceStrategy();
        }
        return productOrServiceStrategy;
    }

    public void setProductOrServiceStrategy(ProductOrServiceStrategy productOrServiceStrategy) {
        this.productOrServiceStrategy = productOrServiceStrategy;
    }

    public PricingStrategy getPricingStrategy() {
        if (pricingStrategy == null) {
            pricingStrategy = new PricingStrategy();
        }
        return pricingStrategy;
    }

    public void setPricingStrategy(PricingStrategy pricingStrategy) {
        this.pricingStrategy = pricingStrategy;
    }

    public DistributionStrategy getDistributionStrategy() {
        if (distributionStrategy == null) {
            distributionStrategy = new DistributionStrategy();
        }
        return distributionStrategy;
    }

    public void setDistributionStrategy(DistributionStrategy distributionStrategy) {
        this.distributionStrategy = distributionStrategy;
    }

    public AdvertisingAndPromotionStrategy getAdvertisingAndPromotionStrategy() {
        if (advertisingAndPromotionStrategy == null) {
            advertisingAndPromotionStrategy = new AdvertisingAndPromotionStrategy();
        }
        return advertisingAndPromotionStrategy;
    }

    public void setAdvertisingAndPromotionStrategy(AdvertisingAndPromotionStrategy advertisingAndPromotionStrategy) {
        this.advertisingAndPromotionStrategy = advertisingAndPromotionStrategy;
    }

    public SalesStrategy getSalesStrategy() {
        if (salesStrategy == null) {
            salesStrategy = new SalesStrategy();
        }
        return salesStrategy;
    }

    public void setSalesStrategy(SalesStrategy salesStrategy) {
        this.salesStrategy = salesStrategy;
    }
}
