/*
 * Read-only goods record in which every field is a String: name, content, goods_price, remark and
 * image. The price must be parsed before any arithmetic.
 */
package com.ixrazo.bean;

public class NIneGoods {

    private String goods_name;
    private String goods_content;
    private String goods_price;
    private String goods_remark;
    private String original_img;

    public String getGoods_name() {
        return goods_name;
    }

    public String getGoods_content() {
        return goods_content;
    }

    public String getGoods_price() {
        return goods_price;
    }

    public String getGoods_remark() {
        return goods_remark;
    }

    public String getOriginal_img() {
        return original_img;
    }
}
