/*
 * A purchase records screen with a toolbar whose back arrow closes it. Tapping the bell icon or
 * the notice count text opens MessageActivity. init looks up the records RecyclerView; no adapter
 * is attached in this class.
 */
package com.ixrazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ixrazo.R;
import com.ixrazo.adapter.BuyRecordAdapter;

public class BuyRecordsActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private BuyRecordAdapter mBuyRecordAdapter;
    /**
     * Notice count text; it is clickable and opens the message list, like the bell icon.
     */
    private TextView noticeNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_records);

        init();
    }

    private void init() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_buyRecords);
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(R.mipmap.bacj_black);
        setSupportActionBar(mToolbar);

        noticeNum = (TextView) findViewById(R.id.tv_buyRecords_noticeNum);
        noticeNum.setOnClickListener(this);
        findViewById(R.id.img_buyRecords_bell).setOnClickListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_buyRecords);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Both views share one case, so either one opens MessageActivity.
            case R.id.img_buyRecords_bell:
            case R.id.tv_buyRecords_noticeNum:
                startActivity(new Intent(this,MessageActivity.class));
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity; returning true marks every item as handled.
        if(android.R.id.home == item.getItemId()){
            finish();
        }
        return true;
    }
}
