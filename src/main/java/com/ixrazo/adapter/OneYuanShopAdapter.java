/*
 * Defines a view holder for the one-yuan shop item layout. The holder finds the row's image, name,
 * progress bar and the text views for progress, amounts and the order button. getItemCount always
 * returns 0, so the RecyclerView requests no rows and neither onCreateViewHolder nor
 * onBindViewHolder runs.
 */
package com.ixrazo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrazo.R;

public class OneYuanShopAdapter extends RecyclerView.Adapter<OneYuanShopAdapter.MyViewHolder> {

    private Context mContext;

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_one_yuan_shop,parent,false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // With a count of 0, the RecyclerView creates and binds no rows.
        return 0;
    }

    /**
     * Caches the row's seven views, each found by id once when the holder is created.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        ImageView icon;
        TextView name;
        ProgressBar pro;
        TextView progress;
        TextView can;
        TextView sheng;
        TextView addOrder;
        public MyViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.img_item_oneYuan_icon);
            name = (TextView) itemView.findViewById(R.id.tv_item_oneYuan_name);
            pro = (ProgressBar) itemView.findViewById(R.id.pro_item_oneYuan);
            progress = (TextView) itemView.findViewById(R.id.tv_item_oneYuan_progress);
            can = (TextView) itemView.findViewById(R.id.tv_item_oneYuan_can);
            sheng = (TextView) itemView.findViewById(R.id.tv_item_oneYuan_sheng);
            addOrder = (TextView) itemView.findViewById(R.id.tv_item_oneYuan_addOrder);
        }
    }
}
