package com.ixrazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixrazo.R;
import com.ixrazo.adapter.AreaListAdapter;
import com.ixrazo.bean.AreaListEntity;
import com.ixrazo.http.HttpResult;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.views.MyItemDecoration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the goods for one area, fetched by posting ad_id to a category endpoint. ConnUtils.post is
 * given mHandler and the code 0, and the handler's case 0 treats msg.obj as the JSON reply. Gson
 * turns it into an HttpResult holding a list of AreaListEntity, the list is appended to the
 * adapter on status 1, and either the list or the no-data text is shown. Tapping an item opens the
 * goods detail for a result, and a result code 2 from that screen is passed up and closes this one
 * too.
 */
public class AreaListActivity extends AppCompatActivity implements AreaListAdapter.OnItemClickListener {

    private static final String TAG = "AreaListActivity";

    private RecyclerView mRecyclerView;
    /**
     * The same list is handed to the adapter, and onItemClick indexes into it by adapter position.
     */
    private List<AreaListEntity> al;
    private AreaListAdapter mAreaListAdapter;

    //区域id
    private int ad_id;
    private TextView noDataTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_list);
        // Falls back to 0 when the extra is absent, and 0 is still sent to the server.
        ad_id = getIntent().getIntExtra("ad_id", 0);
        init();
    }

    private void init() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_areaList);
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(R.mipmap.bacj_black);
        setSupportActionBar(mToolbar);

        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.toolbarTitle)).setText(title);
        }

        noDataTv = (TextView) findViewById(R.id.tv_noData);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_areaList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new MyItemDecoration(this, LinearLayoutManager.VERTICAL));
        al = new ArrayList<>();
        mAreaListAdapter = new AreaListAdapter(this, al);
        mRecyclerView.setAdapter(mAreaListAdapter);
        mAreaListAdapter.setOnItemClickListener(this);

        //获取网络数据
        Log.d(TAG, "ad_id:" + ad_id);
        ConnUtils.post("https://www.store.shop.example/index.php?m=Api&c=Index&a=homecatlist", "&ad_id=" + ad_id, mHandler, 0);
    }

    /**
     * Built without a Looper, so it runs on the thread that creates the activity, the main thread,
     * where touching views is allowed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Type t = new TypeToken<HttpResult<List<AreaListEntity>>>() {
                    }.getType();
                    Gson gson = new GsonBuilder().create();
                    HttpResult<List<AreaListEntity>> http = gson.fromJson((String) msg.obj, t);
                    // Any status other than 1 leaves the adapter as it is, but the visibility
                    // check below still runs.
                    if (http.getStatus() == 1) {
                        mAreaListAdapter.addData(http.getResult());
                    }
                    // Decided by the adapter's total count, not by this reply: a failed reply on
                    // an empty list shows the no-data text, while one arriving after earlier data
                    // keeps the list visible.
                    if (mAreaListAdapter.getItemCount() > 0) {
                        noDataTv.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                    } else {
                        noDataTv.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so all menu selections are consumed; only home also closes
        // the screen.
        if (android.R.id.home == item.getItemId()) {
            finish();
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so any child finishing with result 2 makes this screen
        // finish with 2 as well, unwinding the chain to its caller.
        if (resultCode == 2) {
            setResult(2);
            finish();
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        Intent intent = new Intent(this, GoodsDetailActivity.class);
        intent.putExtra("goods_id", al.get(position).getGoods_id());
        // The detail screen gets pos 0 alongside the goods id.
        intent.putExtra("pos", 0);
        startActivityForResult(intent, 2);
    }
}
