/*
 * Shared constants: a success code, an SDK key, a chat URL prefix.
 */
package com.ixrazo.utils;

public interface Contant {

    int SUCCESS = 1;

    String SHARE_SDK = "YOUR_SHARESDK_APP_KEY";
    /** QQ聊天 */
    String QQ_URL = "mqqwpa://im/chat?chat_type=wpa&uin=";

}
