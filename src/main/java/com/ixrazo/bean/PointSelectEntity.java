/*
 * Filter option built in code from an int id, a name and a mobile_name. Getters expose the id and
 * mobile_name, and no setter can change them later.
 */
package com.ixrazo.bean;

public class PointSelectEntity {

    private int id;
    private String name;
    private String mobile_name;

    public PointSelectEntity(int id, String name, String mobile_name) {
        this.id = id;
        this.name = name;
        this.mobile_name = mobile_name;
    }

    public int getId() {
        return id;
    }

    public String getMobile_name() {
        return mobile_name;
    }
}
