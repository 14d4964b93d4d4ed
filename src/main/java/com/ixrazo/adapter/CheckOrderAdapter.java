/*
 * Renders the checkout rows of cart entities, one per row, with name, quantity, spec text, price
 * and image. The pricing layout is chosen once, by the posBuy value given to the constructor, and
 * applies to every row. When posBuy is 2, the price column shows pay points with a fixed suffix
 * beside a struck-through market price. Otherwise it shows the formatted goods price and leaves
 * the market price blank. addData swaps the contents of the list the adapter was built with and
 * redraws everything.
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
import com.ixrazo.bean.ShopCarEntity;
import com.ixrazo.utils.StringUtil;

import java.util.List;

public class CheckOrderAdapter extends RecyclerView.Adapter<CheckOrderAdapter.MyViewHolder>{
    private Context mContext;
    private List<ShopCarEntity> al;
    /**
     * Pricing mode shared by all rows. It is set only in the constructor, so switching modes needs
     * a new adapter.
     */
    private int posBuy;
    public CheckOrderAdapter(Context mContext, List<ShopCarEntity> al, int posBuy){
        this.mContext = mContext;
        this.al = al;
        this.posBuy = posBuy;
    }

    @Override
    public CheckOrderAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_check_order, parent, false));
    }

    @Override
    public void onBindViewHolder(CheckOrderAdapter.MyViewHolder holder, int position) {
        holder.goodsName.setText(al.get(position).getGoods_name());
        holder.goodsNum.setText(mContext.getString(R.string.checkOrder_goodsNum, al.get(position).getGoods_num()+""));
        holder.goodsAttr.setText(al.get(position).getSpec_key_name());
        // Both branches write market_price_tv because holders are recycled. Without the blank text
        // in the else branch, a row could keep the struck-through price from an earlier bind.
        if (posBuy == 2){
            holder.goodsPrice.setText(al.get(position).getPay_points()+"积分");
            holder.market_price_tv.setText(StringUtil.formatPrice(al.get(position).getMarket_price()));
        }else{
            holder.goodsPrice.setText(StringUtil.formatPrice(al.get(position).getGoods_price()));
            holder.market_price_tv.setText("");
        }
        // relative image paths are resolved against the store host
        if (al.get(position).getImg().contains("http"))
            Glide.with(mContext).load(al.get(position).getImg()).into(holder.goodsIcon);
        else
            Glide.with(mContext).load("https://www.mall.example" + al.get(position).getImg()).into(holder.goodsIcon);
    }

    @Override
    public int getItemCount() {
        return al.size();
    }

    /**
     * Clears and refills the list object held since construction rather than replacing the
     * reference, so whoever passed that list sees it change too.
     */
    public void addData(List<ShopCarEntity> data){
        al.clear();
        al.addAll(data);
        notifyDataSetChanged();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView goodsIcon;
        TextView goodsName;
        TextView goodsNum;
        TextView goodsAttr;
        TextView goodsPrice;
        TextView market_price_tv;

        public MyViewHolder(View itemView) {
            super(itemView);
            market_price_tv = (TextView) itemView.findViewById(R.id.market_price_tv);
            // The strike-through flag is set once when the holder is created, so every later bind
            // that writes a market price shows it struck out.
            market_price_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            goodsIcon = (ImageView) itemView.findViewById(R.id.img_item_checkOrder_icon);
            goodsName = (TextView) itemView.findViewById(R.id.tv_item_checkOrder_goodsName);
            goodsNum = (TextView) itemView.findViewById(R.id.tv_item_checkOrder_goodsNum);
            goodsAttr = (TextView) itemView.findViewById(R.id.tv_item_checkOrder_goodsAttr);
            goodsPrice = (TextView) itemView.findViewById(R.id.tv_item_checkOrder_goodsPrice);
        }
    }
}
