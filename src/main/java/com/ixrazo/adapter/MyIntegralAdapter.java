/*
 * Lists point-change records from a JiFenEntity list, showing each record's description, signed
 * amount and change time. Amounts above zero are red with a plus sign, and zero or negative
 * amounts are grey. addData appends a further batch of records and redraws the whole list.
 */
package com.ixrazo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrazo.R;
import com.ixrazo.bean.JiFenEntity;
import com.ixrazo.utils.DateFormatUtil;

import java.util.Date;
import java.util.List;

/**
 * 我的积分
 */

public class MyIntegralAdapter extends RecyclerView.Adapter<MyIntegralAdapter.MyViewHolder> {

    private LayoutInflater inflater;
    private List<JiFenEntity> al;
    private Context mContext;

    public MyIntegralAdapter(Context context, List<JiFenEntity> list) {
        this.mContext = context;
        this.al = list;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.item_myintegral,parent,false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.status.setText(al.get(position).getDesc());
        double money = al.get(position).getPay_points();
        // Only values above zero get the + prefix and red color, so 5 shows as +5.0. Zero shows as
        // 0.0 and -3 as -3.0, both in grey, because the double is turned into text directly.
        if (money > 0) {
            holder.money.setTextColor(0xffe4554d);
            holder.money.setText("+" + money);
        } else {
            holder.money.setTextColor(0xff434343);
            holder.money.setText("" + money);
        }
        // change_time is in seconds and is scaled by 1000L to the milliseconds that Date expects.
        holder.time.setText(DateFormatUtil.formatDateYMDhms(new Date(al.get(position).getChange_time()*1000L)));
    }

    @Override
    public int getItemCount() {
        return al.size();
    }

    /**
     * Appends to al, which is the same list object passed to the constructor, so the caller's list
     * grows too. Null or empty input returns without notifying; otherwise notifyDataSetChanged
     * rebinds every row.
     */
    public void addData(List<JiFenEntity> data) {
        if (data == null || data.size() == 0) {
            return;
        }
        al.addAll(data);
        notifyDataSetChanged();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView status;
        TextView money;
        TextView time;
        public MyViewHolder(View itemView) {
            super(itemView);
            status = (TextView) itemView.findViewById(R.id.tv_item_myIntegral_status);
            money = (TextView) itemView.findViewById(R.id.tv_item_myIntegral_money);
            time = (TextView) itemView.findViewById(R.id.tv_item_myIntegral_time);
        }
    }
}
