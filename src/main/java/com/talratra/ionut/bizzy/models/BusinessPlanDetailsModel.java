/*
 * Holds the twelve top-level sections of a business plan, each mapped by Gson to a PascalCase JSON
 * key and serializable along with this object. Every getter creates an empty section the first
 * time it finds its field null, then keeps returning that same stored instance, so callers can
 * fill a section in place without null checks. Setters store whatever they are given, null
 * included, and the next getter call turns a null back into a fresh empty section. toString reads
 * the fields by reflection rather than through the getters, so it never creates sections.
 */
package com.talratra.ionut.bizzy.models;

import com.google.gson.annotations.SerializedName;
import com.talratra.ionut.bizzy.models.plan.main.CompanyOverview;
import com.talratra.ionut.bizzy.models.plan.main.Development;
import com.talratra.ionut.bizzy.models.plan.main.ExecutiveSummary;
import com.talratra.ionut.bizzy.models.plan.main.IndustryAndMarketplaceAnalysis;
import com.talratra.ionut.bizzy.models.plan.main.Management;
import com.talratra.ionut.bizzy.models.plan.main.MarketingAndSalesStrategy;
import com.talratra.ionut.bizzy.models.plan.main.Offering;
import com.talratra.ionut.bizzy.models.plan.main.Operations;
import com.talratra.ionut.bizzy.models.plan.main.ProductOrServiceDescription;
import com.talratra.ionut.bizzy.models.plan.main.References;
import com.talratra.ionut.bizzy.models.plan.main.SummaryOfFinancial;
import com.talratra.ionut.bizzy.models.plan.main.sales.SalesForecast;

import java.io.Serializable;
import java.lang.reflect.Field;

/*
    Wrapper class to contain all business models
 */
public class BusinessPlanDetailsModel implements Serializable {

    /**
     * Gson reads and writes the key in each annotation, so renaming a Java field is harmless but
     * changing a key breaks existing JSON; a key missing from the input leaves its field null
     * until its getter runs.
     */
    @SerializedName("ExecutiveSummary")
    private ExecutiveSummary executiveSummary;

    @SerializedName("CompanyOverview")
    private CompanyOverview companyOverview;

    @SerializedName("ProductOrServiceDescription")
    private ProductOrServiceDescription productOrServiceDescription;

    @SerializedName("IndustryAndMarketplaceAnalysis")
    private IndustryAndMarketplaceAnalysis industryAndMarketplaceAnalysis;

    @SerializedName("MarketingAndSalesStrategy")
    private MarketingAndSalesStrategy marketingAndSalesStrategy;

    @SerializedName("SalesForecast")
    private SalesForecast salesForecast;


    @SerializedName("Operations")
    private Operations operations;

    @SerializedName("Development")
    private Development development;

    @SerializedName("Management")
    private Management management;

    @SerializedName("SummaryOfFinancial")
    private SummaryOfFinancial summaryOfFinancial;

    @SerializedName("Offering")
    private Offering offering;

    @SerializedName("References")
    private References references;

    /**
     * Lazy getter: for input JSON with no ExecutiveSummary key, the first call builds an empty
     * ExecutiveSummary and stores it. The field is then non-null, so a later Gson write emits that
     * key as an object instead of skipping it as Gson does with nulls.
     */
    public ExecutiveSummary getExecutiveSummary() {
        if (executiveSummary == null) {
            executiveSummary = new ExecutiveSummary();
        }
        return executiveSummary;
    }

    /**
     * Stores the reference as given; passing null clears the section only until the next
     * getExecutiveSummary call recreates it.
     */
    public void setExecutiveSummary(ExecutiveSummary executiveSummary) {
        this.executiveSummary = executiveSummary;
    }

    public CompanyOverview getCompanyOverview() {
        if (companyOverview == null) {
            companyOverview = new CompanyOverview();
        }
        return companyOverview;
    }

