/*
 * Settings screen whose rows show an update notice, open the password change and password reset
 * screens, clear the app cache, or sign the user out. The layout comes from getContentViewId, and
 * init wires the toolbar and the row listeners after the base onCreate. Signing out clears the
 * stored user and returns result code 3 to the caller before closing.
 */
package com.ixrazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ixrazo.R;
import com.ixrazo.base.BaseActivity;
import com.ixrazo.utils.DataCleanUtils;
import com.ixrazo.utils.SharePreferenceUtils;

public class SettingActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "cwr";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        // The toolbar is titled and given its icon before it becomes the action bar.
        mToolbar.setNavigationIcon(R.mipmap.bacj_black);
        setSupportActionBar(mToolbar);

        findViewById(R.id.line_setting_update).setOnClickListener(this);
        findViewById(R.id.line_setting_changePassword).setOnClickListener(this);
        findViewById(R.id.line_setting_forgetPassword).setOnClickListener(this);
        findViewById(R.id.line_setting_clean).setOnClickListener(this);
        findViewById(R.id.tv_setting_signOut).setOnClickListener(this);
        // Logs the current cache size at startup.
        Log.i(TAG, "init: " + DataCleanUtils.getTotalCacheSize(this));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.line_setting_update: //更新
                Toast.makeText(SettingActivity.this, R.string.setting_update_word, Toast.LENGTH_SHORT).show();
                break;
            case R.id.line_setting_changePassword: //修改密码
                Intent intent = new Intent(SettingActivity.this, ModifyPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.line_setting_forgetPassword: //忘记密码
                Intent inten = new Intent(SettingActivity.this, ForgetPasswordActivity.class);
                // Opens the reset screen with pos 0.
                inten.putExtra("pos", 0);
                startActivity(inten);
                break;
            case R.id.line_setting_clean: //清除缓存
                // Clears the cache, then confirms with a toast.
                DataCleanUtils.clearAllCache(this);
                Toast.makeText(SettingActivity.this,R.string.setting_cleanAll,Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_setting_signOut: //退出登陆
                SharePreferenceUtils.cleanUser(SettingActivity.this);
                setResult(3);
                finish();
                break;
        }
    }
}
