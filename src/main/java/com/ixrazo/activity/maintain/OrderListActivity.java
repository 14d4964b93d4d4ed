/*
 * Shows the signed-in user's repair orders in a list and drives every per-order action from its
 * row buttons: cancelling, changing the visit time, paying, confirming status changes, entering a
 * shipping number, commenting and opening detail or logistics screens. Requests made through
 * MaintainOpertion report back to opertion(). Requests made through ConnUtils report back to
 * mHandler, keyed by the code passed with each call. A successful action in either path calls
 * repair_my_order again, so the adapter is refilled from the server rather than edited in place.
 * OrderAdapter picks labels, colors and click behavior from the order's method value and its
 * numeric order_status, reading the status tables in ProblemUtil.
 */
package com.ixrazo.activity.maintain;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrazo.R;
import com.ixrazo.activity.maintain.entity.OrderEntity;
import com.ixrazo.activity.maintain.entity.ShippingEntity;
import com.ixrazo.adapter.ImgSelectFromAdapter;
import com.ixrazo.http.HttpResult;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.utils.PayUtils;
import com.ixrazo.utils.SharePreferenceUtils;
import com.ixrazo.views.BaseDialog;
import com.ixrazo.views.MyItemDecoration;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for the order list. It is its own MaintainOpertion callback, so every list, cancel and
 * change-time response comes back through opertion() on this instance.
 */
