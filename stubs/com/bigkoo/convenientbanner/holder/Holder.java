// Stand-in for the ConvenientBanner library's page holder (com.bigkoo.convenientbanner 2.0.x).
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * 一页轮播图：createView 建一次视图，UpdateUI 把第 position 条数据填进去。
 */
public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
