/*
 * Holds the server endpoint addresses the app calls, as string constants all built by
 * concatenation from DOMAIN_URL, so changing that one value moves every endpoint at once. Two
 * request styles exist side by side. BASE_URL endpoints pick a handler through the m, c and a
 * query parameters, while BASE_URL2 endpoints name it in path segments such as
 * api/repair/get_brand. A few constants end in "=" or "/" or contain %s, so callers must append or
 * format a value before use. The rest are complete addresses to which request parameters are added
 * separately.
 */
package com.ixrazo.utils;

/**
 * Has only static constants and no instance state or methods, so members are read as IPUtils.NAME.
 */
public class IPUtils {
    /**
     * Every other constant in this class derives from this root, either directly or through
     * BASE_URL, H5_URL or BASE_URL2. It has no trailing slash, so suffixes appended to it start
     * with "/".
     */
    public static final String DOMAIN_URL = "https://www.shop.example";
    public static final String PIC_BASE_URL = DOMAIN_URL;
    /**
     * Query-style base ending in "?". Appending "m=Api&c=Index&a=home" yields
     * index.php?m=Api&c=Index&a=home, so any extra parameter a caller adds needs a leading "&".
     */
    public static final String BASE_URL = DOMAIN_URL + "/index.php?";
    /**
     * Same script path as BASE_URL and BASE_URL2 but with no trailing separator. It differs from
     * BASE_URL2 only by the final slash.
     */
    public static final String H5_URL = DOMAIN_URL + "/index.php";
    /**
     * Path-style base ending in "/", so suffixes must not start with a slash. For example,
     * "api/index/start" gives index.php/api/index/start.
     */
    public static final String BASE_URL2 = DOMAIN_URL + "/index.php/";
    /**
     * In the query style, m is Api for most endpoints and Home for a few, while c and a change per
     * endpoint.
     */
    public static final String HOME_CATEGORY = BASE_URL + "m=Api&c=Index&a=home_category";
    /**
     * One of the first path-style endpoints; the same data area can be reached through either
     * style, as the Index calls around it show.
     */
    public static final String START = BASE_URL2 + "api/index/start";
    public static final String HOME_HOT = BASE_URL + "m=Api&c=Index&a=home";
    public static final String HOME_NEWS = BASE_URL + "m=Api&c=Index&a=hotspots";
    //周边
    public static final String HOME_AREA = BASE_URL + "m=Api&c=Index&a=homecat";
    public static final String AREA_LIST = BASE_URL + "m=Api&c=Index&a=homecatlist";
    public static final String WITH_DRAW_LOG = BASE_URL + "m=Api&c=Index&a=withdrawals_log";
    //密码重置
    public static final String RESET_PASSWORD = BASE_URL + "m=Api&c=User&a=changepassword";
    /**
     * Uses m=Home, unlike RESET_PASSWORD above which uses m=Api, so the two password steps go to
     * different m values on the same script.
     */
    public static final String RESET_PASSWORD_CODE = BASE_URL + "m=Home&c=Api&a=phone_forget_pwd";
    //商品详情
    public static final String GOODS_DETAIL = BASE_URL + "m=Api&c=Goods&a=goodsInfo";
    //购物车
    public static final String CAR_LIST = BASE_URL + "m=Api&c=Cart&a=cartList";
    public static final String CITY = BASE_URL + "m=Api&c=Index&a=getCity";
    public static final String PROVINCE = BASE_URL + "m=Api&c=Index&a=getProvince";
    public static final String FIND_SHOP = BASE_URL + "m=Api&c=User&a=get_business";
    public static final String SEARCH_SHOP = BASE_URL + "m=Api&c=Index&a=getstorelist";
    public static final String REDUCE_CAR = BASE_URL + "m=Api&c=Cart&a=reduceCart_mobile";
    public static final String MSG_READ = BASE_URL + "m=Api&c=Index&a=user_read";
    public static final String HOT_NEW_MORE = BASE_URL + "m=Api&c=Index&a=home_more";
    /**
     * This and the next constant both end in a=seckill_today, so MIAO_MORE and MIAO_SHA_GOODS
     * resolve to the same address.
     */
    public static final String MIAO_MORE = BASE_URL + "m=Api&c=Index&a=seckill_today";
    public static final String MIAO_SHA_GOODS = BASE_URL + "m=Api&c=Index&a=seckill_today";
    public static final String ADD_CAR = BASE_URL + "m=Api&c=Cart&a=addCart_mobile";
    public static final String MSG_COUNT = BASE_URL + "m=Api&c=Index&a=message_read";//红点提示
    public static final String SEARCH = BASE_URL + "m=Api&c=Goods&a=search";
    public static final String HOT_SEARCH = BASE_URL2 + "api/goods/hot_search";
    /**
     * Another m=Home endpoint, like SMS and COLLECT_LIST below; the remaining query-style
     * constants in this block use m=Api.
     */
    public static final String USER_INFO = BASE_URL + "m=Home&c=Api&a=userInfo";
    public static final String LOGIN = BASE_URL + "m=Api&c=User&a=login";
    public static final String THIRD_LOGIN = BASE_URL2 + "api/user/thirdLogin";
    public static final String REGISTER = BASE_URL + "m=Api&c=User&a=reg";
    public static final String SMS = BASE_URL + "m=Home&c=Api&a=phone_send_sms";
    /**
     * A path-style endpoint sits among query-style ones here. It is a complete address that needs
     * no appended value.
     */
    public static final String send_sms_reg_code = BASE_URL2 + "api/user/send_sms_reg_code";
    public static final String ORDER_LIST = BASE_URL + "m=Api&c=User&a=getmobileOrderList";
    //订单详情
    public static final String ORDER_DETAIL = BASE_URL + "m=Api&c=User&a=getOrderDetail";
    public static final String COLLECT = BASE_URL + "m=Api&c=Goods&a=collectGoods";
    public static final String COLLECT_LIST = BASE_URL + "m=Home&c=Api&a=get_goods_collect";
    public static final String COLLECT_LIST_TYPE = BASE_URL + "m=Home&c=Api&a=get_goods_collect_cat";
    public static final String CATEGORY_LIST = BASE_URL + "m=Api&c=Goods&a=goodsCategoryList";
    public static final String CATEGORY_LISTDETAIL = BASE_URL + "m=Api&c=Goods&a=goodsList";
    public static final String BUY_NOW = BASE_URL + "m=Api&c=Cart&a=now_buy";
    /**
     * ORDER_CHECK and SUBMIT_ORDER differ only in the a value, cart2 versus cart3, both under
     * c=Cart.
     */
    public static final String ORDER_CHECK = BASE_URL + "m=Api&c=Cart&a=cart2";
    //提交订单
    public static final String SUBMIT_ORDER = BASE_URL + "m=Api&c=Cart&a=cart3";
    public static final String ADD_ADDRESS = BASE_URL + "m=Api&c=User&a=addAddress";
    public static final String MANAGE_ADDRESS = BASE_URL + "m=Api&c=User&a=getAddressList";
    public static final String DEFAULT_ADDRESS = BASE_URL + "m=Api&c=User&a=setDefaultAddress";
    public static final String DELETE_ADDRESS = BASE_URL + "m=Api&c=User&a=del_address_mobile";
    public static final String YUN_FEI = BASE_URL + "m=Api&c=Cart&a=shipping_price";
    public static final String MESSAGE_LIST = BASE_URL + "m=Api&c=User&a=get_message";
    public static final String COLLECT_CANCLE_LIST = BASE_URL + "m=Api&c=Goods&a=del_collectGoods";
    public static final String SHOP_CAR_CANCLE_LIST = BASE_URL + "m=Api&c=Cart&a=delCart";
    public static final String SHOP_CAR_SELECT = BASE_URL + "m=Api&c=Cart&a=cart_selected";
    public static final String SHARE_SUCCESS = BASE_URL + "m=Api&c=User&a=add_score";
    public static final String EXPRESS = BASE_URL + "m=Api&c=User&a=get_express";
    //积分
    public static final String POINT_LIST = BASE_URL + "m=Api&c=User&a=account2";
    public static final String POINTS = BASE_URL + "m=Api&c=user&a=points_goods";
    public static final String GOODS_COMMENT = BASE_URL + "m=Api&c=Goods&a=getComment";
    public static final String QUAN_LIST = BASE_URL + "m=Api&c=User&a=userinfoCoupon";
    public static final String DELETE_ORDER = BASE_URL + "m=Api&c=User&a=delOrder";
    public static final String FEEDBACK = BASE_URL + "m=Api&c=User&a=question";
    public static final String POINT = BASE_URL + "m=Api&c=Index&a=get_user_num";
    public static final String POST_ICON = BASE_URL + "m=Api&c=User&a=head_pic";
    public static final String CONFIRM_RECEIVE = BASE_URL + "m=Api&c=User&a=orderConfirm";
    public static final String WITH_DRAW = BASE_URL + "m=Api&c=Index&a=withdrawals";
    public static final String EDIT_INFO = BASE_URL + "m=Api&c=User&a=updateUserInfo";
    /**
     * Contains %s as the token query value, so it must go through String.format with the token.
     * Used as-is, the literal %s is sent.
     */
    public static final String ONE_YUAN = DOMAIN_URL + "/index.php/Mobile/One/index.html?token=%s";
    public static final String PING_PAY = BASE_URL + "m=Api&c=Payment&a=pingpay";
    public static final String ONE_YUAN_ORDER = BASE_URL + "m=Api&c=User&a=getOneDetail";
    public static final String ATTR_COMMENT_NUM = BASE_URL + "m=Api&c=Goods&a=getAllComment";
    /**
     * The %s sits in the path before ".html". For example, String.format(SPECIAL_OFFER, "42") ends
     * in /user_id/42.html.
     */
    public static final String SPECIAL_OFFER = DOMAIN_URL + "/index.php/Activity/Goldeneggs/index/user_id/%s.html";
    /**
     * A complete fixed address with no placeholder. The func query value is sent exactly as
     * written.
     */
    public static final String ONE_YUAN_PAY_SUCCESS = DOMAIN_URL + "/index.php/Mobile/One/db.html?func=getback()";
    public static final String COMMENT_ORDER = BASE_URL + "m=Api&c=User&a=add_mobile_comment";
    public static final String COMMENT_ORDER2 = BASE_URL + "m=Api&c=User&a=add_comment";
    public static final String MOTIFY_PASSWORD = BASE_URL2 + "Api/user/password";
    public static final String POINT_MALL = BASE_URL + "m=Api&c=Goods&a=integralMall";
    public static final String POINT_PAY_BALANCE = BASE_URL + "m=Api&c=User&a=points_coupon";
    /**
     * Complete path-style address; callers add request parameters separately, as with the other
     * constants that end without "=" or "/".
     */
    public static final String phone_to_user=BASE_URL2+"api/user/phone_to_user";
//    余额支付
    public static final String balance_order=BASE_URL2+"api/repair/balance_order";
//    更改订单状态
    public static final String change_order_status=BASE_URL2+"api/repair/change_order_status";
//新版维修机选接口
    /*
    * 获取维修注意事项
    * */
    public static final String get_repair_protocol=BASE_URL2+"api/index/get_repair_protocol";
    /*
    * 获取品牌分类
    * */
    public static final String repair_get_brand=BASE_URL2+"api/repair/get_brand";
    //获取型号分类
    public static final String repair_get_model=BASE_URL2+"api/repair/get_model";
    /**
     * Ends with "user_id=", so callers append the id directly. For example, checkuser + "15" ends
     * in &a=user_joined&user_id=15, and any further parameter then needs "&".
     */
    public static final String checkuser=BASE_URL+"m=Api&c=nine&a=user_joined&user_id=";
    /*
      * 获取省市区街道
      * */
    public static final String repair_get_repair_address=BASE_URL2+"api/repair/get_repair_address";

