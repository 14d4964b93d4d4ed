/*
 * Lists area names, one per row, and underlines the row whose index equals select. Clicks only
 * report the tapped position to the listener. The highlight moves only when changeStaus or addData
 * supplies a new index and triggers a full redraw.
 */
package com.ixrazo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrazo.R;
import com.ixrazo.bean.CollectSelectEntity;

import java.util.List;

public class CollectSelectAdapter extends RecyclerView.Adapter<CollectSelectAdapter.MyViewHolder>{
    private Context mContext;
    private List<CollectSelectEntity> al;
    /**
     * Index of the highlighted row. A value outside 0 to size minus 1 highlights nothing.
     */
    private int select;
    private OnItemClickListener mOnItemClickListener;

    public CollectSelectAdapter(Context mContext, List<CollectSelectEntity> al,int select){
        this.mContext = mContext;
        this.al = al;
        this.select = select;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_pointmall_selectarea, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.name.setText(al.get(position).getMobile_name());
        // Both visibility branches are needed because a recycled holder may still show the line
        // from the row it showed before.
        if (position == select){
            holder.line.setVisibility(View.VISIBLE);
        }else{
            holder.line.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking does not change select by itself. The highlight follows only after the
                // caller passes the new index back through changeStaus.
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(v,holder.getLayoutPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return al.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private View line;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_item_pointMall_selectArea_name);
            line = (View) itemView.findViewById(R.id.v_item_pointMall_selectArea_line);
        }
    }

    /**
     * select is updated before notifyDataSetChanged, so the redraw of the new list already uses
     * the new index.
     */
    public void addData(List<CollectSelectEntity> data, int select) {
        this.select = select;
        al.clear();
        al.addAll(data);
        notifyDataSetChanged();
    }

    public void changeStaus(int select){
        this.select = select;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener){
        this.mOnItemClickListener =mOnItemClickListener;
    }
}
