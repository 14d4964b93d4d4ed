/*
 * Starts a payment through one of two SDKs and reads the server's payment replies. pay sends
 * channel "03" to the UnionPay assistant, using the tn value from the server's JSON, and every
 * other channel to the UnifyPay plugin, whose listener setListener registers. The getChannel
 * overloads turn a payment name or a menu index into those channel codes. The payResult methods
 * parse a reply with Gson and call onSucceed or onFail depending on one flag.
 */
package com.ixrazo.utils;

import android.content.Context;
import android.widget.Toast;

import com.chinaums.pppay.unify.UnifyPayListener;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.unionpay.UPPayAssistEx;
import com.ixrazo.bean.PayResultEntity;
import com.ixrazo.http.HttpResult;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUtils {
    /**
     * payRequest is filled before the branch but is sent only on the non-"03" path.
     */
    public static void pay(Context context, String payChannel, String httpResult) {  //调起支付SDK
        UnifyPayRequest payRequest = new UnifyPayRequest();
        payRequest.payChannel = payChannel;
        payRequest.payData = httpResult;
        if ("03".equals(payChannel)) {
            String data = "空";
            try {
                JSONObject jsonObject = new JSONObject(httpResult);
                // If httpResult is not valid JSON or lacks "tn", the exception is caught and data
                // keeps its initial value, so startPay is still called.
                data = jsonObject.getString("tn");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            UPPayAssistEx.startPay(context, null, null, data, "00");
        } else {
            UnifyPayPlugin.getInstance(context).sendPayRequest(payRequest);
        }
    }

    /**
     * Any value other than "alipay" or "wx" maps to "03", including "upacp", unknown names and
     * null. For example, "card" gives "03".
     */
    public static String getChannel(String payType) {
        return "alipay".equals(payType) ? "02" :
                "wx".equals(payType) ? "01" :
                        "upacp".equals(payType) ? "03" : "03";
    }

    /**
     * Index 0 gives "02", index 1 gives "01", and every other value, negatives included, gives
     * "03".
     */
    public static String getChannel(int selectWhich) {
        return selectWhich == 0 ? "02" :
                selectWhich == 1 ? "01" : "03" ;
    }

    public static void setListener(Context context, UnifyPayListener listener) {
        UnifyPayPlugin.getInstance(context).setListener(listener);
    }

    public static boolean isOk(String resultCode) {
        return "0000".equals(resultCode);
    }

    public static boolean isCancel(String resultCode) {
        return "1000".equals(resultCode);
    }

    public static void showErr(Context context, String resultInfo) {
        Toast.makeText(context, resultInfo, Toast.LENGTH_SHORT).show();
    }

    public static void payResult(final String data, PayResultCallback callback) {
        Type type = new TypeToken<HttpResult<PayResultEntity>>() {
        }.getType();
        HttpResult<PayResultEntity> payResult = new Gson().fromJson(data, type);
        // The && short-circuits, so getResult() is read only when the status is 200. Any other
        // status goes to onFail with the server message.
        if (payResult.getStatus() == 200 && "1".equals(payResult.getResult().getPay_status())) {
            callback.onSucceed();
        } else {
            callback.onFail(payResult.getMsg());
        }
    }

    public static void payResult2(final String data, PayResultCallback callback) {
        Type type = new TypeToken<HttpResult<PayResultEntity>>() {
        }.getType();
        HttpResult<PayResultEntity> payResult = new Gson().fromJson(data, type);
        // Same as payResult, but success depends on is_pay being "1".
        if (payResult.getStatus() == 200 && "1".equals(payResult.getResult().getIs_pay())) {
            callback.onSucceed();
        } else {
            callback.onFail(payResult.getMsg());
        }
    }

    public static void payResult3(final String data, PayResultCallback callback) {
        Type type = new TypeToken<HttpResult<PayResultEntity>>() {
        }.getType();
        HttpResult<PayResultEntity> payResult = new Gson().fromJson(data, type);
        // Same shape again, checking that is_advance equals the string "1".
        if (payResult.getStatus() == 200 && "1".equals(payResult.getResult().getIs_advance())) {
            callback.onSucceed();
        } else {
            callback.onFail(payResult.getMsg());
        }
    }

    public interface PayResultCallback {
        void onSucceed();

        void onFail(String msg);
    }
}
