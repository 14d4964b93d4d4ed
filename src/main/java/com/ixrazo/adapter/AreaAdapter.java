/*
 * Builds item_area rows, each holding an icon, a name, a progress bar and three text views. The
 * holder finds all of these views once in its constructor, and the adapter inflates the layout
 * from mContext. Binding sets no values yet, so each row keeps its layout defaults.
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

public class AreaAdapter extends RecyclerView.Adapter<AreaAdapter.MyViewHolder> {

    private Context mContext;

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_area,parent,false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

    }
    /**
     * Looks up each child view once, when the row is created, so later binds need not search the
     * view tree again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        ImageView icon;
        TextView name;
        ProgressBar progress;
        /**
         * allNeed, surplus and addOrder are all TextViews from the same row layout.
         */
        TextView allNeed,surplus,addOrder;
        public MyViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.img_item_area_icon);
            name = (TextView) itemView.findViewById(R.id.tv_item_area_name);
            progress = (ProgressBar) itemView.findViewById(R.id.pro_item_area);
            allNeed = (TextView) itemView.findViewById(R.id.tv_item_area_allNeed);
            surplus = (TextView) itemView.findViewById(R.id.tv_item_area_surplus);
            addOrder = (TextView) itemView.findViewById(R.id.tv_item_area_addOrder);
        }
    }
    @Override
    public int getItemCount() {
        return 0;
    }
}
