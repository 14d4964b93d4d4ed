/*
 * Shows the web page named by the "link" intent extra in a WebView, under a toolbar that is shown
 * unless the "toolBarIsVisibility" extra is false. When the toolbar is shown, its title follows
 * the page title. The toolbar's back arrow and the hardware back key both step back through the
 * WebView history first, and leave the activity only when there is no history left. Page scripts
 * can call an object registered as "UserShare"; its share method parses a JSON string into a
 * ShareEntity with Gson and hands it to showShare, which opens a share sheet.
 */
package com.ixrazo.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.ixrazo.R;
import com.ixrazo.base.BaseActivity;
import com.ixrazo.bean.ShareEntity;

public class BinnerDetailActivity extends BaseActivity {
    /**
     * URL read from the intent in onCreate; init loads it as its last step, so it must be set
     * before init runs.
     */
    private String link;
    private WebView mWebView;
    /**
     * Assigned only when the toolbar is shown; it stays null otherwise, which is why
     * onReceivedTitle checks it.
     */
    private TextView mTitleBarTv;
    @Override
    protected int getContentViewId() {
        // Layout for BaseActivity; init looks up the toolbar, title TextView and WebView in it by
        // id.
        return R.layout.activity_binner_detail;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before init, because init ends by loading this URL.
        link = getIntent().getStringExtra("link");
        init();
    }

    private void init() {
        // A missing extra defaults to true, so the toolbar is shown unless the caller passes
        // false.
        boolean toolBarIsVisibility = getIntent().getBooleanExtra("toolBarIsVisibility", true);
        if(toolBarIsVisibility){
            Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_goodsDetail);
            mToolbar.setTitle("");
            mToolbar.setNavigationIcon(R.mipmap.bacj_black);
            setSupportActionBar(mToolbar);
            //返回上一页
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mWebView is assigned later in init, but this only runs on a click, after
                    // init has finished.
                    if(mWebView.canGoBack()) mWebView.goBack();else finish();
                }
            });
            mTitleBarTv = (TextView) findViewById(R.id.tv_forgetAc_title);
        }else {
            Toolbar toolbar = (Toolbar) findViewById(R.id.tool_goodsDetail);
            // With the toolbar hidden, mTitleBarTv is never assigned and page titles are not
            // shown.
            toolbar.setVisibility(View.GONE);
        }

        mWebView = (WebView) findViewById(R.id.web_binnerDetail);
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);//设置js可用
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);//支持js调窗口
        webSetting.setGeolocationEnabled(true);//允许使用地理位置

        webSetting.setAllowFileAccess(true);

        webSetting.setDomStorageEnabled(true);

        webSetting.setSupportMultipleWindows(true);//支持多窗口

        webSetting.setDefaultTextEncodingName("UTF-8"); //设置文本编码

        webSetting.setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // Wide viewport together with overview mode makes pages fit the screen width.
        webSetting.setUseWideViewPort(true);

        webSetting.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);

        webSetting.setLoadWithOverviewMode(true);//是否加载到窗体大小

        webSetting.setBuiltInZoomControls(false);//是否启用内置缩放装置,

        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);//播放插件
        // Together with the app cache being off, each load goes to the network instead of reusing
        // cached copies.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);//缓存策略

        webSetting.setAppCacheEnabled(false);//缓存策略

        // Exposes JsObject to page scripts as window.UserShare; scripts can call only its
        // @JavascriptInterface methods.
        mWebView.addJavascriptInterface(new JsObject(),"UserShare");

        mWebView.setWebViewClient(new WebViewClient(){
            //在当前WebView中打开链接
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // Loads every followed link in this same WebView and returns true to mark the
                // navigation as handled.
                mWebView.loadUrl(s);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                // The request-based overload keeps the default behaviour.
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }
        });

        //显示网页中的标题
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                if(null != mTitleBarTv ) {
                    // Runs each time the page reports a title, so the toolbar text follows
                    // navigation.
                    mTitleBarTv.setText(s);
                }
            }
        });
        mWebView.loadUrl(link);

    }
    class JsObject{

        /**
         * WebView calls interface methods on its own background thread, so share and showShare run
         * off the UI thread.
         */
        @JavascriptInterface
        public void share(String string) {

            Log.d("asdsad",string);
            Gson gson = new Gson();
            // Gson maps JSON keys onto ShareEntity's fields by name; unknown keys are ignored and
            // missing ones keep their default values.
            ShareEntity shareEntity = gson.fromJson(string, ShareEntity.class);
           showShare(shareEntity);

        }

    }
    /**
     * Copies the four ShareEntity fields into the share dialog: title, description, link and logo
     * image URL.
     */
    private void showShare(ShareEntity shareEntity) {
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(shareEntity.getShare_title());
        oks.setText(shareEntity.getShare_desc());
        oks.setUrl(shareEntity.getShare_link());
        oks.setImageUrl(shareEntity.getLogo_url());
        // 启动分享GUI
        oks.show(BinnerDetailActivity.this);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isBack = false;
        // Back presses go back in page history first; any other key, or back with no history, goes
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {//返回键退回
            mWebView.goBack();
            isBack = true;
        }else{
            isBack = super.onKeyDown(keyCode, event);
        }
        return isBack;
    }

}
