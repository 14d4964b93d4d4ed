/*
 * Second page of the add-card flow in BankCardActivity. It sets up its toolbar the same way as the
 * first page, goes forward with goAddCard3 and goes back with backAddCard2.
 */
package com.ixrazo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ixrazo.R;
import com.ixrazo.activity.BankCardActivity;

/**
 * 添加银行卡第二步：卡类型、预留手机号
 */
public class AddBankCard2Fragment extends Fragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_bank_card_2, container, false);
        // Installing this toolbar as the support action bar casts the host to BankCardActivity, so
        // no other host activity can show this page.
        Toolbar mToolbar = (Toolbar) v.findViewById(R.id.tool_addBankCard2);
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(R.mipmap.bacj_black);
        ((BankCardActivity) getActivity()).setSupportActionBar(mToolbar);
        // Routes the navigation-icon click to onOptionsItemSelected. Without it, back on the
        // toolbar would do nothing.
        setHasOptionsMenu(true);
        v.findViewById(R.id.tv_addBankCard2_next).setOnClickListener(this);
        return v;
    }

    /**
     * Adds no menu items, so the toolbar shows only the navigation icon.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    /**
     * Every selected item is treated as back and returns to the previous page via backAddCard2.
     * Returning true stops further dispatch.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ((BankCardActivity) getActivity()).backAddCard2();
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_addBankCard2_next://下一步
                ((BankCardActivity) getActivity()).goAddCard3();
                break;
        }
    }
}
