/*
 * Lists the user's recharge records. init sets up an empty list bound to the adapter, then posts
 * the stored user id to the recharge endpoint, and the reply reaches mHandler with what 0. A
 * status-1 reply with records is handed to the adapter; a null or empty result hides the list and
 * shows the no-data label. Malformed JSON is caught and logged, leaving the views as they were.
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
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ixrazo.R;
import com.ixrazo.adapter.WalletAdapter;
import com.ixrazo.bean.Recharge;
import com.ixrazo.http.HttpResult;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.utils.SharePreferenceUtils;
import com.ixrazo.views.MyItemDecoration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class WalletDetailActivity extends AppCompatActivity {
    private RecyclerView mRecyclerView;
    /**
     * Backing list given to the adapter at construction; rows arrive later through addData.
     */
    private List<Recharge> al;
    private WalletAdapter mWalletAdapter;
    private TextView noData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_detail);
        init();
    }

    private void init() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_walletDetail);
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(R.mipmap.bacj_black);
        setSupportActionBar(mToolbar);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_walletDetail);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new MyItemDecoration(this, LinearLayoutManager.VERTICAL));
        al = new ArrayList<>();
        mWalletAdapter = new WalletAdapter(this, al);
        mRecyclerView.setAdapter(mWalletAdapter);

        noData = (TextView) findViewById(R.id.tv_walletDetail_noData);


        // The body is form-style and starts with "&" before user_id.
        ConnUtils.post("https://www.shop.example/index.php?m=Api&c=User&a=user_recharge", "&user_id=" + SharePreferenceUtils.getUserId(this), mHandler, 0);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Gson gson = new GsonBuilder().create();
                    Type type = new TypeToken<HttpResult<List<Recharge>>>() {
                    }.getType();
                    try {
                        // msg.obj is cast to String; a JsonSyntaxException from bad input is
                        // caught below.
                        HttpResult<List<Recharge>> http = gson.fromJson((String) msg.obj, type);
                        // A null parse or any status other than 1 leaves both the list and the
                        // no-data label unchanged.
                        if (http != null && http.getStatus() == 1) {
                            if (http.getResult() == null || http.getResult().size() == 0) {
                                noData.setVisibility(View.VISIBLE);
                                mRecyclerView.setVisibility(View.GONE);
                            } else {
                                mWalletAdapter.addData(http.getResult());
                            }

                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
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
        // Any item returns true; only home closes the screen.
        if (android.R.id.home == item.getItemId()) {
            finish();
        }
        return true;
    }

}
