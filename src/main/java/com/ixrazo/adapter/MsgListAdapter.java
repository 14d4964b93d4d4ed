/*
 * Shows either plain messages or logistics entries from one MsgEntity list; the pos given at
 * construction picks which for the whole list. getItemViewType maps that pos to a view type, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder then checks the holder's class
 * to decide which entity fields to show.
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
import com.ixrazo.bean.MsgEntity;
import com.ixrazo.utils.DateFormatUtil;
import com.ixrazo.views.RichText;

import java.util.Date;
import java.util.List;

public class MsgListAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private List<MsgEntity> al;
    private Context mContext;
    /**
     * Fixed for the adapter's lifetime; only the value 3 selects the logistics layout.
     */
    private int pos;

    public MsgListAdapter(Context context, List<MsgEntity> list,int pos) {
        this.mContext = context;
        this.al = list;
        this.pos = pos;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the same type for every position: 1 when pos is 3, and 0 for any other value.
        // The list therefore never mixes the two layouts.
        return pos==3?1:0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 maps to the logistics holder and every other type to the message holder, matching
        // the two values getItemViewType can return.
        return viewType==1?new LogisticsViewHolder(inflater.inflate(R.layout.item_logistics_list,parent,false))
                :new MyViewHolder(inflater.inflate(R.layout.item_msg_list,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof MyViewHolder) {
            MyViewHolder myViewHolder = (MyViewHolder)holder;
            myViewHolder.title.setText(al.get(position).getTitle());
            // publish_time is in seconds. The L suffix keeps the multiplication in long
            // arithmetic, so 1,500,000,000 seconds becomes 1,500,000,000,000 ms instead of
            // wrapping as an int product would.
            myViewHolder.time.setText(DateFormatUtil.formatDateYMDhms(new Date(al.get(position).getPublish_time()*1000L)));
            // The escaped paragraph tags are removed as literal text, so "&lt;p&gt;Hi&lt;/p&gt;"
            // is shown as "Hi". Other escaped markup is left as it is.
            myViewHolder.content.setText(al.get(position).getContent().replace("&lt;p&gt;","").replace("&lt;/p&gt;",""));
        } else if (holder instanceof LogisticsViewHolder) {
            LogisticsViewHolder logisticsViewHolder = (LogisticsViewHolder)holder;
            MsgEntity msgEntity = al.get(position);
            // Joins the carrier name and invoice number with a full-width colon.
            logisticsViewHolder.mCodeTv.setText(msgEntity.getShipping_name()+"："+msgEntity.getInvoice_no());
            logisticsViewHolder.mTypeTv.setText(msgEntity.getState());
            logisticsViewHolder.mTitleTv.setText(msgEntity.getGoods_name());
            // Wraps the goods count in a fixed phrase, so a count of 3 gives 共3件商品.
            logisticsViewHolder.mCountTv.setText("共"+msgEntity.getGoods_num()+"件商品");
            // The entity's image path is appended to a fixed host before loading. The no_pic1
            // drawable shows while the image loads and also if loading fails.
            Glide.with(mContext).load("https://www.mall.example"+msgEntity.getOriginal_img()).placeholder(R.drawable.no_pic1).error(R.drawable.no_pic1).into(logisticsViewHolder.mProductIv);
            logisticsViewHolder.mTimeTv.setText(msgEntity.getTime());
            logisticsViewHolder.mContentTv.setText(msgEntity.getMsg());
        }
    }

    @Override
    public int getItemCount() {
        return al.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView time;
        RichText content;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_item_msgList_title);
            time = (TextView) itemView.findViewById(R.id.tv_item_msgList_time);
            content = (RichText) itemView.findViewById(R.id.tv_item_msgList_content);
        }
    }

    class LogisticsViewHolder extends RecyclerView.ViewHolder {
        TextView mCodeTv,mTypeTv,mTitleTv,mTimeTv,mContentTv,mCountTv;
        ImageView mProductIv,mPointIv;
        public LogisticsViewHolder(View itemView) {
            super(itemView);
            mCodeTv = (TextView) itemView.findViewById(R.id.code_tv);
            mTypeTv = (TextView) itemView.findViewById(R.id.type_tv);
            mTitleTv = (TextView) itemView.findViewById(R.id.title_tv);
            mContentTv = (TextView) itemView.findViewById(R.id.content_tv);
            mTimeTv = (TextView) itemView.findViewById(R.id.time_tv);
            mCountTv = (TextView) itemView.findViewById(R.id.count_tv);
            mProductIv = (ImageView) itemView.findViewById(R.id.product_iv);
            mPointIv = (ImageView) itemView.findViewById(R.id.point_iv);
        }
    }
}
