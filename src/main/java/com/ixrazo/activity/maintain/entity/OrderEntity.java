package com.ixrazo.activity.maintain.entity;

/**
 * Read-only summary of one order: identifiers, status, type, method, time, amounts and device and
 * problem names as Strings, plus three int flags. A missing flag becomes 0 while a missing String
 * stays null, so the two kinds need different absence checks.
 */
public class OrderEntity {

    private String id;
    private String order_sn;
    /**
     * The raw order_status and a separate display text order_status_value are both kept and are
     * not derived from each other here.
     */
    private String order_status;
    private String order_status_value;
    private String type;
    private String method;
    private String door_time;
    private String total_amount;
    /**
     * Held separately from total_amount; any remainder must be computed by the caller after
     * parsing both.
     */
    private String advance_amount;
    private String brand_name;
    private String model_name;
    private String colour;
    private String problem_name;
    private String type_name;
    private int is_evaluate;
    private int is_advance;
    private int is_change;

    public String getId() {
        return id;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public String getOrder_status() {
        return order_status;
    }

    public String getOrder_status_value() {
        return order_status_value;
    }

    public String getType() {
        return type;
    }

    public String getMethod() {
        return method;
    }

    public String getDoor_time() {
        return door_time;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public String getAdvance_amount() {
        return advance_amount;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public String getModel_name() {
        return model_name;
    }

    public String getColour() {
        return colour;
    }

    public String getProblem_name() {
        return problem_name;
    }

    public String getType_name() {
        return type_name;
    }

    public int getIs_evaluate() {
        return is_evaluate;
    }

    public int getIs_advance() {
        return is_advance;
    }

    public int getIs_change() {
        return is_change;
    }
}
