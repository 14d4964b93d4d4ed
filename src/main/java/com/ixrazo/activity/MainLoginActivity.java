/*
 * Logs a user in, either with phone number and password or through WeChat or QQ authorization via
 * ShareSDK, then stores the returned user and finishes with RESULT_OK. Both paths end in a
 * ConnUtils.post that is given mHandler and what-code 0, and case 0 treats msg.obj as the JSON
 * reply. Third-party authorization first reports to mHandler as message 1, or 2 on failure, and
 * case 1 itself issues the THIRD_LOGIN post. This chains the two steps through one handler.
 */
package com.ixrazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrazo.R;
import com.ixrazo.bean.User;
import com.ixrazo.http.HttpResult;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.utils.IPUtils;
import com.ixrazo.utils.KeyBoardUtils;
import com.ixrazo.utils.SharePreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 登录界面：手机号+密码登录，或微信/QQ第三方登录。登录成功后写入用户信息并关闭。
 */
public class MainLoginActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText phone, password;

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds the activity, normally the main thread. This lets the ShareSDK callbacks hand their
     * results to UI code here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: //登录结果（手机号或第三方）
                    // The anonymous TypeToken subclass keeps the generic User parameter, so Gson
                    // fills getResult with a User rather than a generic map.
                    HttpResult<User> http = new Gson().fromJson((String) msg.obj, new TypeToken<HttpResult<User>>() {
                    }.getType());
                    // The server message is shown on success and failure alike; only status 1
                    // counts as a logged-in user.
                    Toast.makeText(MainLoginActivity.this, http.getMsg(), Toast.LENGTH_SHORT).show();
                    if (http.getStatus() == 1) {
                        User user = http.getResult();
                        // Stored before the mobile check, so the saved record exists even when the
                        // binding screen follows.
                        SharePreferenceUtils.writeUser(MainLoginActivity.this, user);
                        //第三方登录且未绑定手机号，先去绑定
                        if (TextUtils.isEmpty(user.getMobile())) {
                            startActivity(new Intent(MainLoginActivity.this, BindPhoneNumberActivity.class));
                        }
                        // RESULT_OK is returned even when binding is still pending; the binding
                        // screen is started and this activity finishes in the same pass.
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;
                case 1: //第三方授权完成，obj为 {oauth, openid, head_pic, nickname}
                    String[] p = (String[]) msg.obj;
                    // Feeds back into case 0, so third-party and phone logins share the same
                    // success handling.
                    ConnUtils.post(IPUtils.THIRD_LOGIN, "&oauth=" + p[0] + "&openid=" + p[1] + "&head_pic=" + p[2] + "&nickname=" + p[3], mHandler, 0);
                    break;
                case 2:
                    Toast.makeText(MainLoginActivity.this, "授权失败，请重新授权！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_login);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_login);
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(R.mipmap.bacj_black);
        setSupportActionBar(mToolbar);

        phone = (EditText) findViewById(R.id.edit_login_phone);
        password = (EditText) findViewById(R.id.edit_login_password);
        findViewById(R.id.tv_login_login).setOnClickListener(this);
        findViewById(R.id.tv_login_register).setOnClickListener(this);
        findViewById(R.id.tv_login_forget).setOnClickListener(this);
        findViewById(R.id.img_login_wechat).setOnClickListener(this);
        findViewById(R.id.img_login_qq).setOnClickListener(this);
        // A tap on the root layout only dismisses the keyboard, handled in onClick.
        findViewById(R.id.activity_main_login).setOnClickListener(this);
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
            case R.id.activity_main_login:
                KeyBoardUtils.closeKeybord(phone, this);
                break;
            case R.id.tv_login_login:
                // The phone number is checked before the password, so only the first empty field
                // is reported.
                if (TextUtils.isEmpty(phone.getText().toString())) {
                    Toast.makeText(this, R.string.login_toast_phone, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(password.getText().toString())) {
                    Toast.makeText(this, R.string.login_toast_password, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // Phone and password are URL-encoded as UTF-8 before being appended to the
                        // parameter string. unique_id is whatever SharePreferenceUtils.getDevice
                        // returns. The catch only satisfies the checked exception, since UTF-8 is
                        // a charset every Java platform must support.
                        ConnUtils.post(IPUtils.LOGIN, "&username=" + URLEncoder.encode(phone.getText().toString(), "UTF-8") + "&password=" + URLEncoder.encode(password.getText().toString(), "UTF-8")
                                + "&unique_id=" + SharePreferenceUtils.getDevice(this), mHandler, 0);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.tv_login_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.tv_login_forget:
                startActivity(new Intent(this, ForgetPasswordActivity.class).putExtra("pos", 0));
                break;
            case R.id.img_login_wechat:
                authorize(Wechat.NAME);
                break;
            case R.id.img_login_qq:
                authorize(QQ.NAME);
                break;
        }
    }

    //第三方授权，回调不在主线程，交给mHandler处理
    private void authorize(final String platform) {
        Platform plat = ShareSDK.getPlatform(platform);
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform plat, int i, HashMap<String, Object> hashMap) {
                PlatformDb db = plat.getDb();
                // The platform's local db stores the identifier under openid for WeChat and under
                // userID otherwise. An empty value is reported as message 2, the same as an error.
                String openId = Wechat.NAME.equals(platform) ? db.get("openid") : db.get("userID");
                if (TextUtils.isEmpty(openId)) {
                    mHandler.sendEmptyMessage(2);
                } else {
                    // The tag is "wexin" for WeChat and "qq" for anything else. For example,
                    // authorizing with QQ.NAME reads userID and sends the tag qq, followed by the
                    // icon and nickname from the same db.
                    mHandler.obtainMessage(1, new String[]{Wechat.NAME.equals(platform) ? "wexin" : "qq", openId, db.get("icon"), db.get("nickname")}).sendToTarget();
                }
            }

            @Override
            public void onError(Platform plat, int i, Throwable throwable) {
                mHandler.sendEmptyMessage(2);
            }

            // Cancelling sends no message, so the user sees no toast and the screen stays as it
            // was.
            @Override
            public void onCancel(Platform plat, int i) {
            }
        });
        // Starts authorization for the platform; the outcome arrives only through the listener set
        // above.
        plat.showUser(null);
    }
}
