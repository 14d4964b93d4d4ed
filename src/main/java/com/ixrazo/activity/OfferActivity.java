/*
 * Shows a web page for the stored user id in a JavaScript-enabled WebView and copies each finished
 * page's title into the toolbar.
 */
package com.ixrazo.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrazo.R;
import com.ixrazo.base.BaseActivity;
import com.ixrazo.utils.SharePreferenceUtils;

/**
 * 报盘Activity
 */
public class OfferActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_offer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        mWebView = (WebView) findViewById(R.id.web_offer);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The user id fills the %s in the path, e.g. 7 gives ".../user_id/7.html".
        mWebView.loadUrl(String.format("https://www.store.example/index.php/Activity/Goldeneggs/index/user_id" +
                "/%s.html", SharePreferenceUtils.getUserId(this)));
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView. Returning true tells the WebView that
                // the load was handled here.
                mWebView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every page load, so the title follows each navigation.
                setToolbarTitle(view.getTitle());
            }
        });
    }
}
