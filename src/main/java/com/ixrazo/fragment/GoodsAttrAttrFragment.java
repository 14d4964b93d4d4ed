/*
 * Shows a goods attribute list passed in as a JSON string under the "attr" argument, or a no-data
 * message when there is none. getLayout parses the JSON with Gson before initView decides which
 * view to show.
 */
package com.ixrazo.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixrazo.R;
import com.ixrazo.adapter.GoodsAttrAdapter;
import com.ixrazo.bean.GoodsAttr1;
import com.ixrazo.views.FullyLinearLayoutManager;
import com.ixrazo.views.MyItemDecoration;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 商品属性
 */

public class GoodsAttrAttrFragment extends LazyLoadFragment {
    private RecyclerView mRecyclerView;
    private List<GoodsAttr1> attrs;
    private GoodsAttrAdapter mGoodsAttrAdapter;
    private TextView noData;
    private Gson gson;

    @Override
    public int getLayout() {
        Bundle bundle = getArguments();

        String attrJson = bundle.getString("attr");

        gson = new GsonBuilder().create();

        // Without the argument attrs stays null, which initView treats the same as an empty list.
        if (attrJson != null) {
            Type type = new TypeToken<List<GoodsAttr1>>() {
            }.getType();

            // The TypeToken keeps the GoodsAttr1 element type so Gson builds typed objects.
            attrs = gson.fromJson(attrJson, type);
        }

        return R.layout.fragment_goods_attr_attr;
    }

    @Override
    public void initView(View view) {

        noData = (TextView) view.findViewById(R.id.tv_goodsAttr_noData);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_goodsAttr);
        mRecyclerView.setLayoutManager(new FullyLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new MyItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        // Null or empty: hide the list and show the message. The adapter is only created when
        // there are rows to show.
        if (attrs == null || attrs.size() == 0) {
            noData.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mGoodsAttrAdapter = new GoodsAttrAdapter(getActivity(), attrs);

            mRecyclerView.setAdapter(mGoodsAttrAdapter);
        }
    }
}
