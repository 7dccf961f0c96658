/*
 * Holds per-material quantities for one cost center: installed, inflow and rejected amounts as
 * doubles. StatisticsAdapter divides each by 1000 for display and shows installed plus inflow as a
 * sum.
 */
package com.example.developer.aloma.constructors;

public class MaterialStat {
    private String material;
    /**
     * No unit is noted here, but StatisticsAdapter scales it by 1000 like the kg fields.
     */
    private double installed;
    //приход, kg
    private double inflow;
    //брак, kg
    private double rejected;

    /**
     * StatisticsAdapter does not read this field.
     */
    private String costCenterId;

    /**
     * Arguments run installed, inflow, rejected, which is a different order from the adapter's
     * columns.
     */
    public MaterialStat(String material, double installed, double inflow, double rejected, String costCenterId) {
        this.material = material;
        this.installed = installed;
        this.inflow = inflow;
        this.rejected = rejected;
        this.costCenterId = costCenterId;
    }

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public double getInstalled() {
        return installed;
    }

    public void setInstalled(double installed) {
        this.installed = installed;
    }

    public double getInflow() {
        return inflow;
    }

    public void setInflow(double inflow) {
        this.inflow = inflow;
    }

    public double getRejected() {
        return rejected;
    }

    public void setRejected(double rejected) {
        this.rejected = rejected;
    }

    public String getCostCenterId() {
        return costCenterId;
    }

    public void setCostCenterId(String costCenterId) {
        this.costCenterId = costCenterId;
    }

}
