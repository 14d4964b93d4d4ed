/*
 * Read-only holder for a comment listing. It has a list of labels, each with an id, name and
 * click_num, and a list of order comments, each with head_pic, mobile, evaluate text, create_time,
 * star_level and a list of img strings. There are getters only, so values come from reflective
 * filling such as Gson's, and a list absent from the data stays null. Counts and star levels
 * arrive as strings, so callers parse them before comparing.
 */
package com.ixrazo.activity.maintain.entity;

import java.util.List;

public class CommentEntity {

    private List<LabelEntity> label;
    private List<OrderListEntity> orderList;

    public List<LabelEntity> getLabel() {
        return label;
    }

    public List<OrderListEntity> getOrderList() {
        return orderList;
    }

    public static class LabelEntity {
        private String id;
        private String name;
        private String click_num;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getClick_num() {
            return click_num;
        }
    }

    public static class OrderListEntity {
        private String head_pic;
        private String mobile;
        private String evaluate;
        private String create_time;
        private String star_level;
        private List<String> img;

        public String getHead_pic() {
            return head_pic;
        }

        public String getMobile() {
            return mobile;
        }

        public String getEvaluate() {
            return evaluate;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getStar_level() {
            return star_level;
        }

        public List<String> getImg() {
            return img;
        }
    }
}
