/*
 * Divider decoration that draws a solid GradientDrawable. DividerItemDecoration takes the line
 * thickness from the drawable's intrinsic height or width, which setSize fixes at 1 px.
 */
package com.ixrazo.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.DividerItemDecoration;

/**
 * RecyclerView 分割线：1px 浅灰色线，orientation 为 1(VERTICAL) 时画在条目下方，0(HORIZONTAL) 时画在条目右侧
 */
public class MyItemDecoration extends DividerItemDecoration {

    public MyItemDecoration(Context context, int orientation) {
        super(context, orientation);
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(0xFFE5E5E5);
        divider.setSize(1, 1);
        setDrawable(divider);
    }
}
