/*
 * Converts between Date and fixed-pattern strings. Each call creates a fresh SimpleDateFormat, so
 * no formatter instance is shared between callers or threads, and every format uses the device's
 * default locale and time zone.
 */
package com.ixrazo.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化工具，时间字符串格式为 yyyy-MM-dd HH:mm:ss
 */
public class DateFormatUtil {

    private static final String YMDHMS = "yyyy-MM-dd HH:mm:ss";

    public static String formatDateYMDhms(Date date) {
        return new SimpleDateFormat(YMDHMS).format(date);
    }

    public static String formatDateYMD(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    public static String formatDatehm(Date date) {
        return new SimpleDateFormat("HH:mm").format(date);
    }

    /**
     * yyyy-MM-dd HH:mm:ss 字符串转 Date
     */
    public static Date formaStringToDate(String time) throws ParseException {
        return new SimpleDateFormat(YMDHMS).parse(time);
    }

    /**
     * 从 yyyy-MM-dd HH:mm:ss 字符串取出 HH:mm，无法解析时返回空串
     */
    public static String formatHourAndMinute(String time) {
        try {
            // A ParseException from a string that does not follow the full pattern becomes an
            // empty string instead of propagating.
            return formatDatehm(formaStringToDate(time));
        } catch (ParseException e) {
            return "";
        }
    }
}
