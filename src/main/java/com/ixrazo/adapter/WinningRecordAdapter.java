/*
 * Defines the row holder for winning records, but getItemCount always reports zero. RecyclerView
 * therefore never asks for rows, so onCreateViewHolder and onBindViewHolder are not reached.
 * MyViewHoder looks up the image and the six text views of item_winning_record once per holder.
 */
package com.ixrazo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrazo.R;

public class WinningRecordAdapter extends RecyclerView.Adapter<WinningRecordAdapter.MyViewHoder> {
    private Context mContext;

    @Override
    public MyViewHoder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHoder(LayoutInflater.from(mContext).inflate(R.layout.item_winning_record, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHoder holder, int position) {

    }

    /**
     * A fixed count of zero means the list shows no rows, whatever data exists elsewhere.
     */
    @Override
    public int getItemCount() {
        return 0;
    }

    class MyViewHoder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView goodsName, need, luckNum, peopleNum, time, share;

        /**
         * Views are found once per holder, so binding would not need its own findViewById calls.
         */
        public MyViewHoder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.img_item_winningRecord_goodsIcon);
            goodsName = (TextView) itemView.findViewById(R.id.tv_item_winningRecord_goodsName);
            need = (TextView) itemView.findViewById(R.id.tv_item_winningRecord_need);
            luckNum = (TextView) itemView.findViewById(R.id.tv_item_winningRecord_luckNum);
            peopleNum = (TextView) itemView.findViewById(R.id.tv_item_winningRecord_peopleNum);
            time = (TextView) itemView.findViewById(R.id.tv_item_winningRecord_time);
            share = (TextView) itemView.findViewById(R.id.tv_item_winningRecord_share);
        }
    }
}
