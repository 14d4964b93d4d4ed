/*
 * Exercises the in-store pickup method. The shop dialog needs the device location, so the setup
 * grants both location permissions and gives the GPS provider a last known fix. The dialog then
 * loads the shops from the backend. Choosing a shop closes the dialog and sets zero freight, and
 * confirming stores the shop and a pickup status on the order.
 */
package com.ixrazo.cart;

import static com.ixrazo.cart.Shop.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ixrazo.R;
import com.ixrazo.StubBackend;
import com.ixrazo.Ui;
import com.ixrazo.activity.CheckOrderActivity;
import com.ixrazo.activity.MyOrderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** 门店自提: ShopListDialog lists the pickup shops near the device, nearest first; the pick goes into the order. */
@RunWith(RobolectricTestRunner.class)
public class PickupShopTest {
    @Before
    public void backendAndLocation() {
        StubBackend.reset();
        Application app = RuntimeEnvironment.getApplication();
        // Both grants are needed before the dialog can read the location it measures distances
        // from.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The fix at latitude 22.55, longitude 114.05 is the point that shop distances are
        // measured from.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.55);
        here.setLongitude(114.05);
        Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /**
     * Logs in, loads the cart checkout and picks pickup, which leaves the shop dialog as the
     * latest dialog.
     */
    private static CheckOrderActivity pickup() {
        Ui.login("13800000000", "123456");
        CheckOrderActivity a = Ui.start(CheckOrderActivity.class, new Intent().putExtra("pos", 0));
        Shop.loaded(a);
        Shop.deliver(a, "门店自提");
        return a;
    }

    @Test
    public void nearestPickupShopComesFirstAndThePickGoesIntoTheOrder() {
        CheckOrderActivity a = pickup();
        Dialog shops = Shop.dialog();
        final RecyclerView rv = (RecyclerView) shops.findViewById(R.id.recycleview);
        // The shop list fills only after its own reply, so the rows are awaited before they are
        // counted.
        Ui.waitFor(() -> rv.getAdapter().getItemCount() > 0);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Shop 2 is nearer the fix and comes first. Tapping it closes the dialog and sets 0.00
        // freight.
        assertEquals("乐享福田体验店", text(Shop.row(rv, 0), R.id.shop_tv));
        assertEquals("电话：0755-83000002", text(Shop.row(rv, 0), R.id.tel_tv));
        assertEquals("乐享南山旗舰店", text(Shop.row(rv, 1), R.id.shop_tv));
        Shop.row(rv, 0).performClick();
        assertFalse(shops.isShowing());
        assertEquals("¥0.00", text(a, R.id.tv_checkOrder_yunfei));

        // Paying by balance lets the confirm finish and open MyOrderActivity; the order then
        // records shop 2 and the pickup code and status.
        a.findViewById(R.id.check_checkOrder_yuE).performClick();
        Shop.confirm(a);
        Shop.started(a, MyOrderActivity.class);
        JsonObject order = Shop.lastOrder();
        assertEquals(2, order.get("shop_id").getAsInt());
        assertEquals("ziti", order.get("shipping_code").getAsString());
        assertEquals("WAITZITI", order.get("order_status_code").getAsString());
    }

    @Test
    public void withNoPickupShopTheListSaysSoAndCloses() {
        // The only seeded shop has ziti 0, so it is not offered and the list stays empty. The
        // dialog then shows a toast and closes itself.
        StubBackend.seed("{\"shops\":[{\"business_id\":3,\"business_name\":\"x\",\"business_mobile\":\"1\",\"business_address\":\"y\","
                + "\"business_longitude\":113.3245,\"business_latitude\":23.1321,\"ziti\":0}]}");
        pickup();
        final Dialog shops = Shop.dialog();
        Shop.toast("搜无此商店");
        assertFalse(shops.isShowing());
    }
}
