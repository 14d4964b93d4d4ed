/*
 * Lets the user pick a recharge amount (a preset or a typed value) and a pay channel, then runs a
 * server exchange through mHandler. First it creates a recharge order (message 0), then it
 * requests payment parameters for that order number (message 1) and hands them to PayUtils.pay.
 * Whenever the screen resumes after an order number exists, it queries the payment result (message
 * 500). The UnifyPay plugin listener set in init also reports results directly. pos and
 * payMethodPos hold the current selections and are read only when the confirm dialog's positive
 * button is pressed.
 */
package com.ixrazo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.chinaums.pppay.unify.UnifyPayListener;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.ixrazo.R;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.utils.PayUtils;
import com.ixrazo.utils.SharePreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值界面
 */

public class RechargeActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView recharge;
    /**
     * Index 0 is the first pay option and index 1 the second; selectPayMethod checks the tapped
     * box and unchecks the one at payMethodPos.
     */
    private CheckBox[] payMethod;
    private TextView[] moneyViews;
    private EditText edit;
    /**
     * Preset amounts, in the same order as moneyViews; the chosen one is multiplied by 100 before
     * it is sent.
     */
    private int[] amounts = {20, 50, 100, 200, 500};
    // 0 选择的是支付宝， 1 选择的是微信
    private int payMethodPos = 1;
    //选择amounts中的哪个金额，5 表示自定义输入
    private int pos;
    /**
     * All three server replies arrive here, and the what value passed to ConnUtils selects the
     * case: first 0, then 1, then 500 from onResume.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        // The order-creation reply carries the new order number under result; it
                        // is stored in orderNum before the payment request so that onResume can
                        // later poll its status.
                        JSONObject jsob = new JSONObject((String) msg.obj);
                        String result = jsob.getString("result");
                        if (result != null) {
                            String channel = null;
                            // Maps payMethodPos to the channel string the payment request sends: 0
                            // gives alipay, 1 gives wx.
                            if (payMethodPos == 0) {
                                channel = "alipay";
                            }
                            if (payMethodPos == 1) {
                                channel = "wx";
                            }
                            orderNum = result;
                            // pay is already multiplied by 100 here, so a 50 preset is sent as
                            // amount=5000; the reply comes back as message 1.
                            ConnUtils.post("https://www.store.example/index.php/api/payment/upacp", "&orderno=" + result + "&amount=" + pay + "&channel=" + channel, mHandler, 1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    try {
                        JSONObject job = new JSONObject((String) msg.obj);
                        // Only status 200 starts payment, passing the result object as a JSON
                        // string with the channel for payMethodPos; any other status shows the
                        // server's msg.
                        if (job.getInt("status") == 200) {
                            JSONObject jb = job.getJSONObject("result");
                            PayUtils.pay(RechargeActivity.this, PayUtils.getChannel(payMethodPos), jb.toString());
                        } else {
                            Toast.makeText(RechargeActivity.this, job.optString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Reply to the pay_result query sent from onResume; on success the screen closes,
                // otherwise PayUtils.showErr shows the error text.
                case 500:
                    PayUtils.payResult(msg.obj.toString(), new PayUtils.PayResultCallback() {
                        @Override
                        public void onSucceed() {
                            Toast.makeText(RechargeActivity.this, R.string.checkOrder_success, Toast.LENGTH_SHORT).show();
                            finish();
                        }

                        @Override
                        public void onFail(String errorMessage) {
                            PayUtils.showErr(RechargeActivity.this, errorMessage);
                        }
                    });
                    break;
            }
        }
    };
    /**
     * Amount last sent to the server, already multiplied by 100; set in the dialog's positive
     * handler and read again when message 0 arrives.
     */
    private int pay;
    /**
     * Order number from the last order-creation reply; while it is empty, onResume sends no result
     * query.
     */
    private String orderNum;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        init();
    }

    private void init() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_recharge);
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(R.mipmap.bacj_black);
        setSupportActionBar(mToolbar);

        // The five views are filled in the same order as amounts, so changePos can use one index
        // for both.
        moneyViews = new TextView[5];
        moneyViews[0] = (TextView) findViewById(R.id.tv_recharge_20);
        moneyViews[0].setOnClickListener(this);
        moneyViews[1] = (TextView) findViewById(R.id.tv_recharge_50);
        moneyViews[1].setOnClickListener(this);
        moneyViews[2] = (TextView) findViewById(R.id.tv_recharge_100);
        moneyViews[2].setOnClickListener(this);
        moneyViews[3] = (TextView) findViewById(R.id.tv_recharge_200);
        moneyViews[3].setOnClickListener(this);
        moneyViews[4] = (TextView) findViewById(R.id.tv_recharge_500);
        moneyViews[4].setOnClickListener(this);

        edit = (EditText) findViewById(R.id.edit_recharge);
        edit.setOnClickListener(this);
        // Focusing the input field, not only clicking it, also switches the selection to custom
        // entry (pos 5).
        edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    changePos(5);
                }
            }
        });

        recharge = (TextView) findViewById(R.id.tv_recharge_recharge);
        recharge.setOnClickListener(this);

        payMethod = new CheckBox[2];
        payMethod[0] = (CheckBox) findViewById(R.id.check_recharge_alPay);
        payMethod[1] = (CheckBox) findViewById(R.id.check_recharge_wechat);
        for (int i = 0; i < payMethod.length; i++) {
            payMethod[i].setOnClickListener(this);
        }

        // Results reported by the UnifyPay plugin are handled like message 500: success closes the
        // screen, anything else shows s1 as the error.
        UnifyPayPlugin.getInstance(this).setListener(new UnifyPayListener() {
            @Override
            public void onResult(String s, String s1) {
                if (PayUtils.isOk(s)) {
                    Toast.makeText(RechargeActivity.this, R.string.checkOrder_success, Toast.LENGTH_SHORT).show();
                    finish();
                }else {
                    PayUtils.showErr(RechargeActivity.this, s1);
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's home arrow closes the screen; every item is reported as handled.
        if (android.R.id.home == item.getItemId()) {
            finish();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_recharge_20:
                changePos(0);
                break;
            case R.id.tv_recharge_50:
                changePos(1);
                break;
            case R.id.tv_recharge_100:
                changePos(2);
                break;
            case R.id.tv_recharge_200:
                changePos(3);
                break;
            case R.id.tv_recharge_500:
                changePos(4);
                break;
            case R.id.edit_recharge:
                changePos(5);
                break;
            case R.id.check_recharge_alPay:
                selectPayMethod(0);
                break;
            case R.id.check_recharge_wechat:
                selectPayMethod(1);
                break;
            case R.id.tv_recharge_recharge:
                // Nothing is sent until the user confirms, and the amount is read from pos at that
                // moment, not when it was tapped.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.recharge_isCharge);
                builder.setPositiveButton(R.string.recharge_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // pos 0 to 4 selects a preset; pos 5 parses the input field. Empty or
                        // non-numeric text, or a number too large for int, throws
                        // NumberFormatException and stops here with a toast, so no request is
                        // sent.
                        if (pos < 5) {
                            pay = amounts[pos];
                        } else {
                            try {
                                pay = Integer.parseInt(edit.getText().toString());
                            } catch (NumberFormatException e) {
                                Toast.makeText(RechargeActivity.this, "请输入充值金额", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // Example: preset 100 (pos 2) gives pay 10000; a typed 30 gives 3000.
                        pay = pay * 100;
                        // Starts the chain; this reply arrives as message 0 in mHandler.
                        ConnUtils.post("https://www.store.example/index.php?m=Api&c=User&a=recharge", "&user_id=" + SharePreferenceUtils.getUserId(RechargeActivity.this) + "&nickname=" + SharePreferenceUtils.getNickName(RechargeActivity.this) + "&account=" + pay, mHandler, 0);
                    }
                });
                builder.setNegativeButton(R.string.recharge_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                builder.show();
                break;
        }
    }

    /**
     * Tapping a CheckBox toggles it, so the tapped box is always set back to checked; the previous
     * one is unchecked only when the choice actually changes.
     */
    private void selectPayMethod(int po) {
        if (po == payMethodPos) {
            payMethod[po].setChecked(true);
        } else {
            payMethod[po].setChecked(true);
            payMethod[payMethodPos].setChecked(false);
            payMethodPos = po;
        }
    }

    /**
     * @param po 选中的金额位置，5 表示自定义输入框
     */
    private void changePos(int po) {
        // Repeating the current choice does nothing. Otherwise the old highlight is removed from
        // whichever control held it and the new one is highlighted. Example: pos 2 to po 5 greys
        // moneyViews[2], turns the input red and sets pos to 5.
        if (po != pos) {
            if (po < 5) {
                if (pos < 5) {
                    moneyViews[pos].setBackgroundResource(R.drawable.money_hui);
                    moneyViews[pos].setTextColor(getResources().getColor(R.color.color_word4));
                } else {
                    edit.setBackgroundResource(R.drawable.money_hui);
                }
                moneyViews[po].setBackgroundResource(R.drawable.money_red);
                moneyViews[po].setTextColor(getResources().getColor(R.color.color_red));
            }

            // Here pos is below 5, because po differs from it, so moneyViews[pos] is a valid
            // index.
            if (po == 5) {
                moneyViews[pos].setBackgroundResource(R.drawable.money_hui);
                moneyViews[pos].setTextColor(getResources().getColor(R.color.color_word4));
                edit.setBackgroundResource(R.drawable.money_red);
            }
            pos = po;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume once an order number exists, including the return after payment;
        // the reply is message 500.
        if (!TextUtils.isEmpty(orderNum)) {
            ConnUtils.get("https://www.store.example/index.php/api/payment/pay_result?order_sn=" + orderNum, mHandler, 500);
        }
    }
}
