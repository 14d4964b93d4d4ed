package com.ixrazo.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixrazo.R;
import com.ixrazo.activity.CategoryListActivity;
import com.ixrazo.activity.GoodsDetailActivity;
import com.ixrazo.bean.HomeMoreBean;
import com.ixrazo.bean.HomeMoreGoodsBean;

import java.util.List;

/**
 * Each row is one category: its name, an ad image, and a nested two-column goods grid.
 */
public class HomeMoreAdapter extends RecyclerView.Adapter<HomeMoreAdapter.MyViewHolder> {

    private Context mContext;
    private LayoutInflater inflater;


    private List<HomeMoreBean> list;

    public HomeMoreAdapter(Context context,  List<HomeMoreBean> data) {
        mContext = context;

        this.list = data;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.item_home_more, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.categoryName.setText(list.get(position).getName());
        // Builds a new goods adapter on every bind; a null goods list is passed through as it is.
        List<HomeMoreGoodsBean> goodsData = list.get(position).getGoods_list();

        HomeMoreGoodsAdapter homeMoreGoodsAdapter = new HomeMoreGoodsAdapter(mContext, goodsData);
        holder.mRecyclerView.setAdapter(homeMoreGoodsAdapter);
        Glide.with(mContext)
                .load("https://www.store.example" + list.get(position).getAd_code())
                .into(holder.mAdIv);


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView mAdIv;
        private TextView categoryName;
        private RecyclerView mRecyclerView;

        public MyViewHolder(View itemView) {
            super(itemView);
            mAdIv = itemView.findViewById(R.id.ad_iv);
            categoryName = (TextView) itemView.findViewById(R.id.tv_item_homeMore_categoryName);
            mRecyclerView = (RecyclerView) itemView.findViewById(R.id.rv_item_homeMore);
            // Vertical scrolling is turned off so the nested grid does not compete with the outer
            // list when scrolling.
            mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 2) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }

            });

            // Click handlers are set once per holder and read getAdapterPosition when tapped, so
            // they follow whichever row the holder is bound to.
            mAdIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows whose goods_id is null or empty open nothing; getAdapterPosition may
                    // return NO_POSITION while a layout is pending, which would make this lookup
                    // throw.
                    if (!TextUtils.isEmpty(list.get(getAdapterPosition()).getGoods_id())) {
                        Intent intent = new Intent(mContext, GoodsDetailActivity.class);
                        intent.putExtra("goods_id", list.get(getAdapterPosition()).getGoods_id());
                        // pos is always 0 from this screen.
                        intent.putExtra("pos", 0);
                        mContext.startActivity(intent);
                    }

                }
            });

            itemView.findViewById(R.id.tv_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, CategoryListActivity.class);
                    intent.putExtra("id", list.get(getAdapterPosition()).getId());
                    intent.putExtra("title", list.get(getAdapterPosition()).getName());
                    mContext.startActivity(intent);
                }
            });
        }


    }

}
