/*
 * Shows timed-sale goods from a MiaoBean list in a RecyclerView. onBindViewHolder picks the status
 * label, its color and the buy button's text and color from the bean's type, then fills in the
 * image, name, price and struck-through market price. A click listener is set once per holder. On
 * a tap it reads the bean at the holder's current adapter position and opens GoodsDetailActivity
 * with that bean's id, sale times, price and image.
 */
package com.ixrazo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixrazo.R;
import com.ixrazo.activity.GoodsDetailActivity;
import com.ixrazo.bean.MiaoBean;
import com.ixrazo.utils.DateFormatUtil;
import com.ixrazo.utils.StringUtil;

import java.util.List;

public class MiaoMoreAdapter extends RecyclerView.Adapter<MiaoMoreAdapter.MyViewHolder> {

    private LayoutInflater inflater;
    /**
     * Caller's list, held by reference; every position index used in this adapter refers to it.
     */
    private List<MiaoBean> al;
    private Context mContext;

    public MiaoMoreAdapter(Context context, List<MiaoBean> list) {
        this.mContext = context;
        this.al = list;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.item_more_miao, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Types 0, 1 and 2 each set both the state label and the buy button. Any other value
        // matches no case, so those two views keep the text and colors left from whatever row the
        // recycled view showed before.
        switch (al.get(position).getType()) {
            case 0:
                holder.state.setText("进行中");
                holder.state.setBackgroundResource(R.color.color_red1);
                holder.shop.setBackgroundResource(R.color.color_red1);
                holder.shop.setText("去抢购");
                break;
            case 1:
                // A null or empty formatted start time falls back to a fixed label. Otherwise the
                // label is the time plus a suffix, so a formatter result of 10:00 gives 10:00
                // followed by that suffix.
                String mStartTime = DateFormatUtil.formatHourAndMinute(al.get(position).getStart_time());
                String start;
                if (mStartTime == null || "".equals(mStartTime)) {
                    start = "即将开始";
                } else {
                    start = mStartTime + "开抢";
                }
                holder.state.setText(start);
                holder.state.setBackgroundColor(mContext.getResources().getColor(R.color.color_green));
                holder.shop.setBackgroundResource(R.color.color_red1);
                holder.shop.setText("去抢购");
                break;
            case 2:
                holder.state.setText("已结束");
                holder.state.setBackgroundColor(mContext.getResources().getColor(R.color.color_word2));
                holder.shop.setBackgroundColor(mContext.getResources().getColor(R.color.color_word2));
                holder.shop.setText("抢光了");
                break;
        }

        // Image, name and prices are bound after the switch, for every type. Both prices get a ¥
        // prefix on the value from StringUtil.formatPrice.
        Glide.with(mContext).load(al.get(position).getOriginal_img()).into(holder.icon);
        holder.goodsName.setText(al.get(position).getGoods_name());
        holder.price.setText("¥" + StringUtil.formatPrice(al.get(position).getPrice()));
        holder.shanPrice.setText("¥" + StringUtil.formatPrice(al.get(position).getMarket_price()));
    }

    @Override
    public int getItemCount() {
        return al.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView state;
        ImageView icon;
        TextView goodsName;
        TextView price;
        TextView shanPrice;
        TextView shop;

        public MyViewHolder(View itemView) {
            super(itemView);
            state = (TextView) itemView.findViewById(R.id.tv_item_miao_state);
            icon = (ImageView) itemView.findViewById(R.id.img_item_miao_icon);
            goodsName = (TextView) itemView.findViewById(R.id.tv_item_miao_goodsName);
            price = (TextView) itemView.findViewById(R.id.tv_item_miao_price);
            shanPrice = (TextView) itemView.findViewById(R.id.tv_item_miao_shanPrice);
            // Strike-through is set once when the holder is created, and it stays on for every row
            // the recycled holder later shows.
            shanPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            shop = (TextView) itemView.findViewById(R.id.tv_item_miao_shop);

            // The listener is attached once per holder rather than on each bind. It therefore
            // looks up the bean through getAdapterPosition at click time instead of using a
            // position captured during binding.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MiaoBean data = al.get(getAdapterPosition());

                    Intent intent = new Intent(mContext, GoodsDetailActivity.class);
                    intent.putExtra("goods_id", data.getGoods_id());
                    // This list always sends pos 2 with the sale times, sale price and image,
                    // while the hot/new list sends pos 0 and only the goods id.
                    intent.putExtra("pos", 2);
                    intent.putExtra("time", data.getEnd_time());
                    intent.putExtra("starttime", data.getStart_time());
                    intent.putExtra("miaoshaprice", data.getPrice());
                    intent.putExtra("url", data.getOriginal_img());
                    mContext.startActivity(intent);
                }
            });
        }
    }
}
