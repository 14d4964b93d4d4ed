package com.ixrazo.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrazo.R;
import com.ixrazo.bean.LogisticsEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Logistics timeline. The data list is public and filled directly by callers; the adapter is never
 * notified of those changes here.
 */
public class LogisticsAdapter extends RecyclerView.Adapter<LogisticsAdapter.MyViewHolder>{

    private Context mContext;
    public List<LogisticsEntity.DataBean> data = new ArrayList<>();
    private int drawable;
    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }
    public LogisticsAdapter(Context context) {
        mContext = context;
    }

    @Override
    public LogisticsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is cast to Activity, so building the adapter from any other Context throws
        // when the first row is created.
        return new MyViewHolder(((Activity)mContext).getLayoutInflater().inflate(R.layout.item_logistice, parent, false));
    }

    @Override
    public void onBindViewHolder(LogisticsAdapter.MyViewHolder holder, int position) {

        LogisticsEntity.DataBean dataBean = data.get(position);
        holder.mContentTv.setText(dataBean.getContext());
        holder.mDateTv.setText(dataBean.getTime());
        // Only the first row is highlighted. Any nonzero drawable picks maintain4 instead of red,
        // but the chosen value itself is never used.
        if (position == 0) {
            if(drawable!=0) {
                holder.mCircleIv.setImageResource(R.drawable.maintain4);
            }else{
                holder.mCircleIv.setImageResource(R.drawable.ic_cycle_red);
            }

        } else {
            holder.mCircleIv.setImageResource(R.drawable.ic_cycle_gray);
        }
        // The last row hides its connector line. The else branch matters because recycled views
        // may arrive with the line hidden.
        if (position==(data.size()-1)){
            holder.mLineView.setVisibility(View.GONE);

        }else {
            holder.mLineView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView mContentTv, mDateTv;
        private ImageView mCircleIv;
        private View mLineView;

        public MyViewHolder(View itemView) {
            super(itemView);
            mContentTv = itemView.findViewById(R.id.content_tv);
            mDateTv = itemView.findViewById(R.id.date_tv);
            mCircleIv = itemView.findViewById(R.id.circle_iv);
            mLineView = itemView.findViewById(R.id.line_v);
        }
    }
}
