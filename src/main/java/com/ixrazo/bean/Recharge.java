/*
 * Holds ten String fields for one record; each getter and setter passes its value through
 * unchanged.
 */
package com.ixrazo.bean;

public class Recharge {

    /**
     * The pay_name accessors are spelled setpay_name and getpay_name. Gson binds fields directly,
     * so JSON parsing does not depend on those names, but any code that calls them must use this
     * spelling.
     */
    private String pay_name;
    private String log_id;
    private String user_id;
    /**
     * Money and point amounts are Strings, so the exact text received is kept. Parse them with
     * BigDecimal before arithmetic, because double rounds values such as 0.1.
     */
    private String user_money;
    private String frozen_money;
    private String pay_points;
    /**
     * change_time, order_sn and order_id are also Strings, so sorting by them compares text, not
     * numbers.
     */
    private String change_time;
    private String desc;
    private String order_sn;
    private String order_id;

    public void setpay_name(String pay_name) {
        this.pay_name = pay_name;
    }

    public String getpay_name() {
        return pay_name;
    }

    public void setLog_id(String log_id) {
        this.log_id = log_id;
    }

    public String getLog_id() {
        return log_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_money(String user_money) {
        this.user_money = user_money;
    }

    public String getUser_money() {
        return user_money;
    }

    public void setFrozen_money(String frozen_money) {
        this.frozen_money = frozen_money;
    }

    public String getFrozen_money() {
        return frozen_money;
    }

    public void setPay_points(String pay_points) {
        this.pay_points = pay_points;
    }

    public String getPay_points() {
        return pay_points;
    }

    public void setChange_time(String change_time) {
        this.change_time = change_time;
    }

    public String getChange_time() {
        return change_time;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_id() {
        return order_id;
    }

}
