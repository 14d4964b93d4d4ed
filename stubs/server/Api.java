package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.function.Predicate;

import static server.StubServer.db;
import static server.StubServer.o;
import static server.StubServer.t;

/** The endpoints of the stand-in backend, keyed by controller/action in lower case. */
final class Api {
    static final String HOST = "http://www.store.example";
    static final Random RND = new Random();
    static long t0;

    static void loaded(long now) {
        t0 = now;
    }

    static Object route(StubServer.Req r) {
        String k = r.key();
        if (r.m.equalsIgnoreCase("mobile") || r.m.equalsIgnoreCase("activity") || k.equals("nine/goodsdetail") || k.equals("share/invite_friend"))
            return Pages.page(r);
        if (!r.s("token").isEmpty() && find("users", "token", r.s("token")) == null)
            return o("status", -101, "msg", "登录信息已失效，请重新登录");
        Object res = Shop.route(k, r);
        if (res == null) res = Account.route(k, r);
        if (res == null) res = Extra.route(k, r);
        return res;
    }

    // ---- replies ----

    static JsonObject ok(Object result) {
        return o("status", 1, "msg", "成功", "result", result);
    }

    static JsonObject msg(int status, String msg) {
        return o("status", status, "msg", msg);
    }

    static JsonObject fail(String msg) {
        return msg(0, msg);
    }

    // ---- access to the state ----

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject o, String k) {
        try {
            return (int) Double.parseDouble(s(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double d(JsonObject o, String k) {
        try {
            return Double.parseDouble(s(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static List<JsonObject> all(String table) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : t(table)) l.add(e.getAsJsonObject());
        return l;
    }

    static List<JsonObject> where(String table, Predicate<JsonObject> f) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject x : all(table)) if (f.test(x)) l.add(x);
        return l;
    }

    static List<JsonObject> where(String table, String key, Object v) {
        return where(table, x -> s(x, key).equals(String.valueOf(v)));
    }

    static JsonObject find(String table, String key, Object v) {
        List<JsonObject> l = where(table, key, v);
        return l.isEmpty() ? null : l.get(0);
    }

    static JsonObject find(String table, Predicate<JsonObject> f) {
        List<JsonObject> l = where(table, f);
        return l.isEmpty() ? null : l.get(0);
    }

    static void remove(String table, JsonObject x) {
        t(table).remove(x);
    }

    static int nextId(String table, String key) {
        int max = 0;
        for (JsonObject x : all(table)) max = Math.max(max, i(x, key));
        return max + 1;
    }

    static JsonObject copy(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, src.has(k) ? src.get(k) : new JsonPrimitive(""));
        return o;
    }

    static JsonArray arr(List<? extends JsonElement> l) {
        JsonArray a = new JsonArray();
        for (JsonElement e : l) a.add(e);
        return a;
    }

    static <T> List<T> page(List<T> l, int page, int size) {
        int from = Math.max(0, page * size);
        return from >= l.size() ? new ArrayList<T>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
    }

    static JsonObject user(StubServer.Req r) {
        return r.i("user_id") <= 0 ? null : find("users", "user_id", r.i("user_id"));
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String time(long sec) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(sec * 1000));
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < n; k++) sb.append(RND.nextInt(10));
        return sb.toString();
    }

    static String abs(String rel) {
        return rel.isEmpty() || rel.startsWith("http") ? rel : HOST + rel;
    }

    static String region(int id) {
        return s(find("regions", "id", id), "name");
    }

    /** Adds one line to the account log (points and balance changes). */
    static void log(JsonObject u, double money, int points, String desc, String payName, JsonObject order) {
        u.addProperty("user_money", round(d(u, "user_money") + money));
        u.addProperty("pay_points", i(u, "pay_points") + points);
        t("account_log").add(o("log_id", nextId("account_log", "log_id"), "user_id", i(u, "user_id"), "user_money", round(money),
                "frozen_money", 0, "pay_points", points, "desc", desc, "pay_name", payName, "change_time", now(),
                "order_id", order == null ? 0 : i(order, "order_id"), "order_sn", order == null ? "" : s(order, "order_sn")));
    }

    /** A verification code sent to a mobile; read it back through /__stub/state (table "sms"). */
    static void sendSms(String mobile) {
        t("sms").add(o("mobile", mobile, "code", digits(6), "time", now()));
    }

    static boolean smsOk(String mobile, String code) {
        List<JsonObject> l = where("sms", "mobile", mobile);
        return !l.isEmpty() && !code.isEmpty() && s(l.get(l.size() - 1), "code").equals(code);
    }

    static boolean isMobile(String m) {
        return m.matches("1[3-9]\\d{9}");
    }

    static JsonObject userOut(JsonObject u) {
        JsonObject o = copy(u, "user_id", "token", "nickname", "mobile", "oauth", "birthday", "user_money", "frozen_money", "pay_points", "real_name");
        o.addProperty("head_pic", abs(s(u, "head_pic")));
        o.addProperty("kf_qq", s(db, "kf_qq"));
        return o;
    }
}
