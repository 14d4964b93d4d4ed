/*
 * Shows a full vertical list for one of three home sections, chosen by the pos intent extra:
 * flash-sale goods, hot goods or new goods. init creates the list, adapter and request for that
 * section only. The reply reaches mHandler with code 1 for flash sales or code 0 for hot and new.
 * There Gson turns the JSON result into beans, they are appended to the backing list and the
 * adapter is refreshed. Only the flash-sale path shows the empty label.
 */
package com.ixrazo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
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
import com.ixrazo.adapter.MiaoMoreAdapter;
import com.ixrazo.adapter.MoreHotNewAdapter;
import com.ixrazo.bean.HotGoodsEntity;
import com.ixrazo.bean.MiaoBean;
import com.ixrazo.utils.ConnUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多-秒杀、热门、新品展示的recyclerView
 */
public class MoreActivity extends AppCompatActivity {
	/**
	 * Values of the pos extra; HOT and NEW are shifted down by one to form the server's type_id.
	 */
	public static final int MIAO_SHAO = 0;
	public static final int HOT = 1;
	public static final int NEW = 2;

	private RecyclerView mRecyclerView;
	private Gson gson;
	/**
	 * Section from the intent; a missing extra gives 0, so the flash-sale list is the default.
	 */
	private int pos;
	/**
	 * Gson list type, set only on the hot/new path, where handler case 0 uses it.
	 */
	private Type type;
	private List<HotGoodsEntity> alHot;
	private List<MiaoBean> alMiao;
	private MoreHotNewAdapter moreHotNewAdapter;
	private MiaoMoreAdapter miaoMoreAdapter;
	private TextView mNoGoods;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		pos = getIntent().getIntExtra("pos", 0);
		init();
	}

	private void init() {
		Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_more);
		mToolbar.setTitle("");
		mToolbar.setNavigationIcon(R.mipmap.bacj_black);
		setSupportActionBar(mToolbar);
		mRecyclerView = (RecyclerView) findViewById(R.id.rv_more);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
		gson = new GsonBuilder().create();

		TextView titleTv = (TextView) findViewById(R.id.title);
		mNoGoods = (TextView) findViewById(R.id.tx_no_more_goods);

		// Only the chosen section's list and adapter are created, so each handler case relies on
		// its own pair being set here.
		if(pos == MIAO_SHAO) {
			alMiao = new ArrayList<MiaoBean>();
			miaoMoreAdapter = new MiaoMoreAdapter(this, alMiao);
			mRecyclerView.setAdapter(miaoMoreAdapter);
			getMiao(MIAO_SHAO);
			titleTv.setText("今日秒杀");
		}else {
			if (pos == HOT) {
				titleTv.setText("热门商品");
			}else if (pos == NEW) {
				titleTv.setText("新品上市");
			}
			alHot = new ArrayList<HotGoodsEntity>();
			moreHotNewAdapter = new MoreHotNewAdapter(this, alHot);
			mRecyclerView.setAdapter(moreHotNewAdapter);
			type = new TypeToken<List<HotGoodsEntity>>() {
			}.getType();
			// pos - 1 maps HOT (1) to type_id 0 and NEW (2) to type_id 1; any other nonzero pos
			// leaves the title unset and still sends pos - 1.
			getHotOrNew(pos-1);
		}
	}

	private void getHotOrNew(int p) {
		// The body starts with &, e.g. &type_id=1 for new goods; code 0 routes the reply to the
		// hot/new case.
		ConnUtils.post("https://www.store.mall.example/index.php?m=Api&c=Index&a=home_more", "&type_id="+p, mHandler, 0);
	}

	private void getMiao(int p) {
		// Sends no body; code 1 routes the reply to the flash-sale case.
		ConnUtils.post("https://www.store.mall.example/index.php?m=Api&c=Index&a=seckill_today", null, mHandler, 1);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					try {
						JSONObject jb = new JSONObject((String) msg.obj);
						// getInt throws if status is missing, and the catch then leaves the list
						// as it was.
						if (jb.getInt("status") == 1) {
							// Goods sit under result.goods_array and are appended after any items
							// already held, not swapped in.
							List<HotGoodsEntity> hotGoods = gson.fromJson(jb.getJSONObject("result").getString("goods_array"), type);
							alHot.addAll(hotGoods);
							moreHotNewAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 1:
					Log.i("cwr", "1handleMessage: " + msg.obj);
					try {
						JSONObject jb = new JSONObject((String) msg.obj);
						if (jb.getInt("status") == 1) {
							//显示秒杀
							List<MiaoBean> miaoGoods = gson.fromJson(jb.getJSONObject("result").getString("prom_goods"),new TypeToken<List<MiaoBean>>(){}.getType());
							alMiao.addAll(miaoGoods);
							miaoMoreAdapter.notifyDataSetChanged();
							// Checked after appending, so the label appears only when the reply
							// held no goods and the list was empty before.
							if(alMiao.size() == 0) {
								mNoGoods.setVisibility(View.VISIBLE);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				default:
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
		// The toolbar's navigation icon arrives as android.R.id.home and closes the screen; every
		// item is reported as handled.
		if(android.R.id.home == item.getItemId()) {
			finish();
		}
		return true;
	}
}
