/*
 * Drives a nine-yuan draw entry end to end against the stub backend. order() logs user 1 in, opens
 * draw 4 (issue 1004), taps its join button and builds the order screen from the intent that tap
 * started. It keeps that intent and the draw screen in fields so a test can return the order's
 * result to the draw. confirm() and pickAddress() perform the order screen's dialog and address
 * round trips. The tests cover a balance payment, an online payment of the shortfall that is
 * checked again on resume, the refusals before an order is placed, and the shares and countdown of
 * the done screen.
 */
package com.ixrazo.nine;

import static com.ixrazo.nine.NineUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixrazo.R;
import com.ixrazo.StubBackend;
import com.ixrazo.Ui;
import com.ixrazo.activity.AddressActivity;
import com.ixrazo.activity.NineYuanActivity;
import com.ixrazo.activity.NineyuanCHECKokActivity;
import com.ixrazo.activity.NineyuanCheckOrderActivity;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The entry order of a draw, paid from the balance or online, and the screen after it with its shares. */
@RunWith(RobolectricTestRunner.class)
public class NineEntryTest {
    /**
     * Set by order(); the first test returns result 100 with this same intent to the draw screen,
     * as if the order screen had closed.
     */
    private Intent joinIntent;
    /**
     * The draw screen order() opened. After payment it is tapped again, so the repeat-entry
     * refusal is seen on the screen the order came from.
     */
    private NineYuanActivity draw;

    @Before
    public void backend() {
        // Reset comes first because verified() reads the current backend state and seeds it back,
        // so edits made by one test never carry into the next.
        StubBackend.reset();
        verified();
    }

    /** Joins open draw 1004 from its screen and opens the entry order, once address and balance are in. */
    private ActivityController<NineyuanCheckOrderActivity> order() {
        // Logs in as the user whose id is 1, the user_id that myEntry() and the users-table checks
        // look for.
        Ui.login("13800000000", "123456");
        draw = draw("4");
        Ui.click(draw, R.id.tv_goodsDetail_oneBuy);
        // The intent the join tap started is used to build the order screen. Building it through a
        // controller rather than Ui.start lets the online-payment test pause and resume it.
        joinIntent = Ui.nextStarted(draw);
        ActivityController<NineyuanCheckOrderActivity> c = Robolectric.buildActivity(NineyuanCheckOrderActivity.class, joinIntent).setup();
        final NineyuanCheckOrderActivity o = c.get();
        // The balance and the default address arrive separately, so the wait needs both: balance
        // text present and the no-address hint hidden.
        Ui.waitFor(() -> text(o, R.id.tv_checkOrder_yuE).length() > 0 && o.findViewById(R.id.tv_checkOrder_noAddress).getVisibility() == View.GONE);
        return c;
    }

