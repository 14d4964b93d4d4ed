/*
 * Small string helpers for price text, mobile number checks and coloured HTML snippets.
 */
package com.ixrazo.utils;

import android.text.TextUtils;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * Matches exactly 11 digits that start with 1 and whose second digit is 3 to 9.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 价格保留两位小数
     */
    public static String formatPrice(double price) {
        // Locale.CHINA fixes '.' as the decimal separator, so 9.5 becomes "9.50".
        return String.format(Locale.CHINA, "%.2f", price);
    }

    /**
     * 是否为11位手机号
     */
    public static boolean isMobileNO(String mobile) {
        return !TextUtils.isEmpty(mobile) && MOBILE.matcher(mobile).matches();
    }

    /**
     * 带颜色的 html 文本片段，供 Html.fromHtml 使用
     */
    public static String getHtmlText(String text, String color) {
        // For example, ("9.00", "#ff0000") gives <font color='#ff0000'>9.00</font>.
        return "<font color='" + color + "'>" + text + "</font>";
    }
}
