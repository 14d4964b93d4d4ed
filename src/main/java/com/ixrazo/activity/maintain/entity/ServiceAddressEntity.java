/*
 * Plain holder for a service location's data with a getter and setter for each field. There is no
 * validation or conversion: every value, including coordinates and flags, is stored as the String
 * it was given. The shown code reads no field on its own.
 */
package com.ixrazo.activity.maintain.entity;

/**
 * 服务地址实体
 */
public class ServiceAddressEntity {
    private String business_id;
    private String business_name;
    private String business_remark;
    private String business_mobile;
    private String business_address;

    /**
     * original_img is declared further down, among the other fields; only its accessors appear
     * here.
     */
    public String getOriginal_img() {
        return original_img;
    }

    public void setOriginal_img(String original_img) {
        this.original_img = original_img;
    }

    private String original_img;
    private String business_content;


    /**
     * The coordinates are text and are not parsed here, so callers must turn them into numbers
     * before using them in maps or distance math.
     */
    private String business_longitude;
    private String business_latitude;

    /**
     * Flag-like values are kept as raw strings. No meaning or allowed values are enforced, so
     * callers compare the exact string.
     */
    private String is_ziti;
    private String is_repair;

    public String getBusiness_id() {
        return business_id;
    }

    public void setBusiness_id(String business_id) {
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

    public String getBusiness_content() {
        return business_content;
    }

    public void setBusiness_content(String business_content) {
        this.business_content = business_content;
    }

    public String getBusiness_longitude() {
        return business_longitude;
    }

    public void setBusiness_longitude(String business_longitude) {
        this.business_longitude = business_longitude;
    }

    public String getBusiness_latitude() {
        return business_latitude;
    }

    public void setBusiness_latitude(String business_latitude) {
        this.business_latitude = business_latitude;
    }

    public String getIs_ziti() {
        return is_ziti;
    }

    public void setIs_ziti(String is_ziti) {
        this.is_ziti = is_ziti;
    }

    public String getIs_repair() {
        return is_repair;
    }

    public void setIs_repair(String is_repair) {
        this.is_repair = is_repair;
    }
}
