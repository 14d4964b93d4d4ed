/*
 * Goods detail record that implements Serializable, so it can be written whole into a Bundle or
 * Intent extra. Most fields have both a getter and a setter, but shop_price, store_count, weight
 * and goods_content are read-only here. goods_spec_list nests GoodsAttrEntity items, which are
 * Serializable too.
 */
package com.ixrazo.bean;

import java.io.Serializable;
import java.util.List;

public class GoodsEntity implements Serializable {

    private String goods_id;
    private String goods_name;
    /**
     * Prices are doubles, so sums show binary rounding: 0.1 + 0.2 gives 0.30000000000000004, and
     * display code must round.
     */
    private double shop_price;
    private double market_price;
    private int exchange_integral;
    private int sales_sum;
    private int store_count;
    private String weight;
    private String original_img;
    private String goods_content;
    /**
     * Serializing the entity throws NotSerializableException if the List implementation stored
     * here is not Serializable; ArrayList is Serializable.
     */
    private List<GoodsAttrEntity> goods_spec_list;

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public double getShop_price() {
        return shop_price;
    }

    public double getMarket_price() {
        return market_price;
    }

    public void setMarket_price(double market_price) {
        this.market_price = market_price;
    }

    public int getExchange_integral() {
        return exchange_integral;
    }

    public void setExchange_integral(int exchange_integral) {
        this.exchange_integral = exchange_integral;
    }

    public int getSales_sum() {
        return sales_sum;
    }

    public void setSales_sum(int sales_sum) {
        this.sales_sum = sales_sum;
    }

    public int getStore_count() {
        return store_count;
    }

    public String getWeight() {
        return weight;
    }

    public String getOriginal_img() {
        return original_img;
    }

    public void setOriginal_img(String original_img) {
        this.original_img = original_img;
    }

    public String getGoods_content() {
        return goods_content;
    }

    public List<GoodsAttrEntity> getGoods_spec_list() {
        return goods_spec_list;
    }

    public void setGoods_spec_list(List<GoodsAttrEntity> goods_spec_list) {
        this.goods_spec_list = goods_spec_list;
    }
}
