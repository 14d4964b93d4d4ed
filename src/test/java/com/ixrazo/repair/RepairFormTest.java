/*
 * Drives the repair order screens end to end under Robolectric, against backend state that is
 * reset before every test with a user logged in. Each test reaches the order form from the repair
 * home or from the one-key entry. It fills the form through the helpers form, address, contact,
 * visit and submit, then checks the toasts the screen gives and the order and balance the backend
 * holds afterwards. Child screens opened for a result are driven inside forResult callbacks, so
 * their steps finish before the form reads the returned address or method. One test changes the
 * JVM default time zone and restores it before it returns, because that default is shared by the
 * whole JVM.
 */
package com.ixrazo.repair;

import static com.ixrazo.repair.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixrazo.R;
import com.ixrazo.StubBackend;
import com.ixrazo.Ui;
import com.ixrazo.activity.CitySelectActivity;
import com.ixrazo.activity.maintain.EditAddressDetailActivity;
import com.ixrazo.activity.maintain.HelpWebViewActivity;
import com.ixrazo.activity.maintain.MaintainMainActivity;
import com.ixrazo.activity.maintain.MaintainTypeSelectActivity;
import com.ixrazo.activity.maintain.OneKeyOrderActivity;
import com.ixrazo.activity.maintain.OrderListActivity;
import com.ixrazo.activity.maintain.OrderSubmitActivity;
import com.ixrazo.activity.maintain.SearchAddressActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The repair order form (address, method, visit time, agreements, SMS code), paying it, and the one-key order with the place search. */
@RunWith(RobolectricTestRunner.class)
public class RepairFormTest {
    @Before
    public void backend() {
        // Reset comes before login so each test starts from the seeded orders, places and balance
        // rather than from what an earlier test left behind.
        StubBackend.reset();
        Ui.login("13800000000", "123456");
    }

    /** Lets replies still on their way land before the next test sets up. */
    @After
    public void letRepliesLand() {
        Ui.settle();
    }

    /** The form for the first hot offer of the repair home (iPhone 8, 外屏碎裂), once it has loaded. */
    static ActivityController<OrderSubmitActivity> form() {
        MaintainMainActivity home = Ui.start(MaintainMainActivity.class, new Intent());
        row((RecyclerView) home.findViewById(R.id.faq_rv), 0, 4).performClick();
        // Tapping the first hot row starts the form, and started() hands that intent to a
        // controller built here, so callers can later pause and resume this same form.
        ActivityController<OrderSubmitActivity> c = Robolectric.buildActivity(OrderSubmitActivity.class, started()).setup();
        OrderSubmitActivity f = c.get();
        // All three fields are checked rather than one, so a test never reads a field whose reply
        // has not come yet.
        Ui.waitFor(() -> "¥500.00".equals(text(f, R.id.yue_tv)) && "¥299.0".equals(text(f, R.id.price_tv))
                && "乐享南山旗舰店".equals(text(f, R.id.recipients_tv)));
        return c;
    }

    /**
     * Fills the address screen in the order its confirm accepts: name, then region through the
     * city picker, then the detail line. Confirm refuses a missing name or detail, as the first
     * test shows. The region takes as many levels as are passed: three for province, city and
     * district, or two for province and city.
     */
    static void address(OrderSubmitActivity f, String name, String detail, String... region) {
        Ui.click(f, R.id.address_rly);
        forResult(f, EditAddressDetailActivity.class, e -> {
            ((EditText) e.findViewById(R.id.name_et)).setText(name);
            Ui.click(e, R.id.address_tv);
            forResult(e, CitySelectActivity.class, c -> region(c, region));
            ((EditText) e.findViewById(R.id.address_detail_et)).setText(detail);
            Ui.click(e, R.id.one_key_tv);
        });
    }

    /** Contact number and the SMS code the stand-in sent to it. */
    static void contact(OrderSubmitActivity f) {
        ((EditText) f.findViewById(R.id.phone_et)).setText("13800000000");
        // The toast is cleared before asking for a code, so the wait below passes only on the
        // toast this tap produces.
        ShadowToast.reset();
        Ui.click(f, R.id.get_code_tv);
        Ui.waitFor(() -> "验证码已发送".equals(Ui.toast()));
        ((EditText) f.findViewById(R.id.code_et)).setText(smsCode());
    }

    /** Taps next and returns the toast it gives (a refusal at once, the order's reply once it arrives). */
    static String submit(OrderSubmitActivity f) {
        // Clearing first lets one helper serve both a refusal shown at once and an order result
        // that lands later.
        ShadowToast.reset();
        Ui.click(f, R.id.next_tv);
        Ui.waitFor(() -> Ui.toast() != null);
        return Ui.toast();
    }

