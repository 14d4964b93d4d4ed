// Stand-in for ShareSDK's WeChat-moments platform class: only its NAME, the key passed to ShareSDK.getPlatform.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
