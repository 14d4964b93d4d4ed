/*
 * Carries one shop's id, text details, image reference and map coordinates as a serializable
 * value. Each of its nine fields has a plain getter and setter, and no logic links them.
 */
package com.ixrazo.bean;

import java.io.Serializable;

/**
 * Every field is a primitive or a String, so Java serialization can write and read back the whole
 * object. Adding or removing fields changes the class's computed serial version, so copies written
 * before such a change can no longer be read.
 */
public class FindShopEntity implements Serializable {

    private int business_id;
    private String business_name;
    private String business_remark;
    private String business_mobile;
    private String business_address;
    private String original_img;
    private String business_content;
    /**
     * Longitude and latitude are doubles that stay 0.0 when unset. Since 0.0 is a real map
     * coordinate, a missing value cannot be told from zero by value alone.
     */
    private double business_longitude;
    private double business_latitude;

    public int getBusiness_id() {
        return business_id;
    }

    public void setBusiness_id(int business_id) {
        this.business_id = business_id;
    }

    public String getBusiness_name() {
        return business_name;
    }

    public void setBusiness_name(String business_name) {
        this.business_name = business_name;
    }

    public String getBusiness_remark() {
        return business_remark;
    }

    public void setBusiness_remark(String business_remark) {
        this.business_remark = business_remark;
    }

    public String getBusiness_mobile() {
        return business_mobile;
    }

    public void setBusiness_mobile(String business_mobile) {
        this.business_mobile = business_mobile;
    }

    public String getBusiness_address() {
        return business_address;
    }

    public void setBusiness_address(String business_address) {
        this.business_address = business_address;
    }

    public String getOriginal_img() {
        return original_img;
    }

    public void setOriginal_img(String original_img) {
        this.original_img = original_img;
    }

    public String getBusiness_content() {
        return business_content;
    }

    public void setBusiness_content(String business_content) {
        this.business_content = business_content;
    }

    public double getBusiness_longitude() {
        return business_longitude;
    }

    public void setBusiness_longitude(double business_longitude) {
        this.business_longitude = business_longitude;
    }

    public double getBusiness_latitude() {
        return business_latitude;
    }

    public void setBusiness_latitude(double business_latitude) {
        this.business_latitude = business_latitude;
    }
}
