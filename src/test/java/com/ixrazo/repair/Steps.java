package com.ixrazo.repair;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrazo.StubBackend;
import com.ixrazo.Ui;
import com.ixrazo.activity.maintain.MaintainOpertion;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** What the repair tests do on screens: read and tap texts, follow started screens, read the stand-in's state. */
final class Steps {
    static View root(Object screen) {
        return screen instanceof Dialog ? ((Dialog) screen).getWindow().getDecorView() : ((Activity) screen).getWindow().getDecorView();
    }

    static String text(Object screen, int id) {
        View v = screen instanceof View ? (View) screen : root(screen);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A shown view with exactly this text, or null. */
    static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /** Waits for the text on the screen (an activity or dialog) and taps it, or the row holding it. */
    static void tap(Object screen, String text) {
        Ui.waitFor(() -> find(root(screen), text) != null);
        View v = find(root(screen), text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        Ui.settle();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Row i of a list, scrolled into view once the list holds n rows. */
    static View row(RecyclerView rv, int i, int n) {
        Ui.waitFor(() -> rv.getAdapter().getItemCount() == n);
        rv.scrollToPosition(i);
        Ui.waitFor(() -> rv.findViewHolderForAdapterPosition(i) != null);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The latest started screen of that class (passing over others started since), or null. */
    static Intent startedOf(Class<?> cls) {
        for (Intent i; (i = started()) != null; )
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) return i;
        return null;
    }

    /** The intent of the screen the last action started, after checking its class. */
    static Intent opened(Class<?> cls) {
        Intent i = started();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    static <T extends Activity> T next(Class<T> cls) {
        return Ui.start(cls, opened(cls));
    }

    /** Runs the screen `from` opened for a result, lets `user` act on it, and hands its result back. */
    static <T extends Activity> T forResult(Activity from, Class<T> cls, java.util.function.Consumer<T> user) {
        IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(cls.getName(), r.intent.getComponent().getClassName());
        T a = Ui.start(cls, r.intent);
        user.accept(a);
        Ui.waitFor(a::isFinishing);
        shadowOf(from).receiveResult(r.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        Ui.settle();
        return a;
    }

    /** Picks province, city (and district) in the region picker. */
    static void region(Activity picker, String... names) {
        for (String n : names) tap(picker, n);
    }

    /** Replaces one top-level table of the stand-in's state. */
    static void seed(String key, JsonElement v) {
        JsonObject o = new JsonObject();
        o.add(key, v);
        StubBackend.seed(o.toString());
    }

    static JsonObject state() {
        return JsonParser.parseString(StubBackend.state()).getAsJsonObject();
    }

    static JsonObject stored(int id) {
        for (JsonElement e : state().getAsJsonObject("repair").getAsJsonArray("orders"))
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    static JsonObject last(JsonArray a) {
        return a.get(a.size() - 1).getAsJsonObject();
    }

    static JsonObject lastOrder() {
        return last(state().getAsJsonObject("repair").getAsJsonArray("orders"));
    }

    static double balance() {
        return state().getAsJsonArray("users").get(0).getAsJsonObject().get("user_money").getAsDouble();
    }

    /** The reply to a repair request made as the app makes it (for the requests no screen sends). */
    static JsonObject reply(java.util.function.Consumer<MaintainOpertion> request) {
        String[] got = new String[1];
        request.accept(new MaintainOpertion(RuntimeEnvironment.getApplication(), msg -> got[0] = (String) msg.obj));
        Ui.waitFor(() -> got[0] != null);
        return JsonParser.parseString(got[0]).getAsJsonObject();
    }

    static String smsCode() {
        return last(state().getAsJsonArray("sms")).get("code").getAsString();
    }
}
