/*
 * Wraps the repair service's HTTP endpoints for the maintenance screens. Each request method
 * builds a URL, or a URL plus a form-style body, and hands it to ConnUtils together with the
 * handler and one of the numeric ids declared here. The handler runs on the main looper and
 * forwards every message to the IOpertionCallback given to the constructor; callers tell replies
 * apart by msg.what. Each screen creates its own instance, requests may start any time after
 * construction, and destroy clears messages still queued on the handler.
 */
package com.ixrazo.activity.maintain;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ixrazo.utils.ConnUtils;

public class MaintainOpertion {
    /**
     * These request ids run from 0 to 21 without gaps, and each is passed to ConnUtils with its
     * endpoint. The screens switch on msg.what against them.
     */
    public static final int REPAIR_INDEX = 0;
    public static final int REPAIR_GET_BRAND = 1;
    public static final int REPAIR_GET_MODEL = 2;
    public static final int REPAIR_GET_COLOUR = 3;
    public static final int REPAIR_GET_PROBLEM_TYPE = 4;
    public static final int REPAIR_GET_PROBLEM = 5;
    public static final int REPAIR_GET_PLAN = 6;
    public static final int REPAIR_REPAIR_ORDER = 7;
    public static final int REPAIR_GET_REPAIR_ADDRESS = 8;
    public static final int REPAIR_MY_ORDER = 9;
    public static final int REPAIR_ORDER_DETAIL = 10;
    public static final int REPAIR_BALANCE_ORDER = 11;
    public static final int REPAIR_CANCEL_ORDER = 12;
    public static final int REPAIR_CHANGE_DOOR_TIME = 13;
    public static final int REPAIR_ADD_SEND_NO = 14;
    public static final int REPAIR_GET_EVALUATE_LABEL = 15;
    public static final int REPAIR_EVALUATE_ORDER = 16;
    public static final int REPAIR_GET_EVALUATE_LIST = 17;
    public static final int REPAIR_GET_ORDER_LOGISTICS = 18;
    public static final int REPAIR_GET_AUTO = 19;
    public static final int REPAIR_MEMORY_UPGRADE = 20;
    public static final int REPAIR_GET_REPAIR_ADVANCE = 21;
    /**
     * Public for callers; none of the methods below read it.
     */
    public Context context;
    private Handler handler;

