/*
 * Exercises the repair order list and the screens it leads to, against backend state that is reset
 * before each test with a user logged in. Rows are found by their order number through order, and
 * tapIn taps a button inside such a row. toastAfter and shown turn results into strings for the
 * assertions to compare. Most tests act on a screen and then read the stored order, payment or
 * evaluation through stored, state and last, so both the display and the data are checked. One
 * test sends the settle and rate requests directly instead of going through the screens.
 */
package com.ixrazo.repair;

import static com.ixrazo.repair.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrazo.R;
import com.ixrazo.StubBackend;
import com.ixrazo.Ui;
import com.ixrazo.activity.maintain.AllCommentActivity;
import com.ixrazo.activity.maintain.CommentResultActivity;
import com.ixrazo.activity.maintain.LogisticsActivity;
import com.ixrazo.activity.maintain.OrderDetailActivity;
import com.ixrazo.activity.maintain.OrderListActivity;
import com.ixrazo.activity.maintain.PublishCommentActivity;
import com.ixrazo.utils.SharePreferenceUtils;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** My repair orders: rows by state and their actions, paying from the list, detail, tracking, rating. */
@RunWith(RobolectricTestRunner.class)
public class RepairOrdersTest {
    @Before
    public void backend() {
        // Reset comes before login so every test sees the same seeded orders and a balance of 500.
        StubBackend.reset();
        Ui.login("13800000000", "123456");
    }

    /** Lets replies still on their way land before the next test sets up. */
    @After
    public void letRepliesLand() {
        Ui.settle();
    }

    /** The row of that order (R2019060100nn) in the list, once the list shows it. */
    static View order(OrderListActivity l, int id) {
        RecyclerView rv = (RecyclerView) l.findViewById(R.id.recycleview);
        // Only a non-empty list is waited for; the loop then searches the rows present, and a
        // number that is not found fails the test.
        Ui.waitFor(() -> rv.getAdapter().getItemCount() > 0);
        int n = rv.getAdapter().getItemCount();
        for (int i = 0; i < n; i++) {
            View v = row(rv, i, n);
            // Ids are padded to two digits: 1 gives 订单号：R201906010001 and 14 gives
            // 订单号：R201906010014.
            if (text(v, R.id.order_code_tv).equals(String.format("订单号：R2019060100%02d", id))) return v;
        }
        fail("no order " + id);
        // Never reached after fail, but the method still has to return a value.
        return null;
    }

    static void tapIn(OrderListActivity l, int id, int button) {
        order(l, id).findViewById(button).performClick();
        Ui.settle();
    }

    static String shown(View v, int id) {
        // A hidden button yields an empty string, which is why the table below uses "" where a
        // state has no such button.
        return v.findViewById(id).getVisibility() == View.VISIBLE ? text(v, id) : "";
    }

    static String toastAfter(Runnable r) {
        // Cleared first, so a toast left over from an earlier step cannot satisfy the wait.
        ShadowToast.reset();
        r.run();
        Ui.waitFor(() -> Ui.toast() != null);
        return Ui.toast();
    }

