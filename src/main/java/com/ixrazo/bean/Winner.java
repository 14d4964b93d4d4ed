/*
 * Holds six fields for one record, each with a getter and setter, plus a toString that prints all
 * six.
 */
package com.ixrazo.bean;

public class Winner {
    /**
     * The fields have no access modifier, so classes in com.ixrazo.bean can set them directly
     * without the setters.
     */
    String takepar_code;
    /**
     * good_id is an int here but a String in WinnerList, so moving it between the two needs
     * Integer.parseInt or String.valueOf.
     */
    int good_id;
    String accept_name;
    String accept_mobile;
    String goods_name;
    String original_img;

    public String getTakepar_code() {
        return takepar_code;
    }

    public void setTakepar_code(String takepar_code) {
        this.takepar_code = takepar_code;
    }

    public int getGood_id() {
        return good_id;
    }

    public void setGood_id(int good_id) {
        this.good_id = good_id;
    }

    public String getAccept_name() {
        return accept_name;
    }

    public void setAccept_name(String accept_name) {
        this.accept_name = accept_name;
    }

    public String getAccept_mobile() {
        return accept_mobile;
    }

    public void setAccept_mobile(String accept_mobile) {
        this.accept_mobile = accept_mobile;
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

    /**
     * takepar_code is printed without quotes while the other String fields are quoted. A null code
     * therefore shows as null, and a null name as 'null'.
     */
    @Override
    public String toString() {
        return "Winner{" +
                "takepar_code=" + takepar_code +
                ", good_id=" + good_id +
                ", accept_name='" + accept_name + '\'' +
                ", accept_mobile='" + accept_mobile + '\'' +
                ", goods_name='" + goods_name + '\'' +
                ", original_img='" + original_img + '\'' +
                '}';
    }
}
