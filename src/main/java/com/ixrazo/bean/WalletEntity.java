/*
 * Payment record with a name, a double amount and a long pay_time, exposed through getters only.
 */
package com.ixrazo.bean;

public class WalletEntity {

    private String pay_name;
    private double account;
    private long pay_time;

    public String getPay_name() {
        return pay_name;
    }

    public double getAccount() {
        return account;
    }

    public long getPay_time() {
        return pay_time;
    }
}
