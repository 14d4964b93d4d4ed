/*
 * Shows shopping cart lines as RecyclerView rows with image, name, spec, price, quantity, minus
 * and plus buttons and a selection check box. Row taps, minus and plus taps and selection changes
 * are passed to an OnItemClickListener by position. The adapter itself only changes the selected
 * flag and leaves quantities to the listener. addData replaces the contents, and getData hands the
 * same live list back so the caller can read selections from it.
 */
package com.ixrazo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixrazo.R;
import com.ixrazo.bean.ShopCarEntity;
import com.ixrazo.utils.StringUtil;

import java.util.List;

public class ShopCarAdapter extends RecyclerView.Adapter<ShopCarAdapter.MyViewHolder> {
    private Context mContext;
    private List<ShopCarEntity> list;

    public ShopCarAdapter(Context context, List<ShopCarEntity> list) {
        mContext = context;
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_shopcar, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // While the image is loading, placeholder shows no_pic1; the address is a fixed host
        // prefix plus the entity's image path.
        Glide.with(mContext)
                .load("https://www.store.example" + list.get(position).getImg())
                .placeholder(R.drawable.no_pic1)
                .into(holder.icon);
        holder.name.setText(list.get(position).getGoods_name());
        holder.type.setText(list.get(position).getSpec_key_name());
        // The price is formatted by StringUtil.formatPrice and prefixed with a fullwidth currency
        // sign.
        holder.price.setText("\uffe5" + StringUtil.formatPrice(list.get(position).getGoods_price()));
        holder.num.setText(list.get(position).getGoods_num() + "");
        // These handlers check for a listener only when tapped, so a listener set after binding
        // still gets events; the position is also read at tap time.
        holder.dec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.dec(holder.getLayoutPosition());
                }
            }
        });
        holder.inc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.inc(holder.getLayoutPosition());
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(holder.getLayoutPosition());
                }
            }
        });
        // Selected is stored as an int where 1 means checked and any other value unchecks. Both
        // branches are set because holders are reused.
        if (list.get(position).getSelected()==1){
            holder.select.setChecked(true);
        }else {
            holder.select.setChecked(false);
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
     * Clears and refills the adapter's own list object, which is the one passed to the
     * constructor; a null argument makes addAll throw after the clear.
     */
    public void addData(List<ShopCarEntity> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, so changes made through it show after the next notify
     * call.
     */
    public List<ShopCarEntity> getData() {
        return list;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private CheckBox select;
        private ImageView icon;
        private TextView name;
        private TextView type;
        private TextView price;
        private ImageView dec;
        private TextView num;
        private ImageView inc;

        public MyViewHolder(View itemView) {
            super(itemView);
            select = (CheckBox) itemView.findViewById(R.id.check_item_shopCar);
            icon = (ImageView) itemView.findViewById(R.id.img_item_shopCar_icon);
            name = (TextView) itemView.findViewById(R.id.tv_item_shopCar_name);
            type = (TextView) itemView.findViewById(R.id.tv_item_shopCar_type);
            price = (TextView) itemView.findViewById(R.id.tv_item_shopCar_price);
            dec = (ImageView) itemView.findViewById(R.id.img_item_shopCar_dec);
            num = (TextView) itemView.findViewById(R.id.tv_item_shopCar_num);
            inc = (ImageView) itemView.findViewById(R.id.img_item_shopCar_inc);
            // Tapping anywhere in the check area toggles the box, not only the CheckBox itself;
            // the current state is read from the box, inverted and applied.
            itemView.findViewById(R.id.itemCheckLl).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean flag = !select.isChecked();
                    select.setChecked(flag);
                    // The model is updated before the listener runs, so select sees the new value
                    // in getData. Example: tapping an unchecked row checks it, sets selected to 1
                    // and calls select(true, position).
                    list.get(getAdapterPosition()).setSelected(flag?1:0);
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.select(flag, getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Callbacks carry only a position, which indexes the list returned by getData.
     */
    public interface OnItemClickListener {
        void select(boolean isSelected, int position);

        void onItemClick(int position);

        void dec(int position);

        void inc(int position);
    }
}
