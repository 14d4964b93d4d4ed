// Stand-in for the ConvenientBanner library's page click listener.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    /** position 为数据下标（不是循环后的页码） */
    void onItemClick(int position);
}
