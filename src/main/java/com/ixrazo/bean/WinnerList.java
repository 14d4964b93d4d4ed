/*
 * Holds nine String fields for one record, each with a getter and setter and no other logic.
 */
package com.ixrazo.bean;

public class WinnerList {
    /**
     * Even id, issue and good_id are Strings here, unlike their int and long forms in NIneVent and
     * Winner. Numeric comparison needs parsing first, since "10" sorts before "9" as text.
     */
    private String id;
    private String issue;
    private String good_id;
    private String luck_code;
    private String goods_name;
    private String original_img;
    private String nickname;
    private String mobile;
    /**
     * is_send is kept as raw text. The class neither checks nor restricts it, so any string,
     * including empty or null, is stored as given.
     */
    private String is_send;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public String getIssue() {
        return issue;
    }

    public void setGood_id(String good_id) {
        this.good_id = good_id;
    }

    public String getGood_id() {
        return good_id;
    }

    public void setLuck_code(String luck_code) {
        this.luck_code = luck_code;
    }

    public String getLuck_code() {
        return luck_code;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setOriginal_img(String original_img) {
        this.original_img = original_img;
    }

    public String getOriginal_img() {
        return original_img;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }

    public void setIs_send(String is_send) {
        this.is_send = is_send;
    }

    public String getIs_send() {
        return is_send;
    }

}
