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
    /** Replaces one top-level part of the stand-in's state ("nine", "users"...) after changing it. */
    static void edit(String key, Consumer<JsonElement> change) {
        JsonElement part = JsonParser.parseString(StubBackend.state()).getAsJsonObject().get(key);
        change.accept(part);
        StubBackend.seed("{\"" + key + "\":" + part + "}");
    }

    static JsonObject row(JsonArray table, String key, Object value) {
        for (JsonElement e : table) if (e.getAsJsonObject().get(key).getAsString().equals(String.valueOf(value))) return e.getAsJsonObject();
        return null;
    }

    static JsonArray nine(String table) {
        return JsonParser.parseString(StubBackend.state()).getAsJsonObject().getAsJsonObject("nine").getAsJsonArray(table);
    }

    /** The test user after passing the real-name check at the back office. */
    static void verified() {
        edit("users", u -> {
            JsonObject me = row(u.getAsJsonArray(), "user_id", 1);
            me.addProperty("real_name", "张三");
            me.addProperty("id_card", "11010519491231002X");
        });
    }

    /** Opens a draw as a row of the list does, once its data, goods and the joined issues have arrived. */
    static NineYuanActivity draw(String id) {
        final NineYuanActivity a = Ui.start(NineYuanActivity.class, new Intent().putExtra("id", id));
        Ui.waitFor(() -> text(a, R.id.activtyprice).length() > 0);
        Ui.settle();
        return a;
    }

    static List<View> rows(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 9000);
        List<View> l = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) l.add(rv.getChildAt(i));
        return l;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    static <T extends Dialog> T shown(Class<T> cls) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && cls.isInstance(d) && d.isShowing() ? (T) d : null;
    }
}
