/*
 * Shows the user's collected goods, with a horizontal row of categories as a filter and an edit
 * mode for deleting several goods at once. getData sends two requests, one for the categories
 * (what 0) and one for all goods with cat_id 0 (what 1), and mHandler fills the category adapter,
 * with an "all" entry put first, and the goods adapter. Tapping a category leaves edit mode and
 * reloads the goods for its cat_id. Delete asks for confirmation, posts the selected ids joined by
 * commas (what 2), removes them on success, and reloads everything once the list is empty. Tapping
 * a goods row opens its detail, and a result code of 2 is forwarded to this screen's caller.
 */
package com.ixrazo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixrazo.R;
import com.ixrazo.adapter.CollectGoodsListAdapter;
import com.ixrazo.adapter.CollectSelectAdapter;
import com.ixrazo.bean.CollectGoodsEntity;
import com.ixrazo.bean.CollectSelectEntity;
import com.ixrazo.http.HttpResult;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.utils.SharePreferenceUtils;
import com.ixrazo.views.MyItemDecoration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe:收藏页面
 */

public class CollectActivity extends AppCompatActivity implements View.OnClickListener, CollectSelectAdapter.OnItemClickListener, CollectGoodsListAdapter.OnItemClickListener {

    private static final String TAG = "cwr";
    private Gson gson;
    /**
     * Backing list of the goods adapter; a successful delete removes rows from it directly.
     */
    private List<CollectGoodsEntity> alGoods;
    /**
     * Replaced by the freshly parsed list when categories arrive, which is then handed to the
     * adapter through addData, so its indices match the category row.
     */
    private List<CollectSelectEntity> alSelectArea;
    private CollectSelectAdapter collectSelectAdapter;
    private CollectGoodsListAdapter mCollectGoodsListAdapter;
    private RecyclerView selectArea, goodsList;
    private TextView noticeNum, editAndFinish, delete, noData;
    private CheckBox allSelect;
    private LinearLayout bottom;
    /**
     * True while edit mode is on; it is toggled by the edit button and cleared by a category tap.
     */
    private boolean isEdit;
    /**
     * Index of the selected category in alSelectArea; getData resets it to 0, the "all" entry, and
     * the goods reply highlights it.
     */
    private int areaSelect = 0;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Log.i(TAG, "type: " + msg.obj);
                    try {
                        JSONObject jb = new JSONObject((String) msg.obj);
                        if (jb.getInt("status") == 1) {
                            Type type = new TypeToken<List<CollectSelectEntity>>() {
                            }.getType();
                            alSelectArea = gson.fromJson(jb.getString("result"), type);
                            // The entry put first has cat_id "0", matching the cat_id=0 request
                            // that loads all goods.
                            alSelectArea.add(0, new CollectSelectEntity("0", getString(R.string.pointMall_allSelect), getString(R.string.pointMall_allSelect)));
                            collectSelectAdapter.addData(alSelectArea, 0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    // The goods reply is parsed by Gson into the HttpResult wrapper, whose result
                    // is the list of collected goods.
                    Type type = new TypeToken<HttpResult<List<CollectGoodsEntity>>>() {
                    }.getType();
                    HttpResult<List<CollectGoodsEntity>> http = gson.fromJson((String) msg.obj, type);
                    if (http.getStatus() == 1) {
                        // An empty result shows the no-data text and hides the list.
                        if (http.getResult().size() == 0) {
                            noData.setVisibility(View.VISIBLE);
                            goodsList.setVisibility(View.GONE);
                        } else {
                            noData.setVisibility(View.GONE);
                            goodsList.setVisibility(View.VISIBLE);
                            mCollectGoodsListAdapter.addData(http.getResult());
                        }
                        // Highlights the category whose goods were just loaded.
                        collectSelectAdapter.changeStaus(areaSelect);
                    }
                    break;
                case 2:
                    Log.i(TAG, "handleMessage: " + msg.obj);
                    try {
                        JSONObject jb = new JSONObject((String) msg.obj);
                        if (jb.getInt("status") == 1) {
                            // On a successful delete the selected goods are removed from the
                            // shared list and the selection is cleared; if nothing is left,
                            // getData reloads the categories and resets the filter to "all".
                            alGoods.removeAll(mCollectGoodsListAdapter.getSelectGoods());
                            mCollectGoodsListAdapter.getSelectGoods().clear();
                            mCollectGoodsListAdapter.notifyDataSetChanged();
                            if(alGoods.size() == 0)
                                getData();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        init();
    }

    private void init() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_collect);
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(R.mipmap.bacj_black);
        setSupportActionBar(mToolbar);

        noticeNum = (TextView) findViewById(R.id.tv_collect_noticeNum);
        noticeNum.setOnClickListener(this);
        findViewById(R.id.img_collect_bell).setOnClickListener(this);

        editAndFinish = (TextView) findViewById(R.id.tv_collect_edit);
        editAndFinish.setOnClickListener(this);

        bottom = (LinearLayout) findViewById(R.id.line_collect_bottom);
        allSelect = (CheckBox) findViewById(R.id.check_collect_allSelect);
        delete = (TextView) findViewById(R.id.tv_collect_delete);
        delete.setOnClickListener(this);

        selectArea = (RecyclerView) findViewById(R.id.rv_collect_selectArea);
        selectArea.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        alSelectArea = new ArrayList<>();
        collectSelectAdapter = new CollectSelectAdapter(this, alSelectArea, 0);
        selectArea.setAdapter(collectSelectAdapter);
        collectSelectAdapter.setOnItemClickListener(this);

        goodsList = (RecyclerView) findViewById(R.id.rv_collect_list);
        goodsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        goodsList.addItemDecoration(new MyItemDecoration(CollectActivity.this, LinearLayoutManager.VERTICAL));
        alGoods = new ArrayList<>();
        mCollectGoodsListAdapter = new CollectGoodsListAdapter(CollectActivity.this, alGoods);
        mCollectGoodsListAdapter.setOnItemClickListener(this);
        goodsList.setAdapter(mCollectGoodsListAdapter);
        mCollectGoodsListAdapter.setOnItemClickListener(CollectActivity.this);
        gson = new GsonBuilder().create();
        // The select-all checkbox passes its new state to the adapter.
        allSelect.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mCollectGoodsListAdapter.changAllSelect(b);
            }
        });

