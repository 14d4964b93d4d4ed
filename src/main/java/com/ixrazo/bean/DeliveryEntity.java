/*
 * Read-only delivery option holding name, icon and code strings, with getters only.
 */
package com.ixrazo.bean;

public class DeliveryEntity {

    private String name;
    private String icon;
    private String code;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getCode() {
        return code;
    }
}
