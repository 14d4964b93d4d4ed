/*
 * Shows a list of names with an indicator line under the row at index select. Clicks only report
 * the tapped position to the listener and do not move the highlight themselves. The highlight
 * moves when the caller passes a new index to changeStaus or addData, each of which redraws all
 * rows.
 */
package com.ixrazo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrazo.R;
import com.ixrazo.bean.PointSelectEntity;

import java.util.List;

public class PointMallSelectAreaAdapter extends RecyclerView.Adapter<PointMallSelectAreaAdapter.MyViewHolder> {

    private Context mContext;
    private List<PointSelectEntity> list;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Index of the highlighted row; a value outside 0 to size minus 1, such as -1, leaves every
     * row without the line.
     */
    private int select;

    public PointMallSelectAreaAdapter(Context mContext, List<PointSelectEntity> list, int select) {
        this.mContext = mContext;
        this.list = list;
        this.select = select;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_pointmall_selectarea, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.name.setText(list.get(position).getMobile_name());

        // Both branches set the line's visibility because a recycled holder keeps the state of the
        // row it showed before.
        if (position == select) {
            holder.line.setVisibility(View.VISIBLE);
        } else {
            holder.line.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, holder.getLayoutPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private View line;

        public MyViewHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.tv_item_pointMall_selectArea_name);
            line = itemView.findViewById(R.id.v_item_pointMall_selectArea_line);
        }
    }

    /**
     * Replaces the list contents and the selected index together, so one refresh draws both.
     */
    public void addData(List<PointSelectEntity> data, int pos) {
        select = pos;
        list.clear();
        this.list.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * notifyDataSetChanged rebinds every row, so the old highlighted row loses its line and the
     * new one gains it.
     */
    public void changeStaus(int pos) {
        select = pos;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int pos);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
