/*
 * Read-only home-page section: id, name, ad_code and goods_id, plus a nested list of
 * HomeMoreGoodsBean items.
 */
package com.ixrazo.bean;

import java.util.List;

public class HomeMoreBean {

    private int id;
    private String name;
    private String ad_code;
    private String goods_id;
    /**
     * Stays null until assigned, so callers must check it before iterating.
     */
    private List<HomeMoreGoodsBean> goods_list;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAd_code() {
        return ad_code;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public List<HomeMoreGoodsBean> getGoods_list() {
        return goods_list;
    }
}
