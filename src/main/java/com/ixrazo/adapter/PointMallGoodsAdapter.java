/*
 * Shows point-mall goods with name, point price and image, and handles the exchange button itself.
 * On each exchange tap it compares the user's points, given as text through setmMyPoints, with the
 * item's point cost. It then either shows a toast or opens CheckOrderActivity with a one-item
 * GoodsEntity. Taps elsewhere on the row go to the listener's onItemGoodsClick. addData replaces
 * the whole list rather than appending to it.
 */
package com.ixrazo.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixrazo.R;
import com.ixrazo.activity.CheckOrderActivity;
import com.ixrazo.bean.GoodsEntity;
import com.ixrazo.bean.PointGoodsEntity;

import java.util.List;

public class PointMallGoodsAdapter extends RecyclerView.Adapter<PointMallGoodsAdapter.MyViewHolder> {

    private Context mContext;
    private List<PointGoodsEntity> list;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Held as text and parsed on each exchange tap; it must be set to a decimal integer string
     * before then, because Integer.valueOf throws NumberFormatException on null or non-numeric
     * text.
     */
    private String mMyPoints;
    private LayoutInflater inflater;

    public PointMallGoodsAdapter(Context mContext, List<PointGoodsEntity> list) {
        this.mContext = mContext;
        this.list = list;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.item_point_mall_goods, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.goodsName.setText(list.get(position).getGoods_name());
        // The point cost is shown as plain number text, with no format string.
        holder.goodsPrice.setText(list.get(position).getExchange_integral() + "");

        Glide.with(mContext)
                .load("https://www.shop.example" + list.get(position).getOriginal_img())
                .into(holder.goodsIcon);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemGoodsClick(v, holder.getLayoutPosition());
                }
            }
        });
        holder.mExchangeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An equal balance is enough: 100 points against a cost of 100 goes on to the
                // order screen, while 99 against 100 shows the toast.
                int mPoints = Integer.valueOf(mMyPoints);
                // The item is read at the position captured when this row was bound, while the row
                // click uses getLayoutPosition at tap time.
                int points = list.get(position).getExchange_integral();
                if (mPoints < points) {
                    Toast.makeText(mContext,"积分不足，无法兑换",Toast.LENGTH_LONG).show();
                } else {
                    Intent checkOrder = new Intent(mContext, CheckOrderActivity.class);
                    checkOrder.putExtra("if_coupon", list.get(position).getIf_coupon());
                    // Copies name, id, point cost, market price and image path into a new
                    // GoodsEntity for the order screen, with sales_sum set to 1.
                    GoodsEntity entity = new GoodsEntity();
                    entity.setExchange_integral(list.get(position).getExchange_integral());
                    entity.setGoods_id(list.get(position).getGoods_id());
                    entity.setGoods_name(list.get(position).getGoods_name());
                    entity.setSales_sum(1);
                    entity.setMarket_price(list.get(position).getMarket_price());
                    entity.setOriginal_img(list.get(position).getOriginal_img());

                    // Passed through putExtra, so GoodsEntity must be Serializable or Parcelable;
                    // the extras are keyed if_coupon, GoodsEntity and pos, with pos fixed at 2.
                    checkOrder.putExtra("GoodsEntity", entity);
                    checkOrder.putExtra("pos", 2);
                    mContext.startActivity(checkOrder);
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView goodsIcon;
        private TextView goodsName, goodsPrice,mExchangeTv;

        public MyViewHolder(View itemView) {
            super(itemView);

            goodsIcon = (ImageView) itemView.findViewById(R.id.img_item_pointMall_goodsIcon);
            goodsName = (TextView) itemView.findViewById(R.id.tv_item_pointMall_goodsName);
            goodsPrice = (TextView) itemView.findViewById(R.id.tv_item_pointMall_goodsPrice);
            mExchangeTv = (TextView)itemView.findViewById(R.id.exchange_tv);
        }
    }

    /**
     * Clears the list before adding, so each call replaces the goods shown instead of appending a
     * page.
     */
    public void addData(List<PointGoodsEntity> data) {
        list.clear();
        this.list.addAll(data);
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemGoodsClick(View v, int pos);//商品点击
        void onItemAddCar(View v, final int pos);//加入购物车
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setmMyPoints(String mMyPoints) {
        this.mMyPoints = mMyPoints;
    }
}
