/*
 * Holds one goods comment, filled only through a constructor that takes all sixteen fields in a
 * fixed order. Getters expose the head picture, image string, content, username and add_time; the
 * other fields are kept but cannot be read from outside.
 */
package com.ixrazo.bean;

public class GoodsComment {

    private String goods_rank;
    private int comment_id;
    private String head_pic;
    private String service_rank;
    private String img;
    private int order_id;
    private String content;
    private int is_show;
    private String ip_address;
    private String username;
    private int deliver_rank;
    private String email;
    private int goods_id;
    private int user_id;
    private long add_time;
    private int parent_id;

    /**
     * Arguments are positional, and neighbouring ones often share a type, such as the Strings
     * ip_address and username or the ints goods_id and user_id. Swapped arguments therefore still
     * compile, so callers must follow the field order exactly.
     */
    public GoodsComment(String goods_rank, int comment_id, String head_pic, String service_rank, String img, int order_id,
                        String content, int is_show, String ip_address, String username, int deliver_rank, String email,
                        int goods_id, int user_id, long add_time, int parent_id) {
        this.goods_rank = goods_rank;
        this.comment_id = comment_id;
        this.head_pic = head_pic;
        this.service_rank = service_rank;
        this.img = img;
        this.order_id = order_id;
        this.content = content;
        this.is_show = is_show;
        this.ip_address = ip_address;
        this.username = username;
        this.deliver_rank = deliver_rank;
        this.email = email;
        this.goods_id = goods_id;
        this.user_id = user_id;
        this.add_time = add_time;
        this.parent_id = parent_id;
    }

    public String getHead_pic() {
        return head_pic;
    }

    public String getImg() {
        return img;
    }

    public String getContent() {
        return content;
    }

    public String getUsername() {
        return username;
    }

    public long getAdd_time() {
        return add_time;
    }
}
