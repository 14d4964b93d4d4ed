/*
 * Drives SearchActivity under Robolectric: hot words, typed searches, paging, the no-results
 * state, and adding a result to the cart through the spec sheet dialog. open starts a fresh screen
 * and stores it and its result list in fields, and search types a word and fires the keyboard's
 * search action; every test calls open before search. The cart tests check the effect on
 * StubBackend's state through cartLine. One test builds a staggered grid by hand to call
 * RVBottomScrollListener directly.
 */
package com.ixrazo.browse;

import static com.ixrazo.browse.Screen.row;
import static com.ixrazo.browse.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrazo.R;
import com.ixrazo.StubBackend;
import com.ixrazo.Ui;
import com.ixrazo.activity.GoodsDetailActivity;
import com.ixrazo.activity.SearchActivity;
import com.ixrazo.listenner.RVBottomScrollListener;
import com.ixrazo.views.FlexBoxLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Search: hot words, typed words, paging, no hits, and adding a result to the cart through the spec sheet. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Both fields are set by open and read by the other helpers, so open must come first in each
     * test.
     */
    private SearchActivity s;
    private RecyclerView rv;

    @Before
    public void backend() {
        // Each test starts from StubBackend.reset, since several tests here seed goods or add to
        // the cart.
        StubBackend.reset();
    }

    private void open() {
        // Opening again after Ui.login gives a screen that starts with the user signed in, as the
        // guest-then-login test needs.
        s = Ui.start(SearchActivity.class, new Intent());
        rv = (RecyclerView) s.findViewById(R.id.rv_search);
    }

    private void search(String word) {
        EditText edit = (EditText) s.findViewById(R.id.edit_search_title);
        // Focus is requested and also set on the activity's shadow so the edit counts as the
        // focused field before the search action fires.
        edit.requestFocus();
        shadowOf(s).setCurrentFocus(edit);
        edit.setText(word);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private View visible(int id) {
        return s.findViewById(id);
    }

    @Test
    public void typedWordListsItsHitsAndAHotWordStartsAFreshSearch() {
        open();
        final FlexBoxLayout hot = (FlexBoxLayout) s.findViewById(R.id.hot_fbl);
        // The hot words arrive after start: waits for four before reading the first, 手机.
        Ui.waitFor(() -> hot.getChildCount() == 4);
        assertEquals("手机", ((TextView) hot.getChildAt(0)).getText().toString());

        search("手机");
        Ui.waitFor(() -> Screen.count(rv) == 2);
        View first = row(rv, 0);
        assertEquals("乐享X1 全网通手机", text(first, R.id.tv_item_search_goodsName));
        assertEquals("已售320件", text(first, R.id.tv_item_search_sales));
        // The hot-word panel hides while results are shown.
        assertEquals(View.GONE, visible(R.id.hot_lly).getVisibility());
        first.performClick();
        Intent i = Ui.nextStarted(s);
        assertEquals(GoodsDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("1", i.getStringExtra("goods_id"));

        // Tapping the second hot word runs a new search that replaces the results: two rows become
        // one.
        hot.getChildAt(1).performClick();
        Ui.waitFor(() -> Screen.count(rv) == 1);
        assertEquals("无线蓝牙耳机", text(row(rv, 0), R.id.tv_item_search_goodsName));
    }

    @Test
    public void emptyWordIsIgnoredAndAWordWithoutHitsSaysSo() {
        open();
        // An empty word leaves the list at zero rows and the no-data note hidden.
        search("");
        Ui.settle();
        assertEquals(0, Screen.count(rv));
        assertEquals(View.GONE, visible(R.id.tv_search_noData).getVisibility());

        // A word with no results shows the note, brings the hot-word panel back and hides the
        // list.
        search("不存在的东西");
        Ui.waitFor(() -> visible(R.id.tv_search_noData).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, visible(R.id.hot_lly).getVisibility());
        assertEquals(View.GONE, rv.getVisibility());
    }

    @Test
    public void resultsComeInPagesAsTheListIsScrolledToItsEnd() {
        // Seeds thirteen goods named 测试1 to 测试13, so the results come as a page of ten and then
        // three more.
        StringBuilder goods = new StringBuilder("{\"goods\":[");
        for (int k = 1; k <= 13; k++) {
            goods.append(k > 1 ? "," : "").append("{\"goods_id\":").append(k).append(",\"cat_id\":11,\"goods_name\":\"测试").append(k)
                    .append("\",\"goods_remark\":\"\",\"shop_price\":").append(k).append(",\"sales_sum\":0,\"original_img\":\"\"}");
        }
        StubBackend.seed(goods.append("]}").toString());
        open();
        search("测试");
        Ui.waitFor(() -> Screen.count(rv) == 10);
        // row makes the first page lay out before the fling, so the list has rows to scroll
        // through.
        row(rv, 0);
        Screen.flingToEnd(rv);
        Ui.waitFor(() -> Screen.count(rv) == 13);
        assertEquals("测试13", text(row(rv, 12), R.id.tv_item_search_goodsName));
        // A second fling finds nothing more: the count stays 13.
        Screen.flingToEnd(rv);
        Ui.settle();
        assertEquals(13, Screen.count(rv));
    }

    @Test
    public void longNamesSentAsPlainUtf8ArriveWhole() {
        StubBackend.seed(Screen.longNamedGoods());
        // Set for this test only, and cleared in finally even when an assertion fails.
        System.setProperty("stub.utf8", "true");
        try {
            open();
            search("测试");
            Ui.waitFor(() -> Screen.count(rv) == 5);
            for (int k = 0; k < 5; k++) assertEquals(Screen.longName(k + 1), text(row(rv, k), R.id.tv_item_search_goodsName));
        } finally {
            System.clearProperty("stub.utf8");
        }
    }

    @Test
    public void bottomCheckSkipsAnEmptySpanOfAStaggeredGrid() {
        open();
        // Builds this grid in code, outside the activity's layout, so its geometry is fixed.
        RecyclerView grid = new RecyclerView(s);
        // Two spans and a single item 2000 px tall in a 1000 px tall grid: one span stays empty,
        // and the other's row runs past the bottom.
        grid.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View tall = new View(s);
                tall.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2000));
                return new RecyclerView.ViewHolder(tall) { };
            }
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
            public int getItemCount() { return 1; }
        });
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1000);
        // A one-element array, because the anonymous class can only read a local that never
        // changes, yet it must count calls.
        final int[] asked = {0};
        new RVBottomScrollListener() {
            public void getData() { asked[0]++; }
        }.onScrollStateChanged(grid, RecyclerView.SCROLL_STATE_IDLE);
        // getData must not run: with an empty span and a row running past the bottom, the grid
        // must not count as scrolled to its end.
        assertEquals(0, asked[0]);
    }

    private Dialog sheet(int row) {
        // Remembers the latest dialog before the tap, so the wait ends only on a new dialog that
        // is showing and not on an earlier sheet.
        final Dialog before = ShadowDialog.getLatestDialog();
        row(rv, row).findViewById(R.id.img_item_search_shopCar).performClick();
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static JsonObject cartLine(int goodsId) {
        // Parses StubBackend.state() on every call, so it sees the latest cart. It returns the
        // line for user_id 1 and the given goods, or null when there is none.
        for (JsonElement e : JsonParser.parseString(StubBackend.state()).getAsJsonObject().getAsJsonArray("cart")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("user_id").getAsInt() == 1 && c.get("goods_id").getAsInt() == goodsId) return c;
        }
        return null;
    }

    @Test
    public void cartButtonOpensTheSpecSheetAndAddsTheChosenSpec() {
        Ui.login("13800000000", "123456");
        open();
        search("全网通");
        Ui.waitFor(() -> Screen.count(rv) == 1);
        Dialog d = sheet(0);
        assertEquals("¥1999.00", ((TextView) d.findViewById(R.id.tv_goodsDetail_bottom_price)).getText().toString());
        assertEquals("库存50件", ((TextView) d.findViewById(R.id.tv_goodsDetail_bottom_stock)).getText().toString());
        RecyclerView specs = (RecyclerView) d.findViewById(R.id.rv_goodsDetail_attrSelect);
        // Row 1 of the spec list is 内存; the test taps its second option.
        View memory = row(specs, 1);
        assertEquals("内存", text(memory, R.id.tv_item_goodsDetail_select));
        ((TagFlowLayout) memory.findViewById(R.id.flow_goodsDetail_bottom_option)).getChildAt(1).performClick();
        // One tap on the increase button raises the quantity from 1 to 2.
        d.findViewById(R.id.img_goodsDetail_bottom_inc).performClick();
        assertEquals("2", ((TextView) d.findViewById(R.id.tv_goodsDetail_bottom_goodsNum)).getText().toString());
        d.findViewById(R.id.tv_goodsDetail_bottom_confirm).performClick();
        Ui.waitFor(() -> "成功加入购物车".equals(Ui.toast()));
        JsonObject line = cartLine(1);
        // The cart line stores the spec key of the chosen options and the quantity of 2.
        assertEquals("101_104", line.get("spec_key").getAsString());
        assertEquals(2, line.get("goods_num").getAsInt());
    }

    @Test
    public void addingIsRefusedToAGuestAndBeyondTheStock() {
        open();
        search("脐橙");
        Ui.waitFor(() -> Screen.count(rv) == 1);
        // As a guest, confirming on the sheet is refused with the 请先登录 toast.
        sheet(0).findViewById(R.id.tv_goodsDetail_bottom_confirm).performClick();
        Ui.waitFor(() -> "请先登录".equals(Ui.toast()));

        Ui.login("13800000000", "123456");
        open();
        search("脐橙");
        Ui.waitFor(() -> Screen.count(rv) == 1);
        Dialog d = sheet(0);
        // With a stock of 0, the increase button leaves the quantity at 1 and confirming is
        // refused. No cart line appears for goods 8.
        assertEquals("库存0件", ((TextView) d.findViewById(R.id.tv_goodsDetail_bottom_stock)).getText().toString());
        d.findViewById(R.id.img_goodsDetail_bottom_inc).performClick();
        assertEquals("1", ((TextView) d.findViewById(R.id.tv_goodsDetail_bottom_goodsNum)).getText().toString());
        d.findViewById(R.id.tv_goodsDetail_bottom_confirm).performClick();
        Ui.waitFor(() -> "商品库存不足".equals(Ui.toast()));
        assertTrue(cartLine(8) == null);
    }
}