    @Test
    public void listShowsEachStateWithItsButtons() {
        ActivityController<OrderListActivity> c = Robolectric.buildActivity(OrderListActivity.class, new Intent()).setup();
        OrderListActivity l = c.get();
        // Each entry holds an order id, its status text, and the left and right button texts, with
        // "" for a hidden button.
        String[][] rows = {{"1", "待上门", "取消订单", "立即支付"}, {"4", "上门准备中", "取消订单", ""}, {"5", "维修中", "维修记录", ""},
                {"6", "待付款", "维修记录", "立即支付"}, {"3", "已完成", "立即评价", ""}, {"7", "已取消", "已取消", ""},
                {"8", "待寄件", "取消订单", "填写单号"}, {"9", "运输中", "查看物流", ""}, {"2", "待付款", "检修记录", "立即支付"},
                {"10", "维修中", "维修记录", ""}, {"11", "已寄回", "查看物流", "确定收货"}, {"12", "已收货", "确定订单", ""},
                {"13", "已完成", "立即评价", ""}, {"14", "已取消", "已取消", ""}};
        for (String[] r : rows) {
            View v = order(l, Integer.parseInt(r[0]));
            // The id is passed as the assertion message, so a failure names the row that differs.
            assertEquals(r[0], r[1], text(v, R.id.status_tv));
            assertEquals(r[0], r[2], shown(v, R.id.left_tv));
            assertEquals(r[0], r[3], shown(v, R.id.right_tv));
        }
        View onSite = order(l, 1);
        assertEquals("维修机器：苹果|iPhone 8|黑色 维修方案：外屏碎裂 故障原因：屏幕 ¥299.0", text(onSite, R.id.model_tv) + " "
                + text(onSite, R.id.problem_tv) + " " + text(onSite, R.id.fault_tv) + " " + text(onSite, R.id.price_tv));
        // An on-site row shows a full date and time with seconds.
        assertTrue(text(onSite, R.id.door_time_tv).matches("上门时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("故障原因：一键下单", text(order(l, 6), R.id.problem_tv));
        // The mail-in order 8 has no visit time, so that line is hidden.
        assertEquals(View.GONE, order(l, 8).findViewById(R.id.door_time_tv).getVisibility());

        // back on the list when the server lists no order any more
        JsonObject repair = state().getAsJsonObject("repair");
        // The orders array is replaced in a copy of the repair state and seeded back. Pause and
        // resume then make the list reload, and it shows its empty-state text.
        repair.add("orders", new JsonArray());
        seed("repair", repair);
        c.pause().resume();
        Ui.waitFor(() -> ((RecyclerView) l.findViewById(R.id.recycleview)).getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, l.findViewById(R.id.nodata_tv).getVisibility());
    }

    @Test
    public void settlingAndRatingAnOrderByTheirRequests() {
        // Settling order 6 from the balance lowers it from 500 to 370.
        assertEquals("支付成功", reply(o -> o.repair_balance_order("6")).get("msg").getAsString());
        assertEquals(370.0, balance(), 0);
        String user = String.valueOf(SharePreferenceUtils.getUserId(RuntimeEnvironment.getApplication()));
        // After a successful rating, order 3 stores is_evaluate 1.
        assertEquals("评价成功", reply(o -> o.repair_evaluate_order(user, "3", "5", "2", "好", "0")).get("msg").getAsString());
        assertEquals(1, stored(3).get("is_evaluate").getAsInt());
    }

    @Test
    public void cancelRescheduleOnceAndTheHarmlessMistakeExit() {
        OrderListActivity l = Ui.start(OrderListActivity.class, new Intent());
        tapIn(l, 1, R.id.left_tv);
        // Cancelling an on-site order passes through two dialogs: a refund notice, then a
        // confirmation. Confirming stores status 5 and changes the row to 已取消.
        assertTrue(text(dialog(), R.id.content_tv).contains("预约金将于三个工作日内退还"));
        dialog().findViewById(R.id.right_tv).performClick();
        assertEquals("是否确定取消订单", text(dialog(), R.id.content_tv));
        assertEquals("订单已取消", toastAfter(() -> dialog().findViewById(R.id.left_tv).performClick()));
        Ui.waitFor(() -> "已取消".equals(text(order(l, 1), R.id.status_tv)));
        assertEquals(5, stored(1).get("order_status").getAsInt());

        tapIn(l, 4, R.id.left_tv);
        // Order 4 first offers one free change of time. Choosing it, moving one day on and picking
        // the 10:00 slot stores is_change 1.
        assertTrue(text(dialog(), R.id.content_tv).endsWith("您可以选择免费修改一次预约时间"));
        dialog().findViewById(R.id.left_tv).performClick();
        Dialog date = dialog();
        date.findViewById(R.id.right_iv).performClick();
        date.findViewById(R.id.time_tv1).performClick();
        assertEquals("修改成功", toastAfter(() -> date.findViewById(R.id.left_tv).performClick()));
        assertEquals(1, stored(4).get("is_change").getAsInt());
        Ui.waitFor(() -> text(order(l, 4), R.id.door_time_tv).endsWith(" 10:00:00"));
        // Once the change is used, the dialog hides the reschedule button and only offers to
        // confirm the cancel.
        tapIn(l, 4, R.id.left_tv);
        assertEquals("确认取消", text(dialog(), R.id.right_tv));
        assertEquals(View.GONE, dialog().findViewById(R.id.left_tv).getVisibility());
        dialog().dismiss();

        tapIn(l, 8, R.id.left_tv);
        assertTrue(text(dialog(), R.id.content_tv).startsWith("您是否取消当前订单"));
        // For order 8 the left button only closes the dialog, so the stored status stays 0.
        dialog().findViewById(R.id.left_tv).performClick();
        assertFalse(dialog().isShowing());
        assertEquals(0, stored(8).get("order_status").getAsInt());
    }

    @Test
    public void mailInCourierNumberReceiptAndConfirmMoveTheOrderOn() {
        OrderListActivity l = Ui.start(OrderListActivity.class, new Intent());
        tapIn(l, 8, R.id.right_tv);
        Dialog d = dialog();
        d.findViewById(R.id.left_tv).performClick();
        // An empty courier number is refused before anything is sent.
        assertEquals("请填写快递单号", Ui.toast());
        ((EditText) d.findViewById(R.id.code_et)).setText("YT8888888888");
        ((Spinner) d.findViewById(R.id.company_spinner)).setSelection(1);
        Ui.settle();
        assertEquals("提交成功", toastAfter(() -> d.findViewById(R.id.left_tv).performClick()));
        Ui.waitFor(() -> "运输中".equals(text(order(l, 8), R.id.status_tv)));
        assertEquals("查看物流", text(order(l, 8), R.id.left_tv));
        // Spinner position 1 is stored as send_code yuantong, and the row moves to 运输中 with a
        // tracking button.
        assertEquals("yuantong", stored(8).get("send_code").getAsString());

        // Order 11 moves on in two taps, confirming receipt and then confirming the order. This
        // ends at status 6, with the rating button shown.
        assertEquals("已确认收货", toastAfter(() -> tapIn(l, 11, R.id.right_tv)));
        Ui.waitFor(() -> "确定订单".equals(text(order(l, 11), R.id.left_tv)));
        assertEquals("订单已完成", toastAfter(() -> tapIn(l, 11, R.id.left_tv)));
        Ui.waitFor(() -> "立即评价".equals(text(order(l, 11), R.id.left_tv)));
        assertEquals(6, stored(11).get("order_status").getAsInt());
    }

    @Test
    public void payFromTheListByBalanceOrOnline() {
        JsonArray users = state().getAsJsonArray("users");
        // The users array from the state is changed in place and seeded back, so the backend sees
        // a balance of 100.
        users.get(0).getAsJsonObject().addProperty("user_money", 100.0);
        seed("users", users);
        OrderListActivity l = Ui.start(OrderListActivity.class, new Intent());
        tapIn(l, 6, R.id.right_tv);
        assertEquals("微信支付暂时关闭，请选择其他方式支付", toastAfter(() -> tap(dialog(), "微信")));
        tapIn(l, 6, R.id.right_tv);
        // A balance of 100 is refused as too little for order 6. At 500 the same payment succeeds
        // and leaves 370.
        assertEquals("余额不足", toastAfter(() -> tap(dialog(), "余额")));
        users.get(0).getAsJsonObject().addProperty("user_money", 500.0);
        seed("users", users);
        tapIn(l, 6, R.id.right_tv);
        assertEquals("支付成功", toastAfter(() -> tap(dialog(), "余额")));
        Ui.waitFor(() -> "已完成".equals(text(order(l, 6), R.id.status_tv)));
        assertEquals(370.0, balance(), 0);

        tapIn(l, 1, R.id.right_tv);
        // Order 1 offers no balance option. UnionPay starts PayActivity for a result and records a
        // payment on channel upacp, while is_advance stays 0.
        assertNull(find(root(dialog()), "余额"));
        tap(dialog(), "银联");
        Ui.waitFor(() -> shadowOf(l).peekNextStartedActivityForResult() != null);
        assertEquals(PayActivity.class.getName(), shadowOf(l).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals("upacp", last(state().getAsJsonArray("payments")).get("channel").getAsString());
        assertEquals(0, stored(1).get("is_advance").getAsInt());
    }

    @Test
    public void detailShowsPriceBothWaysInStatusTextAndCallsTheTechnician() {
        OrderListActivity l = Ui.start(OrderListActivity.class, new Intent());
        // 0 stands for tapping the row itself, and left_tv for the row's button; both routes must
        // open the same detail.
        for (int button : new int[]{0, R.id.left_tv}) {
            if (button == 0) order(l, 6).performClick();
            else tapIn(l, 6, button);
            OrderDetailActivity d = next(OrderDetailActivity.class);
            Ui.waitFor(() -> "¥180.0".equals(text(d, R.id.price_tv)));
            assertEquals("待付款 上门服务 李师傅 13700000001 屏幕闪烁", text(d, R.id.status_tv) + " " + text(d, R.id.type_tv) + " "
                    + text(d, R.id.info_tv) + " " + text(d, R.id.desc_tv));
            assertEquals("师傅已报价，等待付款", text(row((RecyclerView) d.findViewById(R.id.recycleview), 0, 2), R.id.content_tv));
            if (button == 0) {
                Ui.click(d, R.id.info_tv);
                Intent none = started();
                // Without CALL_PHONE, tapping the technician starts no call. Once the permission
                // is granted, it starts an intent for the tel: URI of the technician's number.
                assertTrue(none == null || !Intent.ACTION_CALL.equals(none.getAction()));
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
                Ui.click(d, R.id.info_tv);
                assertEquals(Uri.parse("tel:13700000001"), started().getData());
            }
        }
        tapIn(l, 2, R.id.left_tv);
        OrderDetailActivity mail = next(OrderDetailActivity.class);
        Ui.waitFor(() -> "快递寄修".equals(text(mail, R.id.type_tv)));
        // The mail-in detail shows an empty price, so the joined text ends in a space.
        assertEquals("待付款 ", text(mail, R.id.status_tv) + " " + text(mail, R.id.price_tv));
    }

    @Test
    public void trackingAMailInRepairShowsTheCourierSteps() {
        OrderListActivity l = Ui.start(OrderListActivity.class, new Intent());
        tapIn(l, 9, R.id.left_tv);
        LogisticsActivity t = next(LogisticsActivity.class);
        // The courier number, courier name and latest step all load, and the empty-state text
        // stays hidden.
        Ui.waitFor(() -> "SF3333333333".equals(text(t, R.id.order_tv)));
        assertEquals("顺丰快递", text(t, R.id.name_tv));
        assertEquals("【厦门市】快件到达厦门思明集散中心", text(row((RecyclerView) t.findViewById(R.id.recycleview), 0, 2), R.id.content_tv));
        assertEquals(View.GONE, t.findViewById(R.id.nodata_tv).getVisibility());
        // Asking for tracking on on-site order 1 gives the 操作异常 toast.
        Ui.start(LogisticsActivity.class, new Intent().putExtra("order_id", "1"));
        Ui.waitFor(() -> "操作异常".equals(Ui.toast()));
    }

    @Test
    public void ratingAFinishedRepairWithAPhotoShowsInTheReviews() throws IOException {
        OrderListActivity l = Ui.start(OrderListActivity.class, new Intent());
        tapIn(l, 3, R.id.left_tv);
        Intent rate = started();
        PublishCommentActivity p = Ui.start(PublishCommentActivity.class, rate);
        RecyclerView labels = (RecyclerView) p.findViewById(R.id.flag_rv);
        row(labels, 2, 3);
        ((RatingBar) p.findViewById(R.id.rat_commentOrder_description)).setRating(3.5f);
        assertEquals("比较满意，但仍可改善", text(p, R.id.flag_tv));
        tap(p, "服务好");
        ((EditText) p.findViewById(R.id.content_et)).setText("修得很快");

        // A small image file is written to public Pictures so the gallery pick below has a file
        // URI to return.
        File pic = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "screen.png");
        pic.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(pic)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        RecyclerView photos = (RecyclerView) p.findViewById(R.id.rv_commentOrder);
        row(photos, 0, 1).performClick();
        tap(dialog(), "从相册选择");
        // The storage permission request is answered as granted, after which a pick intent is
        // expected.
        p.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        IntentForResult pick = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // -1 is Activity.RESULT_OK; the returned URI adds the photo, so a second slot appears.
        shadowOf(p).receiveResult(pick.intent, -1, new Intent().setData(Uri.fromFile(pic)));
        row(photos, 1, 2);

        // While this property is set, publishing is expected to toast 评价失败 and keep the screen
        // open. finally clears it, so the next publish and later tests run without it.
        System.setProperty("stub.fail.repair/evaluate_order", "<html><body><h1>502 Bad Gateway</h1></body></html>");
        try {
            assertEquals("评价失败", toastAfter(() -> Ui.click(p, R.id.publish_tv)));
            assertFalse(p.isFinishing());
        } finally {
            System.clearProperty("stub.fail.repair/evaluate_order");
        }
        assertEquals("评价成功", toastAfter(() -> Ui.click(p, R.id.publish_tv)));
        assertTrue(p.isFinishing());
        assertTrue(startedOf(CommentResultActivity.class) != null);
        JsonObject ev = last(state().getAsJsonObject("repair").getAsJsonArray("evaluations"));
        // The stored evaluation holds star level 4, the tapped label and one image, and order 3 is
        // marked as evaluated.
        assertEquals("4 [2] 1", ev.get("star_level") + " " + ev.get("labels") + " " + ev.getAsJsonArray("img").size());
        assertEquals(1, stored(3).get("is_evaluate").getAsInt());

        PublishCommentActivity again = Ui.start(PublishCommentActivity.class, rate);
        // A second rating of the same order is refused, and the screen stays open.
        assertEquals("该订单不能评价", toastAfter(() -> Ui.click(again, R.id.publish_tv)));
        assertFalse(again.isFinishing());

        AllCommentActivity all = Ui.start(AllCommentActivity.class, new Intent());
        // The new review is the first row, with the text and rating just sent, and the 服务好 label
        // shows a count of 10.
        View mine = row((RecyclerView) all.findViewById(R.id.comment_rv), 0, 3);
        assertEquals("修得很快", text(mine, R.id.content_tv));
        assertEquals(4f, ((RatingBar) mine.findViewById(R.id.comment_rb)).getRating(), 0);
        assertTrue(find(root(all), "服务好(10)") != null);
    }
}
