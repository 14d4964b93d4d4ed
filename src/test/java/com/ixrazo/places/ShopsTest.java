/*
 * Tests of FindShopActivity and ShopMapActivity with the device's last known GPS fix pinned
 * through the shadow LocationManager. The shop list is read with the same pattern AddressTest
 * uses: wait until the adapter and laid-out child counts both match. Tapping a shop serialises it
 * into the intent for the map screen, which shows the same fields and distance text.
 */
package com.ixrazo.places;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrazo.R;
import com.ixrazo.StubBackend;
import com.ixrazo.Ui;
import com.ixrazo.activity.FindShopActivity;
import com.ixrazo.activity.ShopMapActivity;
import com.ixrazo.bean.FindShopEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Nearby shops from the device's location, shop search, and the shop map. */
@RunWith(RobolectricTestRunner.class)
public class ShopsTest {
    @Before
    public void device() {
        StubBackend.reset();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // the device stands near Shenzhen's Futian district
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.5431);
        here.setLongitude(114.0579);
        // The fix is stamped with the current time so it carries a recent time.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    private static RecyclerView shops(FindShopActivity a, int rows) {
        final RecyclerView rv = (RecyclerView) a.findViewById(R.id.rv_findShop);
        // Both counts must match so getChildAt returns laid-out rows.
        Ui.waitFor(() -> rv.getAdapter().getItemCount() == rows && rv.getChildCount() == rows);
        return rv;
    }

    private static String text(RecyclerView rv, int i, int id) {
        return ((TextView) rv.getChildAt(i).findViewById(id)).getText().toString();
    }

    /**
     * Searching sets the text and then fires the IME search action, as the keyboard's search key
     * would.
     */
    private static void search(FindShopActivity a, String word) {
        EditText edit = (EditText) a.findViewById(R.id.edit_findShop_title);
        edit.setText(word);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void nearbyShopsAreSortedByDistanceAndOpenTheMap() {
        FindShopActivity a = Ui.start(FindShopActivity.class, new Intent());
        RecyclerView rv = shops(a, 3);
        // Rows are ordered nearest first: the Futian shop near the device, then Nanshan, then
        // Tianhe.
        assertEquals("乐享福田体验店", text(rv, 0, R.id.tv_item_findShop_storeName));
        assertEquals("乐享南山旗舰店", text(rv, 1, R.id.tv_item_findShop_storeName));
        assertEquals("乐享天河服务中心", text(rv, 2, R.id.tv_item_findShop_storeName));
        // the great-circle distance from the device to 113.9465,22.5405 is 11444 m
        assertEquals("距离11.44km", text(rv, 1, R.id.tv_item_findShop_distance));
        assertEquals("电话：0755-86000001", text(rv, 1, R.id.tv_item_findShop_phone));
        assertEquals("地址：深圳市南山区科技园南路18号", text(rv, 1, R.id.tv_item_findShop_address));

        rv.getChildAt(1).performClick();
        Intent next = Ui.nextStarted(a);
        assertEquals(ShopMapActivity.class.getName(), next.getComponent().getClassName());
        // The map intent carries the whole shop entity under "shop", here business id 1.
        assertEquals(1, ((FindShopEntity) next.getSerializableExtra("shop")).getBusiness_id());
        ShopMapActivity map = Ui.start(ShopMapActivity.class, next);
        assertEquals("乐享南山旗舰店", ((TextView) map.findViewById(R.id.tv_shopMap_name)).getText().toString());
        assertEquals("地址：深圳市南山区科技园南路18号", ((TextView) map.findViewById(R.id.tv_shopMap_address)).getText().toString());
        assertEquals("电话：0755-86000001", ((TextView) map.findViewById(R.id.tv_shopMap_phone)).getText().toString());
        assertEquals("距离11.44km", ((TextView) map.findViewById(R.id.tv_shopMap_distance)).getText().toString());
    }

    @Test
    public void searchListsHitsOrSaysNoSuchShop() {
        FindShopActivity a = Ui.start(FindShopActivity.class, new Intent());
        shops(a, 3);
        search(a, "天河");
        // A match replaces the list with the single hit, and no match is reported by a toast.
        RecyclerView rv = shops(a, 1);
        assertEquals("乐享天河服务中心", text(rv, 0, R.id.tv_item_findShop_storeName));
        search(a, "不存在的店");
        Ui.waitFor(() -> "搜无此商店".equals(Ui.toast()));
    }
}
