/*
 * Static helpers that the order-area tests import. Views are read through text, which returns "-"
 * for a hidden view and "" for a shown view that is not a TextView. Taps and dialog answers idle
 * the main looper, so work posted by click handlers has run before they return. Dialogs are found
 * through ShadowDialog's latest dialog, and backend state is reparsed from StubBackend.state() on
 * each call, so every read reflects the moment it is made.
 */
package com.ixrazo.orders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrazo.R;
import com.ixrazo.StubBackend;
import com.ixrazo.Ui;
import com.ixrazo.activity.MyOrderActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Steps the order-area tests share: reading views, answering dialogs, permissions and the gallery, reading the stand-in's state. */
class OrdersUi {
    /** The text of a shown view ("" for one that is no TextView), "-" when hidden. */
    static String text(View root, int id) {
        View v = root.findViewById(id);
        // isShown requires the view and all its ancestors to be visible; an id that is not found
        // gives a NullPointerException.
        return !v.isShown() ? "-" : v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    static String text(Activity a, int id) {
        // The decor view spans the whole window, so views inside fragments are found too.
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(int id) {
        // Reads from the window of the most recently shown dialog.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id);
    }

    static boolean shows(View root, String s) {
        // Depth-first search for a shown TextView whose full text equals s.
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (shows(((ViewGroup) root).getChildAt(i), s)) return true;
        return root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().equals(s);
    }

    static void tap(View v) {
        v.performClick();
        // Runs the main-thread tasks the click queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(View root, int id) {
        tap(root.findViewById(id));
    }

    /** Taps "确定" on the confirmation dialog just shown. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row of the bottom list dialog (payment method, camera/album, return type). */
    static void choose(int row) {
        // Rows are indexed by attached child position, starting at 0.
        tap(((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_img_select_form)).getChildAt(row));
    }

    /** The next screen started from a, which must be the named one. */
    static Intent next(Activity a, Class<?> screen) {
        Intent i = Ui.nextStarted(a);
        // Compares class names, so a different screen fails here instead of at a later cast.
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Answers the system's permission dialog with "allow". */
    static void allow(Activity a) {
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // Granting in the application first makes later permission checks pass; the result
        // callback is then delivered by hand, because no real dialog answers it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** Adds a photo: taps the empty cell, picks 从相册选择, and the gallery answers with a new picture file. */
    static void addPhoto(Activity a, RecyclerView cells) throws IOException {
        // The file name comes from the current cell count, so each call writes a new file, for
        // example photo1.png when only the empty cell exists.
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo" + cells.getAdapter().getItemCount() + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Writes the first four bytes of the PNG signature, so the file is not empty.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        // The last attached cell is the empty add cell.
        tap(cells.getChildAt(cells.getChildCount() - 1));
        // Row 1 picks the album.
        choose(1);
        // Answers the picker the form just started with the file's URI.
        shadowOf(a).receiveResult(Ui.nextStarted(a), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MyOrderActivity orders(int pos) {
        Ui.login("13800000000", "123456");
        MyOrderActivity a = Ui.start(MyOrderActivity.class, new Intent().putExtra("pos", pos));
        // Waits for at least one row, so the tab at pos must have orders for this wait to pass.
        Ui.waitFor(() -> list(a).getChildCount() > 0);
        return a;
    }

    /** The list of the tab on show. */
    static RecyclerView list(MyOrderActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (!f.isHidden() && f.getView() != null) return f.getView().findViewById(R.id.rv_orderList);
        return null;
    }

    static String noData(MyOrderActivity a) {
        // The no-data text is a sibling of the list, so it is looked up from the list's parent.
        return text((View) list(a).getParent(), R.id.tv_orderList_noData);
    }

    /** The row that shows this order number. */
    static View row(RecyclerView rv, String sn) {
        // endsWith is used because the row text carries a prefix before the number; null when no
        // attached row matches.
        for (int i = 0; i < rv.getChildCount(); i++) if (text(rv.getChildAt(i), R.id.tv_item_orderList_orderNo).endsWith(sn)) return rv.getChildAt(i);
        return null;
    }

    /** Each row as "number status left/right". */
    static List<String> rows(MyOrderActivity a) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < list(a).getChildCount(); i++) {
            View r = list(a).getChildAt(i);
            l.add(text(r, R.id.tv_item_orderList_orderNo).replace("订单号：", "") + " " + text(r, R.id.tv_item_orderList_orderStatus) + " "
                    + text(r, R.id.tv_item_orderList_left) + "/" + text(r, R.id.tv_item_orderList_right));
        }
        return l;
    }

    static List<String> tab(MyOrderActivity a, int tabId) {
        Ui.click(a, tabId);
        // An empty tab never gets rows, so the wait also ends when the no-data text shows.
        Ui.waitFor(() -> list(a).getChildCount() > 0 || !"-".equals(noData(a)));
        return rows(a);
    }

    static JsonObject state() {
        return JsonParser.parseString(StubBackend.state()).getAsJsonObject();
    }

    static JsonObject last(String table) {
        JsonArray t = state().getAsJsonArray(table);
        // Takes the last record of the table.
        return t.get(t.size() - 1).getAsJsonObject();
    }

    static JsonObject order(int id) {
        // Scans the orders for the id and returns null when none has it.
        for (JsonElement e : state().getAsJsonArray("orders")) if (e.getAsJsonObject().get("order_id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    static String status(int id) {
        // A missing order reads as "gone".
        return order(id) == null ? "gone" : order(id).get("order_status_code").getAsString();
    }
}
