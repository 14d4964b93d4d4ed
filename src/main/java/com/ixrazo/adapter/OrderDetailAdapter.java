/*
 * Shows the goods of one order from an OrderGoodsEntity list. Each row has a name, spec text,
 * quantity, goods price, a struck-through market price and an image loaded by Glide. Quantity and
 * prices are passed into string resource templates as text, and the rows have no click handling.
 */
package com.ixrazo.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixrazo.R;
import com.ixrazo.bean.OrderGoodsEntity;

import java.util.List;

public class OrderDetailAdapter extends RecyclerView.Adapter<OrderDetailAdapter.MyViewHolder> {

    private LayoutInflater inflater;
    private List<OrderGoodsEntity> al;
    private Context mContext;

    public OrderDetailAdapter(Context context, List<OrderGoodsEntity> list) {
        this.mContext = context;
        this.al = list;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.item_order_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        holder.goodsName.setText(al.get(position).getGoods_name());
        holder.attr.setText(al.get(position).getSpec_key_name());
        // Quantity and prices are turned into text by string concatenation before they fill the
        // templates. No StringUtil.formatPrice call is made here, unlike in OrderGoodsAdapter.
        holder.goodsNum.setText(mContext.getString(R.string.orderSuccess_goodsNum,al.get(position).getGoods_num() + ""));
        holder.price.setText(mContext.getString(R.string.orderSuccess_mm, al.get(position).getGoods_price() + ""));
        holder.shan.setText(mContext.getString(R.string.orderSuccess_mm,al.get(position).getMarket_price() + ""));
        // The image path from the entity is appended to a fixed host before Glide loads it. No
        // placeholder or error image is set for this row.
        Glide.with(mContext).load("https://www.mall.example" + al.get(position).getOriginal_img()).into(holder.goodsIcon);
    }

    @Override
    public int getItemCount() {
        return al.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView goodsIcon;
        TextView goodsName;
        TextView attr;
        TextView goodsNum;
        TextView price;
        TextView shan;

        public MyViewHolder(View itemView) {
            super(itemView);
            goodsIcon = (ImageView) itemView.findViewById(R.id.img_item_orderSuccess_icon);
            goodsName = (TextView) itemView.findViewById(R.id.tv_item_orderSuccess_goodsName);
            attr = (TextView) itemView.findViewById(R.id.tv_item_orderSuccess_goodsAttr);
            goodsNum = (TextView) itemView.findViewById(R.id.tv_item_orderSuccess_goodsNum);
            price = (TextView) itemView.findViewById(R.id.tv_item_orderSuccess_goodsPrice);
            shan = (TextView) itemView.findViewById(R.id.tv_item_orderSuccess_shanPrice);
            // The market price is struck through once when the holder is created, and recycled
            // holders keep that style.
            shan.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }
}
