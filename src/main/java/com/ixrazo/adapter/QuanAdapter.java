/*
 * Shows coupons with name, amount, minimum condition, status label, background image and validity
 * range, styled by getType2: 0 unused, 1 used, 2 expired. Times arrive in seconds and become
 * millisecond Dates for DateFormatUtil. addData appends to the held list and redraws all rows.
 */
package com.ixrazo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrazo.R;
import com.ixrazo.bean.QuanEntity;
import com.ixrazo.utils.DateFormatUtil;

import java.util.Date;
import java.util.List;

public class QuanAdapter extends RecyclerView.Adapter<QuanAdapter.MyViewHolder> {

    private Context mContext;
    private List<QuanEntity> list;

    public QuanAdapter(Context mContext, List<QuanEntity> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_quan, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Only 0, 1 and 2 are handled; any other value leaves the colour, status text and
        // background as the recycled holder had them, or as the layout defines them on a new
        // holder.
        switch (list.get(position).getType2()) {
            case 0:
                //未使用
                holder.name.setTextColor(mContext.getResources().getColor(R.color.color_red));
                holder.status.setText(R.string.quan_wei);
                holder.itemView.setBackgroundResource(R.mipmap.quan_wei);
                break;
            case 1:
                //已使用
                holder.name.setTextColor(mContext.getResources().getColor(R.color.color_word4));
                holder.status.setText(R.string.quan_yi);
                holder.itemView.setBackgroundResource(R.mipmap.quan_yi);
                break;
            case 2:
                //过期了
                holder.name.setTextColor(mContext.getResources().getColor(R.color.color_word4));
                holder.status.setText(R.string.quan_guo);
                holder.itemView.setBackgroundResource(R.mipmap.quan_guo);
                break;
        }
        holder.name.setText(list.get(position).getName());
        // Amount and condition are turned into strings and fed to the quan_money and
        // quan_condition format strings.
        holder.money.setText(mContext.getString(R.string.quan_money, list.get(position).getMoney()+""));
        holder.condition.setText(mContext.getString(R.string.quan_condition, list.get(position).getCondition()+""));
        // The long cast comes before the multiply by 1000 that turns seconds into milliseconds; in
        // int arithmetic any value above 2,147,483 seconds would wrap once multiplied.
        holder.time.setText("有效期：" + DateFormatUtil.formatDateYMD(new Date((long)list.get(position).getSend_time()*1000))
                + " - " + DateFormatUtil.formatDateYMD(new Date((long)list.get(position).getUse_end_time()*1000)));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Appends after the coupons already held, keeping earlier pages.
     */
    public void addData(List<QuanEntity> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView name, status, money, condition, time;

        public MyViewHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.tv_quanFragment_name);
            status = (TextView) itemView.findViewById(R.id.tv_quanFragment_status);
            money = (TextView) itemView.findViewById(R.id.tv_quanFragment_money);
            condition = (TextView) itemView.findViewById(R.id.tv_quanFragment_condition);
            time = (TextView) itemView.findViewById(R.id.tv_quanFragment_time);
        }
    }
}
