/*
 * Lets a signed-in user change their password. The confirm button's click checks that the old, new
 * and repeated new password fields are filled and that the two new ones match. It then posts them
 * with the stored user id and token. The reply comes back to mHandler under code 0, which shows
 * the server's msg text and closes the screen when status is 1. Any failed check stops at a short
 * toast and sends nothing.
 */
package com.ixrazo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixrazo.R;
import com.ixrazo.base.BaseActivity;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.utils.SharePreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码activity
 */
public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText mRawPasswordEt;
    private EditText edit_forgetPassword_password;
    private EditText edit_forgetPassword_passwordAgain;

    @Override
    protected int getContentViewId() {
        // Layout id supplied to BaseActivity; the toolbar, the three fields and the confirm button
        // looked up in onCreate must all exist in it.
        return R.layout.activity_modify_password;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_forgetPassword);
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(R.mipmap.bacj_black);
        setSupportActionBar(mToolbar);
        mRawPasswordEt = (EditText) findViewById(R.id.raw_password_et);
        edit_forgetPassword_password = (EditText) findViewById(R.id.edit_forgetPassword_password);
        edit_forgetPassword_passwordAgain = (EditText) findViewById(R.id.edit_forgetPassword_passwordAgain);
        // Only the confirm button is wired, so onClick sees just that id and every other id falls
        // to the default branch.
        findViewById(R.id.tv_forgetPassword_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_forgetPassword_confirm:
                // The first three checks trim, so input of only spaces counts as empty; each
                // failure shows its own toast and returns before any request.
                if (TextUtils.isEmpty(mRawPasswordEt.getText().toString().trim())) {
                    Toast.makeText(ModifyPasswordActivity.this, "请输入原密码", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(edit_forgetPassword_password.getText().toString().trim())) {
                    Toast.makeText(ModifyPasswordActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(edit_forgetPassword_passwordAgain.getText().toString().trim())) {
                    Toast.makeText(ModifyPasswordActivity.this, "请输入确认新密码", Toast.LENGTH_SHORT).show();
                    return;
                }

                // This comparison uses the untrimmed text, so "abc " and "abc" count as different
                // and stop the submit with the mismatch message.
                if (!(edit_forgetPassword_password.getText().toString().equals(edit_forgetPassword_passwordAgain.getText().toString()))) {
                    Toast.makeText(ModifyPasswordActivity.this, R.string.forgetPassword_passwordSame, Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    // Each password is URL-encoded as UTF-8 so characters such as & or = cannot
                    // split the form body; for example a&b is sent as a%26b. The string starts
                    // with & and carries the old, new and confirm values in that order.
                    String params = "&user_id=" + SharePreferenceUtils.getUserId(this) +
                            "&token=" + SharePreferenceUtils.getToken(this) +
                            "&old_password=" + URLEncoder.encode(mRawPasswordEt.getText().toString(), "UTF-8") +
                            "&new_password=" + URLEncoder.encode(edit_forgetPassword_password.getText().toString(), "UTF-8") +
                            "&confirm_password=" + URLEncoder.encode(edit_forgetPassword_passwordAgain.getText().toString(), "UTF-8");
                    // Code 0 here is the case mHandler handles below.
                    ConnUtils.post("https://www.store.mall.example/index.php/Api/user/password", params, mHandler, 0);
                } catch (UnsupportedEncodingException e) {
                    // On an encoding failure nothing is posted and the user sees no message.
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }

    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    try {
                        // msg.obj is read as the reply's JSON text.
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        // The server's msg is shown whatever the status; if the msg key is absent,
                        // getString throws and the catch below skips both the toast and finish.
                        Toast.makeText(ModifyPasswordActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                        // optInt yields 0 when status is missing, so only an explicit 1 closes the
                        // screen; any other value leaves the fields filled for another try.
                        if (jsonObject.optInt("status") == 1) {
                            finish();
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
}
