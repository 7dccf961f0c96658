/*
 * Pairs an Account with the list of ConstructionTruck objects that go with it.
 */
package com.example.developer.aloma.constructors;

import java.util.List;

public class ConstructionTrucks {
    private Account account;
    /**
     * Stored and returned as the same list object; neither the constructor nor the setter copies
     * it.
     */
    private List<ConstructionTruck> constructionTrucks;

    public ConstructionTrucks(Account account, List<ConstructionTruck> constructionTrucks) {
        this.account = account;
        this.constructionTrucks = constructionTrucks;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public List<ConstructionTruck> getConstructionTrucks() {
        return constructionTrucks;
    }

    public void setConstructionTrucks(List<ConstructionTruck> constructionTrucks) {
        this.constructionTrucks = constructionTrucks;
    }
}
