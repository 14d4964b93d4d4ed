package com.ixrazo.nine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrazo.R;
import com.ixrazo.StubBackend;
import com.ixrazo.Ui;
import com.ixrazo.activity.NineYuanActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.robolectric.shadows.ShadowDialog;

/** Steps the nine-yuan tests share: changing the stand-in's tables as its back office would, reading screens. */
final class NineUi {
    /** A table of the stand-in's state, e.g. "payments" or "nine.entries". */
    static JsonArray table(String path) {
        JsonObject o = JsonParser.parseString(StubBackend.state()).getAsJsonObject();
        String[] p = path.split("\\.");
        for (int i = 0; i < p.length - 1; i++) o = o.getAsJsonObject(p[i]);
        return o.getAsJsonArray(p[p.length - 1]);
    }

    /** Replaces one top-level part of the stand-in's state ("nine", "users"...) after changing it. */
    static void edit(String key, Consumer<JsonObject> change) {
        JsonObject part = JsonParser.parseString("{\"t\":" + JsonParser.parseString(StubBackend.state()).getAsJsonObject().get(key) + "}").getAsJsonObject();
        change.accept(part);
        StubBackend.seed("{\"" + key + "\":" + part.get("t") + "}");
    }

    /** In edit(): the row of a table of that part (table null when the part is itself the table). */
    static JsonObject row(JsonObject part, String table, String key, Object value) {
        JsonArray a = table == null ? part.getAsJsonArray("t") : part.getAsJsonObject("t").getAsJsonArray(table);
        return row(a, key, value);
    }

    static JsonObject row(JsonArray a, String key, Object value) {
        for (JsonElement e : a) if (e.getAsJsonObject().get(key).getAsString().equals(String.valueOf(value))) return e.getAsJsonObject();
        return null;
    }

    /** Adds a copy of a row of the nine-yuan tables with some fields changed (key, value, ...). */
    static void copy(JsonObject nine, String table, int id, Object... kv) {
        JsonObject x = row(nine, table, "id", id).deepCopy();
        for (int i = 0; i < kv.length; i += 2) x.addProperty((String) kv[i], String.valueOf(kv[i + 1]));
        nine.getAsJsonObject("t").getAsJsonArray(table).add(x);
    }

    /** The test user after passing the real-name check at the back office. */
    static void verified() {
        edit("users", u -> row(u, null, "user_id", 1).addProperty("real_name", "张三"));
    }

    /** Opens a draw as a row of the list does, once its data, goods and the joined issues have arrived (99: no such draw). */
    static NineYuanActivity draw(String id) {
        final NineYuanActivity a = Ui.start(NineYuanActivity.class, new Intent().putExtra("id", id));
        if (!id.equals("99")) Ui.waitFor(() -> text(a, R.id.activtyprice).length() > 0);
        Ui.settle();
        return a;
    }

    static List<View> rows(final RecyclerView rv, final int n) {
        Ui.waitFor(() -> rv.getAdapter().getItemCount() == n);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 9000);
        List<View> l = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) l.add(rv.getChildAt(i));
        return l;
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    static String text(View v, int id) {
        return text(v.findViewById(id));
    }

    static String text(Dialog d, int id) {
        return text(d.findViewById(id));
    }

    @SuppressWarnings("unchecked")
    static <T extends Dialog> T shown(Class<T> cls) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && cls.isInstance(d) && d.isShowing() ? (T) d : null;
    }
}