    /*
    * 提交门店上门信息
    * */
    public static final String repair_repair_order=BASE_URL2+"api/repair/repair_order";
    public static final String repair_get_order_logistics=BASE_URL2+"api/repair/get_order_logistics";
    /*
    * 我的维修记录
    * */
    public static final String repair_my_order=BASE_URL2+"api/repair/my_order";
    /*
      * 我的维修详情
      * */
    public static final String repair_order_detail=BASE_URL2+"api/repair/order_detail";
    /*
    * 取消维修订单
    * */
    public static final String repair_cancel_order=BASE_URL2+"api/repair/cancel_order";
    /*
    * 获取预计时间
    * */
    public static final String repair_get_plan=BASE_URL2+"api/repair/get_plan";
    public static final String repair_memory_upgrade=BASE_URL2+"api/repair/memory_upgrade";
    public static final String repair_index=BASE_URL2+"api/repair/index";
    /*
    * 获取评价列表
    * */
    public static final String repair_get_evaluate_list=BASE_URL2+"api/repair/get_evaluate_list";
    /*
    * 获取首页问题分类列表
    * */
    public static final String repair_get_problem_type=BASE_URL2+"api/repair/get_problem_type";
    /*
    * 获取首页问题和问题列表
    * */
    public static final String repair_get_problem=BASE_URL2+"api/repair/get_problem";
    /*
    * 获取预付款信息
    * */
    public static final String repair_get_repair_advance=BASE_URL2+"api/repair/get_repair_advance";
    /*
    * 添加快递单号
    * */
    public static final String repair_add_send_no=BASE_URL2+"api/repair/add_send_no";
    /*
    * 修改上门时间
    * */
    public static final String repair_change_door_time=BASE_URL2+"api/repair/change_door_time";
    /*
    * 维修评价
    * */
    public static final String repair_evaluate_order=BASE_URL2+"api/repair/evaluate_order";
    /**
     * Same string as balance_order above, so either name reaches one endpoint.
     */
    public static final String repair_balance_order=BASE_URL2+"api/repair/balance_order";
    /*
    * 获取评价标签
    * */
    public static final String repair_get_evaluate_label=BASE_URL2+"api/repair/get_evaluate_label";
    public static final String repair_get_auto=BASE_URL2+"api/repair/get_auto";
//    获取颜色
    public static final String repair_get_colour=BASE_URL2+"api/repair/get_colour";

