/*
 * Shows recommended goods, each with a name, a formatted price, an optional remark and an image.
 * The price is parsed as a double and passed to the collect_price string resource for formatting.
 * Clicks send the current layout position to an optional listener. getData returns the adapter's
 * own list, so a caller can read the row data for a clicked position.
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
import com.ixrazo.bean.CategoryListEntity;

import java.util.List;

/**
 * 推荐商品的recyclerview
 */

public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.MyViewHolder> {
    private Context mContext;
    private List<CategoryListEntity> al;//推荐数据的list
    private LayoutInflater inflater;

    public CategoryListAdapter(Context context, List<CategoryListEntity> data) {
        mContext = context;
        al = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.item_category_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.name.setText(al.get(position).getGoods_name());
        // shop_price must hold a number that can be parsed, such as "12.5", which becomes 12.5 for
        // the format; otherwise Double.valueOf throws while the row is being bound.
        holder.price.setText(mContext.getString(R.string.collect_price, Double.valueOf(al.get(position).getShop_price())));
        /*
        设置备注信息
         */
        if(al.get(position).getGoods_remark()!=null&&al.get(position).getGoods_remark().length()>0){



            holder.remark.setText(al.get(position).getGoods_remark());
        }else{

            // Resets the remark, because holders are reused and would otherwise show the previous
            // row's remark.
            holder.remark.setText("");
        }


        // The image address is the fixed host prefix followed by original_img; no placeholder is
        // set.
        Glide.with(mContext).load("https://www.store.shop.example"+al.get(position).getOriginal_img()).into(holder.icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read at click time, so it matches the row's current place
                    // even after the list has changed.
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
        ImageView icon;//推荐商品图片
        TextView name, price, remark;//推荐商品名称和价格以及备注信息

        public MyViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.img_item_categoryList_goodsIcon);
            name = (TextView) itemView.findViewById(R.id.tv_item_categoryList_goodsName);
            price = (TextView) itemView.findViewById(R.id.tv_item_categoryList_price);
            remark = (TextView) itemView.findViewById(R.id.tv_item_goods_remark);
        }
    }

    private OnItemClickListener mOnItemClickListener;//添加点击监听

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

    //获取推荐数据源以处理数据
    public List<CategoryListEntity> getData() {
        // Returns the same list object the adapter shows, not a copy; changing it changes the
        // rows, and the screen updates only after a notify call.
        return al;
    }

}
