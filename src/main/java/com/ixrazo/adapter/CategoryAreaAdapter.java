/*
 * Shows first-level categories, each with a name and an image, and highlights one selected row.
 * The selection is one index, select, which starts at 0, so the first row is highlighted at first.
 * A click only reports the row's position to the listener; the highlight moves only when
 * changeSelect is called, and that call redraws every row. addData appends and ignores null.
 */
package com.ixrazo.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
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

/**
 * 一级分类栏目adapter
 */


public class CategoryAreaAdapter extends RecyclerView.Adapter<CategoryAreaAdapter.MyViewHolder> {
    private Context mContext;
    private List<CategoryEntity> al;
    private LayoutInflater inflater;
    /**
     * The default is 0. No bounds check is done: an index past the end simply highlights no row.
     */
    private int select;//选中position

    public CategoryAreaAdapter(Context context, List<CategoryEntity> data) {
        mContext = context;
        al = data;
        inflater = LayoutInflater.from(context);

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {//创建一级分类ViewHolder

        return new MyViewHolder(inflater.inflate(R.layout.item_category_area, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {//设置一级分类
        holder.tv.setText(al.get(position).getMobile_name());
        // The image address is the fixed host prefix followed by getImage(), with no_pic1 shown
        // until the image loads.
        Glide.with(mContext).load("https://www.store.shop.example" + al.get(position).getImage()).placeholder(R.drawable.no_pic1).into(holder.iv);
        //设置选中颜色
        if (position == select) {
            holder.mSelectLineView.setVisibility(View.VISIBLE);
            holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_white));
        } else {
            // INVISIBLE, not GONE, so the underline keeps its space and the row height stays the
            // same whether or not it is selected.
            holder.mSelectLineView.setVisibility(View.INVISIBLE);
            holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_bg));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // Only reports the tap. The listener must call changeSelect itself if the
                    // highlight should follow the tap.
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
        ImageView iv;//一级分类图片
        TextView tv;//一级分类字段
        View mSelectLineView;//一级分类选中下划线

        public MyViewHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.img_item_category_area);
            tv = (TextView) itemView.findViewById(R.id.tv_item_category_area);
            mSelectLineView = itemView.findViewById(R.id.select_line_v);
        }
    }

    private OnItemClickListener mOnItemClickListener;//添加监听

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

    //刷新一级分类数据
    public void addData(List<CategoryEntity> data) {
        // Null is ignored. Data is added after the existing rows, so select still points to the
        // same row.
        if (data != null) {

            al.addAll(data);
            notifyDataSetChanged();
        }
    }

    //改变选择状态
    public void changeSelect(int pos) {
        select = pos;
        // A full redraw updates both the old and the new selected row; a single item refresh would
        // leave the old row highlighted.
        notifyDataSetChanged();
    }

    //返回选择位置
    public int getSelectPos() {
        return select;
    }
}
