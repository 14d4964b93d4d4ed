/*
 * Lists messages of one kind, picked by the pos extra. Kinds 1 and 2 post to the message endpoint
 * with type set to pos, and kind 3 fetches delivery updates with a GET. Both replies reach
 * mHandler, which parses result into MsgEntity beans with Gson, appends them to al and refreshes
 * the adapter. The adapter also receives pos.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixrazo.R;
import com.ixrazo.adapter.MsgListAdapter;
import com.ixrazo.bean.MsgEntity;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.utils.SharePreferenceUtils;
import com.ixrazo.views.MyItemDecoration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心列表activity
 */
public class MsgListActivity extends AppCompatActivity {
	private RecyclerView mRecyclerView;
	private TextView title;
	private MsgListAdapter msgListAdapter;
	private List<MsgEntity> al;
	/**
	 * Kind of list; a missing extra gives 0, which matches no branch in init, so no request is
	 * sent and the list stays empty.
	 */
	private int pos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_list);
		pos = getIntent().getIntExtra("pos", 0);

		init();
	}

	private void init() {
		Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_msgList);
		mToolbar.setTitle("");
		mToolbar.setNavigationIcon(R.mipmap.bacj_black);
		setSupportActionBar(mToolbar);
		mRecyclerView = (RecyclerView) findViewById(R.id.rv_msgList);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

		title = (TextView) findViewById(R.id.tv_msgList_title);
		// Separate if blocks, but pos can match only one of them, so at most one request starts.
		if (pos == 2) {
			//系统消息
			title.setText(R.string.msgList_titleSystem);
			mRecyclerView.addItemDecoration(new MyItemDecoration(this, LinearLayoutManager.VERTICAL));
			getMsg();
		}
		if (pos == 3) {
			//物流信息
			title.setText(R.string.msgList_title);
			// The user id goes in the query string; code 1 sends the reply to the second handler
			// case.
			ConnUtils.get("https://www.store.mall.example/index.php/api/user/delivery_info?user_id=" + SharePreferenceUtils.getUserId(this), mHandler, 1);
		}
		if (pos == 1) {
			//客服信息
			title.setText("客服信息");
			mRecyclerView.addItemDecoration(new MyItemDecoration(this, LinearLayoutManager.VERTICAL));
			getMsg();
		}

		// The handler appends into al and refreshes this adapter, so both must be set before a
		// reply is handled.
		al = new ArrayList<MsgEntity>();
		msgListAdapter = new MsgListAdapter(this, al,pos);
		mRecyclerView.setAdapter(msgListAdapter);
	}

	private void getMsg() {
		// For pos 2 the body is &type=2&user_id= followed by the stored id; code 0 routes the
		// reply to the first handler case.
		ConnUtils.post("https://www.store.mall.example/index.php?m=Api&c=User&a=get_message", "&type=" + pos + "&user_id=" + SharePreferenceUtils.getUserId(this), mHandler, 0);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					try {
						JSONObject jb = new JSONObject((String) msg.obj);
						// A missing status makes getInt throw; the catch leaves the list
						// unchanged.
						if (jb.getInt("status") == 1) {
							Gson gson = new GsonBuilder().create();
							Type type = new TypeToken<List<MsgEntity>>() {
							}.getType();
							// result must be a JSON array of messages; its items are appended
							// after any already held.
							List<MsgEntity> msgs = gson.fromJson(jb.getString("result"), type);
							al.addAll(msgs);
							msgListAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 1:
					// Parses the delivery reply the same way, into the same MsgEntity list.
					try {
						JSONObject jb = new JSONObject((String) msg.obj);
						if (jb.getInt("status") == 1) {
							Gson gson = new GsonBuilder().create();
							Type type = new TypeToken<List<MsgEntity>>() {
							}.getType();
							List<MsgEntity> msgs = gson.fromJson(jb.getString("result"), type);
							al.addAll(msgs);
							msgListAdapter.notifyDataSetChanged();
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
		// The navigation icon arrives as android.R.id.home and closes the screen; every item is
		// reported as handled.
		if(android.R.id.home == item.getItemId()) {
			finish();
		}
		return true;
	}
}
