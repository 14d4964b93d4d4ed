/*
 * Robolectric tests of the review form and the after-sales form, each reached from the order list.
 * Storage-read permission is granted before each test, so picking photos from the album needs no
 * permission dialog. A lost connection is made by setting the system property "stub.fail.<path>"
 * to "drop" around one submit, then clearing it in finally so later steps and tests reach
 * StubBackend normally. Outcomes are checked in StubBackend's state and on screen.
 */
package com.ixrazo.orders;

import static com.ixrazo.orders.OrdersUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.ixrazo.R;
import com.ixrazo.StubBackend;
import com.ixrazo.Ui;
import com.ixrazo.activity.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Reviewing a received order and applying for a return, with photos from the album. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class ReviewAndReturnTest {
    @Before
    public void backend() {
        StubBackend.reset();
        // Granted up front so addPhoto can go straight to the album.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void aReviewWithFaceStarsAndPhotosAppearsUnderTheGoods() throws Exception {
        // Position 3 is the waiting-for-review tab.
        MyOrderActivity a = orders(3);
        tap(row(list(a), "201906010004"));
        OrderSuccessActivity s = Ui.start(OrderSuccessActivity.class, next(a, OrderSuccessActivity.class));
        Ui.click(s, R.id.tv_orderSuccess_goComment);
        Intent i = next(s, CommentOrderActivity.class);
        // The review form gets goods 5 and order 4 as int extras.
        assertEquals("5 4", i.getIntExtra("goods_id", 0) + " " + i.getIntExtra("order_id", 0));
        CommentOrderActivity c = Ui.start(CommentOrderActivity.class, i);

        // an empty text is refused and the form stays open
        Ui.click(c, R.id.tv_commentOrder_comment);
        confirm();
        Ui.waitFor(() -> "请填写评价内容".equals(Ui.toast()));
        assertFalse(c.isFinishing());

        // a lost connection is told and the form stays open with its text
        ((EditText) c.findViewById(R.id.edit_commentOrder)).setText("还不错，就是有点重");
        // The property key names the endpoint path whose request should fail.
        System.setProperty("stub.fail.user/add_mobile_comment", "drop");
        try {
            Ui.click(c, R.id.tv_commentOrder_comment);
            confirm();
            Ui.waitFor(() -> "评论失败".equals(Ui.toast()));
        } finally {
            // Cleared even when the wait fails, so the failure cannot leak into later steps or
            // tests.
            System.clearProperty("stub.fail.user/add_mobile_comment");
        }
        assertFalse(c.isFinishing());

        // four photos at most: after the fourth there is no empty cell to add more
        RecyclerView cells = c.findViewById(R.id.rv_commentOrder);
        // Four photos fill every cell: the count stays at 4, so no empty add cell is left.
        for (int k = 0; k < 4; k++) addPhoto(c, cells);
        assertEquals(4, cells.getAdapter().getItemCount());
        // The medium face is expected to be stored as comment_type 3.
        Ui.click(c, R.id.img_commentOrder_medium);
        ((RatingBar) c.findViewById(R.id.rat_commentOrder_description)).setRating(3);
        ((EditText) c.findViewById(R.id.edit_commentOrder)).setText("还不错，就是有点重");
        // The anonymous box stores the review under "匿名用户" instead of the user's name.
        Ui.click(c, R.id.check_commentOrder_niming);
        Ui.click(c, R.id.tv_commentOrder_comment);
        confirm();
        Ui.waitFor(c::isFinishing);
        // The form closes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        JsonObject mine = last("comments");
        assertEquals(Arrays.asList("5", "匿名用户", "3", "3", "4"), Arrays.asList(mine.get("goods_id").getAsString(), mine.get("username").getAsString(),
                mine.get("goods_rank").getAsString(), mine.get("comment_type").getAsString(), "" + mine.getAsJsonArray("img").size()));
        // Order 4 moves to FINISH after its review.
        assertEquals("FINISH", status(4));
        // Passing the form's result back makes OrderSuccessActivity set RESULT_OK in turn.
        shadowOf(s).receiveResult(i, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());

        // the goods page lists it among the medium reviews
        GoodsDetailActivity g = Ui.start(GoodsDetailActivity.class, new Intent().putExtra("goods_id", "5"));
        // The goods page adds its fragments asynchronously, so the comment tab can be tapped only
        // after they exist.
        Ui.waitFor(() -> !g.getSupportFragmentManager().getFragments().isEmpty());
        Ui.click(g, R.id.line_categoryAttr_comment);
        Ui.waitFor(() -> g.findViewById(R.id.tv_goodsComment_medium) != null);
        Ui.click(g, R.id.tv_goodsComment_medium);
        // The review text must show in the medium-review list of that page.
        Ui.waitFor(() -> shows(g.findViewById(R.id.frame_goodsComment), "还不错，就是有点重"));
    }

    @Test
    public void aReturnIsRecordedAndTheOrderMovesToAfterSales() throws Exception {
        MyOrderActivity a = orders(0);
        // The left button of the order waiting to ship opens the after-sales form.
        tap(row(list(a), "201906010002"), R.id.tv_item_orderList_left);
        Intent i = next(a, BuyAfterActivity.class);
        // The form gets goods 4 and order 2 as ints and the order number as a String.
        assertEquals("4 2 201906010002", i.getIntExtra("goods_id", 0) + " " + i.getIntExtra("order_id", 0) + " " + i.getStringExtra("order_sn"));
        BuyAfterActivity b = Ui.start(BuyAfterActivity.class, i);
        Ui.click(b, R.id.line_buyAfter_select);
        // Row 1 shows as "换货" and is stored as type 1.
        choose(1);
        assertEquals("换货", text(b, R.id.tv_buyAfter_select));
        ((EditText) b.findViewById(R.id.edit_buyAfter_yuanyin)).setText("颜色不对");
        addPhoto(b, b.findViewById(R.id.rv_buyAfter));
        // a lost connection is told and the form stays open
        System.setProperty("stub.fail.user/return_goods", "drop");
        try {
            Ui.click(b, R.id.tv_buyAfter_submit);
            Ui.waitFor(() -> "申请失败".equals(Ui.toast()));
        } finally {
            System.clearProperty("stub.fail.user/return_goods");
        }
        assertFalse(b.isFinishing());
        Ui.click(b, R.id.tv_buyAfter_submit);
        Ui.waitFor(b::isFinishing);
        assertEquals("申请成功", Ui.toast());
        JsonObject ret = last("returns");
        assertEquals("2 1 颜色不对 1", ret.get("order_id") + " " + ret.get("type") + " " + ret.get("reason").getAsString() + " " + ret.getAsJsonArray("imgs").size());
        // The order now shows in the after-sales tab with both buttons hidden.
        assertEquals(Arrays.asList("201906010002 退货退款 -/-"), tab(a, R.id.line_myOrder_afterMarket));

        // a second application for the same order is refused and the form stays open
        BuyAfterActivity again = Ui.start(BuyAfterActivity.class, i);
        Ui.click(again, R.id.tv_buyAfter_submit);
        Ui.waitFor(() -> "该订单不能申请售后".equals(Ui.toast()));
        assertFalse(again.isFinishing());
    }
}
