/*
 * Robolectric tests of the draw screens against StubBackend, reset before each test. They cover
 * the draw list reached from the home page's ads and its countdown, and a draw's page with its
 * rules, members and checkout intent. They also cover the order in which joining is refused, and
 * the real-name check with its result passed back to the draw. Backend data is changed per test
 * through edit, row and copy before the screen that reads it is opened. Countdowns are moved
 * forward by idling the main looper for a set time.
 */
package com.ixrazo.nine;

import static com.ixrazo.nine.NineUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.ixrazo.R;
import com.ixrazo.StubBackend;
import com.ixrazo.Ui;
import com.ixrazo.activity.HappyListActivity;
import com.ixrazo.activity.MainActivity;
import com.ixrazo.activity.NineYuanActivity;
import com.ixrazo.activity.NineYuanVerfiedActivity;
import com.ixrazo.activity.NineyuanCheckOrderActivity;
import com.ixrazo.activity.NineyuangotinMemberActivity;
import com.ixrazo.utils.SharePreferenceUtils;
import com.ixrazo.views.BaseDialog;
import com.ixrazo.views.Dilog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** The draw list, a draw and the checks before joining it, and the real-name check. */
@RunWith(RobolectricTestRunner.class)
public class NineDrawTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void backend() {
        StubBackend.reset();
    }

    @Test
    public void listFromTheNineAdsShowsOpenDrawsAndWinnersAndCountsDownToEnded() {
        // Started with isClick and a type 3 "nine" target, the home screen is expected to open the
        // draw list immediately.
        MainActivity main = Ui.start(MainActivity.class, new Intent().putExtra("isClick", true).putExtra("type", "3").putExtra("value", "nine"));
        assertEquals(HappyListActivity.class.getName(), Ui.nextStarted(main).getComponent().getClassName());
        // the home page's lower banner: a goods ad and the ad of type 3 "nine"
        final ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner_home_down)).getChildAt(0);
        // The ads arrive after start; more than one page means the lower banner has loaded.
        Ui.waitFor(() -> pager.getAdapter().getCount() > 1);
        // A fixed 1080 by 400 layout gives the pager children that can be clicked.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 400);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
            // Each clicked ad is expected to start a screen; the list of started classes must
            // include the draw list.
            opened.add(Ui.nextStarted(main).getComponent().getClassName());
        }
        assertTrue(opened.contains(HappyListActivity.class.getName()));

        edit("nine", n -> row(n, "events", "id", 4).addProperty("end_min", 3)); // the open draw ends three minutes after the stand-in started
        HappyListActivity list = Ui.start(HappyListActivity.class, new Intent());
        List<View> rows = rows((RecyclerView) list.findViewById(R.id.recycleview), 2);
        // Idling the main looper lets the rows bind and their countdowns show a first value.
        ShadowLooper.idleMainLooper();
        assertEquals("乐享X1 Pro 手机", text(rows.get(0), R.id.product_name_tv));
        // Number of entrants and price are joined to be checked in one assertion.
        assertEquals("1人 9.00", text(rows.get(0), R.id.number_tv) + " " + text(rows.get(0), R.id.money_tv));
        assertTrue(text(rows.get(0), R.id.date_tv).startsWith("剩余\r00\r小时\r0"));
        Ui.waitFor(() -> text(list, R.id.title_tv).length() > 0);
        assertEquals("【1002期】中奖号码：10000001 恭喜小乐 获得 乐享X1 Pro 手机 【1001期】中奖号码：10000002 恭喜幸运星 获得 乐享X1 全网通手机 ",
                text(list, R.id.title_tv));

        // 181 seconds is one second past the 3 minutes the first draw had left, so its countdown
        // must read ended while the second still shows 47 hours.
        ShadowLooper.idleMainLooper(181, TimeUnit.SECONDS);
        assertEquals("已结束", text(rows.get(0), R.id.date_tv));
        assertTrue(text(rows.get(1), R.id.date_tv).startsWith("剩余\r47\r小时"));
        rows.get(0).performClick();
        // Tapping a row opens that draw, passing its id as a String extra.
        assertEquals("4", Ui.nextStarted(list).getStringExtra("id"));
    }

    @Test
    public void drawShowsIssueGoodsRulesAndCountdownAndJoiningOpensTheEntryOrder() {
        verified();
        Ui.login("13800000000", "123456");
        NineYuanActivity a = draw("4");
        // Opening a draw with a verified user records the check in preferences for user "1".
        assertTrue(SharePreferenceUtils.getUserVerfied(ctx, "1"));
        assertEquals("【1004期】\r乐享X1 Pro 手机", text(a, R.id.nineyuangoodsdescrib));
        assertEquals("3", text(a, R.id.minnumber));
        assertEquals("1", text(a, R.id.totalmember));
        assertTrue(text(a, R.id.tv_time).startsWith("剩余\r24\r小时\r5"));
        assertTrue(text(a, R.id.luckmember).startsWith("【1002期】中奖号码：10000001 恭喜小乐"));
        assertTrue(shadowOf((WebView) a.findViewById(R.id.tv_summary)).getLastLoadDataWithBaseURL().data.contains("满3人开奖"));

        Ui.click(a, R.id.line_categoryAttr_attr);
        assertEquals("乐享X1 Pro 手机", text(a, R.id.goods_name));
        // The attribute tab loads the web detail of goods 2, the goods of draw 4.
        assertEquals("https://shop.example/index.php//Api/nine/goodsDetail/id/2", shadowOf((WebView) a.findViewById(R.id.web_attr)).getLastLoadedUrl());

        Ui.click(a, R.id.currentmember);
        Intent members = Ui.nextStarted(a);
        assertEquals(NineyuangotinMemberActivity.class.getName(), members.getComponent().getClassName());
        // The member list gets the issue as a long extra.
        assertEquals(1004L, members.getExtras().getLong("issue"));

        Ui.click(a, R.id.tv_goodsDetail_oneBuy);
        ShadowActivity.IntentForResult order = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(NineyuanCheckOrderActivity.class.getName(), order.intent.getComponent().getClassName());
        // Checkout is started for a result with request code 101, carrying the issue as a long,
        // the goods id as an int and the price as text.
        assertEquals(101, order.requestCode);
        assertEquals(1004L, order.intent.getExtras().getLong("issue"));
        assertEquals(2, order.intent.getExtras().getInt("goods_id"));
        assertEquals("￥9.0", order.intent.getExtras().getString("price"));
        assertEquals("乐享X1 Pro 手机", order.intent.getExtras().getString("goods_name"));

        // a draw whose goods the backend lists no detail for: the checkout gets that draw's goods, not the last one viewed
        edit("nine", n -> copy(n, "events", 4, "id", 7, "issue", 1007, "good_id", 9));
        NineYuanActivity other = draw("7");
        Ui.click(other, R.id.tv_goodsDetail_oneBuy);
        // With no goods detail, the name extra is empty rather than the earlier draw's name.
        assertEquals("", Ui.nextStarted(other).getExtras().getString("goods_name"));
    }

    @Test
    public void joiningIsRefusedInTheCodesOrder() {
        Ui.login("13800000000", "123456");
        NineYuanActivity a = draw("4");
        // Without verification the prompt shows on opening; after dismissing it, a tap on join
        // must show it again.
        shown(Dilog.class).dismiss();
        Ui.click(a, R.id.tv_goodsDetail_oneBuy);
        assertNotNull(shown(Dilog.class));

        verified();
        // Draws 99, 5 and 3 each give their own refusal toast, checked in this order.
        String[][] refused = {{"99", "数据加载中，请稍后"}, {"5", "活动未开始"}, {"3", "活动已结束"}};
        for (String[] r : refused) {
            Ui.click(draw(r[0]), R.id.tv_goodsDetail_oneBuy);
            assertEquals(r[1], Ui.toast());
        }

        // joined issue 10040 only: issue 1004 stays open to the user, 10040 is refused
        edit("nine", n -> {
            copy(n, "events", 4, "id", 6, "issue", 10040);
            // The entry is copied into issue 10040 only, so the user has joined that issue and not
            // 1004.
            copy(n, "entries", 1, "id", 10, "issue", 10040);
        });
        NineYuanActivity open = draw("4");
        Ui.click(open, R.id.tv_goodsDetail_oneBuy);
        assertEquals(NineyuanCheckOrderActivity.class.getName(), Ui.nextStarted(open).getComponent().getClassName());
        NineYuanActivity joined = draw("6");
        Ui.click(joined, R.id.tv_goodsDetail_oneBuy);
        assertEquals("您已参加过本期活动，敬请期待下期活动", Ui.toast());
        // The refusal starts no screen.
        assertNull(Ui.nextStarted(joined));

        edit("nine", n -> row(n, "events", "id", 4).addProperty("stopped", 1));
        NineYuanActivity stopped = draw("4");
        assertEquals("活动暂停", text(stopped, R.id.tv_goodsDetail_oneBuy));
        // A stopped draw shows its state on the button and disables it.
        assertFalse(stopped.findViewById(R.id.tv_goodsDetail_oneBuy).isEnabled());
    }

    @Test
    public void realNameCheckRefusesBadInputThenVerifiesTheUserAtTheBackend() {
        // A second user already owns the ID number that the first user later enters.
        edit("users", u -> u.getAsJsonArray("t").add(com.google.gson.JsonParser.parseString(
                "{\"user_id\":2,\"mobile\":\"13800000002\",\"token\":\"t2\",\"real_name\":\"李四\",\"id_card\":\"440305199001014561\"}")));
        Ui.login("13800000000", "123456");
        NineYuanActivity a = draw("4");
        Dilog prompt = shown(Dilog.class);
        prompt.findViewById(R.id.tv_rightnow).performClick();
        // Choosing to verify now closes the prompt and starts the check screen, which is then run
        // by hand.
        assertFalse(prompt.isShowing());
        Intent check = Ui.nextStarted(a);
        final NineYuanVerfiedActivity v = Ui.start(NineYuanVerfiedActivity.class, check);
        EditText name = (EditText) v.findViewById(R.id.editText_name), card = (EditText) v.findViewById(R.id.editText_card);
        String[][] refused = {{"", "", "真实姓名为空"}, {"张三", "", "身份证信息为空"}, {"张三", "4403051990", "身份证信息有误"},
                {"张三", "440305199001014562", "身份证信息有误"}};
        for (String[] r : refused) {
            name.setText(r[0]);
            card.setText(r[1]);
            Ui.click(v, R.id.tv_goodsDetail_oneBuy);
            assertEquals(r[2], Ui.toast());
        }
        card.setText("440305199001014561");
        Ui.click(v, R.id.tv_goodsDetail_oneBuy);
        Ui.waitFor(() -> shown(BaseDialog.class) != null);
        // The backend refuses the number already bound to user 2, and the reason is shown in a
        // BaseDialog.
        assertEquals("认证失败，原因：该身份证已绑定其他账号", text(shown(BaseDialog.class), R.id.content_tv));
        shown(BaseDialog.class).dismiss();

        card.setText("11010519491231002X");
        Ui.click(v, R.id.tv_goodsDetail_oneBuy);
        Ui.waitFor(() -> v.findViewById(R.id.oklayout).getVisibility() == View.VISIBLE);
        Ui.waitFor(v::isFinishing);
        // A successful check shows the success layout, finishes, and sets result 102, which is
        // handed back to the draw to raise its toast.
        assertEquals(102, shadowOf(v).getResultCode());
        shadowOf(a).receiveResult(check, 102, null);
        assertEquals("认证成功", Ui.toast());

        // the backend now answers is_checked for the user: a fresh install learns it from there
        SharePreferenceUtils.setUserVerfied(ctx, "1", false);
        draw("4");
        assertTrue(SharePreferenceUtils.getUserVerfied(ctx, "1"));
    }
}
