/*
 * Loads the signed-in user's own records into a RecyclerView and switches an empty-state view.
 * onCreate first builds the views and an adapter over personcerterArrayList, then requests the
 * data using the stored user id. The handler refills that list and hides the empty view when
 * records arrive. It shows the empty view when the status is not 1 or the reply cannot be parsed.
 */
package com.ixrazo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixrazo.R;
import com.ixrazo.base.BaseActivity;
import com.ixrazo.bean.Personcerter;
import com.ixrazo.others.MyAdapter;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.utils.SharePreferenceUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NineyuanpersonCenterActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private MyAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private ArrayList<Personcerter> personcerterArrayList = new ArrayList<>();
    private Gson gson;
    /**
     * Passed to ConnUtils.get as the reply code and matched in the switch. A case label needs a
     * constant, so the field must stay final.
     */
    private final int getpc = 1;
    private View none;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_personcenter;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the request so that mAdapter and none exist when a reply is handled.
        initView();
        gson = new GsonBuilder().create();
        getPersonCenter();
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        findViewById(R.id.backup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        none = findViewById(R.id.none);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new MyAdapter(this, personcerterArrayList);
        mRecyclerView.setAdapter(mAdapter);

    }

    public void getPersonCenter() {
        // The stored user id goes into the query, e.g. 7 gives "...&user_id=7".
        int userId = SharePreferenceUtils.getUserId(this);
        String url = "https://www.store.example/index.php?m=Api&c=nine&a=get_self_msg" + "&user_id=" + userId;
        ConnUtils.get(url, handler, getpc);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case getpc:
                    try {
                        JSONObject jb = new JSONObject((String) msg.obj);
                        int status = jb.getInt("status");
                        if(status==1){
                            JSONArray resultArray = jb.getJSONArray("result");
                            // A status 1 reply with an empty array changes neither the list nor
                            // the empty view.
                            if (resultArray != null && resultArray.length() >= 1) {
                                personcerterArrayList.clear();
                                // Hides the empty view as soon as at least one record is present,
                                // before the items are added.
                                none.setVisibility(View.GONE);
                                for (int i = 0; i < resultArray.length(); i++) {
                                    JSONObject jsonObject = resultArray.getJSONObject(i);
                                    Personcerter personcerter = gson
                                            .fromJson(jsonObject.toString(), Personcerter.class);
                                    personcerterArrayList.add(personcerter);
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                            // Returns for every status 1 reply so that the empty view is never
                            // shown for it, even when the result array is empty.
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached only when the status is not 1 or a JSONException was thrown. Earlier
                    // rows stay in the list beneath the empty view.
                    none.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
}
