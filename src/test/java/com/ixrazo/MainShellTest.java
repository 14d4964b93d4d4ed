/*
 * Drives MainActivity under Robolectric against StubBackend to check that the bottom tabs swap
 * fragments and icons, and that the cart badge follows the cart of a logged-in user. Backend data
 * is reloaded before each test. A guest sees no badge and is sent to the login screen from the
 * cart and mine tabs. A logged-in user with one seeded cart row sees a badge whose text comes from
 * that row.
 */
package com.ixrazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrazo.activity.MainActivity;
import com.ixrazo.activity.MainLoginActivity;
import com.ixrazo.fragment.CategoryFragment;
import com.ixrazo.fragment.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main shell: four tabs, their icons, and the cart badge for a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {
    /**
     * Reloading the data before each test keeps cart rows and logins from an earlier test out of
     * the badge count.
     */
    @Before
    public void backend() {
        StubBackend.reset();
    }

    /**
     * Reads back the resource the tab's drawable was created from, so the selected or unselected
     * icon can be compared with R.mipmap ids.
     */
    private static int icon(MainActivity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void guestSeesNoBadgeAndIsSentToLoginFromCartAndMine() {
        MainActivity main = Ui.start(MainActivity.class, new Intent());
        Ui.settle();
        assertEquals(View.GONE, main.findViewById(R.id.tv_mainActivity_shopPoint).getVisibility());
        Ui.click(main, R.id.line_mainActivity_shopCar);
        assertEquals(MainLoginActivity.class.getName(), Ui.nextStarted(main).getComponent().getClassName());
        Ui.click(main, R.id.line_mainActivity_mime);
        assertEquals(MainLoginActivity.class.getName(), Ui.nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void tabsSwitchFragmentsAndIconsAndBadgeCountsTheCart() {
        // The cart has one row with goods_num 4, and the badge below must read "4", not "1", so it
        // shows the quantity and not the row count.
        StubBackend.seed("{\"cart\":[{\"id\":1,\"user_id\":1,\"goods_id\":3,\"goods_num\":4,\"spec_key\":\"301\",\"selected\":1}]}");
        Ui.login("13800000000", "123456");
        final MainActivity main = Ui.start(MainActivity.class, new Intent());
        final TextView badge = (TextView) main.findViewById(R.id.tv_mainActivity_shopPoint);
        // The badge is filled in from a reply on another thread, so the main looper is pumped
        // until the badge turns visible.
        Ui.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("4", badge.getText().toString());

        Ui.click(main, R.id.line_mainActivity_category);
        assertEquals(R.mipmap.tab_classify_copy, icon(main, R.id.img_mainActivity_category));
        assertEquals(R.mipmap.tab_home_off, icon(main, R.id.img_mainActivity_home));
        // Category must be the one fragment not hidden and home must be hidden; a fragment never
        // added is simply absent from the list and is not checked.
        boolean categoryShown = false;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CategoryFragment) categoryShown = !f.isHidden();
            if (f instanceof HomeFragment) assertTrue(f.isHidden());
        }
        assertTrue(categoryShown);

        Ui.click(main, R.id.line_mainActivity_shopCar);
        assertEquals(R.mipmap.tab_cart_copy, icon(main, R.id.img_mainActivity_shopCar));
        Ui.click(main, R.id.line_mainActivity_mime);
        assertEquals(R.mipmap.tab_usrcenter_copy, icon(main, R.id.img_mainActivity_mine));
        // After moving to the mine tab, the cart icon must drop back to its plain variant, so only
        // the selected tab shows a _copy icon.
        assertEquals(R.mipmap.tab_cart, icon(main, R.id.img_mainActivity_shopCar));
    }
}
