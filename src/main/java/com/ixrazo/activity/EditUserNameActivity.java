/*
 * Lets the user change their nickname. A submit tap checks that the field is not blank, then posts
 * the stored user id, token and the nickname as a form to the profile update endpoint with OkHttp.
 * The reply is parsed with Gson into HttpResult and its msg is shown in a toast. Network errors
 * and non-JSON replies show 修改失败 instead. Toasts go through runOnUiThread because OkHttp calls
 * back off the main thread.
 */
package com.ixrazo.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixrazo.R;
import com.ixrazo.base.BaseActivity;
import com.ixrazo.http.HttpResult;
import com.ixrazo.utils.SharePreferenceUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class EditUserNameActivity extends BaseActivity implements View.OnClickListener {

    private EditText mUsernameEt;
    private OkHttpClient mOkHttpClient;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No setContentView is called here; the layout holding these views is the one named by
        // getContentViewId.
        mUsernameEt = (EditText) findViewById(R.id.username_et);
        findViewById(R.id.submit_tv).setOnClickListener(this);

        // A 15-second connect timeout; the one client serves every submit.
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .build();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_edit_username;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.submit_tv: //提交
                // Whitespace-only input counts as empty, but editNick sends the text untrimmed.
                if (TextUtils.isEmpty(mUsernameEt.getText().toString().trim())){
                    Toast.makeText(this,"请输入昵称",Toast.LENGTH_SHORT).show();
                }else{
                    editNick();
                }

                break;
        }
    }

    /**
     * 修改昵称
     */
    private void editNick() {
        // user_id and token are read from SharePreferenceUtils at send time and go with the new
        // nickname.
        RequestBody requestBody = new FormBody.Builder()
                .add("user_id",SharePreferenceUtils.getUserId(this)+"")
                .add("token",SharePreferenceUtils.getToken(this))
                .add("nickname",mUsernameEt.getText().toString())
                .build();
        Request request = new Request.Builder()
                .url("https://www.store.mallshop.example/index.php?m=Api&c=User&a=updateUserInfo")
                .post(requestBody)
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The callback does not run on the main thread, so the toast is posted with
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(EditUserNameActivity.this,"修改失败",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final HttpResult httpResult;
                try {
                    httpResult = new Gson().fromJson(response.body().string(), HttpResult.class);
                } catch (JsonSyntaxException e) {
                    // an error page or any other reply that is not the server's JSON
                    onFailure(call, new IOException(e));
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The server's msg is shown whatever its status, so both success and
                        // refusal appear as its text.
                        Toast.makeText(EditUserNameActivity.this,httpResult.getMsg(),Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
