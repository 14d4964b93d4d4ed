package com.ixrazo.activity.maintain.entity;

/**
 * Read-only name and code strings, with getters only.
 */
public class ShippingEntity {

    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
