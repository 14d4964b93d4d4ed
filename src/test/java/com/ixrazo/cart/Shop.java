package com.ixrazo.cart;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrazo.R;
import com.ixrazo.StubBackend;
import com.ixrazo.Ui;
import com.ixrazo.activity.CheckOrderActivity;

import org.robolectric.shadows.ShadowDialog;

/** Steps a user takes on the cart and checkout screens, and reads of the stand-in's state. */
class Shop {
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Row {@code pos} of a list once it is laid out. */
    static View row(final RecyclerView rv, final int pos) {
        Ui.waitFor(() -> rv.findViewHolderForAdapterPosition(pos) != null);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    static void tap(View row, int id) {
        row.findViewById(id).performClick();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void yes(Dialog d) {
        if (d instanceof android.app.AlertDialog) ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The next activity started of that class (other starts, e.g. permission requests, are skipped). */
    static Intent started(final Activity from, final Class<?> cls) {
        final Intent[] found = new Intent[1];
        Ui.waitFor(() -> {
            Intent i;
            while ((i = Ui.nextStarted(from)) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    static void toast(final String text) {
        Ui.waitFor(() -> text.equals(Ui.toast()));
    }

    static JsonObject db() {
        return JsonParser.parseString(StubBackend.state()).getAsJsonObject();
    }

    static JsonArray table(String name) {
        return db().getAsJsonArray(name);
    }

    static JsonObject lastOrder() {
        JsonArray a = table("orders");
        return a.get(a.size() - 1).getAsJsonObject();
    }

    static double balance() {
        return table("users").get(0).getAsJsonObject().get("user_money").getAsDouble();
    }

    /** Waits until the checkout shows its goods and coupons, and the address reply is in. */
    static void loaded(final CheckOrderActivity a) {
        Ui.waitFor(() -> text(a, R.id.tv_checkOrder_canUseQuan).length() > 0);
        Ui.settle();
    }

    /** Opens the delivery list and picks the method of that name. */
    static void deliver(final CheckOrderActivity a, String name) {
        Ui.click(a, R.id.line_checkOrder_deliverySelect);
        Dialog d = dialog();
        RecyclerView rv = (RecyclerView) d.findViewById(R.id.recycleview);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = row(rv, i);
            if (text(row, R.id.title_tv).equals(name)) {
                row.performClick();
                assertEquals(name, text(a, R.id.tv_checkOrder_delivery));
                Ui.waitFor(() -> text(a, R.id.tv_checkOrder_yunfei).length() > 0);
                return;
            }
        }
        throw new AssertionError("no delivery method " + name);
    }

    /** Taps 提交订单 and answers yes when the screen asks. */
    static void confirm(CheckOrderActivity a) {
        Dialog before = dialog();
        Ui.click(a, R.id.tv_checkOrder_confirm);
        if (dialog() != before && dialog().isShowing()) yes(dialog());
    }
}
