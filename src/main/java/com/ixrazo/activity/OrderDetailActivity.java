/*
 * Shows one order passed in the launching Intent under "order", fills the address, price and goods
 * views from it, and turns two buttons into actions that depend on the order's status code. init
 * labels the left and right buttons from that status code, and onClick switches on the same code,
 * so the two switches must stay in step. Every server request goes through ConnUtils with mHandler
 * and a what code, and handleMessage dispatches the reply on that code. selectPay records the
 * chosen channel and order number, and onResume later uses that number to ask the server for the
 * payment result.
 */
package com.ixrazo.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrazo.R;
import com.ixrazo.adapter.ImgSelectFromAdapter;
import com.ixrazo.adapter.OrderDetailAdapter;
import com.ixrazo.bean.OrderEntity;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.utils.DateFormatUtil;
import com.ixrazo.utils.PayUtils;
import com.ixrazo.utils.SharePreferenceUtils;
import com.ixrazo.views.MyItemDecoration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private OrderDetailAdapter mOrderDetailAdapter;
    /**
     * left and right are the two action buttons; what each one does depends on the order status,
     * not only on its view id.
     */
    private TextView wuLiu, namePhone, address, money, point, quan, yunfei, orderNo, time, left, right,mDescTv;
    /**
     * Read by init, onClick, selectPay and the handler; if the extra is missing it is null and
     * init throws NullPointerException at the goods list.
     */
    private OrderEntity order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // Must run before init, because init reads the order for every view it fills.
        order = (OrderEntity) getIntent().getSerializableExtra("order");
        init();
    }

    private void init() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_orderDetail);
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(R.mipmap.bacj_black);
        setSupportActionBar(mToolbar);
        wuLiu = (TextView) findViewById(R.id.tv_orderDetail_wuliu);
        namePhone = (TextView) findViewById(R.id.tv_orderDetail_namePhone);
        address = (TextView) findViewById(R.id.tv_orderDetail_address);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_orderDetail);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new MyItemDecoration(this, LinearLayoutManager.VERTICAL));
        // The adapter receives the goods list as returned by the order.
        mOrderDetailAdapter = new OrderDetailAdapter(this, order.getGoods_list());
        mRecyclerView.setAdapter(mOrderDetailAdapter);
        money = (TextView) findViewById(R.id.tv_orderDetail_goodsPrice);
        point = (TextView) findViewById(R.id.tv_orderDetail_points);
        quan = (TextView) findViewById(R.id.tv_orderDetail_useQuanE);
        yunfei = (TextView) findViewById(R.id.tv_orderDetail_yunfei);
        orderNo = (TextView) findViewById(R.id.tv_orderDetail_orderNo);
        time = (TextView) findViewById(R.id.tv_orderDetail_time);
        wuLiu.setText(order.getShipping_name());
        namePhone.setText(order.getConsignee() + "  " + order.getMobile());
        address.setText(order.getProvince_name() + order.getCity_name() + order.getDistrict_name() + order.getAddress());
        orderNo.setText(order.getOrder_sn());
        // add_time holds seconds; the cast to long comes before the multiply, so 1,500,000,000 s
        // becomes 1,500,000,000,000 ms without overflowing int.
        time.setText(DateFormatUtil.formatDateYMDhms(new Date((long) (order.getAdd_time()) * 1000)));
        money.setText("¥" + order.getGoods_price());
        point.setText(order.getIntegral() + "");
        quan.setText("-¥" + order.getCoupon_price());
        yunfei.setText("¥" + order.getShipping_price());
        left = (TextView) findViewById(R.id.tv_orderDetail_left);
        left.setOnClickListener(this);
        right = (TextView) findViewById(R.id.tv_orderDetail_right);
        right.setOnClickListener(this);
        // An unlisted code leaves both buttons visible with the layout's text, and onClick has no
        // case for it, so taps do nothing; a null code throws NullPointerException in the String
        // switch.
        switch (order.getOrder_status_code()) {
            case "WAITPAY":
                left.setText(R.string.myOrder_cancleOrder);
                right.setText(R.string.myOrder_pay);
                break;
            case "WAITSEND":
                left.setText("申请售后");
                right.setText(R.string.myOrder_remind);//提醒
                break;
            case "WAITRECEIVE":
                left.setText(R.string.myOrder_logistics);
                right.setText(R.string.myOrder_confirmReceive);
                break;
            // RETURNED and CANCEL share one branch: only the right button shows, as delete.
            case "RETURNED":
            case "CANCEL":
                left.setVisibility(View.GONE);
                right.setText(R.string.myOrder_delete);
                break;
            case "OTHER":
                left.setVisibility(View.GONE);
                right.setVisibility(View.GONE);
                break;
        }
        // Must run before selectPay can open, because the payment dialog's adapter is built from
        // imgFrom.
        initImgFrom();
        mDescTv = (TextView) findViewById(R.id.desc_tv);
        mDescTv.setText(order.getUser_note());
    }

    /**
     * The order of these adds fixes the positions that onItemClick reads: 0, 1, 2 and 3.
     */
    private void initImgFrom() {
        imgFrom = new ArrayList<>();
        imgFrom.add(R.string.myOrder_alpay);
        imgFrom.add(R.string.myOrder_wechat);
        imgFrom.add(R.string.myOrder_yinLian);
        imgFrom.add(R.string.myOrder_balance);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar navigation icon closes the screen; every item is reported as handled because
        // the method returns true.
        if (android.R.id.home == item.getItemId()) {
            finish();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Dispatches first on the button's id and then on the status, mirroring the labels set in
        // init.
        switch (v.getId()) {
            case R.id.tv_orderDetail_left:
                switch (order.getOrder_status_code()) {
                    case "WAITPAY":
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(R.string.myOrder_isCancle);
                        builder.setPositiveButton(R.string.myOrder_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancels with a GET that carries user id, order id and token;
                                // reply code 0 closes the screen without reading the reply.
                                ConnUtils.get("https://www.store.example/index.php?m=Api&c=User&a=cancelOrder" +
                                        "&user_id=" + SharePreferenceUtils.getUserId(OrderDetailActivity.this) +
                                        "&order_id=" + order.getOrder_id()+"&token="+SharePreferenceUtils.getToken(OrderDetailActivity.this), mHandler, 0);
                            }
                        });
                        builder.setNegativeButton(R.string.myOrder_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                        break;
                    case "WAITSEND":
                        //申请售后
                        Intent intent1=new Intent(this,BuyAfterActivity.class);
                        // Only the first goods item's id is sent; an empty goods list would throw
                        // IndexOutOfBoundsException here.
                        intent1.putExtra("goods_id",order.getGoods_list().get(0).getGoods_id());
                        intent1.putExtra("order_id",order.getOrder_id());
                        intent1.putExtra("order_sn",order.getOrder_sn());
                        startActivity(intent1);
                        break;
                    case "WAITRECEIVE":
                        //物流
                        Intent intent = new Intent(this, LogisticsActivity.class);
                        intent.putExtra("code", order.getShipping_code());
                        intent.putExtra("postid", order.getInvoice_no());
                        intent.putExtra("order", order.getOrder_sn());
                        intent.putExtra("name", order.getShipping_name());
                        // The logistics screen gets the first goods item's image.
                        intent.putExtra("url", order.getGoods_list().get(0).getOriginal_img());
                        startActivity(intent);
                        break;
                }
                break;
            case R.id.tv_orderDetail_right:
                switch (order.getOrder_status_code()) {
                    case "WAITPAY":
                        //支付
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(R.string.myOrder_isPay);
                        builder.setPositiveButton(R.string.myOrder_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                selectPay();
                            }
                        });
                        builder.setNegativeButton(R.string.myOrder_no, null);
                        builder.show();
                        break;
                    case "WAITSEND":
                        //提醒
                        Toast.makeText(this, "提醒成功", Toast.LENGTH_SHORT).show();
                        ConnUtils.post("https://www.store.example/index.php?m=Api&c=User&a=remind_order",
                                "&user_id=" + SharePreferenceUtils.getUserId(this) + "&order_id=" + order.getOrder_id(), mHandler, 100);
                        break;
                    case "WAITRECEIVE":
                        //确认收货
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                        builder1.setMessage(R.string.myOrder_isConfirm);
                        builder1.setPositiveButton(R.string.myOrder_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirms receipt; reply code 3 closes the screen only when the
                                // JSON status is 1.
                                ConnUtils.post("https://www.store.example/index.php?m=Api&c=User&a=orderConfirm",
                                        "&user_id=" + SharePreferenceUtils.getUserId(OrderDetailActivity.this) + "&order_id=" +
                                                order.getOrder_id()+"&token="+SharePreferenceUtils.getToken(OrderDetailActivity.this), mHandler, 3);
                            }
                        });
                        builder1.setNegativeButton(R.string.myOrder_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder1.show();
                        break;
                    // No break, so RETURNED falls through to the CANCEL delete dialog.
                    case "RETURNED":
                        //删除
                    case "CANCEL":
                        //删除
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                        builder2.setMessage(R.string.myOrder_isDelete);
                        builder2.setPositiveButton(R.string.myOrder_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes the order; reply code 4 closes the screen without
                                // reading the reply.
                                ConnUtils.post("https://www.store.example/index.php?m=Api&c=User&a=delOrder",
                                        "&user_id=" + SharePreferenceUtils.getUserId(OrderDetailActivity.this) +
                                                "&order_id=" + order.getOrder_id(), mHandler, 4);
                            }
                        });
                        builder2.setNegativeButton(R.string.myOrder_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder2.show();
                        break;
                }
                break;
        }
    }

    /**
     * Receives every ConnUtils reply; for codes 2, 3 and 5, msg.obj is cast to String and parsed
     * as JSON.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //取消订单
                    finish();
                    break;
                // Reply to the charge request from onItemClick: status 200 means result holds the
                // payment data, and any other status shows the server's msg.
                case 2:

                    try {
                        JSONObject jb = new JSONObject((String) msg.obj);
                        if (jb.getInt("status") == 200) {
                            JSONObject result = jb.getJSONObject("result");
                            // selectPay is the list position saved in onItemClick;
                            // PayUtils.getChannel maps it to a channel for the payment call.
                            PayUtils.pay(OrderDetailActivity.this, PayUtils.getChannel(selectPay),result.toString());

                        }else{
                            Toast.makeText(OrderDetailActivity.this, jb.optString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 3:
                    //确认收货

                    try {
                        JSONObject jb = new JSONObject((String) msg.obj);
                        int status = jb.getInt("status");
                        // This endpoint signals success with status 1, while the charge endpoint
                        // uses 200.
                        if (status == 1) {
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    //删除订单
                    finish();
                    break;
                // A balance payment closes the screen after showing the server message, but only
                // when status is 1.
                case 5: {
                    //余额支付，status 为 1 表示付款成功
                    try {
                        JSONObject j = new JSONObject((String) msg.obj);
                        int status = j.getInt("status");
                        if (status == 1) {
                            Toast.makeText(OrderDetailActivity.this, j.getString("msg"), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // Reply to the payment-result query sent from onResume; success does nothing, and
                // failure shows the error text through PayUtils.
                case 500:
                    PayUtils.payResult(msg.obj.toString(), new PayUtils.PayResultCallback() {
                        @Override
                        public void onSucceed() {
                        }

                        @Override
                        public void onFail(String errorMessage) {
                            PayUtils.showErr(OrderDetailActivity.this, errorMessage);
                        }
                    });
                    break;
            }
        }
    };
    /**
     * Payment option labels, filled by initImgFrom.
     */
    private List<Integer> imgFrom;
    /**
     * Position of the last option tapped in the payment dialog; the case 2 reply reads it to
     * choose the channel.
     */
    private int selectPay;
    /**
     * Empty until a payment option is tapped; once set, every onResume queries the payment result
     * for this order number.
     */
    private String orderNum;

    /**
     * Opens a dialog listing imgFrom; a tap sends the request for that option and then closes the
     * dialog.
     */
    private void selectPay() {
        View vv = LayoutInflater.from(this).inflate(R.layout.img_select_from, null, false);
        RecyclerView selectFrom = (RecyclerView) vv.findViewById(R.id.rv_img_select_form);
        selectFrom.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        selectFrom.addItemDecoration(new MyItemDecoration(this, LinearLayoutManager.VERTICAL));
        ImgSelectFromAdapter mImgSelectFromAdapter = new ImgSelectFromAdapter(this, imgFrom);
        selectFrom.setAdapter(mImgSelectFromAdapter);
        mImgSelectFromAdapter.setOnItemClickListener(new ImgSelectFromAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                selectPay = position;

                // Math.round turns the amount into hundredths and absorbs floating error: 0.29 *
                // 100 is 28.999999999999996, which rounds to 29.
                double allPrice = order.getOrder_amount();
                // orderNum is set before the branch, so even position 1, which sends nothing,
                // makes later resumes query the payment result.
                orderNum = order.getOrder_sn();
                if (position == 0) {
                    ConnUtils.post("https://www.store.example/index.php/api/payment/upacp",
                            "&orderno=" + order.getOrder_sn() + "&amount=" + Math.round(allPrice * 100) + "&channel=alipay", mHandler, 2);
                } else if (position == 1) {
                    // Position 1 only shows a toast, and no request is sent.
                    Toast.makeText(OrderDetailActivity.this, "微信支付暂时关闭，请选择其他方式支付", Toast.LENGTH_SHORT).show();
                } else if (position == 2) {
                    ConnUtils.post("https://www.store.example/index.php/api/payment/upacp",
                            "&orderno=" + order.getOrder_sn() + "&amount=" + Math.round(allPrice * 100) + "&channel=upacp", mHandler, 2);
                } else if (position == 3) {
                    //balance 余额支付
                    ConnUtils.post("https://www.store.example/index.php?m=Api&c=User&a=balance_pay",
                            "&order_id=" + order.getOrder_id() + "&user_id=" + SharePreferenceUtils.getUserId(OrderDetailActivity.this), mHandler, 5);
                }
                // Nulled after cancel so a later tap does not cancel a dialog that is already
                // closed; the field is assigned at show time below.
                if (dialog != null) {
                    dialog.cancel();
                    dialog = null;
                }
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(vv);
        // builder.show() returns the dialog it displays, and the item click handler uses it to
        // close that dialog.
        dialog = builder.show();
    }

    private Dialog dialog;

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on the first start, when orderNum is still null and no query is sent;
        // after a payment app returns, it asks for the result with code 500.
        if (!TextUtils.isEmpty(orderNum)) {
            ConnUtils.get("https://www.store.example/index.php/api/payment/pay_result?order_sn=" + orderNum, mHandler, 500);
        }
    }
}
