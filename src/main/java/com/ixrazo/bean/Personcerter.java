/*
 * Holds one record of ids, issue, an is_luck value, codes, price text, goods name, image and open
 * time. Each field has a getter and setter, and toString prints most of them.
 */
package com.ixrazo.bean;

public class Personcerter {
   /**
    * The fields have no access modifier, so any class in com.ixrazo.bean can read or write them
    * directly, bypassing the accessors.
    */
   int id;
   int issue;
   int good_id;
   /**
    * is_luck is an int with no range check; it stays 0 until set.
    */
   int is_luck ;
   /**
    * luck_code and activity_price are Strings here, unlike NIneVent's int and float. Converting
    * between the two needs parsing, which throws NumberFormatException on non-numeric text.
    */
   String luck_code;
   String activity_price;//价格
   String goods_name;
   String original_img;
   long open_time;
   String takepar_code;

    public String getTakepar_code() {
        return takepar_code;
    }

    public void setTakepar_code(String takepar_code) {
        this.takepar_code = takepar_code;
    }

    public int getIs_luck() {
        return is_luck;
    }

    public void setIs_luck(int is_luck) {
        this.is_luck = is_luck;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIssue() {
        return issue;
    }

    public void setIssue(int issue) {
        this.issue = issue;
    }

    public int getGood_id() {
        return good_id;
    }

    public void setGood_id(int good_id) {
        this.good_id = good_id;
    }

    public String getLuck_code() {
        return luck_code;
    }

    public void setLuck_code(String luck_code) {
        this.luck_code = luck_code;
    }

    public String getActivity_price() {
        return activity_price;
    }

    public void setActivity_price(String activity_price) {
        this.activity_price = activity_price;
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

    public long getOpen_time() {
        return open_time;
    }

    public void setOpen_time(long open_time) {
        this.open_time = open_time;
    }

    /**
     * is_luck and takepar_code do not appear in this output.
     */
    @Override
    public String toString() {
        return "Personcerter{" +
                "id=" + id +
                ", issue=" + issue +
                ", good_id=" + good_id +
                ", luck_code=" + luck_code +
                ", activity_price='" + activity_price + '\'' +
                ", goods_name='" + goods_name + '\'' +
                ", original_img='" + original_img + '\'' +
                ", open_time=" + open_time +
                '}';
    }
}
