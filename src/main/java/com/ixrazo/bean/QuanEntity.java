/*
 * Read-only coupon record: id, code and name, the double amounts money and condition, an int
 * type2, and send_time and use_end_time as ints. Because the amounts are doubles, comparing them
 * carries binary rounding, as 0.1 + 0.2 giving 0.30000000000000004 shows.
 */
package com.ixrazo.bean;

public class QuanEntity {

    private int id;
    private String code;
    private String name;
    private double money;
    private double condition;
    private int type2;
    private int send_time;
    private int use_end_time;

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public double getMoney() {
        return money;
    }

    public double getCondition() {
        return condition;
    }

    public int getType2() {
        return type2;
    }

    public int getSend_time() {
        return send_time;
    }

    public int getUse_end_time() {
        return use_end_time;
    }
}
