/*
 * Lists shops with name, phone, address, image and straight-line distance from a reference
 * location. addData supplies the shops along with that location and the current city, sorts shops
 * nearest first, and redraws. Binding and the click handler both use the location addData stored,
 * so it has to run before rows with content are bound. Tapping a row opens ShopMapActivity with
 * the location, the city and the tapped shop as extras.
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

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.bumptech.glide.Glide;
import com.ixrazo.R;
import com.ixrazo.activity.ShopMapActivity;
import com.ixrazo.bean.FindShopEntity;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FindShopAdapter extends RecyclerView.Adapter<FindShopAdapter.MyViewHolder> {
    private Context mContext;
    private List<FindShopEntity> al;
    /**
     * Origin for both the sort order and the distance labels. Only addData assigns it.
     */
    private LatLng mLatLng;
    /**
     * Not shown in the list, only forwarded to the map screen.
     */
    private String currentCity;

    public FindShopAdapter(Context mContext, List<FindShopEntity> al) {
        this.mContext = mContext;
        this.al = al;
    }

    @Override
    public FindShopAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FindShopAdapter.MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_findshop, parent, false));
    }

    @Override
    public void onBindViewHolder(FindShopAdapter.MyViewHolder holder, final int position) {
        holder.name.setText(al.get(position).getBusiness_name());
        holder.phone.setText(mContext.getString(R.string.findShop_phone, al.get(position).getBusiness_mobile()));
        holder.address.setText(mContext.getString(R.string.findShop_address, al.get(position).getBusiness_address()));
        // distance in kilometres
        DecimalFormat df = new DecimalFormat("0.00");
        // AMapUtils.calculateLineDistance gives metres, so dividing by 1000 yields kilometres
        // formatted to two decimals. For example, 1534.7 m becomes 1.5347 and displays as "1.53".
        holder.distance.setText(mContext.getString(R.string.findShop_juli, df.format(AMapUtils.calculateLineDistance(mLatLng,
                new LatLng(al.get(position).getBusiness_latitude(),al.get(position).getBusiness_longitude()))/1000)));
        Glide.with(mContext).load("https://www.mall.example" + al.get(position).getOriginal_img()).into(holder.icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ShopMapActivity.class);
                intent.putExtra("latlng", mLatLng);
                intent.putExtra("city", currentCity);
                // The extra is the entity object itself, so FindShopEntity has to be Parcelable or
                // Serializable for this putExtra overload to apply.
                intent.putExtra("shop", al.get(position));
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return al.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        ImageView icon;
        TextView name;
        TextView phone;
        TextView address;
        TextView distance;

        public MyViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.img_item_findShop_storeIcon);
            name = (TextView) itemView.findViewById(R.id.tv_item_findShop_storeName);
            phone = (TextView) itemView.findViewById(R.id.tv_item_findShop_phone);
            address = (TextView) itemView.findViewById(R.id.tv_item_findShop_address);
            distance = (TextView) itemView.findViewById(R.id.tv_item_findShop_distance);
        }
    }

    /**
     * Replaces the contents of the constructor's list in place, then stores the location before
     * sorting, because the comparator reads it.
     */
    public void addData(List<FindShopEntity> data,LatLng mLatLng,String currentCity) {
        al.clear();
        al.addAll(data);
        this.mLatLng = mLatLng;
        this.currentCity = currentCity;
        // nearest shops first
        Collections.sort(al,new Comparator<FindShopEntity>() {
            @Override
            public int compare(FindShopEntity o1, FindShopEntity o2) {
                // The float difference in metres is cast to int, which truncates toward zero. At
                // 1200.9 m versus 450.2 m the result is 750, so the second shop sorts first. Shops
                // less than a metre apart compare equal and keep their input order.
                return  (int)(AMapUtils.calculateLineDistance(mLatLng,
                        new LatLng(o1.getBusiness_latitude(),o1.getBusiness_longitude()))-
                        AMapUtils.calculateLineDistance(mLatLng,
                                new LatLng(o2.getBusiness_latitude(),o2.getBusiness_longitude())));
            }
        });
        notifyDataSetChanged();
    }
}
