/*
 * Shows the cart by adding a new ShopCarFragment into the frame container of its layout, so all
 * cart behaviour comes from that fragment.
 */
package com.ixrazo.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixrazo.R;
import com.ixrazo.fragment.ShopCarFragment;

/**
 * 购物车页（商品详情页进入），内容与首页购物车标签相同
 */
public class CartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        getSupportFragmentManager().beginTransaction().add(R.id.frame_cartActivity, new ShopCarFragment()).commit();
    }
}
