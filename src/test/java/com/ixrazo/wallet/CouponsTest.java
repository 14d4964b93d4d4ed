/*
 * Robolectric tests of the coupon screens, each starting from a freshly reset StubBackend: the
 * three coupon tabs and the rules page, the coupon pop-up on the main screen for a logged-in user
 * and for a guest, and the offer web page. Activities are started from recorded intents and driven
 * through Ui helpers, and views are read with WalletTest's text and row helpers. Results are
 * checked both on screen and in the backend's JSON state and the app's preferences.
 */
package com.ixrazo.wallet;

import static com.ixrazo.wallet.WalletTest.row;
import static com.ixrazo.wallet.WalletTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ixrazo.R;
import com.ixrazo.StubBackend;
import com.ixrazo.Ui;
import com.ixrazo.activity.MainActivity;
import com.ixrazo.activity.MainLoginActivity;
import com.ixrazo.activity.OfferActivity;
import com.ixrazo.activity.QuanActivity;
import com.ixrazo.activity.QuanRuleActivity;
import com.ixrazo.utils.DateFormatUtil;
import com.ixrazo.utils.SharePreferenceUtils;
import com.ixrazo.views.CouponDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** My coupons by state and their rules, the coupon pop-up on the main screen, the golden-egg offer page. */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest {
    @Before
    public void backend() {
        // Resetting before every test keeps seeds and claims from one test, such as held coupons,
        // out of the next.
        StubBackend.reset();
    }

    /**
     * The backend stores seconds and Date wants milliseconds, so 1 second becomes 1000 before the
     * app's year-month-day formatter runs.
     */
    private static String ymd(long sec) {
        return DateFormatUtil.formatDateYMD(new Date(sec * 1000));
    }

    @Test
    public void myCouponsShowUnusedUsedAndExpiredTabsAndTheRules() {
        Ui.login("13800000000", "123456");
        QuanActivity q = Ui.start(QuanActivity.class, new Intent());
        ViewPager vp = (ViewPager) q.findViewById(R.id.viewPager);
        // One row per tab in ViewPager order, listing name, status, amount, condition and validity
        // in the same order as the ids below; the dates come from the same formatter call instead
        // of literal text.
        String[][] tabs = {{"满100减15", "未使用", "¥15.0", "满100.0元可用", "有效期：" + ymd(1717200000) + " - " + ymd(1893456000)},
                {"10元无门槛券", "已使用", "¥10.0", "满0.0元可用", "有效期：" + ymd(1710000000) + " - " + ymd(1893456000)},
                {"春季满减券", "已过期", "¥30.0", "满300.0元可用", "有效期：" + ymd(1690000000) + " - " + ymd(1700000000)}};
        for (int t = 0; t < tabs.length; t++) {
            // Switches tabs without animation. The page's view is then read from the adapter's
            // fragment, and each tab must list exactly one coupon.
            vp.setCurrentItem(t, false);
            View page = ((FragmentPagerAdapter) vp.getAdapter()).getItem(t).getView();
            View r = row((RecyclerView) page.findViewById(R.id.rv_quanFragment), 0, 1);
            int[] ids = {R.id.tv_quanFragment_name, R.id.tv_quanFragment_status, R.id.tv_quanFragment_money,
                    R.id.tv_quanFragment_condition, R.id.tv_quanFragment_time};
            for (int k = 0; k < ids.length; k++) assertEquals(tabs[t][k], text(r, ids[k]));
        }
        Ui.click(q, R.id.menuRule);
        QuanRuleActivity rule = Ui.start(QuanRuleActivity.class, Ui.nextStarted(q));
        assertEquals("优惠券规则", text(rule, R.id.tv_content_title));
        assertTrue(text(rule, R.id.tv_content_text).contains("有效期"));
    }

    private static List<CouponDialog> couponDialogs() {
        List<CouponDialog> l = new ArrayList<>();
        // Keeps only coupon pop-ups from every dialog shown so far, ignoring any other dialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof CouponDialog) l.add((CouponDialog) d);
        return l;
    }

    private static void tapCoupon() {
        // Waits for the pop-up and lets pending work run. It then requires exactly one pop-up, so
        // a duplicate would fail the test, and tapping the image claims the coupon or redirects a
        // guest.
        Ui.waitFor(() -> !couponDialogs().isEmpty());
        Ui.settle();
        assertEquals(1, couponDialogs().size());
        couponDialogs().get(0).findViewById(R.id.coupon_img).performClick();
    }

    /** The coupon ids the user holds, in the stand-in. */
    private static String held() {
        StringBuilder sb = new StringBuilder();
        // Joins the cid of every user_coupons row owned by user 1 with no separator, in table
        // order, so the assertions check which coupons are held and the order they were added in.
        for (JsonElement e : JsonParser.parseString(StubBackend.state()).getAsJsonObject().getAsJsonArray("user_coupons"))
            if (e.getAsJsonObject().get("user_id").getAsInt() == 1) sb.append(e.getAsJsonObject().get("cid").getAsInt());
        return sb.toString();
    }

    @Test
    public void holidayCouponPopUpIsClaimedByALoggedInUser() {
        Ui.login("13800000000", "123456");
        Ui.start(MainActivity.class, new Intent());
        tapCoupon();
        Ui.waitFor(() -> "领券成功".equals(Ui.toast()));
        assertEquals("3451", held());
    }

    @Test
    public void guestGetsTheRegistrationCouponIsSentToLogInAndGetsItAtTheNextStart() {
        StubBackend.seed("{\"coupons\":[{\"id\":2,\"name\":\"新人注册券\",\"type\":6,\"money\":10.0,\"condition\":99.0,"
                + "\"original_img\":\"/img/coupon_reg.png\",\"use_start_time\":1704067200,\"use_end_time\":1893456000}]}");
        Context app = RuntimeEnvironment.getApplication();
        MainActivity main = Ui.start(MainActivity.class, new Intent());
        tapCoupon();
        // Without a login, the tap sends the guest to the login screen and only remembers coupon 2
        // in preferences. The holiday coupon preference stays 0.
        assertEquals(MainLoginActivity.class.getName(), Ui.nextStarted(main).getComponent().getClassName());
        assertEquals(2, SharePreferenceUtils.getRegisterCoupon(app));
        assertEquals(0, SharePreferenceUtils.getHolidayCoupon(app));

        Ui.login("13800000000", "123456");
        Ui.start(MainActivity.class, new Intent());
        // At the next start as a logged-in user, the remembered coupon is claimed with no tap. It
        // shows up as the trailing 2 in held, and the preference is cleared to 0.
        Ui.waitFor(() -> "领券成功".equals(Ui.toast()));
        assertEquals("3452", held());
        assertEquals(0, SharePreferenceUtils.getRegisterCoupon(app));
        assertEquals(1, couponDialogs().size());
    }

    @Test
    public void offerPageLoadsTheGoldenEggPageOfTheUser() {
        Ui.login("13800000000", "123456");
        OfferActivity o = Ui.start(OfferActivity.class, new Intent());
        WebView web = (WebView) o.findViewById(R.id.web_offer);
        // The loaded URL ends with the logged-in user's id, 1, and the WebView must have
        // JavaScript enabled.
        assertEquals("https://www.store.example/index.php/Activity/Goldeneggs/index/user_id/1.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }
}
