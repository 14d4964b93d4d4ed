/*
 * Lists wallet records, one row per WalletEntity, showing the payment name, the account amount as
 * plain text and a formatted date and time. addData appends to the list held by reference and
 * redraws every row.
 */
package com.ixrazo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrazo.R;
import com.ixrazo.bean.WalletEntity;
import com.ixrazo.utils.DateFormatUtil;

import java.util.Date;
import java.util.List;

public class RechargeRecordAdapter extends RecyclerView.Adapter<RechargeRecordAdapter.MyViewHolder> {

    private Context mContext;
    private List<WalletEntity> list;

    public RechargeRecordAdapter(Context mContext, List<WalletEntity> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_recharge_record, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        holder.status.setText(list.get(position).getPay_name());
        holder.price.setText(list.get(position).getAccount()+"");
        // getPay_time goes to Date unchanged, and Date reads it as milliseconds since the epoch,
        // so no seconds conversion happens here.
        holder.time.setText(DateFormatUtil.formatDateYMDhms(new Date(list.get(position).getPay_time())));
    }

    /**
     * Appends the new records after the existing ones.
     */
    public void addData(List<WalletEntity> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView status, price, time, isExpired;
        public MyViewHolder(View itemView) {
            super(itemView);

            status = (TextView) itemView.findViewById(R.id.tv_item_rechargeRecord_status);
            price = (TextView) itemView.findViewById(R.id.tv_item_rechargeRecord_price);
            time = (TextView) itemView.findViewById(R.id.tv_item_rechargeRecord_time);
            isExpired = (TextView) itemView.findViewById(R.id.tv_item_rechargeRecord_isExpired);
        }
    }
}
