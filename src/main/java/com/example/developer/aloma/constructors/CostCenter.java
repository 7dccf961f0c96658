package com.example.developer.aloma.constructors;

/**
 * One construction site. The empty constructor leaves both fields at null.
 */
public class CostCenter {
    private String costCenterId;
    private String description;

    public CostCenter() {
    }

    public CostCenter(String costCenterId, String description) {
        this.costCenterId = costCenterId;
        this.description = description;
    }

    public String getCostCenterId() {
        return costCenterId;
    }

    public String getDescription() {
        return description;
    }
}
