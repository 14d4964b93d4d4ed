/*
 * Read-only share content: title, description, link and logo_url strings, with getters and no
 * setters.
 */
package com.ixrazo.bean;

public class ShareEntity {

    private String share_title;
    private String share_desc;
    private String share_link;
    private String logo_url;

    public String getShare_title() {
        return share_title;
    }

    public String getShare_desc() {
        return share_desc;
    }

    public String getShare_link() {
        return share_link;
    }

    public String getLogo_url() {
        return logo_url;
    }
}
