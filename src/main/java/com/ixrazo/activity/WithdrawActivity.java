/*
 * Collects a withdrawal request (amount, opening bank, account and account holder name), checks
 * that each field is non-blank, and posts it with the stored user id through ConnUtils. The reply
 * comes back to mHandler as a JSON string. Its msg text is toasted, and a status of 1 closes the
 * screen. The back button finishes the activity, and the detail link opens WithdrawRecordActivity.
 */
package com.ixrazo.activity;

import android.content.Intent;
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

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WithdrawActivity extends BaseActivity implements View.OnClickListener
{

    private EditText mWithdrawEt;
    private EditText mOpenBankEt;
    private EditText mAccountEt;
    private EditText mNameEt;

    @Override
    protected int getContentViewId()
    {
        return R.layout.activity_withdraw;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The four fields must be bound before the click listeners below are registered, because
        // the confirm branch reads all of them.
        mWithdrawEt = (EditText) findViewById(R.id.withdraw_et);
        mOpenBankEt = (EditText) findViewById(R.id.openbank_et);
        mAccountEt = (EditText) findViewById(R.id.account_et);
        mNameEt = (EditText) findViewById(R.id.name_et);
        //顶部工具栏初始化
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_wallet);
        // A blank title keeps the activity label from showing once the toolbar becomes the support
        // action bar.
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);

        findViewById(R.id.backup).setOnClickListener(this);
        findViewById(R.id.confirm_tv).setOnClickListener(this);
        findViewById(R.id.tv_walletActivity_detail).setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {

        switch (view.getId())
        {
            case R.id.backup:
                finish();
                break;
            case R.id.tv_walletActivity_detail:
                Intent intent = new Intent(WithdrawActivity.this, WithdrawRecordActivity.class);
                startActivity(intent);
                break;
            case R.id.confirm_tv:
                // Fields are checked in the order amount, bank, account, name. The first blank one
                // shows its prompt and breaks out of the switch without sending anything. Text
                // made only of whitespace counts as blank because of the trim.
                if (TextUtils.isEmpty(mWithdrawEt.getText().toString().trim()))
                {
                    Toast.makeText(this, "请输入提现金额", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(mOpenBankEt.getText().toString().trim()))
                {
                    Toast.makeText(this, "请输入开户行", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(mAccountEt.getText().toString().trim()))
                {
                    Toast.makeText(this, "请输入收款账户", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(mNameEt.getText().toString().trim()))
                {
                    Toast.makeText(this, "请输入开户人名", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The untrimmed text is what gets sent; the trim above only decides whether a
                // field counts as empty.
                String money = mWithdrawEt.getText().toString();
                String bank_name = mOpenBankEt.getText().toString();
                String account_bank = mAccountEt.getText().toString();
                String account_name = mNameEt.getText().toString();
                // The body starts with & and joins key=value pairs. Only the four typed values are
                // encoded; the user id goes in as read from preferences. The handler and code 0
                // travel with the request and match the case handled in mHandler.
                ConnUtils.post("https://www.shop.example/index.php?m=Api&c=Index&a=withdrawals", "&user_id=" + SharePreferenceUtils.getUserId(this) + "&money=" + encodeParam(money) + "&bank_name=" + encodeParam(bank_name) + "&account_bank=" + encodeParam(account_bank) + "&account_name=" + encodeParam(account_name), mHandler, 0);
                break;
        }
    }

    /**
     * Percent-encodes a value as UTF-8 form data, so "A B&C" becomes "A+B%26C" and an & or = typed
     * by the user cannot split the body. UTF-8 is a required charset on Java platforms, so the
     * checked exception is rethrown unchecked instead of being declared.
     */
    private static String encodeParam(String value)
    {
        try
        {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Created in a field initializer, so it is tied to the looper of the thread that constructs
     * the activity; the toast and finish below run there.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    try
                    {
                        // msg.obj is read as the response text. A body that is not JSON is caught
                        // below and only logged, leaving the form as it was.
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        String strMsg = jsonObject.optString("msg");
                        Toast.makeText(WithdrawActivity.this, strMsg, Toast.LENGTH_SHORT).show();
                        // Only status 1 closes the form. Any other or missing status (optInt gives
                        // 0) keeps the entries so the user can try again.
                        if (jsonObject.optInt("status") == 1)
                        {
                            finish();
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

}
