/*
 * Read-only advertisement record: an int id plus name, code, link, type and value strings, exposed
 * through getters with no setters or constructor.
 */
package com.ixrazo.bean;

public class AdEntity {

    private int ad_id;
    private String ad_name;
    private String ad_code;
    private String ad_link;
    private String type;
    private String value;

    public int getAd_id() {
        return ad_id;
    }

    public String getAd_name() {
        return ad_name;
    }

    public String getAd_code() {
        return ad_code;
    }

    public String getAd_link() {
        return ad_link;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