    /**
     * Confirming only opens an AlertDialog; the order is sent when its positive button is pressed,
     * so both steps are needed.
     */
    private static void confirm(NineyuanCheckOrderActivity o) {
        Ui.click(o, R.id.tv_checkOrder_confirm);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * The row index counts from the top of the address book, which must hold exactly two
     * addresses, or rows() keeps waiting.
     */
    private static void pickAddress(NineyuanCheckOrderActivity o, int row) {
        Ui.click(o, R.id.line_checkOrder_address);
        Intent pick = Ui.nextStarted(o);
        // The address screen is opened with p=2 and fromOrder=1; both extras are checked before
        // the book is started with that intent.
        assertEquals(2, pick.getIntExtra("p", 0));
        assertEquals(1, pick.getIntExtra("fromOrder", 0));
        AddressActivity book = Ui.start(AddressActivity.class, pick);
        rows((RecyclerView) book.findViewById(R.id.rv_manageAddress), 2).get(row).performClick();
        // Robolectric does not carry the book's result back by itself, so its result code and
        // intent are handed to the order screen directly.
        shadowOf(o).receiveResult(pick, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
    }

    /**
     * Scans the whole entries table for user 1 in issue 1004. The last match wins, and the result
     * is null when there is none, which the closed-draw test relies on.
     */
    private static JsonObject myEntry() {
        JsonObject mine = null;
        for (JsonElement e : table("nine.entries"))
            if (e.getAsJsonObject().get("user_id").getAsInt() == 1 && e.getAsJsonObject().get("issue").getAsInt() == 1004) mine = e.getAsJsonObject();
        return mine;
    }

    @Test
    public void entryWithTheDefaultOrAPickedAddressIsPaidFromTheBalance() {
        final NineyuanCheckOrderActivity o = order().get();
        assertEquals("￥9.0", text(o, R.id.goods_price));
        assertEquals("张三  13800000000", text(o, R.id.tv_checkOrder_nameAndphone));
        assertEquals("广东省深圳市南山区科技园南路18号3栋101", text(o, R.id.tv_checkOrder_address));
        // The balance of 500.00 covers the 9.00 price, so this order is paid from the balance
        // alone.
        assertEquals("余额 500.00", text(o, R.id.tv_checkOrder_yuE));
        // Row 1 is the second address, and the order is expected to use it instead of the default.
        pickAddress(o, 1);
        assertEquals("李四  13900000001", text(o, R.id.tv_checkOrder_nameAndphone));
        assertEquals("北京市朝阳区建国路88号", text(o, R.id.tv_checkOrder_address));

        confirm(o);
        Ui.waitFor(o::isFinishing);
        assertEquals("支付成功", Ui.toast());
        assertEquals(100, shadowOf(o).getResultCode());
        assertEquals(NineyuanCHECKokActivity.class.getName(), Ui.nextStarted(o).getComponent().getClassName());
        JsonObject mine = myEntry();
        assertEquals(1, mine.get("is_pay").getAsInt());
        assertEquals("李四", mine.get("accept_name").getAsString());
        // Draw 1004 already holds one entry with code 10000001, so this entry gets the next code,
        // 10000002.
        assertEquals("10000002", mine.get("takepar_code").getAsString());
        // 500.00 less the 9.00 entry leaves 491.00 in user 1's balance.
        assertEquals(491.0, row(table("users"), "user_id", 1).get("user_money").getAsDouble(), 0.001);

        // After the result is returned, a second join tap is refused with the already-joined
        // toast. A freshly opened draw 4 now counts 2 members: the earlier one and this entry.
        shadowOf(draw).receiveResult(joinIntent, 100, null);
        Ui.click(draw, R.id.tv_goodsDetail_oneBuy);
        assertEquals("您已参加过本期活动，敬请期待下期活动", Ui.toast());
        assertEquals("2", text(draw("4"), R.id.totalmember));
    }

    @Test
    public void entryBeyondTheBalanceIsPaidOnlineAndOpensTheDoneScreenOncePaid() {
        // A balance of 2.22 cannot cover 9.00, so 9.00 − 2.22 = 6.78 must be paid online.
        edit("users", u -> row(u, null, "user_id", 1).addProperty("user_money", 2.22));
        ActivityController<NineyuanCheckOrderActivity> c = order();
        NineyuanCheckOrderActivity o = c.get();
        assertEquals("¥ 6.78", text(o, R.id.tv_checkOrder_needPay));
        confirm(o);
        // The online payment comes back cancelled. The entry row exists but is unpaid, and its
        // payment row records 678 fen on the alipay channel.
        Ui.waitFor(() -> "支付已取消".equals(Ui.toast()));
        JsonObject mine = myEntry();
        assertEquals(0, mine.get("is_pay").getAsInt());
        JsonObject payment = row(table("payments"), "order_sn", mine.get("order_no").getAsString());
        assertEquals(678, payment.get("amount").getAsInt()); // 9.00 less 2.22, in whole fen
        assertEquals("alipay", payment.get("channel").getAsString());
        // Once the order exists, tapping the address row only shows a toast that just the pay
        // method can change.
        Ui.click(o, R.id.line_checkOrder_address);
        assertEquals("订单已生成，只能修改支付方式", Ui.toast());

        // Each resume makes the screen look at the order again. It is still unpaid the first time;
        // after StubBackend.paid the next resume finishes the screen and opens the done screen.
        c.pause().resume();
        Ui.waitFor(() -> "订单未支付".equals(Ui.toast()));
        StubBackend.paid(mine.get("order_no").getAsString());
        c.pause().resume();
        Ui.waitFor(o::isFinishing);
        assertEquals(NineyuanCHECKokActivity.class.getName(), Ui.nextStarted(o).getComponent().getClassName());
        assertEquals(100, shadowOf(o).getResultCode());
    }

    @Test
    public void entryOrderRefusesWithoutAddressWeChatAndAClosedDraw() {
        // Clearing is_default on every address leaves the order screen with no address, so confirm
        // is refused before any dialog.
        edit("addresses", a -> a.getAsJsonArray("t").forEach(x -> x.getAsJsonObject().addProperty("is_default", 0)));
        final NineyuanCheckOrderActivity o = order().get();
        assertEquals("", text(o, R.id.tv_checkOrder_address));
        Ui.click(o, R.id.tv_checkOrder_confirm);
        assertEquals("收获地址必须填写", Ui.toast());
        Ui.click(o, R.id.check_checkOrder_weChat);
        assertEquals("微信支付暂时关闭，请选择其他方式支付", Ui.toast());
        // The WeChat tap is refused and the alipay box stays checked.
        assertTrue(((CheckBox) o.findViewById(R.id.check_checkOrder_alipay)).isChecked());
        Ui.click(o, R.id.line_checkOrder_quan);
        assertEquals("无可用优惠券", Ui.toast());
        Ui.click(o, R.id.line_checkOrder_deliverySelect); // the delivery row opens its (empty) choice
        ShadowDialog.getLatestDialog().dismiss();

        // With an address now picked, closing draw 4 (end_min −1) makes the backend refuse the
        // confirmed order, and no entry row is written.
        pickAddress(o, 0);
        edit("nine", n -> row(n, "events", "id", 4).addProperty("end_min", -1));
        confirm(o);
        Ui.waitFor(() -> "活动未开始或已结束".equals(Ui.toast()));
        assertNull(myEntry());
    }

    @Test
    public void doneScreenSharesToEachPlatformAndClosesAfterItsCountdown() {
        final NineyuanCHECKokActivity ok = Ui.start(NineyuanCHECKokActivity.class, new Intent());
        int[] buttons = {R.id.share_wechat_tv, R.id.share_circle_tv, R.id.share_qq_tv, R.id.share_sina_tv};
        String[] platforms = {Wechat.NAME, WechatMoments.NAME, QQ.NAME, SinaWeibo.NAME};
        for (int i = 0; i < buttons.length; i++) {
            // Clearing the last share before each tap makes the wait below see only the share
            // started by this button.
            OnekeyShare.last = null;
            Ui.click(ok, buttons[i]);
            Ui.waitFor(() -> OnekeyShare.last != null);
            assertEquals(platforms[i], OnekeyShare.last.getPlatform());
            // All four platforms receive the same title, text, page link and image.
            assertEquals("九元夺宝|9元赢手机，快来参与！|http://www.store.example/index.php/Mobile/One/share.html|http://www.store.example/img/logo.png",
                    OnekeyShare.last.title + "|" + OnekeyShare.last.text + "|" + OnekeyShare.last.url + "|" + OnekeyShare.last.imageUrl);
        }
        // The done screen finishes on its own once its countdown runs out, and the timer is left
        // showing 1.
        Ui.waitFor(ok::isFinishing);
        assertEquals("1", text(ok, R.id.ok_timer));
    }
}
