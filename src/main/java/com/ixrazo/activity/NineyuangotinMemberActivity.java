/*
 * Shows the members for one issue in a pull-to-refresh list. onCreate reads the issue id from the
 * launching intent, sends a GET through ConnUtils and attaches an adapter over memberlist. The
 * handler refills that same list from the JSON reply and notifies the adapter. A pull to refresh
 * repeats the same request.
 */
package com.ixrazo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixrazo.R;
import com.ixrazo.base.BaseActivity;
import com.ixrazo.bean.Member;
import com.ixrazo.others.MyAdapter_member;
import com.ixrazo.utils.ConnUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NineyuangotinMemberActivity extends BaseActivity {
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView list_member;
    public ArrayList<Member> memberlist = new ArrayList<>();
    private MyAdapter_member myAdapter_member;
    private Gson gson;
    private long issue;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_nineyuan_members;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new GsonBuilder().create();
        memberlist=new ArrayList<>();
        // Bundle.getLong returns 0 when the "issue" key is absent, so the request would then ask
        // for id=0.
        issue = getIntent().getExtras().getLong("issue");
        // The request can start before the views exist because the handler runs on the main
        // looper. No reply is handled until onCreate returns, and by then the adapter and
        // swipeRefreshLayout are set.
        getMembers(issue);
        myAdapter_member = new MyAdapter_member(this, memberlist);
        list_member = (RecyclerView) findViewById(R.id.recycleview);
        mLayoutManager = new LinearLayoutManager(this);
        list_member.setLayoutManager(mLayoutManager);
        list_member.setHasFixedSize(true);
        list_member.setAdapter(myAdapter_member);
        findViewById(R.id.backup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMembers(issue);
            }
        });
    }

    /**
     * Appends the issue to the query, e.g. issue 42 gives "...&id=42". The reply reaches the
     * handler with code 1, which case 1 matches.
     */
    public void getMembers(long issue) {
        String url = "https://www.store.example/index.php?m=Api&c=nine&a=get_users" + "&id=" + issue;
        ConnUtils.get(url, handler, 1);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Runs before any parsing so the spinner stops even when the reply fails to
                    // parse or has another status.
                    swipeRefreshLayout.setRefreshing(false);
                    try {
                        JSONObject jb = new JSONObject((String) msg.obj);
                        int status = jb.getInt("status");
                        // A missing "result" key makes getJSONArray throw JSONException, which the
                        // catch below handles. An empty array skips the block, so the rows already
                        // shown stay.
                        if(status==1){
                            JSONArray resultArray = jb.getJSONArray("result");
                            if (resultArray != null && resultArray.length() >= 1) {
                                // Cleared only once at least one new item exists, so an empty
                                // refresh does not blank the list.
                                memberlist.clear();
                                for (int i = 0; i < resultArray.length(); i++) {
                                    JSONObject jsonObject = resultArray.getJSONObject(i);
                                    // Each element is turned back into text and mapped onto Member
                                    // by Gson, matching JSON keys to field names.
                                    Member member = gson
                                            .fromJson(jsonObject.toString(), Member.class);
                                    memberlist.add(member);
                                }
                                myAdapter_member.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        // Parse failures are only logged, and the list keeps its previous
                        // contents.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