    /**
     * correlation and cancel_correlation share the api/user/ prefix and differ only in the last
     * segment.
     */
    public static final String correlation=BASE_URL2+"api/user/correlation";
    public static final String cancel_correlation=BASE_URL2+"api/user/cancel_correlation";

//    用户协议
    public static final String get_user_protocol=BASE_URL2+"Api/index/get_user_protocol";
    /**
     * Path-style endpoint whose first segment is "Api" with a capital A, as are get_user_protocol,
     * app_update and GET_SHARE, while most path-style constants here start with "api".
     */
    public static final String nine_list=BASE_URL2+"Api/nine/nine_list";

    public static final String more_nine = BASE_URL2+"api/index/more_nine";
    /**
     * USER_RECHARGE and RECHARGE differ only in the a value under c=User.
     */
    public static final String USER_RECHARGE=BASE_URL+"m=Api&c=User&a=user_recharge";
    public static final String RECHARGE=BASE_URL+"m=Api&c=User&a=recharge";
    public static final String PAY_RESULT=BASE_URL2+"api/payment/pay_result";
    public static final String app_update=BASE_URL2+"Api/index/app_update";
    public static final String get_zt_business=BASE_URL2+"api/user/get_zt_business";
    /**
     * Query-style balance payment, distinct from the path-style balance_order and
     * repair_balance_order addresses.
     */
    public  static final String BALANCE_PAY=BASE_URL+"m=Api&c=User&a=balance_pay";
//系统优惠券
    public static final String GET_SYSTEM_CONPON=BASE_URL+"m=Api&c=User&a=getmobileCouponList";
    //领取优惠券
    public static final String RECEIVE_CONPON=BASE_URL+"m=Api&c=User&a=adduserCoupon";
    //获取物流
    public static final String logistics_LIST=BASE_URL2+"api/user/delivery_info";
//    取消订单
    public static final String CANCLE_ORDER=BASE_URL+"m=Api&c=User&a=cancelOrder";
//    获取分享信息
    public static final String GET_SHARE=BASE_URL2+"Api/nine/get_share";
//    配送方式
    public static final String shippingList=BASE_URL+"m=Api&c=Cart&a=shippingList";
    /**
     * Ends with "issue/", so the issue value is appended as the next path segment. For example,
     * LOTTERY + "1001" ends in lottery_formula/issue/1001.
     */
    public static final String LOTTERY = BASE_URL2 + "Api/nine/lottery_formula/issue/";

