/*
 * Hosts the one-yuan shop web pages in a WebView and pays for orders that the page reports through
 * a JavaScript bridge. The page calls android.sendOrderInfo with "orderNo,payWay". mHandler then
 * fetches the order total (code 1), asks the server for payment parameters for that amount (code
 * 2) and hands them to PayUtils. Success from the payment plugin listener, or from the pay_result
 * check in onResume (code 500), clears orderNum and returns the WebView to the home page. Back
 * navigation moves through WebView history except on the pages listed in homePageUrl.
 */
package com.ixrazo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.chinaums.pppay.unify.UnifyPayListener;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.ixrazo.R;
import com.ixrazo.base.BaseActivity;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.utils.PayUtils;
import com.ixrazo.utils.SharePreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一元商城
 */
public class OneYuanShopActivity extends BaseActivity {

    /**
     * Prefixes matched by checkHomePage. On a page that starts with any of them, back leaves the
     * activity. Entry 0 is reloaded after a payment succeeds.
     */
    private static final String[] homePageUrl = {
            "https://www.store.example/index.php/Mobile/One/home.html",
            "https://www.store.example/index.php/Mobile/One/win.html",
            "https://www.store.example/index.php/Mobile/One/index.html",
            "https://www.store.example/index.php/Mobile/One/share.html"
    };
    private WebView mWebView;
    /**
     * Starts true, so pressing back before any page finishes loading closes the activity.
     */
    private boolean isHome = true;
    private String orderNo;//获取订单号
    private String payWay;//获取支付方式
    /**
     * Non-null only while a payment is pending. pay sets it, success clears it, and onResume
     * checks it.
     */
    private String orderNum;//获取发到网络请求的订单号