public class OrderListActivity extends AppCompatActivity implements MaintainOpertion.IOpertionCallback, View.OnClickListener {
    /**
     * Built in onCreate with this activity as both context and callback. It is released in
     * onDestroy.
     */
    private MaintainOpertion maintainOpertion;
    private RecyclerView recycleview;
    private OrderAdapter adapter;
    /**
     * Shipping choices taken from the shippingList field of each successful list response and
     * handed to ExpressNumberDialog. It stays null until a list response has been parsed, and
     * keeps its old value if a later parse throws.
     */
    private List<ShippingEntity> shippingEntities;
    /**
     * Position picked in the payment dialog. Handler case 2 reads it later to choose the channel
     * passed to PayUtils, so it must be set before the payment request is sent.
     */
    private int paySelect;
    /**
     * The payment-choice dialog that is showing now, kept so an item click can close it. It is set
     * again on each selectPay call and cleared after a choice.
     */
    private Dialog dialog;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so the toasts and list refreshes below run on the UI thread. The ConnUtils
     * calls in this class pass it with codes 0, 2 and 5, which match the cases below.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each case expects msg.obj to be a JSON string. A JSONException is only logged, so a
            // malformed reply gives the user no feedback at all.
            switch (msg.what) {
                case 2:
                    // 支付回调
                    try {
                        JSONObject jb = new JSONObject((String) msg.obj);

                        // The payment-order reply counts as success only with status 200, not the
                        // 1 that the other replies use. On success the inner result object is
                        // turned back into a string and passed to PayUtils, together with the
                        // channel for the position that was picked.
                        if (jb.getInt("status") == 200) {
                            JSONObject result = jb.getJSONObject("result");
                            PayUtils.pay(OrderListActivity.this, PayUtils.getChannel(paySelect),
                                    result.toString());// 使用不同支付方式，传递参数
                        } else {
                            // optString is used here, so a reply with no msg field shows an empty
                            // toast rather than throwing.
                            Toast.makeText(OrderListActivity.this, jb.optString("msg"),
                                    Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 5:
                    // 余额支付回调
                    try {
                        JSONObject jb = new JSONObject((String) msg.obj);
                        // A status of 1 means the balance payment went through. Any other value
                        // shows the server's message and leaves the list unchanged.
                        int status = jb.getInt("status");
                        if (status == 1)// 判断支付成功与否
                        {
                            Toast.makeText(OrderListActivity.this, jb.getString("msg"),
                                    Toast.LENGTH_SHORT).show();
                            // Reloads the order list so the row picks up the paid status and the
                            // buttons that go with it.
                            maintainOpertion.repair_my_order(SharePreferenceUtils.getUserId(OrderListActivity.this) + "");
                        } else {
                            Toast.makeText(OrderListActivity.this, jb.getString("msg"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 0:
                    // 修改订单状态回调
                    try {
                        JSONObject jb = new JSONObject((String) msg.obj);
                        // This reply comes from the change_order_status requests sent by the
                        // status 4 and status 5 buttons of non-"0" method orders. Status 1 means
                        // the change was accepted.
                        int status = jb.getInt("status");
                        if (status == 1) {
                            Toast.makeText(OrderListActivity.this, jb.getString("msg"),
                                    Toast.LENGTH_SHORT).show();
                            // Reloads the list so the new status, and the buttons that go with it,
                            // are shown.
                            maintainOpertion.repair_my_order(SharePreferenceUtils.getUserId(OrderListActivity.this) + "");
                        } else {
                            Toast.makeText(OrderListActivity.this, jb.getString("msg"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__order_list);
        maintainOpertion = new MaintainOpertion(this, this);
        recycleview = findViewById(R.id.recycleview);
        recycleview.setLayoutManager(new LinearLayoutManager(this));
        adapter = new OrderAdapter();
        recycleview.setAdapter(adapter);

        // First load of the orders. onResume, which runs right after onCreate, sends the same
        // request again.
        maintainOpertion.repair_my_order(SharePreferenceUtils.getUserId(this) + "");
        findViewById(R.id.backup).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Calls destroy on MaintainOpertion once the activity goes away. The null check covers an
        // onCreate that did not get as far as building it.
        super.onDestroy();
        if (maintainOpertion != null) {
            maintainOpertion.destroy();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backup:
                finish();
                break;
        }
    }

    /**
     * Adapter over the order rows. Its list is cleared and refilled from opertion() on each
     * successful load, and each bind decides the row's text and button behavior from that order's
     * fields.
     */
    private class OrderAdapter extends RecyclerView.Adapter<OrderViewHodler> {
        /**
         * Owned by the adapter but edited directly by the activity. Any change to it must be
         * followed by notifyDataSetChanged, as opertion() does.
         */
        private List<OrderEntity> orderEntities = new ArrayList<>();

        @Override
        public OrderViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the parent so layout params apply, and passes false because
            // RecyclerView attaches the view itself.
            return new OrderViewHodler(getLayoutInflater().inflate(R.layout.listitem_order, parent, false));
        }

        @Override
        public void onBindViewHolder(OrderViewHodler holder, int position) {
            // Holders are recycled, so every branch below sets the visibility, text and click
            // listeners of each view again. A branch that skipped one would show values left over
            // from an earlier order.
            final OrderEntity orderEntity = orderEntities.get(position);
            holder.order_code_tv.setText("订单号：" + orderEntity.getOrder_sn());
            holder.status_tv.setText(orderEntity.getOrder_status_value());
            // order_status arrives as a string. A value that is not a number throws
            // NumberFormatException while the row is being bound.
            final int orderStatus = Integer.parseInt(orderEntity.getOrder_status());
            // Visit time in epoch milliseconds, read in the device's default time zone. It falls
            // back to 0 when parsing fails, so such an order counts as already past its visit time
            // in every time check below.
            final long door_time = getCustomLong(orderEntity.getDoor_time(), "yyyy-MM-dd HH:mm:ss");
            // Tapping anywhere on the row opens the detail screen with the order id and type.
            // These are the same extras that status 2 and 3 use.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(OrderListActivity.this, OrderDetailActivity.class);
                    intent.putExtra("orderId", orderEntity.getId());
                    intent.putExtra("type", orderEntity.getType());
                    startActivity(intent);
                }
            });
            holder.price_tv.setText("¥" + orderEntity.getTotal_amount());
            // A method value of "0" takes the ServiceType1 rules, which use the visit time. Any
            // other value, null included, takes the ServiceType2 rules, which have shipping and
            // logistics actions and no visit time.
            if ("0".equals(orderEntity.getMethod())) {
                // Both branches of this type check set the same fields in the same way, so a
                // layout change here has to be made in both of them.
                if ("1".equals(orderEntity.getType())) {
                    // With no brand, the first line shows the repair plan, the second shows the
                    // fault type and the third line is hidden. With a brand, the machine goes
                    // first and the plan and fault move down one line.
                    if (TextUtils.isEmpty(orderEntity.getBrand_name())) {
                        holder.model_tv.setText("维修方案：" + orderEntity.getProblem_name());
                        holder.problem_tv.setText("故障原因：" + orderEntity.getType_name());
                        holder.fault_tv.setVisibility(View.GONE);
                    } else {
                        // The colour is appended as a third part only when it is not empty. For
                        // example, brand A, model B and no colour give "A|B".
                        if (TextUtils.isEmpty(orderEntity.getColour())) {
                            holder.model_tv.setText("维修机器：" + orderEntity.getBrand_name() + "|" + orderEntity.getModel_name());
                        } else {
                            holder.model_tv.setText("维修机器：" + orderEntity.getBrand_name() + "|" + orderEntity.getModel_name() + "|" + orderEntity.getColour());
                        }
                        holder.problem_tv.setText("维修方案：" + orderEntity.getProblem_name());
                        holder.fault_tv.setText("故障原因：" + orderEntity.getType_name());
                        holder.fault_tv.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (TextUtils.isEmpty(orderEntity.getBrand_name())) {
                        holder.model_tv.setText("维修方案：" + orderEntity.getProblem_name());
                        holder.problem_tv.setText("故障原因：" + orderEntity.getType_name());
                        holder.fault_tv.setVisibility(View.GONE);
                    } else {
                        if (TextUtils.isEmpty(orderEntity.getColour())) {
                            holder.model_tv.setText("维修机器：" + orderEntity.getBrand_name() + "|" + orderEntity.getModel_name());
                        } else {
                            holder.model_tv.setText("维修机器：" + orderEntity.getBrand_name() + "|" + orderEntity.getModel_name() + "|" + orderEntity.getColour());
                        }
                        holder.problem_tv.setText("维修方案：" + orderEntity.getProblem_name());
                        holder.fault_tv.setText("故障原因：" + orderEntity.getType_name());
                        holder.fault_tv.setVisibility(View.VISIBLE);
                    }

                }
                // The visit-time line is shown only for method "0" orders. The other branch hides
                // it again for recycled rows.
                holder.door_time_tv.setVisibility(View.VISIBLE);
                holder.door_time_tv.setText("上门时间：" + orderEntity.getDoor_time());
                // An empty label from ProblemUtil hides the left button. Its colors are still set
                // below, and the click listener is still attached.
                String leftName = ProblemUtil.ServiceType1.getLeftName(orderStatus, orderEntity.getIs_evaluate());
                if (TextUtils.isEmpty(leftName)) {
                    holder.left_tv.setVisibility(View.GONE);
                } else {
                    holder.left_tv.setVisibility(View.VISIBLE);
                    holder.left_tv.setText(leftName);
                }
                // Unlike the ServiceType2 calls, the left button's text color and background also
                // depend on door_time.
                holder.left_tv.setTextColor(ContextCompat.getColor(OrderListActivity.this, ProblemUtil.ServiceType1.getLeftColor(orderStatus, orderEntity.getIs_evaluate(), door_time)));
                holder.left_tv.setBackgroundResource(ProblemUtil.ServiceType1.getLeftBackgroundId(orderStatus, orderEntity.getIs_evaluate(), door_time));
                // The right button's label depends on whether the advance amount has been paid,
                // through is_advance.
                String rightName = ProblemUtil.ServiceType1.getRightName(orderStatus, orderEntity.getIs_advance());
                if (TextUtils.isEmpty(rightName)) {
                    holder.right_tv.setVisibility(View.GONE);
                } else {
                    holder.right_tv.setVisibility(View.VISIBLE);
                    holder.right_tv.setText(rightName);
                }

                // The left button's action depends on order_status, which was read once when the
                // row was bound. A status 0 or 1 tap compares door_time with the current clock at
                // the moment of the tap.
                holder.left_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (orderStatus) {
                            // Status 0 chooses one of three cancel dialogs by how much time is
                            // left before the visit. A later tier cannot offer a refund, and the
                            // third tier cannot offer a time change.
                            case 0:
                                // 按距上门时间的长短给出不同的取消提示
                                if (door_time - System.currentTimeMillis() > 60 * 60 * 1000) {
                                    final BaseDialog cancelOrderDialog = new BaseDialog(OrderListActivity.this);
                                    cancelOrderDialog.setCloseVisibility(View.VISIBLE);
                                    cancelOrderDialog.setmContentTv("亲爱的用户，\n您是否需要更改预约时间？\n如果取消订单，预约金将于三个工作日内退还给您。");
                                    cancelOrderDialog.setmLeftText("修改时间");
                                    cancelOrderDialog.setmRightText("确定取消");
                                    cancelOrderDialog.setmContentGravity(Gravity.LEFT);
                                    // is_change of 0 means the time has not been changed yet. The
                                    // "修改时间" label is colored to show whether it can be used.
                                    if (orderEntity.getIs_change() == 0) {
                                        cancelOrderDialog.getmLeftTv().setTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.color_333333));
                                    } else {
                                        cancelOrderDialog.getmLeftTv().setTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.color_word5));
                                    }
                                    // Choosing "change time" closes this dialog. The date picker
                                    // opens only while is_change is 0, so otherwise the tap just
                                    // closes it.
                                    cancelOrderDialog.setLeftOnClick(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            cancelOrderDialog.dismiss();
                                            if (orderEntity.getIs_change() == 0) {
                                                final DateSelectDialog dateSelectDialog = new DateSelectDialog(OrderListActivity.this);
                                                dateSelectDialog.setLeftOnClick(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        // orderEntity is the object captured at bind time,
                                                        // so this check sees the same is_change value as the
                                                        // one above until the list is reloaded.
                                                        if (orderEntity.getIs_change() == 0) {
                                                            // This local shadows the outer door_time. The
                                                            // picker's milliseconds are divided by 1000 and sent
                                                            // as a whole number of seconds, so 5,000 ms is sent
                                                            // as "5".
                                                            long door_time = dateSelectDialog.getSelectTime();
                                                            dateSelectDialog.dismiss();
                                                            // The reply comes back through opertion() as
                                                            // REPAIR_CHANGE_DOOR_TIME, which reloads the list on
                                                            // success.
                                                            maintainOpertion.repair_change_door_time(orderEntity.getId(), door_time / 1000 + "");
                                                        }
                                                    }
                                                });
                                                dateSelectDialog.show();
                                            }
                                        }
                                    });
                                    // Cancelling takes two steps: this dialog opens a separate
                                    // yes/no confirmation, and only its "是" button sends the
                                    // request.
                                    cancelOrderDialog.setmRightTvOnClick(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            cancelOrderDialog.dismiss();
                                            final BaseDialog baseDialog = new BaseDialog(OrderListActivity.this);
                                            baseDialog.setmContentTv("是否确定取消订单");
                                            baseDialog.setmLeftText("是");
                                            baseDialog.setmRightText("否");
                                            baseDialog.setLeftOnClick(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    baseDialog.dismiss();
                                                    // The cancel reply comes back through opertion() as
                                                    // REPAIR_CANCEL_ORDER.
                                                    maintainOpertion.repair_cancel_order(orderEntity.getId());
                                                }
                                            });
                                            baseDialog.setmRightTvOnClick(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    baseDialog.dismiss();
                                                }
                                            });
                                            baseDialog.show();

                                        }
                                    });
                                    cancelOrderDialog.show();
                                } else if (door_time - System.currentTimeMillis() > 30 * 60 * 1000 && orderEntity.getIs_change() == 0) {
                                    final BaseDialog cancelOrderDialog = new BaseDialog(OrderListActivity.this);
                                    cancelOrderDialog.setCloseVisibility(View.VISIBLE);
                                    cancelOrderDialog.setmContentTv("亲爱的用户，\n工程师已整装待发，为保障工程师的时间效益，此时取消订单，您已支付的预约金将不予退还。\n\n您可以选择免费修改一次预约时间。");
                                    cancelOrderDialog.setmLeftText("修改时间");
                                    cancelOrderDialog.setmRightText("确定取消");
                                    cancelOrderDialog.setmContentGravity(Gravity.LEFT);
                                    // The tier condition already requires is_change to be 0, so
                                    // this check always picks the first color.
                                    if (orderEntity.getIs_change() == 0) {
                                        cancelOrderDialog.getmLeftTv().setTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.color_333333));
                                    } else {
                                        cancelOrderDialog.getmLeftTv().setTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.color_word5));
                                    }
                                    cancelOrderDialog.setLeftOnClick(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            cancelOrderDialog.dismiss();
                                            if (orderEntity.getIs_change() == 0) {
                                                final DateSelectDialog dateSelectDialog = new DateSelectDialog(OrderListActivity.this);
                                                dateSelectDialog.setLeftOnClick(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        if (orderEntity.getIs_change() == 0) {
                                                            long door_time = dateSelectDialog.getSelectTime();
                                                            dateSelectDialog.dismiss();
                                                            maintainOpertion.repair_change_door_time(orderEntity.getId(), door_time / 1000 + "");
                                                        }
                                                    }
                                                });
                                                dateSelectDialog.show();
                                            }
                                        }
                                    });
                                    cancelOrderDialog.setmRightTvOnClick(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            cancelOrderDialog.dismiss();
                                            final BaseDialog baseDialog = new BaseDialog(OrderListActivity.this);
                                            baseDialog.setmContentTv("是否确定取消订单");
                                            baseDialog.setmLeftText("是");
                                            baseDialog.setmRightText("否");
                                            baseDialog.setLeftOnClick(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    baseDialog.dismiss();
                                                    maintainOpertion.repair_cancel_order(orderEntity.getId());
                                                }
                                            });
                                            baseDialog.setmRightTvOnClick(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    baseDialog.dismiss();
                                                }
                                            });
                                            baseDialog.show();

                                        }
                                    });
                                    cancelOrderDialog.show();
                                } else {
                                    // The last tier covers 30 minutes or less, an order whose time
                                    // was already changed with an hour or less left, and an order
                                    // whose door_time parse failed. Only the cancel action is set
                                    // up here, and the message says the advance is not refunded.
                                    final BaseDialog cancelOrderDialog = new BaseDialog(OrderListActivity.this);
                                    cancelOrderDialog.setCloseVisibility(View.VISIBLE);
                                    cancelOrderDialog.setmContentTv("亲爱的用户，\n工程师已坐灰机奔向您，为保障工程师的时间效益，此时取消订单，您已支付的预约金将不予退还。");
                                    cancelOrderDialog.setmRightText("确定取消");
                                    cancelOrderDialog.setmContentGravity(Gravity.LEFT);
                                    // This sets a color on the left label even though this dialog
                                    // gives that label no text or listener.
                                    if (orderEntity.getIs_change() == 0) {
                                        cancelOrderDialog.getmLeftTv().setTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.color_333333));
                                    } else {
                                        cancelOrderDialog.getmLeftTv().setTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.color_word5));
                                    }
                                    cancelOrderDialog.setmRightTvOnClick(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            cancelOrderDialog.dismiss();
                                            final BaseDialog baseDialog = new BaseDialog(OrderListActivity.this);
                                            baseDialog.setmContentTv("是否确定取消订单");
                                            baseDialog.setmLeftText("是");
                                            baseDialog.setmRightText("否");
                                            baseDialog.setLeftOnClick(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    baseDialog.dismiss();
                                                    maintainOpertion.repair_cancel_order(orderEntity.getId());
                                                }
                                            });
                                            baseDialog.setmRightTvOnClick(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    baseDialog.dismiss();
                                                }
                                            });
                                            baseDialog.show();
                                        }
                                    });
                                    cancelOrderDialog.show();
                                }
                                break;
                            // Status 1 offers cancel dialogs only when more than 30 minutes are
                            // left and the time is unchanged, or when more than an hour is left
                            // and the time was already changed. Any other case does nothing when
                            // tapped.
                            case 1:
                                if (orderEntity.getIs_change() == 0) {
                                    //未申请过更改订单时间
                                    if (door_time - System.currentTimeMillis() > 1000 * 60 * 60) {
                                        final BaseDialog cancelOrderDialog = new BaseDialog(OrderListActivity.this);
                                        cancelOrderDialog.setmContentTv("亲爱的用户，\n工程师已整装待发，为保障工程师的时间效益，此时取消订单，您已支付的预约金将不予退还。\n\n您可以选择免费修改一次预约时间");
                                        cancelOrderDialog.setmLeftText("修改时间");
                                        cancelOrderDialog.setmRightText("确定取消");
                                        cancelOrderDialog.setCloseVisibility(View.VISIBLE);
                                        cancelOrderDialog.setmContentGravity(Gravity.LEFT);
                                        if (orderEntity.getIs_change() == 0) {
                                            cancelOrderDialog.getmLeftTv().setTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.color_333333));
                                        } else {
                                            cancelOrderDialog.getmLeftTv().setTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.color_word5));
                                        }
                                        cancelOrderDialog.setLeftOnClick(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                cancelOrderDialog.dismiss();
                                                if (orderEntity.getIs_change() == 0) {
                                                    final DateSelectDialog dateSelectDialog = new DateSelectDialog(OrderListActivity.this);
                                                    dateSelectDialog.setLeftOnClick(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            if (orderEntity.getIs_change() == 0) {
                                                                long door_time = dateSelectDialog.getSelectTime();
                                                                dateSelectDialog.dismiss();
                                                                maintainOpertion.repair_change_door_time(orderEntity.getId(), door_time / 1000 + "");
                                                            }
                                                        }
                                                    });
                                                    dateSelectDialog.show();
                                                }

                                            }
                                        });
                                        cancelOrderDialog.setmRightTvOnClick(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                cancelOrderDialog.dismiss();
                                                final BaseDialog baseDialog = new BaseDialog(OrderListActivity.this);
                                                baseDialog.setmContentTv("是否确定取消订单");
                                                baseDialog.setmLeftText("是");
                                                baseDialog.setmRightText("否");
                                                baseDialog.setLeftOnClick(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        baseDialog.dismiss();
                                                        maintainOpertion.repair_cancel_order(orderEntity.getId());
                                                    }
                                                });
                                                baseDialog.setmRightTvOnClick(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        baseDialog.dismiss();
                                                    }
                                                });
                                                baseDialog.show();

                                            }
                                        });
                                        cancelOrderDialog.show();
                                    } else if (door_time - System.currentTimeMillis() > 1000 * 60 * 30) {
                                        final BaseDialog cancelOrderDialog = new BaseDialog(OrderListActivity.this);
                                        cancelOrderDialog.setmContentTv("亲爱的用户，\n工程师已整装待发，为保障工程师的时间效益，此时取消订单，您已支付的预约金将不予退还。\n\n您可以选择免费修改一次预约时间");
                                        cancelOrderDialog.setmLeftText("修改时间");
                                        cancelOrderDialog.setmRightText("确定取消");
                                        cancelOrderDialog.setCloseVisibility(View.VISIBLE);
                                        cancelOrderDialog.setmContentGravity(Gravity.LEFT);
                                        if (orderEntity.getIs_change() == 0) {
                                            cancelOrderDialog.getmLeftTv().setTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.color_333333));
                                        } else {
                                            cancelOrderDialog.getmLeftTv().setTextColor(ContextCompat.getColor(OrderListActivity.this, R.color.color_word5));
                                        }
                                        cancelOrderDialog.setLeftOnClick(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                cancelOrderDialog.dismiss();
                                                if (orderEntity.getIs_change() == 0) {
                                                    final DateSelectDialog dateSelectDialog = new DateSelectDialog(OrderListActivity.this);
                                                    dateSelectDialog.setLeftOnClick(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            if (orderEntity.getIs_change() == 0) {
                                                                long door_time = dateSelectDialog.getSelectTime();
                                                                dateSelectDialog.dismiss();
                                                                maintainOpertion.repair_change_door_time(orderEntity.getId(), door_time / 1000 + "");
                                                            }
                                                        }
                                                    });
                                                    dateSelectDialog.show();
                                                }
                                            }
                                        });
                                        cancelOrderDialog.setmRightTvOnClick(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                cancelOrderDialog.dismiss();
                                                final BaseDialog baseDialog = new BaseDialog(OrderListActivity.this);
                                                baseDialog.setmContentTv("是否确定取消订单");
                                                baseDialog.setmLeftText("是");
                                                baseDialog.setmRightText("否");
                                                baseDialog.setLeftOnClick(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        baseDialog.dismiss();
                                                        maintainOpertion.repair_cancel_order(orderEntity.getId());
                                                    }
                                                });
                                                baseDialog.setmRightTvOnClick(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        baseDialog.dismiss();
                                                    }
                                                });
                                                baseDialog.show();

                                            }
                                        });
                                        cancelOrderDialog.show();
                                    }
                                } else if (door_time - System.currentTimeMillis() > 1000 * 60 * 60) {
                                    //已修改过预约时间，只能取消订单
                                    final BaseDialog cancelOrderDialog = new BaseDialog(OrderListActivity.this);
                                    cancelOrderDialog.setmContentTv("亲爱的用户，\n工程师已坐灰机奔向您，为保障工程师的时间效益，此时取消订单，您已支付的预约金将不予退还。");
                                    cancelOrderDialog.setmRightText("确认取消");
                                    cancelOrderDialog.setCloseVisibility(View.VISIBLE);
                                    cancelOrderDialog.setmContentGravity(Gravity.LEFT);
                                    cancelOrderDialog.setmRightTvOnClick(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            cancelOrderDialog.dismiss();
                                            final BaseDialog baseDialog = new BaseDialog(OrderListActivity.this);
                                            baseDialog.setmContentTv("是否确定取消订单");
                                            baseDialog.setmLeftText("是");
                                            baseDialog.setmRightText("否");
                                            baseDialog.setLeftOnClick(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    baseDialog.dismiss();
                                                    maintainOpertion.repair_cancel_order(orderEntity.getId());
                                                }
                                            });
                                            baseDialog.setmRightTvOnClick(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    baseDialog.dismiss();
                                                }
                                            });
                                            baseDialog.show();
                                        }
                                    });
                                    cancelOrderDialog.show();
                                }
                                break;
                            case 2:
                            // Statuses 2 and 3 send the user to the detail screen, the same as
                            // tapping the row.
                            case 3:
                                //去订单详情界面
                                Intent intent = new Intent(OrderListActivity.this, OrderDetailActivity.class);
                                intent.putExtra("orderId", orderEntity.getId());
                                intent.putExtra("type", orderEntity.getType());
                                startActivity(intent);
                                break;
                            case 4:
                                //未评价时去评价
                                if (orderEntity.getIs_evaluate() == 0) {
                                    Intent intent1 = new Intent(OrderListActivity.this, PublishCommentActivity.class);
                                    intent1.putExtra("order_id", orderEntity.getId());
                                    startActivity(intent1);
                                }
                                break;
                        }
                    }
                });
                // The right button pays either the advance (status 0) or the total (status 3).
                // Other statuses do nothing here.
                holder.right_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (orderStatus) {
                            case 0:
                                //未交预约金：去支付
                                if (orderEntity.getIs_advance() == 0) {
                                    // The advance is paid only while is_advance is 0. isYuer is
                                    // false, so the balance option is not offered. A non-numeric
                                    // amount throws NumberFormatException.
                                    selectPay(Double.parseDouble(orderEntity.getAdvance_amount()), orderEntity, false);
                                }

                                break;
                            case 3:
                                //支付订单总额
                                selectPay(Double.parseDouble(orderEntity.getTotal_amount()), orderEntity, true);
                                break;
                        }
                    }
                });
            } else {
                // Rows whose method is not "0". The fields are laid out as in the branch above,
                // but the status rules come from ServiceType2.
                if ("1".equals(orderEntity.getType())) {
                    if (TextUtils.isEmpty(orderEntity.getBrand_name())) {
                        holder.model_tv.setText("维修方案：" + orderEntity.getProblem_name());
                        holder.problem_tv.setText("故障原因：" + orderEntity.getType_name());
                        holder.fault_tv.setVisibility(View.GONE);
                    } else {
                        if (TextUtils.isEmpty(orderEntity.getColour())) {
                            holder.model_tv.setText("维修机器：" + orderEntity.getBrand_name() + "|" + orderEntity.getModel_name());
                        } else {
                            holder.model_tv.setText("维修机器：" + orderEntity.getBrand_name() + "|" + orderEntity.getModel_name() + "|" + orderEntity.getColour());
                        }
                        holder.problem_tv.setText("维修方案：" + orderEntity.getProblem_name());
                        holder.fault_tv.setText("故障原因：" + orderEntity.getType_name());
                        holder.fault_tv.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (TextUtils.isEmpty(orderEntity.getBrand_name())) {
                        holder.model_tv.setText("维修方案：" + orderEntity.getProblem_name());
                        holder.problem_tv.setText("故障原因：" + orderEntity.getType_name());
                        holder.fault_tv.setVisibility(View.GONE);
                    } else {
                        if (TextUtils.isEmpty(orderEntity.getColour())) {
                            holder.model_tv.setText("维修机器：" + orderEntity.getBrand_name() + "|" + orderEntity.getModel_name());
                        } else {
                            holder.model_tv.setText("维修机器：" + orderEntity.getBrand_name() + "|" + orderEntity.getModel_name() + "|" + orderEntity.getColour());
                        }
                        holder.problem_tv.setText("维修方案：" + orderEntity.getProblem_name());
                        holder.fault_tv.setText("故障原因：" + orderEntity.getType_name());
                        holder.fault_tv.setVisibility(View.VISIBLE);
                    }

                }
                // Hidden here because a recycled holder may have shown it for a method "0" order.
                holder.door_time_tv.setVisibility(View.GONE);
                String leftName = ProblemUtil.ServiceType2.getLeftName(orderStatus, orderEntity.getIs_evaluate());
                if (TextUtils.isEmpty(leftName)) {
                    holder.left_tv.setVisibility(View.GONE);
                } else {
                    holder.left_tv.setVisibility(View.VISIBLE);
                    holder.left_tv.setText(leftName);
                }
                // The ServiceType2 color and background depend only on status and is_evaluate,
                // with no time input.
                holder.left_tv.setBackgroundResource(ProblemUtil.ServiceType2.getLeftBackgroundId(orderStatus, orderEntity.getIs_evaluate()));
                holder.left_tv.setTextColor(ContextCompat.getColor(OrderListActivity.this, ProblemUtil.ServiceType2.getLeftColor(orderStatus, orderEntity.getIs_evaluate())));
                // The right label depends on status alone. An empty result hides the button.
                String rightName = ProblemUtil.ServiceType2.getRightName(orderStatus);
                if (TextUtils.isEmpty(rightName)) {
                    holder.right_tv.setVisibility(View.GONE);
                } else {
                    holder.right_tv.setVisibility(View.VISIBLE);
                    holder.right_tv.setText(rightName);
                }
                holder.left_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Actions for method values other than "0", keyed by status.
                        switch (orderStatus) {
                            case 0:
                                //取消订单
                                final BaseDialog cancelOrderDialog = new BaseDialog(OrderListActivity.this);
                                cancelOrderDialog.setmContentTv("您是否取消当前订单？（若您已支付上门费用，取消订单后，系统将于7个工作日内自动为您退款）");
                                cancelOrderDialog.setmLeftText("我点错了");
                                cancelOrderDialog.setmRightText("取消订单");
                                // "我点错了" only closes the dialog.
                                cancelOrderDialog.setLeftOnClick(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        cancelOrderDialog.dismiss();
                                    }
                                });
                                cancelOrderDialog.setmRightTvOnClick(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        cancelOrderDialog.dismiss();
                                        final BaseDialog baseDialog = new BaseDialog(OrderListActivity.this);
                                        baseDialog.setmContentTv("是否确定取消订单");
                                        baseDialog.setmLeftText("是");
                                        baseDialog.setmRightText("否");
                                        baseDialog.setLeftOnClick(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                baseDialog.dismiss();
                                                // The reply comes back through opertion() as
                                                // REPAIR_CANCEL_ORDER, which reloads the list on
                                                // success.
                                                maintainOpertion.repair_cancel_order(orderEntity.getId());
                                            }
                                        });
                                        baseDialog.setmRightTvOnClick(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                baseDialog.dismiss();

                                            }
                                        });
                                        baseDialog.show();

                                    }
                                });
                                cancelOrderDialog.show();
                                break;
                            case 1:
                                //去物流详情页面
                                Intent intent1 = new Intent(OrderListActivity.this, LogisticsActivity.class);
                                intent1.putExtra("order_id", orderEntity.getId());
                                startActivity(intent1);
                                break;
                            case 4:
                                //去物流详情页面
                                Intent intent = new Intent(OrderListActivity.this, LogisticsActivity.class);
                                intent.putExtra("order_id", orderEntity.getId());
                                startActivity(intent);
                                break;
                            case 2:
                            // Statuses 2 and 3 open the order detail screen.
                            case 3:
                                //去订单详情页面
                                Intent intent2 = new Intent(OrderListActivity.this, OrderDetailActivity.class);
                                intent2.putExtra("orderId", orderEntity.getId());
                                intent2.putExtra("type", orderEntity.getType());
                                startActivity(intent2);
                                break;
                            case 5:
                                //将订单状态改为6
                                ConnUtils.get("https://api.example/index.php/api/repair/change_order_status?status=6&order_id=" + orderEntity.getId() + "&user_id=" + SharePreferenceUtils.getUserId(OrderListActivity.this), mHandler, 0);
                                break;
                            case 6:
                                // Status 6 opens the comment screen only while is_evaluate is 0.
                                if (orderEntity.getIs_evaluate() == 0) {
                                    //去评论页面
                                    Intent intent3 = new Intent(OrderListActivity.this, PublishCommentActivity.class);
                                    intent3.putExtra("order_id", orderEntity.getId());
                                    startActivity(intent3);
                                }
                                break;
                        }
                    }
                });
                holder.right_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Right-button actions for these orders: enter a shipping number, advance
                        // from status 4 to 5, or pay the total.
                        switch (orderStatus) {
                            case 0:
                                //填写快递单号
                                ExpressNumberDialog expressNumberDialog = new ExpressNumberDialog(OrderListActivity.this, shippingEntities, new ExpressNumberDialog.InitCallBack() {
                                    @Override
                                    public void onComplete(boolean b) {
                                        maintainOpertion.repair_my_order(SharePreferenceUtils.getUserId(OrderListActivity.this) + "");
                                    }
                                });
                                // The dialog needs the order id before it is shown.
                                expressNumberDialog.setOrder_id(orderEntity.getId());
                                expressNumberDialog.show();
                                break;
                            case 4:
                                //将订单状态改为5
                                ConnUtils.get("https://api.example/index.php/api/repair/change_order_status?status=5&order_id=" + orderEntity.getId() + "&user_id=" + SharePreferenceUtils.getUserId(OrderListActivity.this), mHandler, 0);
                                break;
                            case 2:
                                //支付订单总额
                                selectPay(Double.parseDouble(orderEntity.getTotal_amount()), orderEntity, true);
                                break;
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return orderEntities.size();
        }
    }

    /**
     * Looks up the nine row views once per inflated item, so binding does not search the view tree
     * again.
     */
    private class OrderViewHodler extends RecyclerView.ViewHolder {
        private TextView order_code_tv, status_tv, model_tv
                , problem_tv, fault_tv, price_tv, left_tv, right_tv, door_time_tv;

        public OrderViewHodler(View itemView) {
            super(itemView);
            order_code_tv = itemView.findViewById(R.id.order_code_tv);
            status_tv = itemView.findViewById(R.id.status_tv);
            model_tv = itemView.findViewById(R.id.model_tv);
            problem_tv = itemView.findViewById(R.id.problem_tv);
            fault_tv = itemView.findViewById(R.id.fault_tv);
            price_tv = itemView.findViewById(R.id.price_tv);
            left_tv = itemView.findViewById(R.id.left_tv);
            right_tv = itemView.findViewById(R.id.right_tv);
            door_time_tv = itemView.findViewById(R.id.door_time_tv);
        }
    }

    /**
     * Shows a dialog of payment choices for one order. Options are added in a fixed order, so list
     * positions 0 to 3 match the branches in the click handler below. isYuer adds the balance
     * option as position 3. price is the amount as a decimal number and is sent as that amount
     * times 100.
     */
    private void selectPay(final double price, final OrderEntity orderEntity, boolean isYuer) {
        List<Integer> imgFrom = new ArrayList<>();
        imgFrom.add(R.string.myOrder_alpay);
        imgFrom.add(R.string.myOrder_wechat);
        imgFrom.add(R.string.myOrder_yinLian);
        // When false, the list has only three entries, so position 3 can never be clicked.
        if (isYuer) {
            imgFrom.add(R.string.myOrder_balance);
        }
        // Inflated with no parent because the view is handed to AlertDialog.Builder.setView below.
        View vv = getLayoutInflater().inflate(R.layout.img_select_from, null,false);
        RecyclerView selectFrom = vv.findViewById(R.id.rv_img_select_form);
        selectFrom.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL,false));
        selectFrom.addItemDecoration(new MyItemDecoration(this, OrientationHelper.VERTICAL));
        ImgSelectFromAdapter mImgSelectFromAdapter = new ImgSelectFromAdapter(this, imgFrom);
        selectFrom.setAdapter(mImgSelectFromAdapter);
        mImgSelectFromAdapter.setOnItemClickListener(new ImgSelectFromAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Saved before the request goes out, because handler case 2 needs the chosen
                // position to pick the PayUtils channel when the reply arrives.
                paySelect = position;
                // Positions 0 and 2 post to the same payment endpoint and differ only in their
                // channel value. Math.round(price * 100) turns 12.5 into 1250, and 0.1 into 10
                // even though 0.1 * 100 is not exact. Position 1 only shows a toast saying this
                // method is closed. Position 3 posts to the balance endpoint with code 5.
                if (position == 0) {
                    // 支付宝支付
                    ConnUtils.post(
                            "https://api.example/index.php/api/payment/upacp",
                            "&orderno="+orderEntity.getOrder_sn()
                                    + "&amount=" + Math.round(price * 100)
                                    + "&channel=alipay",
                            mHandler, 2);
                } else if (position == 1) {
                    // 微信支付
                    Toast.makeText(OrderListActivity.this, "微信支付暂时关闭，请选择其他方式支付", Toast.LENGTH_SHORT).show();
                } else if (position == 2) {
                    // 银联
                    ConnUtils.post(
                            "https://api.example/index.php/api/payment/upacp",
                            "&orderno="+orderEntity.getOrder_sn()
                                    + "&amount=" + Math.round(price * 100)
                                    + "&channel=upacp",
                            mHandler, 2);
                } else if (position == 3) {
                    // 余额支付
                    ConnUtils.post(
                            "https://api.example/index.php/api/repair/balance_order",
                            "&order_id=" + orderEntity.getId() +
                                    "&user_id=" + SharePreferenceUtils.getUserId(
                                    OrderListActivity.this),
                            mHandler, 5);
                }
                // Runs after every choice, including the closed option at position 1, so the
                // dialog always closes once an item is tapped. Clearing the field stops a later
                // click from cancelling it twice.
                if (dialog != null) {
                    dialog.cancel();
                    dialog = null;
                }
            }
        });
        // builder.show() both displays the dialog and returns it, which is how the click handler
        // above can close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(vv);
        dialog = builder.show();
    }

    @Override
    public void opertion(Message msg) {
        switch (msg.what) {
            case MaintainOpertion.REPAIR_MY_ORDER:
                // An anonymous TypeToken subclass keeps the generic type
                // HttpResult<List<OrderEntity>>, which Gson needs to build typed OrderEntity
                // items.
                Type type = new TypeToken<HttpResult<List<OrderEntity>>>() {
                }.getType();
                HttpResult<List<OrderEntity>> result = new Gson().fromJson((String) msg.obj, type);
                if (result.getStatus() == 1) {
                    List<OrderEntity> list = result.getResult();
                    // A null result list leaves the current rows and the no-data label as they
                    // were.
                    if (list != null) {
                        // The no-data label is shown only for an empty list. For example, 0 orders
                        // shows it and 3 orders hides it.
                        findViewById(R.id.nodata_tv).setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
                        // The list is fully replaced on each load, not merged, so the rows always
                        // match the latest server reply.
                        adapter.orderEntities.clear();
                        adapter.orderEntities.addAll(result.getResult());
                        adapter.notifyDataSetChanged();
                    }
                    // The shipping list is read from the same raw reply a second time, through
                    // org.json, under its shippingList key.
                    Type type2 = new TypeToken<List<ShippingEntity>>() {
                    }.getType();
                    try {
                        // optString returns an empty string when the key is missing, so a reply
                        // without shippingList does not throw here.
                        shippingEntities = new Gson().fromJson(new JSONObject(msg.obj.toString()).optString("shippingList"), type2);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A list reply with a status other than 1 shows a generic error toast and
                    // keeps the old rows.
                    Toast.makeText(this, "操作异常", Toast.LENGTH_SHORT).show();
                }
                break;
            case MaintainOpertion.REPAIR_CANCEL_ORDER:
                HttpResult result12 = new Gson().fromJson((String) msg.obj, HttpResult.class);
                // A successful cancel reloads the list. The server's message is shown whatever the
                // outcome.
                if (result12.getStatus() == 1) {
                    maintainOpertion.repair_my_order(SharePreferenceUtils.getUserId(this) + "");
                }
                Toast.makeText(this, result12.getMsg(), Toast.LENGTH_SHORT).show();
                break;
            case MaintainOpertion.REPAIR_CHANGE_DOOR_TIME:
                HttpResult httpResult = new Gson().fromJson((String) msg.obj, HttpResult.class);
                // A successful time change reloads the list, which brings a new is_change value
                // into the rows. The server's message is shown either way.
                if (httpResult.getStatus() == 1) {
                    maintainOpertion.repair_my_order(SharePreferenceUtils.getUserId(this) + "");
                }
                Toast.makeText(this, httpResult.getMsg(), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onResume() {
        // Reloads on every return to the screen, so results from the detail, comment, logistics
        // and payment screens opened from here show up in the list.
        super.onResume();
        maintainOpertion.repair_my_order(SharePreferenceUtils.getUserId(this) + "");
    }

    /**
     * Parses a date string with the given pattern and returns epoch milliseconds in the default
     * time zone. A ParseException is logged and 0 is returned. For example, a visit time in a
     * different format gives 0.
     */
    public static long getCustomLong(String time, String pattern) {
        // A new formatter is built on every call, so callers share no formatter state.
        SimpleDateFormat df = new SimpleDateFormat(pattern);
        long date = 0;
        try {
            date = df.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
}