    public static final String FROZEN_MONEY=BASE_URL2+"api/index/frozen_money";
    //    申请退货
    public static final String BUY_AFTER=BASE_URL+"m=Api&c=User&a=return_goods";

    // 充值列表
    public static final String  WALLET_LIST=BASE_URL+"m=Api&c=User&a=recharge_list";
//提醒发货
    public static final String REMIND_ORDER=BASE_URL+"m=Api&c=User&a=remind_order";
//九元购物惠界面
    public static final String   NINEYUAN_GOODS_ONE=BASE_URL+"m=Api&c=nine&a=get_goods&goods_id=";

/**
 * Follows the same goods_id= suffix pattern as NINEYUAN_GOODS_ONE, so the caller concatenates the
 * goods id.
 */
public static final String   NINEYUAN_GOODS_BANNER=BASE_URL+"m=Api&c=nine&a=get_banner&goods_id=";

//获取往期开奖记录
    public static final String   NINIYUAN_GOAWAY=BASE_URL+"m=Api&c=nine&a=get_old_msg";
//获取最新中奖用户信息

    public static final String   NINEYUAN_WINNER_LIST=BASE_URL+"m=Api&c=nine&a=get_old_msg";
//        查看往期详情
    public static final String   NINEYUAN_GETGOODS_PEOPLELIST=BASE_URL+"m=Api&c=nine&a=luck_msg&issue=";

