/*
 * Holds only a callback interface that receives a clicked view and its position.
 */
package com.ixrazo.adapter;

import android.view.View;

/**
 * “我的”页面条目点击回调（MineFragment 实现）
 */
public class MineAdapter {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
