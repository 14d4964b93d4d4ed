/*
 * Robolectric tests of GoodsDetailActivity against StubBackend, which is reset before each test,
 * with the region properties from GoodsPage.locateIn cleared after each test. Each test opens the
 * page, by GoodsPage.open or Ui.start when the page must load nothing. It then waits with
 * Ui.waitFor for what arrives late, such as the delivery fee, the badge and toasts, and reads
 * views by id or follows GoodsPage.next to the screen a tap started. The cases cover a logged-in
 * user's page and cart, fees by region and weight, a guest routed to login, unknown goods, taps
 * before loading and the three flash-sale states.
 */
package com.ixrazo.goods;

import static com.ixrazo.goods.GoodsPage.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ixrazo.R;
import com.ixrazo.StubBackend;
import com.ixrazo.Ui;
import com.ixrazo.activity.CartActivity;
import com.ixrazo.activity.GoodsDetailActivity;
import com.ixrazo.activity.MainLoginActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A goods item's page (info, gallery, delivery fee, cart badge, flash sale) and who may act on it. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailTest {
    @Before
    public void backend() {
        // Each test starts from the same backend data, so counts such as the cart's 2 rows and the
        // badge's 3 stay fixed.
        StubBackend.reset();
    }

    @After
    public void nowhere() {
        // locateIn writes JVM system properties, which outlive a test; clearing them keeps one
        // test's region out of the next.
        GoodsPage.forgetLocation();
    }

    @Test
    public void showsInfoGalleryDeliveryAndBadgeAndBellOpensCart() {
        // Region and login are set before the page opens, so it starts with both; the fee and
        // badge are awaited below because they arrive after the name that open waits for.
        GoodsPage.locateIn("广东省", "深圳市", "南山区");
        Ui.login("13800000000", "123456");
        final GoodsDetailActivity a = GoodsPage.open("1");
        assertEquals("乐享X1 全网通手机", text(a, R.id.tv_goodsDetail_goodsName));
        assertEquals("￥1999.00", text(a, R.id.tv_goodsDetail_disPrice));
        assertEquals("￥2399.00", text(a, R.id.tv_goodsDetail_shopPrice));
        assertEquals("销量 320", text(a, R.id.tv_goodsDetail_saleNum));
        ViewGroup banner = (ViewGroup) a.findViewById(R.id.banner_goodsDetail);
        // Child 1 of the banner holds one child per gallery picture, matching the three images the
        // full-screen viewer receives in GoodsPicturesTest.
        assertEquals(3, ((ViewGroup) banner.getChildAt(1)).getChildCount());
        Ui.waitFor(() -> text(a, R.id.tv_goodsDetail_delivery).equals("运费：¥5.0"));
        Ui.waitFor(() -> text(a, R.id.tv_goodsDetail_noticeNum).equals("3"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_goodsDetail_noticeNum).getVisibility());

        Ui.click(a, R.id.img_goodsDetail_bell);
        // next skips started intents with no component, so only a real screen is compared.
        Intent cart = GoodsPage.next(a);
        assertEquals(CartActivity.class.getName(), cart.getComponent().getClassName());
        CartActivity c = Ui.start(CartActivity.class, cart);
        final RecyclerView rows = (RecyclerView) c.findViewById(R.id.rv_shopCar);
        // The cart's rows load after the screen starts, so the count is awaited rather than read
        // at once.
        Ui.waitFor(() -> rows.getAdapter().getItemCount() == 2);
    }

    @Test
    public void deliveryFeeFollowsRegionAndWeight() {
        GoodsPage.locateIn("北京市", "市辖区", "朝阳区");
        // No login here; the fee depends only on the region and the goods.
        final GoodsDetailActivity cooker = GoodsPage.open("5");
        // no local delivery outside the shops' city: the cheapest courier, 8.0, plus 2.0 for each kg after the first of 3.5 kg
        Ui.waitFor(() -> text(cooker, R.id.tv_goodsDetail_delivery).equals("运费：¥14.0"));
        // The points path, chosen by is_integral, for goods 12, which is expected to ship free.
        final GoodsDetailActivity coupon = GoodsPage.open(new Intent().putExtra("goods_id", "12").putExtra("is_integral", true));
        Ui.waitFor(() -> text(coupon, R.id.tv_goodsDetail_delivery).equals("免运费"));
    }

    @Test
    public void guestIsSentToLoginAndUnknownGoodsShowsServerMessage() {
        GoodsDetailActivity a = GoodsPage.open("1");
        // Settling lets any badge request finish, so GONE is checked after the page has had its
        // chance to show a count.
        Ui.settle();
        assertEquals(View.GONE, a.findViewById(R.id.tv_goodsDetail_noticeNum).getVisibility());
        // Each of the three buttons must lead a guest to login; next consumes the intent, so each
        // pass reads the one its own click started.
        for (int id : new int[]{R.id.tv_goodsDetail_addCar, R.id.tv_goodsDetail_buy, R.id.tv_goodsDetail_collect}) {
            Ui.click(a, id);
            assertEquals(MainLoginActivity.class.getName(), GoodsPage.next(a).getComponent().getClassName());
        }

        // GoodsPage.open is not used because it waits for a non-empty name, which an unknown goods
        // page never gets; here goods_id is an int extra, not a String.
        GoodsDetailActivity none = Ui.start(GoodsDetailActivity.class, new Intent().putExtra("goods_id", 999).putExtra("pos", 0));
        Ui.waitFor(() -> "商品不存在或已下架".equals(Ui.toast()));
        // The name view keeps its empty text after the server's refusal.
        assertEquals("", text(none, R.id.tv_goodsDetail_goodsName));
    }

    @Test
    public void tapsWhileTheGoodsHaveNotLoadedDoNothing() {
        // Both pages ask for the unknown goods 999, one by the points path and one by the plain
        // path, so neither ever has goods loaded.
        GoodsDetailActivity points = Ui.start(GoodsDetailActivity.class, new Intent().putExtra("goods_id", 999).putExtra("is_integral", true));
        GoodsDetailActivity plain = Ui.start(GoodsDetailActivity.class, new Intent().putExtra("goods_id", 999).putExtra("pos", 0));
        Ui.waitFor(() -> "商品不存在或已下架".equals(Ui.toast()));
        Ui.click(points, R.id.tv_integral_buy);
        Ui.click(plain, R.id.line_goodsDetail_typeSelect);
        Ui.click(plain, R.id.tv_goodsDetail_share);
        Ui.settle();
        // No dialog and no started screen show that all three taps were ignored.
        assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
        assertNull(GoodsPage.next(plain));
    }

    /**
     * Builds a flash-sale intent whose start and end are given in minutes from now, negative for
     * the past, with pos 2 and a flash price of 1799.0.
     */
    private static Intent flash(String goodsId, long startMin, long endMin) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Times come from the real clock, so expected texts are derived from the intent rather
        // than fixed.
        long now = System.currentTimeMillis();
        return new Intent().putExtra("goods_id", goodsId).putExtra("pos", 2).putExtra("miaoshaprice", 1799.0)
                .putExtra("starttime", f.format(new Date(now + startMin * 60000))).putExtra("time", f.format(new Date(now + endMin * 60000)));
    }

    @Test
    public void flashSaleShowsStartTimeCountdownOrEnded() {
        Intent in2h = flash("2", 120, 360);
        GoodsDetailActivity soon = GoodsPage.open(in2h);
        // In yyyy-MM-dd HH:mm:ss, characters 11 to 15 are HH:mm, the hour and minute the page
        // should show for a future start.
        String hm = in2h.getStringExtra("starttime").substring(11, 16);
        assertEquals("预计" + hm + "开始", text(soon, R.id.tv_goodsDetail_time));
        assertEquals(View.VISIBLE, soon.findViewById(R.id.line_goodsDetail_miaoInfo).getVisibility());
        assertEquals("¥1799.00", text(soon, R.id.tv_goodsDetail_miaoDisPrice));
        assertEquals(View.GONE, soon.findViewById(R.id.tv_goodsDetail_addCar).getVisibility());

        // Both times lie in the past, so the sale is over and the page falls back to the normal
        // price.
        GoodsDetailActivity over = GoodsPage.open(flash("2", -180, -60));
        assertEquals("已结束", text(over, R.id.tv_goodsDetail_time));
        assertEquals(View.GONE, over.findViewById(R.id.line_goodsDetail_miaoInfo).getVisibility());
        assertEquals(View.VISIBLE, over.findViewById(R.id.tv_goodsDetail_disPrice).getVisibility());

        // Started an hour ago, ends in 240 minutes; by the time it is read slightly under 4 hours
        // remain, e.g. 3 h 59 min 59 s, hence 03 and 59.
        final GoodsDetailActivity on = GoodsPage.open(flash("1", -60, 240));
        assertEquals(View.VISIBLE, on.findViewById(R.id.line_goodsDetail_timeInfo).getVisibility());
        assertEquals(View.GONE, on.findViewById(R.id.shopCartRl).getVisibility());
        assertEquals("03", text(on, R.id.tv_goodsDetail_hour));
        assertEquals("59", text(on, R.id.tv_goodsDetail_minute));
        // The second is read once and then awaited to change, which shows the countdown keeps
        // ticking.
        final String second = text(on, R.id.tv_goodsDetail_second);
        Ui.waitFor(() -> !text(on, R.id.tv_goodsDetail_second).equals(second));
        // the sheet shows the flash price the stand-in gives for the running sale
        Dialog d = GoodsPage.sheet(on, R.id.line_goodsDetail_typeSelect);
        assertEquals("¥1799.00", text(d, R.id.tv_goodsDetail_bottom_price));
    }
}
