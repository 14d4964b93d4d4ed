/*
 * Holds a user's profile and account figures. Only id, token, nickname, mobile and oauth have
 * setters, so the other fields keep their defaults unless something like Gson fills them
 * reflectively.
 */
package com.ixrazo.bean;

import java.io.Serializable;

/**
 * Serializable, so an instance can travel in an Intent extra or a Bundle. Every field is a
 * primitive or a String.
 */
public class User implements Serializable {

    private int user_id;
    private String token;
    private String nickname;
    private String mobile;
    private String oauth;
    private String head_pic;
    private String birthday;
    private String kf_qq;
    /**
     * Points and money amounts are doubles, so sums of them can pick up floating-point rounding.
     */
    private double pay_points;
    private double user_money;
    private double frozen_money;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getOauth() {
        return oauth;
    }

    public void setOauth(String oauth) {
        this.oauth = oauth;
    }

    public String getHead_pic() {
        return head_pic;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getKf_qq() {
        return kf_qq;
    }

    public double getPay_points() {
        return pay_points;
    }

    public double getUser_money() {
        return user_money;
    }

    public double getFrozen_money() {
        return frozen_money;
    }
}
