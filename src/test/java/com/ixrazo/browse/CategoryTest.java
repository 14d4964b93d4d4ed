/*
 * Drives the category tab of MainActivity and CategoryListActivity under Robolectric against data
 * seeded into StubBackend. Ui starts screens, taps views and returns the intent a tap started, and
 * Screen waits for list rows and simulates drags and flings. One test goes from the two category
 * lists to one sub-category's goods screen and then back to the cart tab. Another checks that long
 * names arrive whole while the stub.utf8 property is set. The last seeds thirteen goods to check
 * paging, the end-of-list footer, pull to refresh and the empty note.
 */
package com.ixrazo.browse;

import static com.ixrazo.browse.Screen.row;
import static com.ixrazo.browse.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrazo.R;
import com.ixrazo.StubBackend;
import com.ixrazo.Ui;
import com.ixrazo.activity.CategoryListActivity;
import com.ixrazo.activity.GoodsDetailActivity;
import com.ixrazo.activity.MainActivity;
import com.ixrazo.fragment.ShopCarFragment;

import net.lorvotia.kkrefreshlayout.KKRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The category tab (two levels) and a category's goods, paged with pull to refresh and load more. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {
    /**
     * JUnit runs this before every test, and several tests here seed StubBackend, so each test
     * begins from StubBackend.reset instead of from what an earlier test left behind.
     */
    @Before
    public void backend() {
        StubBackend.reset();
    }

    @Test
    public void categoriesShowBothLevelsAndASubCategoryOpensItsGoodsThenTheCart() {
        // Logs in before MainActivity starts, so the main screen opens as a signed-in user.
        Ui.login("13800000000", "123456");
        MainActivity main = Ui.start(MainActivity.class, new Intent());
        Ui.click(main, R.id.line_mainActivity_category);
        RecyclerView left = (RecyclerView) main.findViewById(R.id.rv_category_selectArea);
        RecyclerView right = (RecyclerView) main.findViewById(R.id.rv_category_contentArea);
        // Row 1 of the left list is the second top-level category. At start, the right list holds
        // the sub-categories of the category that is selected first, and the header shows that
        // category's name, 数码.
        assertEquals("家电", text(row(left, 1), R.id.tv_item_category_area));
        assertEquals("耳机", text(row(right, 1), R.id.tv_item_category_content));
        assertEquals(4, Screen.count(left));
        assertEquals(3, Screen.count(right));
        TextView name = (TextView) main.findViewById(R.id.tv_category_categoryName);
        assertEquals("数码", name.getText().toString());

        row(left, 1).performClick();
        // Tapping the second top-level category reloads the right list, and waitFor polls until
        // the list holds two rows instead of checking straight away; the header then follows with
        // 家电.
        Ui.waitFor(() -> Screen.count(right) == 2);
        assertEquals("家电", name.getText().toString());
        assertEquals("生活", text(row(right, 1), R.id.tv_item_category_content));

        row(right, 0).performClick();
        // nextStarted returns the intent the tap started, which carries the sub-category id 21 as
        // an int and its title.
        Intent open = Ui.nextStarted(main);
        assertEquals(CategoryListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(21, open.getIntExtra("id", 0));
        assertEquals("厨房电器", open.getStringExtra("title"));

        // the goods list closes with "go to cart": the main screen shows the cart tab
        shadowOf(main).receiveResult(open, 2, null);
        // settle runs the pending work, so the switch to the cart tab has happened before the
        // fragments are checked.
        Ui.settle();
        // Checks only the app's own fragments, those whose class is in the com.ixrazo package:
        // ShopCarFragment must be the one that is not hidden and every other must be hidden. Using
        // f.toString() as the message names the fragment that fails.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getClass().getName().startsWith("com.ixrazo")) assertEquals(f.toString(), f instanceof ShopCarFragment, !f.isHidden());
        }
        // The cart icon changes to its tab_cart_copy drawable, and the category icon returns to
        // tab_classify.
        assertEquals(R.mipmap.tab_cart_copy, icon(main, R.id.img_mainActivity_shopCar));
        assertEquals(R.mipmap.tab_classify, icon(main, R.id.img_mainActivity_category));
    }

    @Test
    public void longNamesSentAsPlainUtf8ArriveWhole() {
        StubBackend.seed(Screen.longNamedGoods());
        // The property is set for this test only, and the finally block clears it even when an
        // assertion fails, so later tests in the same JVM run without it.
        System.setProperty("stub.utf8", "true");
        try {
            CategoryListActivity a = Ui.start(CategoryListActivity.class, new Intent().putExtra("id", 1));
            final RecyclerView rv = (RecyclerView) a.findViewById(R.id.rv_categoryList);
            // Waits for all five goods from Screen.longNamedGoods, then checks that row k shows
            // longName(k + 1) in full.
            Ui.waitFor(() -> Screen.count(rv) == 5);
            for (int k = 0; k < 5; k++) assertEquals(Screen.longName(k + 1), text(row(rv, k), R.id.tv_item_categoryList_goodsName));
        } finally {
            System.clearProperty("stub.utf8");
        }
    }

    /**
     * Returns the resource id that the ImageView's drawable was created from, read through
     * Robolectric's shadow, so tab icons can be compared with R.mipmap ids.
     */
    private static int icon(MainActivity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void goodsListPagesLoadsMoreStopsAtTheEndAndRefreshesFromPageOne() {
        // Builds a reply of thirteen goods in cat 11, named 手机1 to 手机13 and priced 1000 + k, so
        // goods 1 shows as ¥1001.00.
        StringBuilder goods = new StringBuilder("{\"goods\":[");
        for (int k = 1; k <= 13; k++) {
            goods.append(k > 1 ? "," : "").append("{\"goods_id\":").append(k).append(",\"cat_id\":11,\"goods_name\":\"手机").append(k)
                    .append("\",\"goods_remark\":\"\",\"shop_price\":").append(1000 + k).append(",\"original_img\":\"/img/g").append(k).append(".png\"}");
        }
        StubBackend.seed(goods.append("]}").toString());
        CategoryListActivity a = Ui.start(CategoryListActivity.class, new Intent().putExtra("id", 1).putExtra("title", "手机数码"));
        final RecyclerView rv = (RecyclerView) a.findViewById(R.id.rv_categoryList);
        KKRefreshLayout refresh = (KKRefreshLayout) a.findViewById(R.id.refreshLayout);
        View first = row(rv, 0);
        assertEquals("手机1", text(first, R.id.tv_item_categoryList_goodsName));
        assertEquals("¥1001.00", text(first, R.id.tv_item_categoryList_price));
        // Only the first page is shown at first: ten of the thirteen goods.
        assertEquals(10, Screen.count(rv));

        // load more at the end: page 2 is appended; pulling up past the end asks for page 3, which is empty and ends it
        Screen.flingToEnd(rv);
        Ui.waitFor(() -> Screen.count(rv) == 13);
        assertEquals("手机13", text(row(rv, 12), R.id.tv_item_categoryList_goodsName));
        // A negative dy moves the finger upward. After the second upward drag the count must still
        // be 13.
        Screen.drag(refresh, -300);
        Ui.settle();
        Screen.drag(refresh, -300);
        Ui.settle();
        assertEquals(13, Screen.count(rv));
        // Child 2 of the refresh layout holds the footer, and its infoTv must show the library's
        // kk_rl_no_more_data string.
        TextView footer = (TextView) refresh.getChildAt(2).findViewById(net.lorvotia.kkrefreshlayout.R.id.infoTv);
        assertEquals(a.getString(net.lorvotia.kkrefreshlayout.R.string.kk_rl_no_more_data), footer.getText().toString());

        // back at the top, pull to refresh: page 1 again, with what the server holds now
        StubBackend.seed("{\"goods\":[{\"goods_id\":20,\"cat_id\":12,\"goods_name\":\"耳机20\",\"goods_remark\":\"\",\"shop_price\":50,\"original_img\":\"\"}]}");
        // Scrolls back to row 0 and lets frames run first, so the downward 400 px drag starts with
        // the list at the top.
        rv.scrollToPosition(0);
        Screen.frames();
        Screen.drag(refresh, 400);
        // The new seed holds a single goods, so the list must shrink to one row: page one replaces
        // the thirteen old rows instead of being added to them.
        Ui.waitFor(() -> Screen.count(rv) == 1);
        assertEquals("耳机20", text(row(rv, 0), R.id.tv_item_categoryList_goodsName));
        row(rv, 0).performClick();
        Intent i = Ui.nextStarted(a);
        assertEquals(GoodsDetailActivity.class.getName(), i.getComponent().getClassName());
        // The detail screen receives goods_id as a String, "20", not as an int.
        assertEquals("20", i.getStringExtra("goods_id"));

        // With category id 4 the screen must end up showing tv_categoryList_noData.
        final CategoryListActivity none = Ui.start(CategoryListActivity.class, new Intent().putExtra("id", 4));
        Ui.waitFor(() -> none.findViewById(R.id.tv_categoryList_noData).getVisibility() == View.VISIBLE);
    }
}
