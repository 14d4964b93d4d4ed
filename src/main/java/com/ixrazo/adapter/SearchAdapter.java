/*
 * Lists search results as RecyclerView rows with name, price, sales count, remark and image, and
 * reports row taps and cart taps through OnItemClickListener. The caller supplies the list and
 * later feeds pages through addData, which either replaces or extends it and then redraws every
 * row. Click handlers are attached during binding, so a listener must be set before rows are bound
 * for them to get events.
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
import com.ixrazo.bean.SearchEntity;

import java.util.List;

/**
 * 搜索活动中商品列表的适配器
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.MyViewHolder> {
    private Context mContext;
    private List<SearchEntity> list;

    public SearchAdapter(Context context, List<SearchEntity> list) {
        mContext = context;
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_search, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.goodsName.setText(list.get(position).getGoods_name());
        // Price and sales count are turned into strings by concatenation before going into their
        // format strings, so the formats receive text.
        holder.goodsPrice.setText(mContext.getString(R.string.search_priceNum, list.get(position).getShop_price() + ""));
        holder.sales.setText(mContext.getString(R.string.search_sale, list.get(position).getSales_sum() + ""));
        // An explicit empty text is set when there is no remark because holders are reused and
        // would otherwise keep the remark of an earlier row.
        if(list.get(position).getGoods_remark()!=null && list.get(position).getGoods_remark().length()>0){
            holder.remark.setText(list.get(position).getGoods_remark());
        }else{
            holder.remark.setText("");
        }
        // The image path from the entity is joined to a fixed host prefix to form the address
        // Glide loads.
        Glide.with(mContext)
                .load("https://www.store.example"+list.get(position).getOriginal_img())
                .into(holder.icon);
        // With no listener at bind time no handlers are set, and a recycled holder keeps whatever
        // handlers it got earlier.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, not captured at bind time, so it
                    // stays right after items shift without a rebind.
                    mOnItemClickListener.onItemClick(v, holder.getLayoutPosition());
                }
            });

            holder.car.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onAddCar(v, holder.getLayoutPosition());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * @param isRefresh  true：刷新，false：加载更多
     */
    public void addData(List<SearchEntity> dataBean, boolean isRefresh) {
        // The constructor keeps the caller's list object, so clearing here also empties that list
        // for the caller. Refresh clears first, while load-more keeps existing rows; a null page
        // still clears on refresh and then just redraws.
        if (isRefresh){
            list.clear();
        }
        if (dataBean != null) {
            list.addAll(dataBean);
        }
        // notifyDataSetChanged rebinds every visible row, since which positions changed is not
        // tracked.
        notifyDataSetChanged();
    }
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView goodsName, goodsPrice;
        TextView sales,remark;
        ImageView car;

        public MyViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.img_item_search_goodsIcon);
            goodsName = (TextView) itemView.findViewById(R.id.tv_item_search_goodsName);
            goodsPrice = (TextView) itemView.findViewById(R.id.tv_item_search_price);
            sales = (TextView) itemView.findViewById(R.id.tv_item_search_sales);
            car = (ImageView) itemView.findViewById(R.id.img_item_search_shopCar);
            remark = (TextView) itemView.findViewById(R.id.tv_item_goods_remark);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onAddCar(View view, int position);
    }
}
