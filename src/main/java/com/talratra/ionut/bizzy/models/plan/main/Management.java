/*
 * Models the management part of a business plan as three subsections (organisation, team,
 * administrative expenses), mapped to JSON keys through Gson annotations. Getters build and keep
 * an empty subsection whenever the stored one is null, so they never return null. toString dumps
 * the declared fields by reflection without calling those getters.
 */
package com.talratra.ionut.bizzy.models.plan.main;

import com.google.gson.annotations.SerializedName;
import com.talratra.ionut.bizzy.models.plan.BusinessPlanDetailsBase;
import com.talratra.ionut.bizzy.models.plan.secondary.AdministrativeExpenses;
import com.talratra.ionut.bizzy.models.plan.secondary.CompanyOrganisation;
import com.talratra.ionut.bizzy.models.plan.secondary.ManagementTeam;

import java.io.Serializable;
import java.lang.reflect.Field;

/*
    <companyorganisation></companyorganisation>
    <managementteam></managementteam>
    <administrativeexpeneses></administrativeexpeneses>
 */
public class Management extends BusinessPlanDetailsBase implements Serializable {

    @SerializedName("CompanyOrganisation")
    private CompanyOrganisation companyOrganisation;

    @SerializedName("ManagementTeam")
    private ManagementTeam managementTeam;

    /**
     * Gson binds this field through the key AdministrativeExpenses, which must match the JSON
     * exactly, including case.
     */
    @SerializedName("AdministrativeExpenses")
    private AdministrativeExpenses administrativeExpenses;

    /**
     * Creates the CompanyOrganisation only when it is absent, so two calls in a row yield the same
     * instance.
     */
    public CompanyOrganisation getCompanyOrganisation() {
        if (companyOrganisation == null) {
            companyOrganisation = new CompanyOrganisation();
        }

        return companyOrganisation;
    }

    /**
     * Replaces the stored reference directly; a null here is swapped for a new empty object on the
     * next get.
     */
    public void setCompanyOrganisation(CompanyOrganisation companyOrganisation) {
        this.companyOrganisation = companyOrganisation;
    }

    public ManagementTeam getManagementTeam() {
        if (managementTeam == null) {
            managementTeam = new ManagementTeam();
        }
        return managementTeam;
    }

    public void setManagementTeam(ManagementTeam managementTeam) {
        this.managementTeam = managementTeam;
    }

    public AdministrativeExpenses getAdministrativeExpenses() {
        if (administrativeExpenses == null) {
            administrativeExpenses = new AdministrativeExpenses();
        }
        return administrativeExpenses;
    }

    public void setAdministrativeExpenses(AdministrativeExpenses administrativeExpenses) {
        this.administrativeExpenses = administrativeExpenses;
    }

    /**
     * Output starts with a line separator and has one name: value line per declared field. A null
     * subsection shows as null, and a set one prints through its own toString.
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
}
