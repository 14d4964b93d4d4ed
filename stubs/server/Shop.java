package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static server.Api.*;
import static server.StubServer.db;
import static server.StubServer.o;
import static server.StubServer.t;

/** Catalogue, cart, checkout and orders. */
final class Shop {
    static final List<String> CODES = Arrays.asList("WAITPAY", "WAITSEND", "WAITZITI", "WAITRECEIVE", "WAITCCOMMENT", "FINISH", "CANCEL", "RETURNED", "OTHER");
    static final List<String> LOCAL = Arrays.asList("ziti", "ziying", "jishu");
    static final List<String> DESCS = Arrays.asList("待支付", "待发货", "待自提", "待收货", "待评价", "已完成", "已取消", "已退货", "退货退款中");

    static Object route(String k, StubServer.Req r) {
        JsonObject u = user(r);
        switch (k) {
            // ---- home and catalogue ----
            case "index/home": {
                int p = Math.max(1, r.i("p"));
                return ok(o("hot_goods", cards(where("goods", g -> i(g, "is_hot") == 1), true),
                        "favourite_goods", cards(page(where("goods", g -> i(g, "is_recommend") == 1), p - 1, 10), true),
                        "ad_up", ads("ad_up"), "ad_down", ads("ad_down"), "hot", ads("hot"), "newb", ads("newb")));
            }
            case "index/home_category": {
                JsonArray a = new JsonArray();
                for (JsonObject c : where("categories", "parent_id", 0)) {
                    List<JsonObject> gs = inCat(i(c, "id"));
                    if (gs.isEmpty()) continue;
                    a.add(o("id", i(c, "id"), "name", s(c, "name"), "ad_code", s(c, "ad_code"), "goods_id", s(c, "ad_goods_id"),
                            "goods_list", cards(page(gs, 0, 4), false)));
                }
                return ok(a);
            }
            case "index/homecat":
                return ok(ads("homecat"));
            case "index/homecatlist":
                return ok(cards(inCat(i(find("ads", "ad_id", r.i("ad_id")), "cat_id")), false));
            case "index/hotspots":
                return ok(t("news"));
            case "index/home_more":
                return ok(o("goods_array", cards(where("goods", g -> i(g, r.i("type_id") == 1 ? "is_new" : "is_hot") == 1), true)));
            case "index/seckill_today": {
                JsonArray a = new JsonArray();
                for (JsonObject g : where("goods", g -> g.has("prom"))) {
                    JsonObject pr = g.getAsJsonObject("prom");
                    long st = t0 + 60L * i(pr, "start_min"), en = t0 + 60L * i(pr, "end_min"), n = now();
                    a.add(o("goods_id", s(g, "goods_id"), "goods_name", s(g, "goods_name"), "original_img", abs(s(g, "original_img")),
                            "price", d(pr, "price"), "market_price", d(g, "shop_price"), "type", n < st ? 1 : n > en ? 2 : 0,
                            "start_time", time(st), "end_time", time(en)));
                }
                return ok(o("prom_goods", a));
            }
            case "goods/goodscategorylist": {
                JsonArray a = new JsonArray();
                for (JsonObject c : where("categories", "parent_id", r.i("parent_id")))
                    a.add(copy(c, "id", "name", "mobile_name", "image"));
                return ok(a);
            }
            case "goods/goodslist":
                return ok(o("goods_list", cards(page(inCat(r.i("id")), Math.max(1, r.i("p")) - 1, 10), false)));
            case "goods/search": {
                String q = r.s("q");
                List<JsonObject> l = where("goods", g -> i(g, "is_points") == 0 && (s(g, "goods_name").contains(q) || s(g, "goods_remark").contains(q)
                        || s(find("categories", "id", i(g, "cat_id")), "name").contains(q)));
                if (!r.s("sort").isEmpty()) {
                    String key = r.s("sort");
                    l.sort(Comparator.comparingDouble(g -> d(g, key)));
                    if (r.s("sort_asc").equals("desc")) Collections.reverse(l);
                }
                return ok(o("goods_list", cards(page(l, Math.max(1, r.i("p")) - 1, 10), false)));
            }
            case "goods/hot_search":
                return ok(t("hot_search"));
            case "goods/goodsinfo": {
                JsonObject g = goods(r.s("id"));
                if (g == null) return fail("商品不存在或已下架");
                JsonObject go = card(g, false);
                for (String f : new String[]{"exchange_integral", "weight", "goods_content"}) go.add(f, g.get(f));
                JsonArray specs = new JsonArray();
                for (JsonElement e : g.getAsJsonArray("spec"))
                    for (JsonElement it : e.getAsJsonObject().getAsJsonArray("items"))
                        specs.add(o("spec_name", s(e.getAsJsonObject(), "spec_name"), "item_id", i(it.getAsJsonObject(), "item_id"),
                                "item", s(it.getAsJsonObject(), "item"), "src", abs(s(it.getAsJsonObject(), "src"))));
                go.add("goods_spec_list", specs.size() == 0 ? null : specs);
                go.add("goods_attr_list", g.get("attrs"));
                JsonArray gallery = new JsonArray();
                for (JsonElement e : g.getAsJsonArray("gallery")) gallery.add(o("image_url", abs(e.getAsString())));
                JsonArray prices = new JsonArray();
                double prom = prom(g);
                for (JsonElement e : g.getAsJsonArray("spec_price")) {
                    JsonObject sp = e.getAsJsonObject();
                    prices.add(o("key", s(sp, "key"), "price", d(sp, "price"), "prom_price", prom < 0 ? "" : String.valueOf(prom), "store_count", i(sp, "store_count")));
                }
                return ok(o("kf_qq", s(db, "kf_qq"), "goods", go, "gallery", gallery, "spec_goods_price", prices));
            }
            case "goods/getallcomment": {
                List<JsonObject> cs = where("comments", "goods_id", r.i("goods_id"));
                return o("status", 1, "count", cs.size(), "goodscomment", rank(cs, 2).size(), "comment", rank(cs, 3).size(), "bodcomment", rank(cs, 4).size(),
                        "goods_rank", avg(cs, "goods_rank"), "deliver_rank", avg(cs, "deliver_rank"), "service_rank", avg(cs, "service_rank"));
            }
            case "goods/getcomment": {
                List<JsonObject> cs = rank(where("comments", "goods_id", r.i("goods_id")), r.i("commentType"));
                cs.sort((a, b) -> Long.compare(i(b, "add_time"), i(a, "add_time")));
                JsonArray a = new JsonArray();
                for (JsonObject c : cs) {
                    JsonArray imgs = new JsonArray();
                    for (JsonElement e : c.getAsJsonArray("img")) imgs.add(abs(e.getAsString()));
                    a.add(o("goods_rank", s(c, "goods_rank"), "comment_id", i(c, "comment_id"), "head_pic", abs(s(c, "head_pic")),
                            "service_rank", s(c, "service_rank"), "img", imgs.size() == 0 ? "" : imgs.toString(), "order_id", i(c, "order_id"),
                            "content", s(c, "content"), "is_show", 1, "ip_address", "", "username", s(c, "username"), "deliver_rank", i(c, "deliver_rank"),
                            "email", "", "goods_id", i(c, "goods_id"), "user_id", i(c, "user_id"), "add_time", i(c, "add_time"), "parent_id", 0));
                }
                return o("status", 1, "msg", "成功", "commentlist", a);
            }
            case "goods/collectgoods": {
                if (u == null) return fail("请先登录");
                JsonObject c = find("collects", x -> i(x, "user_id") == i(u, "user_id") && s(x, "goods_id").equals(r.s("goods_id")));
                if (r.i("type") == 1) {
                    if (c != null) remove("collects", c);
                    return msg(1, "取消收藏成功");
                }
                if (c != null) return msg(1, "该商品已收藏");
                if (goods(r.s("goods_id")) == null) return fail("商品不存在");
                t("collects").add(o("user_id", i(u, "user_id"), "goods_id", r.i("goods_id"), "add_time", now()));
                return msg(1, "收藏成功");
            }
            case "goods/del_collectgoods": {
                if (u == null) return fail("请先登录");
                List<String> ids = Arrays.asList(r.s("goods_id").split(","));
                for (JsonObject c : where("collects", x -> i(x, "user_id") == i(u, "user_id") && ids.contains(s(x, "goods_id"))))
                    remove("collects", c);
                return msg(1, "删除成功");
            }
            case "api/get_goods_collect_cat": {
                if (u == null) return fail("请先登录");
                Set<Integer> seen = new HashSet<>();
                JsonArray a = new JsonArray();
                for (JsonObject g : collected(u, 0)) {
                    JsonObject c = find("categories", "id", top(i(g, "cat_id")));
                    if (seen.add(i(c, "id"))) a.add(o("cat_id", s(c, "id"), "name", s(c, "name"), "mobile_name", s(c, "mobile_name")));
                }
                return ok(a);
            }
            case "api/get_goods_collect":
                if (u == null) return fail("请先登录");
                return ok(cards(collected(u, r.i("cat_id")), false));
            case "goods/integralmall": {
                List<JsonObject> gs = where("goods", g -> i(g, "is_points") == 1 && (r.i("id") <= 0 || i(g, "points_cat") == r.i("id")));
                JsonArray a = new JsonArray();
                for (JsonObject g : gs)
                    a.add(o("goods_id", s(g, "goods_id"), "goods_name", s(g, "goods_name"), "exchange_integral", i(g, "exchange_integral"),
                            "original_img", s(g, "original_img"), "if_coupon", i(g, "if_coupon"), "market_price", d(g, "market_price")));
                if (r.p.containsKey("id")) return ok(a);
                JsonObject res = ok(a);
                res.add("ad", ads("points"));
                res.addProperty("point", u == null ? null : String.valueOf(i(u, "pay_points")));
                res.add("goods_category", t("points_categories"));
                return res;
            }

            // ---- cart ----
            case "cart/cartlist": {
                JsonArray a = new JsonArray();
                double fee = 0;
                int num = 0;
                if (u != null) for (JsonObject c : where("cart", "user_id", i(u, "user_id"))) {
                    JsonObject item = itemOut(c);
                    a.add(item);
                    if (i(c, "selected") == 1) {
                        fee += d(item, "goods_price") * i(c, "goods_num");
                        num += i(c, "goods_num");
                    }
                }
                return ok(o("cartList", a, "total_price", o("total_fee", round(fee), "num", num)));
            }
            case "cart/addcart_mobile": {
                if (u == null) return fail("请先登录");
                JsonObject g = goods(r.s("goods_id"));
                if (g == null) return fail("商品不存在");
                int n = r.i("goods_num");
                if (n <= 0) return fail("购买数量有误");
                String key = specKey(g, r.s("goods_spec"));
                JsonObject c = find("cart", x -> i(x, "user_id") == i(u, "user_id") && i(x, "goods_id") == i(g, "goods_id") && s(x, "spec_key").equals(key));
                int have = c == null ? 0 : i(c, "goods_num");
                if (have + n > stock(g, key)) return fail("商品库存不足");
                if (c == null) t("cart").add(o("id", nextId("cart", "id"), "user_id", i(u, "user_id"), "goods_id", i(g, "goods_id"),
                        "goods_num", n, "spec_key", key, "selected", 1));
                else c.addProperty("goods_num", have + n);
                return o("status", 1, "msg", "成功加入购物车", "result", cartCount(u));
            }
            case "cart/reducecart_mobile": {
                if (u == null) return fail("请先登录");
                JsonObject g = goods(r.s("goods_id"));
                String key = g == null ? "" : specKey(g, r.s("goods_spec"));
                JsonObject c = find("cart", x -> i(x, "user_id") == i(u, "user_id") && s(x, "goods_id").equals(r.s("goods_id")) && s(x, "spec_key").equals(key));
                if (c == null) return fail("购物车里没有该商品");
                int left = i(c, "goods_num") - Math.max(1, r.i("goods_num"));
                if (left <= 0) remove("cart", c);
                else c.addProperty("goods_num", left);
                return o("status", 1, "msg", "操作成功", "result", cartCount(u));
            }
            case "cart/delcart":
            case "cart/cart_selected": {
                if (u == null) return fail("请先登录");
                List<JsonObject> rows = cartRows(u, r);
                for (JsonObject c : rows) {
                    if (k.equals("cart/delcart")) remove("cart", c);
                    else c.addProperty("selected", r.p.containsKey("selected") ? r.i("selected") : 1 - i(c, "selected"));
                }
                return o("status", 1, "msg", "操作成功", "result", cartCount(u));
            }
            case "cart/cart2": {
                if (u == null) return fail("请先登录");
                u.remove("checkout");
                List<JsonObject> items = where("cart", c -> i(c, "user_id") == i(u, "user_id") && i(c, "selected") == 1);
                if (items.isEmpty()) return fail("你的购物车没有选中商品");
                return checkout(u, items);
            }
            case "cart/now_buy": {
                if (u == null) return fail("请先登录");
                JsonObject g = goods(r.s("goods_id"));
                if (g == null) return fail("商品不存在");
                int n = Math.max(1, r.i("goods_num"));
                String key = specKey(g, r.s("goods_spec"));
                if (n > stock(g, key)) return fail("商品库存不足");
                int points = r.p.containsKey("pay_points") ? i(g, "exchange_integral") : 0;
                if (points > 0 && points * n > i(u, "pay_points")) return fail("积分不足");
                JsonObject item = o("goods_id", i(g, "goods_id"), "goods_num", n, "spec_key", key, "pay_points", points, "selected", 1);
                u.add("checkout", item);
                return checkout(u, Collections.singletonList(item));
            }
            case "cart/shippinglist":
                return ok(ships());
            case "cart/shipping_price": {
                if (r.i("goods_weight") == 0 && r.p.containsKey("goods_weight")) return ok(0);
                if (!r.s("province").isEmpty() && find("regions", "name", r.s("province")) == null) return fail("该地区暂不支持配送");
                // local delivery only in a city with a pick-up shop; each kg after the first costs freight_per_kg
                boolean local = !r.s("city").isEmpty() && find("shops", x -> i(x, "ziti") == 1 && s(x, "business_address").startsWith(r.s("city"))) != null;
                JsonObject sh = find("shipping", "code", r.s("shipping_code"));
                if (sh == null) sh = where("shipping", x -> d(x, "price") > 0 && (local || !LOCAL.contains(s(x, "code"))))
                        .stream().min(Comparator.comparingDouble(x -> d(x, "price"))).get();
                return ok(round(d(sh, "price") + Math.max(0, (r.i("goods_weight") + 999) / 1000 - 1) * d(db, "freight_per_kg")));
            }
            case "cart/cart3": {
                if (u == null) return fail("请先登录");
                List<JsonObject> items = u.has("checkout") ? Collections.singletonList(u.getAsJsonObject("checkout"))
                        : where("cart", c -> i(c, "user_id") == i(u, "user_id") && i(c, "selected") == 1);
                if (items.isEmpty()) return fail("你的购物车没有选中商品");
                JsonObject uc = null, cp = null;
                if (!r.s("coupon_id").isEmpty()) {
                    double total = 0;
                    for (JsonObject c : items) total += d(itemOut(c), "goods_price") * i(c, "goods_num");
                    uc = find("user_coupons", x -> s(x, "id").equals(r.s("coupon_id")) && i(x, "user_id") == i(u, "user_id"));
                    cp = uc == null ? null : find("coupons", "id", i(uc, "cid"));
                    if (cp == null || type2(uc) != 0 || d(cp, "condition") > total) return fail("优惠券不可用");
                }
                JsonObject res = createOrder(u, items, r, r.s("shipping_code"));
                if (i(res, "status") != 1) return res;
                JsonObject order = find("orders", "order_id", i(res, "result"));
                if (uc != null) {
                    uc.addProperty("use_time", now());
                    uc.addProperty("order_id", i(order, "order_id"));
                    order.addProperty("coupon_price", Math.min(d(cp, "money"), d(order, "goods_price")));
                }
                double used = Math.min(Math.max(0, r.d("user_money")), Math.min(d(u, "user_money"), amount(order)));
                if (used > 0) {
                    order.addProperty("user_money", round(used));
                    log(u, -used, 0, "下单消费", "余额支付", order);
                }
                if (amount(order) <= 0.001) paid(order);
                if (!u.has("checkout")) for (JsonObject c : items) remove("cart", c);
                u.remove("checkout");
                return o("status", 1, "msg", "提交订单成功", "result", i(order, "order_id"));
            }

            // ---- orders ----
            case "user/getmobileorderlist": {
                if (u == null) return fail("请先登录");
                String type = r.s("type");
                List<String> codes = type.equals("WAITSENDRECEIVE") ? Arrays.asList("WAITSEND", "WAITZITI", "WAITRECEIVE")
                        : type.equals("WAITCCOMMENTFINISH") ? Arrays.asList("WAITCCOMMENT", "FINISH")
                        : type.equals("RETURNED") ? Arrays.asList("RETURNED", "OTHER") : type.isEmpty() ? CODES : Collections.singletonList(type);
                List<JsonObject> l = where("orders", x -> i(x, "user_id") == i(u, "user_id") && codes.contains(s(x, "order_status_code")));
                l.sort((a, b) -> Integer.compare(i(b, "add_time"), i(a, "add_time")));
                JsonArray a = new JsonArray();
                for (JsonObject x : page(l, Math.max(0, r.i("p")), 10)) a.add(orderOut(x));
                return ok(a);
            }
            case "user/getorderdetail": {
                JsonObject x = order(u, r.s("id").isEmpty() ? r.s("order_id") : r.s("id"));
                return x == null ? fail("订单不存在") : ok(orderOut(x));
            }
            case "user/cancelorder": {
                JsonObject x = order(u, r.s("order_id"));
                if (x == null || !s(x, "order_status_code").equals("WAITPAY")) return fail("该订单不能取消");
                undo(x);
                x.addProperty("order_status_code", "CANCEL");
                return msg(1, "取消成功");
            }
            case "user/orderconfirm": {
                JsonObject x = order(u, r.s("order_id"));
                if (x == null || !s(x, "order_status_code").equals("WAITRECEIVE")) return fail("该订单不能确认收货");
                x.addProperty("order_status_code", "WAITCCOMMENT");
                return msg(1, "已确认收货");
            }
            case "user/delorder": {
                JsonObject x = order(u, r.s("order_id"));
                if (x == null || !Arrays.asList("CANCEL", "RETURNED").contains(s(x, "order_status_code"))) return fail("该订单不能删除");
                remove("orders", x);
                return msg(1, "删除成功");
            }
            case "user/remind_order": {
                JsonObject x = order(u, r.s("order_id"));
                if (x == null || !s(x, "order_status_code").equals("WAITSEND")) return fail("该订单不能提醒发货");
                x.addProperty("remind_time", now());
                return msg(1, "提醒成功");
            }
            case "user/return_goods": {
                JsonObject x = order(u, r.s("order_id"));
                if (x == null || !Arrays.asList("WAITSEND", "WAITCCOMMENT", "FINISH").contains(s(x, "order_status_code"))) return fail("该订单不能申请售后");
                t("returns").add(o("id", nextId("returns", "id"), "order_id", i(x, "order_id"), "goods_id", r.i("goods_id"), "type", r.i("type"),
                        "reason", r.s("reason"), "imgs", Pages.saveFiles(r), "add_time", now()));
                x.addProperty("order_status_code", "OTHER");
                return msg(1, "申请成功");
            }
            case "user/add_mobile_comment":
            case "user/add_comment": {
                JsonObject x = order(u, r.s("order_id"));
                if (x == null || !s(x, "order_status_code").equals("WAITCCOMMENT")) return fail("该订单不能评价");
                if (r.s("content").isEmpty()) return fail("请填写评价内容");
                boolean anon = r.s("anonymity").equals("1");
                t("comments").add(o("comment_id", nextId("comments", "comment_id"), "goods_id", r.i("goods_id"), "user_id", i(u, "user_id"),
                        "order_id", i(x, "order_id"), "username", anon ? "匿名用户" : s(u, "nickname"), "head_pic", s(u, "head_pic"),
                        "content", r.s("content"), "goods_rank", Math.round(r.d("goods_rank")), "deliver_rank", Math.round(r.d("deliver_rank")),
                        "service_rank", Math.round(r.d("service_rank")), "comment_type", r.i("commentType"), "img", Pages.saveFiles(r), "add_time", now()));
                x.addProperty("order_status_code", "FINISH");
                return msg(1, "评价成功");
            }
            case "user/get_express": {
                JsonObject e = find("express", "invoice_no", r.s("postid"));
                if (e == null) return o("status", 0, "msg", "暂无物流信息", "result", o("data", new JsonArray()));
                return ok(o("data", e.get("data")));
            }
            case "user/balance_pay": {
                JsonObject x = order(u, r.s("order_id"));
                if (x == null || !s(x, "order_status_code").equals("WAITPAY")) return fail("订单不存在或已支付");
                double due = amount(x);
                if (d(u, "user_money") < due) return fail("余额不足");
                x.addProperty("user_money", round(d(x, "user_money") + due));
                log(u, -due, 0, "下单消费", "余额支付", x);
                paid(x);
                return msg(1, "支付成功");
            }
            case "user/points_goods": {
                if (u == null) return fail("请先登录");
                JsonObject g = goods(r.s("goods_id"));
                if (g == null || i(g, "is_points") != 1) return fail("商品不存在");
                if (i(u, "pay_points") < i(g, "exchange_integral")) return fail("积分不足，无法兑换");
                JsonObject item = o("goods_id", i(g, "goods_id"), "goods_num", 1, "spec_key", "", "pay_points", i(g, "exchange_integral"));
                JsonObject res = createOrder(u, Collections.singletonList(item), r, r.s("shipping_code"));
                if (i(res, "status") != 1) return res;
                JsonObject order = find("orders", "order_id", i(res, "result"));
                order.addProperty("shipping_price", 0);
                paid(order);
                return msg(1, "兑换成功");
            }
        }
        return null;
    }