    /**
     * Ends with "id=", so the caller appends the id value; most other c=nine constants that end in
     * "=" work the same way.
     */
    public static final String   NINIYUAN_MEMBERS=BASE_URL+"m=Api&c=nine&a=get_users&id=";

//    查看详情
public static final String  NINEYUAN_NEW_EVENT_DETALS=BASE_URL+"m=Api&c=nine&a=get_nine_msg&id=";
//获取我的中奖订单
   public static final String NINIYUAN_ORDER=BASE_URL+"m=Api&c=nine&a=receive_order";

//    获取用户信息
   public static final String NINEYUAN_PERSONCENTER=BASE_URL+"m=Api&c=nine&a=get_self_msg&user_id=";

   //是否验证
   public static final String NINEYUAN_Verified=BASE_URL+"m=Api&c=nine&a=is_checked&user_id=";

    //填写用户信息
    public static final String NINEYUAN_Verified_UPDATE=BASE_URL+"m=Api&c=nine&a=check_card";

    /**
     * Complete path-style address under api/user/, needing no appended value.
     */
    public static final String   apple_id=BASE_URL2+"api/user/apple_id";
    //停止
    public static final String   stop_nine=BASE_URL2+"api/index/stop_nine";

    // 路径前带双斜杠
    public static final String Good_BaseUrl=BASE_URL2+"/Api/nine/goodsDetail/id/";

    //通过银联支付
    public static final String   upacp=BASE_URL2+"api/payment/upacp";

}
