/*
 * Third step of adding a bank card: a screen with an SMS code field and a next button, hosted by
 * BankCardActivity. The toolbar's navigation press is passed to backAddCard3, and next is passed
 * to success on the same activity.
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
import android.widget.EditText;
import android.widget.TextView;

import com.ixrazo.R;
import com.ixrazo.activity.BankCardActivity;

public class AddBankCard3Fragment extends Fragment implements View.OnClickListener {
    private TextView phoneSms;

    private EditText code;

    private TextView sendSms;

    /**
     * The host must be a BankCardActivity, because the toolbar and both navigation calls go
     * through a cast to it.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_bank_card_3, container, false);
        Toolbar mToolbar = (Toolbar)v.findViewById(R.id.tool_addBankCard3);
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(R.mipmap.bacj_black);
        ((BankCardActivity)getActivity()).setSupportActionBar(mToolbar);
        // Without this, the toolbar navigation press would not reach onOptionsItemSelected.
        setHasOptionsMenu(true);
        phoneSms = (TextView)v.findViewById(R.id.tv_addBankCard3_phoneSms);
        code = (EditText)v.findViewById(R.id.edit_addBankCard3_code);
        sendSms = (TextView)v.findViewById(R.id.tv_addBankCard3_getCode);
        sendSms.setOnClickListener(this);
        v.findViewById(R.id.tv_addBankCard3_next).setOnClickListener(this);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    /**
     * No menu items are added, so any selection here comes from the navigation icon and goes back
     * a step.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ((BankCardActivity)getActivity()).backAddCard3();
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_addBankCard3_next://提交验证码
                ((BankCardActivity)getActivity()).success();
                break;
        }
    }
}
