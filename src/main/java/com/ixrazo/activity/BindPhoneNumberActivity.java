package com.ixrazo.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixrazo.R;
import com.ixrazo.base.BaseActivity;
import com.ixrazo.http.HttpResult;
import com.ixrazo.utils.SharePreferenceUtils;
import com.ixrazo.utils.StringUtil;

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
 * Binds a phone number and password to the user id held in preferences: the user requests a
 * verification code, fills in number, code and password, accepts the terms and submits. getCode
 * and bind post forms through one shared OkHttpClient and parse each reply as HttpResult; OkHttp
 * callbacks run off the main thread, so toasts and button changes go through runOnUiThread. A
 * successful code request starts a 60-second countdown on the code button, and a successful bind
 * saves the returned user_id and the number, then closes. Leaving through the backup button or the
 * back key calls cleanUser before finishing.
 */
public class BindPhoneNumberActivity extends BaseActivity implements View.OnClickListener {

    private TextView mCodeTv;
    private EditText mNumberEt, mCodeEt, mPasswordEt;
    private CheckBox agree;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_bind_phone_number;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNumberEt = (EditText) findViewById(R.id.number_et);
        mCodeEt = (EditText) findViewById(R.id.code_et);
        mPasswordEt = (EditText) findViewById(R.id.password_et);
        mCodeTv = (TextView) findViewById(R.id.get_code_tv);
        agree = (CheckBox) findViewById(R.id.check_register_agree);

        findViewById(R.id.about_tv).setOnClickListener(this);
        findViewById(R.id.bind_tv).setOnClickListener(this);
        findViewById(R.id.get_code_tv).setOnClickListener(this);

        CheckBox checkBox = (CheckBox) findViewById(R.id.hide_password_iv);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked shows the password as plain text; unchecked masks it again.
                if (b) {
                    mPasswordEt.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    mPasswordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        // Must exist before getCode or bind runs; both are reached only from clicks, which come
        // after onCreate.
        okHttpClient = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).build();


        findViewById(R.id.backup).setOnClickListener(this);
    }

    //验证码倒计时
    private void timing() {
        // Counts 60000 ms in 1000 ms ticks; the button stays disabled during the count and is
        // enabled again in onFinish.
        final CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mCodeTv.setEnabled(false);
                // Integer division drops the fraction, so 4500 ms left shows 4.
                mCodeTv.setText(millisUntilFinished / 1000 + "");
            }

            @Override
            public void onFinish() {
                mCodeTv.setEnabled(true);
                mCodeTv.setText("获取验证码");
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backup:
                SharePreferenceUtils.cleanUser(BindPhoneNumberActivity.this);
                finish();
                break;
            case R.id.get_code_tv:
                //获取验证码
                if (TextUtils.isEmpty(mNumberEt.getText().toString())) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else {
                    getCode();
                }
                break;
            case R.id.about_tv:
                ContentActivity.go2ContentActivity(this, "服务条款协议", "about.txt");
                break;
            case R.id.bind_tv:
                // Checks run in order and the first failure shows its toast and stops, so with an
                // empty code and an unticked box only the code prompt appears.
                if (TextUtils.isEmpty(mNumberEt.getText().toString())) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (!StringUtil.isMobileNO(mNumberEt.getText().toString())) {
                    Toast.makeText(this, R.string.input_right_phone_num, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mCodeEt.getText().toString())) {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mPasswordEt.getText().toString())) {
                    Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                } else if (!agree.isChecked()) {
                    Toast.makeText(this, R.string.register_toast_agree, Toast.LENGTH_SHORT).show();
                } else {
                    bind();
                }
                break;
        }
    }

    private void getCode() {

        RequestBody requestBody = new FormBody.Builder()
                .add("mobile", mNumberEt.getText().toString())
                .build();

        Request request = new Request.Builder()
                .url("https://www.store.shop.example/index.php/api/user/phone_to_user")
                .method("POST", requestBody)
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                BindPhoneNumberActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BindPhoneNumberActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                final HttpResult httpResult;
                try {
                    // The body is read once and parsed straight into HttpResult; nothing else here
                    // needs it.
                    httpResult = gson.fromJson(response.body().string(), HttpResult.class);
                } catch (JsonSyntaxException e) {
                    // an error page or any other reply that is not the server's JSON
                    onFailure(call, new IOException(e));
                    return;
                }
                BindPhoneNumberActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The countdown starts only on status 1, while the server's message is
                        // shown for every reply that parses.
                        if (httpResult.getStatus() == 1) {
                            timing();

                        }
                        Toast.makeText(BindPhoneNumberActivity.this, httpResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
    }

    /**
     * Shared by getCode and bind; each call queues a new request on it.
     */
    private OkHttpClient okHttpClient;

    private void bind() {

        // Read on the main thread before the request is queued, since the callback needs the
        // number later.
        final String mobile = mNumberEt.getText().toString();

        // user_id comes from preferences and is sent with the number, password and code.
        RequestBody requestBody = new FormBody.Builder()
                .add("user_id", String.valueOf(SharePreferenceUtils.getUserId(this)))
                .add("mobile", mobile)
                .add("password", mPasswordEt.getText().toString())
                .add("code", mCodeEt.getText().toString())
                .build();

        Request request = new Request.Builder()
                .url("https://www.store.shop.example/index.php/api/user/apple_id")
                .method("POST", requestBody)
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                BindPhoneNumberActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BindPhoneNumberActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                // 响应体只能读取一次
                final String body = response.body().string();
                // The kept body string is parsed twice: once into HttpResult for status and
                // message, once into a JSONObject for user_id.
                final HttpResult httpResult;
                try {
                    httpResult = gson.fromJson(body, HttpResult.class);
                } catch (JsonSyntaxException e) {
                    // an error page or any other reply that is not the server's JSON
                    onFailure(call, new IOException(e));
                    return;
                }
                // On status 1 the stored user is overwritten with the top-level user_id and the
                // number is passed to setModel before finish; the toast is still posted afterward,
                // so the message appears as the screen closes.
                if (httpResult.getStatus() == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        // optInt yields 0 when user_id is missing, so a reply with user_id 42
                        // stores 42 and one without it stores 0.
                        SharePreferenceUtils.writeUser(BindPhoneNumberActivity.this, jsonObject.optInt("user_id"));
                    } catch (JSONException e) {
                        // Reached only if the body is not a JSON object; saving the number and
                        // finishing still go ahead.
                        e.printStackTrace();
                    }
                    SharePreferenceUtils.setModel(BindPhoneNumberActivity.this, mobile);
                    finish();
                }
                BindPhoneNumberActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BindPhoneNumberActivity.this, httpResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key behaves like the backup button: cleanUser, then finish, with the event
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SharePreferenceUtils.cleanUser(BindPhoneNumberActivity.this);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
