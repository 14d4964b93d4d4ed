/*
 * Read-only category record of an int id, a name, a separate mobile_name and an image string,
 * exposed through getters only.
 */
package com.ixrazo.bean;

public class CategoryEntity {

    private int id;
    private String name;
    private String mobile_name;
    private String image;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile_name() {
        return mobile_name;
    }

    public String getImage() {
        return image;
    }
}
