package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import static server.Api.*;

/** The web pages the app opens in WebViews, and the pictures it uploads. */
final class Pages {
    static String page(StubServer.Req r) {
        String k = (r.m + "/" + r.c + "/" + r.a).toLowerCase();
        String id = r.s("id");
        if (k.equals("mobile/goods/goodsdetail") || k.equals("mobile/goods/goodsinfo")) {
            JsonObject g = Shop.goods(id);
            if (g == null) return html("商品不存在", "<p>商品不存在或已下架</p>");
            String head = k.endsWith("goodsinfo") ? "<img src=\"" + abs(s(g, "original_img")) + "\"/><h3>" + s(g, "goods_name")
                    + "</h3><p>¥" + s(g, "shop_price") + "</p>" : "";
            return html(s(g, "goods_name"), head + s(g, "goods_content"));
        }
        if (k.endsWith("nine/goodsdetail")) {
            JsonObject g = find("nine.goods", "good_id", id);
            return g == null ? html("商品不存在", "<p>商品不存在</p>") : html(s(g, "goods_name"), "<p>" + s(g, "goods_content") + "</p>");
        }
        if (k.endsWith("share/invite_friend"))
            return html("邀请好友", "<h3>邀请好友注册</h3><p>好友通过您的邀请码 " + r.s("user_id") + " 注册，双方各得积分。</p>");
        if (k.startsWith("activity/goldeneggs"))
            return html("砸金蛋", "<h3>砸金蛋</h3><p>用户 " + r.s("user_id") + "，每天可砸一次金蛋赢积分。</p>");
        if (k.startsWith("mobile/one/")) {
            JsonObject u = find("users", "token", r.s("token"));
            StringBuilder b = new StringBuilder("<h3>一元购</h3><p>" + r.a + "</p>");
            if (u != null) for (JsonObject x : where("one_orders", y -> i(y, "user_id") == i(u, "user_id") && i(y, "is_pay") == 0))
                b.append("<p>").append(s(x, "goods_name")).append(" ¥").append(s(x, "total_amount")).append(" <a href=\"javascript:android.sendOrderInfo('")
                        .append(s(x, "order_no")).append(",alipay')\">去支付</a></p>");
            return html("一元购", b.toString());
        }
        return null;
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    /** Keeps the uploaded pictures (img_file[..]) so that /img/up/... serves them back; returns their paths. */
    static JsonArray saveFiles(StubServer.Req r) {
        JsonArray a = new JsonArray();
        for (Map.Entry<String, byte[]> e : new java.util.TreeMap<>(r.files).entrySet()) {
            String path = "/img/up/" + (StubServer.UPLOADS.size() + 1) + ".png";
            StubServer.UPLOADS.put(path, e.getValue());
            a.add(path);
        }
        return a;
    }
}
