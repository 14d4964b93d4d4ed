/*
 * Shows delivery options in a RecyclerView inside the dialog_shop_list layout, with its title
 * replaced and a back icon that dismisses. setData hands the entries to an inner adapter that
 * draws each name and icon, and a tap on a row reports the row view and its position to the
 * listener given through setOnItemClickListener, which reuses AreaListAdapter's listener type.
 */
package com.ixrazo.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixrazo.R;
import com.ixrazo.adapter.AreaListAdapter;
import com.ixrazo.bean.DeliveryEntity;

import java.util.ArrayList;
import java.util.List;

public class DeliveryListDialog extends Dialog implements View.OnClickListener{
    private Activity activity;
    private DeliveryAdapter mAdapter;
    private AreaListAdapter.OnItemClickListener onItemClickListener;

    /**
     * The context is cast to Activity, so this dialog can only be built from an Activity; the
     * adapter later uses that Activity for its layout inflater and for Glide.
     */
    public DeliveryListDialog(@NonNull Context context) {
        super(context,R.style.BaseDialogStyle);
        activity = (Activity)context;
        setContentView(R.layout.dialog_shop_list);
        TextView title_tv = (TextView)findViewById(R.id.title_tv);
        title_tv.setText("选择配送方式");
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycleview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new DeliveryAdapter();
        recyclerView.setAdapter(mAdapter);
        findViewById(R.id.ic_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ic_back:
                dismiss();
                break;
        }
    }

    /**
     * The list stays empty until this is called.
     */
    public void setData(List<DeliveryEntity> data){
        mAdapter.setData(data);
    }

    /**
     * Must be set before any row is tapped, since row clicks call it without a null check.
     */
    public void setOnItemClickListener(AreaListAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private class DeliveryAdapter extends RecyclerView.Adapter<DeliveryViewHolder> {
        private List<DeliveryEntity> data = new ArrayList<>();

        /**
         * Keeps the caller's list reference rather than copying it and redraws every row.
         */
        public void setData(List<DeliveryEntity> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public DeliveryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DeliveryViewHolder(activity.getLayoutInflater().inflate(R.layout.listitem_delivery, parent, false));
        }

        @Override
        public void onBindViewHolder(final DeliveryViewHolder holder, final int position) {
            DeliveryEntity deliveryEntity = data.get(position);
            // Only the entry whose name equals this exact label shows the help text; the else
            // branch is needed because recycled holders keep the previous row's visibility.
            if(deliveryEntity.getName().equals("技术上门")){
                holder.help_tv.setVisibility(View.VISIBLE);
            }else{
                holder.help_tv.setVisibility(View.GONE);
            }
            holder.title_tv.setText(deliveryEntity.getName());
            // The listener receives the position captured when this row was bound.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.onItemClick(view,position);
                }
            });

            String s = "";
            if (deliveryEntity.getIcon().contains("http://")) {
                s = deliveryEntity.getIcon();
            } else {
                s = "http://" + deliveryEntity.getIcon();
            }
            Glide.with(activity).load(s).placeholder(R.drawable.no_pic1).
                    error(R.drawable.no_pic1).into(holder.icon_iv);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    private class DeliveryViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public TextView title_tv,help_tv;
        public ImageView icon_iv;
        public DeliveryViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            title_tv = (TextView) itemView.findViewById(R.id.title_tv);
            help_tv = (TextView) itemView.findViewById(R.id.help_tv);
            icon_iv = (ImageView) itemView.findViewById(R.id.icon_iv);
        }
    }
}