    // ---- goods ----

    static JsonObject goods(String id) {
        return find("goods", "goods_id", id);
    }

    static int top(int cat) {
        JsonObject c = find("categories", "id", cat);
        return c == null || i(c, "parent_id") == 0 ? cat : top(i(c, "parent_id"));
    }

    static List<JsonObject> inCat(int cat) {
        return where("goods", g -> i(g, "is_points") == 0 && (i(g, "cat_id") == cat || top(i(g, "cat_id")) == cat));
    }

    static JsonObject card(JsonObject g, boolean absImg) {
        JsonObject c = copy(g, "goods_id", "goods_name", "goods_remark", "shop_price", "market_price", "sales_sum", "store_count");
        c.addProperty("original_img", absImg ? abs(s(g, "original_img")) : s(g, "original_img"));
        return c;
    }

    static JsonArray cards(List<JsonObject> gs, boolean absImg) {
        JsonArray a = new JsonArray();
        for (JsonObject g : gs) a.add(card(g, absImg));
        return a;
    }

    static JsonArray ads(String position) {
        JsonArray a = new JsonArray();
        for (JsonObject ad : where("ads", "position", position)) {
            JsonObject c = ad.deepCopy();
            c.addProperty("ad_code", abs(s(ad, "ad_code")));
            a.add(c);
        }
        return a;
    }