        noData = (TextView) findViewById(R.id.tv_collect_noData);
        // Initial load of both the categories and all goods.
        getData();
    }

    private void getData() {
        // Resets the filter to the "all" entry, matching the cat_id=0 request below.
        areaSelect = 0;
        String url = "https://www.shop.example/index.php?m=Home&c=Api&a=get_goods_collect_cat";
        String params = "&user_id=" + SharePreferenceUtils.getUserId(this);
        // The two requests are independent, and their replies are told apart by the what codes 0
        // and 1.
        ConnUtils.post(url, params, mHandler, 0);

        url = "https://www.shop.example/index.php?m=Home&c=Api&a=get_goods_collect";
        params = "&user_id=" + SharePreferenceUtils.getUserId(this) + "&cat_id=0";
        ConnUtils.post(url, params, mHandler, 1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            finish();
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_collect_noticeNum:
            case R.id.img_collect_bell:
                //消息列表
                startActivity(new Intent(this, MessageActivity.class));

                break;
            case R.id.tv_collect_edit:
                //编辑
                if (noData.getVisibility() != View.VISIBLE) {
                    if (isEdit) {//编辑完成
                        editAndFinish.setText(R.string.collect_edit);
                        bottom.setVisibility(View.GONE);
                    } else {//编辑
                        editAndFinish.setText(R.string.collect_finish);
                        bottom.setVisibility(View.VISIBLE);
                    }
                    // The adapter receives isEdit as it was before the toggle, so it gets true
                    // when edit mode is being left.
                    mCollectGoodsListAdapter.changeIsEdit(isEdit);
                    // Toggles edit mode.
                    isEdit = !isEdit ? true : false;
                }
                break;
            case R.id.tv_collect_delete:
                //删除
                if(mCollectGoodsListAdapter.getSelectGoods().size() != 0){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.collect_isDelete);
                    builder.setPositiveButton(R.string.collect_alert_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Each id is appended with a leading comma, and the first character is
                            // then dropped; for example ids 12 and 34 build ",12,34" and send
                            // "12,34".
                            StringBuilder sb = new StringBuilder();
                            for(CollectGoodsEntity goods : mCollectGoodsListAdapter.getSelectGoods()) {
                                sb.append(",").append(goods.getGoods_id());
                            }
                            if (sb.length() > 0) sb.deleteCharAt(0);

                            String url = "https://www.shop.example/index.php?m=Api&c=Goods&a=del_collectGoods";
                            String params = "&user_id=" + SharePreferenceUtils.getUserId(CollectActivity.this) + "&goods_id=" + sb.toString();
                            ConnUtils.post(url, params, mHandler, 2);
                        }
                    });
                    builder.setNegativeButton(R.string.collect_alert_no, null);
                    builder.show();
                }
                break;
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        // Records the tapped category, leaves edit mode if it is on, and requests that category's
        // goods; position 0 sends cat_id 0 for all goods.
        areaSelect = position;
        if (isEdit) {//编辑完成
            editAndFinish.setText(R.string.collect_edit);
            bottom.setVisibility(View.GONE);
            mCollectGoodsListAdapter.changeIsEdit(isEdit);
            isEdit = !isEdit ? true : false;
        }

        String url = "https://www.shop.example/index.php?m=Home&c=Api&a=get_goods_collect";
        String params = "&user_id=" + SharePreferenceUtils.getUserId(this) + "&cat_id=" + alSelectArea.get(position).getCat_id();
        ConnUtils.post(url, params, mHandler, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result of 2 from the detail screen is forwarded to this screen's caller and the screen
        // closes; other codes are ignored.
        switch (resultCode) {
            //商品详情返回值
            case 2:
                setResult(2);
                finish();
                break;
        }
    }

    @Override
    public void onGoodsItemClick(View v, int position) {
        Intent intent = new Intent(this, GoodsDetailActivity.class);
        // The position indexes alGoods, the same list the goods adapter shows.
        intent.putExtra("goods_id", alGoods.get(position).getGoods_id());
        intent.putExtra("pos", 0);
        startActivityForResult(intent, 2);
    }

    @Override
    public void allSelect(boolean isAllSelect) {
        allSelect.setChecked(isAllSelect);
    }
}
