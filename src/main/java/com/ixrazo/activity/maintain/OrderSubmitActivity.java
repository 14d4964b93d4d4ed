/*
 * Collects the details of a repair order, sends it to the server, and then charges any amount the
 * account balance does not cover. On creation it reads the chosen problem and model from the
 * launching intent and asks MaintainOpertion for a price plan or a flat advance, plus a service
 * address; the answers come back through opertion, which fills the views and then fetches the
 * user's balance. The user sets the service method, address and visit time through screens opened
 * with startActivityForResult and handled in onActivityResult. Submitting passes the form to
 * repair_repair_order. Payment is requested through pay and mHandler, and its result arrives
 * through the UnifyPayPlugin listener or a query made in onResume.
 */
package com.ixrazo.activity.maintain;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.chinaums.pppay.unify.UnifyPayListener;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrazo.R;
import com.ixrazo.activity.MainLoginActivity;
import com.ixrazo.activity.maintain.entity.OrderIdEntity;
import com.ixrazo.activity.maintain.entity.PriceEntity;
import com.ixrazo.activity.maintain.entity.ServiceAddressEntity;
import com.ixrazo.bean.AddressEntity;
import com.ixrazo.bean.User;
import com.ixrazo.http.HttpResult;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.utils.DataCleanUtils;
import com.ixrazo.utils.PayUtils;
import com.ixrazo.utils.SharePreferenceUtils;
import com.ixrazo.utils.StringUtil;
import com.ixrazo.views.BaseDialog;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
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
 * Acts as its own click listener, its own MaintainOpertion callback and its own checked-change
 * listener for the three payment boxes.
 */
public class OrderSubmitActivity extends AppCompatActivity implements View.OnClickListener, MaintainOpertion.IOpertionCallback, CompoundButton.OnCheckedChangeListener {


    /**
     * Built in onCreate with this activity as both context and callback, so every server reply it
     * makes is delivered to opertion.
     */
    private MaintainOpertion maintainOpertion;
    /**
     * Compared with the ProblemUtil type constants to choose whether a price plan or only a flat
     * advance is fetched, and which price id goes into the order.
     */
    private int typeId;
    /**
     * Passed unchanged to the address editor and to repair_repair_order.
     */
    private int type;
    private String price;
    private String problemIds;
    private String problemNames;
    private String color;
    private String modelId;
    private String modelName;
    private TextView problem_tv;
    private TextView expire_tv;
    private TextView price_tv;
    private TextView model_tv;
    private TextView fault_tv;
    private TextView select_tv;
    private TextView address_tv;
    private TextView get_code_tv;
    private TextView server_type_tv;
    private TextView delivery_address_tv;
    private TextView recipients_tv;
    private TextView phone_tv2;
    private TextView user_agreement_tv;
    private TextView maintain_agreement_tv;
    private TextView yue_tv;
    private TextView price_tv2;
    private TextView date_tv;
    private EditText phone_et;
    private EditText code_et;
    private EditText more_et;
    private CheckBox agreement_cb;
    private CheckBox yue_cb;
    private TextView add_address_tv;
    private String PriceId;
    /**
     * Holds the three payment check boxes, in the same order as the paySelect values 0, 1 and 2.
     */
    private CheckBox[] payWay;
    /**
     * Visit time in milliseconds, set by the date dialog; 0 means no time has been picked, which
     * blocks submission when method is 0. It is sent as door_time / 1000, so integer division
     * drops the last three digits, for example 1234567 becomes 1234.
     */
    private long door_time;

    /**
     * Service method, 0 for a home visit and 1 for mail-in, as the inline comments state; it
     * starts at 0 and changes only in onActivityResult.
     */
    private int method;
    private String addressDetail;
    private String userName;
    private TextView shoumingTv;
    private AddressEntity mAddressEntity;
    /**
     * area plus addressDetail; an empty value means no address has been chosen and blocks
     * submission.
     */
    private String address = "";
    private TextView type_name_tv;
    private TextView left_price_tv;
    /**
     * Balance used minus Repair_advance. A negative value is the shortfall to pay online, and pay
     * charges its absolute value. It is first set from the fetched balance and set again on submit
     * according to the balance check box.
     */
    private double zhifu;

