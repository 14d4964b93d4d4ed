/*
 * Opens this app's store page in the store app named by TX_STORE_PACKAGE when that app can handle
 * the market link. Otherwise it opens the store's web page for the same package name in whatever
 * handles http links.
 */
package com.ixrazo.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 前往应用宝更新：已安装应用宝时打开其详情页，否则打开应用宝网页下载页
 */
public class TxUpdateManager {

    private static final String TX_STORE_PACKAGE = "com.tencent.android.qqdownloader";

    public static void go2TxStore(Activity activity) {
        String packageName = activity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.setPackage(TX_STORE_PACKAGE);
        // resolveActivity returns null when no activity in that package accepts the Intent, which
        // is what triggers the web fallback.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=" + packageName));
        }
        activity.startActivity(intent);
    }
}
