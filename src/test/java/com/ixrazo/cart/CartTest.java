/*
 * Checks ShopCarFragment inside CartActivity and inside the main screen's cart tab against the
 * cart table of StubBackend. Shop reads that table and finds and taps rows, and Ui handles login,
 * clicks, toasts and started intents. Every change in the interface is checked twice: in the
 * totals and counts on screen, and in the matching cart rows. The tests cover ticking lines,
 * changing quantities, the limits of 1 and the stock, deleting lines, checking out, and the tab
 * badge.
 */
package com.ixrazo.cart;

import static com.ixrazo.cart.Shop.row;
import static com.ixrazo.cart.Shop.tap;
import static com.ixrazo.cart.Shop.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrazo.R;
import com.ixrazo.StubBackend;
import com.ixrazo.Ui;
import com.ixrazo.activity.CartActivity;
import com.ixrazo.activity.CheckOrderActivity;
import com.ixrazo.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cart (ShopCarFragment in CartActivity and in the main cart tab) against the stand-in's cart. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {
    @Before
    public void backend() {
        // Each test starts from StubBackend.reset, since one test reseeds the cart and all of them
        // change it.
        StubBackend.reset();
    }

    /**
     * Returns the cart row with the given id from Shop.table("cart"), or null when there is none.
     */
    private static JsonObject cartRow(int id) {
        for (com.google.gson.JsonElement e : Shop.table("cart"))
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    @Test
    public void listsTheCartTicksChangeTotalQuantitiesChangeAndCheckOutOpens() {
        Ui.login("13800000000", "123456");
        final CartActivity a = Ui.start(CartActivity.class, new Intent());
        final RecyclerView rv = (RecyclerView) a.findViewById(R.id.rv_shopCar);
        Ui.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        View earphones = row(rv, 0), nuts = row(rv, 1);
        assertEquals("无线蓝牙耳机", text(earphones, R.id.tv_item_shopCar_name));
        assertEquals("颜色:白色", text(earphones, R.id.tv_item_shopCar_type));
        assertEquals("￥199.00", text(earphones, R.id.tv_item_shopCar_price));
        assertEquals("2", text(nuts, R.id.tv_item_shopCar_num));
        // Both lines start ticked: 199 + 2 × 89 = 377.
        assertEquals("合计：￥377.00", text(a, R.id.tv_shopCar_allPrice));
        CheckBox all = (CheckBox) a.findViewById(R.id.check_shopCar_all);
        assertTrue(all.isChecked());

        // Unticking the earphones gives 377 − 199 = 178, clears the select-all box, and sets
        // selected to 0 on cart row 1.
        tap(earphones, R.id.itemCheckLl);
        assertEquals("合计：￥178.00", text(a, R.id.tv_shopCar_allPrice));
        assertFalse(all.isChecked());
        Ui.waitFor(() -> cartRow(1).get("selected").getAsInt() == 0);

        tap(nuts, R.id.img_item_shopCar_inc);
        // Raising the nuts to 3 gives 3 × 89 = 267 and goods_num 3 on cart row 2. row is fetched
        // again because the list may rebind its views.
        Ui.waitFor(() -> text(row(rv, 1), R.id.tv_item_shopCar_num).equals("3"));
        assertEquals("合计：￥267.00", text(a, R.id.tv_shopCar_allPrice));
        assertEquals(3, cartRow(2).get("goods_num").getAsInt());
        tap(row(rv, 1), R.id.img_item_shopCar_dec);
        Ui.waitFor(() -> text(row(rv, 1), R.id.tv_item_shopCar_num).equals("2"));
        assertEquals(2, cartRow(2).get("goods_num").getAsInt());

        // Ticking select-all ticks both lines again: the total returns to 377 and selected is 1 on
        // row 1.
        Ui.click(a, R.id.check_shopCar_all);
        assertEquals("合计：￥377.00", text(a, R.id.tv_shopCar_allPrice));
        Ui.waitFor(() -> cartRow(1).get("selected").getAsInt() == 1);

        Ui.click(a, R.id.tv_shopCar_confirm);
        Intent next = Ui.nextStarted(a);
        assertEquals(CheckOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("pos", -1));
    }

    @Test
    public void quantityStaysWithinOneAndStockNothingTickedIsRefusedAndDeletingEmptiesTheCart() {
        // Seeds two unticked lines, goods 7 × 1 and goods 10 × 45, so the total starts at ¥0.00.
        StubBackend.seed("{\"cart\":[{\"id\":1,\"user_id\":1,\"goods_id\":7,\"goods_num\":1,\"spec_key\":\"\",\"selected\":0},"
                + "{\"id\":2,\"user_id\":1,\"goods_id\":10,\"goods_num\":45,\"spec_key\":\"\",\"selected\":0}]}");
        Ui.login("13800000000", "123456");
        final CartActivity a = Ui.start(CartActivity.class, new Intent());
        final RecyclerView rv = (RecyclerView) a.findViewById(R.id.rv_shopCar);
        Ui.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("合计：￥0.00", text(a, R.id.tv_shopCar_allPrice));

        // With nothing ticked, checkout is refused with a toast and starts no screen, and delete
        // is refused with its own toast.
        Ui.click(a, R.id.tv_shopCar_confirm);
        assertEquals("请选择要结算的商品", Ui.toast());
        assertEquals(null, Ui.nextStarted(a));
        Ui.click(a, R.id.tv_shopCar_delete);
        assertEquals("请选择要删除的商品", Ui.toast());

        // Increasing the line at 45 is refused with 库存不足, and decreasing the line at 1 leaves it
        // at 1. Neither row changes in the table.
        tap(row(rv, 1), R.id.img_item_shopCar_inc);
        assertEquals("库存不足", Ui.toast());
        tap(row(rv, 0), R.id.img_item_shopCar_dec);
        Ui.settle();
        assertEquals("1", text(row(rv, 0), R.id.tv_item_shopCar_num));
        assertEquals(45, cartRow(2).get("goods_num").getAsInt());
        assertEquals(1, cartRow(1).get("goods_num").getAsInt());

        // Ticking the first line and deleting it leaves only goods 10 in the table.
        tap(row(rv, 0), R.id.itemCheckLl);
        Ui.click(a, R.id.tv_shopCar_delete);
        Ui.waitFor(() -> rv.getAdapter().getItemCount() == 1);
        JsonArray cart = Shop.table("cart");
        assertEquals(1, cart.size());
        assertEquals(10, cart.get(0).getAsJsonObject().get("goods_id").getAsInt());

        // Deleting the last line shows the 购物车还是空的 note, hides the list and empties the table.
        tap(row(rv, 0), R.id.itemCheckLl);
        Ui.click(a, R.id.tv_shopCar_delete);
        final TextView empty = (TextView) a.findViewById(R.id.tv_shopCar_noData);
        Ui.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("购物车还是空的", empty.getText().toString());
        assertEquals(View.GONE, rv.getVisibility());
        assertEquals(0, Shop.table("cart").size());
    }

    @Test
    public void mainCartTabKeepsTheBadgeInStep() {
        Ui.login("13800000000", "123456");
        final MainActivity main = Ui.start(MainActivity.class, new Intent());
        final TextView badge = (TextView) main.findViewById(R.id.tv_mainActivity_shopPoint);
        // The badge shows the number of items in the cart: 1 earphone + 2 bags of nuts = 3.
        Ui.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("3", badge.getText().toString());

        Ui.click(main, R.id.line_mainActivity_shopCar);
        final RecyclerView rv = (RecyclerView) main.findViewById(R.id.rv_shopCar);
        Ui.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        tap(row(rv, 0), R.id.img_item_shopCar_inc);
        // Raising the earphones by one must bring the badge to 4.
        Ui.waitFor(() -> badge.getText().toString().equals("4"));

        // Delete here acts on the ticked lines, which are both lines, so the badge hides and the
        // empty note shows.
        Ui.click(main, R.id.tv_shopCar_delete);
        Ui.waitFor(() -> badge.getVisibility() == View.GONE && main.findViewById(R.id.tv_shopCar_noData).getVisibility() == View.VISIBLE);
    }
}
