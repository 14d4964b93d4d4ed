/*
 * Image-loading hook for the gallery picker: Glide loads each path centre-cropped to the requested
 * width and height, shows no_pic1 while loading and skips the disk cache.
 */
package com.ixrazo.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixrazo.R;
import com.yancy.gallerypick.inter.ImageLoader;

/**
 * GalleryPick 图片选择器使用的 Glide 图片加载
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, Context context, String path, ImageView imageView, int width, int height) {
        // With DiskCacheStrategy.NONE, every display decodes the source again instead of reading a
        // cached resized copy.
        Glide.with(context)
                .load(path)
                .placeholder(R.drawable.no_pic1)
                .centerCrop()
                .override(width, height)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);
    }

    @Override
    public void clearMemoryCache() {
        //Glide 的内存缓存随页面生命周期自行管理，这里无需额外处理
    }
}
