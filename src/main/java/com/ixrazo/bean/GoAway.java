/*
 * Read-only record that pairs goods data (name, image, issue and sequence_id) with a person's
 * nickname, mobile and luck_code, plus an is_send int flag. Every field has a getter and none has
 * a setter.
 */
package com.ixrazo.bean;

public class GoAway {

    private int issue;
    private String goods_name;
    private String nickname;
    private String mobile;
    private String luck_code;
    private int is_send;
    private String original_img;
    private int sequence_id;

    public int getIssue() {
        return issue;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public String getLuck_code() {
        return luck_code;
    }

    public int getIs_send() {
        return is_send;
    }

    public String getOriginal_img() {
        return original_img;
    }

    public int getSequence_id() {
        return sequence_id;
    }
}
