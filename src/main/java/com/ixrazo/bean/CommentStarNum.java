/*
 * Plain data holder for eight int counters and ranks, with a getter and setter for each; no value
 * is derived from another.
 */
package com.ixrazo.bean;

public class CommentStarNum {

    /**
     * Every field is a primitive int, so a key missing from parsed JSON leaves 0, which reads the
     * same as a real zero. A fractional JSON number such as 4.5 fails to bind to an int field
     * under Gson.
     */
    private int status;
    private int count;
    private int goodscomment;
    private int comment;
    private int bodcomment;
    /**
     * The three _rank fields use snake_case names, so under Gson's default field naming they match
     * JSON keys of the same spelling.
     */
    private int deliver_rank;
    private int service_rank;
    private int goods_rank;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getGoodscomment() {
        return goodscomment;
    }

    public void setGoodscomment(int goodscomment) {
        this.goodscomment = goodscomment;
    }

    public int getComment() {
        return comment;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public int getBodcomment() {
        return bodcomment;
    }

    public void setBodcomment(int bodcomment) {
        this.bodcomment = bodcomment;
    }

    public int getDeliver_rank() {
        return deliver_rank;
    }

    public void setDeliver_rank(int deliver_rank) {
        this.deliver_rank = deliver_rank;
    }

    public int getService_rank() {
        return service_rank;
    }

    public void setService_rank(int service_rank) {
        this.service_rank = service_rank;
    }

    public int getGoods_rank() {
        return goods_rank;
    }

    public void setGoods_rank(int goods_rank) {
        this.goods_rank = goods_rank;
    }
}
