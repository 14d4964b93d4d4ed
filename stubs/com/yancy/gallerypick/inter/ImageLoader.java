// Stand-in for GalleryPick's thumbnail loader interface (com.yancy.gallerypick.inter.ImageLoader). The
// stand-in picker has no grid of thumbnails, so it never calls it.
package com.yancy.gallerypick.inter;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Activity activity, Context context, String path, ImageView imageView, int width, int height);

    void clearMemoryCache();
}
