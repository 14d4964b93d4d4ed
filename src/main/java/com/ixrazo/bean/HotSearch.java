/*
 * Holds five String fields, with a getter and setter for each and no other logic.
 */
package com.ixrazo.bean;

public class HotSearch {

    /**
     * Every field is a String, id and create_time included, so values that look numeric arrive as
     * text. Parse them before comparing or sorting; as text, "10" sorts before "9".
     */
    private String id;
    private String hot_name;
    private String is_show;
    private String create_time;
    private String is_cat;

    public String getIs_cat() {
        return is_cat;
    }

    public void setIs_cat(String is_cat) {
        this.is_cat = is_cat;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setHot_name(String hot_name) {
        this.hot_name = hot_name;
    }

    public String getHot_name() {
        return hot_name;
    }

    public void setIs_show(String is_show) {
        this.is_show = is_show;
    }

    public String getIs_show() {
        return is_show;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getCreate_time() {
        return create_time;
    }

}