    public void setCompanyOverview(CompanyOverview companyOverview) {
        this.companyOverview = companyOverview;
    }

    public ProductOrServiceDescription getProductOrServiceDescription() {
        if (productOrServiceDescription == null) {
            productOrServiceDescription = new ProductOrServiceDescription();
        }
        return productOrServiceDescription;
    }

    public void setProductOrServiceDescription(ProductOrServiceDescription productOrServiceDescription) {
        this.productOrServiceDescription = productOrServiceDescription;
    }

    public IndustryAndMarketplaceAnalysis getIndustryAndMarketplaceAnalysis() {
        if (industryAndMarketplaceAnalysis == null) {
            industryAndMarketplaceAnalysis = new IndustryAndMarketplaceAnalysis();
        }
        return industryAndMarketplaceAnalysis;
    }

    public void setIndustryAndMarketplaceAnalysis(IndustryAndMarketplaceAnalysis industryAndMarketplaceAnalysis) {
        this.industryAndMarketplaceAnalysis = industryAndMarketplaceAnalysis;
    }

    public MarketingAndSalesStrategy getMarketingAndSalesStrategy() {
        if (marketingAndSalesStrategy == null) {
            marketingAndSalesStrategy = new MarketingAndSalesStrategy();
        }
        return marketingAndSalesStrategy;
    }

    public void setMarketingAndSalesStrategy(MarketingAndSalesStrategy marketingAndSalesStrategy) {
        this.marketingAndSalesStrategy = marketingAndSalesStrategy;
    }

    /**
     * The same get-or-create rule holds here for the section type taken from the sales subpackage.
     */
    public SalesForecast getSalesForecast() {
        if (salesForecast == null) {
            salesForecast = new SalesForecast();
        }
        return salesForecast;
    }

    public void setSalesForecast(SalesForecast salesForecast) {
        this.salesForecast = salesForecast;
    }

    public Operations getOperations() {
        if (operations == null) {
            operations = new Operations();
        }
        return operations;
    }

    public void setOperations(Operations operations) {
        this.operations = operations;
    }

    public Development getDevelopment() {
        if (development == null) {
            development = new Development();
        }
        return development;
    }

    public void setDevelopment(Development development) {
        this.development = development;
    }

    public Management getManagement() {
        if (management == null) {
            management = new Management();
        }
        return management;
    }

    public void setManagement(Management management) {
        this.management = management;
    }

    public SummaryOfFinancial getSummaryOfFinancial() {
        if (summaryOfFinancial == null) {
            summaryOfFinancial = new SummaryOfFinancial();
        }
        return summaryOfFinancial;
    }

    public void setSummaryOfFinancial(SummaryOfFinancial summaryOfFinancial) {
        this.summaryOfFinancial = summaryOfFinancial;
    }

    public Offering getOffering() {
        if (offering == null) {
            offering = new Offering();
        }
        return offering;
    }

    public void setOffering(Offering offering) {
        this.offering = offering;
    }

    public References getReferences() {
        if (references == null) {
            references = new References();
        }
        return references;
    }

    public void setReferences(References references) {
        this.references = references;
    }

    /**
     * Builds a debug dump: a leading line separator, then one name: value line per field declared
     * in this class, in the order getDeclaredFields returns them, which the language does not tie
     * to source order.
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
            // field.get is called from inside the class that declares these private fields, which
            // is what lets it read them without setAccessible. Each value goes through
            // String.valueOf, so an untouched section prints as null and a filled one prints via
            // its own toString.
            try {
                result.append(field.getName());
                result.append(": ");
                //requires access to private field:
                result.append(field.get(this));
                result.append(NEW_LINE);
            } catch ( IllegalAccessException ex ) {
                // A failed read is only printed. The field name and colon are already appended and
                // no separator follows, so the next field's name continues on the same line.
                ex.printStackTrace();
            }
        }
        return result.toString();
    }
}
