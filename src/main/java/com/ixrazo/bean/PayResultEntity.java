/*
 * Read-only payment result holding pay_status, is_pay and is_advance, all as Strings, so checks on
 * them must use equals rather than ==.
 */
package com.ixrazo.bean;

public class PayResultEntity {

    private String pay_status;
    private String is_pay;
    private String is_advance;

    public String getPay_status() {
        return pay_status;
    }

    public String getIs_pay() {
        return is_pay;
    }

    public String getIs_advance() {
        return is_advance;
    }
}
