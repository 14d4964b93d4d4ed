/*
 * Shows the share-order layout and does nothing else.
 */
package com.ixrazo.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixrazo.R;

public class ShareOrderActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_order);
    }
}
