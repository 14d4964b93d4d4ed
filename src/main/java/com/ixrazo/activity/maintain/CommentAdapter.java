/*
 * Binds repair comments to rows. Each row shows the commenter's avatar through Glide, the mobile,
 * the comment text, the date, a star rating and a four-column grid of attached images. The owner
 * fills orderList and must call notifyDataSetChanged after changing it, because the adapter only
 * reads the list.
 */
package com.ixrazo.activity.maintain;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixrazo.R;
import com.ixrazo.activity.maintain.entity.CommentEntity;
import com.ixrazo.adapter.GoodsCommentImgsAdapter;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentHolder> {

    /**
     * Package-visible so AllCommentActivity can clear and refill it in place; within this code the
     * reference itself is not reassigned.
     */
    List<CommentEntity.OrderListEntity> orderList = new ArrayList<>();
    Activity activity;

    public CommentAdapter(Activity context) {

        this.activity = context;
    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentHolder(activity.getLayoutInflater().inflate(R.layout.listitem_comment, null));
    }

    @Override
    public void onBindViewHolder(CommentHolder holder, int position) {
        CommentEntity.OrderListEntity orderListEntity = orderList.get(position);
        // The same placeholder image shows while the avatar loads and also if the load fails.
        Glide.with(activity).load(orderListEntity.getHead_pic()).placeholder(R.drawable.no_pic1).error(R.drawable.no_pic1).into(holder.mIconIv);
        // Prefixing an empty string forces the String overload of setText whatever type getMobile
        // returns, and a null value shows as "null".
        holder.mModelTv.setText("" + orderListEntity.getMobile());
        holder.mContentTv.setText(orderListEntity.getEvaluate());
        holder.mDateTv.setText(orderListEntity.getCreate_time());
        // star_level arrives as text and is parsed to a float; for example, "4.5" gives four and a
        // half stars.
        holder.mCommentRb.setRating(Float.parseFloat(orderListEntity.getStar_level()));
        // A new image adapter is made on every bind, so a recycled row's grid shows only this
        // comment's images.
        GoodsCommentImgsAdapter goodsCommentImgsAdapter = new GoodsCommentImgsAdapter(activity, orderListEntity.getImg());
        holder.rv_item_goodsComment_imgs.setAdapter(goodsCommentImgsAdapter);

    }

    @Override
    public int getItemCount() {
        return orderList.size();
    }

    class CommentHolder extends RecyclerView.ViewHolder {

        private ImageView mIconIv;
        private TextView mModelTv;
        private TextView mContentTv;
        private TextView mDateTv;
        private RatingBar mCommentRb;
        private RecyclerView rv_item_goodsComment_imgs;

        public CommentHolder(View itemView) {
            super(itemView);
            mIconIv = (ImageView) itemView.findViewById(R.id.icon_iv);
            mModelTv = (TextView) itemView.findViewById(R.id.model_tv);
            mContentTv = (TextView) itemView.findViewById(R.id.content_tv);
            mDateTv = (TextView) itemView.findViewById(R.id.date_tv);
            mCommentRb = (RatingBar) itemView.findViewById(R.id.comment_rb);
            rv_item_goodsComment_imgs = (RecyclerView) itemView.findViewById(R.id.rv_item_goodsComment_imgs);
            // The grid layout is set once per holder, with four images per row; binding only swaps
            // the adapter.
            rv_item_goodsComment_imgs.setLayoutManager(new GridLayoutManager(activity, 4));
        }
    }
}
