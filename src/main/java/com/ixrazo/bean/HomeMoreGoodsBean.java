/*
 * Read-only goods item inside a HomeMoreBean section, with id, name, a double shop_price and an
 * image string.
 */
package com.ixrazo.bean;

public class HomeMoreGoodsBean {

    private String goods_id;
    private String goods_name;
    private double shop_price;
    private String original_img;

    public String getGoods_id() {
        return goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public double getShop_price() {
        return shop_price;
    }

    public String getOriginal_img() {
        return original_img;
    }
}
