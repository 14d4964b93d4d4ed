/*
 * Read-only pair of strings giving one attribute's name and value.
 */
package com.ixrazo.bean;

public class GoodsAttr1 {

    private String attr_name;
    private String attr_value;

    public String getAttr_name() {
        return attr_name;
    }

    public String getAttr_value() {
        return attr_value;
    }
}
