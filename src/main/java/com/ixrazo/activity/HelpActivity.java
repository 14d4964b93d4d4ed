/*
 * Collects a help request: the user picks one of four question categories, types details and a
 * phone number, then submits. init binds the four category rows and the submit button to onClick,
 * which routes to changeSelect or submit. submit posts the form through ConnUtils with code 0.
 * mHandler closes the screen once the server answers with status 1.
 */
package com.ixrazo.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixrazo.R;
import com.ixrazo.utils.ConnUtils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class HelpActivity extends AppCompatActivity implements View.OnClickListener {
	private Gson gson;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				JSONObject jb;
				try {
					jb = new JSONObject((String) msg.obj);
					// Only status 1 shows the server's msg and closes the screen; any other status
					// leaves the form open with no message.
					if (jb.getInt("status") == 1) {
						Toast.makeText(HelpActivity.this, jb.getString("msg"),Toast.LENGTH_SHORT).show();
						HelpActivity.this.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			}

		}
	};
	/**
	 * Index of the chosen category; it defaults to 0, the first option, before any tap.
	 */
	private int pos;
	private ImageView[] select;
	private EditText detail, phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		init();
	}

	private void init() {
		Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_help);
		mToolbar.setTitle("");
		mToolbar.setNavigationIcon(R.mipmap.bacj_black);
		this.setSupportActionBar(mToolbar);
		findViewById(R.id.line_help_select1).setOnClickListener(this);
		findViewById(R.id.line_help_select2).setOnClickListener(this);
		findViewById(R.id.line_help_select3).setOnClickListener(this);
		findViewById(R.id.line_help_select4).setOnClickListener(this);
		select = new ImageView[4];
		select[0] = (ImageView) findViewById(R.id.img_help_select1);
		select[1] = (ImageView) findViewById(R.id.img_help_select2);
		select[2] = (ImageView) findViewById(R.id.img_help_select3);
		select[3] = (ImageView) findViewById(R.id.img_help_select4);
		detail = (EditText) findViewById(R.id.edit_help_detail);
		phone = (EditText) findViewById(R.id.edit_help_phone);
		findViewById(R.id.tv_help_submit).setOnClickListener(this);
		gson = new GsonBuilder().create();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_help_submit:
			submit();
			break;
		case R.id.line_help_select1:
			changeSelect(0);
			break;
		case R.id.line_help_select2:
			changeSelect(1);
			break;
		case R.id.line_help_select3:
			changeSelect(2);
			break;
		case R.id.line_help_select4:
			changeSelect(3);
			break;
		}
	}

	private void submit() {
		// Details are checked before the phone number, so only the first missing field is
		// reported.
		if (TextUtils.isEmpty(detail.getText().toString())) {
			Toast.makeText(this, R.string.help_noDetail, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(phone.getText().toString())) {
			Toast.makeText(this, R.string.help_noPhone, Toast.LENGTH_SHORT).show();
		} else {
			String question = "";
			// Maps pos to the label text sent as the question field.
			switch (pos) {
			case 0:
				question = getString(R.string.help_select1);
				break;
			case 1:
				question = getString(R.string.help_select2);
				break;
			case 2:
				question = getString(R.string.help_select3);
				break;
			case 3:
				question = getString(R.string.help_select4);
				break;
			}
			// The fields are URL-encoded (UTF-8) and joined into a form body that starts with &, and
			// the reply comes back to mHandler as what 0.
			ConnUtils.post("https://shop.example/index.php?m=Api&c=User&a=question",
					"&question=" + Uri.encode(question) + "&content="
							+ Uri.encode(detail.getText().toString()) + "&tel="
							+ Uri.encode(phone.getText().toString()), mHandler, 0);
		}
	}

	private void changeSelect(int p) {
		// Tapping the current choice again does nothing. Otherwise the chosen image gets the
		// checked icon and all the others the unchecked one.
		if (p != pos) {
			for (int i = 0; i < select.length; i++) {
				if (i == p) {
					select[i].setImageResource(R.mipmap.check_select);
				} else {
					select[i].setImageResource(R.mipmap.check_no_select);
				}
			}
			pos = p;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home id fires from the toolbar navigation icon set in init, and every item is
		// reported as handled.
		if (android.R.id.home == item.getItemId()) {
			finish();
		}
		return true;
	}

}
