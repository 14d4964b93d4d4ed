/*
 * Shows flash-sale goods as RecyclerView rows and opens the goods detail screen when a row is
 * tapped. onCreateViewHolder inflates item_sale_goods, and MyViewHolder looks up its views once.
 * onBindViewHolder then fills the name, both prices and the image from the MiaoBean at that
 * position. It also attaches a click handler that packs the bean's fields into an Intent, and sets
 * a status badge from the bean's type. The list given to the constructor is read directly, so
 * getItemCount follows its current size.
 */
package com.ixrazo.adapter;

import android.content.Context;
import android.content.Intent;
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

import java.util.List;

/**
 * 秒杀商品列表的适配器
 */
public class SaleGoodsAdapter extends RecyclerView.Adapter<SaleGoodsAdapter.MyViewHolder> {
    private Context mContext;
    private List<MiaoBean> list;

    public SaleGoodsAdapter(Context context, List<MiaoBean> list) {
        mContext = context;
        this.list = list;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_sale_goods, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Declared final so the anonymous click listener below can capture this row's bean; each
        // bind installs a fresh listener for the bean now at this position.
        final MiaoBean goodsEntity = list.get(position);
        holder.goodsName.setText(goodsEntity.getGoods_name());
        // Both prices go through the same home_money format, and each value is turned into a
        // Double first so the format receives a number. The market price view is struck through in
        // MyViewHolder.
        holder.price.setText(mContext.getString(R.string.home_money, Double.valueOf(goodsEntity.getPrice())));
        holder.money.setText(mContext.getString(R.string.home_money, Double.valueOf(goodsEntity.getMarket_price())));
        Glide.with(mContext).load(goodsEntity.getOriginal_img()).into(holder.icon);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen receives the bean's id, start and end times, flash price and
                // image address, plus a fixed pos value of 2.
                Intent intent = new Intent(mContext, GoodsDetailActivity.class);
                intent.putExtra("pos", 2);
                intent.putExtra("goods_id", goodsEntity.getGoods_id());
                intent.putExtra("time", goodsEntity.getEnd_time());
                intent.putExtra("starttime", goodsEntity.getStart_time());
                intent.putExtra("miaoshaprice", goodsEntity.getPrice());
                intent.putExtra("url", goodsEntity.getOriginal_img());
                mContext.startActivity(intent);
            }
        });

        // Type picks the badge: 0 shows in progress on color_red1, 1 shows the start time followed
        // by a start label on color_green, and 2 shows ended on color_word2.
        switch (goodsEntity.getType()) {
            case 0:
                holder.state.setText("进行中");
                holder.state.setBackgroundResource(R.color.color_red1);
                break;
            case 1:
                // Characters 11 to 15 of the start time are shown; for a value laid out as
                // yyyy-MM-dd HH:mm:ss that is the HH:mm part. A start time shorter than 16
                // characters makes substring throw.
                holder.state.setText(goodsEntity.getStart_time().substring(11, 16) + "开抢");
                holder.state.setBackgroundResource(R.color.color_green);
                break;
            case 2:
                holder.state.setText("已结束");
                holder.state.setBackgroundResource(R.color.color_word2);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView goodsName;
        TextView price;
        TextView money;
        TextView state;

        public MyViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.img_item_home_sale_icon);
            goodsName = (TextView) itemView.findViewById(R.id.tv_item_home_sale_name);
            price = (TextView) itemView.findViewById(R.id.tv_item_home_sale_price);
            money = (TextView) itemView.findViewById(R.id.tv_item_home_sale_money);
            // Set once when the holder is built, so every recycled row keeps the strike-through on
            // the market price.
            money.getPaint().setStrikeThruText(true);
            state = (TextView) itemView.findViewById(R.id.tv_item_miao_state);
        }
    }


}
