/*
 * Shows second-level categories, each with a name and an image. Clicks pass the CategoryEntity
 * itself to the listener, not its position. addData replaces the whole list, which keeps only the
 * newest filtered set on screen.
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
import com.ixrazo.bean.CategoryEntity;

import java.util.List;

public class CategoryContentAdapter extends RecyclerView.Adapter<CategoryContentAdapter.MyViewHolder> {
    private Context mContext;
    private List<CategoryEntity> al;
    private LayoutInflater inflater;

    /**
     * The list is kept by reference, so addData's clear and addAll also change the caller's list.
     */
    public CategoryContentAdapter(Context context, List<CategoryEntity> data) {
        mContext = context;
        al = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.item_category_content, parent, false));
    }
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position){
        holder.tv.setText(al.get(position).getMobile_name());
        // The image address is the fixed host prefix followed by getImage(); no_pic1 shows while
        // it loads.
        Glide.with(mContext).load("https://www.store.shop.example"+al.get(position).getImage()).placeholder(R.drawable.no_pic1).into(holder.iv);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    // Uses the position captured at bind and reads the list when the click
                    // happens, so it gets whatever entity is at that index then.
                    mOnItemClickListener.onItemClick(view,al.get(position));
                }
            }
        });
    }
    private OnItemClickListener mOnItemClickListener;
    public interface OnItemClickListener {
        /**
         * 监听事件
         *
         * @param view     view
         * @param entity 实体
         */
        void onItemClick(View view, CategoryEntity entity);
    }
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    //刷新筛选过的二级分类数据
    public void addData(List<CategoryEntity> data) {
        if (data != null) {
            // Clear first, so a new filter replaces the old rows instead of adding to them. Null
            // input leaves the list unchanged.
            al.clear();
            al.addAll(data);

            notifyDataSetChanged();
        }
    }
    @Override
    public int getItemCount() {
        return al.size();
    }
    class MyViewHolder extends RecyclerView.ViewHolder{
        ImageView iv;//二级分类图片
        TextView tv;//二级分类文字

        public MyViewHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.img_item_category_content);
            tv = (TextView) itemView.findViewById(R.id.tv_item_category_content);
        }
    }

}
