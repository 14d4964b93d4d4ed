/*
 * Robolectric tests of MyOrderActivity against a reset StubBackend, on a 3000dp-tall screen so
 * every default order is attached as a row at once (one test overrides this). The OrdersUi helpers
 * carry most steps: orders(pos) logs in and opens a tab, list finds the RecyclerView of the
 * visible fragment, row finds a row by the end of its order number, and rows flattens the list to
 * "number status left/right". Each test acts through list buttons, detail screens or dialogs, then
 * checks the backend with status, order or last, which reparse StubBackend's state on every call.
 */
package com.ixrazo.orders;

import static com.ixrazo.orders.OrdersUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.ixrazo.R;
import com.ixrazo.StubBackend;
import com.ixrazo.Ui;
import com.ixrazo.activity.*;
import com.ixrazo.fragment.OrderListFragment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** My orders: the five tabs, paging, each state's actions from the list and from the detail screens, tracking. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class MyOrdersTest {
    @Before
    public void backend() {
        StubBackend.reset();
    }

    /**
     * Formats in the JVM default time zone, so the expected text follows the zone the test runs
     * in, like the times the screens show.
     */
    private static String time(long sec) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(sec * 1000));
    }

    @Test
    public void eachTabListsItsOrdersWithTheButtonsOfTheirState() {
        MyOrderActivity a = orders(0);
        // Seven default orders across all states; "-" marks a hidden button.
        assertEquals(Arrays.asList("201906010006 待自提 -/查看提货码", "201906010001 待支付 取消订单/去支付", "201906010002 待发货 申请售后/提醒发货",
                "201906010003 待收货 查看物流/确认收货", "201906010004 待评价 申请售后/去评价", "201906010005 已完成 申请售后/已评价",
                "201906010007 已取消 -/-"), rows(a));
        // Waiting for payment has one order, waiting to receive three, done two, and after-sales
        // none.
        assertEquals(Arrays.asList("201906010001 待支付 取消订单/去支付"), tab(a, R.id.line_myOrder_waitPay));
        assertEquals(3, tab(a, R.id.line_myOrder_waitReceive).size());
        assertEquals(2, tab(a, R.id.line_myOrder_orderSuccess).size());
        assertEquals(0, tab(a, R.id.line_myOrder_afterMarket).size());
        // With no rows, the after-sales tab shows its no-data text instead.
        assertEquals("暂无订单", noData(a));
    }

    @Test
    @Config(qualifiers = "h470dp")
    public void theListLoadsTenOrdersAndTheNextOnScrollingToTheEnd() {
        StringBuilder sb = new StringBuilder();
        // Thirteen cancelled orders, S1 to S13, each with add_time k.
        for (int k = 1; k <= 13; k++)
            sb.append(k > 1 ? "," : "").append("{\"order_id\":").append(k).append(",\"order_sn\":\"S").append(k)
                    .append("\",\"user_id\":1,\"order_status_code\":\"CANCEL\",\"add_time\":").append(k).append(",\"goods_list\":[]}");
        StubBackend.seed("{\"orders\":[" + sb + "]}");
        RecyclerView rv = list(orders(0));
        // The first page holds ten orders.
        Ui.waitFor(() -> rv.getAdapter().getItemCount() == 10);
        // Smooth-scrolling to the last item of the first page, then idling 30 times 100ms (3
        // seconds of looper time), lets the animated scroll finish and request the next page.
        rv.smoothScrollToPosition(9);
        for (int k = 0; k < 30; k++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // 13 is the first page of 10 plus the remaining 3.
        Ui.waitFor(() -> rv.getAdapter().getItemCount() == 13);
        rv.scrollToPosition(12);
        // S1, with add_time 1, is the one this test waits to see attached once the list is
        // scrolled to position 12.
        Ui.waitFor(() -> row(rv, "S1") != null);
    }

    @Test
    public void actionsFromTheListChangeTheOrder() {
        RecyclerView rv = list(orders(0));
        // The pickup order's right button shows a dialog with its pickup code, the shop address
        // and the shop phone.
        tap(row(rv, "201906010006"), R.id.tv_item_orderList_right);
        assertEquals("825601 深圳市南山区科技园南路18号 0755-86000001", text(R.id.code_tv) + " " + text(R.id.address_tv) + " " + text(R.id.tel_tv));
        // The left button of that dialog closes it.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.left_tv));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Reminding to ship shows a toast and stores remind_time on order 2.
        tap(row(rv, "201906010002"), R.id.tv_item_orderList_right);
        assertEquals("提醒成功", Ui.toast());
        Ui.waitFor(() -> order(2).has("remind_time"));

        // Confirming receipt moves order 3 to WAITCCOMMENT; 6 is the item count the list then
        // holds.
        tap(row(rv, "201906010003"), R.id.tv_item_orderList_right);
        confirm();
        Ui.waitFor(() -> status(3).equals("WAITCCOMMENT"));
        assertEquals(6, rv.getAdapter().getItemCount());

        // pay: WeChat is closed, ChinaUMS answers unpaid, the balance pays
        String[] toasts = {"微信支付暂时关闭，请选择其他方式支付", "支付已取消", "支付成功"};
        // Payment rows, by position: 1, then 0, then 3, matched by index with the expected toasts.
        int[] methods = {1, 0, 3};
        for (int k = 0; k < 3; k++) {
            tap(row(rv, "201906010001"), R.id.tv_item_orderList_right);
            confirm();
            choose(methods[k]);
            // Copied to a local because k changes between iterations and cannot be captured by the
            // lambda.
            String toast = toasts[k];
            Ui.waitFor(() -> toast.equals(Ui.toast()));
            // The first two attempts must leave the order unpaid.
            if (k < 2) assertEquals("WAITPAY", status(1));
        }
        // Only the third attempt pays, and the row then shows as waiting to ship.
        Ui.waitFor(() -> "待发货".equals(text(row(rv, "201906010001"), R.id.tv_item_orderList_orderStatus)));
        // 500.00, the balance the mine tab shows from the default data, minus the 209.00 order
        // leaves 291.0.
        assertEquals(291.0, state().getAsJsonArray("users").get(0).getAsJsonObject().get("user_money").getAsDouble(), 0.001);
        // The amount is sent in whole cents: 209.00 goes out as "20900".
        assertEquals("20900", last("payments").get("amount_sent").getAsString());
    }

    @Test
    public void payingFromTheDetailAsksForTheOrdersAmountDueInWholeCents() {
        // Amount due is 19.99 for one item, plus 8.0 shipping, minus a 5.0 coupon, giving 22.99,
        // which must be sent as "2299" cents.
        StubBackend.seed("{\"orders\":[{\"order_id\":9,\"order_sn\":\"S9\",\"user_id\":1,\"order_status_code\":\"WAITPAY\",\"address_id\":1,"
                + "\"shipping_code\":\"yuantong\",\"shipping_price\":8.0,\"coupon_price\":5.0,\"goods_list\":[{\"goods_id\":3,\"goods_num\":1,\"goods_price\":19.99}]}]}");
        MyOrderActivity a = orders(0);
        tap(row(list(a), "S9"));
        OrderDetailActivity d = Ui.start(OrderDetailActivity.class, next(a, OrderDetailActivity.class));
        Ui.click(d, R.id.tv_orderDetail_right);
        confirm();
        // Row 0 is the method whose request is stored under payments.
        choose(0);
        Ui.waitFor(() -> state().has("payments"));
        assertEquals("2299", last("payments").get("amount_sent").getAsString());
    }

    @Test
    public void aRecreatedScreenShowsOneListAndKeepsItsTab() {
        Ui.login("13800000000", "123456");
        // The controller is kept so the same activity can be recreated later.
        ActivityController<MyOrderActivity> c = Robolectric.buildActivity(MyOrderActivity.class, new Intent().putExtra("pos", 0)).setup();
        Ui.waitFor(() -> list(c.get()).getChildCount() > 0);
        // Switching to the waiting-for-payment tab before recreation checks that the chosen tab is
        // restored.
        tab(c.get(), R.id.line_myOrder_waitPay);
        // Recreating brings back the fragments through the fragment manager, just as a
        // configuration change would.
        MyOrderActivity a = c.recreate().get();
        Ui.waitFor(() -> list(a).getChildCount() > 0);
        assertEquals(Arrays.asList("201906010001 待支付 取消订单/去支付"), rows(a));
        // Exactly one order list may be visible; restored fragments must not show on top of new
        // ones.
        assertEquals(1, shown(a));
        // Switching to the all tab after recreation lists all seven orders and still shows one
        // list.
        assertEquals(7, tab(a, R.id.line_myOrder_all).size());
        assertEquals(1, shown(a));
    }

    /**
     * Counts the OrderListFragments that are not hidden.
     */
    private static int shown(MyOrderActivity a) {
        int n = 0;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f instanceof OrderListFragment && !f.isHidden()) n++;
        return n;
    }

    @Test
    public void aPickupOrderWaitingToBeSentShowsItsCode() {
        // Seeds a pickup shipping method and one order waiting to ship at shop 2, with its own
        // pickup code.
        StubBackend.seed("{\"shipping\":[{\"name\":\"自提\",\"code\":\"ziti\"}],\"orders\":[{\"order_id\":9,\"order_sn\":\"S9\",\"user_id\":1,"
                + "\"order_status_code\":\"WAITSEND\",\"shipping_code\":\"ziti\",\"shop_id\":2,\"ziti_code\":\"445566\",\"goods_list\":[]}]}");
        tap(row(list(orders(0)), "S9"), R.id.tv_item_orderList_right);
        // The dialog shows that order's code and shop 2's address and phone.
        assertEquals("445566 深圳市福田区华强北路88号 0755-83000002", text(R.id.code_tv) + " " + text(R.id.address_tv) + " " + text(R.id.tel_tv));
    }

    @Test
    public void detailScreensShowTheOrderAndActOnIt() {
        MyOrderActivity a = orders(0);
        RecyclerView rv = list(a);
        tap(row(rv, "201906010002"));
        OrderDetailActivity d = Ui.start(OrderDetailActivity.class, next(a, OrderDetailActivity.class));
        int[] ids = {R.id.tv_orderDetail_wuliu, R.id.tv_orderDetail_namePhone, R.id.tv_orderDetail_address, R.id.tv_orderDetail_orderNo,
                R.id.tv_orderDetail_time, R.id.desc_tv, R.id.tv_orderDetail_goodsPrice, R.id.tv_orderDetail_yunfei, R.id.tv_orderDetail_left, R.id.tv_orderDetail_right};
        List<String> shown = new ArrayList<>();
        for (int id : ids) shown.add(text(d, id));
        // The expected time is formatted through time, so it matches the screen in any zone.
        assertEquals(Arrays.asList("顺丰快递", "张三  13800000000", "广东省深圳市南山区科技园南路18号3栋101", "201906010002", time(1717800000), "请尽快发货",
                "¥59.8", "¥12.0", "申请售后", "提醒发货"), shown);
        // The first goods row shows its quantity as "x2".
        assertEquals("x2", text(((RecyclerView) d.findViewById(R.id.rv_orderDetail)).getChildAt(0), R.id.tv_item_orderSuccess_goodsNum));

        tap(row(rv, "201906010005"));
        OrderSuccessActivity s = Ui.start(OrderSuccessActivity.class, next(a, OrderSuccessActivity.class));
        // A finished order opens OrderSuccessActivity; its review button is hidden because the
        // order is already reviewed.
        assertEquals("配送方式：圆通快递 201906010005 " + time(1716000100) + " ¥138.0 ¥146.0 -", text(s, R.id.tv_orderSuccess_company) + " "
                + text(s, R.id.tv_orderSuccess_orderNum) + " " + text(s, R.id.tv_orderSuccess_time) + " " + text(s, R.id.tv_orderSuccess_price) + " "
                + text(s, R.id.tv_orderSuccess_allPay) + " " + text(s, R.id.tv_orderSuccess_goComment));

        // cancel an unpaid order from its detail; back in the list it shows as cancelled and can only be deleted
        tap(row(rv, "201906010001"));
        // The intent is kept so a result can be fed back to the list for it.
        Intent detail = next(a, OrderDetailActivity.class);
        d = Ui.start(OrderDetailActivity.class, detail);
        Ui.click(d, R.id.tv_orderDetail_left);
        confirm();
        Ui.waitFor(d::isFinishing);
        assertEquals("CANCEL", status(1));
        // The detail's finish result is not routed back by itself here, so RESULT_CANCELED is
        // delivered by hand; the list then refreshes the row.
        shadowOf(a).receiveResult(detail, Activity.RESULT_CANCELED, null);
        Ui.waitFor(() -> "已取消".equals(text(row(rv, "201906010001"), R.id.tv_item_orderList_orderStatus)));
        tap(row(rv, "201906010001"));
        d = Ui.start(OrderDetailActivity.class, next(a, OrderDetailActivity.class));
        // A cancelled order's detail hides the left button and offers delete on the right.
        assertEquals("-/删除订单", text(d, R.id.tv_orderDetail_left) + "/" + text(d, R.id.tv_orderDetail_right));
        Ui.click(d, R.id.tv_orderDetail_right);
        confirm();
        Ui.waitFor(d::isFinishing);
        // "gone" means the order is no longer in the backend.
        assertEquals("gone", status(1));
    }

    @Test
    public void trackingShowsTheCourierLinesNewestFirst() {
        // Position 2 is the waiting-to-receive tab.
        MyOrderActivity a = orders(2);
        tap(row(list(a), "201906010003"), R.id.tv_item_orderList_left);
        Intent i = next(a, LogisticsActivity.class);
        // The courier code and the tracking number are passed as separate extras.
        assertEquals("shunfeng SF1234567890", i.getStringExtra("code") + " " + i.getStringExtra("postid"));
        LogisticsActivity l = Ui.start(LogisticsActivity.class, i);
        RecyclerView rv = l.findViewById(R.id.recycleview);
        Ui.waitFor(() -> rv.getChildCount() == 3);
        assertEquals("顺丰快递 201906010003", text(l, R.id.name_tv) + " " + text(l, R.id.order_tv));
        List<String> lines = new ArrayList<>();
        for (int k = 0; k < 3; k++) {
            View r = rv.getChildAt(k);
            // Each line is read as date, content, the connector (shown "" or hidden "-"), plus "
            // red" when the dot was created from ic_cycle_red.
            lines.add(text(r, R.id.date_tv) + " " + text(r, R.id.content_tv) + " " + text(r, R.id.line_v)
                    + (shadowOf(((ImageView) r.findViewById(R.id.circle_iv)).getDrawable()).getCreatedFromResId() == R.drawable.ic_cycle_red ? " red" : ""));
        }
        // The newest line is first and red; the oldest has no connector below it.
        assertEquals(Arrays.asList("2024-06-05 09:12:00 【深圳市】快件已签收前派送中  red", "2024-06-04 20:30:00 【深圳市】快件到达深圳南山集散中心 ",
                "2024-06-04 08:00:00 【广州市】顺丰速运已收取快件 -"), lines);

        // Seeds an express record whose data is a plain string rather than a list of lines.
        StubBackend.seed("{\"express\":[{\"invoice_no\":\"SF1234567890\",\"data\":\"查询中\"}]}");
        LogisticsActivity unread = Ui.start(LogisticsActivity.class, i);
        Ui.settle();
        // That record gives an empty tracking list.
        assertEquals(0, ((RecyclerView) unread.findViewById(R.id.recycleview)).getAdapter().getItemCount());
    }
}
