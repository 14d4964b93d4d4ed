/*
 * TextView that renders HTML through Html.fromHtml and gives each img tag a placeholder drawable,
 * which is filled once Glide decodes the image. The placeholder starts with empty bounds, so the
 * text first lays out without space for the image. When a bitmap arrives, it is scaled to the
 * content width, its bounds are set, and the text is set again so the layout makes room.
 */
package com.ixrazo.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * 显示 html 富文本的 TextView，&lt;img&gt; 图片用 Glide 异步加载，按控件宽度等比缩放
 */
public class RichText extends TextView {

    public RichText(Context context) {
        super(context);
    }

    public RichText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置 html 内容
     */
    public void setRichText(String html) {
        setText(Html.fromHtml(html, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // Html.fromHtml calls getDrawable once per img tag while parsing and keeps the
                // returned object in the span, so a placeholder has to be returned at once and
                // filled in later.
                final UrlDrawable urlDrawable = new UrlDrawable();
                Glide.with(getContext()).load(source).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // While the view has no width yet, maxWidth is zero or less and the bitmap
                        // keeps its own size.
                        int maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                        int width = resource.getWidth();
                        int height = resource.getHeight();
                        if (maxWidth > 0 && width > maxWidth) {
                            // Scaling keeps the aspect ratio: a 1200x800 image in a 600 px wide
                            // content area becomes 600x400.
                            height = height * maxWidth / width;
                            width = maxWidth;
                        }
                        urlDrawable.drawable = new BitmapDrawable(getResources(), resource);
                        urlDrawable.drawable.setBounds(0, 0, width, height);
                        // Both objects get bounds because the span sizes itself from the wrapper's
                        // bounds, while draw delegates to the inner drawable.
                        urlDrawable.setBounds(0, 0, width, height);
                        //图片到达后重新设置文字以刷新排版
                        setText(getText());
                    }
                });
                return urlDrawable;
            }
        }, null));
    }

    //图片加载完成前为空，加载后绘制实际图片
    private static class UrlDrawable extends BitmapDrawable {
        /**
         * Set from the Glide callback; it stays null until then, so draw paints nothing.
         */
        Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
