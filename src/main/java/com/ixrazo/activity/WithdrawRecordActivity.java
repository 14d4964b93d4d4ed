/*
 * Shows the current user's withdrawal history in a list. onCreate sets up the RecyclerView with a
 * divider and at once posts the user id to the withdrawal-log endpoint. When the JSON reply
 * reaches mHandler with status 1, withdrawEntities is replaced by the Gson-parsed result array and
 * the adapter is refreshed. The adapter reads withdrawEntities on every bind, turning the status
 * code into a label and the create time into a formatted date.
 */
package com.ixrazo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fondesa.recyclerviewdivider.RecyclerViewDivider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrazo.R;
import com.ixrazo.base.BaseActivity;
import com.ixrazo.bean.WithdrawEntity;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.utils.DateFormatUtil;
import com.ixrazo.utils.SharePreferenceUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawRecordActivity extends BaseActivity implements View.OnClickListener
{

    RecyclerView recycleview;
    private WithdrawAdapter mAdapter;
    /**
     * Starts empty, so the adapter reports zero rows until a reply arrives. The handler replaces
     * this reference rather than filling it; that works because the adapter reads this field on
     * every call.
     */
    private ArrayList<WithdrawEntity> withdrawEntities = new ArrayList<>();

    @Override
    protected int getContentViewId()
    {
        return R.layout.activity_withdraw_log;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        findViewById(R.id.backup).setOnClickListener(this);
        mAdapter = new WithdrawAdapter();
        recycleview = (RecyclerView) findViewById(R.id.recycleview);
        recycleview.setLayoutManager(new LinearLayoutManager(this));
        recycleview.setAdapter(mAdapter);
        // The divider line takes its colour from resources, and none is drawn after the last row.
        RecyclerViewDivider.with(this).color(ContextCompat.getColor(this, R.color.colorLine)).hideLastDivider().build().addTo(recycleview);
        // The request is sent once per creation of the activity, and code 0 matches the handler's
        // case.
        ConnUtils.post("https://www.shop.example/index.php?m=Api&c=Index&a=withdrawals_log", "&user_id=" + SharePreferenceUtils.getUserId(this), mHandler, 0);
    }

    @Override
    public void onClick(View view)
    {

        switch (view.getId())
        {
            case R.id.backup:
                finish();
                break;
        }
    }

    /**
     * An inner class, so it reads whichever list withdrawEntities currently points to.
     */
    private class WithdrawAdapter extends RecyclerView.Adapter<WithdrawViewHolder>
    {

        @Override
        public WithdrawViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Inflated with a null parent, so layout parameters on the item layout's root are not
            // applied.
            return new WithdrawViewHolder(getLayoutInflater().inflate(R.layout.item_withdraw, null));
        }

        @Override
        public void onBindViewHolder(WithdrawViewHolder holder, int position)
        {
            WithdrawEntity entity = withdrawEntities.get(position);
            String status;
            // Status mapping: an empty value or "0" is pending (申请中) and "1" is succeeded. Any
            // other value, such as "2", is shown as failed.
            if (TextUtils.isEmpty(entity.getStatus()) || entity.getStatus().equals("0"))
                status = "申请中";
            else if (entity.getStatus().equals("1"))
                status = "申请成功";
            else
                status = "申请失败";
            holder.mStatusTv.setText(status);
            holder.mMoneyTv.setText(entity.getMoney());
            // create_time is taken as Unix seconds and scaled to milliseconds for Date; for
            // example, "1500000000" becomes 1500000000000 ms. The multiplication is done on a
            // long.
            holder.mDateTv.setText(DateFormatUtil.formatDateYMDhms(new Date(Long.parseLong(entity.getCreate_time()) * 1000)));
        }

        @Override
        public int getItemCount()
        {
            return withdrawEntities.size();
        }
    }

    private class WithdrawViewHolder extends RecyclerView.ViewHolder
    {


        private TextView mMoneyTv;
        private TextView mDateTv;
        private TextView mStatusTv;

        public WithdrawViewHolder(View itemView)
        {
            super(itemView);
            mMoneyTv = (TextView) itemView.findViewById(R.id.money_tv);
            mDateTv = (TextView) itemView.findViewById(R.id.date_tv);
            mStatusTv = (TextView) itemView.findViewById(R.id.status_tv);
        }
    }

    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0:
                    try
                    {
                        JSONObject jb = new JSONObject(msg.obj.toString());
                        // A status other than 1 leaves the list as it was, so on first load the
                        // screen stays empty.
                        if (jb.optInt("status") == 1)
                        {
                            Gson gson = new Gson();
                            // The anonymous TypeToken subclass captures the generic
                            // List<WithdrawEntity> type, so Gson builds entity objects instead of
                            // maps.
                            Type type = new TypeToken<List<WithdrawEntity>>()
                            {
                            }.getType();
                            // getJSONArray throws when result is missing or is not an array. That
                            // lands in the catch below, and the list keeps its old contents.
                            withdrawEntities = gson.fromJson(jb.getJSONArray("result").toString(), type);
                            mAdapter.notifyDataSetChanged();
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
