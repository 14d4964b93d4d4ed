/*
 * Holds five int counters, each with a getter and setter; none is derived from another.
 */
package com.ixrazo.bean;

public class PointBean {

    /**
     * The counters are primitive ints, so an unset or missing value reads as 0. Negative values
     * are stored without any check, and each counter tops out at 2147483647.
     */
    private int cart_count;
    private int complete_count;
    private int waitpay_count;
    private int waitshipping_count;
    private int return_count;

    public int getCart_count() {
        return cart_count;
    }

    public void setCart_count(int cart_count) {
        this.cart_count = cart_count;
    }

    public int getComplete_count() {
        return complete_count;
    }

    public void setComplete_count(int complete_count) {
        this.complete_count = complete_count;
    }

    public int getWaitpay_count() {
        return waitpay_count;
    }

    public void setWaitpay_count(int waitpay_count) {
        this.waitpay_count = waitpay_count;
    }

    public int getWaitshipping_count() {
        return waitshipping_count;
    }

    public void setWaitshipping_count(int waitshipping_count) {
        this.waitshipping_count = waitshipping_count;
    }

    public int getReturn_count() {
        return return_count;
    }

    public void setReturn_count(int return_count) {
        this.return_count = return_count;
    }
}
