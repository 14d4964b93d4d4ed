/*
 * Renders goods reviews, each with a circular avatar, username, timestamp, text and a nested
 * four-column grid of review images. The Gson instance and the List<String> type token are built
 * once and reused on every bind. Each review's img field holds a JSON array of URLs, which is
 * parsed into a fresh GoodsCommentImgsAdapter for that row's grid.
 */
package com.ixrazo.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixrazo.R;
import com.ixrazo.bean.GoodsComment;
import com.ixrazo.utils.DateFormatUtil;
import com.ixrazo.utils.GlideCircleTransform;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

public class GoodsCommentAdapter extends RecyclerView.Adapter<GoodsCommentAdapter.MyViewHolder>{
    private List<GoodsComment> al;
    private Context mContext;
    private LayoutInflater inflater;
    private Gson gson;
    /**
     * Generic type for List<String>, needed because Gson cannot recover the element type from a
     * raw List class.
     */
    private Type type;

    public GoodsCommentAdapter(List<GoodsComment> al, Context mContext){
        this.al = al;
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        gson = new GsonBuilder().create();
        type = new TypeToken<List<String>>(){}.getType();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.item_goods_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Log.i("cwr", "onBindViewHolder: "+al.get(position).getHead_pic());
        // The same logo serves as placeholder and error image, and GlideCircleTransform crops the
        // loaded avatar to a circle.
        Glide.with(mContext).load(al.get(position).getHead_pic())
                .placeholder(R.mipmap.xinlechanglogo)
                .error(R.mipmap.xinlechanglogo)
                .transform(new GlideCircleTransform(mContext))
                .into(holder.icon);
        holder.name.setText(al.get(position).getUsername());
        // add_time is in seconds and Date expects milliseconds, so 60 becomes 60000. The long
        // literal keeps the multiplication in long arithmetic.
        holder.time.setText(DateFormatUtil.formatDateYMDhms(new Date(al.get(position).getAdd_time()*1000l)));
        holder.content.setText(al.get(position).getContent());
        // images are stored as a JSON array of URLs
        if (!"".equals(al.get(position).getImg())) {
            List<String> imgs = gson.fromJson(al.get(position).getImg(),type);
            // A new nested adapter is created on each bind because every review carries its own
            // image list.
            GoodsCommentImgsAdapter goodsCommentImgsAdapter = new GoodsCommentImgsAdapter(mContext,imgs);
            holder.imgs.setAdapter(goodsCommentImgsAdapter);
        } else {
            // Clearing the adapter stops a recycled holder from showing the previous review's
            // images.
            holder.imgs.setAdapter(null);
        }
    }

    @Override
    public int getItemCount() {
        return al.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        ImageView icon;
        TextView name;
        TextView time;
        TextView content;
        RecyclerView imgs;

        public MyViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.img_item_goodsComment_userIcon);
            name = (TextView) itemView.findViewById(R.id.tv_item_goodsComment_userName);
            time = (TextView) itemView.findViewById(R.id.tv_item_goodsComment_time);
            content = (TextView) itemView.findViewById(R.id.tv_item_goodsComment_content);
            imgs = (RecyclerView) itemView.findViewById(R.id.rv_item_goodsComment_imgs);
            // The four-column layout manager is set once per holder, while only the nested adapter
            // changes on each bind.
            imgs.setLayoutManager(new GridLayoutManager(mContext,4));
        }
    }
}
