/*
 * Lets a user reset a password with a phone number and an SMS code. A tap on the code button sends
 * a GET with the trimmed phone number and starts a 60-second countdown on a background thread. The
 * confirm button checks the form and passes mobile, code and new password to ConnUtils.post along
 * with handler and the what value 0. handler's case 0 reads msg.obj as a JSON string: status 1
 * shows success and closes the screen, and any other status shows the reply's msg. The countdown
 * thread sends each remaining second to mHandler, which writes it into the code button, and the
 * thread stops early once onDestroy sets destroyed.
 */
package com.ixrazo.activity;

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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrazo.R;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.utils.KeyBoardUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "cwr";
    private EditText phone;
    private EditText code;
    private TextView getCode;
    private EditText password;
    private EditText passwordAgain;
    private TextView title;
    //0为忘记密码页面，1为修改密码页面
    private int pos;

    /**
     * Built in init with a 10-second connect timeout and used by getSms.
     */
    private OkHttpClient mOkHttpClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        init();
    }

    private void init() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_forgetPassword);
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(R.mipmap.bacj_black);
        setSupportActionBar(mToolbar);

        // Defaults to 0 when the extra is absent, so the title keeps the layout's own text unless
        // 1 is passed.
        pos = getIntent().getIntExtra("pos", 0);
        title = ((TextView) findViewById(R.id.tv_forgetAc_title));
        if (pos == 1) title.setText(R.string.forgetPassword_changePassword);

        phone = ((EditText) findViewById(R.id.edit_forgetPassword_phone));
        code = ((EditText) findViewById(R.id.edit_forgetPassword_code));
        getCode = ((TextView) findViewById(R.id.tv_forgetPassword_getCode));
        getCode.setOnClickListener(this);
        password = (EditText) findViewById(R.id.edit_forgetPassword_password);
        passwordAgain = ((EditText) findViewById(R.id.edit_forgetPassword_passwordAgain));
        findViewById(R.id.tv_forgetPassword_confirm).setOnClickListener(this);
        // A tap on the root layout lands in onClick and closes the keyboard.
        findViewById(R.id.activity_forget_password).setOnClickListener(this);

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
        if (android.R.id.home == item.getItemId()) {
            finish();
        }
        // Returns true for every item, not only the home arrow.
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_forget_password:
                KeyBoardUtils.closeKeybord(phone, this);
                break;
            case R.id.tv_forgetPassword_getCode:
                // The button text doubles as its state: only the "get SMS" or "resend" label lets
                // a tap through. During the countdown the text is a number such as "57", so
                // further taps are ignored until it turns back into the resend label at 0.
                if (getString(R.string.register_getsms).equals(getCode.getText().toString()) || getString(R.string.register_reSend).equals(getCode.getText().toString())) {
                    getSms();
                    timing();
                }
                break;
            case R.id.tv_forgetPassword_confirm:  //确认修改密码
                if (pos == 0) {
                    resetPassword();
                } else {
                    resetPassword();
                }
                break;
        }
    }

    //忘记密码页面修改密码
    private void resetPassword() {
        // Checks run in this order and the first failing one shows its toast, so each tap gives at
        // most one message. Passwords are compared exactly without trimming, so "abc" and "abc "
        // count as different.
        if (TextUtils.isEmpty(phone.getText().toString())) {
            Toast.makeText(this, R.string.login_toast_phone, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(code.getText().toString())) {
            Toast.makeText(this, R.string.forgetPassword_code, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password.getText().toString())) {
            Toast.makeText(this, R.string.login_toast_password, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(passwordAgain.getText().toString())) {
            Toast.makeText(this, R.string.forgetPassword_passwordAgain, Toast.LENGTH_SHORT).show();
        } else if (!password.getText().toString().equals(passwordAgain.getText().toString())) {
            Toast.makeText(this, R.string.forgetPassword_passwordSame, Toast.LENGTH_SHORT).show();
        } else {
            try {
                // Each value is URL-encoded as UTF-8 and joined with a leading '&'. The phone
                // number is not trimmed here, unlike in getSms.
                ConnUtils.post("https://www.mall.example/index.php?m=Api&c=User&a=changepassword", "&mobile=" + URLEncoder.encode(phone.getText().toString(), "UTF-8") + "&code=" + URLEncoder.encode(code.getText().toString(), "UTF-8") + "&new_password=" + URLEncoder.encode(password.getText().toString(), "UTF-8"), handler, 0);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so the
     * toasts and finish() below run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        JSONObject job = new JSONObject((String) msg.obj);
                        // If the reply is not JSON or has no status, JSONException is caught below
                        // and only a stack trace is printed, with no toast.
                        int status = job.getInt("status");
                        if (status == 1) {
                            Toast.makeText(ForgetPasswordActivity.this, R.string.forgetPassword_success, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            // optString gives an empty string when the reply has no msg field.
                            Toast.makeText(ForgetPasswordActivity.this, job.optString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    private void getSms() {
        Log.i(TAG, "getSms: " + phone.getText().toString());
        HttpUrl.Builder urlBuilder = HttpUrl.parse("https://www.mall.example/index.php?m=Home&c=Api&a=phone_forget_pwd").newBuilder();
        // addQueryParameter encodes the value, so the trimmed number needs no manual encoding.
        urlBuilder.addQueryParameter("mobile", phone.getText().toString().trim());
        Request.Builder requestBuilder = new Request.Builder().url(urlBuilder.build());
        requestBuilder.method("GET", null);
        Request request = requestBuilder.build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response body is read once and only logged, and nothing in the UI depends on
                // it.
                Log.i(TAG, "onResponse: " + response.body().string());
            }
        });
    }

    private void timing() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs 61 times and sends 60 down to 0, one per second: i=0 sends 60 and i=60
                // sends 0.
                for (int i = 0; i < 61; i++) {
                    // Checked before each send, so the thread stops within about a second after
                    // onDestroy.
                    if (destroyed) return;
                    // The what value carries the remaining seconds, and the message has no obj.
                    mHandler.sendEmptyMessage(60 - i);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Every tick writes the number, and at 0 the resend label replaces it at once, which
            // lets onClick accept taps again.
            getCode.setText(msg.what + "");
            if (msg.what == 0) {
                getCode.setText(R.string.register_reSend);
            }
        }
    };

    /**
     * Set only in onDestroy and read by the countdown thread.
     */
    private boolean destroyed;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }
}
