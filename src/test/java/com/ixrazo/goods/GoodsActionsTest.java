/*
 * Exercises the goods page actions against StubBackend: the spec sheet for adding to the cart or
 * buying now, favouriting, sharing, opening chat, and points exchange. Tests open the page through
 * GoodsPage and drive the sheet Dialog it returns. Results are checked through toasts, the page's
 * views, or backend rows read with GoodsPage.rows and GoodsPage.user. Login comes before opening
 * the page for the actions that touch the account. Checkout flows end by starting
 * CheckOrderActivity with the Intent the page fired.
 */
package com.ixrazo.goods;

import static com.ixrazo.goods.GoodsPage.rows;
import static com.ixrazo.goods.GoodsPage.tag;
import static com.ixrazo.goods.GoodsPage.text;
import static com.ixrazo.goods.GoodsPage.user;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixrazo.R;
import com.ixrazo.StubBackend;
import com.ixrazo.Ui;
import com.ixrazo.activity.CheckOrderActivity;
import com.ixrazo.activity.GoodsDetailActivity;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Add to cart, buy now, favourite, share, chat and points exchange from the goods page. */
@RunWith(RobolectricTestRunner.class)
public class GoodsActionsTest {
    @Before
    public void backend() {
        StubBackend.reset();
    }

    /**
     * The noticeNum count reads 3 once the logged-in reply has landed, and it rises to 5 after two
     * items are added.
     */
    private static GoodsDetailActivity loggedIn(String goodsId) {
        Ui.login("13800000000", "123456");
        final GoodsDetailActivity a = GoodsPage.open(goodsId);
        Ui.waitFor(() -> text(a, R.id.tv_goodsDetail_noticeNum).equals("3"));
        return a;
    }

    @Test
    public void addToCartTakesTheChosenSpecPriceAndQuantity() {
        final GoodsDetailActivity a = loggedIn("1");
        Dialog d = GoodsPage.sheet(a, R.id.tv_goodsDetail_addCar);
        // Before any spec is chosen, the sheet shows the goods' base price and stock.
        assertEquals("¥1999.00", text(d, R.id.tv_goodsDetail_bottom_price));
        assertEquals("库存20件", text(d, R.id.tv_goodsDetail_bottom_stock));
        // Picking a tag in each spec group selects one variant, priced 2299.00 with 5 in stock.
        tag(d, 0, 1).performClick();
        tag(d, 1, 1).performClick();
        assertEquals("¥2299.00", text(d, R.id.tv_goodsDetail_bottom_price));
        assertEquals("库存5件", text(d, R.id.tv_goodsDetail_bottom_stock));
        // One plus tap raises the quantity from 1 to 2, so the price shows 2 × 2299.00 = 4598.00.
        d.findViewById(R.id.img_goodsDetail_bottom_inc).performClick();
        assertEquals("¥4598.00", text(d, R.id.tv_goodsDetail_bottom_price));
        d.findViewById(R.id.tv_goodsDetail_bottom_confirm).performClick();
        Ui.waitFor(() -> "成功加入购物车".equals(Ui.toast()));
        Ui.waitFor(() -> text(a, R.id.tv_goodsDetail_noticeNum).equals("5"));
        // The cart row stores the chosen variant's spec_key and quantity 2.
        JsonObject row = rows("cart", "goods_id", 1).get(0);
        assertEquals("102_104", row.get("spec_key").getAsString());
        assertEquals(2, row.get("goods_num").getAsInt());
    }

