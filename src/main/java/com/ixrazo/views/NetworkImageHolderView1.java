/*
 * Same banner holder as its parent, but switches the created ImageView to FIT_CENTER so the whole
 * image shows.
 */
package com.ixrazo.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * 九元购/积分商品轮播图：按 FIT_CENTER 完整显示
 */
public class NetworkImageHolderView1 extends NetworkImageHolderView {

    @Override
    public View createView(Context context) {
        // super.createView also stores the view, so the inherited UpdateUI loads into this same
        // ImageView.
        View view = super.createView(context);
        ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_CENTER);
        return view;
    }
}
