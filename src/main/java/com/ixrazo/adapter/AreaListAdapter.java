/*
 * Shows AreaListEntity goods in item_category_list rows, with name, a "¥"-prefixed price, an
 * optional remark and an image. Clicks send the row's current layout position to one optional
 * listener. The adapter keeps the caller's list by reference, and addData appends to it.
 */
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
import com.ixrazo.bean.AreaListEntity;

import java.util.List;

public class AreaListAdapter extends RecyclerView.Adapter<AreaListAdapter.MyViewHolder> {

    private Context mContext;
    private List<AreaListEntity> al;
    private LayoutInflater inflater;

    public AreaListAdapter(Context mContext, List<AreaListEntity> al) {
        this.mContext = mContext;
        // Not copied: addData changes this same list, so the caller's list grows too.
        this.al = al;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.item_category_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.name.setText(al.get(position).getGoods_name());
        // The price string is put in as it is, so "12.50" shows as "¥12.50", with no numeric
        // formatting.
        holder.price.setText("¥" + al.get(position).getShop_price());
           /*
    设置备注信息
     */
        if (al.get(position).getGoods_remark() != null && al.get(position).getGoods_remark().length() > 0) {


            holder.remark.setText(al.get(position).getGoods_remark());
        } else {

            // Holders are reused. Without this reset, a row with no remark would still show the
            // remark of the row it was last bound to.
            holder.remark.setText("");
        }
        // The image address is a fixed host prefix followed by the item's original_img path. No
        // placeholder is set, so a reused row may show its old image until the load finishes.
        Glide.with(mContext).load("https://www.store.shop.example" + al.get(position).getOriginal_img()).into(holder.icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read at click time, not captured at bind, so it matches the
                    // row's current place in the layout.
                    mOnItemClickListener.onItemClick(v, holder.getLayoutPosition());
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return al.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name, price, remark;

        public MyViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.img_item_categoryList_goodsIcon);
            name = (TextView) itemView.findViewById(R.id.tv_item_categoryList_goodsName);
            price = (TextView) itemView.findViewById(R.id.tv_item_categoryList_price);
            remark = (TextView) itemView.findViewById(R.id.tv_item_goods_remark);
        }
    }

    /**
     * Null until setOnItemClickListener is called; until then row taps do nothing.
     */
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        /**
         * 监听事件
         *
         * @param view     view
         * @param position 位置 某条item 在集合中的位置
         */
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    //刷新数据
    public void addData(List<AreaListEntity> data) {
        // Appends to the list, never replaces it, then redraws every row.
        al.addAll(data);
        notifyDataSetChanged();

    }
}
