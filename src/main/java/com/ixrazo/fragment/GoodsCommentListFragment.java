/*
 * Lists the comments of one tab for a goods item. getLayout reads the tab index and goods id, and
 * initView sets up an adapter over an empty list. loadData posts the request, and the Handler
 * parses the reply into GoodsComment objects before refreshing the list.
 */
package com.ixrazo.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.ixrazo.R;
import com.ixrazo.adapter.GoodsCommentAdapter;
import com.ixrazo.bean.GoodsComment;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.views.MyItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论列表
 */

public class GoodsCommentListFragment extends LazyLoadFragment {
    /**
     * Tab index 0 to 3 from the parent fragment; it is sent as commentType pos + 1.
     */
    private int pos;
    private RecyclerView mRecyclerView;
    private List<GoodsComment> comments;
    private GoodsCommentAdapter mGoodsCommentAdapter;
    private static final String TAG = "cwr";
    private String goodsId;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Log.i(TAG, "handleMessage: " + msg.obj);
                    try {
                        JSONObject jb = new JSONObject((String) msg.obj);
                        // Any status other than 1 leaves the list empty.
                        if (jb.getInt("status") == 1) {
                            // Each entry is mapped field by field. A missing or mistyped field
                            // throws, ends the loop and skips the refresh, so entries added before
                            // it stay in the list unshown.
                            JSONArray ja = jb.getJSONArray("commentlist");

                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jbb = ja.getJSONObject(i);

                                // add_time is read as a long; the other numeric fields are read as
                                // int.
                                comments.add(new GoodsComment(jbb.getString("goods_rank"), jbb.getInt("comment_id"), jbb.getString("head_pic"), jbb.getString("service_rank"), jbb.getString("img"), jbb.getInt("order_id"), jbb.getString("content"), jbb.getInt("is_show"), jbb.getString("ip_address"), jbb.getString("username"), jbb.getInt("deliver_rank"), jbb.getString("email"), jbb.getInt("goods_id"), jbb.getInt("user_id"), jbb.getLong("add_time"), jbb.getInt("parent_id")));
                            }

                            mGoodsCommentAdapter.notifyDataSetChanged();
                        }

                    } catch (Exception e) {
                        Log.i(TAG, "handleMessage: " + e.toString());
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public int getLayout() {
        Bundle bundle = getArguments();
        pos = bundle.getInt("pos", 0);
        goodsId = bundle.getString("goodsId");

        return R.layout.fragment_goods_comment_list;
    }

    @Override
    public void initView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_comment_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new MyItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        // Shared with the adapter, so the Handler only has to append and notify.
        comments = new ArrayList<>();

        mGoodsCommentAdapter = new GoodsCommentAdapter(comments, getActivity());

        mRecyclerView.setAdapter(mGoodsCommentAdapter);
    }

    @Override
    public void loadData() {
        super.loadData();
        Log.i(TAG, "loadData: ");
        // Example: pos 2, the medium tab, sends commentType=3 together with the goods id. The
        // reply comes back as what code 0.
        ConnUtils.post("https://www.shop.example/index.php?m=Api&c=Goods&a=getComment", "&goods_id=" + goodsId + "&commentType=" + (pos + 1), mHandler, 0);

    }
}
