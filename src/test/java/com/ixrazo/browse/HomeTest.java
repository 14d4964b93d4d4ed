/*
 * Drives the home tab of MainActivity under Robolectric and checks where each tap leads. The main
 * test logs in, reads the bell count, the hot goods, the zones, the flash sale, the category
 * blocks and the lower banner, and taps each one. The helper next checks that the intent started
 * next targets the expected activity and returns it so its extras can be read. The guest test
 * checks that the bell count stays hidden without a login.
 */
package com.ixrazo.browse;

import static com.ixrazo.browse.Screen.row;
import static com.ixrazo.browse.Screen.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrazo.R;
import com.ixrazo.StubBackend;
import com.ixrazo.Ui;
import com.ixrazo.activity.AreaListActivity;
import com.ixrazo.activity.CategoryListActivity;
import com.ixrazo.activity.FindShopActivity;
import com.ixrazo.activity.GoodsDetailActivity;
import com.ixrazo.activity.MainActivity;
import com.ixrazo.activity.MessageActivity;
import com.ixrazo.activity.MoreActivity;
import com.ixrazo.activity.OfferActivity;
import com.ixrazo.activity.OneYuanShopActivity;
import com.ixrazo.activity.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home tab: banners, zones, today's flash sale, hot goods, category blocks, guesses, and where each tap leads. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Set by each test before next or list is called; both helpers read it.
     */
    private MainActivity main;

    @Before
    public void backend() {
        // Each test starts from StubBackend.reset, since other tests in this file and in other
        // files seed it.
        StubBackend.reset();
    }

    private Intent next(Class<?> cls) {
        // Takes the next intent that main started and fails unless its component is cls.
        Intent i = Ui.nextStarted(main);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Finds a list by its view id on main, so main must already be started.
     */
    private RecyclerView list(int id) {
        return (RecyclerView) main.findViewById(id);
    }

    @Test
    public void homeShowsTheCatalogueAndEachTapOpensItsScreen() {
        Ui.login("13800000000", "123456");
        main = Ui.start(MainActivity.class, new Intent());
        final TextView bell = (TextView) main.findViewById(R.id.tv_home_noticeNum);
        // The bell count appears only once its data has arrived, so the test waits for it to
        // become visible before reading "3".
        Ui.waitFor(() -> bell.getVisibility() == View.VISIBLE);
        assertEquals("3", bell.getText().toString());

        // hot goods, then a tap opens the goods page
        View hot = row(list(R.id.rv_home_hot), 0);
        assertEquals(5, Screen.count(list(R.id.rv_home_hot)));
        assertEquals("乐享X1 全网通手机", text(hot, R.id.tv_item_home_hot_name));
        assertEquals("¥1999.00", text(hot, R.id.tv_item_home_hot_price));
        hot.performClick();
        // The goods page receives goods_id as a String: hot row 0 is goods "1".
        assertEquals("1", next(GoodsDetailActivity.class).getStringExtra("goods_id"));
        assertEquals(5, Screen.count(list(R.id.rv_home_favourite)));

        // zones
        row(list(R.id.rv_home_area), 1).performClick();
        // Row 1 of the zones opens AreaListActivity with ad_id 8 as an int and the zone title.
        Intent zone = next(AreaListActivity.class);
        assertEquals(8, zone.getIntExtra("ad_id", 0));
        assertEquals("家电专区", zone.getStringExtra("title"));

        // flash sale: running, coming and over; a tap carries the flash price
        RecyclerView sale = list(R.id.rv_home_sale);
        assertEquals("进行中", text(row(sale, 0), R.id.tv_item_miao_state));
        assertEquals("¥1799.00", text(row(sale, 0), R.id.tv_item_home_sale_price));
        row(sale, 0).performClick();
        Intent flash = next(GoodsDetailActivity.class);
        // A flash-sale tap passes pos 2 and the flash price as a double, 1799, checked to within
        // 0.001.
        assertEquals(2, flash.getIntExtra("pos", 0));
        assertEquals(1799.0, flash.getDoubleExtra("miaoshaprice", 0), 0.001);
        assertEquals(3, Screen.count(sale));

        // category blocks: 更多 opens the category, a goods tile the goods page
        RecyclerView blocks = list(R.id.rv_home_more);
        // Row 1 of the blocks is 家用电器. Its 更多 link opens category 2, and both its first tile and
        // its ad image ad_iv open goods 5.
        View block = row(blocks, 1);
        assertEquals("家用电器", text(block, R.id.tv_item_homeMore_categoryName));
        block.findViewById(R.id.tv_more).performClick();
        Intent cat = next(CategoryListActivity.class);
        assertEquals(2, cat.getIntExtra("id", 0));
        assertEquals("家用电器", cat.getStringExtra("title"));
        View tile = row((RecyclerView) block.findViewById(R.id.rv_item_homeMore), 0);
        assertEquals("智能电饭煲 4L", text(tile, R.id.tv_item_home_hot_name));
        tile.performClick();
        assertEquals("5", next(GoodsDetailActivity.class).getStringExtra("goods_id"));
        block.findViewById(R.id.ad_iv).performClick();
        assertEquals("5", next(GoodsDetailActivity.class).getStringExtra("goods_id"));

        // the lower banner (one goods ad)
        ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner_home_down)).getChildAt(0);
        // The banner fills its pager some time after start, so the test waits for a first child
        // before tapping it.
        Ui.waitFor(() -> pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        assertEquals("7", next(GoodsDetailActivity.class).getStringExtra("goods_id"));

        // headers, search and the bell
        Ui.click(main, R.id.line_home_miao);
        // The three headers open MoreActivity with pos 0, 1 and 2. The default of -1 makes a
        // missing extra fail.
        assertEquals(0, next(MoreActivity.class).getIntExtra("pos", -1));
        Ui.click(main, R.id.img_home_hot);
        assertEquals(1, next(MoreActivity.class).getIntExtra("pos", -1));
        Ui.click(main, R.id.img_home_new);
        assertEquals(2, next(MoreActivity.class).getIntExtra("pos", -1));
        Ui.click(main, R.id.line_home_search);
        next(SearchActivity.class);
        Ui.click(main, R.id.line_home_notice);
        next(MessageActivity.class);
        Ui.click(main, R.id.line_home_findShop);
        next(FindShopActivity.class);
        Ui.click(main, R.id.line_home_offer);
        next(OfferActivity.class);
        Ui.click(main, R.id.line_home_oneYuan);
        next(OneYuanShopActivity.class);
    }

    @Test
    public void guestSeesNoBellCount() {
        // Starts without Ui.login, so the home screen loads as a guest.
        main = Ui.start(MainActivity.class, new Intent());
        // row waits until the hot list has goods, so the home data has loaded; settle then runs
        // what is left before the bell is checked.
        row(list(R.id.rv_home_hot), 0);
        Ui.settle();
        assertEquals(View.GONE, main.findViewById(R.id.tv_home_noticeNum).getVisibility());
    }
}
