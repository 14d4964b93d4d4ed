// Stand-in for com.fondesa.recyclerviewdivider.RecyclerViewDivider: a builder-made ItemDecoration that
// draws 1dp coloured lines below items (and between grid columns).
package com.fondesa.recyclerviewdivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerViewDivider extends RecyclerView.ItemDecoration {
    private final Paint mPaint = new Paint();
    private final int mSize;
    private final boolean mHideLast;

    private RecyclerViewDivider(Builder builder) {
        mPaint.setColor(builder.mColor);
        mSize = Math.max(1, (int) (builder.mContext.getResources().getDisplayMetrics().density + 0.5f));
        mHideLast = builder.mHideLast;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public void addTo(RecyclerView recyclerView) {
        recyclerView.addItemDecoration(this);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Only the span count is read from the layout manager, never its orientation, so a
        // horizontal LinearLayoutManager or a StaggeredGridLayoutManager is treated as one
        // vertical column and still gets lines below each item. The library itself lays out its
        // dividers according to the layout manager's orientation.
        int span = spanCount(parent);
        int count = state.getItemCount();
        boolean lastRow = position >= (count - 1) / span * span;
        int right = span > 1 && position % span != span - 1 ? mSize : 0;
        int bottom = mHideLast && lastRow ? 0 : mSize;
        outRect.set(0, 0, right, bottom);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        Rect offsets = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            getItemOffsets(offsets, child, parent, state);
            int left = child.getLeft(), top = child.getTop(), right = child.getRight(), bottom = child.getBottom();
            if (offsets.bottom > 0) {
                c.drawRect(left, bottom, right + offsets.right, bottom + offsets.bottom, mPaint);
            }
            if (offsets.right > 0) {
                c.drawRect(right, top, right + offsets.right, bottom, mPaint);
            }
        }
    }

    private static int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        return lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
    }

    public static class Builder {
        private final Context mContext;
        private int mColor;
        private boolean mHideLast;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder color(int color) {
            mColor = color;
            return this;
        }

        public Builder hideLastDivider() {
            mHideLast = true;
            return this;
        }

        public RecyclerViewDivider build() {
            return new RecyclerViewDivider(this);
        }
    }
}
