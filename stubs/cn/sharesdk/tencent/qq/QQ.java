// Stand-in for ShareSDK's QQ platform class: only its NAME, the key passed to ShareSDK.getPlatform.
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
