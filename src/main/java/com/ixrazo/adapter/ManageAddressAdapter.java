package com.ixrazo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixrazo.R;
import com.ixrazo.bean.AddressEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Address list with edit, delete and set-as-default actions delivered to one listener.
 */
public class ManageAddressAdapter extends RecyclerView.Adapter<ManageAddressAdapter.MyViewHolder> {

    private Context mContext;
    private List<AddressEntity> list;

    private OnItemClickListener mOnItemClickListener;

    public ManageAddressAdapter(Context context, List<AddressEntity> data) {
        mContext = context;
        list = data;


    }

    @Override
    public ManageAddressAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ManageAddressAdapter.MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_manage_address, parent, false));
    }

    @Override
    public void onBindViewHolder(final ManageAddressAdapter.MyViewHolder holder, int position) {
        holder.name.setText(list.get(position).getConsignee());
        holder.phone.setText(list.get(position).getMobile());

        // When the city is the literal "市辖区", it is left out of the displayed address, so only
        // province, district and street show.
        if(list.get(position).getCity_name().equals("市辖区")){
            holder.address.setText(list.get(position).getProvince_name()+list.get(position).getDistrict_name()+list.get(position).getAddress());
        }else{
            holder.address.setText(list.get(position).getProvince_name()+list.get(position).getCity_name()+list.get(position).getDistrict_name()+list.get(position).getAddress());
        }


        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onEdit(view, holder.getLayoutPosition());
                }
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onDelete(view, holder.getLayoutPosition());
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, holder.getLayoutPosition());
                }
            }
        });

        // The listener must be attached before setChecked below. The bind's own setChecked(true)
        // then fires it, but the is_default check stops it from reporting an address that is
        // already the default.
        holder.defaultAddress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Unchecking is never reported; only a check on a row that is not the default
                // calls onCheckClick.
                if (isChecked) {
                    if (mOnItemClickListener != null) {
                        // getLayoutPosition is read at callback time, so during a bind it can
                        // still refer to the previous row in a recycled holder.
                        if (list.get(holder.getLayoutPosition()).getIs_default() != 1) {
                            mOnItemClickListener.onCheckClick(holder.getLayoutPosition());
                        }
                    }

                }

            }
        });

        if (list.get(position).getIs_default() == 1) {
            holder.defaultAddress.setChecked(true);
        } else {
            holder.defaultAddress.setChecked(false);
        }



    }

    public List<AddressEntity> getData() {
        return list;
    }

    /**
     * Replaces the contents rather than appending, and keeps the first entry for each address_id.
     * Cost is O(n²). A null argument throws.
     */
    public void addData(List<AddressEntity> data) {
        // replace the list with the new data, dropping duplicate address ids
        List<AddressEntity> newList = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            boolean isAdd = true;
            for (int j = 0; j < newList.size(); j++) {
                // Ids are compared with ==, which matches by value only if getAddress_id returns a
                // primitive.
                if (data.get(i).getAddress_id() == newList.get(j).getAddress_id()) {
                    isAdd = false;
                }
            }
            if (isAdd) {
                newList.add(data.get(i));
            }

        }
        // Cleared in place, so a list taken earlier from getData, or the caller's list, sees the
        // new contents.
        list.clear();
        list.addAll(newList);

        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return list.size();
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView phone;
        TextView address;
        CheckBox defaultAddress;
        TextView edit;
        TextView delete;


        public MyViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_item_manageAddress_name);
            phone = (TextView) itemView.findViewById(R.id.tv_item_manageAddress_phone);
            address = (TextView) itemView.findViewById(R.id.tv_item_manageAddress_address);
            defaultAddress = (CheckBox) itemView.findViewById(R.id.check_item_manageAddress_defaultAddress);
            edit = (TextView) itemView.findViewById(R.id.tv_item_manageAddress_edit);
            delete = (TextView) itemView.findViewById(R.id.tv_item_manageAddress_delete);


        }


    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onEdit(View view, int position);

        void onDelete(View view, int position);

        void onCheckClick(int position);
    }


}