    static List<JsonObject> collected(JsonObject u, int cat) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : where("collects", "user_id", i(u, "user_id"))) {
            JsonObject g = goods(s(c, "goods_id"));
            if (g != null && (cat <= 0 || top(i(g, "cat_id")) == cat)) l.add(g);
        }
        return l;
    }

    /** 1 all, 2 good, 3 medium, 4 bad: the face the reviewer chose (comment_type), else by goods_rank (4-5, 2-3, 1). */
    static List<JsonObject> rank(List<JsonObject> cs, int type) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : cs) {
            int g = i(c, "goods_rank"), t = i(c, "comment_type") >= 2 ? i(c, "comment_type") : g >= 4 ? 2 : g >= 2 ? 3 : 4;
            if (type <= 1 || type == t) l.add(c);
        }
        return l;
    }

    static int avg(List<JsonObject> cs, String key) {
        if (cs.isEmpty()) return 5;
        double sum = 0;
        for (JsonObject c : cs) sum += d(c, key);
        return (int) Math.round(sum / cs.size());
    }

    /** The current flash-sale price, or -1 when the goods is not on sale now. */
    static double prom(JsonObject g) {
        if (!g.has("prom")) return -1;
        JsonObject pr = g.getAsJsonObject("prom");
        long n = now();
        return n >= t0 + 60L * i(pr, "start_min") && n <= t0 + 60L * i(pr, "end_min") ? d(pr, "price") : -1;
    }

    /** The spec key ("101_103") from "[101, 103]"; the first item of each spec when none is given. */
    static String specKey(JsonObject g, String param) {
        List<Integer> ids = new ArrayList<>();
        Matcher m = Pattern.compile("\\d+").matcher(param);
        while (m.find()) ids.add(Integer.parseInt(m.group()));
        if (ids.isEmpty())
            for (JsonElement e : g.getAsJsonArray("spec"))
                ids.add(i(e.getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject(), "item_id"));
        Collections.sort(ids);
        StringBuilder sb = new StringBuilder();
        for (Integer id : ids) sb.append(sb.length() == 0 ? "" : "_").append(id);
        return sb.toString();
    }

    static JsonObject specPrice(JsonObject g, String key) {
        for (JsonElement e : g.getAsJsonArray("spec_price"))
            if (s(e.getAsJsonObject(), "key").equals(key)) return e.getAsJsonObject();
        return null;
    }

    static double price(JsonObject g, String key) {
        double prom = prom(g);
        if (prom >= 0) return prom;
        JsonObject sp = specPrice(g, key);
        return sp == null ? d(g, "shop_price") : d(sp, "price");
    }

    static int stock(JsonObject g, String key) {
        JsonObject sp = specPrice(g, key);
        return sp == null ? i(g, "store_count") : i(sp, "store_count");
    }

    static void addStock(JsonObject g, String key, int n) {
        JsonObject sp = specPrice(g, key);
        if (sp != null) sp.addProperty("store_count", i(sp, "store_count") + n);
        g.addProperty("store_count", i(g, "store_count") + n);
        g.addProperty("sales_sum", Math.max(0, i(g, "sales_sum") - n));
    }

    static String specName(JsonObject g, String key) {
        List<String> ids = Arrays.asList(key.split("_"));
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : g.getAsJsonArray("spec"))
            for (JsonElement it : e.getAsJsonObject().getAsJsonArray("items"))
                if (ids.contains(s(it.getAsJsonObject(), "item_id")))
                    sb.append(sb.length() == 0 ? "" : " ").append(s(e.getAsJsonObject(), "spec_name")).append(":").append(s(it.getAsJsonObject(), "item"));
        return sb.toString();
    }

    // ---- cart and checkout ----

    static int cartCount(JsonObject u) {
        int n = 0;
        for (JsonObject c : where("cart", "user_id", i(u, "user_id"))) n += i(c, "goods_num");
        return n;
    }

    /** Cart rows named by ids/id/cart_id (cart row ids) or goods_id; all of the user's rows when none is named. */
    static List<JsonObject> cartRows(JsonObject u, StubServer.Req r) {
        String ids = r.s("ids") + "," + r.s("id") + "," + r.s("cart_id");
        List<String> rowIds = Arrays.asList(ids.split(","));
        List<String> goodsIds = Arrays.asList(r.s("goods_id").split(","));
        boolean any = ids.replace(",", "").length() + r.s("goods_id").length() > 0;
        return where("cart", c -> i(c, "user_id") == i(u, "user_id")
                && (!any || rowIds.contains(s(c, "id")) || goodsIds.contains(s(c, "goods_id"))));
    }

    static JsonObject itemOut(JsonObject c) {
        JsonObject g = goods(s(c, "goods_id"));
        String key = s(c, "spec_key");
        int points = i(c, "pay_points");
        return o("id", i(c, "id"), "goods_id", s(g, "goods_id"), "goods_name", s(g, "goods_name"), "goods_num", i(c, "goods_num"),
                "goods_price", points > 0 ? 0 : price(g, key), "market_price", d(g, "market_price"), "member_goods_price", price(g, key),
                "pay_points", points, "spec_key", key, "spec_key_name", specName(g, key), "img", s(g, "original_img"),
                "selected", i(c, "selected"), "store_count", stock(g, key), "business_id", 0);
    }

    static JsonArray ships() {
        JsonArray a = new JsonArray();
        for (JsonObject x : all("shipping")) a.add(copy(x, "name", "code", "icon"));
        return a;
    }

    static JsonObject checkout(JsonObject u, List<JsonObject> items) {
        JsonArray list = new JsonArray();
        double fee = 0;
        for (JsonObject c : items) {
            JsonObject it = itemOut(c);
            list.add(it);
            fee += d(it, "goods_price") * i(it, "goods_num");
        }
        return ok(o("shippingList", ships(), "cartList", list, "addressList", Account.addresses(u), "userInfo", userOut(u),
                "totalPrice", o("total_fee", round(fee), "num", items.size())));
    }

    /** Checks stock, address and shipping, takes the stock and points, and stores a WAITPAY order. */
    static JsonObject createOrder(JsonObject u, List<JsonObject> items, StubServer.Req r, String shipCode) {
        JsonObject addr = find("addresses", x -> s(x, "address_id").equals(r.s("address_id")) && i(x, "user_id") == i(u, "user_id"));
        if (addr == null) return fail("请选择收货地址");
        JsonObject ship = find("shipping", "code", shipCode);
        if (ship == null) return fail("请选择配送方式");
        JsonArray lines = new JsonArray();
        double total = 0;
        int points = 0;
        for (JsonObject c : items) {
            JsonObject g = goods(s(c, "goods_id"));
            String key = s(c, "spec_key");
            if (g == null || stock(g, key) < i(c, "goods_num")) return fail((g == null ? "商品" : s(g, "goods_name")) + " 库存不足");
            JsonObject it = itemOut(c);
            lines.add(o("goods_id", i(g, "goods_id"), "goods_name", s(g, "goods_name"), "goods_num", i(c, "goods_num"), "spec_key", key,
                    "spec_key_name", specName(g, key), "goods_price", d(it, "goods_price"), "market_price", d(g, "market_price"),
                    "original_img", s(g, "original_img")));
            total += d(it, "goods_price") * i(c, "goods_num");
            points += i(c, "pay_points") * i(c, "goods_num");
        }
        if (points > i(u, "pay_points")) return fail("积分不足");
        JsonObject shop = find("shops", "business_id", r.i("shop_id"));
        int id = nextId("orders", "order_id");
        JsonObject x = o("order_id", id, "order_sn", new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + String.format("%04d", id) + digits(2),
                "user_id", i(u, "user_id"), "order_status_code", "WAITPAY", "add_time", now(), "pay_time", 0, "address_id", i(addr, "address_id"),
                "consignee", s(addr, "consignee"), "mobile", s(addr, "mobile"), "province_name", region(i(addr, "province")),
                "city_name", region(i(addr, "city")), "district_name", region(i(addr, "district")), "address", s(addr, "address"),
                "shipping_code", shipCode, "shipping_price", d(ship, "price"), "coupon_price", 0, "integral", points, "user_money", 0,
                "user_note", r.s("user_note"), "invoice_no", "", "shop_id", shop == null ? 0 : i(shop, "business_id"), "ziti_code", "",
                "goods_price", round(total), "goods_list", lines);
        for (JsonObject c : items) addStock(goods(s(c, "goods_id")), s(c, "spec_key"), -i(c, "goods_num"));
        if (points > 0) log(u, 0, -points, "积分兑换", "", x);
        t("orders").add(x);
        return o("status", 1, "result", id);
    }

    /** Gives back what an unpaid order took: stock, points, balance and coupon. */
    static void undo(JsonObject x) {
        JsonObject u = find("users", "user_id", i(x, "user_id"));
        for (JsonElement e : x.getAsJsonArray("goods_list")) {
            JsonObject l = e.getAsJsonObject();
            JsonObject g = goods(s(l, "goods_id"));
            if (g != null) addStock(g, s(l, "spec_key"), i(l, "goods_num"));
        }
        if (d(x, "user_money") > 0 || i(x, "integral") > 0) log(u, d(x, "user_money"), i(x, "integral"), "取消订单退回", "", x);
        for (JsonObject uc : where("user_coupons", "order_id", i(x, "order_id"))) {
            uc.addProperty("use_time", 0);
            uc.addProperty("order_id", 0);
        }
    }

    static double amount(JsonObject x) {
        return round(goodsTotal(x) + d(x, "shipping_price") - d(x, "coupon_price") - d(x, "user_money"));
    }

    static double goodsTotal(JsonObject x) {
        double sum = 0;
        for (JsonElement e : x.getAsJsonArray("goods_list")) sum += d(e.getAsJsonObject(), "goods_price") * i(e.getAsJsonObject(), "goods_num");
        return round(sum);
    }

    static void paid(JsonObject x) {
        x.addProperty("pay_time", now());
        boolean ziti = s(x, "shipping_code").equals("ziti");
        x.addProperty("order_status_code", ziti ? "WAITZITI" : "WAITSEND");
        if (ziti) x.addProperty("ziti_code", digits(6));
    }

    static JsonObject order(JsonObject u, String id) {
        return u == null ? null : find("orders", x -> s(x, "order_id").equals(id) && i(x, "user_id") == i(u, "user_id"));
    }

    static JsonObject orderOut(JsonObject x) {
        JsonObject o = x.deepCopy();
        JsonObject addr = find("addresses", "address_id", i(x, "address_id"));
        if (!x.has("consignee") && addr != null) {
            o.addProperty("consignee", s(addr, "consignee"));
            o.addProperty("mobile", s(addr, "mobile"));
            o.addProperty("province_name", region(i(addr, "province")));
            o.addProperty("city_name", region(i(addr, "city")));
            o.addProperty("district_name", region(i(addr, "district")));
            o.addProperty("address", s(addr, "address"));
        }
        String code = s(x, "order_status_code");
        o.addProperty("order_status_desc", DESCS.get(Math.max(0, CODES.indexOf(code))));
        JsonObject ship = find("shipping", "code", s(x, "shipping_code"));
        o.addProperty("shipping_name", s(ship, "name"));
        double goodsPrice = goodsTotal(x);
        o.addProperty("goods_price", goodsPrice);
        o.addProperty("total_amount", round(goodsPrice + d(x, "shipping_price")));
        o.addProperty("order_amount", Math.max(0, amount(x)));
        JsonObject shop = find("shops", "business_id", i(x, "shop_id"));
        o.addProperty("ziti_address", s(shop, "business_address"));
        o.addProperty("ziti_phone", s(shop, "business_mobile"));
        JsonArray lines = new JsonArray();
        for (JsonElement e : x.getAsJsonArray("goods_list")) {
            JsonObject l = e.getAsJsonObject().deepCopy();
            JsonObject g = goods(s(l, "goods_id"));
            if (!l.has("goods_name")) l.addProperty("goods_name", s(g, "goods_name"));
            if (!l.has("original_img")) l.addProperty("original_img", s(g, "original_img"));
            if (!l.has("market_price")) l.addProperty("market_price", d(g, "market_price"));
            l.addProperty("member_goods_price", d(l, "goods_price"));
            lines.add(l);
        }
        o.add("goods_list", lines);
        return o;
    }

    static int type2(JsonObject uc) {
        JsonObject cp = find("coupons", "id", i(uc, "cid"));
        return i(uc, "use_time") > 0 ? 1 : i(cp, "use_end_time") < now() ? 2 : 0;
    }
}
