/*
 * Sets up the bank card management screen. Its toolbar becomes the hosting BankCardActivity's
 * action bar, any options item closes the activity, and tapping the add row asks the activity to
 * start the add-card flow. The list gets a vertical layout manager but no adapter here.
 */
package com.ixrazo.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.ixrazo.R;
import com.ixrazo.activity.BankCardActivity;

public class ManageBankCardFragment extends LazyLoadFragment implements View.OnClickListener{
    private RecyclerView mRecyclerView;

    @Override
    public int getLayout() {
        return R.layout.fragment_manage_bank_card;
    }

    @Override
    public void initView(View view) {
        Toolbar mToolbar = view.findViewById(R.id.tool_manageBankCard);
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(R.mipmap.bacj_black);
        ((BankCardActivity) getActivity()).setSupportActionBar(mToolbar);

        // Required so that this fragment's onOptionsItemSelected receives the toolbar items,
        // including the navigation button.
        setHasOptionsMenu(true);
        mRecyclerView = view.findViewById(R.id.rv_manageBankCard);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));

        view.findViewById(R.id.line_manageBankCard).setOnClickListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, including the navigation button, finishes the activity and reports the event
        // as handled.
        getActivity().finish();
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.line_manageBankCard:
                ((BankCardActivity) getActivity()).goAddCard1();
                break;
        }
    }
}
