/*
 * Read-only price row keyed by a string. price is a double while prom_price is a String, and an
 * int stock count sits beside them.
 */
package com.ixrazo.bean;

public class GoodsPriceEntity {

    private String key;
    private double price;
    private String prom_price;
    private int store_count;

    public String getKey() {
        return key;
    }

    public double getPrice() {
        return price;
    }

    public String getProm_price() {
        return prom_price;
    }

    public int getStore_count() {
        return store_count;
    }
}
