/*
 * Runs an order checkout screen: it gathers a shipping address, a delivery method, an optional
 * coupon and optional use of the account balance, then submits the order and starts payment. How
 * it loads depends on the "pos" extra. Mode 0 fetches the cart from the server, mode 2 shows one
 * points-exchange item built from a passed GoodsEntity, and any other value parses a JSON string
 * passed as "output". Every network reply comes back through one Handler, keyed by message code,
 * which parses the JSON and updates shared fields such as allPrice, yunfeiqian, userMoney, zhifu,
 * xufu and quanSelect. Once orderId is set, the row clicks only show a notice, and confirming pays
 * for that order instead of creating another.
 */
package com.ixrazo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinaums.pppay.unify.UnifyPayListener;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixrazo.R;
import com.ixrazo.adapter.AreaListAdapter;
import com.ixrazo.adapter.CheckOrderAdapter;
import com.ixrazo.base.BaseActivity;
import com.ixrazo.bean.AddressEntity;
import com.ixrazo.bean.DeliveryEntity;
import com.ixrazo.bean.FindShopEntity;
import com.ixrazo.bean.GoodsEntity;
import com.ixrazo.bean.QuanEntity;
import com.ixrazo.bean.ShopCarEntity;
import com.ixrazo.http.HttpResult;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.utils.PayUtils;
import com.ixrazo.utils.SharePreferenceUtils;
import com.ixrazo.utils.StringUtil;
import com.ixrazo.views.DeliveryListDialog;
import com.ixrazo.views.MyItemDecoration;
import com.ixrazo.views.ShopListDialog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the checked-change listener for the three pay-method boxes and as the click listener
 * for the address, delivery, coupon and confirm views. The balance box gets its own anonymous
 * listener.
 */
