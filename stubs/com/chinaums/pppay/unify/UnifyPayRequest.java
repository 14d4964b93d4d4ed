// Stand-in for ChinaUMS' unified pay request (com.chinaums.pppay.unify.UnifyPayRequest).
package com.chinaums.pppay.unify;

public class UnifyPayRequest {
    /** "01" 微信，"02" 支付宝 */
    public String payChannel;
    /** 服务端下单返回的 JSON */
    public String payData;
}
