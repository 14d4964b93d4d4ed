package com.ixrazo.browse;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixrazo.Ui;

import java.time.Duration;

/** What a user does on a list: look at a row once it is laid out, drag a view, fling a list to its end. */
class Screen {
    static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    static View row(final RecyclerView rv, final int i) {
        Ui.waitFor(() -> count(rv) > i);
        for (int k = 0; k < 100 && rv.findViewHolderForAdapterPosition(i) == null; k++) {
            if (k == 5) rv.scrollToPosition(i);
            frames();
        }
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /** A goods name of over 300 UTF-8 bytes. */
    static String longName(int k) {
        return "测试" + k + "号".repeat(100);
    }

    /** Five goods in category 11 with long names: a reply listing them is over 1024 bytes. */
    static String longNamedGoods() {
        StringBuilder goods = new StringBuilder("{\"goods\":[");
        for (int k = 1; k <= 5; k++) {
            goods.append(k > 1 ? "," : "").append("{\"goods_id\":").append(k).append(",\"cat_id\":11,\"goods_name\":\"").append(longName(k))
                    .append("\",\"goods_remark\":\"\",\"shop_price\":").append(k).append(",\"sales_sum\":0,\"original_img\":\"\"}");
        }
        return goods.append("]}").toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A finger put down in the middle of the view and moved by dy pixels in steps, then lifted. */
    static void drag(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int k = 1; k <= 10; k++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, x, y + dy * k / 10f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
        frames();
    }

    /** Flings the list to its last row and waits until it stops. */
    static void flingToEnd(RecyclerView rv) {
        rv.smoothScrollBy(0, 100000);
        for (int k = 0; k < 200 && rv.getScrollState() != RecyclerView.SCROLL_STATE_IDLE; k++) frames();
    }
}
