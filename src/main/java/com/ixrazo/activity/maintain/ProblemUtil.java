/*
 * Maps integer codes to display labels and Android resource IDs for a repair-service screen.
 * getName turns a problem category code into a Chinese label. The two nested classes hold order
 * status codes for two service flows. They turn a status plus a flag (advance payment or
 * evaluated) into the left and right button text, the left button's background drawable and its
 * text colour. Every method is static and keeps no state, so callers should pass the same status
 * to each getter of one nested class to keep text and style in step. Unmatched codes fall back to
 * defaults: empty text, the gray stroke drawable and color_333333.
 */
package com.ixrazo.activity.maintain;

import com.ixrazo.R;

public class ProblemUtil {
    /**
     * Problem category codes run from 1 to 9 and are only consumed by getName. Any other value,
     * such as 0, gets the generic label.
     */
    public static final int PROBLEM_SCREEN_TYPE = 1;
    public static final int PROBLEM_KEY_TYPE = 2;
    public static final int PROBLEM_FRAME_TYPE = 3;
    public static final int PROBLEM_VOICE_TYPE = 4;
    public static final int PROBLEM_CAMERA_TYPE = 5;
    public static final int PROBLEM_CELL_TYPE = 6;
    public static final int PROBLEM_RAM_TYPE = 7;

    public static final int PROBLEM_OTHER_TYPE = 8;
    public static final int PROBLEM_ONE_KEY_TYPE = 9;

    /**
     * Starts from the generic repair label, so an unmatched code such as 0 or 10 still returns
     * non-empty text. The case order differs from the constant order, but each of the nine codes
     * maps to exactly one label.
     */
    public static String getName(int type) {
        String ret = "维修";
        switch (type){
            case PROBLEM_SCREEN_TYPE:
                ret = "屏幕";
                break;
            case PROBLEM_KEY_TYPE:
                ret = "按键";
                break;
            case PROBLEM_VOICE_TYPE:
                ret = "声音";
                break;
            case PROBLEM_CAMERA_TYPE:
                ret = "摄像与拍照";
                break;
            case PROBLEM_CELL_TYPE:
                ret = "电池或不开机";
                break;
            case PROBLEM_RAM_TYPE:
                ret = "内存升级";
                break;
            case PROBLEM_FRAME_TYPE:
                ret = "外壳";
                break;
            case PROBLEM_OTHER_TYPE:
                ret = "其他";
                break;
            case PROBLEM_ONE_KEY_TYPE:
                ret = "一键下单";
                break;
            default:
                break;
        }
        return ret;
    }
    //维修列表 按钮文字与样式
    public static class ServiceType1{
        public static final int Type0 = 0;//维修预约，预估费用与时效 取消订单
        public static final int Type1 = 1;//维修-上门准备 取消订单
        public static final int Type2 = 2;//维修-待收货
        public static final int Type3 = 3;//维修-待付款
        public static final int Type4 = 4;//维修-确定收货 is_evaluate 是否已评价
        public static final int Type5 = 5;//维修-已取消
        /**
         * The pay-now label appears only for Type3, and for Type0 only when is_advance is 0. For
         * example, (Type0, 1) returns an empty string, which is the same value every other status
         * and any unknown code return.
         */
        public static String getRightName(int type,int is_advance){
            String name = "";
            switch (type){
                case Type0:
                    name = is_advance==0?"立即支付":"";
                    break;
                case Type1:
                    name = "";
                    break;
                case Type2:
                    name = "";
                    break;
                case Type3:
                    name = "立即支付";
                    break;
                case Type4:
                    name = "";
                    break;
                case Type5:
                    name = "";
                    break;
            }
            return name;
        }

        /**
         * Only Type4 reads is_evaluate. A value of 0 gives the evaluate-now label, and any nonzero
         * value gives the already-evaluated label. An unknown type returns an empty string.
         */
        public static String getLeftName(int type,int is_evaluate){
            String name = "";
            switch (type){
                case Type0:
                    name = "取消订单";
                    break;
                case Type1:
                    name = "取消订单";
                    break;
                case Type2:
                    name = "维修记录";
                    break;
                case Type3:
                    name = "维修记录";
                    break;
                case Type4:
                    name = is_evaluate==0?"立即评价":"已评价";
                    break;
                case Type5:
                    name = "已取消";
                    break;
            }
            return name;
        }

        /**
         * Type0 falls through to Type1, so both share the black stroke. Type4 inverts with
         * evaluation: it is gray until is_evaluate is nonzero, then black. Unknown types keep the
         * gray default.
         */
        public static int getLeftBackgroundId(int type,int is_evaluate,long doorTime){
            int ret = R.drawable.bg_3radius_stroke_gray;
            switch (type){
                case Type0:
                case Type1:
                    ret = R.drawable.bg_3radius_stroke_black;
                    break;
                case Type2:
                    ret = R.drawable.bg_3radius_stroke_gray;
                    break;
                case Type3:
                    ret = R.drawable.bg_3radius_stroke_gray;
                    break;
                case Type4:
                    ret = is_evaluate==0?R.drawable.bg_3radius_stroke_gray:R.drawable.bg_3radius_stroke_black;
                    break;
                case Type5:
                    ret = R.drawable.bg_3radius_stroke_black;
                    break;
            }
            return ret;
        }

