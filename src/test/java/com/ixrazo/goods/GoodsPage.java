/*
 * Helpers for the goods tests: placing the device in a region, opening the goods page and waiting
 * until its name loads, following started screens past components-less intents, reading TextView
 * texts, driving the spec sheet and confirmation dialogs, laying views out off screen, and
 * querying StubBackend's state as JSON. Its only shared state is what locateIn sets: a granted
 * location permission, a simulated GPS fix and three JVM system properties, of which
 * forgetLocation clears only the properties. Query helpers parse a new copy of the backend state
 * on every call.
 */
package com.ixrazo.goods;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrazo.R;
import com.ixrazo.StubBackend;
import com.ixrazo.Ui;
import com.ixrazo.activity.GoodsDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Opens the goods page as the lists do and reads what it shows. */
final class GoodsPage {
    /** The device's position, as the AMap location stand-in will report it. */
    static void locateIn(String province, String city, String district) {
        Context app = RuntimeEnvironment.getApplication();
        // Location permission is granted before the fix is simulated, so a request for the
        // position is not refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(22.54);
        l.setLongitude(113.95);
        // The fix is stamped with the current time.
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        // The region names go into JVM system properties, which persist until forgetLocation
        // clears them.
        System.setProperty("amap.province", province);
        System.setProperty("amap.city", city);
        System.setProperty("amap.district", district);
    }

    static void forgetLocation() {
        // Only the three properties are cleared; the permission and simulated fix are left as they
        // are.
        for (String k : new String[]{"amap.province", "amap.city", "amap.district"}) System.clearProperty(k);
    }

    static GoodsDetailActivity open(String goodsId) {
        // The goods id is sent as a String extra with pos 0; tests needing other extras or types
        // build the Intent and call the other overload.
        return open(new Intent().putExtra("goods_id", goodsId).putExtra("pos", 0));
    }

    static GoodsDetailActivity open(Intent intent) {
        final GoodsDetailActivity a = Ui.start(GoodsDetailActivity.class, intent);
        // Returns only once the name view has text, so callers can read the goods info at once;
        // for goods that never load this wait is never satisfied.
        Ui.waitFor(() -> !text(a, R.id.tv_goodsDetail_goodsName).isEmpty());
        return a;
    }

    /** The next screen the page started, past the system's permission prompts. */
    static Intent next(Activity a) {
        Intent i = Ui.nextStarted(a);
        while (i != null && i.getComponent() == null) i = Ui.nextStarted(a);
        return i;
    }

    static Intent waitNext(final Activity a) {
        // The one-element array lets the lambda keep the intent it found, since a lambda cannot
        // assign a local variable.
        final Intent[] got = new Intent[1];
        Ui.waitFor(() -> (got[0] = next(a)) != null);
        return got[0];
    }

    static String text(Activity a, int id) {
        // The id must name a TextView in the activity, or the cast or call throws.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Taps a button of the page and returns the spec sheet it opens. */
    static Dialog sheet(Activity a, int button) {
        Ui.click(a, button);
        // The latest dialog is taken to be the one the tap opened.
        Dialog d = ShadowDialog.getLatestDialog();
        // Laying the dialog out creates its RecyclerView rows, which tag reads by child index.
        layout(d.getWindow().getDecorView());
        return d;
    }

    /** Answers yes to the question the screen just asked. */
    static void yes() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Handles both the framework and the support AlertDialog; any other dialog type fails the
        // cast.
        if (d instanceof android.app.AlertDialog) ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The option tag at (row, index) of the spec sheet. */
    static View tag(Dialog d, int row, int index) {
        RecyclerView rows = (RecyclerView) d.findViewById(R.id.rv_goodsDetail_attrSelect);
        // Rows and tags are read as laid-out children, so the sheet must have been laid out, as
        // sheet does.
        ViewGroup flow = (ViewGroup) rows.getChildAt(row).findViewById(R.id.flow_goodsDetail_bottom_option);
        return flow.getChildAt(index);
    }

    static void layout(View v) {
        // Width is exactly 720 and height at most 1280, so tall content is cut at 1280 and the
        // layout uses the measured height.
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 720, v.getMeasuredHeight());
    }

    /** The stand-in's rows of a table whose fields have the given values. */
    static List<JsonObject> rows(String table, Object... kv) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : state().getAsJsonArray(table)) {
            boolean all = true;
            // Keys and values alternate in kv, and values are compared as strings, so 4 matches a
            // field holding "4"; every row must have each key, or get returns null and the call
            // throws.
            for (int k = 0; k < kv.length; k += 2) all &= e.getAsJsonObject().get((String) kv[k]).getAsString().equals(String.valueOf(kv[k + 1]));
            if (all) l.add(e.getAsJsonObject());
        }
        return l;
    }

    static JsonObject user() {
        // The first entry of the users table.
        return state().getAsJsonArray("users").get(0).getAsJsonObject();
    }

    static JsonObject state() {
        // A fresh parse on each call, so changing the returned objects never changes the backend.
        return JsonParser.parseString(StubBackend.state()).getAsJsonObject();
    }
}
