/*
 * Read-only order line: goods id, name, spec_key_name text, an int quantity, three doubles for
 * goods, market and member price, and an image. It must be Serializable because OrderEntity holds
 * a list of these, and serializing an order serializes each item.
 */
package com.ixrazo.bean;

import java.io.Serializable;

public class OrderGoodsEntity implements Serializable {

    private int goods_id;
    private String goods_name;
    private String spec_key_name;
    private int goods_num;
    private double goods_price;
    private double market_price;
    private double member_goods_price;
    private String original_img;

    public int getGoods_id() {
        return goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getSpec_key_name() {
        return spec_key_name;
    }

    public int getGoods_num() {
        return goods_num;
    }

    public double getGoods_price() {
        return goods_price;
    }

    public double getMarket_price() {
        return market_price;
    }

    public double getMember_goods_price() {
        return member_goods_price;
    }

    public String getOriginal_img() {
        return original_img;
    }
}
