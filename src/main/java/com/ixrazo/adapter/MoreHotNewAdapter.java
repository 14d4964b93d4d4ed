/*
 * Lists goods from a HotGoodsEntity list, binding each row's image, name and market price. The
 * price is formatted through the search_priceNum string resource. Tapping a row opens
 * GoodsDetailActivity with the goods id and pos 0; the click listener is replaced on each bind.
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
import com.ixrazo.bean.HotGoodsEntity;
import com.ixrazo.utils.StringUtil;

import java.util.List;

public class MoreHotNewAdapter extends RecyclerView.Adapter<MoreHotNewAdapter.MyViewHolder> {

    private LayoutInflater inflater;
    private List<HotGoodsEntity> al;
    private Context mContext;

    public MoreHotNewAdapter(Context context, List<HotGoodsEntity> list) {
        this.mContext = context;
        this.al = list;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.item_more_hotnew,parent,false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        Glide.with(mContext).load(al.get(position).getOriginal_img()).into(holder.icon);
        holder.goodsName.setText(al.get(position).getGoods_name());
        // The price shown is the market price, formatted by StringUtil and then inserted into the
        // search_priceNum template.
        holder.goodsPrice.setText(mContext.getString(R.string.search_priceNum,StringUtil.formatPrice(al.get(position).getMarket_price())));
        // A new listener is made on every bind and closes over the final position argument. A
        // click therefore uses the index the row had when it was last bound, not one read at click
        // time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, GoodsDetailActivity.class);
                intent.putExtra("goods_id", al.get(position).getGoods_id());
                // pos is fixed at 0 here. The timed-sale list passes 2 together with extra sale
                // fields that this list does not send.
                intent.putExtra("pos",0);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return al.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        ImageView icon;
        TextView goodsName;
        TextView goodsPrice;
        public MyViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.img_item_more_goodsIcon);
            goodsName = (TextView) itemView.findViewById(R.id.tv_item_more_goodsName);
            goodsPrice = (TextView) itemView.findViewById(R.id.tv_item_more_price);
        }
    }
}
