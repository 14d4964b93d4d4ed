/*
 * Withdrawal record whose money, status and creation time are all strings, so callers do any
 * parsing.
 */
package com.ixrazo.bean;

public class WithdrawEntity {

    private String money;
    private String status;
    private String create_time;

    public String getMoney() {
        return money;
    }

    public String getStatus() {
        return status;
    }

    public String getCreate_time() {
        return create_time;
    }
}
