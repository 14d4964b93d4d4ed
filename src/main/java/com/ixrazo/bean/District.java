/*
 * Immutable id and name pair fixed by the constructor, with no setters, and Serializable for use
 * in Bundle or Intent extras.
 */
package com.ixrazo.bean;

import java.io.Serializable;

public class District implements Serializable {

    private int id;
    private String name;

    public District(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
