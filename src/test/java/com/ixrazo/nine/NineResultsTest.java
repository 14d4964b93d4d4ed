/*
 * Checks the screens that show nine-yuan results against seeded stub-backend data: the list of
 * past draws with each draw's formula dialog, the user's own entries, the winner screen, the
 * members of a draw, the two record screens and the one-yuan shop web page. Each test starts from
 * reset data. Several tests change that data through NineUi.edit and copy, then reopen a screen to
 * see the change. Helpers open a screen, wait until its asynchronously loaded rows or texts are
 * present, and then read the views.
 */
package com.ixrazo.nine;

import static com.ixrazo.nine.NineUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ixrazo.R;
import com.ixrazo.StubBackend;
import com.ixrazo.Ui;
import com.ixrazo.activity.BuyRecordsActivity;
import com.ixrazo.activity.MessageActivity;
import com.ixrazo.activity.NineYuanActivity;
import com.ixrazo.activity.NineyuanGoawayActivity;
import com.ixrazo.activity.NineyuanWindetailActvity;
import com.ixrazo.activity.NineyuangotinMemberActivity;
import com.ixrazo.activity.NineyuanpersonCenterActivity;
import com.ixrazo.activity.OneYuanShopActivity;
import com.ixrazo.activity.WinningRecordActivity;
import com.ixrazo.views.NineRuleDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** Past draws and their formula, my entries, the winner screen, who joined, the record screens and the one-yuan shop. */
@RunWith(RobolectricTestRunner.class)
public class NineResultsTest {
    /**
     * Times depend on the clock, so they are checked only for a year-month-day hour:minute:second
     * shape.
     */
    private static final String TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";

    /**
     * Each test starts from the seeded data, so edits such as the changed draw times never leak
     * into later tests.
     */
    @Before
    public void backend() {
        StubBackend.reset();
    }

    /**
     * Compares the resource the row's icon was created from, so a test can tell the sending, sent
     * and prize icons apart.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.logo_win_icon)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The dialog fills its texts after its data arrives, so the wait is on mark_tv. shown()
     * returns null unless the latest dialog is a showing NineRuleDialog, so a wrong dialog fails
     * inside the wait.
     */
    private static NineRuleDialog formula(View tapped) {
        tapped.performClick();
        final NineRuleDialog d = shown(NineRuleDialog.class);
        Ui.waitFor(() -> text(d, R.id.mark_tv).length() > 0);
        return d;
    }

    /**
     * Each call starts a fresh past-draws screen and waits for exactly n rows.
     */
    private static List<View> past(int n) {
        return rows((RecyclerView) Ui.start(NineyuanGoawayActivity.class, new Intent()).findViewById(R.id.list_goaway), n);
    }

