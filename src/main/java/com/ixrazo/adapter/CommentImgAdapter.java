/*
 * Shows a list of image URLs as tappable thumbnails and reports the tapped position to an optional
 * listener. The adapter reads the list passed to its constructor directly, so changes its owner
 * makes appear after a notify.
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

public class CommentImgAdapter extends RecyclerView.Adapter<CommentImgAdapter.MyViewHolder>{
    private Context mContext;
    private List<String> al;
    private LayoutInflater inflater;
    private OnItemClickListener mOnItemClickListener;

    public CommentImgAdapter(Context mContext, List<String> al){
        this.mContext = mContext;
        this.al = al;
        // The inflater is created once here and reused for every holder.
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.item_comment_order_img, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // An empty string skips the Glide load, so the ImageView keeps whatever image it already
        // had.
        if (!"".equals(al.get(position)))
            Glide.with(mContext).load(al.get(position)).into(holder.pic);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(v, holder.getLayoutPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return al.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView pic;

        public MyViewHolder(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.img_item_commentOrder);
        }
    }

    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener){
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
