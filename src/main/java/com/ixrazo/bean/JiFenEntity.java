/*
 * Read-only points-change entry: description text, a double pay_points amount and a long
 * change_time.
 */
package com.ixrazo.bean;

public class JiFenEntity {

    private String desc;
    private double pay_points;
    private long change_time;

    public String getDesc() {
        return desc;
    }

    public double getPay_points() {
        return pay_points;
    }

    public long getChange_time() {
        return change_time;
    }
}
