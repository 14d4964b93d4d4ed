/*
 * Holds four strings (type, ad_code, ad_link, value) with getters only, so the fields stay null
 * unless something like Gson fills them reflectively.
 */
package com.ixrazo.bean;

public class SplashEntity {

    private String type;
    private String ad_code;
    private String ad_link;
    private String value;

    public String getType() {
        return type;
    }

    public String getAd_code() {
        return ad_code;
    }

    public String getAd_link() {
        return ad_link;
    }

    public String getValue() {
        return value;
    }
}
