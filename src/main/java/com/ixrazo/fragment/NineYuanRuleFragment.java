package com.ixrazo.fragment;

import android.view.View;
import android.webkit.WebView;

import com.ixrazo.R;

public class NineYuanRuleFragment extends LazyLoadFragment{


    private WebView richText;

    @Override
    public int getLayout() {
        return R.layout.fragment_rule;
    }

    @Override
    public void initView(View view) {
        richText = view.findViewById(R.id.tv_summary);
    }

    public void setSummary(String summary) {
        richText.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
    }
}
