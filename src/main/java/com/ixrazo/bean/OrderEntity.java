/*
 * Full order record: ids and status, money amounts, points, consignee and region names, shipping
 * and ziti details, a user note, add and pay times, and the ordered goods. It implements
 * Serializable and exposes getters only, so an order can be placed in a Bundle or Intent extra but
 * is not edited through this class. Serializing it also serializes goods_list, whose
 * OrderGoodsEntity items are Serializable.
 */
package com.ixrazo.bean;

import java.io.Serializable;
import java.util.List;

public class OrderEntity implements Serializable {

    private int order_id;
    private String order_sn;
    /**
     * Status is held as a code string and a separate description string; nothing in this class
     * ties one to the other.
     */
    private String order_status_code;
    private String order_status_desc;
    /**
     * All five amounts are doubles, so adding them shows binary rounding: 0.1 + 0.2 gives
     * 0.30000000000000004. Round before display or comparison.
     */
    private double order_amount;
    private double goods_price;
    private double shipping_price;
    private double coupon_price;
    private double total_amount;
    private int integral;
    private String consignee;
    private String mobile;
    private String province_name;
    private String city_name;
    private String district_name;
    private String address;
    private String shipping_code;
    private String shipping_name;
    private String invoice_no;
    private String ziti_code;
    private String ziti_address;
    private String ziti_phone;
    private String user_note;
    /**
     * add_time and pay_time are ints, unlike the long add_time in GoodsComment, so they need
     * widening before any arithmetic that could go past the int range.
     */
    private int add_time;
    private int pay_time;
    private List<OrderGoodsEntity> goods_list;

    public int getOrder_id() {
        return order_id;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public String getOrder_status_code() {
        return order_status_code;
    }

    public String getOrder_status_desc() {
        return order_status_desc;
    }

    public double getOrder_amount() {
        return order_amount;
    }

    public double getGoods_price() {
        return goods_price;
    }

    public double getShipping_price() {
        return shipping_price;
    }

    public double getCoupon_price() {
        return coupon_price;
    }

    public double getTotal_amount() {
        return total_amount;
    }

    public int getIntegral() {
        return integral;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getMobile() {
        return mobile;
    }

    public String getProvince_name() {
        return province_name;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getDistrict_name() {
        return district_name;
    }

    public String getAddress() {
        return address;
    }

    public String getShipping_code() {
        return shipping_code;
    }

    public String getShipping_name() {
        return shipping_name;
    }

    public String getInvoice_no() {
        return invoice_no;
    }

    public String getZiti_code() {
        return ziti_code;
    }

    public String getZiti_address() {
        return ziti_address;
    }

    public String getZiti_phone() {
        return ziti_phone;
    }

    public String getUser_note() {
        return user_note;
    }

    public int getAdd_time() {
        return add_time;
    }

    public int getPay_time() {
        return pay_time;
    }

    public List<OrderGoodsEntity> getGoods_list() {
        return goods_list;
    }
}
