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
import com.ixrazo.bean.HomeMoreGoodsBean;

import java.util.List;

/**
 * Goods grid nested in each HomeMoreAdapter row; it reuses the item_home_hot layout and its view
 * ids.
 */
public class HomeMoreGoodsAdapter extends RecyclerView.Adapter<HomeMoreGoodsAdapter.MyViewHolder> {


    private Context mContext;
    private LayoutInflater inflater;


    private List<HomeMoreGoodsBean> list;

    public HomeMoreGoodsAdapter(Context context, List<HomeMoreGoodsBean> data) {
        mContext = context;

        this.list = data;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public HomeMoreGoodsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HomeMoreGoodsAdapter.MyViewHolder(inflater.inflate(R.layout.item_home_hot, parent, false));
    }

    @Override
    public void onBindViewHolder(final HomeMoreGoodsAdapter.MyViewHolder holder, final int position) {
        holder.name.setText(list.get(position).getGoods_name());
        holder.price.setText(mContext.getString(R.string.home_money, list.get(position).getShop_price()));
        Glide.with(mContext)
                .load("https://www.store.example" + list.get(position).getOriginal_img())
                .into(holder.icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, GoodsDetailActivity.class);
                // Reads the position captured at bind time. That is safe only because this list is
                // never changed after the adapter is built.
                intent.putExtra("goods_id", list.get(position).getGoods_id());
                intent.putExtra("pos", 0);
                mContext.startActivity(intent);
            }
        });

    }


    @Override
    public int getItemCount() {
        return list.size();
    }



    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView price;

        public MyViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.img_item_home_hot_icon);
            name = (TextView) itemView.findViewById(R.id.tv_item_home_hot_name);
            price = (TextView) itemView.findViewById(R.id.tv_item_home_hot_price);
        }
    }

}
