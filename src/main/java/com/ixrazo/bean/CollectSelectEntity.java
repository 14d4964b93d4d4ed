/*
 * Filter option built in code from a category id, name and mobile_name. It has no setters, and its
 * getters expose cat_id and mobile_name.
 */
package com.ixrazo.bean;

public class CollectSelectEntity {

    private String cat_id;
    private String name;
    private String mobile_name;

    public CollectSelectEntity(String cat_id, String name, String mobile_name) {
        this.cat_id = cat_id;
        this.name = name;
        this.mobile_name = mobile_name;
    }

    public String getCat_id() {
        return cat_id;
    }

    public String getMobile_name() {
        return mobile_name;
    }
}
