/*
 * Lists balance changes as RecyclerView rows with description, signed amount, payment name and
 * time. Amounts arrive as strings and are parsed on each bind, and the time is a seconds count
 * converted for DateFormatUtil. addData appends a page to the list given at construction and
 * redraws.
 */
package com.ixrazo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrazo.R;
import com.ixrazo.bean.Recharge;
import com.ixrazo.utils.DateFormatUtil;

import java.util.Date;
import java.util.List;

public class WalletAdapter extends RecyclerView.Adapter<WalletAdapter.MyViewHolder> {
    private Context mContext;
    protected List<Recharge> list;

    public WalletAdapter(Context context, List<Recharge> list) {
        mContext = context;
        this.list = list;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_wallet_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.status.setText(list.get(position).getDesc());
        // Parsing throws NumberFormatException if user_money is not a number.
        float money = Float.parseFloat(list.get(position).getUser_money());
        // Positive amounts get red text and an explicit plus sign, while zero and negatives use
        // dark grey and negatives keep their own minus. For example 1.5 shows +1.5, -2 shows -2.0
        // and 0 shows 0.0.
        if (money>0){
            holder.money.setTextColor(0xffe4554d);
            holder.money.setText("+"+money);
        }else {
            holder.money.setTextColor(0xff434343);
            holder.money.setText(money+"");
        }
        holder.payTypeTv.setText(list.get(position).getpay_name());
        // change_time is read as seconds and multiplied by 1000 because Date takes milliseconds.
        holder.time.setText(DateFormatUtil.formatDateYMDhms(new Date(Long.valueOf(list.get(position).getChange_time())*1000)));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * 追加数据
     */
    public void addData(List<Recharge> beens) {
        // Appends without clearing earlier rows; a null argument makes addAll throw.
        this.list.addAll(beens);
        notifyDataSetChanged();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView status, money, ordreNum, time;
        TextView payTypeTv;

        public MyViewHolder(View itemView) {
            super(itemView);
            status = (TextView) itemView.findViewById(R.id.tv_item_walletDetail_status);
            money = (TextView) itemView.findViewById(R.id.tv_item_walletDetail_money);
            ordreNum = (TextView) itemView.findViewById(R.id.tv_item_walletDetail_orderNum);
            time = (TextView) itemView.findViewById(R.id.tv_item_walletDetail_time);
            payTypeTv = (TextView) itemView.findViewById(R.id.pay_type_tv);
        }
    }

}
