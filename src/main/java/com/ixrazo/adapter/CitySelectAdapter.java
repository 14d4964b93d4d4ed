/*
 * RecyclerView adapter that shows each string of the given list as one row and reports row taps to
 * a single OnItemClickListener. The list is held by reference, so a caller that changes it must
 * notify the adapter before rows update. Click handlers are attached during binding but read the
 * listener field only when tapped, so setOnItemClickListener may be called before or after rows
 * are bound.
 */
package com.ixrazo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrazo.R;

import java.util.List;

/**
 * 省/市/区选择列表
 */
public class CitySelectAdapter extends RecyclerView.Adapter<CitySelectAdapter.MyViewHolder> {
    private Context mContext;
    private List<String> list;
    private OnItemClickListener mOnItemClickListener;

    public CitySelectAdapter(Context context, List<String> list) {
        mContext = context;
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_city_select, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.name.setText(list.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // getLayoutPosition is read at tap time instead of the bound position
                    // argument, which can be out of date after rows move.
                    mOnItemClickListener.onItemClick(v, holder.getLayoutPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_item_citySelect);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
