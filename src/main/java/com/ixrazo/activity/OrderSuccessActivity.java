/*
 * Shows the receipt of a paid or finished order passed in the Intent under "order": delivery,
 * address, goods list, prices, order number and pay time. Tapping a goods row opens the after-sale
 * screen for that item. The comment button opens the comment screen for a result, and
 * onActivityResult passes that result to this screen's caller and closes. The comment button is
 * hidden when the status code is FINISH.
 */
package com.ixrazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ixrazo.R;
import com.ixrazo.adapter.OrderSuccessAdapter;
import com.ixrazo.bean.OrderEntity;
import com.ixrazo.utils.DateFormatUtil;
import com.ixrazo.views.MyItemDecoration;

import java.util.Date;

public class OrderSuccessActivity extends AppCompatActivity implements OrderSuccessAdapter.OnItemClickListener {

    private RecyclerView goodsList;
    private TextView company, nameAndPhone, address, logisticsNo, price, yunfei, allPrice;
    /**
     * Read by init, the click handlers and onItemClick; a missing extra is null and throws at the
     * toString call in onCreate.
     */
    private OrderEntity mOrderEntity;
    private OrderSuccessAdapter mOrderSuccessAdapter;
    private TextView orderNo,time,comment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_success);
        mOrderEntity = (OrderEntity) getIntent().getSerializableExtra("order");
        // Logs the whole entity through its toString.
        Log.i("OrderSuccessActivity", "onCreate: "+mOrderEntity.toString());
        init();
    }

    private void init() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_orderSuccess);
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(R.mipmap.bacj_black);
        setSupportActionBar(mToolbar);
        company = (TextView) findViewById(R.id.tv_orderSuccess_company);
        logisticsNo = (TextView) findViewById(R.id.tv_orderSuccess_logisticsNo);
        nameAndPhone = (TextView) findViewById(R.id.tv_orderSuccess_nameAndPhone);
        address = (TextView) findViewById(R.id.tv_orderSuccess_address);
        goodsList = (RecyclerView) findViewById(R.id.rv_orderSuccess_goodsList);
        yunfei = (TextView) findViewById(R.id.tv_orderSuccess_yunfei);
        price = (TextView) findViewById(R.id.tv_orderSuccess_price);
        orderNo = (TextView) findViewById(R.id.tv_orderSuccess_orderNum);
        time = (TextView) findViewById(R.id.tv_orderSuccess_time);
        allPrice = (TextView) findViewById(R.id.tv_orderSuccess_allPay);
        comment = (TextView) findViewById(R.id.tv_orderSuccess_goComment);
        // The shipping name fills the format argument of the string resource.
        company.setText(getString(R.string.orderSuccess_company, mOrderEntity.getShipping_name()));
        nameAndPhone.setText(mOrderEntity.getConsignee() + "  " + mOrderEntity.getMobile());
        address.setText(mOrderEntity.getProvince_name() + mOrderEntity.getCity_name() + mOrderEntity.getDistrict_name() +
                mOrderEntity.getAddress());
        goodsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        goodsList.addItemDecoration(new MyItemDecoration(this, LinearLayoutManager.VERTICAL));
        mOrderSuccessAdapter = new OrderSuccessAdapter(this, mOrderEntity.getGoods_list());
        goodsList.setAdapter(mOrderSuccessAdapter);
        mOrderSuccessAdapter.setOnItemClickListener(this);
        // Appending "" turns each numeric price into a String for the format argument.
        yunfei.setText(getString(R.string.orderSuccess_mm, mOrderEntity.getShipping_price() + ""));
        price.setText(getString(R.string.orderSuccess_mm, mOrderEntity.getGoods_price() + ""));
        allPrice.setText(getString(R.string.orderSuccess_mm, mOrderEntity.getTotal_amount() + ""));
        orderNo.setText(mOrderEntity.getOrder_sn());
        // pay_time holds seconds; the cast to long comes before the multiply by 1000, so the
        // millisecond value cannot overflow int.
        time.setText(DateFormatUtil.formatDateYMDhms(new Date((long) (mOrderEntity.getPay_time()) * 1000)));
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(OrderSuccessActivity.this,CommentOrderActivity.class);
                // Only the first goods item is sent for commenting; request code 0 links the
                // result to onActivityResult.
                intent.putExtra("goods_id",mOrderEntity.getGoods_list().get(0).getGoods_id());
                intent.putExtra("order_id",mOrderEntity.getOrder_id());
                startActivityForResult(intent,0);
            }
        });
        if ("FINISH".equals(mOrderEntity.getOrder_status_code())) {
            // INVISIBLE keeps the button's space in the layout, unlike GONE.
            comment.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            finish();
        }
        return true;
    }

    /**
     * position indexes the same goods list the adapter shows, so each row opens after-sale for its
     * own item.
     */
    @Override
    public void onItemClick(View v, int position) {
        Intent intent=new Intent(this,BuyAfterActivity.class);
        intent.putExtra("goods_id",mOrderEntity.getGoods_list().get(position).getGoods_id());
        intent.putExtra("order_id",mOrderEntity.getOrder_id());
        intent.putExtra("order_sn",mOrderEntity.getOrder_sn());
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 (the comment screen) is handled: its result code and data go to this
        // screen's caller, then this screen closes; other codes are ignored.
        if(requestCode==0){
            setResult(resultCode,data);
            finish();
        }
    }
}
