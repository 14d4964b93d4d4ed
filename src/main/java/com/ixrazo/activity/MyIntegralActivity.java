/*
 * Shows the user's usable points, passed in by the launching screen, above a list of point records
 * loaded from the server. init wires the toolbar, the points label and a RecyclerView whose
 * adapter starts on an empty list, then builds the Gson instance and posts a request through
 * ConnUtils with mHandler and message code 0. mHandler expects message 0 to carry the response
 * text as a String, parses it and appends the records to the adapter. The exchange button opens
 * PointsMallActivity.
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ixrazo.R;
import com.ixrazo.adapter.MyIntegralAdapter;
import com.ixrazo.bean.JiFenEntity;
import com.ixrazo.http.HttpResult;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.utils.SharePreferenceUtils;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class MyIntegralActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView canUsePoints;
    private RecyclerView mRecyclerView;
    private MyIntegralAdapter myIntegralAdapter;
    private List<JiFenEntity> al;
    private Gson gson;
    /**
     * Created in a field initializer, so it binds to the looper of the thread that builds the
     * activity (the main thread), which lets handleMessage touch the adapter directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Log.i("cwr", "handleMessage: " + msg.obj);
                    // The anonymous TypeToken subclass keeps the full generic type, so Gson builds
                    // a list of JiFenEntity objects rather than generic maps.
                    Type type = new TypeToken<HttpResult<List<JiFenEntity>>>() {
                    }.getType();
                    try {
                        HttpResult<List<JiFenEntity>> http = gson.fromJson((String) msg.obj, type);
                        // Only status 1 adds rows. A null parse result or any other status leaves
                        // the list as it was, with nothing shown to the user.
                        if (http != null && http.getStatus() == 1) {
                            myIntegralAdapter.addData(http.getResult());
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_integral);
        init();
    }

    private void init() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_integral);
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(R.mipmap.bacj_black);
        setSupportActionBar(mToolbar);

        canUsePoints = (TextView) findViewById(R.id.tv_myIntegral_canUsePoints);
        // The double is turned into text by string concatenation, so a missing extra shows "0.0"
        // and 12.5 shows "12.5".
        canUsePoints.setText(getIntent().getDoubleExtra("point", 0) + "");

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_myIntegral);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        al = new ArrayList<>();
        myIntegralAdapter = new MyIntegralAdapter(this, al);
        mRecyclerView.setAdapter(myIntegralAdapter);

        // Created before the request is sent because the handler parses every reply with it.
        gson = new GsonBuilder().setDateFormat(DateFormat.LONG).create();
        // The code 0 passed here must match the case in mHandler, or the reply is ignored.
        ConnUtils.post("https://www.mall.example/index.php?m=Api&c=User&a=account2", "&user_id=" + SharePreferenceUtils.getUserId(this)
                , mHandler, 0);

        findViewById(R.id.exchange_tv).setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId())
            finish();
        // Returns true for every item, so only the home button has an effect.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exchange_tv:
                startActivityForResult(new Intent(this, PointsMallActivity.class), 0);
                break;
        }
    }

}