    /**
     * Confirms the dialog's preselection without touching the date arrows. The first test shows
     * this gives a slot on the first day offered.
     */
    static void visit(OrderSubmitActivity f) {
        Ui.click(f, R.id.type2_rly);
        dialog().findViewById(R.id.left_tv).performClick();
    }

    @Test
    public void formRefusesEachMissingFieldThenPlacesAnOnSiteOrderPaidFromTheBalance() {
        OrderSubmitActivity f = form().get();
        // The hot offer carries a deposit of ¥50.0, and ¥0.00 of it is left to pay before the
        // balance box has been changed.
        assertEquals("苹果|iPhone 8|黑色 屏幕|外屏碎裂 1天 ¥50.0 ¥0.00", text(f, R.id.model_tv) + " " + text(f, R.id.fault_tv) + " "
                + text(f, R.id.expire_tv) + " " + text(f, R.id.price_tv2) + " " + text(f, R.id.left_price_tv));

        // Refusals come in a fixed order: contact, code, address, visit time, then agreements.
        // Each assertion passes only once every earlier field is filled, so reordering these steps
        // changes which toast comes back.
        assertEquals("请输入联系方式", submit(f));
        Ui.click(f, R.id.get_code_tv);
        assertEquals("请输入手机号码", Ui.toast());
        contact(f);
        // Once a code has been sent, the get-code button is disabled, so a second request cannot
        // be tapped straight away.
        assertFalse(f.findViewById(R.id.get_code_tv).isEnabled());
        ((EditText) f.findViewById(R.id.code_et)).setText("");
        assertEquals("请输入验证码", submit(f));
        ((EditText) f.findViewById(R.id.code_et)).setText(smsCode());
        assertEquals("请选择地址", submit(f));

        // The address screen checks the name before the detail, so each refusal is seen on its own
        // before the region is picked.
        Ui.click(f, R.id.address_rly);
        forResult(f, EditAddressDetailActivity.class, e -> {
            Ui.click(e, R.id.one_key_tv);
            assertEquals("请输入姓名", Ui.toast());
            ((EditText) e.findViewById(R.id.name_et)).setText("张三");
            Ui.click(e, R.id.one_key_tv);
            assertEquals("请输入详细地址", Ui.toast());
            Ui.click(e, R.id.address_tv);
            forResult(e, CitySelectActivity.class, c -> region(c, "福建省", "厦门市", "思明区"));
            assertEquals("福建省厦门市思明区", text(e, R.id.address_tv));
            ((EditText) e.findViewById(R.id.address_detail_et)).setText("观日路8号");
            Ui.click(e, R.id.one_key_tv);
        });
        // The form joins name, region and detail on three labelled lines, and an address in Xiamen
        // keeps on-site service selected.
        assertEquals("客户姓名  张三\n所在区域  福建省厦门市思明区\n客户地址  观日路8号", text(f, R.id.address_tv));
        assertEquals("上门服务", text(f, R.id.type_name_tv));
        assertEquals("请选择上门时间", submit(f));

        // visit time: never a day before the first one offered; the next day has every slot open
        Ui.click(f, R.id.type2_rly);
        Dialog d = dialog();
        String first = text(d, R.id.date_tv);
        // The left arrow on the first offered day does not move back. The right arrow moves one
        // day on, and time_tv1 there confirms as 10:00.
        d.findViewById(R.id.left_iv).performClick();
        assertEquals(first, text(d, R.id.date_tv));
        d.findViewById(R.id.right_iv).performClick();
        String second = text(d, R.id.date_tv);
        assertNotEquals(first, second);
        d.findViewById(R.id.time_tv1).performClick();
        d.findViewById(R.id.left_tv).performClick();
        assertEquals(second + " 10:00", text(f, R.id.date_tv));
        // Reopening and confirming with no moves goes back to the first day, so the form only
        // keeps the last confirmed choice.
        visit(f);
        assertTrue(text(f, R.id.date_tv).startsWith(first + " "));
        assertEquals("请阅读用户协议和维修协议，并勾选", submit(f));

        // The links and titles arrays are paired by index: each link opens a help page whose title
        // loads to the matching text.
        int[] links = {R.id.user_agreement_tv, R.id.maintain_agreement_tv};
        String[] titles = {"用户协议", "维修注意事项"};
        for (int i = 0; i < 2; i++) {
            Ui.click(f, links[i]);
            HelpWebViewActivity h = next(HelpWebViewActivity.class);
            // Copied into a local because the lambda may only capture an effectively final
            // variable, and the loop index is not one.
            String title = titles[i];
            Ui.waitFor(() -> title.equals(text(h, R.id.title)));
        }

        ((CheckBox) f.findViewById(R.id.agreement_cb)).setChecked(true);
        // Next passes only once the box is ticked, and success opens the order list.
        assertEquals("下单成功", submit(f));
        opened(OrderListActivity.class);
        JsonObject o = lastOrder();
        // The on-site order is stored with method 0 and is_advance 1, and its address is region
        // plus detail in one string. The balance drops by the ¥50.0 deposit, from 500 to 450.
        assertEquals("0 福建省厦门市思明区观日路8号 1", o.get("method").getAsString() + " " + o.get("address").getAsString() + " " + o.get("is_advance"));
        assertEquals(450.0, balance(), 0);
    }