    /**
     * Both arguments are used at once, the context for its main looper and the callback inside the
     * handler, so neither may be null.
     */
    public MaintainOpertion(Context context, final IOpertionCallback iOpertionCallback) {
        this.context = context;
        // Bound to the context's main looper, so opertion runs on the UI thread whatever thread
        // posts the reply.
        handler = new Handler(context.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The callback is captured from the constructor and receives every message this
                // handler handles.
                iOpertionCallback.opertion(msg);
            }
        };
    }

    public void destroy() {
        if (handler != null) {
            // A null token clears every pending message and callback on this handler.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 维修首页数据
     */
    public void repair_index() {
        String url = "https://api.shop.example/index.php/api/repair/index";
        ConnUtils.get(url, handler, REPAIR_INDEX);
    }

    /**
     * 维修手机品牌
     */
    public void repair_get_brand() {
        String url = "https://api.shop.example/index.php/api/repair/get_brand";
        ConnUtils.get(url, handler, REPAIR_GET_BRAND);
    }

    /**
     * 手机型号
     */
    public void repair_get_model(String brand_id) {
        // Query values are appended exactly as given, so a null id becomes the text null.
        String url = "https://api.shop.example/index.php/api/repair/get_model?brand_id=" + brand_id;
        ConnUtils.get(url, handler, REPAIR_GET_MODEL);
    }

    /**
     * 查看型号颜色
     */
    public void repair_get_colour(String model_id) {
        String url = "https://api.shop.example/index.php/api/repair/get_colour?model_id=" + model_id;
        ConnUtils.get(url, handler, REPAIR_GET_COLOUR);
    }

    /**
     * 问题分类
     */
    public void repair_get_problem_type() {
        String url = "https://api.shop.example/index.php/api/repair/get_problem_type";
        ConnUtils.get(url, handler, REPAIR_GET_PROBLEM_TYPE);

    }

    /**
     * 问题列表
     */
    public void repair_get_problem(String type_id) {
        String url = "https://api.shop.example/index.php/api/repair/get_problem?type_id=" + type_id;
        ConnUtils.get(url, handler, REPAIR_GET_PROBLEM);

    }

    /**
     * 报价方案
     */
    public void repair_get_plan(String problem_id, String model_id, String colour_id) {
        String url = "https://api.shop.example/index.php/api/repair/get_plan";
        // The body is built as &name=value pairs, so it starts with an ampersand; colour_id is
        // left out when it is null or empty.
        StringBuilder sb = new StringBuilder().append("&problem_id=").append(problem_id).append("&model_id=").append(model_id).append(TextUtils.isEmpty(colour_id) ? "" : "&colour_id=" + colour_id);
        ConnUtils.post(url, sb.toString(), handler, REPAIR_GET_PLAN);
    }

    /**
     *提交订单
     * method;//1-快递维修, 0-上门维修
     */
    public void repair_repair_order(String user_id, String price_id, String accept_name, String accept_mobile, String address,
                                    String advance_amount, String code, String method, String door_time, String remark, int type, String user_money) {
        String url = "https://api.shop.example/index.php/api/repair/repair_order";
        StringBuilder sb = new StringBuilder();
        // Twelve fields are written in a fixed order and none is skipped when empty; type is an
        // int and is written as its decimal text.
        sb.append("&user_id=").append(user_id).append("&price_id=").append(price_id).append("&accept_name=").append(accept_name)
                .append("&accept_mobile=").append(accept_mobile).append("&address=").append(address).append("&advance_amount=")
                .append(advance_amount).append("&code=").append(code).append("&method=").append(method).append("&door_time=")
                .append(door_time).append("&remark=").append(remark).append("&type=").append(type).append("&user_money=").append(user_money);
        ConnUtils.post(url, sb.toString(), handler, REPAIR_REPAIR_ORDER);
    }

    /**
     * 门店列表
     */
    public void repair_get_repair_address() {
        String url = "https://api.shop.example/index.php/api/repair/get_repair_address";
        ConnUtils.get(url, handler, REPAIR_GET_REPAIR_ADDRESS);
    }

    /**
     * 获取订单列表
     */
    public void repair_my_order(String user_id) {
        String url = "https://api.shop.example/index.php/api/repair/my_order?user_id=" + user_id;
        ConnUtils.get(url, handler, REPAIR_MY_ORDER);
    }

    /**
     * 获取订单详情
     */
    public void repair_order_detail(String order_id) {
        String url = "https://api.shop.example/index.php/api/repair/order_detail?order_id=" + order_id;
        ConnUtils.get(url, handler, REPAIR_ORDER_DETAIL);
    }

    /**
     * 交易完结
     */
    public void repair_balance_order(String order_id) {
        String url = "https://api.shop.example/index.php/api/repair/balance_order?order_id=" + order_id;
        ConnUtils.get(url, handler, REPAIR_BALANCE_ORDER);
    }

    /**
     * 取消订单
     */
    public void repair_cancel_order(String order_id) {
        String url = "https://api.shop.example/index.php/api/repair/cancel_order?order_id=" + order_id;
        ConnUtils.get(url, handler, REPAIR_CANCEL_ORDER);
    }

    /**
     * 修改上门维修时间
     */
    public void repair_change_door_time(String order_id, String time) {
        // Both order_id and time go into the query string as given.
        String url = "https://api.shop.example/index.php/api/repair/change_door_time?order_id=" + order_id + "&time=" + time;
        ConnUtils.get(url, handler, REPAIR_CHANGE_DOOR_TIME);
    }

    /**
     * 增加快递单号
     */
    public void repair_add_send_no(String order_id, String send_no, String send_code) {
        // The three values are joined into the query as given, in the order order_id, send_no,
        // send_code.
        String url = "https://api.shop.example/index.php/api/repair/add_send_no?order_id=" + order_id + "&send_no=" + send_no + "&send_code=" + send_code;
        ConnUtils.get(url, handler, REPAIR_ADD_SEND_NO);
    }

    /**
     * 评论标签
     */
    public void repair_get_evaluate_label() {
        String url = "https://api.shop.example/index.php/api/repair/get_evaluate_label";
        ConnUtils.get(url, handler, REPAIR_GET_EVALUATE_LABEL);
    }

    /**
     * 发布订单评论
     */
    public void repair_evaluate_order(String user_id, String order_id, String star_level, String label, String evaluate, String anonymity) {
        String url = "https://api.shop.example/index.php/api/repair/evaluate_order";
        // Uses the same &name=value body style as the other posts; all six values are written even
        // when empty.
        StringBuilder sb = new StringBuilder().append("&user_id=").append(user_id).append("&order_id=").append(order_id).append("&star_level=").append(star_level)
                .append("&label=").append(label).append("&evaluate=").append(evaluate).append("&anonymity=").append(anonymity);
        ConnUtils.post(url, sb.toString(), handler, REPAIR_EVALUATE_ORDER);
    }

    /**
     * 获取评价列表
     */
    public void repair_get_evaluate_list(String id, String all) {
        // all comes before id in the query, and both are inserted as given.
        String url = "https://api.shop.example/index.php/api/repair/get_evaluate_list?all=" + all + "&id=" + id;
        ConnUtils.get(url, handler, REPAIR_GET_EVALUATE_LIST);
    }

    /**
     * 获取物流信息
     */
    public void repair_get_order_logistics(String order_id) {
        String url = "https://api.shop.example/index.php/api/repair/get_order_logistics?order_id=" + order_id;
        ConnUtils.get(url, handler, REPAIR_GET_ORDER_LOGISTICS);
    }

    /**
     * 维修型号选择
     */
    public void repair_get_auto(String model, String type_id) {
        String url = "https://api.shop.example/index.php/api/repair/get_auto?model=" + model + "&type_id=" + type_id;
        ConnUtils.get(url, handler, REPAIR_GET_AUTO);
    }

    /**
     * 存储升级列表
     */
    public void repair_memory_upgrade() {
        String url = "https://api.shop.example/index.php/api/repair/memory_upgrade";
        ConnUtils.get(url, handler, REPAIR_MEMORY_UPGRADE);
    }

    /**
     * 获取维修预付款
     */
    public void repair_get_repair_advance() {
        String url = "https://api.shop.example/index.php/api/repair/get_repair_advance";
        ConnUtils.get(url, handler, REPAIR_GET_REPAIR_ADVANCE);
    }

    /**
     * 搜索门店
     */
    public void searchShop(String keyword) {
        String url = "https://api.shop.example/index.php?m=Api&c=Index&a=getstorelist";
        // Posts with the id REPAIR_GET_REPAIR_ADVANCE, so a callback receives this reply under the
        // same case as the advance-payment request.
        ConnUtils.post(url, "&keyword=" + keyword, handler, REPAIR_GET_REPAIR_ADVANCE);
    }


    /**
     * Each screen that owns an instance implements this; opertion is called on the main thread
     * with the reply message, whose obj the screens read as the response string.
     */
    public interface IOpertionCallback {
        void opertion(Message msg);

    }
}
