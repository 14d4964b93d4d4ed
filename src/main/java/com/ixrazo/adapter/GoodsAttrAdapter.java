/*
 * Displays goods attributes as name and value pairs, one pair per row in two text views. The
 * adapter has no listeners and no update method, and it reads the constructor's list directly on
 * every call.
 */
package com.ixrazo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrazo.R;
import com.ixrazo.bean.GoodsAttr1;

import java.util.List;

public class GoodsAttrAdapter extends RecyclerView.Adapter<GoodsAttrAdapter.MyViewHolder>{
    private List<GoodsAttr1> al;
    private LayoutInflater inflater;
    private Context mContext;
    public GoodsAttrAdapter(Context mContext,List<GoodsAttr1> al){
        this.mContext = mContext;
        this.al = al;
        // The inflater is built once from the context and reused for every row.
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.item_goods_attr, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The attribute name goes to the key view and its value to the value view.
        holder.key.setText(al.get(position).getAttr_name());
        holder.value.setText(al.get(position).getAttr_value());
    }

    @Override
    public int getItemCount() {
        return al.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView key;
        TextView value;
        public MyViewHolder(View itemView) {
            super(itemView);
            key = (TextView) itemView.findViewById(R.id.tv_goodsAttr_key);
            value = (TextView) itemView.findViewById(R.id.tv_goodsAttr_value);
        }
    }
}
