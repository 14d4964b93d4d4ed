/*
 * Shows the mobile goods-detail web page for the goods id passed as the "word" argument, in a
 * WebView with JavaScript enabled.
 */
package com.ixrazo.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrazo.R;

/**
 * 商品图文
 */

public class GoodsAttrPicFragment extends LazyLoadFragment {

    private WebView mWebView;
    private String goodsId;

    @Override
    public int getLayout() {

        Bundle bundle = getArguments();

        goodsId = bundle.getString("word");
        return R.layout.fragment_goods_attr_pic;
    }

    @Override
    public void initView(View view) {

        mWebView = (WebView) view.findViewById(R.id.web_attr);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl("https://www.shop.example/index.php/Mobile/Goods/goodsDetail/id/" + goodsId + ".html");

        // Loads every link the page follows in this same WebView instead of handing it to another
        // app. Returning true marks the link as handled.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String request) {

                mWebView.loadUrl(request);
                return true;
            }
        });
    }
}
