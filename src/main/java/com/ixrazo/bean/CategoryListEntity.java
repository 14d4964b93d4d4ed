/*
 * Read-only goods row for a category list in which every field, the price included, is a String,
 * so shop_price must be parsed before any arithmetic. AreaListEntity extends it without adding
 * fields.
 */
package com.ixrazo.bean;

public class CategoryListEntity {

    private String goods_id;
    private String goods_name;
    private String shop_price;
    private String goods_remark;
    private String original_img;

    public String getGoods_id() {
        return goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getShop_price() {
        return shop_price;
    }

    public String getGoods_remark() {
        return goods_remark;
    }

    public String getOriginal_img() {
        return original_img;
    }
}
