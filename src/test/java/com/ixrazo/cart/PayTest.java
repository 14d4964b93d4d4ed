/*
 * Checks out the cart so that 370.00 is left to pay online, then tries each way to pay it. Online
 * channels add a row to the payments table but come back unpaid; the balance pays only when it
 * covers the amount due. orderWithAmountDue takes an ActivityController rather than using
 * Ui.start, so a test can later pause and resume the same activity, and the resume is what brings
 * up the unpaid toast.
 */
package com.ixrazo.cart;

import static com.ixrazo.cart.Shop.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.CheckBox;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrazo.R;
import com.ixrazo.StubBackend;
import com.ixrazo.Ui;
import com.ixrazo.activity.CheckOrderActivity;
import com.ixrazo.activity.MyOrderActivity;
import com.unionpay.uppay.PayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Paying the order made at checkout: online (the billing stand-ins answer unpaid) or by balance. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    @Before
    public void backend() {
        StubBackend.reset();
    }

    /** Checks out the cart by 圆通 (8.00) with the first coupon (-15.00): 370.00 left to pay online. */
    private static CheckOrderActivity orderWithAmountDue(ActivityController<CheckOrderActivity> c) {
        Ui.login("13800000000", "123456");
        // setup() runs create, start and resume on the controller's activity, keeping the instance
        // the test later pauses and resumes.
        CheckOrderActivity a = c.setup().get();
        Shop.loaded(a);
        Shop.deliver(a, "圆通快递");
        // 377.00 + 8.00 freight − 15.00 coupon = 370.00.
        assertEquals("¥370.00", text(a, R.id.tv_checkOrder_allNeedPay));
        // Confirming with money still due starts an online payment. The cancel toast shows the
        // attempt has ended, leaving the order created but unpaid.
        Shop.confirm(a);
        Shop.toast("支付已取消");
        return a;
    }

    @Test
    public void onlinePaymentIsAnsweredUnpaidAndTooSmallABalanceIsRefused() {
        // The seeded user holds only 100.00, less than the 370.00 due.
        StubBackend.seed("{\"users\":[{\"user_id\":1,\"mobile\":\"13800000000\",\"password\":\"123456\",\"token\":\"c7a1e5f0b2d94e36a8f1\","
                + "\"nickname\":\"Le\",\"head_pic\":\"\",\"oauth\":\"\",\"openid\":\"\",\"birthday\":\"631152000\",\"user_money\":100.0,"
                + "\"frozen_money\":0.0,\"pay_points\":0,\"real_name\":\"\",\"id_card\":\"\"}]}");
        ActivityController<CheckOrderActivity> c = Robolectric.buildActivity(CheckOrderActivity.class, new Intent().putExtra("pos", 0));
        CheckOrderActivity a = orderWithAmountDue(c);
        JsonObject order = Shop.lastOrder();
        JsonArray payments = Shop.table("payments");
        // The first payment row belongs to the new order and gives the amount in cents: 370.00 ×
        // 100 = 37000, also sent as the string "37000".
        assertEquals(order.get("order_sn").getAsString(), payments.get(0).getAsJsonObject().get("order_sn").getAsString());
        assertEquals("alipay", payments.get(0).getAsJsonObject().get("channel").getAsString());
        assertEquals(37000, payments.get(0).getAsJsonObject().get("amount").getAsInt());
        assertEquals("37000", payments.get(0).getAsJsonObject().get("amount_sent").getAsString());

        // Pausing and resuming shows the unpaid toast, and the order stays WAITPAY.
        c.pause().resume();
        Shop.toast("订单未支付");
        assertEquals("WAITPAY", Shop.lastOrder().get("order_status_code").getAsString());

        CheckBox balance = (CheckBox) a.findViewById(R.id.check_checkOrder_yuE);
        // Ticking the balance with 100.00 against 370.00 is refused with a toast, and the box
        // unticks itself.
        balance.performClick();
        assertEquals("订单已生成，余额不足以支付", Ui.toast());
        assertFalse(balance.isChecked());

        // Switching to the other online option and confirming starts PayActivity and adds a second
        // payment row. The order stays unpaid and the balance stays at 100.00.
        a.findViewById(R.id.check_checkOrder_fastPay).performClick();
        Ui.click(a, R.id.tv_checkOrder_confirm);
        Shop.started(a, PayActivity.class);
        assertEquals("upacp", Shop.table("payments").get(1).getAsJsonObject().get("channel").getAsString());
        assertEquals("WAITPAY", Shop.lastOrder().get("order_status_code").getAsString());
        assertEquals(100.0, Shop.balance(), 0.001);
    }

    @Test
    public void balancePaysTheOrderLeftUnpaid() {
        // No user is seeded here, so the default 500.00 balance applies.
        ActivityController<CheckOrderActivity> c = Robolectric.buildActivity(CheckOrderActivity.class, new Intent().putExtra("pos", 0));
        CheckOrderActivity a = orderWithAmountDue(c);
        // The balance covers 370.00, so confirming opens MyOrderActivity on tab 2 and leaves
        // 500.00 − 370.00 = 130.00; the 15.00 coupon stays on the order.
        a.findViewById(R.id.check_checkOrder_yuE).performClick();
        Ui.click(a, R.id.tv_checkOrder_confirm);
        Intent next = Shop.started(a, MyOrderActivity.class);
        assertEquals(2, next.getIntExtra("pos", -1));
        assertEquals("支付成功", Ui.toast());
        JsonObject order = Shop.lastOrder();
        assertEquals("WAITSEND", order.get("order_status_code").getAsString());
        assertEquals(370.0, order.get("user_money").getAsDouble(), 0.001);
        assertEquals(15.0, order.get("coupon_price").getAsDouble(), 0.001);
        assertEquals(130.0, Shop.balance(), 0.001);
    }
}
