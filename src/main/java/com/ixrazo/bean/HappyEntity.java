/*
 * Read-only activity goods record whose fields are all Strings, including activity_price, members
 * and end_time. Any numeric or time use therefore needs parsing and handling of malformed text.
 */
package com.ixrazo.bean;

public class HappyEntity {

    private String id;
    private String goods_name;
    private String activity_price;
    private String members;
    private String end_time;
    private String original_img;

    public String getId() {
        return id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getActivity_price() {
        return activity_price;
    }

    public String getMembers() {
        return members;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getOriginal_img() {
        return original_img;
    }
}
