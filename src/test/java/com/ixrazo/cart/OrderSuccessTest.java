/*
 * Opens the order list on tab 3, where two seeded orders appear, then taps each row and checks the
 * OrderSuccessActivity it opens: delivery, address, goods and totals. Under Robolectric a row
 * click only records the started Intent, so the open helper starts the next screen itself with
 * that same Intent.
 */
package com.ixrazo.cart;

import static com.ixrazo.cart.Shop.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixrazo.R;
import com.ixrazo.StubBackend;
import com.ixrazo.Ui;
import com.ixrazo.activity.CommentOrderActivity;
import com.ixrazo.activity.MyOrderActivity;
import com.ixrazo.activity.OrderSuccessActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** OrderSuccessActivity shows the received order handed over from the order list. */
@RunWith(RobolectricTestRunner.class)
public class OrderSuccessTest {
    @Before
    public void backend() {
        StubBackend.reset();
    }

    /**
     * Shop.started drains the list's started Intents until one targets OrderSuccessActivity, so
     * starts of other screens are skipped.
     */
    private static OrderSuccessActivity open(MyOrderActivity list, RecyclerView rv, int pos) {
        Shop.row(rv, pos).performClick();
        return Ui.start(OrderSuccessActivity.class, Shop.started(list, OrderSuccessActivity.class));
    }

    @Test
    public void receivedOrderIsShownAndReviewIsOfferedUntilFinished() {
        Ui.login("13800000000", "123456");
        // Waiting for two rows ensures the list reply has arrived before any row is clicked.
        MyOrderActivity list = Ui.start(MyOrderActivity.class, new Intent().putExtra("pos", 3));
        final RecyclerView rv = (RecyclerView) list.findViewById(R.id.rv_orderList);
        Ui.waitFor(() -> rv.getAdapter().getItemCount() == 2);

        OrderSuccessActivity s = open(list, rv, 0);
        assertEquals("配送方式：圆通快递", text(s, R.id.tv_orderSuccess_company));
        assertEquals("张三  13800000000", text(s, R.id.tv_orderSuccess_nameAndPhone));
        assertEquals("广东省深圳市南山区科技园南路18号3栋101", text(s, R.id.tv_orderSuccess_address));
        RecyclerView goods = (RecyclerView) s.findViewById(R.id.rv_orderSuccess_goodsList);
        View row = Shop.row(goods, 0);
        assertEquals("智能电饭煲 4L", text(row, R.id.tv_item_orderSuccess_goodsName));
        assertEquals("x1", text(row, R.id.tv_item_orderSuccess_goodsNum));
        assertEquals("¥399.0", text(s, R.id.tv_orderSuccess_price));
        assertEquals("¥399.0", text(s, R.id.tv_orderSuccess_allPay));
        // The review button hands CommentOrderActivity the first order's goods and order ids:
        // goods 5 in order 4.
        Ui.click(s, R.id.tv_orderSuccess_goComment);
        Intent review = Shop.started(s, CommentOrderActivity.class);
        assertEquals(5, review.getIntExtra("goods_id", 0));
        assertEquals(4, review.getIntExtra("order_id", 0));

        // The second order holds two of one goods at 146.0 in all. Its review button is INVISIBLE
        // rather than GONE, so the layout keeps the button's space.
        OrderSuccessActivity finished = open(list, rv, 1);
        assertEquals("x2", text(Shop.row((RecyclerView) finished.findViewById(R.id.rv_orderSuccess_goodsList), 0), R.id.tv_item_orderSuccess_goodsNum));
        assertEquals("¥146.0", text(finished, R.id.tv_orderSuccess_allPay));
        assertEquals(View.INVISIBLE, finished.findViewById(R.id.tv_orderSuccess_goComment).getVisibility());
    }
}
