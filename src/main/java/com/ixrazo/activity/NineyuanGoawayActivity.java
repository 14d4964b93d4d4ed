/*
 * Fills a list screen from a single server request for past draw results. onCreate shows a loading
 * dialog, binds a RecyclerView to an adapter that holds the activity's own list, and requests the
 * data with message code 1. The handler dismisses the dialog, turns each element of the reply's
 * result array into a GoAway, appends it to that shared list and asks the adapter to refresh. The
 * none view is shown whenever nothing was loaded.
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
import com.ixrazo.bean.GoAway;
import com.ixrazo.others.MyAdapter_goway;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.views.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 九元购往期中奖
 */

public class NineyuanGoawayActivity extends BaseActivity{

    private LinearLayoutManager mLayoutManager;
    private RecyclerView list_goaway;
    private View none;
    /**
     * Shared with the adapter: items are appended to this same list, so notifyDataSetChanged picks
     * them up. Nothing clears it, so a second request would add duplicates.
     */
    private ArrayList<GoAway> goAwayList;
    private MyAdapter_goway myAdapter_goway;
    private Gson gson;
    private LoadingDialog loadingDialog;

    @Override
    protected int getContentViewId() {
        return R.layout.actvity_nineyuan_goaway;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        none = findViewById(R.id.none);

        goAwayList = new ArrayList<>();

        gson = new GsonBuilder().create();

        this.list_goaway = (RecyclerView) findViewById(R.id.list_goaway);

        findViewById(R.id.backup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mLayoutManager = new LinearLayoutManager(this);
        list_goaway.setLayoutManager(mLayoutManager);

        // Tells the RecyclerView that its own size does not change with adapter content, so item
        // changes do not force a relayout of the list itself.
        list_goaway.setHasFixedSize(true);

        myAdapter_goway = new MyAdapter_goway(this,goAwayList);
        list_goaway.setAdapter(myAdapter_goway);
        getNineGoodsGoAway();
    }

    /**
     * Created on the main thread, so the reply is handled there and can touch the views and the
     * adapter.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        // Dismissed before parsing so the dialog closes even when the reply is
                        // malformed or its status is not 1.
                        loadingDialog.dismiss();

                        JSONObject jb = new JSONObject((String) msg.obj);
                        int jstatus = jb.getInt("status");
                        // Status 1 marks a usable reply; for example, a result array of three
                        // entries adds three rows.
                        if (jstatus == 1) {
                            JSONArray result = jb.getJSONArray("result");
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject jsonObject = result.getJSONObject(i);
                                GoAway goAway = gson.fromJson(jsonObject.toString(), GoAway.class);
                                goAwayList.add(goAway);
                            }
                            if (goAwayList.size() > 0){
                                none.setVisibility(View.GONE);
                            }else {
                                none.setVisibility(View.VISIBLE);
                            }
                            myAdapter_goway.notifyDataSetChanged();
                            // This break leaves the switch, so the success path skips the fallback
                            // below.
                            break;
                        }else {
                            none.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached only when status is not 1 or the JSON could not be parsed, so the
                    // empty view is shown in both cases.
                    none.setVisibility(View.VISIBLE);
                    break;
            }

        }
    };

    /**
     * Called once from onCreate; the code 1 passed here is the case the handler parses.
     */
    public void getNineGoodsGoAway() {
        ConnUtils.get( "https://www.mall.example/index.php?m=Api&c=nine&a=get_old_msg",handler, 1);
    }
}
