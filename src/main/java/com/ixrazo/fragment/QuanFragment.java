/*
 * Requests a list of entries for the current user and a numeric type from the server, then appends
 * the parsed entries to a vertical list. initView must run first because it creates the list, the
 * adapter and the Gson instance. loadData then posts the request. The reply arrives as a message
 * on mHandler, whose handler parses the JSON and adds the results to the adapter.
 */
package com.ixrazo.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixrazo.R;
import com.ixrazo.adapter.QuanAdapter;
import com.ixrazo.bean.QuanEntity;
import com.ixrazo.http.HttpResult;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.utils.SharePreferenceUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class QuanFragment extends LazyLoadFragment {
    private static final String TAG = "cwr";
    private RecyclerView mRecyclerView;
    private QuanAdapter mQuanAdapter;
    private Gson gson;
    private List<QuanEntity> al;

    @Override
    public int getLayout() {
        return R.layout.fragment_quan;
    }

    /**
     * The type is stored under the "type" key, and getQuan reads it back from the arguments. A
     * fragment built without this factory has no arguments for getQuan to read.
     */
    public static QuanFragment newInstance(int type) {
        QuanFragment fragment = new QuanFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_quanFragment);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        al = new ArrayList<>();
        mQuanAdapter = new QuanAdapter(getActivity(), al);
        mRecyclerView.setAdapter(mQuanAdapter);
        gson = new GsonBuilder().create();
    }

    @Override
    public void loadData() {
        super.loadData();
        getQuan();
    }


    private void getQuan() {
        // The body is a form-style string starting with '&'. Passing mHandler and what-code 0
        // routes the reply to case 0 of the handler below.
        ConnUtils.post("https://www.store.mall.example/index.php?m=Api&c=User&a=userinfoCoupon", "&user_id=" + SharePreferenceUtils.getUserId(getActivity()) + "&type=" + getArguments().getInt("type"), mHandler, 0);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * handleMessage runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Log.i(TAG, "handleMessage: " + msg.obj);
                    // The TypeToken keeps the generic element type, so Gson builds QuanEntity
                    // objects instead of generic maps.
                    Type type = new TypeToken<HttpResult<List<QuanEntity>>>() {
                    }.getType();
                    HttpResult<List<QuanEntity>> http = gson.fromJson((String) msg.obj, type);
                    // Only status 1 adds data. Any other status leaves the list as it was.
                    if (http.getStatus() == 1) {
                        mQuanAdapter.addData(http.getResult());
                    }
            }
        }
    };
}
