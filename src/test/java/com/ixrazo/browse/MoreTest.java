/*
 * Checks MoreActivity for each home header value of pos (0 flash sale, 1 hot, 2 new) and
 * AreaListActivity for a home zone, under Robolectric and against StubBackend. Screens are started
 * through Ui, and rows are read through Screen. Each list test reads its rows and taps one, then
 * checks the intent that was started. The empty cases seed an empty goods list and wait for the
 * screen's no-data note.
 */
package com.ixrazo.browse;

import static com.ixrazo.browse.Screen.row;
import static com.ixrazo.browse.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixrazo.R;
import com.ixrazo.StubBackend;
import com.ixrazo.Ui;
import com.ixrazo.activity.AreaListActivity;
import com.ixrazo.activity.GoodsDetailActivity;
import com.ixrazo.activity.MoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The more lists behind the home headers (flash sale, hot, new) and the goods of a home zone. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
    @Before
    public void backend() {
        // Runs before every test; two tests here reseed StubBackend, and each test starts again
        // from StubBackend.reset.
        StubBackend.reset();
    }

    /**
     * Starts MoreActivity with only pos set: 0 gives the flash sale titled 今日秒杀, 1 the hot list, 2
     * the new list titled 新品上市.
     */
    private static MoreActivity more(int pos) {
        return Ui.start(MoreActivity.class, new Intent().putExtra("pos", pos));
    }

    @Test
    public void flashSaleListsEachStateAndOpensTheGoodsAtItsFlashPrice() {
        MoreActivity m = more(0);
        assertEquals("今日秒杀", ((android.widget.TextView) m.findViewById(R.id.title)).getText().toString());
        RecyclerView rv = (RecyclerView) m.findViewById(R.id.rv_more);
        View running = row(rv, 0);
        assertEquals("进行中", text(running, R.id.tv_item_miao_state));
        assertEquals("¥1799.00", text(running, R.id.tv_item_miao_price));
        assertEquals("¥1999.00", text(running, R.id.tv_item_miao_shanPrice));
        // A sale that has not started shows its start time as two digits, a colon and two digits
        // followed by 开抢, so the test matches that pattern instead of a fixed clock time.
        assertTrue(text(row(rv, 1), R.id.tv_item_miao_state).matches("\\d\\d:\\d\\d开抢"));
        // A finished sale shows 已结束 as its state and 抢光了 on its buy label.
        assertEquals("已结束", text(row(rv, 2), R.id.tv_item_miao_state));
        assertEquals("抢光了", text(row(rv, 2), R.id.tv_item_miao_shop));
        // The empty note stays hidden while the list has rows.
        assertEquals(View.GONE, m.findViewById(R.id.tx_no_more_goods).getVisibility());

        running.performClick();
        Intent i = Ui.nextStarted(m);
        assertEquals(GoodsDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("1", i.getStringExtra("goods_id"));
        assertEquals(2, i.getIntExtra("pos", 0));
        assertEquals(1799.0, i.getDoubleExtra("miaoshaprice", 0), 0.001);
        // time and starttime are compared as strings: for this running sale, time must sort after
        // starttime.
        assertTrue(i.getStringExtra("time").compareTo(i.getStringExtra("starttime")) > 0);
    }

    @Test
    public void noFlashSaleTodayShowsTheEmptyNote() {
        // With an empty goods list seeded, the flash-sale screen must show tx_no_more_goods.
        StubBackend.seed("{\"goods\":[]}");
        final MoreActivity m = more(0);
        Ui.waitFor(() -> m.findViewById(R.id.tx_no_more_goods).getVisibility() == View.VISIBLE);
    }

    @Test
    public void hotAndNewListsShowTheirGoodsAndOpenTheGoodsPage() {
        MoreActivity hot = more(1);
        RecyclerView rv = (RecyclerView) hot.findViewById(R.id.rv_more);
        assertEquals("乐享X1 全网通手机", text(row(rv, 0), R.id.tv_item_more_goodsName));
        assertEquals("¥2399.00", text(row(rv, 0), R.id.tv_item_more_price));
        assertEquals(5, Screen.count(rv));
        // Row 1 of the hot list opens goods "2" as a String extra.
        row(rv, 1).performClick();
        Intent i = Ui.nextStarted(hot);
        assertEquals(GoodsDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("2", i.getStringExtra("goods_id"));

        MoreActivity newb = more(2);
        assertEquals("新品上市", ((android.widget.TextView) newb.findViewById(R.id.title)).getText().toString());
        RecyclerView rv2 = (RecyclerView) newb.findViewById(R.id.rv_more);
        assertEquals("快充数据线 1米", text(row(rv2, 2), R.id.tv_item_more_goodsName));
        // Row 2 of the new list is the data cable, and the list holds six goods.
        assertEquals(6, Screen.count(rv2));
    }

    @Test
    public void zoneListsTheGoodsOfItsCategoryOrSaysThereAreNone() {
        // Passes the same ad_id 8 and title that the home zone tap sends.
        AreaListActivity a = Ui.start(AreaListActivity.class, new Intent().putExtra("ad_id", 8).putExtra("title", "家电专区"));
        assertEquals("家电专区", ((android.widget.TextView) a.findViewById(R.id.toolbarTitle)).getText().toString());
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.rv_areaList);
        View first = row(rv, 0);
        assertEquals("智能电饭煲 4L", text(first, R.id.tv_item_categoryList_goodsName));
        assertEquals("预约定时 多功能", text(first, R.id.tv_item_goods_remark));
        assertEquals(2, Screen.count(rv));
        first.performClick();
        assertEquals("5", Ui.nextStarted(a).getStringExtra("goods_id"));

        // After an empty reseed, a second zone screen is started without a title and must show
        // tv_noData.
        StubBackend.seed("{\"goods\":[]}");
        final AreaListActivity empty = Ui.start(AreaListActivity.class, new Intent().putExtra("ad_id", 8));
        Ui.waitFor(() -> empty.findViewById(R.id.tv_noData).getVisibility() == View.VISIBLE);
    }
}
