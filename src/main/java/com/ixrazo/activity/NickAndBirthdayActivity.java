/*
 * One screen edits either the nickname or the birthday, depending on the "pos" extra. init sets
 * the title and visible input, fills them from the intent extras, and builds an OkHttpClient. Save
 * posts user_id, token and the edited field to updateUserInfo asynchronously. Its callbacks run on
 * an OkHttp worker thread and use saved to judge the reply, which needs HTTP success plus status
 * 1. Failures are toasted through showFailure on the UI thread. On success the screen sets result
 * code 1 (carrying the new userName) or 2, then finishes.
 */
package com.ixrazo.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixrazo.R;
import com.ixrazo.base.BaseActivity;
import com.ixrazo.http.HttpResult;
import com.ixrazo.utils.DateFormatUtil;
import com.ixrazo.utils.SharePreferenceUtils;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NickAndBirthdayActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "cwr";
    private TextView noticeNum;
    private EditText userName;
    private TextView title;
    private TextView birthday;
    private LinearLayout lineBirthday;
    /**
     * 0 selects nickname mode, and any other value selects birthday mode.
     */
    private int pos;
    private OkHttpClient mOkHttpClient;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_nick_and_birthday;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pos = getIntent().getIntExtra("pos", 0);
        init();
    }

    private void init() {
        title = (TextView) findViewById(R.id.tv_nickAndBirthday_title);
        userName = (EditText) findViewById(R.id.edit_nickAndBirthday);
        birthday = (TextView) findViewById(R.id.tv_nickAndBirthday);
        lineBirthday = (LinearLayout) findViewById(R.id.line_nickAndBirthday);
        lineBirthday.setOnClickListener(this);
        findViewById(R.id.tv_nickAndBirthday_save).setOnClickListener(this);
        // Nickname mode hides the birthday row. Birthday mode leaves the visibility of both views
        // to the layout.
        if (pos == 0) {
            title.setText(R.string.nickAndBirthday_nickTitle);
            lineBirthday.setVisibility(View.GONE);
            userName.setVisibility(View.VISIBLE);
            userName.setText(getIntent().getStringExtra("userName"));
        } else {
            title.setText(R.string.nickAndBirthday_birthdayTitle);
            // "0" means no stored birthday, so the field keeps its layout text. Any other value
            // must be a number for parseLong. The long multiplication by 1000 turns seconds into
            // the milliseconds Date expects, without int overflow.
            if (!"0".equals(getIntent().getStringExtra("birthday"))) {
                Log.i(TAG, "init: "+getIntent().getStringExtra("birthday"));
                // the birthday extra is in seconds
                Date da = new Date(Long.parseLong(getIntent().getStringExtra("birthday")) * 1000);
                birthday.setText(DateFormatUtil.formatDateYMD(da));
            }
        }
        // Only the connect timeout is set. Read and write timeouts keep OkHttp's defaults.
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId())
            finish();
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_nickAndBirthday_save:
                if (pos == 0)
                    editNick();
                else
                    editBirthday();
                break;
            case R.id.line_nickAndBirthday:
                // The picker opens on today's date, not on the birthday shown.
                Calendar c = Calendar.getInstance();
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, hence the +1, and nothing is zero-padded:
                        // March 5 gives "year-3-5". editBirthday sends this text exactly as shown.
                        birthday.setText(year + "-"
                                + (monthOfYear + 1) + "-"
                                + dayOfMonth);
                    }

                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
                break;
        }
    }

    private void editNick() {
        // The nickname is sent as typed, with no emptiness check.
        RequestBody requestBody = new FormBody.Builder()
                .add("user_id", "" + SharePreferenceUtils.getUserId(this))
                .add("token", SharePreferenceUtils.getToken(this))
                .add("nickname", userName.getText().toString())
                .build();
        Request request = new Request.Builder()
                .url("https://www.mall.example/index.php?m=Api&c=User&a=updateUserInfo")
                .post(requestBody)
                .build();
        // enqueue returns at once. Both callbacks run off the main thread, which is why UI
        // feedback goes through showFailure.
        mOkHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        showFailure("修改失败");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.i("cwr", "onResponse: " + response);
                        if (!saved(response)) return;
                        Intent intent = getIntent();
                        // Hands the new name back to the caller in the launching intent, under
                        // result code 1.
                        intent.putExtra("userName", userName.getText().toString());
                        setResult(1, intent);
                        finish();
                    }
                });
    }

    private void editBirthday() {
        RequestBody requestBody = new FormBody.Builder()
                .add("user_id", "" + SharePreferenceUtils.getUserId(this))
                .add("token", SharePreferenceUtils.getToken(this))
                .add("birthday", birthday.getText().toString())
                .build();
        Request request = new Request.Builder()
                .url("https://www.mall.example/index.php?m=Api&c=User&a=updateUserInfo")
                .post(requestBody)
                .build();
        mOkHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        showFailure("修改失败");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.i("cwr", "onResponse: " + response);
                        if (!saved(response)) return;
                        // Birthday success returns result code 2 with no data.
                        setResult(2);
                        finish();
                    }
                });
    }

    /** True when the server stored the change; otherwise its message (or 修改失败) is toasted and the screen stays. */
    private boolean saved(Response response) throws IOException {
        // The body string can be read only once, so it is read here and nowhere else. A non-2xx
        // response, or a body that parses to null, ends in the generic failure text.
        HttpResult httpResult = response.isSuccessful() ? new Gson().fromJson(response.body().string(), HttpResult.class) : null;
        if (httpResult != null && httpResult.getStatus() == 1) return true;
        showFailure(httpResult == null ? "修改失败" : httpResult.getMsg());
        return false;
    }

    /**
     * Toasts must be shown on the main thread, but this is called from OkHttp callback threads, so
     * the work is posted through runOnUiThread.
     */
    private void showFailure(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(NickAndBirthdayActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