    @Test
    public void sheetKeepsTheCountWithinStock() {
        // The cart already holds 4 of variant 102_104, whose stock is 5.
        StubBackend.seed("{\"cart\":[{\"id\":1,\"user_id\":1,\"goods_id\":1,\"goods_num\":4,\"spec_key\":\"102_104\",\"selected\":1}]}");
        Ui.login("13800000000", "123456");
        Dialog d = GoodsPage.sheet(GoodsPage.open("1"), R.id.tv_goodsDetail_addCar);
        tag(d, 0, 1).performClick();
        tag(d, 1, 1).performClick();
        EditText num = (EditText) d.findViewById(R.id.tv_goodsDetail_bottom_goodsNum);
        // The field corrects itself as text is set: 0 becomes the minimum 1, and 80 is capped at
        // 50, a cap above this variant's stock.
        num.setText("0");
        assertEquals("1", num.getText().toString());
        num.setText("80");
        assertEquals("50", num.getText().toString());
        // 6 is within the field's cap but over the stock of 5, so the sheet refuses it with a
        // toast.
        num.setText("6");
        d.findViewById(R.id.tv_goodsDetail_bottom_confirm).performClick();
        assertEquals("库存不足", Ui.toast());
        // within the sheet's stock, but the cart already holds 4 of the 5
        num.setText("2");
        d.findViewById(R.id.tv_goodsDetail_bottom_confirm).performClick();
        Ui.waitFor(() -> "商品库存不足".equals(Ui.toast()));
        assertEquals(4, rows("cart", "goods_id", 1).get(0).get("goods_num").getAsInt());

        // Goods 8 has zero stock, so buying is refused on the spot, even after a plus tap, and no
        // confirm AlertDialog appears.
        GoodsDetailActivity soldOut = GoodsPage.open("8");
        Dialog s = GoodsPage.sheet(soldOut, R.id.tv_goodsDetail_buy);
        assertEquals("库存0件", text(s, R.id.tv_goodsDetail_bottom_stock));
        s.findViewById(R.id.img_goodsDetail_bottom_inc).performClick();
        s.findViewById(R.id.tv_goodsDetail_bottom_buy).performClick();
        assertEquals("库存不足", Ui.toast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void buyNowOpensCheckoutWithThatOrder() {
        GoodsDetailActivity a = loggedIn("9");
        Dialog d = GoodsPage.sheet(a, R.id.tv_goodsDetail_buy);
        // In buy-now mode the sheet hides its add-to-cart confirm button and buys through its buy
        // button.
        assertEquals(View.GONE, d.findViewById(R.id.tv_goodsDetail_bottom_confirm).getVisibility());
        tag(d, 0, 2).performClick();
        // This variant costs 79.00, and the plus tap makes the quantity 2: 2 × 79.00 = 158.00.
        d.findViewById(R.id.img_goodsDetail_bottom_inc).performClick();
        assertEquals("¥158.00", text(d, R.id.tv_goodsDetail_bottom_price));
        d.findViewById(R.id.tv_goodsDetail_bottom_buy).performClick();
        // The page starts CheckOrderActivity with pos 1 only after the confirm dialog is answered
        // yes.
        GoodsPage.yes();
        Intent next = GoodsPage.waitNext(a);
        assertEquals(CheckOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("pos", 0));
        final CheckOrderActivity c = Ui.start(CheckOrderActivity.class, next);
        Ui.waitFor(() -> text(c, R.id.tv_checkOrder_goodsPrice).equals("¥158.00"));
        assertEquals(1, ((RecyclerView) c.findViewById(R.id.rv_checkOrder_)).getAdapter().getItemCount());
    }

    /**
     * Exactly one favourite row must exist for user 1 and that goods, so a duplicate row also
     * fails the check.
     */
    private static boolean collected(int goodsId) {
        return rows("collects", "user_id", 1, "goods_id", goodsId).size() == 1;
    }

    /**
     * getCompoundDrawables returns left, top, right and bottom, so index 1 is the icon above the
     * label; its shadow reports the resource it was made from.
     */
    private static int icon(TextView v) {
        return shadowOf(v.getCompoundDrawables()[1]).getCreatedFromResId();
    }

    @Test
    public void favouriteFollowsTheStandInState() {
        final GoodsDetailActivity a = loggedIn("1");
        final TextView label = (TextView) a.findViewById(R.id.tv_goodsDetail_collect);
        // Settling lets the favourite-state reply land before the label is read.
        Ui.settle();
        assertEquals("收藏", label.getText().toString());
        assertEquals(false, collected(1));
        // Each tap flips the label and icon, and adds or removes the backend row.
        label.performClick();
        Ui.waitFor(() -> label.getText().toString().equals("已收藏"));
        assertEquals(R.mipmap.collect_red, icon(label));
        assertEquals(true, collected(1));
        label.performClick();
        Ui.waitFor(() -> label.getText().toString().equals("收藏"));
        assertEquals(R.mipmap.collect_black, icon(label));
        assertEquals(false, collected(1));

        // Goods 5 is already a favourite in the seeded data, so its page opens already marked as
        // favourited.
        GoodsDetailActivity kept = GoodsPage.open("5");
        final TextView keptLabel = (TextView) kept.findViewById(R.id.tv_goodsDetail_collect);
        Ui.waitFor(() -> keptLabel.getText().toString().equals("已收藏"));
        assertEquals(true, collected(5));
    }

    @Test
    public void shareRaisesTheUsersPoints() {
        GoodsDetailActivity a = loggedIn("1");
        Ui.click(a, R.id.tv_goodsDetail_share);
        // The update arrives after the tap, so the test waits for it. The user ends at 1210
        // points, ten above the 1200 the points tests start from.
        Ui.waitFor(() -> user().get("pay_points").getAsInt() == 1210);
    }

    @Test
    public void chatOpensAfterTheStoragePermission() {
        GoodsDetailActivity a = GoodsPage.open("1");
        // Without WRITE_EXTERNAL_STORAGE the tap only requests that permission and starts nothing.
        // No login is needed for this action.
        Ui.click(a, R.id.tv_goodsDetail_service);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        assertNull(GoodsPage.next(a));
        // Once the permission is granted, the same tap opens MQConversationActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Ui.click(a, R.id.tv_goodsDetail_service);
        assertEquals(MQConversationActivity.class.getName(), GoodsPage.next(a).getComponent().getClassName());
    }

    /**
     * Counts user 1's coupons with cid 4, which grows by one with each exchange below.
     */
    private static int coupons() {
        return rows("user_coupons", "user_id", 1, "cid", 4).size();
    }

    @Test
    public void pointsCouponIsExchangedUntilThePointsRunOut() {
        Ui.login("13800000000", "123456");
        // With is_integral set, the goods opens as a points item: the price shows in points and
        // the normal buy bar is hidden.
        final GoodsDetailActivity a = GoodsPage.open(new Intent().putExtra("goods_id", "12").putExtra("is_integral", true));
        assertEquals("500积分", text(a, R.id.tv_goodsDetail_disPrice));
        assertEquals(View.GONE, a.findViewById(R.id.buy_lly).getVisibility());
        int before = coupons();
        // Each exchange costs 500 points: 1200 − 500 = 700, then 700 − 500 = 200.
        for (int left : new int[]{700, 200}) {
            // Clears the last toast, because the second exchange shows the same text and the wait
            // would otherwise pass on the first toast.
            org.robolectric.shadows.ShadowToast.reset();
            Ui.click(a, R.id.tv_integral_buy);
            Ui.waitFor(() -> "兑换成功，优惠券已放入您的账户".equals(Ui.toast()));
            assertEquals(left, user().get("pay_points").getAsInt());
        }
        assertEquals("销量 58", text(a, R.id.tv_goodsDetail_saleNum));
        assertEquals(before + 2, coupons());
        // With 200 points left, below the 500 cost, the exchange is refused and the sales count
        // stays at 58.
        Ui.click(a, R.id.tv_integral_buy);
        Ui.waitFor(() -> "积分不足，无法兑换".equals(Ui.toast()));
        assertEquals("销量 58", text(a, R.id.tv_goodsDetail_saleNum));
    }

    @Test
    public void pointsGoodGoesToCheckoutWhereSubmittingTakesThePoints() {
        Ui.login("13800000000", "123456");
        // Goods 11 costs 99.00 plus 800 points, so it goes through checkout instead of being
        // exchanged at once.
        GoodsDetailActivity a = GoodsPage.open(new Intent().putExtra("goods_id", "11").putExtra("is_integral", true));
        assertEquals("￥99.00+800积分", text(a, R.id.tv_goodsDetail_disPrice));
        Ui.click(a, R.id.tv_integral_buy);
        Intent next = GoodsPage.waitNext(a);
        assertEquals(1, next.getIntExtra("pos", 0));
        final CheckOrderActivity c = Ui.start(CheckOrderActivity.class, next);
        Ui.waitFor(() -> text(c, R.id.tv_checkOrder_points).equals("800积分"));
        // Delivery can be picked only after the address appears, so the test waits for the address
        // row.
        Ui.waitFor(() -> c.findViewById(R.id.line_checkOrder_address).getVisibility() == View.VISIBLE);
        Ui.click(c, R.id.line_checkOrder_deliverySelect);
        Dialog ships = ShadowDialog.getLatestDialog();
        // The dialog's RecyclerView has no children until its window is laid out; row 1 is then
        // picked as the delivery method.
        GoodsPage.layout(ships.getWindow().getDecorView());
        ((RecyclerView) ships.findViewById(R.id.recycleview)).getChildAt(1).performClick();
        Ui.click(c, R.id.tv_checkOrder_confirm);
        GoodsPage.yes();
        // Confirming and answering yes takes the points, leaving 1200 − 800 = 400, and the stored
        // order records integral 800.
        Ui.waitFor(() -> user().get("pay_points").getAsInt() == 400);
        assertEquals(1, rows("orders", "user_id", 1, "integral", 800).size());
    }
}
