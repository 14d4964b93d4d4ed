/*
 * Tag adapter that renders each string as a new TextView, styling the tag at mIndex with red text
 * and a red outline and every other tag in grey. mIndex starts at 0, so the first tag is
 * highlighted until a caller changes it, and an index outside the list highlights nothing. Views
 * are built only in getView, so a change to mIndex shows only once the layout rebuilds its tags.
 */
package com.ixrazo.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixrazo.R;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

/**
 * 商品规格标签，mIndex 为当前选中的标签
 */
public class FlowAdapter extends TagAdapter<String> {
    private Context mContext;
    public int mIndex;

    public FlowAdapter(List<String> datas, Context context) {
        super(datas);
        mContext = context;
    }

    @Override
    public View getView(FlowLayout parent, int position, String s) {
        TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_flow_tag, parent, false);
        tv.setText(s);
        if (position == mIndex) {
            tv.setTextColor(ContextCompat.getColor(mContext, R.color.color_red));
            tv.setBackgroundResource(R.drawable.bg_3radius_stroke_red);
        } else {
            tv.setTextColor(ContextCompat.getColor(mContext, R.color.color_word1));
            tv.setBackgroundResource(R.drawable.bg_3radius_stroke_gray);
        }
        return tv;
    }
}
