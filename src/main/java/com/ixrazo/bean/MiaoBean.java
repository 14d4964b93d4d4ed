/*
 * Read-only timed goods record: an int type, goods id and name, double price and market_price, and
 * an image. start_time and end_time are Strings, so any countdown must parse them, and this class
 * does not check their format.
 */
package com.ixrazo.bean;

public class MiaoBean {

    private int type;
    private String goods_id;
    private String goods_name;
    private double price;
    private double market_price;
    private String original_img;
    private String start_time;
    private String end_time;

    public int getType() {
        return type;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public double getPrice() {
        return price;
    }

    public double getMarket_price() {
        return market_price;
    }

    public String getOriginal_img() {
        return original_img;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }
}
