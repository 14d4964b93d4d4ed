/*
 * Shows a comment's image URLs in a RecyclerView, one ImageView per string. onCreateViewHolder
 * inflates item_goods_comment_imgs for each row. onBindViewHolder then has Glide load the URL at
 * that position into the holder's ImageView, showing no_pic1 while loading and again if the load
 * fails.
 */
package com.ixrazo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixrazo.R;

import java.util.List;

/**
 * 评论中的图片
 */
public class GoodsCommentImgsAdapter extends RecyclerView.Adapter<GoodsCommentImgsAdapter.MyViewHolder> {
    private Context mContext;
    private List<String> list;

    public GoodsCommentImgsAdapter(Context context, List<String> list) {
        mContext = context;
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_goods_comment_imgs, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Glide clears any earlier request on the same ImageView, so a recycled holder does not
        // keep showing the previous row's picture.
        Glide.with(mContext)
                .load(list.get(position))
                .placeholder(R.drawable.no_pic1)
                .error(R.drawable.no_pic1)
                .into(holder.img);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound and list.get is never reached.
        return list == null ? 0 : list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img;

        public MyViewHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.img_item_goodsCommentImgs);
        }
    }
}
