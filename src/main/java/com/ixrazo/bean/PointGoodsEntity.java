/*
 * Read-only goods record priced in points: an int exchange_integral, an int if_coupon flag, a
 * double market_price, and id, name and image strings, all exposed through getters only.
 */
package com.ixrazo.bean;

public class PointGoodsEntity {

    private String goods_id;
    private String goods_name;
    private int exchange_integral;
    private int if_coupon;
    private double market_price;
    private String original_img;

    public String getGoods_id() {
        return goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public int getExchange_integral() {
        return exchange_integral;
    }

    public int getIf_coupon() {
        return if_coupon;
    }

    public double getMarket_price() {
        return market_price;
    }

    public String getOriginal_img() {
        return original_img;
    }
}
