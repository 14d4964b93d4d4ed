package com.ixrazo.activity.maintain.entity;

/**
 * Carries only an order_sn string, with a getter.
 */
public class OrderIdEntity {

    private String order_sn;

    public String getOrder_sn() {
        return order_sn;
    }
}
