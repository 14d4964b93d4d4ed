/*
 * Shows the shipping record for one repair order. It reads order_id from the launching intent and
 * asks MaintainOpertion for that order's logistics. When the reply comes back through opertion on
 * the main thread, it fills in the carrier name, the tracking number and a list of tracking
 * entries. The request is fired once from init, and onDestroy calls destroy to clear replies still
 * queued on the helper's handler.
 */
package com.ixrazo.activity.maintain;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixrazo.R;
import com.ixrazo.adapter.LogisticsAdapter;
import com.ixrazo.bean.LogisticsEntity;
import com.ixrazo.http.HttpResult;

import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsActivity extends AppCompatActivity implements MaintainOpertion.IOpertionCallback, View.OnClickListener {
    private MaintainOpertion maintainOpertion;
    private String order_id;
    private TextView mNameTv;
    private TextView mOrderTv;
    private LogisticsAdapter mLogisticsAdapter;
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_maintain);
        init();
    }

    private void init() {
        // This is null if the launcher did not put the extra; the value goes into the query string
        // exactly as given.
        order_id = getIntent().getStringExtra("order_id");
        mNameTv = (TextView) findViewById(R.id.name_tv);
        mOrderTv = (TextView) findViewById(R.id.order_tv);
        mLogisticsAdapter = new LogisticsAdapter(this);
        mLogisticsAdapter.setDrawable(1);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycleview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mLogisticsAdapter);

        // Passing this activity as the callback routes every reply of this helper to opertion
        // below.
        maintainOpertion = new MaintainOpertion(this, this);
        maintainOpertion.repair_get_order_logistics(order_id);

        findViewById(R.id.backup).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backup:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes replies already queued on the helper's handler once the activity is being torn
        // down.
        if (maintainOpertion != null) {
            maintainOpertion.destroy();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            finish();
        }
        // Every menu item is reported as handled; only the home (up) item finishes the screen.
        return true;
    }

    @Override
    public void opertion(Message msg) {
        switch (msg.what) {
            case MaintainOpertion.REPAIR_GET_ORDER_LOGISTICS:
                Gson gson = new Gson();
                // This first pass reads only the status wrapper; any status other than 1 ends in
                // the error toast.
                HttpResult result = gson.fromJson((String) msg.obj, HttpResult.class);
                if (result.getStatus() == 1) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(msg.obj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // optString yields an empty string for a missing key, so absent fields show as
                    // blank text rather than failing.
                    String postid = jsonObject.optString("postid");
                    String shipping_name = jsonObject.optString("shipping_name");
                    mNameTv.setText(shipping_name);
                    mOrderTv.setText(postid);
                    LogisticsEntity logisticsEntity = null;
                    try {
                        // The nested result field is taken as a string and parsed a second time
                        // into the tracking entries.
                        logisticsEntity = new Gson().fromJson(jsonObject.optString("result"), LogisticsEntity.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    // The no-data label is hidden only when at least one entry arrived, and
                    // entries are appended to whatever the adapter already holds.
                    if (logisticsEntity != null && logisticsEntity.getData() != null && logisticsEntity.getData().size() > 0) {
                        findViewById(R.id.nodata_tv).setVisibility(View.GONE);
                        mLogisticsAdapter.data.addAll(logisticsEntity.getData());
                        mLogisticsAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, "操作异常", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
