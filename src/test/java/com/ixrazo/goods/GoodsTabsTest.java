/*
 * Robolectric tests of the three tabs beneath a goods item: the web picture/text page, the
 * attribute list and the reviews. They run in GoodsDetailActivity and in GoodsAttrActivity, with
 * StubBackend reset before each test. Helpers walk the screen's fragments one level deep to find
 * the visible review list, count the pages shown in the tab frame and the review lists present,
 * and read texts and photo counts from laid-out rows. Further tests check that review counts load
 * and filter by rank and that empty goods show none. They also cover the review tab surviving
 * recreation and a view rebuild without duplicate lists, leaving before counts arrive, and a
 * recycled review row clearing its earlier photos.
 */
package com.ixrazo.goods;

import static com.ixrazo.goods.GoodsPage.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.webkit.WebView;

import com.ixrazo.R;
import com.ixrazo.StubBackend;
import com.ixrazo.Ui;
import com.ixrazo.activity.GoodsAttrActivity;
import com.ixrazo.activity.GoodsDetailActivity;
import com.ixrazo.adapter.GoodsCommentAdapter;
import com.ixrazo.bean.GoodsComment;
import com.ixrazo.fragment.GoodsAttrCommentFragment;
import com.ixrazo.fragment.GoodsCommentListFragment;
import com.ixrazo.utils.DateFormatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The picture/text page, the attributes and the reviews, in the goods page and in GoodsAttrActivity. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTabsTest {
    @Before
    public void backend() {
        StubBackend.reset();
    }

    /** The screen's fragments and the fragments nested in them. */
    private static List<Fragment> fragments(FragmentActivity a) {
        List<Fragment> all = new ArrayList<>(a.getSupportFragmentManager().getFragments());
        // Only one level of nesting is collected: each top fragment's direct children.
        for (Fragment tab : a.getSupportFragmentManager().getFragments()) all.addAll(tab.getChildFragmentManager().getFragments());
        return all;
    }

    /** The review list of the shown review tab. */
    private static RecyclerView reviews(GoodsDetailActivity a) {
        for (Fragment f : fragments(a))
            if (f instanceof GoodsCommentListFragment && !f.isHidden()) return (RecyclerView) f.getView().findViewById(R.id.rv_comment_list);
        return null;
    }

    /** The pages shown in the tab frame, and the review lists anywhere on the screen. */
    private static int[] shown(FragmentActivity a) {
        int[] n = new int[2];
        for (Fragment f : fragments(a)) {
            // n[0] counts visible pages placed in the tab frame, and n[1] counts every review list
            // fragment, hidden or not, so duplicates show up as n[1] above 1.
            if (f.getId() == R.id.frame_categoryAttr && !f.isHidden()) n[0]++;
            if (f instanceof GoodsCommentListFragment) n[1]++;
        }
        return n;
    }

    private static String row(RecyclerView rv, int i, int id) {
        // Layout first, so the RecyclerView has created the child that is read.
        GoodsPage.layout(rv);
        return ((TextView) rv.getChildAt(i).findViewById(id)).getText().toString();
    }

    private static int photos(RecyclerView rv, int i) {
        RecyclerView.Adapter grid = ((RecyclerView) rv.getChildAt(i).findViewById(R.id.rv_item_goodsComment_imgs)).getAdapter();
        // A row whose photo grid has no adapter counts as having no photos.
        return grid == null ? 0 : grid.getItemCount();
    }

    private static float stars(Activity a, int id) {
        return ((RatingBar) a.findViewById(id)).getRating();
    }

    @Test
    public void goodsPageShowsTheWebPageAttributesAndReviewsPerRank() {
        final GoodsDetailActivity a = GoodsPage.open("1");
        assertEquals("https://www.shop.example/index.php/Mobile/Goods/goodsDetail/id/1.html",
                shadowOf((WebView) a.findViewById(R.id.web_attr)).getLastLoadedUrl());

        Ui.click(a, R.id.line_categoryAttr_attr);
        RecyclerView attrs = (RecyclerView) a.findViewById(R.id.rv_goodsAttr);
        assertEquals("屏幕尺寸", row(attrs, 0, R.id.tv_goodsAttr_key));
        assertEquals("4000mAh", row(attrs, 1, R.id.tv_goodsAttr_value));

        Ui.click(a, R.id.line_categoryAttr_comment);
        // The rank counts arrive after the tab opens, so the total label is awaited before the
        // others are read.
        Ui.waitFor(() -> text(a, R.id.tv_goodsComment_all).equals("全部(3)"));
        assertEquals("好评(1)", text(a, R.id.tv_goodsComment_good));
        assertEquals("中评(1)", text(a, R.id.tv_goodsComment_medium));
        assertEquals("差评(1)", text(a, R.id.tv_goodsComment_bad));
        assertEquals(3f, stars(a, R.id.rat_goodsComment_description), 0);
        assertEquals(4f, stars(a, R.id.rat_goodsComment_logistics), 0);
        assertEquals(4f, stars(a, R.id.rat_goodsComment_attitude), 0);
        final RecyclerView all = reviews(a);
        // All three reviews must be in the adapter before rows are read.
        Ui.waitFor(() -> all.getAdapter().getItemCount() == 3);
        assertEquals("路人甲", row(all, 0, R.id.tv_item_goodsComment_userName));
        assertEquals(DateFormatUtil.formatDateYMDhms(new Date(1716700000000L)), row(all, 0, R.id.tv_item_goodsComment_time));
        assertEquals("手机很流畅，电池耐用。", row(all, 2, R.id.tv_item_goodsComment_content));
        assertEquals(0, photos(all, 0));
        assertEquals(2, photos(all, 2));

        String[][] tabs = {{"好评(1)", "小乐"}, {"中评(1)", "匿名用户"}, {"差评(1)", "路人甲"}};
        for (final String[] t : tabs) {
            // The tab to press is found by its label, so each pass clicks the one whose text
            // matches.
            for (int id : new int[]{R.id.tv_goodsComment_good, R.id.tv_goodsComment_medium, R.id.tv_goodsComment_bad})
                if (text(a, id).equals(t[0])) Ui.click(a, id);
            final RecyclerView list = reviews(a);
            // Each rank filter is expected to leave exactly one review, whose author is checked.
            Ui.waitFor(() -> list.getAdapter().getItemCount() == 1);
            assertEquals(t[1], row(list, 0, R.id.tv_item_goodsComment_userName));
        }
    }

    @Test
    public void goodsWithoutAttributesOrReviewsShowsNone() {
        final GoodsDetailActivity a = GoodsPage.open("12");
        Ui.click(a, R.id.line_categoryAttr_attr);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_goodsAttr_noData).getVisibility());
        Ui.click(a, R.id.line_categoryAttr_comment);
        // Goods 12 has no reviews, so every count reads 0.
        Ui.waitFor(() -> text(a, R.id.tv_goodsComment_all).equals("全部(0)"));
        assertEquals("差评(0)", text(a, R.id.tv_goodsComment_bad));
        // Settling lets the empty list load finish before its size is checked.
        Ui.settle();
        assertEquals(0, reviews(a).getAdapter().getItemCount());
    }

    @Test
    public void goodsAttrActivityShowsTheSameTabsForItsGoods() {
        // GoodsAttrActivity takes an int goodsId and the attributes as a JSON string, rather than
        // loading them.
        final GoodsAttrActivity a = Ui.start(GoodsAttrActivity.class, new Intent().putExtra("goodsId", 3)
                .putExtra("goodsAttr", "[{\"attr_name\":\"续航\",\"attr_value\":\"30小时\"}]"));
        assertEquals("https://www.shop.example/index.php/Mobile/Goods/goodsDetail/id/3.html",
                shadowOf((WebView) a.findViewById(R.id.web_attr)).getLastLoadedUrl());
        Ui.click(a, R.id.line_categoryAttr_attr);
        assertEquals("30小时", row((RecyclerView) a.findViewById(R.id.rv_goodsAttr), 0, R.id.tv_goodsAttr_value));
        Ui.click(a, R.id.line_categoryAttr_comment);
        Ui.waitFor(() -> text(a, R.id.tv_goodsComment_all).equals("全部(1)"));
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.rv_comment_list);
        Ui.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("音乐迷", row(list, 0, R.id.tv_item_goodsComment_userName));
    }

    @Test
    public void reviewsTabSurvivesTurningTheScreenAndLeavingBeforeItsCounts() {
        Intent intent = new Intent().putExtra("goodsId", 3).putExtra("goodsAttr", "[]");
        // setup runs the activity through create, start and resume, so the controller can later
        // recreate or destroy it.
        ActivityController<GoodsAttrActivity> turned = Robolectric.buildActivity(GoodsAttrActivity.class, intent).setup();
        Ui.click(turned.get(), R.id.line_categoryAttr_comment);
        Ui.waitFor(() -> text(turned.get(), R.id.tv_goodsComment_all).equals("全部(1)"));
        // Recreation stands in for turning the screen: the first shown() expects the tab frame's
        // page and no review list until the tab is pressed again.
        turned.recreate();
        Ui.settle();
        assertArrayEquals(new int[]{1, 0}, shown(turned.get()));
        Ui.click(turned.get(), R.id.line_categoryAttr_comment);
        Ui.waitFor(() -> text(turned.get(), R.id.tv_goodsComment_all).equals("全部(1)"));
        // Pressing the tab again must add exactly one review list, not a second copy.
        assertArrayEquals(new int[]{1, 1}, shown(turned.get()));
        // its view rebuilt, as a pager does when it pages away and back
        for (Fragment f : fragments(turned.get()))
            if (f instanceof GoodsAttrCommentFragment) turned.get().getSupportFragmentManager().beginTransaction().detach(f).attach(f).commitNow();
        // Detaching and reattaching rebuilds the view, and the count of review lists must still be
        // 1.
        assertArrayEquals(new int[]{1, 1}, shown(turned.get()));

        ActivityController<GoodsAttrActivity> left = Robolectric.buildActivity(GoodsAttrActivity.class, intent).setup();
        Ui.click(left.get(), R.id.line_categoryAttr_comment);
        // The screen is destroyed right after the review tab is pressed, before its counts can
        // arrive; settling then runs the late answers, which must not fail.
        left.pause().stop().destroy();
        Ui.settle();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aReusedReviewRowDropsTheEarlierPhotos() {
        Activity a = GoodsPage.open("1");
        // One review carries a single photo URL and the next carries none, so binding both into
        // one holder tests reuse.
        GoodsComment withPhotos = new GoodsComment("5", 1, "", "5", "[\"http://www.store.example/img/c1.png\"]", 0, "好", 1, "", "甲", 5, "", 1, 1, 1716500000L, 0);
        GoodsComment without = new GoodsComment("3", 2, "", "4", "", 0, "一般", 1, "", "乙", 4, "", 1, 0, 1716600000L, 0);
        RecyclerView.Adapter adapter = new GoodsCommentAdapter(Arrays.asList(withPhotos, without), a);
        // One holder is created and bound twice, as a RecyclerView does when it recycles a row.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(a), 0);
        adapter.bindViewHolder(holder, 0);
        RecyclerView grid = (RecyclerView) holder.itemView.findViewById(R.id.rv_item_goodsComment_imgs);
        assertEquals(1, grid.getAdapter().getItemCount());
        adapter.bindViewHolder(holder, 1);
        // Rebinding to the review without photos must remove the earlier grid adapter, not leave
        // the old photo shown.
        assertNull(grid.getAdapter());
    }
}
