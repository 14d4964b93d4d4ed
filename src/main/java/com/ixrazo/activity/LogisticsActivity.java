/*
 * Shows the tracking steps for one shipment. init reads the courier code, tracking number, order
 * label, name and image path from the starting Intent, then fills the header. It sets up a
 * RecyclerView with LogisticsAdapter and posts code and postid through ConnUtils with code 0.
 * mHandler receives the JSON, parses its result field as a LogisticsEntity, and appends that
 * entity's data items to the adapter.
 */
package com.ixrazo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixrazo.R;
import com.ixrazo.adapter.LogisticsAdapter;
import com.ixrazo.bean.LogisticsEntity;
import com.ixrazo.utils.ConnUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsActivity extends AppCompatActivity {
    private String mCode;
    private String mPostId;
    private String order;
    private String name;
    private LogisticsAdapter mLogisticsAdapter;
    private RecyclerView mRecyclerView;
    private TextView mNameTv;
    private TextView mOrderTv;
    private String url;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    try {
                        // The outer object is parsed with org.json, and only the result field,
                        // read back as a string, is mapped by Gson.
                        JSONObject jb = new JSONObject(msg.obj.toString());
                        LogisticsEntity logisticsEntity = new Gson().fromJson(jb.optString("result"),LogisticsEntity.class);
                        // Items are appended to the adapter's data list, then the whole list is
                        // refreshed.
                        if (logisticsEntity != null && logisticsEntity.getData() != null)
                            mLogisticsAdapter.data.addAll(logisticsEntity.getData());
                        mLogisticsAdapter.notifyDataSetChanged();
                    } catch (JSONException | JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics);
        init();
    }

    private void init(){
        mCode = getIntent().getStringExtra("code");
        mPostId = getIntent().getStringExtra("postid");
        order = getIntent().getStringExtra("order");
        name = getIntent().getStringExtra("name");
        url = getIntent().getStringExtra("url");
        ImageView headIv = (ImageView) findViewById(R.id.head_iv);
        // The image path from the Intent is joined onto the shop host, and the app icon shows
        // while it loads.
        Glide.with(this).load("https://shop.example"+url).placeholder(R.mipmap.icon).into(headIv);
        mNameTv = (TextView) findViewById(R.id.name_tv);
        mOrderTv = (TextView) findViewById(R.id.order_tv);
        mNameTv.setText(name);
        mOrderTv.setText(order);

        mLogisticsAdapter = new LogisticsAdapter(this);
        mRecyclerView = (RecyclerView)findViewById(R.id.recycleview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mLogisticsAdapter);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_logistics);
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(R.mipmap.bacj_black);
        this.setSupportActionBar(mToolbar);

        // The code and postid values read from the Intent above are sent as the courier code and
        // tracking number.
        ConnUtils.post("https://shop.example/index.php?m=Api&c=User&a=get_express", "&code=" + mCode + "&postid=" + mPostId, mHandler, 0);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar navigation icon triggers home and closes the screen, and every item is
        // reported as handled.
        if (android.R.id.home == item.getItemId()) {
            finish();
        }
        return true;
    }
}
