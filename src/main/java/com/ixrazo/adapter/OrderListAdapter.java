/*
 * Shows one card per order with the order number, the status text, a nested vertical list of the
 * order's goods, a summary line, and up to two action buttons whose labels and visibility follow
 * the order's status code. onBindViewHolder builds a fresh goods adapter on each bind. It sends
 * every click, whether on the card, either button or any goods row, to the one listener set
 * through setOnItemClickListener, together with the order's current layout position. The list
 * passed to the constructor is held by reference; addData appends to it and redraws all rows.
 */
package com.ixrazo.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrazo.R;
import com.ixrazo.bean.OrderEntity;
import com.ixrazo.views.MyItemDecoration;

import java.util.List;

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.MyViewHolder> {

    private Context mContext;
    private List<OrderEntity> list;
    private OnItemClickListener mOnItemClickListener;
    private int pos;

    public OrderListAdapter(Context mContext, List<OrderEntity> list, int pos) {
        this.mContext = mContext;
        this.list = list;
        this.pos = pos;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_order_list, parent, false));
    }

    /**
     * 如果待支付就两个按钮：取消订单和去支付
     * 待发送：申请售后和催发货
     * 待自提：查看提货码
     * 待收货：查看物流和确认收货
     * 待评价：申请售后和去评价
     * 已完成：申请售后和已评价
     * 已退货，已取消：只有一个点击item的点击事件
     * 退货/退款
     *
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        holder.orderStatus.setText(list.get(position).getOrder_status_desc());
        holder.orderNo.setText(mContext.getString(R.string.myOrder_orderNo, list.get(position).getOrder_sn() + ""));
        // A new goods adapter is built on every bind, so the nested list always shows this order's
        // goods even when the holder is recycled from another order.
        OrderGoodsAdapter orderGoodsAdapter = new OrderGoodsAdapter(mContext, list.get(position).getGoods_list());
        holder.goods.setAdapter(orderGoodsAdapter);

        // Each status branch sets the visibility of the bottom bar and of both buttons, not just
        // the labels, because a recycled holder still carries the settings of the order it showed
        // before; WAITPAY gets cancel-order on the left and pay on the right.
        if ("WAITPAY".equals(list.get(position).getOrder_status_code())) {
            holder.bottom.setVisibility(View.VISIBLE);
            holder.left.setVisibility(View.VISIBLE);
            holder.right.setVisibility(View.VISIBLE);
            holder.left.setText(R.string.myOrder_cancleOrder);
            holder.right.setText(R.string.myOrder_pay);
        }
        if ("WAITSEND".equals(list.get(position).getOrder_status_code())) {
            holder.bottom.setVisibility(View.VISIBLE);
            holder.left.setVisibility(View.VISIBLE);
            holder.right.setVisibility(View.VISIBLE);
            holder.left.setText("申请售后");
            holder.right.setText(R.string.myOrder_remind);
        }
        // WAITZITI uses only the right button, so the left one is hidden explicitly here.
        if ("WAITZITI".equals(list.get(position).getOrder_status_code())) {
            holder.bottom.setVisibility(View.VISIBLE);
            holder.left.setVisibility(View.GONE);
            holder.right.setVisibility(View.VISIBLE);
            holder.right.setText("查看提货码");
        }
        if ("WAITRECEIVE".equals(list.get(position).getOrder_status_code()) ) {
            holder.bottom.setVisibility(View.VISIBLE);
            holder.left.setVisibility(View.VISIBLE);
            holder.right.setVisibility(View.VISIBLE);
            holder.left.setText(R.string.myOrder_logistics);
            holder.right.setText(R.string.myOrder_confirmReceive);
        }
        // WAITCCOMMENT and FINISH share the left label; only the right label differs,
        // already-commented for FINISH and comment for WAITCCOMMENT.
        if ("WAITCCOMMENT".equals(list.get(position).getOrder_status_code()) || "FINISH".equals(list.get(position).getOrder_status_code())) {
            holder.bottom.setVisibility(View.VISIBLE);
            holder.left.setVisibility(View.VISIBLE);
            holder.right.setVisibility(View.VISIBLE);
            holder.left.setText("申请售后");
            if ("FINISH".equals(list.get(position).getOrder_status_code()))
                holder.right.setText(R.string.had_comment);
            else
                holder.right.setText(R.string.myOrder_comment);
        }
        // A second pass that sets the summary line. RETURNED and CANCEL hide the bar and both
        // buttons and clear the summary. OTHER hides only the bar, clears the summary and replaces
        // the status text set above with a fixed return/refund label. Every other code gets the
        // goods count and the order amount.
        if (!"RETURNED".equals(list.get(position).getOrder_status_code()) && !"CANCEL".equals(list.get(position).getOrder_status_code())) {
            if ("OTHER".equals(list.get(position).getOrder_status_code())) {
                holder.bottom.setVisibility(View.GONE);
                holder.goodsNum.setText("");
                holder.orderStatus.setText("退货退款");
            } else {
                // Sums each goods entry's quantity rather than counting entries: quantities 2 and
                // 3 give num 5, which is shown with the order amount through the myOrder_goodsNumn
                // format string.
                int num = 0;
                for (int i = 0; i < list.get(position).getGoods_list().size(); i++) {
                    num += list.get(position).getGoods_list().get(i).getGoods_num();
                }
                holder.goodsNum.setText(mContext.getString(R.string.myOrder_goodsNumn, num + "", list.get(position).getOrder_amount() + ""));
            }
        } else {
            holder.bottom.setVisibility(View.GONE);
            holder.left.setVisibility(View.GONE);
            holder.right.setVisibility(View.GONE);
            holder.goodsNum.setText("");
        }


        //item布局点击
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // getLayoutPosition is read at click time, so the reported index matches where
                    // the row sits now, not where it was when bound.
                    mOnItemClickListener.onItemClick(v, holder.getLayoutPosition());
                }
            }
        });

        //左边按钮点击
        holder.left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onLeftClick(v, holder.getLayoutPosition());
                }
            }
        });

        //右边按钮点击
        holder.right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onRightClick(v, holder.getLayoutPosition());
                }
            }
        });

        //订单商品的点击事件
        orderGoodsAdapter.setOnItemClickListener(new OrderGoodsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // A tap on any goods row is reported as a click on the whole order card, with the
                // order's position rather than the goods row index pos.
                if (mOnItemClickListener != null) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, holder.getLayoutPosition());
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Inner class so it can use the adapter's mContext; the layout manager and divider are
     * attached here, once per holder, so rebinding does not add further decorations to the nested
     * list.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView orderNo, orderStatus;
        RelativeLayout bottom;
        RecyclerView goods;
        TextView left, right, goodsNum;

        public MyViewHolder(View itemView) {
            super(itemView);

            orderNo = (TextView) itemView.findViewById(R.id.tv_item_orderList_orderNo);
            orderStatus = (TextView) itemView.findViewById(R.id.tv_item_orderList_orderStatus);
            goods = (RecyclerView) itemView.findViewById(R.id.rv_item_orderList_goods);
            goods.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            goods.addItemDecoration(new MyItemDecoration(mContext, LinearLayoutManager.VERTICAL));
            left = (TextView) itemView.findViewById(R.id.tv_item_orderList_left);
            right = (TextView) itemView.findViewById(R.id.tv_item_orderList_right);
            bottom = (RelativeLayout) itemView.findViewById(R.id.rl_item_orderList_bottom);
            goodsNum = (TextView) itemView.findViewById(R.id.tv_item_orderList_goodsNum);
        }
    }

    /**
     * Every click handler reads this field when the click happens, so a listener set after rows
     * are bound still receives clicks.
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener{
        void onItemClick(View v, int pos);//整个item布局的点击事件
        void onLeftClick(View v, int pos);//左边的点击
        void onRightClick(View v, int pos);//右边的点击
    }

    /**
     * Returns the live backing list, which callers can index with the position passed to the
     * listener.
     */
    public List<OrderEntity> getData() {
        return list;
    }

    /**
     * Appends the new orders after the existing ones and redraws every row.
     */
    public void addData(List<OrderEntity> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }
}
