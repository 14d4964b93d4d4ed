/*
 * Activity that only runs the default creation: it sets no layout, and its private init is empty
 * and never called.
 */
package com.ixrazo.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 售后详情界面
 */
public class AfterMarketActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void init() {
    }

}
