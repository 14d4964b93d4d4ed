/*
 * Order reference with an int order_id, a string order_no and an int is_balance, read through
 * getters only.
 */
package com.ixrazo.bean;

public class nineyuanorder {

    private int order_id;
    private String order_no;
    private int is_balance;

    public int getOrder_id() {
        return order_id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public int getIs_balance() {
        return is_balance;
    }
}