        /**
         * Type0 and Type1 switch from color_333333 to colorLineold once doorTime, compared against
         * System.currentTimeMillis so it is epoch milliseconds, is one hour away or closer,
         * including times already past.
         */
        public static int getLeftColor(int type,int is_evaluate,long doorTime){
            int ret = R.color.color_333333;
            switch (type){
                case Type0:
                    // The limit 60*60*1000 = 3,600,000 fits in an int and is widened for the long
                    // comparison. With a doorTime 30 minutes ahead, the difference of 1,800,000 is
                    // at or under the limit, giving colorLineold. With a doorTime two hours ahead,
                    // the difference of 7,200,000 keeps color_333333.
                    if(doorTime - System.currentTimeMillis() <= 60 * 60 * 1000){
                        ret = R.color.colorLineold;
                    }
                    break;
                case Type1:
                    if(doorTime - System.currentTimeMillis() <= 60 * 60 * 1000){
                        ret = R.color.colorLineold;
                    }
                    break;
                case Type2:
                    break;
                case Type3:
                    break;
                // Type4 mirrors getLeftBackgroundId: the dark text pairs with the gray stroke
                // before evaluation, and colorLineold pairs with the black stroke after it.
                case Type4:
                    ret = is_evaluate==0?R.color.color_333333:R.color.colorLineold;
                    break;
                case Type5:
                    ret = R.color.colorLineold;
                    break;
            }
            return ret;
        }
    }

    /**
     * Status codes 0 to 7 for a second flow that adds shipping steps. None of its getters take
     * doorTime, so there is no time-based colour change here.
     */
    public static class ServiceType2{
        public static final int Type0 = 0;//填写单号
        public static final int Type1 = 1;//物流编辑与查看
        public static final int Type2 = 2;//检查订单（等待确认编辑好的单号） 立即支付
        public static final int Type3 = 3;//订单完成 等待总部维修
        public static final int Type4 = 4;//返回货物 确定收货 物流
        public static final int Type5 = 5;//维修完成 确定订单
        public static final int Type6 = 6;//确认收货 立即评价 is_evaluate 是否已评价
        public static final int Type7 = 7;//取消订单/已取消

        /**
         * Type1 and Type4 both yield the view-logistics label. Type6 reads is_evaluate the same
         * way ServiceType1 does for Type4, with 0 meaning not yet evaluated. Unknown codes return
         * an empty string.
         */
        public static String getLeftName(int type,int is_evaluate){
            String name = "";
            switch (type){
                case Type0:
                    name = "取消订单";
                    break;
                case Type1:
                    name = "查看物流";
                    break;
                case Type2:
                    name = "检修记录";
                    break;
                case Type3:
                    name = "维修记录";
                    break;
                case Type4:
                    name = "查看物流";
                    break;
                case Type5:
                    name = "确定订单";
                    break;
                case Type6:
                    name = is_evaluate==0?"立即评价":"已评价";
                    break;
                case Type7:
                    name = "已取消";
                    break;
            }
            return name;
        }

        /**
         * Every status from Type0 to Type5 returns the gray stroke, the same as the default. Only
         * Type6 after evaluation and Type7 return the black stroke.
         */
        public static int getLeftBackgroundId(int type,int is_evaluate){
            int ret = R.drawable.bg_3radius_stroke_gray;
            switch (type){
                case Type0:
                    ret = R.drawable.bg_3radius_stroke_gray;
                    break;
                case Type1:
                    ret = R.drawable.bg_3radius_stroke_gray;
                    break;
                case Type2:
                    ret = R.drawable.bg_3radius_stroke_gray;
                    break;
                case Type3:
                    ret = R.drawable.bg_3radius_stroke_gray;
                    break;
                case Type4:
                    ret = R.drawable.bg_3radius_stroke_gray;
                    break;
                case Type5:
                    ret = R.drawable.bg_3radius_stroke_gray;
                    break;
                case Type6:
                    ret = is_evaluate==0?R.drawable.bg_3radius_stroke_gray:R.drawable.bg_3radius_stroke_black;
                    break;
                case Type7:
                    ret = R.drawable.bg_3radius_stroke_black;
                    break;
            }
            return ret;
        }

        /**
         * Only Type6 and Type7 change the colour. The empty cases leave color_333333, so adding a
         * colour for another status means filling in its case.
         */
        public static int getLeftColor(int type,int is_evaluate){
            int ret = R.color.color_333333;
            switch (type){
                case Type0:
                    break;
                case Type1:
                    break;
                case Type2:
                    break;
                case Type3:
                    break;
                case Type4:
                    break;
                case Type5:
                    break;
                case Type6:
                    ret = is_evaluate==0?R.color.color_333333:R.color.colorLineold;
                    break;
                case Type7:
                    ret = R.color.colorLineold;
                    break;
            }
            return ret;
        }

        /**
         * Text appears only for Type0 (enter tracking number), Type2 (pay now) and Type4 (confirm
         * receipt). Unlike ServiceType1 there is no advance-payment flag, so Type2 always shows
         * the pay label.
         */
        public static String getRightName(int type){
            String name = "";
            switch (type){
                case Type0:
                    name = "填写单号";
                    break;
                case Type1:
                    name = "";
                    break;
                case Type2:
                    name = "立即支付";
                    break;
                case Type3:
                    name = "";
                    break;
                case Type4:
                    name = "确定收货";
                    break;
                case Type5:
                    name = "";
                    break;
                case Type6:
                    name = "";
                    break;
                case Type7:
                    name = "";
                    break;
            }
            return name;
        }
    }
}
