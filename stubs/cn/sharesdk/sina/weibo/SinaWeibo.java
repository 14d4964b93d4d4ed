// Stand-in for ShareSDK's Sina-Weibo platform class: only its NAME, the key passed to ShareSDK.getPlatform.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
