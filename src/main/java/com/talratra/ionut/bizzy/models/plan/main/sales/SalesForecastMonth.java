package com.talratra.ionut.bizzy.models.plan.main.sales;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One month row of a sales forecast year. It is stored as Gson JSON inside the "SalesList" of
 * SalesForecastYear, so the keys below are persisted; renaming one stops saved forecasts from
 * filling that field. All values start at zero.
 */
public class SalesForecastMonth implements Serializable {

    @SerializedName("Month")
    private String month;

    @SerializedName("UnitsSold")
    private double unitsSold;

    @SerializedName("RampRate")
    private double rampRate;

    @SerializedName("CostPerUnit")
    private double costPerUnit;

    @SerializedName("SellPrice")
    private double sellPrice;

    @SerializedName("Revenue")
    private double revenue;

    @SerializedName("GrossProfit")
    private double grossProfit;

    @SerializedName("GrossProfitPercent")
    private double grossProfitPercent;

    /**
     * The month name is the short label shown in the table and the graph ("Jan" to "Dec").
     */
    public SalesForecastMonth(String monthName) {
        this.month = monthName;
    }

    public String getMonth() {
        return month;
    }

    public double getUnitsSold() {
        return unitsSold;
    }

    public void setUnitsSold(double unitsSold) {
        this.unitsSold = unitsSold;
    }

    public double getRampRate() {
        return rampRate;
    }

    public void setRampRate(double rampRate) {
        this.rampRate = rampRate;
    }

    public double getCostPerUnit() {
        return costPerUnit;
    }

    public void setCostPerUnit(double costPerUnit) {
        this.costPerUnit = costPerUnit;
    }

    public double getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(double sellPrice) {
        this.sellPrice = sellPrice;
    }

    public double getRevenue() {
        return revenue;
    }

    public void setRevenue(double revenue) {
        this.revenue = revenue;
    }

    public double getGrossProfit() {
        return grossProfit;
    }

    public void setGrossProfit(double grossProfit) {
        this.grossProfit = grossProfit;
    }

    public double getGrossProfitPercent() {
        return grossProfitPercent;
    }

    public void setGrossProfitPercent(double grossProfitPercent) {
        this.grossProfitPercent = grossProfitPercent;
    }

    @Override
    public String toString() {
        return month + ": unitsSold=" + unitsSold + ", rampRate=" + rampRate + ", costPerUnit=" + costPerUnit
                + ", sellPrice=" + sellPrice + ", revenue=" + revenue + ", grossProfit=" + grossProfit
                + ", grossProfitPercent=" + grossProfitPercent;
    }
}
