package com.ixrazo.activity.maintain.entity;

/**
 * Read-only id and name strings, with no setters.
 */
public class CommentFlagEntity {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
