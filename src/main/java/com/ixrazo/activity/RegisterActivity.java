/*
 * Runs phone sign-up: the user requests an SMS code, fills in the code and the password twice,
 * agrees to the terms and confirms. Confirming first asks MPermissions for READ_PHONE_STATE with
 * request code 1, and the grant callback then posts the form with OkHttp. Background work reports
 * back through mHandler: what 0 carries countdown seconds from the timing thread, what 1 carries a
 * text to toast, and what 2 carries the SMS endpoint's JSON reply. The stopped flag, set in
 * onDestroy, ends the countdown loop.
 */
package com.ixrazo.activity;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixrazo.R;
import com.ixrazo.http.HttpResult;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.utils.KeyBoardUtils;
import com.ixrazo.utils.StringUtil;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "cwr";
    private EditText phone, code, password, passwordAgain;
    private CheckBox agree;
    private TextView getCode;
    /**
     * Read by the countdown thread on each tick; set in onDestroy to end the loop early.
     */
    private boolean stopped;
    private OkHttpClient mOkHttpClient;
    /**
     * Handler() binds to the thread that builds the activity, so the OkHttp callbacks and the
     * countdown thread use it to update views and show toasts.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // obj is the number of seconds left, boxed as an Integer; at 0 the button text
                // becomes the resend string, which makes the button work again in onClick.
                if ((int) msg.obj == 0) {
                    getCode.setText(R.string.register_reSend);
                } else {
                    getCode.setText(msg.obj + "");
                }
            } else if (msg.what == 1) {
                Toast.makeText(RegisterActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
            } else if (msg.what == 2) {
                Log.i(TAG, "handleMessage: " + msg.obj);
                JSONObject jb = null;
                try {
                    jb = new JSONObject((String) msg.obj);
                    Toast.makeText(RegisterActivity.this, jb.getString("msg"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    Log.i(TAG, "onResponse: " + e.toString());
                    e.printStackTrace();
                }

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register2);
        init();
    }

    private void init() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_registerActivity);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);

        phone = (EditText) findViewById(R.id.edit_register_phone);
        code = (EditText) findViewById(R.id.edit_register_code);
        getCode = (TextView) findViewById(R.id.tv_register_getCode);
        getCode.setOnClickListener(this);
        password = (EditText) findViewById(R.id.edit_register_password);
        passwordAgain = (EditText) findViewById(R.id.edit_register_passwordAgain);
        agree = (CheckBox) findViewById(R.id.check_register_agree);
        findViewById(R.id.tv_register_register).setOnClickListener(this);
        // Tapping the root layout hides the soft keyboard.
        findViewById(R.id.activity_register).setOnClickListener(this);

        findViewById(R.id.about_tv).setOnClickListener(this);
        findViewById(R.id.backup).setOnClickListener(this);

        // Only the connect timeout is set, to 10 seconds; register is the only user of this
        // client, while SMS sending goes through ConnUtils.
        mOkHttpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).build();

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
            case R.id.backup:
                finish();
                break;
            case R.id.about_tv:
                ContentActivity.go2ContentActivity(this, "服务条款协议", "about.txt");
                break;
            case R.id.activity_register:
                KeyBoardUtils.closeKeybord(phone, this);
                break;

            case R.id.tv_register_getCode:
                if (!StringUtil.isMobileNO(phone.getText().toString())) {
                    Toast.makeText(this, R.string.input_right_phone_num, Toast.LENGTH_SHORT).show();
                } else {
                    // The SMS is sent only while the button shows the get-code or resend text;
                    // during the countdown it shows a number, so taps are ignored until it reaches
                    // 0.
                    if (getString(R.string.register_getsms).equals(getCode.getText().toString()) || getString(R.string.register_reSend).equals(getCode.getText().toString())) {
                        getSms();
                        timing();
                    }
                }
                break;
            case R.id.tv_register_register:
                // Checks run in this order and stop at the first failure: phone empty, phone
                // format, code empty, password empty, second password empty or different, terms
                // not agreed.
                if (TextUtils.isEmpty(phone.getText().toString())) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (!StringUtil.isMobileNO(phone.getText().toString())) {
                    Toast.makeText(this, R.string.input_right_phone_num, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(code.getText().toString())) {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(password.getText().toString())) {
                    Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(passwordAgain.getText().toString()) || !passwordAgain.getText().toString().equals(password.getText().toString())) {
                    Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                } else if (!agree.isChecked()) {
                    Toast.makeText(this, R.string.register_toast_agree, Toast.LENGTH_SHORT).show();
                } else {
                    // Registration does not start here; the grant for request code 1 reaches
                    // requestSdcardSuccess through the permission proxy, which then calls
                    // register.
                    MPermissions.requestPermissions(this, 1, Manifest.permission.READ_PHONE_STATE);
                }
                break;
        }
    }

    private void register() {
        // username is trimmed; the passwords and the code are sent exactly as typed.
        RequestBody requestBody = new FormBody.Builder()
                .add("username", phone.getText().toString().trim())
                .add("password", password.getText().toString())
                .add("password2", passwordAgain.getText().toString())
                .add("code", code.getText().toString())
                .build();
        Request request = new Request.Builder().url("https://www.store.example/index.php?m=Api&c=User&a=reg").method("POST", requestBody).build();
        // Callbacks run on an OkHttp background thread, so results go to mHandler as what 1 rather
        // than being shown as toasts here.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.obtainMessage(1, "注册失败").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.i(TAG, "onResponse: " + response.body().toString());
                // string() reads the whole body and closes it, so the body can be read only once.
                String result = response.body().string();
                Gson gson = new Gson();
                HttpResult httpResult = null;
                try {
                    httpResult = gson.fromJson(result, HttpResult.class);
                } catch (JsonSyntaxException e) {
                    // an error page or any other reply that is not the server's JSON: registration failed
                }
                // A null result covers both a JSON parse failure and an empty body, which Gson
                // turns into null.
                if (httpResult == null) {
                    mHandler.obtainMessage(1, "注册失败").sendToTarget();
                } else {
                    mHandler.obtainMessage(1, httpResult.getMsg()).sendToTarget();
                    // Status 1 means success and closes the screen after the server's message has
                    // been queued.
                    if (httpResult.getStatus() == 1) {
                        finish();
                    }
                }
            }
        });
    }

    private void getSms() {
        Log.i(TAG, "getSms: " + phone.getText().toString());
        // The reply arrives in mHandler as what 2.
        ConnUtils.post("https://www.store.example/index.php?m=Home&c=Api&a=phone_send_sms", "&mobile=" + phone.getText().toString(), mHandler, 2);
    }

    private void timing() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 61 ticks, one second apart, send 60, 59, … down to 0; the last one, after about
                // 60 seconds, restores the resend text.
                for (int i = 0; i < 61; i++) {
                    if (stopped) {
                        break;
                    }
                    Message message = new Message();
                    message.what = 0;
                    // Autoboxed to Integer, which handleMessage casts back to int.
                    message.obj = (60 - i);
                    mHandler.sendMessage(message);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Hands the result to MPermissions, which calls the matching grant or denied method
        // through the proxy.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Runs when request code 1 is granted and starts register.
     */
    @PermissionGrant(1)
    public void requestSdcardSuccess() {
        register();
    }

    /**
     * Runs when request code 1 is denied; no registration request is sent.
     */
    @PermissionDenied(1)
    public void requestSdcardFailed() {
        Toast.makeText(this, "DENY ACCESS SDCARD!", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Makes the countdown thread stop at its next tick.
        stopped = true;
    }
}