    @Test
    public void pastDrawsShowWinnersAndTheNumbersTheirCodeWasComputedFrom() {
        // Raising every event's min_number to 9 leaves no past draw to list, so the screen shows
        // its empty view.
        edit("nine", n -> n.getAsJsonObject("t").getAsJsonArray("events").forEach(e -> e.getAsJsonObject().addProperty("min_number", 9)));
        final NineyuanGoawayActivity none = Ui.start(NineyuanGoawayActivity.class, new Intent());
        Ui.waitFor(() -> none.findViewById(R.id.none).getVisibility() == View.VISIBLE);

        // A reset restores the seeded events, and the past list then holds 1002 and 1001.
        StubBackend.reset();
        List<View> rows = past(2);
        assertEquals("期号：1002", text(rows.get(0), R.id.goaway_issue));
        assertEquals("幸运用户：小乐(138****0000)", text(rows.get(0), R.id.goway_username));
        assertEquals("中奖号码：10000001", text(rows.get(0), R.id.goway_number));
        assertEquals("参与人数：3人", text(rows.get(0), R.id.number_tv));
        // 1002 shows the sending icon and 1001 the sent one.
        assertEquals(R.mipmap.goaway_sending, icon(rows.get(0)));
        assertEquals("幸运用户：幸运星(135****2222)", text(rows.get(1), R.id.goway_username));
        assertEquals(R.mipmap.goaway_sended, icon(rows.get(1)));

        NineRuleDialog d = formula(rows.get(1).findViewById(R.id.goway_number));
        assertEquals("1001期计算公式：", text(d, R.id.issue_tv));
        // Worked example: 5148000300 + 35812 = 5148036112, and 5148036112 % 3 (3 entries) = 1, so
        // the winning code is 10000001 + 1 = 10000002.
        assertEquals("5148000300|3|（本期开奖参照数：35812）|1|10000002", text(d, R.id.mark_tv) + "|" + text(d, R.id.number_tv) + "|"
                + text(d, R.id.refer_tv) + "|" + text(d, R.id.outcome_tv) + "|" + text(d, R.id.win_number_tv));
        assertTrue(text(d, R.id.open_price_tv).matches(TIME));
        // A second past list is opened first; tapping the older list's row must build the dialog
        // over that row's own activity, not over the newer one.
        past(2);
        assertSame(rows.get(1).getContext(), ((ContextWrapper) formula(rows.get(1).findViewById(R.id.goway_number)).getContext()).getBaseContext()); // over its own list
        // Issue 1003 has not been drawn, so opening its formula only gives the not-yet-drawn
        // toast.
        new NineRuleDialog(d.getContext(), 1003).show();
        Ui.waitFor(() -> "本期尚未开奖".equals(Ui.toast()));

        // open draw 1004 reaches its opening time with three entries: the stand-in draws it
        edit("nine", n -> {
            // Moving both the end and the opening time into the past makes 1004 due for its draw.
            row(n, "events", "id", 4).addProperty("end_min", -2);
            row(n, "events", "id", 4).addProperty("open_min", -1);
            // Rows 2 and 3 are copied into 1004 with new codes, so with its first entry the draw
            // holds three entries, coded 10000001 to 10000003.
            copy(n, "entries", 2, "id", 10, "issue", 1004, "takepar_code", 10000002);
            copy(n, "entries", 3, "id", 11, "issue", 1004, "takepar_code", 10000003);
        });
        View top = past(3).get(0);
        assertEquals("期号：1004", text(top, R.id.goaway_issue));
        d = formula(top.findViewById(R.id.goway_number));
        // The reference number sits in a bracketed sentence, so every non-digit is stripped before
        // parsing.
        long a = Long.parseLong(text(d, R.id.mark_tv)), refer = Long.parseLong(text(d, R.id.refer_tv).replaceAll("\\D", ""));
        // The first formula number is the sum of the three entries' values.
        assertEquals(1718100000L + 1716000100L + 1716000200L, a);
        assertEquals(String.valueOf((a + refer) % 3), text(d, R.id.outcome_tv));
        // The winner is the entry whose code is 10000001 plus (a + refer) % 3; for example, a
        // remainder of 2 picks 10000003.
        assertEquals("中奖号码：" + (10000001 + (a + refer) % 3), text(top, R.id.goway_number));
    }

    /**
     * Row 1 is issue 1002, the drawn entry whose view opens its winner.
     */
    private static View drawnEntry(NineyuanpersonCenterActivity p) {
        return rows((RecyclerView) p.findViewById(R.id.my_recycler_view), 3).get(1).findViewById(R.id.openandgotit);
    }

    @Test
    public void myEntriesShowNotDrawnWonAndLostAndADrawnOneOpensItsWinner() {
        NineyuanpersonCenterActivity guest = Ui.start(NineyuanpersonCenterActivity.class, new Intent());
        // No user is logged in, so the screen has no entries and shows its empty view.
        Ui.settle();
        assertEquals(View.VISIBLE, guest.findViewById(R.id.none).getVisibility());

        Ui.login("13800000000", "123456");
        NineyuanpersonCenterActivity p = Ui.start(NineyuanpersonCenterActivity.class, new Intent());
        List<View> rows = rows((RecyclerView) p.findViewById(R.id.my_recycler_view), 3);
        assertEquals(View.GONE, p.findViewById(R.id.none).getVisibility());
        // One entry per state: 1001 lost and was refunded with a coupon, 1002 won a first prize,
        // 1003 is not drawn. Each cost 9.00 and holds code 10000001.
        String[] expected = {"1001 未中奖，退款并赠券 乐享X1 全网通手机", "1002 一等奖，兑奖核实中 乐享X1 Pro 手机", "1003 未开奖 乐享X1 全网通手机"};
        for (int i = 0; i < 3; i++) {
            View r = rows.get(i);
            assertEquals(expected[i], text(r, R.id.opengoods_issue) + " " + text(r, R.id.opengoods_state) + " " + text(r, R.id.opengood_name));
            assertEquals("¥9.00 10000001", text(r, R.id.opengoods_price) + " " + text(r, R.id.lucknum));
        }
        assertEquals(R.mipmap.win_one, icon(rows.get(1)));
        // The undrawn entry hides the view that opens a winner.
        assertEquals(View.GONE, rows.get(2).findViewById(R.id.openandgotit).getVisibility());
        assertTrue(text(rows.get(2), R.id.opengoods_time).matches(TIME));

        Robolectric.buildActivity(NineyuanpersonCenterActivity.class).setup().destroy(); // the screen opened a second time, then left
        RecyclerView list = (RecyclerView) p.findViewById(R.id.my_recycler_view);
        list.getAdapter().notifyDataSetChanged(); // the first one's rows are bound again, as on scrolling
        rows(list, 3);
        // After the rebind, the tap must still start the winner screen from p, the screen the row
        // belongs to.
        drawnEntry(p).performClick();
        Intent winner = Ui.nextStarted(p);
        assertEquals(NineyuanWindetailActvity.class.getName(), winner.getComponent().getClassName());
        // The winner screen receives the issue and a list of goods images.
        assertEquals(1002, winner.getExtras().getInt("issue"));
        assertEquals("https://www.store.mall.example/img/g2.png", winner.getExtras().getStringArrayList("imag").get(0));
    }

