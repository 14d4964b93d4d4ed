/*
 * Shows the winning-records screen. init sets up the toolbar with a back icon and a vertical list
 * with dividers, and both the notice count and the bell icon open MessageActivity. The toolbar's
 * home item closes the screen, and every menu item is reported as handled.
 */
package com.ixrazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ixrazo.R;
import com.ixrazo.adapter.WinningRecordAdapter;
import com.ixrazo.views.MyItemDecoration;

public class WinningRecordActivity extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    private TextView noticeNum;
    private WinningRecordAdapter mWinningRecordAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_winning_record);
        init();
    }

    private void init() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_winningRecords);
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(R.mipmap.bacj_black);
        setSupportActionBar(mToolbar);

        // The notice count and the bell share one click handler.
        noticeNum = (TextView) findViewById(R.id.tv_winningRecords_noticeNum);
        noticeNum.setOnClickListener(this);
        findViewById(R.id.img_winningRecords_bell).setOnClickListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_winningRecords);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new MyItemDecoration(this, LinearLayoutManager.VERTICAL));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Falls through so both views lead to the same message screen.
            case R.id.tv_winningRecords_noticeNum:
            case R.id.img_winningRecords_bell:
                startActivity(new Intent(this, MessageActivity.class));
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item returns true; only home closes the screen.
        if (android.R.id.home == item.getItemId()) {
            finish();
        }
        return true;
    }

}
