/*
 * Keeps the signed-in user's fields, a device id, two coupon counts, per-user verification flags,
 * per-user per-issue order pairs and a first-start flag in Android SharedPreferences. All but the
 * first-start flag share the private file "xinlechang"; the first-start flag lives in its own
 * "FirstStart" file, so cleanUser leaves it alone. Each method opens the file itself and holds no
 * state, and every write goes through commit, which writes synchronously and whose boolean result
 * is ignored.
 */
package com.ixrazo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ixrazo.bean.User;

import java.util.UUID;

public class SharePreferenceUtils {

    /**
     * Returns the string stored under "uuid"; when none is stored, derives one with getUUid and
     * hands it to writeDeviceUUid before returning it.
     */
    public static String getDevice(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences("xinlechang",
                Context.MODE_PRIVATE);
        String uUid = sp.getString("uuid", null);
        if (uUid == null) {
            uUid = getUUid(mContext);
            writeDeviceUUid(mContext,uUid);
        }
        return uUid;
    }

    /**
     * The mobile number is stored under the key "model", the same key setModel writes and getUser
     * reads back as the mobile, so these calls overwrite each other's value.
     */
    public static void writeUser(Context mContext, User user) {
        SharedPreferences sp = mContext.getSharedPreferences("xinlechang",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("user_id", user.getUser_id());
        editor.putString("token", user.getToken());
        editor.putString("nickName", user.getNickname());
        editor.putString("model", user.getMobile());
        editor.putString("oauth", user.getOauth());
        editor.commit();
    }

    public static void writeUser(Context mContext, int value) {
        SharedPreferences sp = mContext.getSharedPreferences("xinlechang",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("user_id", value);
        editor.commit();
    }

    /**
     * Always returns a new User, never null; with nothing stored the id is -1 and the string
     * fields are null, which is also the state after cleanUser, so a -1 id marks the logged-out
     * state.
     */
    public static User getUser(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences("xinlechang",
                Context.MODE_PRIVATE);
        User user = new User();
        user.setUser_id(sp.getInt("user_id", -1));
        user.setToken(sp.getString("token", null));
        user.setNickname(sp.getString("nickName", null));
        user.setMobile(sp.getString("model", null));
        user.setOauth(sp.getString("oauth", null));
        return user;

    }

    public static void setModel(Context mContext, String model) {
        SharedPreferences sp = mContext.getSharedPreferences("xinlechang",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("model", model);
        editor.commit();
    }

    /**
     * Passing null to putString removes the key, so afterwards getToken falls back to "" and
     * getNickName to null; user_id is written as -1 rather than removed, matching the -1 default
     * the readers use.
     */
    public static void cleanUser(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences("xinlechang",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("user_id", -1);
        editor.putString("token", null);
        editor.putString("nickName", null);
        editor.putString("model", null);
        editor.putString("oauth", null);
        editor.commit();
    }

    private static void writeDeviceUUid(Context mContext,String uUid) {
        SharedPreferences sp = mContext.getSharedPreferences("xinlechang",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("deviceUuid", uUid);
        editor.commit();
    }

    /**
     * Builds a repeatable id from three device values, each turned into text with "" + so a null
     * becomes "null", while a read that throws (for example without phone-state permission)
     * becomes "". The Android id's hash, sign-extended from int, fills the most significant 64
     * bits; the device id hash shifted left 32 bits is ORed with the SIM serial hash for the rest,
     * so hashes 1 and 2 give 0x0000000100000002. The same inputs always yield the same UUID
     * string.
     */
    private static String getUUid(Context mContext) {
        final TelephonyManager tm = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice, tmSerial, androidId;
        try {
            tmDevice = "" + tm.getDeviceId();
        } catch (Exception e) {
            tmDevice = "";
        }
        try {
            tmSerial = "" + tm.getSimSerialNumber();
        } catch (Exception e) {
            tmSerial = "";
        }

        androidId = ""
                + Settings.Secure.getString(
                mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        final UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        final String deviceId = deviceUuid.toString();
        return deviceId;
    }

    public static int getUserId(Context mContext){
        SharedPreferences sp = mContext.getSharedPreferences("xinlechang",
                Context.MODE_PRIVATE);
        return sp.getInt("user_id", -1);
    }
    /**
     * Unlike getNickName, falls back to "" rather than null when no token is stored.
     */
    public static String getToken(Context mContext){
        SharedPreferences sp = mContext.getSharedPreferences("xinlechang",
                Context.MODE_PRIVATE);
        return sp.getString("token", "");
    }

    public static String getNickName(Context mContext){
        SharedPreferences sp = mContext.getSharedPreferences("xinlechang",
                Context.MODE_PRIVATE);
        return sp.getString("nickName", null);
    }

    public static void setHolidayCoupon(Context mContext,int value){
        SharedPreferences sp = mContext.getSharedPreferences("xinlechang",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("holidayCoupon",value);
        editor.commit();
    }
    /**
     * Both coupon values read 0 when never set.
     */
    public static int getHolidayCoupon(Context mContext){
        SharedPreferences sp = mContext.getSharedPreferences("xinlechang",Context.MODE_PRIVATE);
        return sp.getInt("holidayCoupon",0);
    }

    public static void setRegisterCoupon(Context mContext,int value){
        SharedPreferences sp = mContext.getSharedPreferences("xinlechang",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("registerCoupon",value);
        editor.commit();
    }

    public static int getRegisterCoupon(Context mContext){
        SharedPreferences sp = mContext.getSharedPreferences("xinlechang",Context.MODE_PRIVATE);
        return sp.getInt("registerCoupon",0);
    }

    /**
     * The flag is kept per user under "Verfied" followed by the id, so user "5" reads "Verfied5";
     * unknown users read false.
     */
    public static boolean getUserVerfied(Context mContext,String userId) {
        SharedPreferences pre = mContext.getSharedPreferences("xinlechang",Context.MODE_PRIVATE);
        return pre.getBoolean("Verfied"+userId, false);
    }

    public static void setUserVerfied(Context mContext,String userId,boolean isverfied) {
        SharedPreferences pre = mContext.getSharedPreferences("xinlechang",Context.MODE_PRIVATE);
        pre.edit().putBoolean("Verfied"+userId, isverfied).commit();
    }

    /**
     * Both values are keyed by prefix, then userid, then issue with no separator: user "7" and
     * issue "20" give "orderid720" and "ordernum720". orderid is concatenated with "" first, so a
     * null orderid is saved as the text "null".
     */
    public static void setusernineyuanorder(Context mContext,String issue,String orderid,String ordernum,String userid) {
        SharedPreferences pre = mContext.getSharedPreferences("xinlechang",Context.MODE_PRIVATE);
        pre.edit().putString("orderid"+userid+issue, orderid+"").putString("ordernum"+userid+issue, ordernum).commit();
    }

    /**
     * Returns a two-element array, order id first and order number second; each is "" both when
     * missing and after clearorder.
     */
    public static String[] getusernineyuanorder(Context mContext,String issue,String userid) {
        SharedPreferences pre = mContext.getSharedPreferences("xinlechang",Context.MODE_PRIVATE);
        String orderid= pre.getString("orderid"+userid+issue, "");
        String ordernum= pre.getString("ordernum"+userid+issue, "");
        return new String[]{orderid,ordernum};
    }
    /**
     * Writes empty strings instead of removing the keys, which getusernineyuanorder reads back
     * exactly as it would absent keys.
     */
    public static void clearorder(Context mContext,String issue,String userid) {
        SharedPreferences pre = mContext.getSharedPreferences("xinlechang",Context.MODE_PRIVATE);
        pre.edit().putString("orderid"+userid+issue, "").putString("ordernum"+userid+issue, "").commit();
    }

    /**
     * Reads true until setFirstStart(false) is called, because true is the default for the missing
     * key.
     */
    public static boolean getFirstStart(Context mContext) {
        SharedPreferences pre = mContext.getSharedPreferences("FirstStart",Context.MODE_PRIVATE);
        return pre.getBoolean("FirstStart", true);
    }
    public static void setFirstStart(Context mContext,boolean FirstStart) {
        SharedPreferences pre = mContext.getSharedPreferences("FirstStart",Context.MODE_PRIVATE);
        pre.edit().putBoolean("FirstStart", FirstStart).commit();
    }
}
