/*
 * Drives CheckOrderActivity under Robolectric against StubBackend, starting each test from the
 * same seeded data: seven orders, a two-row cart and a 500.00 balance. Each test logs in and
 * starts the screen with an Intent whose "pos" extra picks where the goods come from. It then
 * waits on Shop.loaded so the goods, coupon and address replies have landed, taps views, and
 * checks either the screen text or the backend tables read through Shop. The order of steps
 * matters: an address must be set before delivery is offered, and a delivery method must be chosen
 * before confirming.
 */
package com.ixrazo.cart;

import static com.ixrazo.cart.Shop.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ixrazo.R;
import com.ixrazo.StubBackend;
import com.ixrazo.Ui;
import com.ixrazo.activity.AddressActivity;
import com.ixrazo.activity.CheckOrderActivity;
import com.ixrazo.activity.GoodsDetailActivity;
import com.ixrazo.activity.MyOrderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** CheckOrderActivity: the cart (pos 0) or a buy-now reply (pos 1) made into an order in the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
    /**
     * Resets the backend before every test so orders, cart rows, coupons and balance changed by
     * one test never reach the next.
     */
    @Before
    public void backend() {
        StubBackend.reset();
    }

    @Test
    public void cartBecomesAnOrderWithChosenCouponFeeAndBalanceAndMyOrdersOpens() {
        // The checkout reads the cart, coupons, address and balance of the logged-in account, so
        // login comes before starting it.
        Ui.login("13800000000", "123456");
        CheckOrderActivity a = Ui.start(CheckOrderActivity.class, new Intent().putExtra("pos", 0));
        Shop.loaded(a);
        assertEquals("张三  13800000000", text(a, R.id.tv_checkOrder_nameAndphone));
        assertEquals("广东省深圳市南山区科技园南路18号3栋101", text(a, R.id.tv_checkOrder_address));
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.rv_checkOrder_)).getAdapter().getItemCount());
        // Goods total 377.00, and the one usable coupon is applied by default: 377.00 − 15.00 =
        // 362.00 before any delivery is chosen.
        assertEquals("¥377.00", text(a, R.id.tv_checkOrder_goodsPrice));
        assertEquals("¥500.00", text(a, R.id.tv_checkOrder_yuE));
        assertEquals("1张可用", text(a, R.id.tv_checkOrder_canUseQuan));
        assertEquals("-¥15.0", text(a, R.id.tv_checkOrder_quanE));
        assertEquals("¥362.00", text(a, R.id.tv_checkOrder_allNeedPay));

        Shop.deliver(a, "顺丰快递");
        // The chosen courier adds 12.00 freight: 362.00 + 12.00 = 374.00.
        assertEquals("¥12.00", text(a, R.id.tv_checkOrder_yunfei));
        assertEquals("¥374.00", text(a, R.id.tv_checkOrder_allNeedPay));

        // The coupon picker has two rows, and row 0 gives no discount, so picking it removes the
        // 15.00 and the total becomes 377.00 + 12.00 = 389.00.
        Ui.click(a, R.id.line_checkOrder_quan);
        ListView coupons = ((android.support.v7.app.AlertDialog) Shop.dialog()).getListView();
        assertEquals(2, coupons.getCount());
        coupons.performItemClick(null, 0, 0);
        assertEquals("-¥0.00", text(a, R.id.tv_checkOrder_quanE));
        assertEquals("¥389.00", text(a, R.id.tv_checkOrder_allNeedPay));
        // Ticking the balance box takes the whole 389.00 from the 500.00 balance, leaving 0.00 to
        // pay online.
        a.findViewById(R.id.check_checkOrder_yuE).performClick();
        assertEquals("¥0.00", text(a, R.id.tv_checkOrder_allNeedPay));

        // With nothing due online, confirming pays from the balance and moves on to
        // MyOrderActivity on tab 0.
        Shop.confirm(a);
        Intent next = Shop.started(a, MyOrderActivity.class);
        assertEquals(0, next.getIntExtra("pos", -1));
        assertEquals("支付成功", Ui.toast());
        // The stored order holds the balance spent, no coupon and the freight. The balance drops
        // to 500.00 − 389.00 = 111.00, the cart is emptied, and the first user coupon still has
        // use_time 0 because no discount was used.
        JsonObject order = Shop.lastOrder();
        assertEquals("WAITSEND", order.get("order_status_code").getAsString());
        assertEquals(389.0, order.get("user_money").getAsDouble(), 0.001);
        assertEquals(0.0, order.get("coupon_price").getAsDouble(), 0.001);
        assertEquals(12.0, order.get("shipping_price").getAsDouble(), 0.001);
        assertEquals(2, order.getAsJsonArray("goods_list").size());
        assertEquals(111.0, Shop.balance(), 0.001);
        assertEquals(0, Shop.table("cart").size());
        assertEquals(0, Shop.table("user_coupons").get(0).getAsJsonObject().get("use_time").getAsInt());
    }

    @Test
    public void withoutADefaultAddressNoneIsUsedAndDeliveryAndConfirmAreRefused() {
        // The only address is not marked default, so the checkout selects none and leaves the name
        // and phone empty.
        StubBackend.seed("{\"addresses\":[{\"address_id\":2,\"user_id\":1,\"consignee\":\"李四\",\"mobile\":\"13900000001\","
                + "\"province\":2,\"city\":201,\"district\":203,\"address\":\"建国路88号\",\"is_default\":0}]}");
        Ui.login("13800000000", "123456");
        CheckOrderActivity a = Ui.start(CheckOrderActivity.class, new Intent().putExtra("pos", 0));
        Shop.loaded(a);
        assertEquals("", text(a, R.id.tv_checkOrder_nameAndphone));
        // Confirming without a delivery method is refused with a toast, and opening delivery is
        // refused while no address is set.
        Ui.click(a, R.id.tv_checkOrder_confirm);
        assertEquals("请选择配送方式", Ui.toast());
        Ui.click(a, R.id.line_checkOrder_deliverySelect);
        assertEquals("请先填写收货地址", Ui.toast());
        // The address row opens AddressActivity; the orders table keeps its seven seeded rows, so
        // none of the refused taps created an order.
        Ui.click(a, R.id.line_checkOrder_address);
        Intent pick = Shop.started(a, AddressActivity.class);
        assertEquals(2, pick.getIntExtra("p", 0));
        assertEquals(0, pick.getIntExtra("id", -1));
        assertEquals(7, Shop.table("orders").size());
    }

    @Test
    public void theCartReloadedOnReturnKeepsOneCopyOfEachCoupon() {
        Ui.login("13800000000", "123456");
        CheckOrderActivity a = Ui.start(CheckOrderActivity.class, new Intent().putExtra("pos", 0));
        Shop.loaded(a);
        Ui.click(a, R.id.line_checkOrder_address);
        // Answers the AddressActivity start with result code 1, which makes the checkout reload.
        // Ui.settle lets the reload finish, and the coupon count stays at one instead of counting
        // the same coupon twice.
        shadowOf(a).receiveResult(Shop.started(a, AddressActivity.class), 1, null);
        Ui.settle();
        assertEquals("1张可用", text(a, R.id.tv_checkOrder_canUseQuan));
    }

    @Test
    public void deliveryAwayFromTheHomeCityOffersCouriersOnlyAndNoAddressAsksForOne() {
        // The only address is the default and lies in city 201, so delivery offers just the two
        // couriers and no pickup.
        StubBackend.seed("{\"addresses\":[{\"address_id\":2,\"user_id\":1,\"consignee\":\"李四\",\"mobile\":\"13900000001\","
                + "\"province\":2,\"city\":201,\"district\":203,\"address\":\"建国路88号\",\"is_default\":1}]}");
        Ui.login("13800000000", "123456");
        CheckOrderActivity a = Ui.start(CheckOrderActivity.class, new Intent().putExtra("pos", 0));
        Shop.loaded(a);
        assertEquals("北京市朝阳区建国路88号", text(a, R.id.tv_checkOrder_address));
        Ui.click(a, R.id.line_checkOrder_deliverySelect);
        // The delivery dialog's RecyclerView holds one row per method, and each row is identified
        // by its title_tv text.
        RecyclerView methods = (RecyclerView) Shop.dialog().findViewById(R.id.recycleview);
        assertEquals(2, methods.getAdapter().getItemCount());
        assertEquals("顺丰快递", text(Shop.row(methods, 0), R.id.title_tv));
        assertEquals("圆通快递", text(Shop.row(methods, 1), R.id.title_tv));

        // With the addresses table seeded empty, a second checkout shows the no-address prompt
        // instead of the address row. Tapping the prompt opens AddressActivity with p 1, not the 2
        // used when an address exists.
        StubBackend.seed("{\"addresses\":[]}");
        CheckOrderActivity b = Ui.start(CheckOrderActivity.class, new Intent().putExtra("pos", 0));
        Shop.loaded(b);
        assertEquals(View.VISIBLE, b.findViewById(R.id.tv_checkOrder_noAddress).getVisibility());
        assertEquals(View.GONE, b.findViewById(R.id.line_checkOrder_address).getVisibility());
        Ui.click(b, R.id.tv_checkOrder_noAddress);
        assertEquals(1, Shop.started(b, AddressActivity.class).getIntExtra("p", 0));
    }

    @Test
    public void buyNowOrdersOnlyThatGoodsAndLeavesTheCart() {
        Ui.login("13800000000", "123456");
        // The wait on the goods name makes sure the detail reply has landed before the buy button
        // is tapped.
        final GoodsDetailActivity g = Ui.start(GoodsDetailActivity.class, new Intent().putExtra("goods_id", "7").putExtra("pos", 0));
        Ui.waitFor(() -> text(g, R.id.tv_goodsDetail_goodsName).length() > 0);
        // The buy button opens the spec sheet, whose own buy button asks for confirmation. After
        // the yes answer, the page starts CheckOrderActivity with pos 1.
        Ui.click(g, R.id.tv_goodsDetail_buy);
        Shop.dialog().findViewById(R.id.tv_goodsDetail_bottom_buy).performClick();
        Shop.yes(Shop.dialog());
        Intent buy = Shop.started(g, CheckOrderActivity.class);
        assertEquals(1, buy.getIntExtra("pos", -1));

        // Started with that Intent, the checkout loads only the bought goods and not the cart.
        CheckOrderActivity a = Ui.start(CheckOrderActivity.class, buy);
        Shop.loaded(a);
        RecyclerView goods = (RecyclerView) a.findViewById(R.id.rv_checkOrder_);
        assertEquals(1, goods.getAdapter().getItemCount());
        assertEquals("每日坚果 30包", text(Shop.row(goods, 0), R.id.tv_item_checkOrder_goodsName));
        // No coupon fits this order, so the count reads zero and tapping the coupon row only shows
        // a toast.
        assertEquals("0张可用", text(a, R.id.tv_checkOrder_canUseQuan));
        Ui.click(a, R.id.line_checkOrder_quan);
        assertEquals("无可用优惠券", Ui.toast());
        Shop.deliver(a, "圆通快递");
        // 97.00 is the goods price plus the second courier's freight, with no coupon and no
        // balance applied.
        assertEquals("¥97.00", text(a, R.id.tv_checkOrder_allNeedPay));

        // Confirming without the balance leaves the order WAITPAY. The wait for an eighth order
        // row allows for the reply arriving after the tap, and the cart keeps both of its rows.
        Shop.confirm(a);
        Ui.waitFor(() -> Shop.table("orders").size() == 8);
        JsonObject order = Shop.lastOrder();
        assertEquals("WAITPAY", order.get("order_status_code").getAsString());
        assertEquals(1, order.getAsJsonArray("goods_list").size());
        assertEquals(7, order.getAsJsonArray("goods_list").get(0).getAsJsonObject().get("goods_id").getAsInt());
        assertEquals("yuantong", order.get("shipping_code").getAsString());
        assertEquals(2, Shop.table("cart").size());
    }
}
