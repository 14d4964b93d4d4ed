/*
 * Shows one repair order. onCreate reads the order id and a type flag from the launching Intent,
 * wires up the views and asks MaintainOpertion for the order detail. The JSON reply comes back
 * through opertion, which parses it with Gson into orderDetailEntity and fills the labels and the
 * progress list. That parsed entity is the state onClick relies on: it can place a call to the
 * repair person only after a reply has been stored. LogisticsAdapter draws the order's repair
 * steps as a vertical timeline, and the activity replaces its list on each successful reply.
 */
package com.ixrazo.activity.maintain;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrazo.R;
import com.ixrazo.activity.maintain.entity.OrderDetailEntity;
import com.ixrazo.http.HttpResult;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class OrderDetailActivity extends AppCompatActivity implements MaintainOpertion.IOpertionCallback,View.OnClickListener {
    /**
     * Holds the "orderId" extra, which is passed unchanged to repair_order_detail, so a missing
     * extra sends null.
     */
    private String orderId;
    /**
     * Null until a successful detail reply arrives; onClick checks it before dialing.
     */
    private OrderDetailEntity orderDetailEntity;
    private RecyclerView recycleview;
    private TextView order_code_tv;
    private TextView model_tv;
    private TextView problem_tv;
    private TextView fault_tv;
    private TextView price_tv;
    private TextView type_tv;
    private TextView info_tv;
    private TextView date_tv;
    private TextView address_tv;
    private TextView desc_tv;
    private TextView nodata_tv;
    private TextView status_tv;
    private LogisticsAdapter adapter;
    private MaintainOpertion maintainOpertion;
    /**
     * Holds the "type" extra. Only the string "1" adds the total price to the display; any other
     * value or null leaves price_tv as laid out.
     */
    private String typeData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_maintain);
        orderId = getIntent().getStringExtra("orderId");
        typeData = getIntent().getStringExtra("type");
        recycleview = (RecyclerView) findViewById(R.id.recycleview);
        // Vertical manager with scrolling switched off, so the list never scrolls within itself
        // and shows its items at full length.
        recycleview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        adapter = new LogisticsAdapter(this);
        recycleview.setAdapter(adapter);
        order_code_tv = (TextView) findViewById(R.id.order_code_tv);
        model_tv = (TextView) findViewById(R.id.model_tv);
        problem_tv = (TextView) findViewById(R.id.problem_tv);
        fault_tv = (TextView) findViewById(R.id.fault_tv);
        price_tv = (TextView) findViewById(R.id.price_tv);
        type_tv = (TextView) findViewById(R.id.type_tv);
        info_tv = (TextView) findViewById(R.id.info_tv);
        date_tv = (TextView) findViewById(R.id.date_tv);
        address_tv = (TextView) findViewById(R.id.address_tv);
        desc_tv = (TextView) findViewById(R.id.desc_tv);
        status_tv = (TextView) findViewById(R.id.status_tv);
        nodata_tv = (TextView) findViewById(R.id.nodata_tv);
        // The activity is both context and callback, so the detail reply arrives in opertion. The
        // request is sent only after every view field is assigned, because the reply writes to
        // them.
        maintainOpertion = new MaintainOpertion(this, this);
        maintainOpertion.repair_order_detail(orderId);
        findViewById(R.id.info_tv).setOnClickListener(this);
        findViewById(R.id.backup).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the helper built in onCreate; the null check covers a destroy that happens
        // before it was assigned.
        if (maintainOpertion != null) {
            maintainOpertion.destroy();
        }
    }

    @Override
    public void opertion(Message msg) {
        switch (msg.what) {
            case MaintainOpertion.REPAIR_ORDER_DETAIL:
                Type type = new TypeToken<HttpResult<OrderDetailEntity>>() {
                }.getType();
                HttpResult<OrderDetailEntity> result = new Gson().fromJson((String) msg.obj, type);
                // Status 1 means success; any other status leaves every view as it was and shows a
                // short toast.
                if (result.getStatus() == 1) {
                    orderDetailEntity = result.getResult();
                    status_tv.setText(orderDetailEntity.getOrder_status_value());
                    if ("1".equals(typeData)) {
                        price_tv.setText("¥" + orderDetailEntity.getTotal_amount());
                        // With no brand name, the order describes a plan rather than a device:
                        // model_tv and problem_tv take the plan and the reason, and fault_tv is
                        // hidden. With a brand, model_tv joins brand, model and, if present,
                        // colour with "|" (brand A, model B, colour C gives A|B|C), and fault_tv
                        // shows the reason.
                        if (TextUtils.isEmpty(orderDetailEntity.getBrand_name())) {
                            model_tv.setText("维修方案：" + orderDetailEntity.getProblem_name());
                            problem_tv.setText("故障原因：" + orderDetailEntity.getType_name());
                            fault_tv.setVisibility(View.GONE);
                        } else {
                            if (TextUtils.isEmpty(orderDetailEntity.getColour())) {
                                model_tv.setText("维修机器：" + orderDetailEntity.getBrand_name() + "|" + orderDetailEntity.getModel_name());
                            } else {
                                model_tv.setText("维修机器：" + orderDetailEntity.getBrand_name() + "|" + orderDetailEntity.getModel_name() + "|" + orderDetailEntity.getColour());
                            }
                            problem_tv.setText("维修方案：" + orderDetailEntity.getProblem_name());
                            fault_tv.setText("故障原因：" + orderDetailEntity.getType_name());
                            fault_tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (TextUtils.isEmpty(orderDetailEntity.getBrand_name())) {
                            model_tv.setText("维修方案：" + orderDetailEntity.getProblem_name());
                            problem_tv.setText("故障原因：" + orderDetailEntity.getType_name());
                            fault_tv.setVisibility(View.GONE);
                        } else {
                            if (TextUtils.isEmpty(orderDetailEntity.getColour())) {
                                model_tv.setText("维修机器：" + orderDetailEntity.getBrand_name() + "|" + orderDetailEntity.getModel_name());
                            } else {
                                model_tv.setText("维修机器：" + orderDetailEntity.getBrand_name() + "|" + orderDetailEntity.getModel_name() + "|" + orderDetailEntity.getColour());
                            }
                            problem_tv.setText("维修方案：" + orderDetailEntity.getProblem_name());
                            fault_tv.setText("故障原因：" + orderDetailEntity.getType_name());
                            fault_tv.setVisibility(View.VISIBLE);
                        }
                    }
                    order_code_tv.setText("订单号：" + orderDetailEntity.getOrder_sn());
                    // Method "0" is the on-site case; any other value, including null, is shown as
                    // mail-in.
                    type_tv.setText("0".equals(orderDetailEntity.getMethod()) ? "上门服务" : "快递寄修");
                    // Only on-site orders fill and show the visit time and address rows; for other
                    // methods those rows keep their layout visibility.
                    if ("0".equals(orderDetailEntity.getMethod())) {
                        date_tv.setText(orderDetailEntity.getDoor_time());
                        address_tv.setText(orderDetailEntity.getAddress());
                        findViewById(R.id.date_lly).setVisibility(View.VISIBLE);
                        findViewById(R.id.address_lly).setVisibility(View.VISIBLE);
                    }
                    // Name and phone must both be non-empty; otherwise info_tv keeps its existing
                    // text.
                    if (!TextUtils.isEmpty(orderDetailEntity.getRepair_person_name()) && !TextUtils.isEmpty(orderDetailEntity.getRepair_person_phone())) {
                        info_tv.setText(orderDetailEntity.getRepair_person_name() + " " + orderDetailEntity.getRepair_person_phone());
                    }
                    desc_tv.setText(TextUtils.isEmpty(orderDetailEntity.getRemark()) ? "" : orderDetailEntity.getRemark());
                    List<OrderDetailEntity.RepairListBean> data = orderDetailEntity.getRepair_list();
                    // A null or empty list leaves nodata_tv and any earlier entries untouched.
                    // Otherwise the adapter's list is cleared and then refilled, so a repeated
                    // reply does not duplicate steps.
                    if (data != null && data.size() > 0) {
                        nodata_tv.setVisibility(View.GONE);
                        adapter.data.clear();
                        adapter.data.addAll(data);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, "操作异常", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.info_tv:
                // Dials only when a stored reply has a phone number and CALL_PHONE is already
                // granted. No permission request is made here, so without the permission the tap
                // does nothing.
                if (orderDetailEntity != null && !TextUtils.isEmpty(orderDetailEntity.getRepair_person_phone())) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + orderDetailEntity.getRepair_person_phone()));
                        startActivity(intent);
                    }
                }
                break;
            case R.id.backup:
                finish();
                break;
        }
    }

    /**
     * Timeline of repair steps. Its data list is filled directly by opertion, which then calls
     * notifyDataSetChanged.
     */
    private class LogisticsAdapter extends RecyclerView.Adapter<LogisticsAdapter.MyViewHolder> {

        public List<OrderDetailEntity.RepairListBean> data = new ArrayList<>();
        private Context mContext;

        public LogisticsAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Casts the stored context to Activity to get its inflater, so the adapter must be
            // built with an Activity, as onCreate does.
            return new MyViewHolder(((Activity) mContext).getLayoutInflater()
                    .inflate(R.layout.item_logistice, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            OrderDetailEntity.RepairListBean dataBean = data.get(position);
            holder.mContentTv.setText(dataBean.getMsg());
            holder.mDateTv.setText(dataBean.getAdd_time());
            //第一条数据的样式显示
            if (position == 0) {
                // Item 0 gets the highlighted dot and every later item the gray one; three steps
                // give highlighted, gray, gray.
                holder.mCircleIv.setImageResource(R.drawable.maintain4);
            } else {
                holder.mCircleIv.setImageResource(R.drawable.ic_cycle_gray);

            }

            // The connecting line is hidden only under the last item: with three steps, positions
            // 0 and 1 show it and 2 does not. A single step is both highlighted and lineless.
            if (position == data.size() - 1) {
                holder.mLineView.setVisibility(View.GONE);
            } else {
                holder.mLineView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Holds the four views of item_logistice, looked up once per inflated row.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView mContentTv;
            private TextView mDateTv;
            private ImageView mCircleIv;
            private View mLineView;

            public MyViewHolder(View itemView) {
                super(itemView);
                mContentTv = (TextView) itemView.findViewById(R.id.content_tv);
                mDateTv = (TextView) itemView.findViewById(R.id.date_tv);
                mCircleIv = (ImageView) itemView.findViewById(R.id.circle_iv);
                mLineView = itemView.findViewById(R.id.line_v);
            }
        }
    }
}
