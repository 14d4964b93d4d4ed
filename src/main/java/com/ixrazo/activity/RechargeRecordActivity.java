/*
 * Shows the signed-in user's recharge records. init requests the list once with the stored user
 * id, and case 0 of mHandler parses the reply with Gson into an HttpResult of WalletEntity items.
 * An empty list swaps the RecyclerView for the no-data text; a non-empty one is added to the
 * adapter. Taps open the recharge screen or the message screen.
 */
package com.ixrazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixrazo.R;
import com.ixrazo.adapter.RechargeRecordAdapter;
import com.ixrazo.bean.WalletEntity;
import com.ixrazo.http.HttpResult;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.utils.SharePreferenceUtils;
import com.ixrazo.views.MyItemDecoration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RechargeRecordActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView noticeNum, recharge, noData;
    private RecyclerView mRecyclerView;
    private RechargeRecordAdapter mRechargeRecordAdapter;
    /**
     * Passed to the adapter as its starting data; fetched records are added through addData.
     */
    private List<WalletEntity> records;

    /**
     * Handler() binds to the thread that builds the activity, so the reply is handled there and
     * may update views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Gson gson = new GsonBuilder().create();
                    // The anonymous TypeToken subclass keeps the generic type, so Gson builds a
                    // list of WalletEntity objects instead of plain maps.
                    Type type = new TypeToken<HttpResult<List<WalletEntity>>>() {
                    }.getType();
                    HttpResult<List<WalletEntity>> http = gson.fromJson((String) msg.obj, type);
                    // Only status 1 is treated as success; any other status leaves the screen
                    // unchanged.
                    if (http.getStatus() == 1) {
                        // A successful reply with no records hides the list and shows the no-data
                        // message.
                        if (http.getResult().size() == 0) {
                            noData.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                        } else {
                            mRechargeRecordAdapter.addData(http.getResult());
                        }
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_record);
        init();
    }

    private void init() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_rechargeRecord);
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(R.mipmap.bacj_black);
        setSupportActionBar(mToolbar);

        noticeNum = (TextView) findViewById(R.id.tv_rechargeRecord_noticeNum);
        noticeNum.setOnClickListener(this);
        findViewById(R.id.img_rechargeRecord_bell).setOnClickListener(this);
        recharge = (TextView) findViewById(R.id.tv_rechargeRecord_add);
        recharge.setOnClickListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_rechargeRecord);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new MyItemDecoration(this, LinearLayoutManager.VERTICAL));

        records = new ArrayList<>();
        mRechargeRecordAdapter = new RechargeRecordAdapter(this, records);
        mRecyclerView.setAdapter(mRechargeRecordAdapter);

        noData = (TextView) findViewById(R.id.tv_rechargeRecord_noData);

        // The list is requested once here with what 0; returning from RechargeActivity does not
        // reload it.
        ConnUtils.post("https://www.store.example/index.php?m=Api&c=User&a=recharge_list", "&user_id=" + SharePreferenceUtils.getUserId(this), mHandler, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home arrow closes the screen; every item is reported as handled.
        if (android.R.id.home == item.getItemId()) {
            finish();
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_rechargeRecord_add:
                startActivity(new Intent(this, RechargeActivity.class));
                break;
            // The bell icon and the count next to it both open MessageActivity.
            case R.id.img_rechargeRecord_bell:
            case R.id.tv_rechargeRecord_noticeNum:
                startActivity(new Intent(this, MessageActivity.class));
                break;
        }
    }
}
