package com.ixrazo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrazo.R;
import com.ixrazo.bean.GoodsAttrEntity;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each row is one attribute group; every inner list must hold at least one entry, since its first
 * entry supplies the group name. selectAttr maps row position to the chosen entry.
 */
public class GoodsDetailBotomAdapter extends RecyclerView.Adapter<GoodsDetailBotomAdapter.MyViewHolder> {

    private Context mContext;
    private LayoutInflater inflater;
    private List<List<GoodsAttrEntity>> list;
    private Map<Integer,GoodsAttrEntity> selectAttr;
    private OnItemClickListener mOnItemClickListener;

    public GoodsDetailBotomAdapter(Context context, List<List<GoodsAttrEntity>> data, Map<Integer,GoodsAttrEntity> attr) {
        mContext = context;

        list = data;
        selectAttr = attr;
        inflater = LayoutInflater.from(context);


    }

    @Override
    public GoodsDetailBotomAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GoodsDetailBotomAdapter.MyViewHolder(inflater.inflate(R.layout.item_goodsdetail_bottom, parent, false));
    }

    @Override
    public void onBindViewHolder(final GoodsDetailBotomAdapter.MyViewHolder holder, final int position) {
        // An empty inner list throws here, because get(0) is read before anything else.
        holder.attrName.setText(list.get(position).get(0).getSpec_name());
        GoodsAttrEntity entity= null;
        if (selectAttr.containsKey(position)){
            entity = selectAttr.get(position);
        }


        final FlowAdapter mFlowAdapter;
        List<String> attr = new ArrayList<>();
        // Falls back to the first tag when the row has no saved choice or no entry's item_id
        // matches it.
        int index = 0;
        for (int i = 0; i < list.get(position).size(); i++) {
            attr.add(list.get(position).get(i).getItem());
            // Item ids are compared with ==, so the match holds only while getItem_id returns a
            // primitive.
            if (entity != null &&entity.getItem_id() == list.get(position).get(i).getItem_id()) {
                index = i;
            }
        }
        // A fresh FlowAdapter is built on every bind, so the tag selection comes only from
        // selectAttr and mIndex, not from a recycled view.
        mFlowAdapter = new FlowAdapter(attr, mContext);
        holder.mTagFlowLayout.setAdapter(mFlowAdapter);
        mFlowAdapter.mIndex = index;
        mFlowAdapter.setSelectedList(index);
        holder.mTagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int p, FlowLayout parent) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, position,p);
                }
                // The listener is told before the local selection moves; the shown code never
                // writes the new choice into selectAttr.
                mFlowAdapter.mIndex = p;
                mFlowAdapter.setSelectedList(p);
                // Returning true marks the tap as handled.
                return true;
            }
        });



    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView attrName;
        TagFlowLayout mTagFlowLayout;
        public MyViewHolder(View itemView) {
            super(itemView);
            attrName = (TextView) itemView.findViewById(R.id.tv_item_goodsDetail_select);
            mTagFlowLayout = (TagFlowLayout) itemView.findViewById(R.id.flow_goodsDetail_bottom_option);
        }


    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position,int index);
    }
}
