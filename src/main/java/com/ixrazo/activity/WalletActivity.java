/*
 * Shows the wallet balance and frozen amount passed in by the caller and routes taps to the
 * spending detail, two info pages, withdrawal and a help dialog. Both amounts arrive as double
 * extras and are read once in onCreate, so the screen does not refresh them. A withdraw tap, when
 * the frozen amount is above zero, sends a GET whose reply mHandler shows as a long toast.
 * WithdrawActivity opens either way.
 */
package com.ixrazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixrazo.R;
import com.ixrazo.http.HttpResult;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.utils.SharePreferenceUtils;
import com.ixrazo.views.BaseDialog;

public class WalletActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Balance from the "money" extra; shown once in init.
     */
    private double userMoney;
    private double frozen_money;
    private TextView money;
    private TextView freeze_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        // A missing extra reads as 0.
        userMoney = getIntent().getDoubleExtra("money", 0);
        frozen_money = getIntent().getDoubleExtra("frozen_money", 0);
        init();
    }

    private void init() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_wallet);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);

        money = (TextView) findViewById(R.id.tv_walletActivity_money);
        // Joining a double with "" uses Double's string form, so 100 shows as "100.0" and 12.5 as
        // "12.5".
        money.setText(userMoney + "");
        freeze_tv = (TextView) findViewById(R.id.freeze_tv);
        freeze_tv.setText(frozen_money + "");
        findViewById(R.id.tv_walletActivity_detail).setOnClickListener(this);
        findViewById(R.id.tv_walletActivity_recharge).setOnClickListener(this);
        findViewById(R.id.security_lly).setOnClickListener(this);
        findViewById(R.id.specification_lly).setOnClickListener(this);
        // The backup view closes the screen, as the toolbar home item also does.
        findViewById(R.id.backup).setOnClickListener(this);
        findViewById(R.id.withdraw_tv).setOnClickListener(this);
        findViewById(R.id.freeze_tv).setOnClickListener(this);
        findViewById(R.id.help_iv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backup:
                finish();
                break;
            case R.id.tv_walletActivity_detail://消费明细
                startActivity(new Intent(this, WalletDetailActivity.class));
                break;
            case R.id.security_lly://安全保障
                ContentActivity.go2ContentActivity(this, "余额安全", "security.txt");
                break;
            case R.id.specification_lly://使用规范
                ContentActivity.go2ContentActivity(this, "余额使用说明", "specification.txt");
                break;
            case R.id.withdraw_tv://提现
                // The request is sent only when the frozen amount is positive, with the stored
                // user id in the query string.
                if (frozen_money > 0) {
                    ConnUtils.get("https://www.shop.example/index.php/api/index/frozen_money?&user_id=" + SharePreferenceUtils.getUserId(this), mHandler, 0);
                }
                // Launched whether or not the request was sent, with request code 100.
                startActivityForResult(new Intent(this, WithdrawActivity.class), 100);
                break;
            // The frozen amount and the help icon open the same dialog explaining the two freezing
            // cases; its single left button dismisses it.
            case R.id.freeze_tv:
            case R.id.help_iv:
                final BaseDialog baseDialog = new BaseDialog(WalletActivity.this);
                baseDialog.setmContentTv("余额冻结的两种情况" + "\n" + "（1）订单未付款；" + "\n" + "（2）用户发起提现后；");
                baseDialog.setmLeftText("知道了");
                baseDialog.setLeftOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        baseDialog.dismiss();
                    }
                });
                baseDialog.show();
                break;
            case R.id.tv_walletActivity_recharge://充值
                // Recharge does nothing but show a toast.
                Toast.makeText(this, "该功能暂未开启", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String json = msg.obj.toString();
                    // An empty reply shows nothing; otherwise only the message field is read, so
                    // the raw HttpResult class is enough and no TypeToken is used.
                    if (!TextUtils.isEmpty(json)) {
                        HttpResult entity = new Gson().fromJson(msg.obj.toString(), HttpResult.class);
                        Toast.makeText(WalletActivity.this,entity.getMsg(),Toast.LENGTH_LONG).show();
                    }

                    break;
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item returns true, marking it handled; only home closes the screen.
        if (android.R.id.home == item.getItemId()) {
            finish();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears pending messages so a late withdraw reply cannot show a toast after the activity
        // is gone.
        mHandler.removeCallbacksAndMessages(null);
    }
}
