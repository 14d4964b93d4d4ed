/*
 * Measures and places visible children in rows, wrapping to a new row when the next child plus the
 * horizontal gap would pass the content width. onMeasure and onLayout apply the same wrapping rule
 * separately, and both spacing setters call requestLayout so both passes rerun with the new
 * values.
 */
package com.ixrazo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子 View 从左到右排列，一行放不下时换行。
 */
public class FlexBoxLayout extends ViewGroup {

    private int horizontalSpace;
    private int verticalSpace;

    public FlexBoxLayout(Context context) {
        super(context);
    }

    public FlexBoxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 同一行子 View 的水平间距(px)
     */
    public void setHorizontalSpace(int horizontalSpace) {
        this.horizontalSpace = horizontalSpace;
        requestLayout();
    }

    /**
     * 行间距(px)
     */
    public void setVerticalSpace(int verticalSpace) {
        this.verticalSpace = verticalSpace;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an UNSPECIFIED width nothing wraps, so all children fall on one row.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children take no space and add no gap.
            if (child.getVisibility() == GONE) {
                continue;
            }
            // measureChild subtracts this layout's padding when it builds the child's measure
            // specs.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // Example: with a content width of 300, a gap of 10 and three 100 px children, the row
            // grows to 100 and then 210; 210 + 10 + 100 = 320 passes 300, so the third child
            // starts a new row.
            if (lineWidth > 0 && lineWidth + horizontalSpace + cw > maxLineWidth) {
                //换行
                usedWidth = Math.max(usedWidth, lineWidth);
                // A finished row adds its tallest child plus the row gap; the last row is added
                // after the loop without a trailing gap.
                totalHeight += lineHeight + verticalSpace;
                lineWidth = cw;
                lineHeight = ch;
            } else {
                lineWidth += (lineWidth > 0 ? horizontalSpace : 0) + cw;
                lineHeight = Math.max(lineHeight, ch);
            }
        }
        // The last row is never closed inside the loop, so its width and height are folded in
        // here.
        usedWidth = Math.max(usedWidth, lineWidth);
        totalHeight += lineHeight;

        // Only EXACTLY keeps the given width; the other modes take the widest row plus padding.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : usedWidth + getPaddingLeft() + getPaddingRight();
        // resolveSize clamps the wanted height to an AT_MOST limit and uses the given size under
        // EXACTLY.
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // left already includes the previous gap, so this test breaks at the same children as
            // onMeasure. In the 300 px example, the third child would start at left padding + 220
            // and end at 320, so it moves down. The first child of a row never wraps, even when it
            // is wider than the row.
            if (left > getPaddingLeft() && left + cw > maxRight) {
                left = getPaddingLeft();
                top += lineHeight + verticalSpace;
                lineHeight = 0;
            }
            child.layout(left, top, left + cw, top + ch);
            left += cw + horizontalSpace;
            // The row height tracks the tallest child, so the next row starts below it plus
            // verticalSpace.
            lineHeight = Math.max(lineHeight, ch);
        }
    }
}
