/*
 * Robolectric tests of the points features against a freshly reset StubBackend: the history, the
 * mall and its category tabs, a points item's detail page, exchanging goods and coupons at
 * checkout, an option sheet, and refusals when points are short. The helpers start the mall and
 * wait for the shown balance, and they drive CheckOrderActivity through the same address, delivery
 * and confirm steps. They also set a device location that the detail page needs for its shipping
 * fee, and forgetLocation clears it after each test, so only a test that calls locatedAt has one.
 */
package com.ixrazo.wallet;

import static com.ixrazo.wallet.WalletTest.last;
import static com.ixrazo.wallet.WalletTest.row;
import static com.ixrazo.wallet.WalletTest.text;
import static com.ixrazo.wallet.WalletTest.time;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrazo.R;
import com.ixrazo.StubBackend;
import com.ixrazo.Ui;
import com.ixrazo.activity.CheckOrderActivity;
import com.ixrazo.activity.MyIntegralActivity;
import com.ixrazo.activity.PointsDetailActivity;
import com.ixrazo.activity.PointsMallActivity;
import com.ixrazo.bean.GoodsEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Points: history, the points mall and its category filter, a points item, exchanging goods and coupons for points. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {
    @Before
    public void backend() {
        StubBackend.reset();
    }

    private static PointsMallActivity mall(String points) {
        PointsMallActivity m = Ui.start(PointsMallActivity.class, new Intent());
        // Returns only once the shown balance equals points, so callers act after the user's
        // points have loaded.
        Ui.waitFor(() -> points.equals(text(m, R.id.tv_pointsMall_point)));
        return m;
    }

    private static RecyclerView goods(PointsMallActivity m) {
        return (RecyclerView) m.findViewById(R.id.rv_pointMall_goodsList);
    }

    /** Checkout for points (pos 2): waits for the address and delivery list, picks the first delivery, submits. */
    private static CheckOrderActivity submit(Intent intent) {
        CheckOrderActivity co = Ui.start(CheckOrderActivity.class, intent);
        // The delivery picker is used only after both the default address and a real delivery
        // choice have loaded. The order must hold one unit, the delivery dialog must list 5
        // choices and the first is taken, and the confirm dialog's positive button then submits.
        Ui.waitFor(() -> text(co, R.id.tv_checkOrder_nameAndphone).startsWith("张三") && !"请选择".equals(text(co, R.id.tv_checkOrder_delivery)));
        assertEquals("x1", text(row((RecyclerView) co.findViewById(R.id.rv_checkOrder_), 0, 1), R.id.tv_item_checkOrder_goodsNum));
        Ui.click(co, R.id.line_checkOrder_deliverySelect);
        RecyclerView list = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recycleview);
        row(list, 0, 5).performClick();
        Ui.click(co, R.id.tv_checkOrder_confirm);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return co;
    }

    private static void locatedAt(double lat, double lng) {
        Context app = RuntimeEnvironment.getApplication();
        // Permissions are granted before the last known GPS fix is set on the shadowed
        // LocationManager. Province, city and district go into system properties.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        System.setProperty("amap.province", "广东省");
        System.setProperty("amap.city", "深圳市");
        System.setProperty("amap.district", "南山区");
    }

    @After
    public void forgetLocation() {
        // System properties outlive a single test, so without this a later test would still see
        // this location.
        for (String k : new String[]{"amap.province", "amap.city", "amap.district"}) System.clearProperty(k);
    }

    private static int points() {
        // Reads pay_points from the last row of the users table.
        return last("users").get("pay_points").getAsInt();
    }

    @Test
    public void pointsHistoryListsPointRowsWithDatesAndOpensTheMall() {
        Ui.login("13800000000", "123456");
        MyIntegralActivity a = Ui.start(MyIntegralActivity.class, WalletTest.fromMineTab(R.id.tv_mineFragment_jifen, "1200.0"));
        assertEquals("1200.0", text(a, R.id.tv_myIntegral_canUsePoints));
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.rv_myIntegral);
        // Expected rows, newest first: kind, signed amount and a time formatted by
        // WalletTest.time.
        String[][] rows = {{"下单消费", "+200.0", time(1717000100)}, {"注册赠送积分", "+1000.0", time(1700000000)}};
        for (int i = 0; i < rows.length; i++) {
            View r = row(rv, i, 2);
            assertEquals(rows[i][0], text(r, R.id.tv_item_myIntegral_status));
            assertEquals(rows[i][1], text(r, R.id.tv_item_myIntegral_money));
            assertEquals(rows[i][2], text(r, R.id.tv_item_myIntegral_time));
        }
        Ui.click(a, R.id.exchange_tv);
        // The exchange link only has to start the mall; the mall itself is not created here.
        assertEquals(PointsMallActivity.class.getName(), Ui.nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void mallFiltersByCategoryAndAPointsItemIsExchangedThroughItsDetailPage() {
        Ui.login("13800000000", "123456");
        PointsMallActivity m = mall("1200");
        RecyclerView tabs = (RecyclerView) m.findViewById(R.id.rv_pointMall_selectArea);
        // The mall has three category tabs, the third being the coupon tab, and the unfiltered
        // list holds 2 items with the first priced at 800.
        assertEquals("全部", text(row(tabs, 0, 3), R.id.tv_item_pointMall_selectArea_name));
        assertEquals("优惠券", text(row(tabs, 2, 3), R.id.tv_item_pointMall_selectArea_name));
        assertEquals("800", text(row(goods(m), 0, 2), R.id.tv_item_pointMall_goodsPrice));

        // Choosing the coupon tab narrows the list to 1 item and moves the underline to that tab.
        // Going back to the first tab restores both items.
        row(tabs, 2, 3).performClick();
        assertEquals("积分兑换：10元无门槛券", text(row(goods(m), 0, 1), R.id.tv_item_pointMall_goodsName));
        assertEquals(View.VISIBLE, row(tabs, 2, 3).findViewById(R.id.v_item_pointMall_selectArea_line).getVisibility());
        assertEquals(View.GONE, row(tabs, 0, 3).findViewById(R.id.v_item_pointMall_selectArea_line).getVisibility());
        row(tabs, 0, 3).performClick();
        row(goods(m), 0, 2).performClick();
        Intent detail = Ui.nextStarted(m);
        // The first mall item is goods 11, and its id is passed as a string extra.
        assertEquals("11", detail.getStringExtra("goods_id"));

        // The location must be set before the detail page starts so its shipping fee can load; the
        // wait below depends on that fee.
        locatedAt(22.54, 113.95);
        PointsDetailActivity d = Ui.start(PointsDetailActivity.class, detail);
        Ui.waitFor(() -> text(d, R.id.tv_goodsDetail_delivery).equals("运费：¥5.0"));
        assertEquals("积分兑换：充电宝 10000mAh", text(d, R.id.tv_goodsDetail_goodsName));
        assertEquals("800积分", text(d, R.id.tv_goodsDetail_disPrice));
        assertEquals("￥129.00", text(d, R.id.tv_goodsDetail_shopPrice));
        Ui.click(d, R.id.tv_integral_buy);
        Intent check = Ui.nextStarted(d);
        // Buying starts checkout with pos 2, carrying one unit in the GoodsEntity's sales_sum.
        assertEquals(2, check.getIntExtra("pos", 0));
        assertEquals(1, ((GoodsEntity) check.getSerializableExtra("GoodsEntity")).getSales_sum());

        CheckOrderActivity co = submit(check);
        Ui.waitFor(() -> "兑换成功".equals(Ui.toast()));
        assertTrue(co.isFinishing());
        // Spending 800 of 1200 points leaves 400, and the order for goods 11 is stored waiting to
        // ship.
        assertEquals(400, points());
        assertEquals(11, last("orders").getAsJsonArray("goods_list").get(0).getAsJsonObject().get("goods_id").getAsInt());
        assertEquals("WAITSEND", last("orders").get("order_status_code").getAsString());
    }

    @Test
    public void pointsCouponFromTheMallListIsExchangedIntoTheUsersCoupons() {
        Ui.login("13800000000", "123456");
        PointsMallActivity m = mall("1200");
        // Row 1 is the coupon item. Its own exchange button goes straight to checkout with
        // if_coupon 1 and skips the detail page.
        row(goods(m), 1, 2).findViewById(R.id.exchange_tv).performClick();
        Intent check = Ui.nextStarted(m);
        assertEquals(1, check.getIntExtra("if_coupon", 0));
        CheckOrderActivity co = submit(check);
        Ui.waitFor(() -> "兑换成功，优惠券已放入您的账户".equals(Ui.toast()));
        assertTrue(co.isFinishing());
        // Points go from 1200 to 700, so the coupon costs 500. A row for coupon 4 is added unused,
        // with use_time 0.
        assertEquals(700, points());
        assertEquals(4, last("user_coupons").get("cid").getAsInt());
        assertEquals(0, last("user_coupons").get("use_time").getAsInt());
    }

    @Test
    public void cartSheetConfirmsAnOptionChosenOnlyInItsSecondGroup() {
        // Copies the first goods row's spec onto goods 11 and seeds the goods table back, so the
        // mall's first item gains option groups.
        JsonArray all = JsonParser.parseString(StubBackend.state()).getAsJsonObject().getAsJsonArray("goods");
        JsonObject g11 = null;
        for (int i = 0; i < all.size(); i++) if (all.get(i).getAsJsonObject().get("goods_id").getAsInt() == 11) g11 = all.get(i).getAsJsonObject();
        g11.add("spec", all.get(0).getAsJsonObject().get("spec"));
        StubBackend.seed("{\"goods\":" + all + "}");
        Ui.login("13800000000", "123456");
        PointsMallActivity m = mall("1200");
        // The latest dialog before the call is kept, so the wait passes only for a newly shown
        // option sheet.
        Dialog before = ShadowDialog.getLatestDialog();
        // Calls the add-to-cart handler directly for row 0 at position 0.
        m.onItemAddCar(row(goods(m), 0, 2), 0);
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the second option group, row 1 of 2, gets a choice: its second option. The first
        // group is left untouched, yet confirming must still close the sheet and show some toast.
        View memory = row((RecyclerView) d.findViewById(R.id.rv_goodsDetail_attrSelect), 1, 2);
        ((ViewGroup) memory.findViewById(R.id.flow_goodsDetail_bottom_option)).getChildAt(1).performClick();
        d.findViewById(R.id.tv_goodsDetail_bottom_confirm).performClick();
        assertFalse(d.isShowing());
        Ui.waitFor(() -> Ui.toast() != null);
    }

    /** Replaces the logged-in user's points, keeping the token the login gave. */
    private static void seedUser(String points) {
        String token = com.ixrazo.utils.SharePreferenceUtils.getToken(org.robolectric.RuntimeEnvironment.getApplication());
        // Fills USER with balance 500.0, frozen 0.0 and these points. The template's fixed token
        // is swapped for the one saved at login, so the app's session still matches the seeded
        // user.
        StubBackend.seed("{\"users\":[" + String.format(WalletTest.USER, "500.0", "0.0", points).replace("c7a1e5f0b2d94e36a8f1", token) + "]}");
    }

    @Test
    public void tooFewPointsAreRefusedInTheMallAndAtCheckoutAndTheItemWaitsForShipping() {
        Ui.login("13800000000", "123456");
        seedUser("600");
        PointsMallActivity m = mall("600");
        // Item 0 costs 800, which is more than the 600 points. The mall refuses with a toast and
        // starts nothing.
        row(goods(m), 0, 2).findViewById(R.id.exchange_tv).performClick();
        assertEquals("积分不足，无法兑换", Ui.toast());
        assertNull(Ui.nextStarted(m));

        // enough points when the mall loaded, fewer when the exchange is submitted
        row(goods(m), 1, 2).findViewById(R.id.exchange_tv).performClick();
        Intent check = Ui.nextStarted(m);
        // Checkout was opened while the user had 600 points, and the points drop to 300 before
        // submitting. The submit is refused, checkout stays open and the points remain 300.
        seedUser("300");
        CheckOrderActivity co = submit(check);
        Ui.waitFor(() -> "积分不足，无法兑换".equals(Ui.toast()));
        assertFalse(co.isFinishing());
        assertEquals(300, points());

        // no location: the shipping fee never comes, so the item cannot be bought yet
        PointsDetailActivity d = Ui.start(PointsDetailActivity.class, new Intent().putExtra("goods_id", "11").putExtra("if_coupon", 0));
        Ui.waitFor(() -> "800积分".equals(text(d, R.id.tv_goodsDetail_disPrice)));
        Ui.click(d, R.id.tv_integral_buy);
        assertEquals("数据加载中，请稍后", Ui.toast());
        assertNull(Ui.nextStarted(d));
    }
}
