/*
 * Reuses ContentActivity by writing a fixed title and quanrule.txt into its own Intent before
 * super.onCreate reads those extras.
 */
package com.ixrazo.activity;

import android.os.Bundle;

/**
 * 优惠券使用规则
 */
public class QuanRuleActivity extends ContentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("title", "优惠券规则");
        getIntent().putExtra("file", "quanrule.txt");
        super.onCreate(savedInstanceState);
    }
}
