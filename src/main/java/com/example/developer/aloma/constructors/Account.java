package com.example.developer.aloma.constructors;

/**
 * The account and user id of the logged-in user, as the server sends them and the preferences
 * store them.
 */
public class Account {
    private String account;
    private String userId;

    public Account(String account, String userId) {
        this.account = account;
        this.userId = userId;
    }

    public String getAccount() {
        return account;
    }

    public String getUserId() {
        return userId;
    }
}
