package com.ixrazo.activity.maintain.entity;

/**
 * Read-only id and name strings for one problem, the element type of ProblemDetailEntity's problem
 * list.
 */
public class ProblemEntity {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