    @Test
    public void aSlotTappedOnceTheDaysLastSlotHasClosedTakesTheNextDay() throws InterruptedException {
        OrderSubmitActivity f = form().get();
        // the dialog opens shortly before 20:00 local time (when the last slot closes) and the tap comes after
        long day = 86400000L, at = System.currentTimeMillis() + 3000, offset = (20 * 3600000L - at % day + day) % day;
        TimeZone zone = TimeZone.getDefault();
        // Offsets over half a day are shifted back one day to stay within ±12 h. For example, at
        // 02:00 UTC the raw 18 h becomes −6 h, and the local time is still 20:00, on the previous
        // day.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "Evening"));
        try {
            // The dialog is built about 3 s before 20:00 local time, while today's slots are still
            // offered.
            Ui.click(f, R.id.type2_rly);
            Dialog d = dialog();
            String today = text(d, R.id.date_tv);
            while (System.currentTimeMillis() <= at) Thread.sleep(50);
            // The last slot is tapped only after 20:00 local time. The dialog then moves to the
            // next day, and confirming gives 10:00 on that day.
            d.findViewById(R.id.time_tv12).performClick();
            assertNotEquals(today, text(d, R.id.date_tv));
            d.findViewById(R.id.left_tv).performClick();
            assertEquals(text(d, R.id.date_tv) + " 10:00", text(f, R.id.date_tv));
        } finally {
            // The default zone is restored in finally, so a failed assertion cannot leave the
            // shifted zone in place for later tests.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void outsideXiamenIsMailInAndAnUntickedBalanceLeavesTheAdvanceToOnlinePayment() {
        OrderSubmitActivity f = form().get();
        // A Shenzhen address brings up a dialog saying on-site repair is not supported. Confirming
        // it switches the form to mail-in, which shows the mail-in block and hides the visit-time
        // row.
        address(f, "张三", "科技园南路18号", "广东省", "深圳市", "南山区");
        Dialog d = dialog();
        assertEquals("当前地区不支持上门维修", text(d, R.id.content_tv));
        d.findViewById(R.id.left_tv).performClick();
        assertEquals("快递寄修", text(f, R.id.type_name_tv));
        assertEquals(View.VISIBLE, f.findViewById(R.id.type_lly1).getVisibility());
        assertEquals(View.GONE, f.findViewById(R.id.type2_rly).getVisibility());
        Ui.click(f, R.id.type_select_rly);
        // The method picker refuses on-site for this region with a toast and stays open; choosing
        // mail-in closes it.
        forResult(f, MaintainTypeSelectActivity.class, t -> {
            Ui.click(t, R.id.type_rly2);
            assertEquals("该地区暂不支持上门维修", Ui.toast());
            assertFalse(t.isFinishing());
            Ui.click(t, R.id.type_rly1);
        });
        // Mail-in asks for no deposit, so this order records method 1 and leaves the balance at
        // 500.
        assertEquals("¥0.00", text(f, R.id.price_tv2));
        contact(f);
        ((CheckBox) f.findViewById(R.id.agreement_cb)).setChecked(true);
        assertEquals("下单成功", submit(f));
        opened(OrderListActivity.class);
        assertEquals("1", lastOrder().get("method").getAsString());
        assertEquals(500.0, balance(), 0);

        // A second form is opened from the repair home, and its controller is kept for the pause
        // and resume steps below.
        ActivityController<OrderSubmitActivity> c = form();
        OrderSubmitActivity g = c.get();
        address(g, "张三", "观日路8号", "福建省", "厦门市", "思明区");
        visit(g);
        contact(g);
        ((CheckBox) g.findViewById(R.id.agreement_cb)).setChecked(true);
        ((CheckBox) g.findViewById(R.id.yue_cb)).setChecked(false);
        assertEquals("下单成功", submit(g));
        Ui.waitFor(() -> dialog() != null && dialog().isShowing() && text(dialog(), R.id.content_tv).startsWith("您尚未支付成功"));
        JsonObject o = lastOrder();
        JsonObject pay = last(state().getAsJsonArray("payments"));
        // The last payment carries this order's number and amount 5000, the order keeps is_advance
        // 0, and the balance stays at 500.
        assertEquals(o.get("order_sn").getAsString() + " 5000 0", pay.get("order_sn").getAsString() + " " + pay.get("amount") + " " + o.get("is_advance"));
        assertEquals(500.0, balance(), 0);

        dialog().dismiss();
        // Each resume makes the form check the payment again. While the order is unpaid the dialog
        // comes back; once StubBackend.paid has marked it, the next resume gives the success toast
        // and opens the order list.
        c.pause().resume();
        Ui.waitFor(() -> dialog() != null && dialog().isShowing() && text(dialog(), R.id.content_tv).startsWith("您尚未支付成功"));
        StubBackend.paid(o.get("order_sn").getAsString());
        dialog().dismiss();
        c.pause().resume();
        Ui.waitFor(() -> "支付成功".equals(Ui.toast()));
        opened(OrderListActivity.class);
    }

    @Test
    public void oneKeyOrderSearchesAPlaceByKeywordAndCityThenOrdersWithoutAModel() {
        MaintainMainActivity home = Ui.start(MaintainMainActivity.class, new Intent());
        Ui.click(home, R.id.one_key_lly);
        OneKeyOrderActivity ok = next(OneKeyOrderActivity.class);
        Ui.click(ok, R.id.address_tv);
        forResult(ok, SearchAddressActivity.class, s -> {
            EditText et = (EditText) s.findViewById(R.id.search_et);
            // Input made only of spaces is refused as empty.
            et.setText("  ");
            et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertEquals("请输入搜索内容", Ui.toast());
            RecyclerView places = (RecyclerView) s.findViewById(R.id.recycleview);
            JsonElement all = state().get("places");
            // With an empty object as places, the search fails; after the replies land, the list
            // is expected to hold no rows.
            seed("places", new JsonObject()); // the place search fails: the screen stays, without rows
            et.setText("万");
            et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            Ui.settle();
            assertEquals(0, places.getAdapter().getItemCount());
            // The saved places are put back so the rest of the search works.
            seed("places", all);
            et.setText("万");
            et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            // With no city chosen, the keyword finds two rows, and the second carries this title.
            assertEquals("万象天地", text(row(places, 1, 2), R.id.title_tv));
            Ui.click(s, R.id.city_tv);
            // Picking Xiamen narrows the same keyword to a single place, and the search is run
            // again without retyping.
            forResult(s, CitySelectActivity.class, c -> region(c, "福建省", "厦门市"));
            assertEquals("厦门市", text(s, R.id.city_tv));
            et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            View place = row(places, 0, 1);
            assertEquals("万达广场(湖里店) 仙岳路4666号", text(place, R.id.title_tv) + " " + text(place, R.id.address_tv));
            // Tapping the place finishes the one-key screen and opens the address screen. It
            // arrives prefilled with city and district, and with the street followed by the place
            // name.
            place.performClick();
        });
        assertTrue(ok.isFinishing());
        EditAddressDetailActivity e = next(EditAddressDetailActivity.class);
        assertEquals("厦门市湖里区", text(e, R.id.address_tv));
        assertEquals("仙岳路4666号万达广场(湖里店)", text(e, R.id.address_detail_et));
        ((EditText) e.findViewById(R.id.name_et)).setText("李四");
        Ui.click(e, R.id.one_key_tv);
        OrderSubmitActivity f = next(OrderSubmitActivity.class);
        // the region text of that screen goes back to the place search with what was typed
        Ui.click(e, R.id.address_tv);
        Intent again = opened(OneKeyOrderActivity.class);
        assertEquals("李四 9", again.getStringExtra("name") + " " + again.getIntExtra("typeId", 0));

        // An order placed without a model hides the problem block and takes a ¥50.00 deposit.
        assertEquals(View.GONE, f.findViewById(R.id.problem_main_rly1).getVisibility());
        Ui.waitFor(() -> "¥50.00".equals(text(f, R.id.price_tv2)) && "¥500.00".equals(text(f, R.id.yue_tv)) && !text(f, R.id.recipients_tv).isEmpty());
        assertEquals("客户姓名  李四\n所在区域  厦门市湖里区\n客户地址  仙岳路4666号万达广场(湖里店)", text(f, R.id.address_tv));
        visit(f);
        contact(f);
        ((CheckBox) f.findViewById(R.id.agreement_cb)).setChecked(true);
        assertEquals("下单成功", submit(f));
        JsonObject o = lastOrder();
        // The stored order has type 1, type_id 9 and the place's full address, and the deposit
        // comes from the balance (500 to 450).
        assertEquals("1 9 厦门市湖里区仙岳路4666号万达广场(湖里店)", o.get("type") + " " + o.get("type_id") + " " + o.get("address").getAsString());
        assertEquals(450.0, balance(), 0);
    }
}
