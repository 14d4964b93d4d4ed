package com.ixrazo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixrazo.R;
import com.ixrazo.bean.HotGoodsEntity;

import java.util.List;

/**
 * Lists hot goods and passes the tapped entity, not its index, to the listener.
 */
public class HomeHotAdapter extends RecyclerView.Adapter<HomeHotAdapter.MyViewHolder> {

    private Context mContext;
    private List<HotGoodsEntity> list;
    private OnItemClickListener mOnItemClickListener;

    public HomeHotAdapter(Context context, List<HotGoodsEntity> data) {
        mContext = context;
        list = data;
    }

    @Override
    public HomeHotAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HomeHotAdapter.MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_home_hot, parent, false));
    }

    @Override
    public void onBindViewHolder(final HomeHotAdapter.MyViewHolder holder, int position) {
        holder.name.setText(list.get(position).getGoods_name());
        // The price goes through the home_money format string, so that string's placeholder must
        // accept the type getShop_price returns.
        holder.price.setText(mContext.getString(R.string.home_money, list.get(position).getShop_price()));
        Glide.with(mContext)
                .load(list.get(position).getOriginal_img())
                .into(holder.icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    // The entity is looked up at click time by layout position, so an appended
                    // item is still resolved correctly.
                    mOnItemClickListener.onItemClick(view, list.get(holder.getLayoutPosition()));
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

    /**
     * A null argument is ignored; otherwise items are appended to the caller's list and every row
     * is redrawn.
     */
    public void addData(List<HotGoodsEntity> data) {
        if (data != null) {
            list.addAll(data);
            notifyDataSetChanged();
        }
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

    public interface OnItemClickListener {
        void onItemClick(View view, HotGoodsEntity entity);
    }
}
