/*
 * Shows the goods of one category in a paged list with pull-to-refresh and load-more. onCreate
 * reads the category id, and init wires the toolbar, the list, an adapter over the shared list al,
 * and the refresh listener, then starts a refresh. Refresh sets page to 1 and load-more increments
 * it before getData posts the category id and page. mHandler parses the JSON reply: on page 1 it
 * clears al, then it appends the new rows and swaps between the list and the empty-state text.
 * Tapping a row opens the goods detail for a result, and a result code of 2 is passed back to this
 * screen's caller.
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
import com.google.gson.reflect.TypeToken;
import com.ixrazo.R;
import com.ixrazo.adapter.CategoryListAdapter;
import com.ixrazo.bean.CategoryListEntity;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.views.MyItemDecoration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.lorvotia.kkrefreshlayout.KKRefreshLayout;
import net.lorvotia.kkrefreshlayout.KKRefreshListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe:商品分类列表
 */

public class CategoryListActivity extends AppCompatActivity implements CategoryListAdapter.OnItemClickListener {

    private static final String TAG = "cwr";
    private Gson gson;
    /**
     * Receives the reply to getData as message what 0, with msg.obj holding the response text; the
     * reply is read as JSON with an integer status and, on success, result.goods_list.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Log.i(TAG, "handleMessage: " + msg.obj);
                    try {
                        JSONObject jb = new JSONObject((String) msg.obj);
                        if (jb.getInt("status") == 1) {
                            // Page 1 means a refresh, so the refresh spinner is stopped and the
                            // old rows are cleared before appending; any later page stops the
                            // load-more spinner and appends after the rows already shown.
                            if(page == 1){
                                refreshLayout.finishRefresh();
                                al.clear();
                            }else{
                                refreshLayout.finishLoadMore();
                            }
                            // The anonymous TypeToken subclass keeps the generic element type, so
                            // Gson builds CategoryListEntity objects rather than untyped maps.
                            Type type = new TypeToken<List<CategoryListEntity>>() {
                            }.getType();
                            List<CategoryListEntity> list = gson.fromJson(jb.getJSONObject("result").getString("goods_list"), type);
                            // Gson returns null when goods_list holds JSON null, so it is replaced
                            // with an empty list that the size check and addAll can use.
                            if(list == null)
                                list = new ArrayList<>();
                            // An empty page turns load-more off, so paging stops after the last
                            // page; any non-empty page keeps it on.
                            refreshLayout.setLoadMoreEnable(list.size() > 0);

                            al.addAll(list);
                            // The empty-state text is shown only when no rows have been loaded at
                            // all, counting earlier pages.
                            if(al.size() == 0){
                                refreshLayout.setVisibility(View.GONE);
                                noData.setVisibility(View.VISIBLE);
                            }else{
                                refreshLayout.setVisibility(View.VISIBLE);
                                noData.setVisibility(View.GONE);
                                mCategoryListAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // On a non-success status the matching spinner still has to be
                            // stopped; rows already shown are kept, and only an empty list
                            // switches to the empty-state text.
                            if (page == 1) refreshLayout.finishRefresh(); else refreshLayout.finishLoadMore();
                            if (al.size() == 0) {
                                refreshLayout.setVisibility(View.GONE);
                                noData.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * The list is created once in init and shared with the adapter, so the handler changes it in
     * place and then notifies the adapter.
     */
    private List<CategoryListEntity> al;
    private CategoryListAdapter mCategoryListAdapter;
    /**
     * Taken from the "id" extra, defaulting to 0 when the extra is absent.
     */
    private int categoryId;
    private RecyclerView mRecyclerView;
    private TextView noData;
    private KKRefreshLayout refreshLayout;
    /**
     * One-based page number sent as p; for example a refresh sets 1 and two load-mores then make
     * it 3.
     */
    private int page=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_list);
        categoryId = getIntent().getIntExtra("id", 0);
        Log.i(TAG, "onCreate: " + categoryId);
        init();
    }

    private void init() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_categoryList);
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(R.mipmap.bacj_black);
        setSupportActionBar(mToolbar);
        String title = getIntent().getStringExtra("title");
        if (title != null)
            ((TextView) findViewById(R.id.toolbarTitle)).setText(title);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_categoryList);
        mRecyclerView.addItemDecoration(new MyItemDecoration(CategoryListActivity.this, LinearLayoutManager.VERTICAL));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        al = new ArrayList<>();
        mCategoryListAdapter = new CategoryListAdapter(CategoryListActivity.this, al);
        mCategoryListAdapter.setOnItemClickListener(CategoryListActivity.this);
        mRecyclerView.setAdapter(mCategoryListAdapter);

        noData = (TextView) findViewById(R.id.tv_categoryList_noData);

        gson = new GsonBuilder().create();

        refreshLayout = (KKRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshListener(new KKRefreshListener() {
            @Override
            public void onRefresh() {
                page=1;
                getData();
            }

            @Override
            public void onLoadMore() {
                // The counter is raised before the request, so getData sends the next page number.
                page++;
                getData();
            }
        });
        // Starting a refresh here makes the first page load as soon as the screen opens.
        refreshLayout.startRefresh();
    }

    private void getData() {
        String url = "https://www.shop.example/index.php?m=Api&c=Goods&a=goodsList";
        // For example category 5 on page 2 gives "&id=5&p=2".
        String params = "&id=" + categoryId + "&p=" + page;
        ConnUtils.post(url, params, mHandler, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's home arrow closes the screen; every item is reported as handled.
        if (android.R.id.home == item.getItemId()) {
            finish();
        }
        return true;
    }

    @Override
    public void onItemClick(View v, int position) {
        Intent intent = new Intent(this, GoodsDetailActivity.class);
        // The goods id is read from the adapter's data at the tapped position, and request code 2
        // is used for the detail screen.
        intent.putExtra("goods_id", mCategoryListAdapter.getData().get(position).getGoods_id());
        intent.putExtra("pos", 0);
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The switch is on the result code, not the request code: a result of 2 from the detail
        // screen is forwarded to this screen's caller and the screen closes, while other codes are
        // ignored.
        switch (resultCode) {
            //商品详情返回值
            case 2:
                setResult(2);
                finish();
                break;
        }
    }
}
