/*
 * Shows collected goods with an optional checkbox per row, and tracks which goods are selected for
 * bulk actions. Checkbox visibility follows isEdit, which changeIsEdit stores as the inverse of
 * its argument. Checked state comes from either the allSelect flag or membership in selectedGoods.
 * Toggling a box updates selectedGoods and reports to the listener through allSelect whenever the
 * selection becomes full or stops being full. changAllSelect drives the same state from outside,
 * and addData resets the selection along with the data.
 */
package com.ixrazo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixrazo.R;
import com.ixrazo.bean.CollectGoodsEntity;

import java.util.ArrayList;
import java.util.List;

public class CollectGoodsListAdapter extends RecyclerView.Adapter<CollectGoodsListAdapter.MyViewHolder>{
    private Context mContext;
    private List<CollectGoodsEntity> al;
    /**
     * When true, every bound row shows its checkbox. Only changeIsEdit writes it, always storing
     * the negation of what it receives.
     */
    private boolean isEdit;
    /**
     * While true, onBindViewHolder checks every row without consulting selectedGoods. Unchecking
     * any box, addData, or changAllSelect(false) on a full selection sets it back to false.
     */
    private boolean allSelect;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Selected entities held by reference. Membership is tested with contains and indexOf, so it
     * depends on the entity's equals.
     */
    private List<CollectGoodsEntity> selectedGoods;

    public CollectGoodsListAdapter(Context mContext, List<CollectGoodsEntity> al){
        this.mContext = mContext;
        this.al = al;
        selectedGoods = new ArrayList<>();
    }

    @Override
    public CollectGoodsListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CollectGoodsListAdapter.MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_collect_goodslist, parent, false));
    }

    @Override
    public void onBindViewHolder(final CollectGoodsListAdapter.MyViewHolder holder, int position) {
        if (isEdit){
            holder.select.setVisibility(View.VISIBLE);
        }else {
            holder.select.setVisibility(View.GONE);
        }
        // A recycled row takes its checked state from the selection, not from the row it showed
        // before.
        if (allSelect){
            holder.select.setChecked(true);
        }else {
            holder.select.setChecked(selectedGoods.contains(al.get(position)));
        }
        holder.name.setText(al.get(position).getGoods_name());
        holder.price.setText(mContext.getString(R.string.collect_price, al.get(position).getShop_price()));
        if (al.get(position).getGoods_remark() != null && al.get(position).getGoods_remark().length() > 0){
            holder.remark.setText(al.get(position).getGoods_remark());
        }else {
            holder.remark.setText("");
        }
        Glide.with(mContext).load("https://www.mall.example" + al.get(position).getOriginal_img()).into(holder.icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null){
                    // The position is read when the click happens, not captured at bind time, so a
                    // row that has moved since binding reports where it is now.
                    mOnItemClickListener.onGoodsItemClick(v, holder.getLayoutPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return al.size();
    }

    public interface OnItemClickListener{
        void onGoodsItemClick(View view, int position);
        /**
         * Receives true when the last unchecked row is checked, and false on any uncheck, so a
         * host-level select-all control can mirror the list.
         */
        void allSelect(boolean isSelect);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        CheckBox select;
        ImageView icon;
        TextView name;
        TextView price;
        TextView remark;

        public MyViewHolder(View itemView) {
            super(itemView);
            select = (CheckBox) itemView.findViewById(R.id.check_item_collect_goodsList);
            icon = (ImageView) itemView.findViewById(R.id.img_item_collect_goodsList_icon);
            name = (TextView) itemView.findViewById(R.id.tv_item_collect_goodsList_name);
            price = (TextView) itemView.findViewById(R.id.tv_item_collect_goodsList_price);
            remark = (TextView) itemView.findViewById(R.id.tv_item_goods_remark);
            select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // getAdapterPosition is read at event time, so the entity toggled is the one
                    // currently shown in this holder.
                    CollectGoodsEntity goods = al.get(getAdapterPosition());
                    if (b){
                        // The indexOf guard keeps duplicates out, which keeps the size comparison
                        // below meaningful. With 3 goods and 2 already selected, checking the
                        // third makes the sizes 3 and 3 and fires allSelect(true).
                        if (selectedGoods.indexOf(goods)<0){
                            selectedGoods.add(goods);
                        }
                        if (al.size()==selectedGoods.size() && mOnItemClickListener!=null){
                            mOnItemClickListener.allSelect(true);
                            allSelect = true;
                        }
                    }else {
                        // Any uncheck clears allSelect and reports false, even if the selection
                        // was not full beforehand.
                        selectedGoods.remove(goods);
                        allSelect = false;
                        if (mOnItemClickListener!=null)
                            mOnItemClickListener.allSelect(false);
                    }
                }
            });
        }
    }

    public void addData(List<CollectGoodsEntity> data) {
        al.clear();
        // The selection is dropped together with the old data, so references to goods no longer in
        // the list are not counted against the new size.
        selectedGoods.clear();
        allSelect = false;
        al.addAll(data);
        notifyDataSetChanged();
    }

    public void changeIsEdit(boolean edit){
        // Stores the inverse of the argument: changeIsEdit(false) shows the checkboxes and
        // changeIsEdit(true) hides them.
        isEdit = !edit;
        notifyDataSetChanged();
    }

    public void changAllSelect(boolean b){
        if(b){
            // Acts only when the selection is not already full. With 5 goods and 5 selected, the
            // call changes nothing and skips the redraw.
            if (al.size()!=selectedGoods.size()){
                allSelect = true;
                selectedGoods.clear();
                selectedGoods.addAll(al);
                notifyDataSetChanged();
            }
        }else {
            // Deselects only a full selection. With 2 of 5 selected, changAllSelect(false) leaves
            // those 2 selected.
            if (al.size()==selectedGoods.size()) {
                allSelect = false;
                selectedGoods.clear();
                notifyDataSetChanged();
            }
        }
    }

    public List<CollectGoodsEntity> getSelectGoods(){
        // Returns the adapter's own list, so later toggles keep changing what the caller holds.
        return selectedGoods;
    }
}
