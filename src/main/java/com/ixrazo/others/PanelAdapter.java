/*
 * Defines a table-style adapter contract: subclasses give row and column counts, create holders by
 * view type and bind them by row and column.
 */
package com.ixrazo.others;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class PanelAdapter {

	public abstract int getRowCount();

	public abstract int getColumnCount();

	/**
	 * By default every cell shares type 0. Override this to give cells such as a header row their
	 * own holder type.
	 */
	public int getItemViewType(int row, int column) {
		return 0;
	}

	public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

	public abstract void onBindViewHolder(RecyclerView.ViewHolder holder,  int row, int column);

}