    /**
     * 布局Id
     */
    @Override
    protected int getContentViewId() {
        return R.layout.activity_one_yuan_shop;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        mWebView = (WebView) findViewById(R.id.web_oneYuanShop);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Exposes the bridge to page scripts as window.android. Scripts can call only the methods
        // marked @JavascriptInterface, here sendOrderInfo.
        mWebView.addJavascriptInterface(new JavaScriptinterface(), "android");
        mWebView.loadUrl(String.format("https://www.store.example/index.php/Mobile/One/index.html?token" +
                "=%s", SharePreferenceUtils.getToken(this)));
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                checkHomePage(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load pages of the site itself. Any other URL
                // returns true, so it is not loaded at all.
                return !url.startsWith("https://www.store.example/");//只在本站页面中打开（页面可调用支付接口）
            }
        });
        // Receives results from the payment plugin singleton. PayUtils.isOk decides from
        // resultCode whether the payment succeeded.
        UnifyPayPlugin.getInstance(this).setListener(new UnifyPayListener() {
            @Override
            public void onResult(String resultCode, String resultInfo) {
                if (PayUtils.isOk(resultCode)) {//支付成功
                    // Cleared first so that the next onResume does not query pay_result again for
                    // an order that is already paid.
                    orderNum = null;
                    Toast.makeText(OneYuanShopActivity.this, R.string.checkOrder_success, Toast
                            .LENGTH_SHORT).show();
                    mWebView.loadUrl(homePageUrl[0]);
                    mWebView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.loadUrl("https://www.store.example/index.php/Mobile/One/db" +
                                    ".html?func=getback()");
                        }
                    }, 150);
                } else {
                    PayUtils.showErr(OneYuanShopActivity.this, resultInfo);
                }
            }
        });
    }

    /**
     * 获取订单网络
     */
    private void getOrder(String order) {
        String url = "https://www.store.example/index.php?m=Api&c=User&a=getOneDetail";
        // Form body, e.g. user 7 and order "A1" give "&user_id=7&order_no=A1". The reply returns
        // with code 1.
        String pare = "&user_id=" + SharePreferenceUtils.getUserId(OneYuanShopActivity.this) + "&order_no=" + order;
        ConnUtils.post(url, pare, mHandler, 1);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String order = (String) msg.obj;//获取网页数据
                    // The bridge string must contain a comma. For example, "A1,c1" gives orderNo
                    // "A1" and payWay "c1". Without a comma, str has one element and reading
                    // str[1] throws.
                    String[] str = order.split(",");
                    orderNo = str[0];
                    payWay = str[1];
                    getOrder(str[0]);
                    break;
                case 1:
                    try {
                        JSONObject jb = new JSONObject((String) msg.obj);
                        if (jb.getInt("status") == 1) {
                            JSONObject jbb = jb.getJSONObject("result");
                            // The order total as a double, which pay converts to a whole number of
                            // cents.
                            double zhifu = jbb.getDouble("total_amount");
                            pay(zhifu);//付款
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        JSONObject jb = new JSONObject((String) msg.obj);
                        int statuss = jb.getInt("status");
                        // This payment endpoint reports success as 200, not the 1 used by the
                        // other replies.
                        if (statuss == 200) {
                            JSONObject result = jb.getJSONObject("result");
                            // PayUtils maps payWay to a plugin channel, and the server's result
                            // object is passed on as text.
                            PayUtils.pay(OneYuanShopActivity.this, PayUtils.getChannel(payWay), result.toString());

                        } else {
                            Toast.makeText(OneYuanShopActivity.this, jb.optString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 500:
                    // Handles the pay_result reply requested in onResume. PayUtils.payResult2
                    // decides between onSucceed and onFail.
                    PayUtils.payResult2(msg.obj.toString(), new PayUtils.PayResultCallback() {
                        @Override
                        public void onSucceed() {
                            orderNum = null;
                            Toast.makeText(OneYuanShopActivity.this, R.string.checkOrder_success, Toast
                                    .LENGTH_SHORT).show();
                            mWebView.loadUrl(OneYuanShopActivity.homePageUrl[0]);
                            mWebView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mWebView.loadUrl("https://www.store.example/index.php/Mobile/One" +
                                            "/db.html?func=getback()");
                                }
                            }, 150);
                        }

                        @Override
                        public void onFail(String errorMessage) {
                            PayUtils.showErr(OneYuanShopActivity.this, errorMessage);
                        }
                    });
                    break;
            }
        }
    };


    /**
     * 支付
     */
    private void pay(double zhifu) {
        // Set before the request so that returning to this activity from the payment flow triggers
        // the status check in onResume.
        orderNum = orderNo;
        String urlAfter = "https://www.store.example/index.php/api/payment/upacp";
        // Amount in cents. For example, 9.99 * 100 is 998.9999999999999 as a double; Math.round
        // gives 999, where a plain cast would give 998.
        String urlPare = "&orderno=" + orderNo + "&amount=" + Math.round(zhifu * 100)
                + "&channel=" + payWay;
        ConnUtils.post(urlAfter, urlPare, mHandler, 2);
    }

    @SuppressLint("SetJavaScriptEnabled")
    class JavaScriptinterface {
        @JavascriptInterface
        public void sendOrderInfo(String order) {
            // WebView calls bridge methods on a background thread. Posting message 0 moves the
            // work onto the main thread, where mHandler runs.
            mHandler.obtainMessage(0, order).sendToTarget();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks the payment status only while an order is pending.
        if (!TextUtils.isEmpty(orderNum)) {
            ConnUtils.get("https://www.store.example/index.php/api/payment/pay_result?order_sn=" + orderNum, mHandler, 500);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here and routed through navigationBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            navigationBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void navigationBack() {
        // Goes back in WebView history only when the current page is not a home page and earlier
        // history exists.
        if (!isHome && mWebView.canGoBack()) {

            mWebView.goBack();
        } else {
            super.navigationBack();
        }
    }

    /**
     * 检查是否在首页
     */
    private void checkHomePage(String url) {
        // Reset on every finished page, then set to true if the URL starts with any entry. For
        // example, ".../One/win.html?x=1" matches the second entry.
        isHome = false;
        for (String homeUrl : homePageUrl) {
            if (url.startsWith(homeUrl)) {
                isHome = true;
                return;
            }
        }
    }

}