    /**
     * Account balance from getUserInfo; it stays 0 until that request succeeds.
     */
    private double User_money;
    /**
     * Advance charged for a home visit, taken from the price plan or from the advance request.
     */
    private double Repair_advance;
    /**
     * The connection timeout is 10 seconds; this client is used by getUserInfo and getCode.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .build();
    /**
     * Order number of the most recent pay call; once it is set, every onResume asks the server for
     * that order's payment result.
     */
    private String orderNum;
    /**
     * Becomes true after the server accepts the order, so a later tap on the submit button only
     * retries payment instead of creating a second order.
     */
    private boolean issucceed;
    /**
     * Server reply for the created order; each payment retry reads its order number.
     */
    private OrderIdEntity orderIdEntity;
    /**
     * Region part of the address. It stays "" rather than null when none is given, because the
     * type-select click calls contains on it.
     */
    private String area = "";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_submit);
        maintainOpertion = new MaintainOpertion(this, this);
        // Missing int extras fall back to 0, and missing string extras come back as null.
        typeId = getIntent().getIntExtra("typeId", 0);
        type = getIntent().getIntExtra("type", 0);
        price = getIntent().getStringExtra("price");
        problemIds = getIntent().getStringExtra("problemIds");
        problemNames = getIntent().getStringExtra("problemNames");
        color = getIntent().getStringExtra("color");
        modelId = getIntent().getStringExtra("modelId");
        modelName = getIntent().getStringExtra("modelName");
        shoumingTv = (TextView) findViewById(R.id.shuoming_tv);
        problem_tv = (TextView) findViewById(R.id.problem_tv);
        expire_tv = (TextView) findViewById(R.id.expire_tv);
        price_tv = (TextView) findViewById(R.id.price_tv);
        model_tv = (TextView) findViewById(R.id.model_tv);
        fault_tv = (TextView) findViewById(R.id.fault_tv);
        select_tv = (TextView) findViewById(R.id.select_tv);

        address_tv = (TextView) findViewById(R.id.address_tv);
        get_code_tv = (TextView) findViewById(R.id.get_code_tv);
        server_type_tv = (TextView) findViewById(R.id.server_type_tv);
        delivery_address_tv = (TextView) findViewById(R.id.delivery_address_tv);
        recipients_tv = (TextView) findViewById(R.id.recipients_tv);
        phone_tv2 = (TextView) findViewById(R.id.phone_tv2);
        user_agreement_tv = (TextView) findViewById(R.id.user_agreement_tv);
        maintain_agreement_tv = (TextView) findViewById(R.id.maintain_agreement_tv);
        user_agreement_tv.setOnClickListener(this);
        maintain_agreement_tv.setOnClickListener(this);
        yue_tv = (TextView) findViewById(R.id.yue_tv);
        price_tv2 = (TextView) findViewById(R.id.price_tv2);
        date_tv = (TextView) findViewById(R.id.date_tv);
        type_name_tv = (TextView) findViewById(R.id.type_name_tv);
        left_price_tv = (TextView) findViewById(R.id.left_price_tv);
        //pay
        payWay = new CheckBox[3];
        // Index 0 is the "alipay" channel, 1 is "wx" and 2 is "upacp", matching the mapping in
        // pay.
        payWay[0] = (CheckBox) findViewById(R.id.check_checkOrder_alipay);
        payWay[1] = (CheckBox) findViewById(R.id.check_checkOrder_weChat);
        payWay[2] = (CheckBox) findViewById(R.id.check_checkOrder_fastPay);
        for (int i = 0; i < payWay.length; i++) {
            payWay[i].setOnCheckedChangeListener(this);
        }

        phone_et = (EditText) findViewById(R.id.phone_et);
        code_et = (EditText) findViewById(R.id.code_et);
        more_et = (EditText) findViewById(R.id.more_et);
        agreement_cb = (CheckBox) findViewById(R.id.agreement_cb);
        yue_cb = (CheckBox) findViewById(R.id.yue_cb);
        add_address_tv = (TextView) findViewById(R.id.add_address_tv);
        // The RAM, other and default branches all request the price plan and the service address;
        // only the one-key type skips the plan.
        if (typeId == ProblemUtil.PROBLEM_RAM_TYPE) {

            maintainOpertion.repair_get_plan(problemIds, modelId, color);
            maintainOpertion.repair_get_repair_address();
        } else if (typeId == ProblemUtil.PROBLEM_OTHER_TYPE) {
            maintainOpertion.repair_get_plan(problemIds, modelId, color);
            maintainOpertion.repair_get_repair_address();
        } else if (typeId == ProblemUtil.PROBLEM_ONE_KEY_TYPE) {
            // The one-key type has no plan, so both problem rows are hidden and only the flat
            // advance is fetched; PriceId stays null for this type.
            add_address_tv.setText("");
            findViewById(R.id.problem_main_rly1).setVisibility(View.GONE);
            findViewById(R.id.problem_main_rly2).setVisibility(View.GONE);
            maintainOpertion.repair_get_repair_advance();
            maintainOpertion.repair_get_repair_address();
        } else {
            maintainOpertion.repair_get_plan(problemIds, modelId, color);
            maintainOpertion.repair_get_repair_address();
        }
        // A non-empty "address" extra means the caller already holds an address, so the name and
        // detail extras are read with it and shown at once.
        area = getIntent().getStringExtra("address");
        if (!TextUtils.isEmpty(area)) {
            userName = getIntent().getStringExtra("name");
            addressDetail = getIntent().getStringExtra("addressDetail");
            // Concatenated without a separator, for example an area "AB" and a detail "12" give
            // "AB12".
            address = area + addressDetail;
            address_tv.setText("客户姓名  " + userName + "\n" +
                    "所在区域  " + area + "\n" +
                    "客户地址  " + addressDetail);
        } else {
            area = "";
        }

        findViewById(R.id.next_tv).setOnClickListener(this);
        findViewById(R.id.backup).setOnClickListener(this);
        findViewById(R.id.address_rly).setOnClickListener(this);
        findViewById(R.id.type2_rly).setOnClickListener(this);
        findViewById(R.id.type_select_rly).setOnClickListener(this);
        findViewById(R.id.get_code_tv).setOnClickListener(this);

        // Receives the outcome of a payment started through PayUtils.pay. A success opens the
        // order list, a cancel shows the retry dialog, and any other code shows the error text.
        UnifyPayPlugin.getInstance(OrderSubmitActivity.this).setListener(new UnifyPayListener() {
            @Override
            public void onResult(String resultCode, String resultInfo) {
                // 返回码可以跟后台进行确认，也可以根据返回码进行确认
                // resultInfo是返回码解释说明 不能用于判断
                if (PayUtils.isOk(resultCode)) {
                    Toast.makeText(OrderSubmitActivity.this, R.string.checkOrder_success, Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(OrderSubmitActivity.this, OrderListActivity.class);
                    startActivity(intent);
                    finish();
                } else if (PayUtils.isCancel(resultCode)) {
                    // The dialog offers a retry that calls pay again with the stored order number,
                    // or a jump to the order list. Because it cannot be cancelled by touch, only
                    // its buttons or the back key close it.
                    final BaseDialog baseDialog = new BaseDialog(OrderSubmitActivity.this);
                    baseDialog.setmContentTv("您尚未支付成功，请重新支付（该订单会为您保留15分钟，15分钟内还未支付，系统将自动取消订单）");
                    baseDialog.setmLeftText("重新支付");
                    baseDialog.setmRightText("查看订单");
                    baseDialog.setLeftOnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            baseDialog.dismiss();
                            pay(orderIdEntity.getOrder_sn());
                        }
                    });
                    baseDialog.setmRightTvOnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            baseDialog.dismiss();
                            Intent intent = new Intent(OrderSubmitActivity.this, OrderListActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    baseDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Back closes the whole activity, not just the dialog; checking
                            // getRepeatCount() == 0 keeps a held key from acting more than once.
                            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                                finish();
                                return true;
                            }
                            return false;
                        }
                    });
                    baseDialog.setCancelable(false);
                    baseDialog.setCanceledOnTouchOutside(false);
                    baseDialog.show();
                } else {
                    PayUtils.showErr(OrderSubmitActivity.this, resultInfo);
                }
            }
        });

    }


    /**
     * Makes the three boxes behave like radio buttons: the chosen box is made unclickable so a tap
     * cannot uncheck it, and the box chosen before is made clickable again.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
            case R.id.check_checkOrder_alipay:
                if (b) {//点选支付宝，清空之前的选择
                    // Unchecking the previous box calls this method again with b false, and that
                    // call does nothing. For example, with paySelect 0 and a tap on fast pay, box
                    // 0 is unchecked and made clickable, box 2 is locked, and paySelect becomes 2.
                    payWay[paySelect].setChecked(false);
                    payWay[paySelect].setClickable(true);
                    payWay[0].setClickable(false);
                    paySelect = 0;
                }
                break;
            case R.id.check_checkOrder_weChat:
                // WeChat cannot be chosen: the box at the previous index is re-checked and box 1
                // is unchecked. The nested call this causes ends because these setChecked calls
                // change nothing a second time.
                payWay[paySelect].setChecked(true);
                payWay[paySelect].setClickable(true);
                payWay[1].setChecked(false);
                Toast.makeText(this, "微信支付暂时关闭，请选择其他方式支付", Toast.LENGTH_SHORT).show();
                break;
            case R.id.check_checkOrder_fastPay:
                if (b) {//点选快捷支付，清空之前的选择
                    payWay[paySelect].setChecked(false);
                    payWay[paySelect].setClickable(true);
                    payWay[2].setClickable(false);
                    paySelect = 2;
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backup:
                finish();
                break;
            case R.id.get_code_tv:
                // A code is requested only when a phone number is entered; getCode reads the
                // number again from the field.
                if (TextUtils.isEmpty(phone_et.getText().toString().trim())) {
                    Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                } else {
                    getCode();
                }
                break;
            case R.id.address_rly:
                // Request code 101 is handled in onActivityResult as an address change; the
                // current values are passed so the editor can show them.
                Intent intent = new Intent(this, EditAddressDetailActivity.class);
                intent.putExtra("typeId", typeId);
                intent.putExtra("type", type);
                intent.putExtra("isResult", true);
                intent.putExtra("address", area);
                intent.putExtra("name", userName);
                intent.putExtra("addressDetail", addressDetail);
                startActivityForResult(intent, 101);
                break;
            case R.id.type_select_rly:
                Intent intent1 = new Intent(this, MaintainTypeSelectActivity.class);
                intent1.putExtra("method", method);
                // Passes true when no area is chosen yet or when the area contains the city
                // string, so the selector knows whether a home visit can be offered.
                intent1.putExtra("isxiamen", TextUtils.isEmpty(area) ? true : area.contains("厦门"));
                startActivityForResult(intent1, 100);
                break;
            case R.id.type2_rly:
                // The time and its label are stored only when the dialog's left button is pressed;
                // closing it another way keeps the previous door_time.
                final DateSelectDialog dateSelectDialog = new DateSelectDialog(this);
                dateSelectDialog.setLeftOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        door_time = dateSelectDialog.getSelectTime();
                        dateSelectDialog.dismiss();
                        date_tv.setText(dateSelectDialog.getSelectDate());
                    }
                });
                dateSelectDialog.show();
                break;
            case R.id.user_agreement_tv:
                Intent intent0 = new Intent(this, HelpWebViewActivity.class);
                intent0.putExtra("url", "https://www.store.example/index.php/Api/index/get_user_protocol");
                this.startActivity(intent0);
                break;
            case R.id.maintain_agreement_tv:
                Intent intent2 = new Intent(this, HelpWebViewActivity.class);
                intent2.putExtra("url", "https://www.store.example/index.php/api/index/get_repair_protocol");
                this.startActivity(intent2);
                break;
            case R.id.next_tv:
                // After an order exists, this repeats the payment decision made in opertion. For
                // method 1 the tap does nothing, because that path has already finished the
                // activity.
                if (issucceed) {
                    if (method == 0) {
                        // With no balance the whole advance is charged; pay uses the absolute
                        // value of zhifu, which here is the advance.
                        if (User_money == 0) {
                            pay(orderIdEntity.getOrder_sn());
                        } else {
                            if (zhifu < 0) {//余额不足，需在线支付
                                pay(orderIdEntity.getOrder_sn());
                            } else {
                                Intent orderListIntent = new Intent(this, OrderListActivity.class);
                                startActivity(orderListIntent);
                                finish();
                            }
                        }

                    }

                } else {

                    // Checks run in this order, and only the first failing one shows a message:
                    // phone, code, address, visit time (home visit only), then the agreement box.
                    if (TextUtils.isEmpty(phone_et.getText().toString().trim())) {
                        Toast.makeText(this, "请输入联系方式", Toast.LENGTH_SHORT).show();
                    } else {

                        if (TextUtils.isEmpty(code_et.getText().toString().trim())) {
                            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                        } else {
                            if (TextUtils.isEmpty(address)) {
                                Toast.makeText(this, "请选择地址", Toast.LENGTH_SHORT).show();
                            } else {
                                if (method == 0 && door_time == 0) {
                                    Toast.makeText(this, "请选择上门时间", Toast.LENGTH_SHORT).show();
                                } else {
                                    if (!agreement_cb.isChecked()) {
                                        Toast.makeText(this, "请阅读用户协议和维修协议，并勾选", Toast.LENGTH_SHORT).show();
                                    } else {
                                        String accept_Phone = phone_et.getText().toString();
                                        String code = code_et.getText().toString();
                                        String remark = more_et.getText().toString();
                                        //0.上门维修1.快递寄修；不勾选余额时全额在线支付
                                        double useMoney = yue_cb.isChecked() ? User_money : 0;
                                        // For example, a balance of 20 with the box ticked and an
                                        // advance of 50 gives zhifu = -30, so 30 is charged
                                        // online. With the box clear, zhifu = -50.
                                        zhifu = useMoney - Repair_advance;
                                        if (typeId == ProblemUtil.PROBLEM_OTHER_TYPE) {
                                            maintainOpertion.repair_repair_order("" + SharePreferenceUtils.getUserId(this), PriceId, userName, accept_Phone, address, "" + Repair_advance, code, "" + method, "" + door_time / 1000, remark, type, "" + useMoney);
                                        } else if (typeId == ProblemUtil.PROBLEM_ONE_KEY_TYPE) {
                                            // The one-key type sends an empty price id because no
                                            // plan was fetched for it.
                                            maintainOpertion.repair_repair_order("" + SharePreferenceUtils.getUserId(this), "", userName, accept_Phone, address, "" + Repair_advance, code, "" + method, "" + door_time / 1000, remark, type, "" + useMoney);
                                        } else {
                                            maintainOpertion.repair_repair_order("" + SharePreferenceUtils.getUserId(this), PriceId, userName, accept_Phone, address, "" + Repair_advance, code, "" + method, "" + door_time / 1000, remark, type, "" + useMoney);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * 毫秒时间戳转为 yyyy-MM-dd HH:mm:ss
     */
    public String getYearDateYMD(long time) {
        // Formats with the device's default locale and time zone; for example, 0 gives the epoch
        // start in the local zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 24小时制
        String nowdate = df.format(new Date(time));
        return nowdate;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are ignored, so backing out of a child screen keeps the
        // current choices.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                // The "method" extra defaults to 0, which is the home-visit mode.
                method = data.getIntExtra("method", 0);
                if (method == 1) { //0.上门 1.寄修

                    type_name_tv.setText("快递寄修");
                    findViewById(R.id.type_lly1).setVisibility(View.VISIBLE);
                    findViewById(R.id.type2_rly).setVisibility(View.GONE);
                    // Mail-in carries no advance, so the displayed advance becomes zero.
                    // Repair_advance itself is not changed.
                    price_tv2.setText("¥0.00");
                } else if (method == 0) {
                    type_name_tv.setText("上门服务");
                    findViewById(R.id.type2_rly).setVisibility(View.VISIBLE);
                    findViewById(R.id.type_lly1).setVisibility(View.GONE);
                    // The notes for a home visit include the current Repair_advance, so they are
                    // correct only once the plan or advance reply has arrived.
                    price_tv2.setText("¥" + StringUtil.formatPrice(Repair_advance));
                }
                if (method == 1) { //0.上门 1.寄修

                    shoumingTv.setText("1.请您提前做好数据备份，以免数据丢失；\n\n" +
                            "2.请您妥善打包并优先选择“顺丰速运”，以免运输中损坏设备（如设备比较贵重，建议使用保价）；\n\n" +
                            "3.维修价格为预估价格，实际金额以工程师检测故障后报价为准；\n\n" +
                            "4.设备维修后，个别损坏的部件需由绿川进行回收，具体部件工程师将会提前告知，如需自留请另补差价。");
                } else if (method == 0) {
                    shoumingTv.setText("1.具体维修时间以工程师预约为准；\n\n" +
                            "2.维修价格为预估价格，实际金额以工程师检测故障后报价为准；\n\n" +
                            "3.如上门通过技术调试（未涉及零件）即完成维修，则仅收取90元维修服务费。\n\n" +
                            "4.上门维修需先支付" + Repair_advance + "元预付费，工程师报价后预付费可全额抵扣维修费用。\n\n" +
                            "5.设备维修后，个别损坏的部件需由绿川进行回收，具体部件工程师将会提前告知，如需自留请另补差价。");
                }
            } else if (requestCode == 101) {
                // The result overwrites area, name and detail together, and address is rebuilt
                // from the new area and detail.
                area = data.getStringExtra("address");//地址
                addressDetail = data.getStringExtra("addressDetail");//详细地址
                userName = data.getStringExtra("name");//姓名
                address = area + addressDetail;

                // A home visit is allowed only when the area contains the city string. Otherwise
                // the user is told, and method is forced to 1 with the mail-in rows shown.
                if (method == 0 && !area.contains("厦门")) {
                    final BaseDialog baseDialog = new BaseDialog(this);
                    baseDialog.setmContentTv("当前地区不支持上门维修");
                    baseDialog.setmLeftText("确定");
                    baseDialog.setLeftOnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            baseDialog.dismiss();
                        }
                    });
                    baseDialog.show();
                    method = 1;
                    type_name_tv.setText("快递寄修");
                    findViewById(R.id.type_lly1).setVisibility(View.VISIBLE);
                    findViewById(R.id.type2_rly).setVisibility(View.GONE);
                }
                // Clearing this label hides the prompt to add an address once one is set.
                add_address_tv.setText("");
                address_tv.setText("客户姓名  " + userName + "\n" +
                        "所在区域  " + area + "\n" +
                        "客户地址  " + addressDetail);
            }
        }
    }

    /**
     * Index of the chosen payment box, 0 at start; pay maps it to a channel name, and mHandler
     * passes it to PayUtils.getChannel.
     */
    private int paySelect = 0;

    /**
     * Stores the order number so onResume can check the payment result after the external payment
     * screen returns. It then posts the order and amount, and the reply arrives in mHandler as
     * message 2.
     */
    private void pay(String orderNum) {
        this.orderNum = orderNum;
        String payMethod = null;
        // An index outside 0 to 2 would leave payMethod null, which would then be sent as the text
        // "null".
        if (paySelect == 0) {
            payMethod = "alipay";
        }
        if (paySelect == 1) {
            payMethod = "wx";
        }
        if (paySelect == 2) {
            payMethod = "upacp";
        }
        // The amount is |zhifu| in hundredths, rounded. For example, zhifu = -30.5 sends 3050.
        ConnUtils.post("https://www.store.example/index.php/api/payment/upacp",
                "&orderno=" + orderNum +
                        "&amount=" + Math.round(Math.abs(zhifu) * 100) +
                        "&channel=" + payMethod, mHandler, 2);
    }


    /**
     * Created on the main thread with the activity, so these replies are handled where views may
     * be changed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    try {
                        // Message 2 is the reply to pay. A status of 200 hands the "result" object
                        // to PayUtils.pay for the chosen channel; otherwise the server's "msg" is
                        // shown. Bad JSON is only logged.
                        JSONObject jb = new JSONObject((String) msg.obj);
                        if (jb.getInt("status") == 200) {
                            JSONObject result = jb.getJSONObject("result");
                            PayUtils.pay(OrderSubmitActivity.this, PayUtils.getChannel(paySelect), result.toString());
                        } else {
                            Toast.makeText(OrderSubmitActivity.this, jb.optString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 500:
                    // Message 500 is the payment-result query made in onResume;
                    // PayUtils.payResult3 reports success or failure through the callback below.
                    PayUtils.payResult3(msg.obj.toString(), new PayUtils.PayResultCallback() {
                        @Override
                        public void onSucceed() {
                            Toast.makeText(OrderSubmitActivity.this, R.string.checkOrder_success, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(OrderSubmitActivity.this, OrderListActivity.class);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onFail(String errorMessage) {
                            // The same retry dialog as in the plugin listener, with the same two
                            // buttons and the same back-key behaviour.
                            final BaseDialog baseDialog = new BaseDialog(OrderSubmitActivity.this);
                            baseDialog.setmContentTv("您尚未支付成功，请重新支付（该订单会为您保留15分钟，15分钟内还未支付，系统将自动取消订单）");
                            baseDialog.setmLeftText("重新支付");
                            baseDialog.setmRightText("查看订单");
                            baseDialog.setLeftOnClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    baseDialog.dismiss();
                                    pay(orderIdEntity.getOrder_sn());
                                }
                            });
                            baseDialog.setmRightTvOnClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    baseDialog.dismiss();
                                    Intent intent = new Intent(OrderSubmitActivity.this, OrderListActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            baseDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                                        finish();
                                        return true;
                                    }
                                    return false;
                                }
                            });
                            baseDialog.setCancelable(false);
                            baseDialog.setCanceledOnTouchOutside(false);
                            baseDialog.show();
                        }
                    });
                    break;
                case 5:
                    // Uses the zhifu already computed: a shortfall starts payment, and anything
                    // else counts as success and opens the order list.
                    if (zhifu < 0) {//余额不足，需在线支付
                        pay(orderIdEntity.getOrder_sn());
                    } else {

                        Toast.makeText(OrderSubmitActivity.this, R.string.checkOrder_success, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(OrderSubmitActivity.this, OrderListActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    break;

            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after every return to the activity once pay has been called, including the return
        // from the payment screen.
        if (!TextUtils.isEmpty(orderNum)) {
            String url = "https://www.store.example/index.php/api/payment/pay_result?order_sn=" + orderNum;
            ConnUtils.get(url, mHandler, 500);//查询支付结果
        }
    }

    /**
     * Handles each MaintainOpertion reply by its what code; msg.obj is the raw JSON text.
     */
    @Override
    public void opertion(Message msg) {
        switch (msg.what) {
            case MaintainOpertion.REPAIR_GET_PLAN:
                // Parsed first without a result type so the status can be checked before the typed
                // parse below is tried.
                HttpResult httpResult = new Gson().fromJson((String) msg.obj, HttpResult.class);
                // Without a valid plan the order cannot be priced, so the screen shows the message
                // and closes.
                if (httpResult.getStatus() != 1) {
                    Toast.makeText(this, httpResult.getMsg(), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Type type = new TypeToken<HttpResult<PriceEntity>>() {
                    }.getType();
                    final HttpResult<PriceEntity> result = new Gson().fromJson((String) msg.obj, type);
                    PriceEntity priceEntity = result.getResult();
                    // Kept as the price id sent with the order for the non-one-key types.
                    PriceId = priceEntity.getId();
                    price_tv.setText("¥" + priceEntity.getPrice());
                    model_tv.setText(priceEntity.getBrand_name() + "|" + modelName + (TextUtils.isEmpty(color) ? "" : "|" + color));
                    expire_tv.setText(priceEntity.getPeriod() + "天");
                    price_tv2.setText("¥" + priceEntity.getRepair_advance());
                    fault_tv.setText(priceEntity.getType_name() + "|" + problemNames);
                    problem_tv.setText(priceEntity.getName());
                    // Stored before the notes are built, because the home-visit notes print it.
                    Repair_advance = priceEntity.getRepair_advance();
                    if (method == 1) {//1.快递寄修
                        shoumingTv.setText("1.请您提前做好数据备份，以免数据丢失；\n\n" +
                                "2.请您妥善打包并优先选择“顺丰速运”，以免运输中损坏设备（如设备比较贵重，建议使用保价）；\n\n" +
                                "3.维修价格为预估价格，实际金额以工程师检测故障后报价为准；\n\n" +
                                "4.设备维修后，个别损坏的部件需由绿川进行回收，具体部件工程师将会提前告知，如需自留请另补差价。");
                    } else if (method == 0) {
                        shoumingTv.setText(
                                "1.具体维修时间以工程师预约为准；\n\n" +
                                        "2.维修价格为预估价格，实际金额以工程师检测故障后报价为准；\n\n" +
                                        "3.如上门通过技术调试（未涉及零件）即完成维修，则仅收取90元维修服务费。\n\n" +
                                        "4.上门维修需先支付" + Repair_advance + "元预付费，工程师报价后预付费可全额抵扣维修费用。\n\n" +
                                        "5.设备维修后，个别损坏的部件需由绿川进行回收，具体部件工程师将会提前告知，如需自留请另补差价。");
                    }
                    // Called after Repair_advance is set, because the balance reply computes zhifu
                    // and the remaining amount from it.
                    getUserInfo();
                }
                break;
            case MaintainOpertion.REPAIR_REPAIR_ORDER:
                // Parsed without a type first to read the status, then again with OrderIdEntity as
                // the result type.
                HttpResult httpResult1 = new Gson().fromJson((String) msg.obj, HttpResult.class);
                if (httpResult1.getStatus() != 1) {
                    Toast.makeText(this, httpResult1.getMsg(), Toast.LENGTH_SHORT).show();
                } else {
                    Type type = new TypeToken<HttpResult<OrderIdEntity>>() {
                    }.getType();
                    final HttpResult<OrderIdEntity> result = new Gson().fromJson((String) msg.obj, type);
                    if (result.getStatus() == 1) {
                        orderIdEntity = result.getResult();
                        Toast.makeText(this, "下单成功", Toast.LENGTH_SHORT).show();
                        // Set before any payment so that a later submit tap retries payment
                        // instead of ordering again.
                        issucceed = true;
                        if (method == 0) {//上门维修
                            // With a zero balance the whole advance is charged. Otherwise zhifu,
                            // set on submit, decides whether an online payment is needed.
                            if (User_money == 0) {
                                pay(orderIdEntity.getOrder_sn());

                            } else {
                                if (zhifu < 0) {//余额不足，需在线支付
                                    pay(orderIdEntity.getOrder_sn());
                                } else {
                                    Intent intent0 = new Intent(this, OrderListActivity.class);
                                    startActivity(intent0);
                                    finish();
                                }
                            }
                        } else {
                            // Mail-in orders need no payment here and go straight to the order
                            // list.
                            Intent intent0 = new Intent(this, OrderListActivity.class);
                            startActivity(intent0);
                            finish();
                        }
                    } else {
                        Toast.makeText(this, "下单失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case MaintainOpertion.REPAIR_GET_REPAIR_ADDRESS:
                Type type = new TypeToken<HttpResult<List<ServiceAddressEntity>>>() {
                }.getType();
                HttpResult<List<ServiceAddressEntity>> result = new Gson().fromJson((String) msg.obj, type);
                if (result.getStatus() == 1) {
                    List<ServiceAddressEntity> list = result.getResult();
                    // Only the first service address is shown; an empty or missing list leaves the
                    // fields unchanged.
                    if (list != null && list.size() > 0) {
                        ServiceAddressEntity serviceAddressEntity = list.get(0);
                        delivery_address_tv.setText(serviceAddressEntity.getBusiness_address());
                        recipients_tv.setText(serviceAddressEntity.getBusiness_name());
                        phone_tv2.setText(serviceAddressEntity.getBusiness_mobile());
                    }
                } else {
                    Toast.makeText(this, "操作异常", Toast.LENGTH_SHORT).show();
                }
                break;
            case MaintainOpertion.REPAIR_GET_REPAIR_ADVANCE:
                // The advance arrives as a string result and is parsed into Repair_advance.
                Type type1 = new TypeToken<HttpResult<String>>() {
                }.getType();
                HttpResult<String> result1 = new Gson().fromJson((String) msg.obj, type1);
                if (result1.getStatus() == 1) {
                    Repair_advance = Double.parseDouble(result1.getResult());
                    price_tv2.setText("¥" + StringUtil.formatPrice(Repair_advance));
                    if (method == 1) {//1.快递寄修
                        shoumingTv.setText("1.请您提前做好数据备份，以免数据丢失；\n\n" +
                                "2.请您妥善打包并优先选择“顺丰速运”，以免运输中损坏设备（如设备比较贵重，建议使用保价）；\n\n" +
                                "3.维修价格为预估价格，实际金额以工程师检测故障后报价为准；\n\n" +
                                "4.设备维修后，个别损坏的部件需由绿川进行回收，具体部件工程师将会提前告知，如需自留请另补差价。");
                    } else if (method == 0) {
                        shoumingTv.setText(
                                "1.具体维修时间以工程师预约为准；\n\n" +
                                        "2.维修价格为预估价格，实际金额以工程师检测故障后报价为准；\n\n" +
                                        "3.如上门通过技术调试（未涉及零件）即完成维修，则仅收取90元维修服务费。\n\n" +
                                        "4.上门维修需先支付" + Repair_advance + "元预付费，工程师报价后预付费可全额抵扣维修费用。\n\n" +
                                        "5.设备维修后，个别损坏的部件需由绿川进行回收，具体部件工程师将会提前告知，如需自留请另补差价。");
                    }
                    // Fetches the balance after the advance is known so zhifu and the remaining
                    // amount use the new value.
                    getUserInfo();
                } else {
                    Toast.makeText(this, "操作异常", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Posts the user id and reads the balance. OkHttp runs the callback off the main thread, so
     * the view and field updates are posted with runOnUiThread.
     */
    private void getUserInfo() {
        RequestBody body = new FormBody.Builder()
                .add("user_id", SharePreferenceUtils.getUserId(this) + "")
                .build();
        Request request = new Request.Builder()
                .url("https://www.store.example/index.php?m=Home&c=Api&a=userInfo")
                .post(body)
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            // A failed request leaves User_money at 0, so checkout treats the user as having no
            // balance.
            @Override
            public void onFailure(Call call, IOException e) {
                //获取信息失败
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a status of 1 is used; any other status, an empty body or bad JSON leaves
                // the balance as it was.
                String result = response.body().string();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        final JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optInt("status") == 1) {//成功
                            Gson gson = new Gson();
                            final User user = gson.fromJson(jsonObject.optString("result"), User.class);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    yue_tv.setText("¥" + StringUtil.formatPrice(user.getUser_money()));
                                    User_money = user.getUser_money();
                                    // Ignores the balance check box; the submit handler computes
                                    // zhifu again from the box.
                                    zhifu = user.getUser_money() - Repair_advance;
                                    // For example, a balance of 30 and an advance of 50 give zhifu
                                    // = -20, shown as 20 remaining. At exactly 0 the else branch
                                    // runs, showing advance minus balance, which is also 0.
                                    if (zhifu > 0) {
                                        left_price_tv.setText("¥0.00");
                                    } else {
                                        left_price_tv.setText("¥" + StringUtil.formatPrice(Repair_advance - user.getUser_money()));
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sends the user id, token and typed number as query parameters. A success starts a 60-second
     * lockout on the code button.
     */
    private void getCode() {
        Request request = new Request.Builder()
                .url("https://www.store.example/index.php/api/user/send_sms_reg_code?user_id=" + SharePreferenceUtils.getUserId(this) +
                        "&token=" + SharePreferenceUtils.getToken(this) +
                        "&mobile=" + phone_et.getText().toString())
                .get()
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp worker thread, so every Toast and view change below is posted
                // with runOnUiThread.
                String result = response.body().string();
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Bad JSON was only logged above, so the reply is dropped here.
                    if (jsonObject == null) {
                        return;
                    }
                    if (jsonObject.optInt("status") != 1) {
                        // Toast 需在主线程显示
                        final String message = jsonObject.optString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(OrderSubmitActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        });
                        // Status -101 clears cached data and opens the login screen, while the
                        // server's message is still shown.
                        if (jsonObject.optInt("status") == -101) {
                            DataCleanUtils.clearAllCache(OrderSubmitActivity.this);
                            startActivity(new Intent(OrderSubmitActivity.this, MainLoginActivity.class));
                        }
                    } else {
                        // Parsed again as HttpResult for its message; the status checked below was
                        // already found to be 1.
                        Gson gson = new Gson();
                        final HttpResult httpResult = gson.fromJson(result, HttpResult.class);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // timing runs inside runOnUiThread because CountDownTimer needs a
                                // thread with a Looper and its ticks change the button.
                                if (httpResult.getStatus() == 1) {
                                    timing();
                                }
                                Toast.makeText(OrderSubmitActivity.this, httpResult.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }

            /**
             * 倒计时
             */
            private void timing() {
                // Counts down 60 seconds with a tick each second.
                CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Shows whole seconds left, for example 59999 ms shows as 59.
                        get_code_tv.setEnabled(false);
                        get_code_tv.setText((millisUntilFinished / 1000) + "");
                    }

                    @Override
                    public void onFinish() {

                        // Re-enables the button and restores its label so another code can be
                        // requested.
                        get_code_tv.setEnabled(true);
                        get_code_tv.setText("获取验证码");
                    }
                };
                // A second successful request while one timer is running starts another timer, and
                // both update the same button.
                countDownTimer.start();
            }
        });
    }

}
