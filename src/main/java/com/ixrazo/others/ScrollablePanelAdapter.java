/*
 * Supplies a table with a title row at row 0 and one row per Member below it, across four columns.
 * setmembersList provides both the data and the row count. Until it is called the table has only
 * the title row.
 */
package com.ixrazo.others;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrazo.R;
import com.ixrazo.bean.Member;

import java.util.ArrayList;

public class ScrollablePanelAdapter extends PanelAdapter{

	private static final int DATE_TYPE = 1;

	private ArrayList<Member> memberArrayList;
	private static final int ORDER_TYPE = 2;
	/**
	 * Mirrors the member list size. getRowCount adds 1 for the title row, so 5 members give 6
	 * rows.
	 */
	private int RowCount=0;

	@Override
	public int getRowCount() {
		return RowCount+1;
	}

	@Override
	public int getColumnCount() {
		return 1 + 3;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int row, int column) {
		// Only member cells are bound here. Title cells are inflated, but their text is not set in
		// this method.
		int viewType = getItemViewType(row, column);
		switch (viewType) {
			case ORDER_TYPE:
				setMemberView(row, column, (OrderViewHolder) holder);
				break;
		}
	}
	@Override
	public int getItemViewType(int row, int column) {
		// Every column of row 0 uses the title type, and all other rows use the member type.
		// onCreateViewHolder returns null for any type other than these two.
		return row==0 ? DATE_TYPE : ORDER_TYPE;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		switch (viewType) {
			case DATE_TYPE:
				holder = new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_title_info, parent, false));
				break;
			case ORDER_TYPE:
				holder = new OrderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_member_info, parent, false));
				break;
		}
		return holder;
	}



	private void setMemberView(int row, int column, OrderViewHolder viewHolder) {
		// row - 1 skips the title row, so row 1 maps to list index 0.
		Member member= memberArrayList.get(row-1);
	}

	/**
	 * The row count is taken when the list is set, so later changes to the list's size show only
	 * after another call.
	 */
	public void setmembersList(ArrayList<Member> memberlist) {
		this.memberArrayList=memberlist;
		this.RowCount=memberlist.size();
	}

	/**
	 * Holds the member cell's root view and its R.id.detail text.
	 */
	private static class OrderViewHolder extends RecyclerView.ViewHolder {

		public TextView statusTextView;
		public View view;

		public OrderViewHolder(View itemView) {
			super(itemView);
			view = itemView;
			statusTextView = (TextView) itemView.findViewById(R.id.detail);
		}
	}

	/**
	 * Holds the title cell's R.id.name text.
	 */
	private static class TitleViewHolder extends RecyclerView.ViewHolder {
		public TextView titleTextView;
		public TitleViewHolder(View itemView) {
			super(itemView);
			titleTextView=(TextView)itemView.findViewById(R.id.name);
		}
	}
}