    @Test
    public void winnerScreenShowsTheWinnerTheWinnersLineAndTheNewestDrawCountingDown() {
        Ui.login("13800000000", "123456");
        NineyuanpersonCenterActivity p = Ui.start(NineyuanpersonCenterActivity.class, new Intent());
        drawnEntry(p).performClick();
        // Built through a controller so the test can take the screen through pause, stop and
        // destroy later.
        ActivityController<NineyuanWindetailActvity> c = Robolectric.buildActivity(NineyuanWindetailActvity.class, Ui.nextStarted(p)).setup();
        final NineyuanWindetailActvity w = c.get();
        // The winner, the newest draw and the winners' line load separately, so all three are
        // awaited.
        Ui.waitFor(() -> text(w, R.id.winner_name).length() > 0 && text(w, R.id.newissue).length() > 0 && text(w, R.id.luckmember).length() > 0);
        assertEquals("【1002】乐享X1 Pro 手机", text(w, R.id.detail_issue) + text(w, R.id.detail_name));
        assertEquals("张三 138****0000 10000001", text(w, R.id.winner_name) + " " + text(w, R.id.winner_phone) + " " + text(w, R.id.winner_num));
        assertEquals("【1005期】乐享X1 全网通手机", text(w, R.id.newissue));
        assertTrue(text(w, R.id.luckmember).startsWith("【1002期】中奖号码：10000001 恭喜小乐 获得 乐享X1 Pro 手机"));
        final String left = text(w, R.id.lasttime);
        assertTrue(left.startsWith("剩余\r48\r小时\r5"));
        // The remaining-time text has to change while the test waits, which shows the countdown
        // ticks.
        Ui.waitFor(() -> !text(w, R.id.lasttime).equals(left));

        assertEquals("1002期计算公式：", text(formula(w.findViewById(R.id.winner_num)), R.id.issue_tv));
        // The past-draws link opens NineyuanGoawayActivity; the join button closes the winner
        // screen.
        Ui.click(w, R.id.goaway);
        assertEquals(NineyuanGoawayActivity.class.getName(), Ui.nextStarted(w).getComponent().getClassName());
        Ui.click(w, R.id.tv_goodsDetail_oneBuy);
        assertTrue(w.isFinishing());
        c.pause().stop().destroy();
        Ui.settle(); // a tick already under way may still land
        // Read after one settle so that a tick already queued has run before the comparison.
        String atEnd = text(w, R.id.lasttime);
        Ui.settle();
        assertEquals(atEnd, text(w, R.id.lasttime)); // the countdown stopped with the screen
    }

