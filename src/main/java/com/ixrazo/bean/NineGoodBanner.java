/*
 * Read-only holder of one banner image_url string.
 */
package com.ixrazo.bean;

public class NineGoodBanner {

    private String image_url;

    public String getImage_url() {
        return image_url;
    }
}
