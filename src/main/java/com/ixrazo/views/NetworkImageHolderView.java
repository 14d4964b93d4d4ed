/*
 * Banner page holder: createView builds one centre-cropped ImageView and keeps it in a field, and
 * UpdateUI loads the given image URL into that view with Glide, showing no_pic1 until the image
 * arrives.
 */
package com.ixrazo.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.ixrazo.R;

/**
 * 商品详情轮播图：按 CENTER_CROP 铺满，用 Glide 加载图片地址
 */
public class NetworkImageHolderView implements Holder<String> {

    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String data) {
        // UpdateUI writes into the stored view, so createView must have run first on this same
        // instance.
        Glide.with(context)
                .load(data)
                .placeholder(R.drawable.no_pic1)
                .into(imageView);
    }
}
