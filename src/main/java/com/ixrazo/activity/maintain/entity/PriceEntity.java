package com.ixrazo.activity.maintain.entity;

/**
 * Read-only price entry with string identifiers, names, price and period, where only
 * repair_advance is numeric. When absent from the data, repair_advance reads 0.0 while the string
 * fields read null.
 */
public class PriceEntity {

    private String id;
    private String name;
    private String price;
    private String brand_name;
    private String type_name;
    private String period;
    private double repair_advance;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public String getType_name() {
        return type_name;
    }

    public String getPeriod() {
        return period;
    }

    public double getRepair_advance() {
        return repair_advance;
    }
}
