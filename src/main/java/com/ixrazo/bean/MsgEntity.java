/*
 * Read-only message record that mixes general fields (an if_read flag, title, publish_time and
 * content) with shipment and goods fields, plus time and msg strings. Fields that are never
 * assigned stay null or 0, so callers must handle null when reading the strings.
 */
package com.ixrazo.bean;

public class MsgEntity {

    private int if_read;
    private String title;
    /**
     * publish_time is a long while time further down is a String; the two are separate fields, and
     * nothing here converts one into the other.
     */
    private long publish_time;
    private String content;
    private String shipping_name;
    private String invoice_no;
    private String state;
    private String goods_name;
    private int goods_num;
    private String original_img;
    private String time;
    private String msg;

    public int getIf_read() {
        return if_read;
    }

    public String getTitle() {
        return title;
    }

    public long getPublish_time() {
        return publish_time;
    }

    public String getContent() {
        return content;
    }

    public String getShipping_name() {
        return shipping_name;
    }

    public String getInvoice_no() {
        return invoice_no;
    }

    public String getState() {
        return state;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public int getGoods_num() {
        return goods_num;
    }

    public String getOriginal_img() {
        return original_img;
    }

    public String getTime() {
        return time;
    }

    public String getMsg() {
        return msg;
    }
}
