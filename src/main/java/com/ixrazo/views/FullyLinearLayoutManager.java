/*
 * LinearLayoutManager with auto-measure switched on, so a wrap_content RecyclerView measures
 * itself by laying out its items.
 */
package com.ixrazo.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 用于嵌套在 ScrollView 中的列表：按全部条目测量 RecyclerView 的高度（wrap_content 时显示全部条目）。
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        setAutoMeasureEnabled(true);
    }
}
