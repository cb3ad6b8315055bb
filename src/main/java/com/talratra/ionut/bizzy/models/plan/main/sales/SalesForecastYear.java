/*
 * Holds one year of a sales forecast: the year, two totals and a map of twelve month entries keyed
 * 0 to 11. The constructor fills in the months. The totals start at zero and change only through
 * their setters, so keeping them in step with the months is up to the caller.
 */
package com.talratra.ionut.bizzy.models.plan.main.sales;

import com.google.gson.annotations.SerializedName;
import com.talratra.ionut.bizzy.models.plan.BusinessPlanDetailsBase;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public class SalesForecastYear extends BusinessPlanDetailsBase implements Serializable {

    @SerializedName("Year")
    private int year;

    @SerializedName("TotalRevenue")
    private double totalRevenue;

    @SerializedName("TotalGrossProfit")
    private double totalGrossProfit;

    @SerializedName("SalesList")
    private Map<Integer, SalesForecastMonth> salesForecastMonth;

    /**
     * Each key is taken from items.size() before its put, so Jan gets 0, Feb gets 1 and Dec gets
     * 11. LinkedHashMap then returns the entries in that order whenever it is iterated.
     */
    public SalesForecastYear(int year) {
        this.year = year;
        totalGrossProfit = 0;
        totalRevenue = 0;
        Map<Integer, SalesForecastMonth> items = new LinkedHashMap<>();
        items.put(items.size(), new SalesForecastMonth("Jan"));
        items.put(items.size(), new SalesForecastMonth("Feb"));
        items.put(items.size(), new SalesForecastMonth("Mar"));
        items.put(items.size(), new SalesForecastMonth("Apr"));
        items.put(items.size(), new SalesForecastMonth("May"));
        items.put(items.size(), new SalesForecastMonth("Jun"));
        items.put(items.size(), new SalesForecastMonth("Jul"));
        items.put(items.size(), new SalesForecastMonth("Aug"));
        items.put(items.size(), new SalesForecastMonth("Sep"));
        items.put(items.size(), new SalesForecastMonth("Oct"));
        items.put(items.size(), new SalesForecastMonth("Nov"));
        items.put(items.size(), new SalesForecastMonth("Dec"));
        this.salesForecastMonth = items;
    }

    /**
     * The year has no setter, so it keeps the value given to the constructor.
     */
    public int getYear() {
        return year;
    }


    public double getTotalGrossProfit() {
        return totalGrossProfit;
    }

    public void setTotalGrossProfit(double totalGrossProfit) {
        this.totalGrossProfit = totalGrossProfit;
    }

    public double getTotalRevenue() {
        return totalRevenue;
    }

    public void setTotalRevenue(double totalRevenue) {
        this.totalRevenue = totalRevenue;
    }

    /**
     * Returns the live map, so changes made to it are kept. If the field is null, a new empty map
     * is returned but not stored, and anything put into it is lost.
     */
    public Map<Integer, SalesForecastMonth> getSalesForecastMonth() {
        return salesForecastMonth != null ? salesForecastMonth : new LinkedHashMap<>();
    }

    /**
     * Reflective dump with one "name: value" line for each declared field; the month map is
     * printed through its own toString.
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
}
