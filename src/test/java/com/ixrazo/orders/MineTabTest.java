/*
 * Robolectric tests of the mine tab inside MainActivity, run against a freshly reset StubBackend.
 * mineTab logs in, opens the tab and waits for the user name and the unpaid badge; open taps an
 * entry, asserts which screen it starts and returns that intent so its extras can be checked.
 * Badges are read through OrdersUi.text, where "-" means hidden.
 */
package com.ixrazo.orders;

import static com.ixrazo.orders.OrdersUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixrazo.R;
import com.ixrazo.StubBackend;
import com.ixrazo.Ui;
import com.ixrazo.activity.*;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The mine tab: the account summary, the order and message badges, and the screen behind each entry. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
    @Before
    public void backend() {
        StubBackend.reset();
    }

    /** Opens the mine tab and waits for the name and the unpaid badge. */
    private static MainActivity mineTab() {
        Ui.login("13800000000", "123456");
        MainActivity main = Ui.start(MainActivity.class, new Intent());
        Ui.click(main, R.id.line_mainActivity_mime);
        // The name and the unpaid badge load separately, so the wait needs both before the tab is
        // returned.
        Ui.waitFor(() -> text(main, R.id.tv_mineFragment_userName).equals("小乐") && !"-".equals(text(main, R.id.tv_mine_pointWaitPay)));
        return main;
    }

    /**
     * Returning the started intent lets callers check the extras it carries.
     */
    private static Intent open(MainActivity main, int id, Class<?> screen) {
        Ui.click(main, id);
        return next(main, screen);
    }

    @Test
    public void showsTheAccountAndOpensEachEntry() {
        MainActivity main = mineTab();
        // The message badge loads on its own, so it is waited for apart from the others.
        Ui.waitFor(() -> !"-".equals(text(main, R.id.noticeNum)));
        // From the default data: mobile, points 1200.0, balance 500.00, one unpaid order, three to
        // receive and three messages, joined by spaces.
        assertEquals("13800000000 1200.0 500.00 1 3 3", text(main, R.id.usermobile_tv) + " " + text(main, R.id.tv_mineFragment_jifen) + " "
                + text(main, R.id.tv_mineFragment_money) + " " + text(main, R.id.tv_mine_pointWaitPay) + " "
                + text(main, R.id.tv_mine_pointwaitReceiver) + " " + text(main, R.id.noticeNum));

        int[] tabs = {R.id.line_mine_orderDetail, R.id.tv_mineFragment_waitPay, R.id.tv_mineFragment_waitReceive,
                R.id.tv_mineFragment_orderSuccess, R.id.tv_mineFragment_afterMarket};
        // Each of the five order entries opens MyOrderActivity with "pos" set to its index 0 to 4;
        // the default of -1 exposes a missing extra.
        for (int pos = 0; pos < tabs.length; pos++) assertEquals(pos, open(main, tabs[pos], MyOrderActivity.class).getIntExtra("pos", -1));
        open(main, R.id.img_mineFragment_userIcon, MyInfoActivity.class);
        assertEquals(1200.0, open(main, R.id.tv_mineFragment_jifen, MyIntegralActivity.class).getDoubleExtra("point", 0), 0);
        assertEquals(500.0, open(main, R.id.tv_mineFragment_money, WalletActivity.class).getDoubleExtra("money", 0), 0);
        open(main, R.id.coupon_rly, QuanActivity.class);
        open(main, R.id.love_rly, CollectActivity.class);
        open(main, R.id.setting_rly, SettingActivity.class);
        open(main, R.id.address_rly, AddressActivity.class);
        open(main, R.id.noticeLl, MessageActivity.class);
        // The help entry opens a web screen whose link ends in the invite path for user 1.
        assertTrue(open(main, R.id.help_rly, BinnerDetailActivity.class).getStringExtra("link").endsWith("/Api/share/invite_friend/user_id/1"));
        // About is started from the intent it was opened with, so its title and text can be read.
        ContentActivity about = Ui.start(ContentActivity.class, open(main, R.id.about_rly, ContentActivity.class));
        assertEquals("关于我们", text(about, R.id.tv_content_title));
        assertTrue(text(about, R.id.tv_content_text).contains("在线客服"));

        // chat asks for storage first and opens once it is allowed
        Ui.click(main, R.id.service_rly);
        allow(main);
        next(main, MQConversationActivity.class);
    }

    @Test
    public void badgesStopAt99AndHideAtZero() {
        StringBuilder orders = new StringBuilder();
        // 100 unpaid orders for user 1, with no messages.
        for (int k = 1; k <= 100; k++) orders.append(k > 1 ? "," : "").append("{\"user_id\":1,\"order_status_code\":\"WAITPAY\"}");
        StubBackend.seed("{\"orders\":[" + orders + "],\"messages\":[]}");
        MainActivity main = mineTab();
        // mineTab waits only for the name and the unpaid badge, so settling lets the other badge
        // loads finish before they are read.
        Ui.settle();
        // A count of 100 shows as "99+", and zero counts hide their badges, which read "-".
        assertEquals("99+ - -", text(main, R.id.tv_mine_pointWaitPay) + " " + text(main, R.id.tv_mine_pointwaitReceiver) + " " + text(main, R.id.noticeNum));
    }
}