public class CheckOrderActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Display views filled from handler replies. The total in allPay shows money in modes other
     * than 2 and points in mode 2.
     */
    private TextView nameAndPhone, detailAddress, addAddress, points, delivery, quanNum,
            quanE, yuE, goodsPrice, useQuanE, yunfei, needPay,
            allPay, price_type_tv;
    /**
     * When checked, the account balance is subtracted from the amount due, and user_money is sent
     * on submit.
     */
    private CheckBox useYuE;
    private EditText msg;
    private RecyclerView mRecyclerView;
    private LinearLayout address, quanLine;
    /**
     * Indexes 0, 1 and 2 match the values of paySelect and the channel names chosen in pay().
     */
    private CheckBox[] payWay;
    /**
     * The list handed to CheckOrderAdapter at construction. Rows are added later through addData.
     */
    private List<ShopCarEntity> al;
    private CheckOrderAdapter mCheckOrderAdapter;
    /**
     * Full delivery-method list from the server. The dialog shows a filtered copy,
     * newDeliveryEntityList, and deliverySelect indexes that copy, not this list.
     */
    private List<DeliveryEntity> deliveryEntities;
    /**
     * Coupons usable for the goods in mGoodIdList, refilled by message 0x04. quanSelect indexes
     * this list.
     */
    private List<QuanEntity> quans;
    private Gson gson;
    /**
     * orderId non-null means an order was already created, which locks the other row clicks and
     * routes confirm to payment. orderNum is set by pay() and makes onResume poll for the payment
     * result.
     */
    private String orderNum, mGoodsId, orderId;
    /**
     * paySelect is an index into payWay. deliverySelect and quanSelect use -1 for no choice,
     * otherwise an index into newDeliveryEntityList and quans.
     */
    private int paySelect = 0, deliverySelect = -1, quanSelect = -1;
    private AddressEntity mAddressEntity;
    private static final String TAG = "cwr";
    /**
     * Amount math shared by several handlers: pri = allPrice + yunfeiqian - coupon money; xufu =
     * pri; zhifu = pri minus userMoney (floored at 0) when the balance box is checked, else pri.
     * Example: allPrice 100, yunfeiqian 10, coupon 20, balance 50 checked gives pri 90, xufu 90,
     * zhifu 40.
     */
    private double yunfeiqian, allPrice, userMoney, zhifu, xufu;
    /**
     * Read by onDestroy and message 0x06. It is compared against buyNum to decide whether a cart
     * quantity request is sent.
     */
    private ShopCarEntity lastGoods;
    /**
     * posBuy holds the "pos" extra that picks the load mode. if_coupon, read only in mode 2, picks
     * between the two exchange requests on confirm.
     */
    private int buyNum, times, bankSelect, posBuy, if_coupon;
    /**
     * Comma-separated goods ids with no trailing comma, e.g. "3,8,12". It is rebuilt from the cart
     * reply and sent with the coupon query.
     */
    private String mGoodIdList = "";
    private GoodsEntity goods;
    private ShopListDialog shopListDialog;
    /**
     * Business id of the pickup shop picked in ShopListDialog. Submit always sends it as shop_id,
     * so it stays 0 unless a shop was chosen.
     */
    private int shopId;

    /**
     * Supplies the layout resource for this screen.
     */
    @Override
    protected int getContentViewId() {
        return R.layout.activity_check_order;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before init() because init branches on posBuy and, in mode 2, reads goods without a
        // null check, so mode 2 callers must pass "GoodsEntity".
        posBuy = getIntent().getIntExtra("pos", 0);
        if (posBuy == 2) {
            goods = (GoodsEntity) getIntent().getSerializableExtra("GoodsEntity");
            if_coupon = getIntent().getIntExtra("if_coupon", 0);
        }
        init();
    }

    /**
     * Binds views, wires listeners, starts the mode-specific load, then fetches the address list
     * and registers the balance and unified-pay listeners.
     */
    private void init() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(R.mipmap.bacj_black);
        setSupportActionBar(mToolbar);
        price_type_tv = (TextView) findViewById(R.id.price_type_tv);
        address = (LinearLayout) findViewById(R.id.line_checkOrder_address);
        address.setOnClickListener(this);
        nameAndPhone = (TextView) findViewById(R.id.tv_checkOrder_nameAndphone);
        detailAddress = (TextView) findViewById(R.id.tv_checkOrder_address);
        addAddress = (TextView) findViewById(R.id.tv_checkOrder_noAddress);
        addAddress.setOnClickListener(this);
        points = (TextView) findViewById(R.id.tv_checkOrder_points);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_checkOrder_);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new MyItemDecoration(this, LinearLayoutManager.VERTICAL));
        al = new ArrayList<>();
        mCheckOrderAdapter = new CheckOrderAdapter(this, al, posBuy);
        mRecyclerView.setAdapter(mCheckOrderAdapter);
        delivery = (TextView) findViewById(R.id.tv_checkOrder_delivery);
        quanNum = (TextView) findViewById(R.id.tv_checkOrder_canUseQuan);
        quanE = (TextView) findViewById(R.id.tv_checkOrder_quanE);
        yuE = (TextView) findViewById(R.id.tv_checkOrder_yuE);
        useYuE = (CheckBox) findViewById(R.id.check_checkOrder_yuE);
        msg = (EditText) findViewById(R.id.edit_checkOrder_msg);
        goodsPrice = (TextView) findViewById(R.id.tv_checkOrder_goodsPrice);
        // allPrice is still 0 here, so this shows a zero price until the cart reply recomputes it.
        goodsPrice.setText(getString(R.string.checkOrder_price, allPrice));
        useQuanE = (TextView) findViewById(R.id.tv_checkOrder_useQuanE);
        yunfei = (TextView) findViewById(R.id.tv_checkOrder_yunfei);
        needPay = (TextView) findViewById(R.id.tv_checkOrder_needPay);
        payWay = new CheckBox[3];
        payWay[0] = (CheckBox) findViewById(R.id.check_checkOrder_alipay);
        payWay[1] = (CheckBox) findViewById(R.id.check_checkOrder_weChat);
        payWay[2] = (CheckBox) findViewById(R.id.check_checkOrder_fastPay);
        // All three boxes share onCheckedChanged, which keeps a single method selected.
        for (int i = 0; i < payWay.length; i++) {
            payWay[i].setOnCheckedChangeListener(this);
        }
        quanLine = (LinearLayout) findViewById(R.id.line_checkOrder_quan);
        quanLine.setOnClickListener(this);
        allPay = (TextView) findViewById(R.id.tv_checkOrder_allNeedPay);
        findViewById(R.id.tv_checkOrder_confirm).setOnClickListener(this);
        findViewById(R.id.line_checkOrder_deliverySelect).setOnClickListener(this);
        gson = new GsonBuilder().create();
        quans = new ArrayList<>();
        // Mode 0 loads the cart. The reply is parsed under message 0x00, which fills delivery
        // methods, goods, totals and balance, then asks for coupons.
        if (posBuy == 0) {
            ConnUtils.post("https://www.shop.example/index.php?m=Api&c=Cart&a=cart2", "&user_id=" + SharePreferenceUtils.getUserId(this) + "&token=" + SharePreferenceUtils.getToken(this), mHandler, 0x00);
        } else if (posBuy == 2) {
            findViewById(R.id.line_checkOrder_quan).setVisibility(View.GONE);
            findViewById(R.id.yuer_lly).setVisibility(View.GONE);
            findViewById(R.id.coupon_lly).setVisibility(View.GONE);
            findViewById(R.id.pay_lly).setVisibility(View.GONE);
            findViewById(R.id.pay_type_lly).setVisibility(View.GONE);
            findViewById(R.id.price_lly).setVisibility(View.GONE);
            price_type_tv.setText("应付积分");
            goodsPrice.setText(getString(R.string.checkOrder_price, allPrice));
            points.setText(getString(R.string.checkOrder_pointss, goods.getExchange_integral() + ""));
            allPay.setText(goods.getExchange_integral() + "积分");
            // Builds a single ShopCarEntity from the passed goods so the same adapter can show it.
            // The goods' sales sum is copied into goods_num.
            List<ShopCarEntity> shopCarEntityList = new ArrayList<>();
            ShopCarEntity shopCarEntity = new ShopCarEntity();
            shopCarEntity.setGoods_id(goods.getGoods_id());
            shopCarEntity.setGoods_name(goods.getGoods_name());
            shopCarEntity.setGoods_num(goods.getSales_sum());
            shopCarEntity.setPay_points(goods.getExchange_integral());
            shopCarEntity.setMarket_price(goods.getMarket_price());
            shopCarEntity.setImg(goods.getOriginal_img());
            shopCarEntityList.add(shopCarEntity);
            mCheckOrderAdapter.addData(shopCarEntityList);

            // Only the delivery list is fetched in this mode. Its reply (0x0e) shows the first
            // method's name but leaves deliverySelect at -1, so the user must still pick one
            // before confirming.
            ConnUtils.post("https://www.shop.example/index.php?m=Api&c=Cart&a=shippingList", null, mHandler, 0x0e);
        } else {
            // Any other mode feeds the "output" extra through the same branch as a fresh cart
            // reply. The Handler queues the message, so it is parsed after init() returns.
            Message msg = new Message();
            msg.what = 0;
            msg.obj = getIntent().getStringExtra("output");
            mHandler.sendMessage(msg);
        }
        getAddress();
        // Recomputes zhifu whenever the balance box changes. Once an order exists, unchecking is
        // ignored without recomputing, and checking is reverted with a notice when userMoney is
        // below the current zhifu.
        useYuE.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!TextUtils.isEmpty(orderId)) {
                    if (compoundButton.isChecked()) {
                        compoundButton.setChecked(true);
                        if (userMoney < zhifu) {
                            compoundButton.setChecked(false);
                            Toast.makeText(CheckOrderActivity.this, "订单已生成，余额不足以支付", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        return;
                    }
                }
                // Example: allPrice 80, yunfeiqian 10, no coupon gives pri 90. With balance 50
                // checked zhifu is 40; with balance 120 it is 0. A balance exactly equal to pri
                // also ends at 0 through the else branch.
                double pri = allPrice + yunfeiqian;
                if (quanSelect != -1) pri -= quans.get(quanSelect).getMoney();
                if (compoundButton.isChecked()) {
                    if (userMoney > pri)
                        zhifu = 0;
                    else zhifu = pri - userMoney;
                } else {
                    zhifu = pri;
                }
                // In mode 2 allPay holds the points text, so it is not overwritten with a money
                // amount.
                if (posBuy != 2) allPay.setText(getString(R.string.checkOrder_price, zhifu));
                needPay.setText(getString(R.string.checkOrder_price, zhifu));
            }
        });

        // Receives the outcome of payments started through the unified pay plugin. Success opens
        // MyOrderActivity at tab 0 and closes this screen; any other code shows the plugin's
        // message through PayUtils.
        UnifyPayPlugin.getInstance(this).setListener(new UnifyPayListener() {
            @Override
            public void onResult(String code, String msg) {
                if(PayUtils.isOk(code)){
                    Toast.makeText(CheckOrderActivity.this, R.string.checkOrder_success,Toast.LENGTH_SHORT).show();
                    Intent in = new Intent(CheckOrderActivity.this,MyOrderActivity.class);
                    in.putExtra("pos",0);
                    startActivity(in);
                    finish();
                }else {
                    PayUtils.showErr(CheckOrderActivity.this,msg);
                }
            }
        });
    }

    /**
     * Fetches the user's saved addresses on a background thread and hands the raw body to the
     * Handler as message 0x0d. A non-200 reply or an I/O error posts nothing, so the address views
     * keep their current state.
     */
    public void getAddress() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL("https://www.shop.example/index.php?m=Api&c=User&a=getAddressList&user_id=" + SharePreferenceUtils.getUserId(CheckOrderActivity.this) + "&token=" + SharePreferenceUtils.getToken(CheckOrderActivity.this));
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    // Only the connect step is bounded at 5 seconds; reading the response has no
                    // timeout set here.
                    conn.setConnectTimeout(5000);
                    int cod = conn.getResponseCode();
                    if (cod == 200) {
                        InputStreamReader is = new InputStreamReader(conn.getInputStream(), "UTF-8");
                        char[] bs = new char[1024];
                        int len = 0;
                        String hs = "";
                        // Reads the whole UTF-8 body in 1024-char chunks and concatenates them
                        // into one string for JSON parsing.
                        while ((len = is.read(bs)) != -1) {
                            String s = new String(bs, 0, len);
                            hs = hs + s;
                        }
                        Log.i(TAG, "run: " + hs);
                        // Crosses back to the Handler's thread, where the address views can be
                        // updated.
                        mHandler.obtainMessage(0x0d, hs).sendToTarget();
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The toolbar's back arrow closes the screen. Every item returns true, so all menu selections
     * count as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            CheckOrderActivity.this.finish();
        }
        return true;
    }


    /**
     * Keeps a single pay method checked. The checked box is made unclickable so tapping it cannot
     * leave none selected. Example: with paySelect 0, checking fast pay unchecks box 0, makes it
     * clickable again, locks box 2 and sets paySelect to 2. Events with b false do nothing, so the
     * nested uncheck triggered here is harmless.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
            case R.id.check_checkOrder_alipay:
                if (b) {
                    payWay[paySelect].setChecked(false);
                    payWay[paySelect].setClickable(true);
                    payWay[0].setClickable(false);
                    paySelect = 0;
                }
                break;
            // WeChat cannot be chosen: the current method is re-checked, box 1 is unchecked and a
            // notice says WeChat pay is closed, so paySelect never becomes 1 through this
            // listener.
            case R.id.check_checkOrder_weChat:
                payWay[paySelect].setChecked(true);
                payWay[paySelect].setClickable(true);
                payWay[1].setChecked(false);
                Toast.makeText(this, "微信支付暂时关闭，请选择其他方式支付", Toast.LENGTH_SHORT).show();
                break;
            case R.id.check_checkOrder_fastPay:
                if (b) {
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
        // After an order is created, only the confirm view still acts, so address, delivery and
        // coupon stay as they were when the order was placed.
        if (orderId != null && view.getId() != R.id.tv_checkOrder_confirm) {
            Toast.makeText(this, "订单已生成，只能修改支付方式", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent;
        switch (view.getId()) {
            // Opens the address screen in mode 2 with the current address id, or 0 when none is
            // set. The outcome arrives in onActivityResult, keyed by resultCode.
            case R.id.line_checkOrder_address:
                intent = new Intent(this, AddressActivity.class);
                intent.putExtra("p", 2);
                intent.putExtra("id", mAddressEntity == null ? 0 : mAddressEntity.getAddress_id());
                intent.putExtra("fromOrder", 1);
                startActivityForResult(intent, 0);
                break;
            // Opens the address screen in mode 1 to add a first address. It uses the same request
            // code and result handling as above.
            case R.id.tv_checkOrder_noAddress:
                intent = new Intent(this, AddressActivity.class);
                intent.putExtra("p", 1);
                intent.putExtra("fromOrder", 1);
                startActivityForResult(intent, 0);
                break;
            // The delivery list depends on the address, so an address is required first.
            case R.id.line_checkOrder_deliverySelect:
                if (mAddressEntity == null) {
                    Toast.makeText(this, "请先填写收货地址", Toast.LENGTH_SHORT).show();
                    return;
                }
                final DeliveryListDialog deliveryListDialog = new DeliveryListDialog(this);
                newDeliveryEntityList = new ArrayList<>();
                // For any address whose city id is not 16278, the three methods named "技术上门",
                // "门店自提" and "自营配送" are dropped. Only that city sees the full list. Positions in
                // the dialog therefore refer to this filtered list.
                if (mAddressEntity.getCity() != 16278) {
                    for (int i = 0; i < deliveryEntities.size(); i++) {
                        if (deliveryEntities.get(i).getName().equals("技术上门") || deliveryEntities.get(i).getName().equals("门店自提") || deliveryEntities.get(i).getName().equals("自营配送"))
                            continue;
                        newDeliveryEntityList.add(deliveryEntities.get(i));
                    }
                } else {
                    newDeliveryEntityList.addAll(deliveryEntities);
                }
                deliveryListDialog.setData(newDeliveryEntityList);
                deliveryListDialog.setOnItemClickListener(new AreaListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int pos) {
                        String name = newDeliveryEntityList.get(pos).getName();
                        delivery.setText(newDeliveryEntityList.get(pos).getName());
                        deliverySelect = pos;
                        getYunFei();
                        deliveryListDialog.cancel();

                        if (name.equals("门店自提")) {
                            shopListDialog = new ShopListDialog(CheckOrderActivity.this);
                            shopListDialog.show();
                            shopListDialog.setOnItemClickListener(new ShopListDialog.OnItemClickListener() {
                                @Override
                                public void onItemClick(FindShopEntity entity) {
                                    shopListDialog.dismiss();
                                    shopId = entity.getBusiness_id();
                                }
                            });
                        }
                    }
                });
                deliveryListDialog.show();
                break;
            // Builds a single-choice list where entry 0 means no coupon and entry i+1 is quans[i].
            // The preselected entry is quanSelect + 1, so -1 maps to entry 0. Example: three
            // coupons with quanSelect 1 preselects entry 2.
            case R.id.line_checkOrder_quan:
                if (quans == null || quans.isEmpty()) {
                    Toast.makeText(this, "无可用优惠券", Toast.LENGTH_SHORT).show();
                    return;
                }
                AlertDialog.Builder quanBuilder = new AlertDialog.Builder(this);
                String[] quanNames = new String[quans.size() + 1];
                quanNames[0] = "不使用优惠券";
                for (int i = 0; i < quans.size(); i++) {
                    quanNames[i + 1] = getString(R.string.quan_money, quans.get(i).getMoney() + "");
                }
                quanBuilder.setSingleChoiceItems(quanNames, quanSelect + 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Maps the picked entry back to a list index: entry 0 gives -1, which the
                        // rest of the screen treats as no coupon.
                        quanSelect = i - 1;
                        double money = 0;
                        if (i > 0) money = quans.get(quanSelect).getMoney();
                        quanE.setText(getString(R.string.checkOrder_price1, StringUtil.formatPrice(money)));
                        useQuanE.setText(getString(R.string.checkOrder_price1, StringUtil.formatPrice(money)));
                        // Same amount rule as the balance listener, with the picked coupon's money
                        // subtracted. xufu keeps the amount before any balance is applied.
                        double pri = allPrice + yunfeiqian - money;
                        if (useYuE.isChecked()) {
                            if (userMoney > pri)
                                zhifu = 0;
                            else zhifu = pri - userMoney;
                        } else {
                            zhifu = pri;
                        }
                        xufu = pri;
                        needPay.setText(getString(R.string.checkOrder_price, zhifu));
                        if (posBuy != 2) allPay.setText(getString(R.string.checkOrder_price, zhifu));
                        dialogInterface.cancel();
                    }
                });
                quanBuilder.show();
                break;
            // Confirm needs a delivery method and an address. With an existing order it pays
            // instead of submitting again: by balance (reply 0x0a) when the box is checked,
            // otherwise by reloading the order details (0x08), which leads to pay().
            case R.id.tv_checkOrder_confirm:
                if (deliverySelect == -1) {
                    Toast.makeText(this, "请选择配送方式", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mAddressEntity == null) {
                    Toast.makeText(this, "收获地址必须填写", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (orderId != null) {
                    if (useYuE.isChecked()) {
                        ConnUtils.post("https://www.shop.example/index.php?m=Api&c=User&a=balance_pay", "&order_id=" + orderId + "&user_id=" + SharePreferenceUtils.getUserId(this), mHandler, 0x0a);
                    } else getOrder(orderId);
                    return;
                }
                // A new order is only sent after the user accepts the confirmation dialog.
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setMessage(R.string.checkOrder_isSubmit);
                builder1.setPositiveButton(R.string.checkOrder_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Mode 2 sends an exchange request. If if_coupon is 0 it carries goods,
                        // address, delivery code and note (reply 0x0b); otherwise it sends the
                        // goods id as coupon_id (reply 0x0c). Both replies close the screen on
                        // status 1.
                        if (posBuy == 2) {
                            if (if_coupon == 0) {
                                StringBuffer sb = new StringBuffer();
                                sb.append("&user_id=")
                                        .append(SharePreferenceUtils.getUserId(CheckOrderActivity.this))
                                        .append("&goods_id=")
                                        .append(goods.getGoods_id())
                                        .append("&address_id=")
                                        .append(mAddressEntity.getAddress_id())
                                        .append("&shipping_code=")
                                        .append(newDeliveryEntityList.get(deliverySelect).getCode())
                                        .append("&user_note=")
                                        .append(msg.getText().toString());
                                ConnUtils.post("https://www.shop.example/index.php?m=Api&c=user&a=points_goods", sb.toString(), mHandler, 0x0b);
                            } else {
                                ConnUtils.post("https://www.shop.example/index.php?m=Api&c=User&a=points_coupon", "&coupon_id=" + goods.getGoods_id() + "&user_id=" + SharePreferenceUtils.getUserId(CheckOrderActivity.this), mHandler, 0x0c);
                            }
                        } else {
                            // Regular order submission with address, the filtered delivery
                            // method's code and the token. Coupon, note and balance parts are
                            // appended only when present.
                            StringBuilder sb = new StringBuilder();
                            sb.append("&act=submit_order")
                                    .append("&user_id=")
                                    .append(SharePreferenceUtils.getUserId(CheckOrderActivity.this))
                                    .append("&address_id=")
                                    .append(mAddressEntity.getAddress_id())
                                    .append("&shipping_code=")
                                    .append(newDeliveryEntityList.get(deliverySelect).getCode())
                                    .append("&token=")
                                    .append(SharePreferenceUtils.getToken(CheckOrderActivity.this));
                            if (quanSelect != -1)
                                sb.append("&coupon_id=")
                                        .append(quans.get(quanSelect).getId())
                                        .append("&couponCode=")
                                        .append(quans.get(quanSelect).getCode());
                            if (!TextUtils.isEmpty(msg.getText().toString()))
                                sb.append("&user_note=")
                                        .append(msg.getText().toString());
                            // Sends the smaller of balance and xufu. Example: balance 50 and xufu
                            // 90 sends 50; balance 120 sends 90.
                            if (useYuE.isChecked())
                                sb.append("&user_money=")
                                        .append(Math.min(userMoney, xufu));
                            sb.append("&shop_id=" + shopId);
                            // The reply (0x01) carries the new order id in "result".
                            ConnUtils.post("https://www.shop.example/index.php?m=Api&c=Cart&a=cart3", sb.toString(), mHandler, 0x01);
                        }
                    }
                });
                builder1.setNegativeButton(R.string.checkOrder_no, null);
                builder1.show();
                break;
        }
    }

    /**
     * Setting orderId switches the screen into pay-existing-order mode and disables the note
     * field. The detail reply (0x08) supplies order_sn to pay().
     */
    private void getOrder(String o) {
        this.orderId = o;
        msg.setEnabled(false);
        ConnUtils.post("https://www.shop.example/index.php?m=Api&c=User&a=getOrderDetail", "&user_id=" + SharePreferenceUtils.getUserId(this) + "&id=" + orderId + "&token=" + SharePreferenceUtils.getToken(this), mHandler, 0x08);
    }

    /**
     * Maps paySelect to a channel name and requests a payment charge for the order number. The
     * reply (0x02) is passed to PayUtils.pay.
     */
    private void pay(String num) {
        Log.i(TAG, "pay: " + num);
        this.orderNum = num;
        String payMethod = null;
        if (paySelect == 0) {
            payMethod = "alipay";
        }
        if (paySelect == 1) {
            payMethod = "wx";
        }
        if (paySelect == 2) {
            payMethod = "upacp";
        }
        // The amount is sent in cents. Rounding matters because, for example, 12.34 * 100
        // evaluates to 1233.9999999999998, and Math.round gives 1234 where a cast would give 1233.
        ConnUtils.post("https://www.shop.example/index.php/api/payment/upacp", "&orderno=" + num + "&amount=" + Math.round(zhifu * 100) + "&channel=" + payMethod, mHandler, 0x02);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After pay() has run, each return to this screen asks the server for the payment result.
        // The reply arrives as 0x1f4 (500) and is judged by PayUtils.payResult.
        if(!TextUtils.isEmpty(orderNum)){
            ConnUtils.get("https://www.shop.example/index.php/api/payment/pay_result?order_sn=" + orderNum, mHandler, 0x1f4);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode, not requestCode. Code 1 reloads the cart, 2 applies a chosen
        // address, 3 clears it, and any other code is ignored.
        switch (resultCode) {
            case 1:
                ConnUtils.post("https://www.shop.example/index.php?m=Api&c=Cart&a=cart2", "&user_id=" + SharePreferenceUtils.getUserId(this) + "&token=" + SharePreferenceUtils.getToken(this), mHandler, 0x00);
                break;
            case 2:
                addAddress.setVisibility(View.GONE);
                address.setVisibility(View.VISIBLE);
                // For code 2 the returned Intent must carry an AddressEntity under "address".
                mAddressEntity = (AddressEntity) data.getSerializableExtra("address");


                // When the city name is "市辖区", it is left out of the displayed address; otherwise
                // province, city, district and street are joined.
                if (mAddressEntity.getCity_name().equals("市辖区"))
                    detailAddress.setText(mAddressEntity.getProvince_name() +
                            mAddressEntity.getDistrict_name() +
                            mAddressEntity.getAddress());
                else
                    detailAddress.setText(mAddressEntity.getProvince_name() +
                            mAddressEntity.getCity_name() +
                            mAddressEntity.getDistrict_name() +
                            mAddressEntity.getAddress());
                nameAndPhone.setText(mAddressEntity.getConsignee() + "  " + mAddressEntity.getMobile());
                // The delivery choice is cleared because the filtered method list depends on the
                // address's city.
                deliverySelect = -1;
                delivery.setText("");
                break;
            case 3:
                // Code 3 removes the current address, so delivery selection and submit will ask
                // for one again.
                mAddressEntity = null;
                addAddress.setVisibility(View.VISIBLE);
                address.setVisibility(View.GONE);
                deliverySelect = -1;
                delivery.setText("");
                break;
        }
    }

    /**
     * Asks for coupons matching the goods in mGoodIdList, so it must run after the cart reply has
     * built that list. The reply is message 4.
     */
    private void getQuan() {
        ConnUtils.get("https://www.shop.example/index.php?m=Api&c=User&a=userinfoCoupon&user_id=" + SharePreferenceUtils.getUserId(this) + "&token=" + SharePreferenceUtils.getToken(this) + "&goods_id=" + mGoodIdList, mHandler, 4);
    }

    /**
     * Does nothing until a delivery method is chosen. It requires mAddressEntity and the filtered
     * list, and sends the method code with the address's province, city and district. The reply is
     * message 3.
     */
    private void getYunFei() {
        if (deliverySelect >= 0)
            ConnUtils.post("https://www.shop.example/index.php?m=Api&c=Cart&a=shipping_price", "&shipping_code=" + newDeliveryEntityList.get(deliverySelect).getCode() + "&province=" + mAddressEntity.getProvince_name() + "&city=" + mAddressEntity.getCity_name() + "&district=" + mAddressEntity.getDistrict_name(), mHandler, 3);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When lastGoods is set and its quantity differs from buyNum, the difference is posted as
        // a cart add. The reply (0x09) is only logged.
        if (lastGoods != null && buyNum != lastGoods.getGoods_num()) {
            // Turns the spec key into a bracketed list: "12_34" becomes "[12,34]", and a single
            // "12" becomes "[12]".
            String[] specArray = lastGoods.getSpec_key().split("_");
            String specString = "[";
            for (int i = 0; i < specArray.length; i++) {
                if (i == specArray.length - 1) {
                    specString = specString + specArray[i] + "]";
                } else {
                    specString = specString + specArray[i] + ",";
                }
            }
            ConnUtils.post("https://www.shop.example/index.php?m=Api&c=Cart&a=addCart_mobile", "&goods_id=" + lastGoods.getGoods_id() + "&goods_num=" + (lastGoods.getGoods_num() - buyNum) + "&goods_spec=" + specString + "&unique_id=" + SharePreferenceUtils.getDevice(this) + "&user_id=" + SharePreferenceUtils.getUserId(this) + "&token=" + SharePreferenceUtils.getToken(this), mHandler, 0x09);
        }
        // Releases the location work held by the shop picker, if one was opened.
        if (shopListDialog != null) {
            shopListDialog.destroyLocation();
        }
    }

    /**
     * Created during construction on the main thread, so every branch runs there and may update
     * views. msg.what selects the reply being handled, and msg.obj is the raw response text.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject json = null;
            JSONObject jbb = null;
            Type listType = null;
            List<ShopCarEntity> shopCarEntityList = null;
            switch (msg.what) {
                // Payment-result poll from onResume. Success opens the order list at tab 0 and
                // closes this screen.
                case 500:
                    PayUtils.payResult(msg.obj.toString(),new PayUtils.PayResultCallback() {
                        @Override
                        public void onSucceed() {
                            Toast.makeText(CheckOrderActivity.this,R.string.checkOrder_success,Toast.LENGTH_SHORT).show();
                            Intent in = new Intent(CheckOrderActivity.this,MyOrderActivity.class);
                            in.putExtra("pos",0);
                            startActivity(in);
                            finish();
                        }

                        @Override
                        public void onFail(String msg) {
                            PayUtils.showErr(CheckOrderActivity.this,msg);
                        }
                    });
                    break;
                // Cart reply: loads delivery methods and cart rows and recomputes totals. Example:
                // rows priced 10.0 × 2 and 5.5 × 1 give allPrice 25.5 and mGoodIdList "3,8".
                case 0x00:
                    Log.i(TAG, "handleooMessage: " + msg.obj);
                    try {
                        json = new JSONObject((String) msg.obj);
                        if (json.getInt("status") == 1) {
                            jbb = json.getJSONObject("result");
                            Log.w("test", "jbb = " + jbb.toString());
                            Type type = new TypeToken<List<DeliveryEntity>>() {
                            }.getType();
                            deliveryEntities = gson.fromJson(jbb.getString("shippingList"), type);
                            listType = new TypeToken<List<ShopCarEntity>>() {
                            }.getType();
                            shopCarEntityList = gson.fromJson(jbb.getString("cartList"), listType);
                            // Totals and the id list are reset first because this branch also runs
                            // on cart reloads.
                            allPrice = 0.00;
                            mGoodIdList = "";
                            int point = 0;
                            for (int i = 0; i < shopCarEntityList.size(); i++) {
                                ShopCarEntity entity = shopCarEntityList.get(i);
                                allPrice += entity.getGoods_price() * entity.getGoods_num();
                                mGoodIdList += entity.getGoods_id();
                                if (i < shopCarEntityList.size() - 1) {
                                    mGoodIdList += ",";
                                }
                                int goods_num = shopCarEntityList.get(i).getGoods_num();
                                point += shopCarEntityList.get(i).getPay_points() * goods_num;
                            }
                            // In a mode 2 goods exchange nothing from this reply is shown, since
                            // init already displayed the item and its points.
                            if (posBuy == 2 && if_coupon == 0) {
                            } else {
                                goodsPrice.setText(getString(R.string.checkOrder_price, allPrice));
                                points.setText(getString(R.string.checkOrder_pointss, point + ""));
                                // The total line shows the first row's pay points, so the cart
                                // must have at least one row here.
                                allPay.setText(shopCarEntityList.get(0).getPay_points() + "积分");
                                mGoodsId = shopCarEntityList.get(0).getGoods_id();

                                mCheckOrderAdapter.addData(shopCarEntityList);
                                // The value is discarded, but getString throws when "addressList"
                                // is absent, sending control to the catch below before the balance
                                // is read.
                                jbb.getString("addressList");
                                userMoney = jbb.getJSONObject("userInfo").getDouble("user_money");
                                yuE.setText(getString(R.string.checkOrder_price, userMoney));
                                // Coupons are requested only after mGoodIdList is built, and their
                                // reply finishes the amount calculation.
                                getQuan();
                            }
                        } else {
                            String string1 = json.getString("msg");
                            if (string1 != null && string1.length() > 0) {
                                Toast.makeText(CheckOrderActivity.this, string1, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(CheckOrderActivity.this, "生成订单出错", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Order submission reply. A nonzero zhifu means money is still due, so the new
                // order id from "result" goes to getOrder for payment. When zhifu is 0 the order
                // is complete and the order list opens.
                case 0x01:
                    Log.i(TAG, "handleMessage: " + msg.obj);
                    try {
                        json = new JSONObject((String) msg.obj);
                        Log.d(TAG, "submit order :" + json.toString());
                        if (json.getInt("status") == 1) {
                            if (zhifu != 0) {
                                getOrder(json.getString("result"));
                            } else {
                                Toast.makeText(CheckOrderActivity.this, R.string.checkOrder_success, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(CheckOrderActivity.this, MyOrderActivity.class);
                                intent.putExtra("pos", 0);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            if (json.getString("msg") != null && json.getString("msg").length() > 0) {
                                Toast.makeText(CheckOrderActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // This reply signals success with status 200, not 1. Its "result" object is handed
                // to the payment SDK through PayUtils with the channel for paySelect.
                case 0x02:
                    Log.i(TAG, "handlddeMessage: " + msg.obj);
                    try {
                        json = new JSONObject((String) msg.obj);
                        if (json.getInt("status") == 200) {
                            jbb = json.getJSONObject("result");
                            PayUtils.pay(CheckOrderActivity.this, PayUtils.getChannel(paySelect), jbb.toString());
                        } else {
                            Toast.makeText(CheckOrderActivity.this, json.optString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Delivery-charge reply: stores the charge and reapplies the amount rule, with or
                // without the selected coupon. needPay shows xufu and allPay shows zhifu.
                case 0x03:
                    Log.i(TAG, "handleMessage3: " + msg.obj);
                    try {
                        json = new JSONObject((String) msg.obj);
                        if (json.getInt("status") == 1) {
                            yunfeiqian = json.getDouble("result");
                            yunfei.setText(getString(R.string.checkOrder_price, yunfeiqian));
                            double pri;
                            if (quanSelect == -1) {
                                pri = allPrice + yunfeiqian;
                                if (useYuE.isChecked()) {
                                    if (userMoney > pri)
                                        zhifu = 0;
                                    else zhifu = pri - userMoney;
                                } else {
                                    zhifu = pri;
                                }
                                xufu = pri;
                            } else {
                                pri = allPrice + yunfeiqian - quans.get(quanSelect).getMoney();
                                if (useYuE.isChecked()) {
                                    if (userMoney > pri)
                                        zhifu = 0;
                                    else zhifu = pri - userMoney;
                                } else {
                                    zhifu = pri;
                                }
                                xufu = pri;
                            }
                            needPay.setText(getString(R.string.checkOrder_price, xufu));
                            if (posBuy != 2) allPay.setText(getString(R.string.checkOrder_price, zhifu));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Coupon reply: replaces the list and clears the selection before recomputing. The
                // raw JSON is parsed by Gson directly, outside any try block.
                case 0x04:
                    Log.i(TAG, "quan: " + msg.obj);
                    Type type = new TypeToken<HttpResult<List<QuanEntity>>>() {
                    }.getType();
                    HttpResult<List<QuanEntity>> result = gson.fromJson((String) msg.obj, type);
                    if (result.getStatus() == 1) {
                        List<QuanEntity> quanEntities = result.getResult();
                        quans.clear();
                        quanSelect = -1;
                        quans.addAll(quanEntities);
                        quanNum.setText(getString(R.string.checkOrder_quanNum, quans.size() + ""));
                        // With no coupons the amount rule runs without a coupon. Otherwise the
                        // first coupon is preselected and its money is subtracted.
                        if (quans.size() == 0) {
                            double pri = allPrice + yunfeiqian;
                            if (useYuE.isChecked()) {
                                if (userMoney > pri)
                                    zhifu = 0;
                                else zhifu = pri - userMoney;
                            } else {
                                zhifu = pri;
                            }
                            xufu = pri;
                            needPay.setText(getString(R.string.checkOrder_price, xufu));
                            if (posBuy != 2) allPay.setText(getString(R.string.checkOrder_price, zhifu));
                        } else {
                            quanSelect = 0;
                            quanE.setText(getString(R.string.checkOrder_price1, quans.get(quanSelect).getMoney() + ""));
                            useQuanE.setText(getString(R.string.checkOrder_price1, quans.get(quanSelect).getMoney() + ""));
                            double pri = allPrice + yunfeiqian - quans.get(quanSelect).getMoney();
                            if (useYuE.isChecked()) {
                                if (userMoney > pri)
                                    zhifu = 0;
                                else zhifu = pri - userMoney;
                            } else {
                                zhifu = pri;
                            }
                            xufu = pri;
                            needPay.setText(getString(R.string.checkOrder_price, xufu));
                            if (posBuy != 2) allPay.setText(getString(R.string.checkOrder_price, zhifu));
                        }
                    }
                    break;
                // Counts down pending replies. When times reaches 0, the cart is reloaded directly
                // if buyNum matches lastGoods, or else the difference is posted as a cart
                // reduction whose reply (0x07) then reloads the cart.
                case 0x06:
                    times--;
                    if (times == 0) {
                        if (buyNum == lastGoods.getGoods_num()) {
                            ConnUtils.post("https://www.shop.example/index.php?m=Api&c=Cart&a=cart2", "&user_id=" + SharePreferenceUtils.getUserId(CheckOrderActivity.this) + "&token=" + SharePreferenceUtils.getToken(CheckOrderActivity.this), mHandler, 0x00);
                        } else {
                            String[] specArray = lastGoods.getSpec_key().split("_");
                            String specString = "[";
                            for (int i = 0; i < specArray.length; i++) {
                                if (i == specArray.length - 1) {
                                    specString = specString + specArray[i] + "]";
                                } else {
                                    specString = specString + specArray[i] + ",";
                                }
                            }
                            ConnUtils.post("https://www.shop.example/index.php?m=Api&c=Cart&a=reduceCart_mobile", "&goods_id=" + lastGoods.getGoods_id() + "&goods_num=" + (lastGoods.getGoods_num() - buyNum) + "&goods_spec=" + specString + "&unique_id=" + SharePreferenceUtils.getDevice(CheckOrderActivity.this) + "&user_id=" + SharePreferenceUtils.getUserId(CheckOrderActivity.this) + "&token=" + SharePreferenceUtils.getToken(CheckOrderActivity.this), mHandler, 0x07);
                        }
                    }
                    break;
                case 0x07:
                    //重新计算购物车
                    ConnUtils.post("https://www.shop.example/index.php?m=Api&c=Cart&a=cart2", "&user_id=" + SharePreferenceUtils.getUserId(CheckOrderActivity.this) + "&token=" + SharePreferenceUtils.getToken(CheckOrderActivity.this), mHandler, 0x00);
                    break;
                // Order-detail reply: its order_sn starts payment through pay().
                case 0x08:
                    try {
                        json = new JSONObject((String) msg.obj);
                        if (json.getInt("status") == 1) {
                            jbb = json.getJSONObject("result");
                            pay(jbb.getString("order_sn"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 0x09:
                    Log.i(TAG, (String) msg.obj);
                    break;
                // Balance-payment reply: on status 1 it shows the server message and closes this
                // screen, then opens the order list at tab 2. finish() does not stop the rest of
                // this method, so the new screen still starts.
                case 0x0a:
                    try {
                        json = new JSONObject((String) msg.obj);
                        if (json.getInt("status") == 1) {
                            Toast.makeText(CheckOrderActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            CheckOrderActivity.this.finish();
                            Intent intent = new Intent(CheckOrderActivity.this, MyOrderActivity.class);
                            intent.putExtra("pos", 2);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Points-goods exchange reply. The server message is always shown, and the screen
                // closes only on status 1.
                case 0x0b:
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        Toast.makeText(CheckOrderActivity.this, jsonObject.optString("msg"), Toast.LENGTH_LONG).show();
                        if (jsonObject.optInt("status") == 1) finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Points-coupon exchange reply, handled the same way as 0x0b.
                case 0x0c:
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        Toast.makeText(CheckOrderActivity.this, jsonObject.optString("msg"), Toast.LENGTH_LONG).show();
                        if (jsonObject.optInt("status") == 1) finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Address-list reply. An empty "result" shows the add-address prompt. Otherwise
                // the list is scanned for the first default entry, which is displayed.
                case 0x0d:
                    try {
                        JSONObject jsonObject = new JSONObject((String)msg.obj);
                        if(jsonObject.getInt("status") == 1){
                            // Parses once as a raw HttpResult only to test whether the result is
                            // empty before the typed parse below.
                            if (TextUtils.isEmpty(gson.fromJson((String) msg.obj, HttpResult.class).getResult().toString())) {
                                addAddress.setVisibility(View.VISIBLE);
                                address.setVisibility(View.GONE);
                            } else {
                                Gson addressGson = new Gson();
                                Type type1 = new TypeToken<HttpResult<List<AddressEntity>>>() {
                                }.getType();
                                HttpResult<List<AddressEntity>> addressResult = addressGson.fromJson((String) msg.obj, type1);

                                if (addressResult != null) {
                                    List<AddressEntity> addressEntityList = addressResult.getResult();
                                    if (addressEntityList != null && addressEntityList.size() > 0) {
                                        addAddress.setVisibility(View.GONE);
                                        address.setVisibility(View.VISIBLE);
                                        // The loop assigns each entry to mAddressEntity and stops
                                        // at the first with is_default 1, so without a break the
                                        // field ends on the last entry.
                                        for (int i = 0; i < addressEntityList.size(); i++) {
                                            mAddressEntity = addressEntityList.get(i);
                                            if (mAddressEntity.getIs_default() == 1) {

                                                if (mAddressEntity.getCity_name().equals("市辖区"))
                                                    detailAddress.setText(mAddressEntity.getProvince_name() +
                                                            mAddressEntity.getDistrict_name() +
                                                            mAddressEntity.getAddress());
                                                else
                                                    detailAddress.setText(mAddressEntity.getProvince_name() +
                                                            mAddressEntity.getCity_name() +
                                                            mAddressEntity.getDistrict_name() +
                                                            mAddressEntity.getAddress());
                                                nameAndPhone.setText(mAddressEntity.getConsignee() + "  " + mAddressEntity.getMobile());
                                                break;
                                            }
                                        }
                                        // When no entry is default, mAddressEntity is reset to
                                        // null, so delivery selection and submit still ask for an
                                        // address.
                                        if (mAddressEntity.getIs_default() != 1) mAddressEntity = null;
                                    } else {
                                        addAddress.setVisibility(View.VISIBLE);
                                        address.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Mode 2 delivery-list reply. The first method's name is shown, but deliverySelect
                // stays -1 until the user picks from the dialog.
                case 0x0e:
                    try {
                        json = new JSONObject((String) msg.obj);
                        Type type1 = new TypeToken<List<DeliveryEntity>>() {
                        }.getType();
                        deliveryEntities = gson.fromJson(json.getString("result"), type1);
                        delivery.setText(deliveryEntities.get(0).getName());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Built from deliveryEntities each time the delivery dialog opens and null before that.
     * deliverySelect, getYunFei and order submission all index into this filtered list.
     */
    private ArrayList<DeliveryEntity> newDeliveryEntityList;

}
