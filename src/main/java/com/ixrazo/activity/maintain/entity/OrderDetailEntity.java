/*
 * Read-only holder for one order's full detail, flattened into string fields plus a repair_list of
 * timestamped messages. Every value is a String, amounts and times included, so callers parse
 * before doing arithmetic or ordering. Any field missing from the source stays null rather than
 * empty, and only getters exist, so instances are filled reflectively.
 */
package com.ixrazo.activity.maintain.entity;

import java.util.List;

public class OrderDetailEntity {

    private String order_status_value;
    private String order_sn;
    /**
     * Kept as text, so no rounding or number formatting happens until a caller converts it.
     */
    private String total_amount;
    private String brand_name;
    private String model_name;
    private String colour;
    private String problem_name;
    private String type_name;
    private String method;
    private String door_time;
    private String address;
    private String repair_person_name;
    private String repair_person_phone;
    private String remark;
    private List<RepairListBean> repair_list;

    public String getOrder_status_value() {
        return order_status_value;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public String getTotal_amount() {
        return total_amount;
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

    public String getMethod() {
        return method;
    }

    public String getDoor_time() {
        return door_time;
    }

    public String getAddress() {
        return address;
    }

    public String getRepair_person_name() {
        return repair_person_name;
    }

    public String getRepair_person_phone() {
        return repair_person_phone;
    }

    public String getRemark() {
        return remark;
    }

    public List<RepairListBean> getRepair_list() {
        return repair_list;
    }

    /**
     * Each entry pairs a msg with its add_time string; the list keeps the order of the source
     * data.
     */
    public static class RepairListBean {
        private String msg;
        private String add_time;

        public String getMsg() {
            return msg;
        }

        public String getAdd_time() {
            return add_time;
        }
    }
}
