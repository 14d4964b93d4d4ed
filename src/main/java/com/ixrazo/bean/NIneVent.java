/*
 * Holds one item's activity data: numeric ids and issue, a float price, a minimum count and luck
 * code, descriptive Strings and three long times. The accessors only store and return fields, and
 * toString prints most of them.
 */
package com.ixrazo.bean;

public class NIneVent {
    private int id ;
    /**
     * issue is a long, wider than the int issue in Personcerter. Copying it there needs a
     * narrowing cast, which silently drops the high bits of values above 2147483647.
     */
    private long issue;
    /**
     * float keeps about seven significant decimal digits, so larger or more precise prices lose
     * their last digits. Personcerter carries the same price as a String.
     */
    private float activity_price;//活动价格
    private int good_id;
    private int min_number;//最少参与号码
    private int luck_code;//幸运码
    private String summary;//商品描述
    private String goods_name;//商品名
    private String original_img;//商品图片
    /**
     * members is held as a String, so callers parse it before any arithmetic.
     */
    private String members;//参与人数
    /**
     * The three time fields are longs that the accessors store unchanged; no unit conversion
     * happens in this class.
     */
    private long open_time;
    private long start_time;
    private long end_time;

    public long getStart_time() {
        return start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getIssue() {
        return issue;
    }

    public void setIssue(long issue) {
        this.issue = issue;
    }

    public float getActivity_price() {
        return activity_price;
    }

    public void setActivity_price(float activity_price) {
        this.activity_price = activity_price;
    }

    public int getGood_id() {
        return good_id;
    }

    public void setGood_id(int good_id) {
        this.good_id = good_id;
    }

    public int getMin_number() {
        return min_number;
    }

    public void setMin_number(int min_number) {
        this.min_number = min_number;
    }

    public int getLuck_code() {
        return luck_code;
    }

    public void setLuck_code(int luck_code) {
        this.luck_code = luck_code;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getOriginal_img() {
        return original_img;
    }

    public void setOriginal_img(String original_img) {
        this.original_img = original_img;
    }

    public String getMembers() {
        return members;
    }

    public void setMembers(String members) {
        this.members = members;
    }

    public long getOpen_time() {
        return open_time;
    }

    public void setOpen_time(int open_time) {
        this.open_time = open_time;
    }

    /**
     * The output covers the eleven fields from id to open_time. start_time and end_time are left
     * out, so they never appear in the printed value.
     */
    @Override
    public String toString() {
        return "NIneVent{" +
                "id=" + id +
                ", issue=" + issue +
                ", activity_price=" + activity_price +
                ", good_id=" + good_id +
                ", min_number=" + min_number +
                ", luck_code=" + luck_code +
                ", summary='" + summary + '\'' +
                ", goods_name='" + goods_name + '\'' +
                ", original_img='" + original_img + '\'' +
                ", members='" + members + '\'' +
                ", open_time=" + open_time +
                '}';
    }
}
