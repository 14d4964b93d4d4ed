/*
 * Lists an order's goods from an OrderGoodsEntity list. Each row has a name, spec text, quantity,
 * a ¥-formatted goods price, a struck-through ¥ member goods price and an image. Taps are passed
 * out through the OnItemClickListener registered with setOnItemClickListener, which gets the
 * clicked view and the position the row was bound at. If no listener is registered, taps do
 * nothing.
 */
package com.ixrazo.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixrazo.R;
import com.ixrazo.bean.OrderGoodsEntity;
import com.ixrazo.utils.StringUtil;

import java.util.List;

public class OrderGoodsAdapter extends RecyclerView.Adapter<OrderGoodsAdapter.MyViewHolder> {

    private LayoutInflater inflater;
    private List<OrderGoodsEntity> al;
    private Context mContext;

    public OrderGoodsAdapter(Context context, List<OrderGoodsEntity> list) {
        this.mContext = context;
        this.al = list;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.item_order_goods, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.goodsName.setText(al.get(position).getGoods_name());
        holder.goodsAttr.setText(al.get(position).getSpec_key_name());
        holder.goodsNum.setText(mContext.getString(R.string.myOrder_goodsNum,al.get(position).getGoods_num() + ""));
        // The goods price is shown plainly, while the member goods price on the next line carries
        // the strike-through set in the holder.
        holder.goodsPrice.setText("¥" + StringUtil.formatPrice(al.get(position).getGoods_price()));
        holder.priceTv.setText("¥" + StringUtil.formatPrice(al.get(position).getMember_goods_price()));
        Glide.with(mContext).load("https://www.mall.example" + al.get(position).getOriginal_img()).into(holder.icon);
        // A new listener is made on each bind and captures the final position argument.
        // onItemClick therefore receives the index from the last bind, not one read at click time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is read at click time, so a listener registered after binding still
                // receives clicks. When none is set, the tap is ignored.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view,position);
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
        TextView goodsName;
        TextView goodsAttr;
        TextView goodsNum;
        TextView goodsPrice;
        TextView priceTv;

        public MyViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.img_item_orderList_icon);
            goodsName = (TextView) itemView.findViewById(R.id.tv_item_orderList_goodsName);
            goodsAttr = (TextView) itemView.findViewById(R.id.tv_item_orderList_goodsAttr);
            goodsNum = (TextView) itemView.findViewById(R.id.tv_item_orderList_goodsNum);
            goodsPrice = (TextView) itemView.findViewById(R.id.tv_item_orderList_goodsPrice);
            priceTv = (TextView) itemView.findViewById(R.id.member_price_tv);
            // The strike-through goes on priceTv, the member goods price, once when the holder is
            // created.
            priceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    // 添加点击事件-------------------------------------------------
    private OnItemClickListener mOnItemClickListener;

    /**
     * Callback for row taps; position is the adapter index the row was bound at.
     */
    public interface OnItemClickListener {
        void onItemClick(View view,int position);
    }
    /**
     * Replaces any earlier listener, and passing null stops taps from being delivered.
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