    @Test
    public void whoJoinedListsTheMembersAndAPullShowsNewOnes() throws Exception {
        NineYuanActivity a = draw("4");
        // The member count on draw 4 opens the member list; the intent it started is used to open
        // that screen.
        Ui.click(a, R.id.currentmember);
        NineyuangotinMemberActivity m = Ui.start(NineyuangotinMemberActivity.class, Ui.nextStarted(a));
        RecyclerView rv = (RecyclerView) m.findViewById(R.id.recycleview);
        View first = rows(rv, 1).get(0);
        assertEquals("幸运星 135****2222 参与号码：10000001",
                text(first, R.id.member_nickname_tv) + " " + text(first, R.id.member_mobile_tv) + " " + text(first, R.id.member_code_tv));

        // Copying row 3 into 1004 with code 10000002 adds a second member, shown after the pull
        // with that row's nickname.
        edit("nine", n -> copy(n, "entries", 3, "id", 10, "issue", 1004, "takepar_code", 10000002));
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener"); // what pulling the list down calls
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(m.findViewById(R.id.swipeRefreshLayout))).onRefresh();
        assertEquals("路人乙", text(rows(rv, 2).get(1), R.id.member_nickname_tv));
    }

    /**
     * The list has no adapter at all, which is how nothing is listed. Each given id must open
     * MessageActivity, and the home menu item must finish the screen.
     */
    private static void records(Activity a, int list, int... bells) {
        assertNull(((RecyclerView) a.findViewById(list)).getAdapter());
        for (int id : bells) {
            Ui.click(a, id);
            assertEquals(MessageActivity.class.getName(), Ui.nextStarted(a).getComponent().getClassName());
        }
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());
    }

    @Test
    public void recordScreensListNothingAndTheirBellOpensTheMessages() {
        // On the winning records screen both the bell and its count open the messages.
        records(Ui.start(WinningRecordActivity.class, new Intent()), R.id.rv_winningRecords, R.id.img_winningRecords_bell, R.id.tv_winningRecords_noticeNum);
        records(Ui.start(BuyRecordsActivity.class, new Intent()), R.id.rv_buyRecords, R.id.img_buyRecords_bell, R.id.tv_buyRecords_noticeNum);
    }

    /** What the WebView engine does when the page follows a link or goes back: history, then the page-finished call. */
    private static void visit(WebView web, String url) {
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    @Test
    public void oneYuanShopPageReachesThePaymentThroughItsBridgeAndBackStaysInThePage() throws Exception {
        Ui.login("13800000000", "123456");
        // Built through a controller so the test can pause and resume the page screen around the
        // payment.
        ActivityController<OneYuanShopActivity> c = Robolectric.buildActivity(OneYuanShopActivity.class).setup();
        OneYuanShopActivity s = c.get();
        WebView web = (WebView) s.findViewById(R.id.web_oneYuanShop);
        ShadowWebView sw = shadowOf(web);
        String one = "https://www.store.example/index.php/Mobile/One/";
        // The first page is the shop index with the login token appended from the app's
        // preferences.
        assertEquals(one + "index.html?token=" + com.ixrazo.utils.SharePreferenceUtils.getToken(s), sw.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        Object bridge = sw.getJavascriptInterface("android"); // the page's pay link calls android.sendOrderInfo("<order_no>,<pay way>")
        Method send = bridge.getClass().getMethod("sendOrderInfo", String.class);
        // Turning access on lets the call work even when the bridge's class is not public.
        send.setAccessible(true);
        send.invoke(bridge, "one201906010001,alipay");
        Ui.waitFor(() -> "支付已取消".equals(Ui.toast()));
        // The order is paid online in full: 100 fen.
        assertEquals(100, row(table("payments"), "order_sn", "one201906010001").get("amount").getAsInt());
        StubBackend.paid("one201906010001");
        // Resuming after the backend marks the order paid shows the success toast. The page goes
        // to home.html, and about 150 ms later to the db page with getback() as its func.
        c.pause().resume();
        Ui.waitFor(() -> "支付成功".equals(Ui.toast()));
        assertEquals(one + "home.html", sw.getLastLoadedUrl());
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        assertEquals(one + "db.html?func=getback()", sw.getLastLoadedUrl());
        c.pause().resume();
        Ui.settle();
        assertEquals(one + "db.html?func=getback()", sw.getLastLoadedUrl()); // the paid order is not announced again

        // A link inside the shop returns false, so the WebView loads it itself; any other site
        // returns true and the page does not load it.
        assertFalse(sw.getWebViewClient().shouldOverrideUrlLoading(web, one + "goods.html?id=1"));
        assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/")); // another site's link stays out of the shop's page

        // With home and then goods in history, back goes back once and the screen stays open.
        visit(web, one + "home.html");
        visit(web, one + "goods.html?id=1");
        s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, sw.getGoBackInvocations());
        assertFalse(s.isFinishing());
        // With home as the last visited page, back finishes the screen instead of going back.
        visit(web, one + "home.html");
        s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(s.isFinishing());
    }
}
