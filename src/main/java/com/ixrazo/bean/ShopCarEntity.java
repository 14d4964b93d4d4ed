/*
 * Cart row that ShopCarFragment fills from JSON with Gson. Quantity, stock, price and spec drive
 * the cart totals and the plus/minus checks, and selected is changed locally before it is posted.
 */
package com.ixrazo.bean;

public class ShopCarEntity {

    /**
     * Cart record id, not the goods id. ShopCarFragment joins these ids with commas for the
     * selection and delete requests.
     */
    private int id;
    private String goods_id;
    private String goods_name;
    private int goods_num;
    private int store_count;
    private double goods_price;
    private double market_price;
    private int pay_points;
    /**
     * Spec key made of parts joined by underscores. changeNum rewrites "12_34" as "[12,34]" for
     * goods_spec, and sends no spec parameter when it is null or empty.
     */
    private String spec_key;
    private String spec_key_name;
    private String img;
    /**
     * 1 means selected. Any other value counts as unselected in the totals and in the id lists.
     */
    private int selected;

    public int getId() {
        return id;
    }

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

    public int getGoods_num() {
        return goods_num;
    }

    public void setGoods_num(int goods_num) {
        this.goods_num = goods_num;
    }

    public int getStore_count() {
        return store_count;
    }

    public double getGoods_price() {
        return goods_price;
    }

    public double getMarket_price() {
        return market_price;
    }

    public void setMarket_price(double market_price) {
        this.market_price = market_price;
    }

    public int getPay_points() {
        return pay_points;
    }

    public void setPay_points(int pay_points) {
        this.pay_points = pay_points;
    }

    public String getSpec_key() {
        return spec_key;
    }

    public String getSpec_key_name() {
        return spec_key_name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
