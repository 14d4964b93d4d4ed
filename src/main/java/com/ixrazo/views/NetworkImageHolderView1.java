package com.ixrazo.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.ixrazo.R;

/**
 * 九元购/积分商品轮播图：按 FIT_CENTER 完整显示，用 Glide 加载图片地址
 */
public class NetworkImageHolderView1 implements Holder<String> {

    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String data) {
        Glide.with(context)
                .load(data)
                .placeholder(R.drawable.no_pic1)
                .into(imageView);
    }
}
