/*
 * Read-only coupon entry holding int id and type values plus an image string.
 */
package com.ixrazo.bean;

public class CouponEntity {

    private int id;
    private int type;
    private String original_img;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getOriginal_img() {
        return original_img;
    }
}
