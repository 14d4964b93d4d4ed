package com.ixrazo.activity.maintain.entity;

/**
 * Read-only title and content strings for one help entry, with getters only.
 */
public class HelpWebviewEntity {

    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
