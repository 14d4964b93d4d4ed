/*
 * Tests of CitySelectActivity, which shows one region level at a time in fragments; page() finds
 * the list of the fragment now visible, shown() reads its row names, and tap() clicks a row by
 * name and then calls Ui.settle. The final district tap finishes the picker with result code 1 and
 * Province, City and District objects as serializable extras. AddressTest reuses tap() through
 * pickArea().
 */
package com.ixrazo.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ixrazo.R;
import com.ixrazo.StubBackend;
import com.ixrazo.Ui;
import com.ixrazo.activity.CitySelectActivity;
import com.ixrazo.bean.City;
import com.ixrazo.bean.District;
import com.ixrazo.bean.Province;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The region picker: province, city and district from the stand-in's regions, and its back steps. */
@RunWith(RobolectricTestRunner.class)
public class RegionTest {
    @Before
    public void backend() {
        StubBackend.reset();
    }

    /** The names on the level now shown, once its list has arrived. */
    static List<String> shown(CitySelectActivity c) {
        // Waits for at least one row, so it never returns an empty list; an empty level must be
        // checked through the adapter instead. Only laid-out children are read, so rows that were
        // never laid out are not listed.
        Ui.waitFor(() -> page(c) != null && page(c).getChildCount() > 0);
        List<String> names = new ArrayList<>();
        RecyclerView rv = page(c);
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_item_citySelect)).getText().toString());
        }
        return names;
    }

    private static RecyclerView page(CitySelectActivity c) {
        // The first fragment that is not hidden and has a view wins, and null means no level is
        // showing yet.
        for (Fragment f : c.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden() && f.getView() != null) return (RecyclerView) f.getView().findViewById(R.id.rv_citySelect);
        }
        return null;
    }

    /** Taps the row with this name on the level now shown. */
    static void tap(CitySelectActivity c, String name) {
        // The index from shown() matches the child index because both count laid-out children from
        // zero; the name is the assert message when it is missing.
        int i = shown(c).indexOf(name);
        assertTrue(name, i >= 0);
        page(c).getChildAt(i).performClick();
        Ui.settle();
    }

    private static void key(CitySelectActivity c, int code) {
        // Calls onKeyDown directly rather than dispatching the event through the window, then
        // settles any follow-up.
        c.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        Ui.settle();
    }

    @Test
    public void picksProvinceCityAndDistrict() {
        CitySelectActivity c = Ui.start(CitySelectActivity.class, new Intent());
        // The seed lists four provinces in this order.
        assertEquals(List.of("广东省", "北京市", "浙江省", "福建省"), shown(c));
        tap(c, "广东省");
        assertEquals(List.of("深圳市", "广州市"), shown(c));
        tap(c, "深圳市");
        assertEquals(List.of("南山区", "福田区", "宝安区"), shown(c));
        tap(c, "福田区");
        assertTrue(c.isFinishing());
        // Result code 1 carries the three picked levels, with the ids of the city and district
        // checked.
        assertEquals(1, shadowOf(c).getResultCode());
        Intent r = shadowOf(c).getResultIntent();
        assertEquals("广东省", ((Province) r.getSerializableExtra("province")).getName());
        assertEquals(16278, ((City) r.getSerializableExtra("city")).getId());
        District d = (District) r.getSerializableExtra("district");
        assertEquals(16280, d.getId());
        assertEquals("福田区", d.getName());
    }

    @Test
    public void backStepsUpALevelAndMunicipalitySkipsItsCityPage() {
        CitySelectActivity c = Ui.start(CitySelectActivity.class, new Intent());
        tap(c, "浙江省");
        assertEquals(List.of("杭州市"), shown(c));
        // Volume-down leaves the page as it is; only back moves up a level.
        key(c, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(List.of("杭州市"), shown(c));
        key(c, KeyEvent.KEYCODE_BACK);
        assertEquals(List.of("广东省", "北京市", "浙江省", "福建省"), shown(c));

        tap(c, "北京市");
        // Beijing skips its city page: its districts show at once, and back returns straight to
        // the provinces.
        assertEquals(List.of("东城区", "朝阳区"), shown(c));
        key(c, KeyEvent.KEYCODE_BACK);
        assertEquals(List.of("广东省", "北京市", "浙江省", "福建省"), shown(c));
        tap(c, "北京市");
        tap(c, "朝阳区");
        Intent r = shadowOf(c).getResultIntent();
        // Even with the city page skipped, the result still carries the city named 市辖区.
        assertEquals("市辖区", ((City) r.getSerializableExtra("city")).getName());
        assertEquals(203, ((District) r.getSerializableExtra("district")).getId());
        assertEquals("北京市", ((Province) r.getSerializableExtra("province")).getName());
    }

    @Test
    public void provinceWithoutCitiesShowsAnEmptyPage() {
        // The seed replaces the regions with a single province that has no cities.
        StubBackend.seed("{\"regions\":[{\"id\":5,\"parent_id\":0,\"name\":\"台湾省\"}]}");
        CitySelectActivity c = Ui.start(CitySelectActivity.class, new Intent());
        tap(c, "台湾省");
        assertEquals(0, page(c).getAdapter().getItemCount());
        key(c, KeyEvent.KEYCODE_BACK);
        assertEquals(List.of("台湾省"), shown(c));
    }

    @Test
    public void cityReplyAfterThePickerIsLeftIsDropped() {
        // The picker is destroyed before the city list for its tap comes back; the test passes if
        // Ui.settle delivers that reply without an exception.
        ActivityController<CitySelectActivity> ctl = Robolectric.buildActivity(CitySelectActivity.class, new Intent()).setup();
        shown(ctl.get());
        page(ctl.get()).getChildAt(1).performClick(); // 北京市, whose only city is 市辖区
        ctl.pause().stop().destroy();
        Ui.settle();
    }
}
