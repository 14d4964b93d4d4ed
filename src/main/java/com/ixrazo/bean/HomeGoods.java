/*
 * Groups six lists into one object, two of HotGoodsEntity and four of AdEntity, each behind a
 * getter and setter that do no copying.
 */
package com.ixrazo.bean;

import java.util.List;

public class HomeGoods {

    /**
     * Any list stays null until it is set, so callers check before iterating. Getters return the
     * stored list itself, so edits made through it change this object.
     */
    private List<HotGoodsEntity> hot_goods;

    private List<HotGoodsEntity> favourite_goods;

    private List<AdEntity> ad_up;

    private List<AdEntity> ad_down;

    private  List<AdEntity> hot;

    /**
     * newb is used as written; under Gson's default naming it is also the JSON key.
     */
    private List<AdEntity> newb;

    public List<HotGoodsEntity> getHot_goods() {
        return hot_goods;
    }

    public void setHot_goods(List<HotGoodsEntity> hot_goods) {
        this.hot_goods = hot_goods;
    }

    public List<HotGoodsEntity> getFavourite_goods() {
        return favourite_goods;
    }

    public void setFavourite_goods(List<HotGoodsEntity> favourite_goods) {
        this.favourite_goods = favourite_goods;
    }

    public List<AdEntity> getAd_up() {
        return ad_up;
    }

    public void setAd_up(List<AdEntity> ad_up) {
        this.ad_up = ad_up;
    }

    public List<AdEntity> getAd_down() {
        return ad_down;
    }

    public void setAd_down(List<AdEntity> ad_down) {
        this.ad_down = ad_down;
    }

    public List<AdEntity> getHot() {
        return hot;
    }

    public void setHot(List<AdEntity> hot) {
        this.hot = hot;
    }

    public List<AdEntity> getNewb() {
        return newb;
    }

    public void setNewb(List<AdEntity> newb) {
        this.newb = newb;
    }
}
