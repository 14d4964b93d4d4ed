/*
 * Lists the goods of an order, one row each, with image, name, spec text, quantity and price, and
 * reports taps on each row's returns text to a single listener. Quantity and price go through
 * string resources, and Glide loads the image. The row itself has no click handler, so only the
 * returns text reacts to taps.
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
import com.ixrazo.bean.OrderGoodsEntity;

import java.util.List;

public class OrderSuccessAdapter extends RecyclerView.Adapter<OrderSuccessAdapter.MyViewHolder> {

    private Context mContext;
    private List<OrderGoodsEntity> list;
    /**
     * Created once from the constructor context and reused for every row that onCreateViewHolder
     * inflates.
     */
    private LayoutInflater inflater;
    private OnItemClickListener mOnItemClickListener;

    public OrderSuccessAdapter(Context mContext, List<OrderGoodsEntity> list) {
        this.mContext = mContext;
        this.list = list;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.item_order_success, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        holder.goodsName.setText(list.get(position).getGoods_name());
        holder.attr.setText(list.get(position).getSpec_key_name());
        // Quantity and price are turned into strings by concatenation before being passed to the
        // orderSuccess_goodsNum and orderSuccess_mm format strings.
        holder.goodsNum.setText(mContext.getString(R.string.orderSuccess_goodsNum, list.get(position).getGoods_num() + ""));
        holder.price.setText(mContext.getString(R.string.orderSuccess_mm, list.get(position).getGoods_price() + ""));

        // getOriginal_img is appended to a fixed host prefix to build the full image address;
        // Glide loads it asynchronously into the icon view.
        Glide.with(mContext)
                .load("https://www.shop.example" + list.get(position).getOriginal_img())
                .into(holder.goodsIcon);

        holder.returns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read at tap time through getLayoutPosition, and the returns
                    // view is passed as v.
                    mOnItemClickListener.onItemClick(v, holder.getLayoutPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView goodsIcon;
        TextView goodsName, attr, goodsNum, price, returns;
        public MyViewHolder(View itemView) {
            super(itemView);

            goodsIcon = (ImageView) itemView.findViewById(R.id.img_item_orderSuccess_icon);
            goodsName = (TextView) itemView.findViewById(R.id.tv_item_orderSuccess_goodsName);
            attr = (TextView) itemView.findViewById(R.id.tv_item_orderSuccess_goodsAttr);
            goodsNum = (TextView) itemView.findViewById(R.id.tv_item_orderSuccess_goodsNum);
            price = (TextView) itemView.findViewById(R.id.tv_item_orderSuccess_goodsPrice);
            returns = (TextView) itemView.findViewById(R.id.tv_item_orderSuccess_returns);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int pos);
    }

    /**
     * The click handler looks this field up on each tap, so the listener may be set after binding.
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
