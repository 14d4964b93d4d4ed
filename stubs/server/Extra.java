package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static server.Api.*;
import static server.StubServer.db;
import static server.StubServer.o;
import static server.StubServer.t;

/** Payment, agreements, the nine-yuan draw, the repair service and the map stand-in's place search. */
final class Extra {
    static Object route(String k, StubServer.Req r) {
        JsonObject u = user(r);
        if (k.startsWith("nine/")) draw();
        switch (k) {
            case "payment/upacp": {
                JsonObject[] x = payable(r.s("orderno"));
                if (x == null) return fail("订单不存在");
                if (isPaid(x)) return fail("该订单已支付");
                if (s(x[0], "kind").equals("orders") && !s(x[1], "order_status_code").equals("WAITPAY")) return fail("订单状态有误，无法支付");
                String sn = r.s("orderno");
                long cents = Math.round(r.d("amount"));
                t("payments").add(o("order_sn", sn, "channel", r.s("channel"), "amount", cents, "amount_sent", r.s("amount"), "time", now()));
                return o("status", 200, "msg", "成功", "result", r.s("channel").equals("upacp")
                        ? o("tn", digits(21), "order_sn", sn, "amount", cents)
                        : o("merOrderId", sn, "totalAmount", cents, "channel", r.s("channel"), "appPayRequest", o("qrCode", "", "noncestr", digits(16))));
            }
            case "payment/pay_result": {
                JsonObject[] x = payable(r.s("order_sn"));
                String f = x != null && isPaid(x) ? "1" : "0";
                return o("status", x == null ? 0 : 200, "msg", x == null ? "订单不存在" : f.equals("1") ? "支付成功" : "订单未支付",
                        "result", o("pay_status", f, "is_pay", f, "is_advance", f));
            }
            case "user/getonedetail": {
                JsonObject x = find("one_orders", y -> s(y, "order_no").equals(r.s("order_no")) && u != null && i(y, "user_id") == i(u, "user_id"));
                return x == null ? fail("订单不存在") : ok(copy(x, "order_no", "goods_name", "total_amount", "is_pay"));
            }
            case "index/get_user_protocol":
            case "index/get_repair_protocol":
                return ok(db.getAsJsonObject("protocols").getAsJsonObject(k.contains("repair") ? "repair" : "user"));

            // ---- nine-yuan draw ----
            case "nine/nine_list": {
                JsonArray a = new JsonArray();
                for (JsonObject e : where("nine.events", e -> at(e, "end_min") > now())) {
                    JsonObject g = find("nine.goods", "good_id", i(e, "good_id"));
                    a.add(o("id", s(e, "id"), "goods_name", s(g, "goods_name"), "members", String.valueOf(entries(e).size()),
                            "activity_price", s(e, "activity_price"), "original_img", s(g, "original_img"), "end_time", String.valueOf(at(e, "end_min"))));
                }
                return ok(a);
            }
            case "nine/get_nine_msg": {
                List<JsonObject> es = all("nine.events");
                JsonObject e = r.s("id").isEmpty() ? es.get(es.size() - 1) : find("nine.events", "id", r.s("id"));
                if (e == null) return fail("活动不存在");
                JsonObject g = find("nine.goods", "good_id", i(e, "good_id"));
                JsonObject res = ok(o("id", i(e, "id"), "issue", i(e, "issue"), "activity_price", d(e, "activity_price"), "good_id", i(e, "good_id"),
                        "min_number", i(e, "min_number"), "luck_code", i(e, "luck_code"), "summary", s(e, "summary"), "goods_name", s(g, "goods_name"),
                        "original_img", s(g, "original_img"), "members", String.valueOf(entries(e).size()), "open_time", at(e, "open_min"),
                        "start_time", at(e, "start_min"), "end_time", at(e, "end_min")));
                res.addProperty("is_stop", s(e, "stopped"));
                return res;
            }
            case "nine/get_banner": {
                JsonArray a = new JsonArray();
                JsonObject g = find("nine.goods", "good_id", r.i("goods_id"));
                if (g != null) for (JsonElement b : g.getAsJsonArray("banner")) a.add(o("image_url", b.getAsString()));
                return ok(a);
            }
            case "nine/get_goods": {
                JsonArray a = new JsonArray();
                for (JsonObject g : where("nine.goods", "good_id", r.i("goods_id")))
                    a.add(copy(g, "goods_name", "original_img", "goods_content", "goods_price", "goods_remark"));
                return ok(a);
            }
            case "nine/is_checked":
                if (u == null) return fail("请先登录");
                return s(u, "real_name").isEmpty() ? msg(2, "未认证") : msg(1, "已认证");
            case "nine/check_card": {
                if (u == null) return fail("请先登录");
                String card = r.s("card");
                if (r.s("real_name").isEmpty()) return fail("真实姓名为空");
                if (!card.matches("\\d{15}|\\d{17}[0-9Xx]")) return fail("身份证号码有误");
                if (find("users", x -> s(x, "id_card").equalsIgnoreCase(card) && i(x, "user_id") != i(u, "user_id")) != null) return fail("该身份证已绑定其他账号");
                u.addProperty("real_name", r.s("real_name"));
                u.addProperty("id_card", card);
                return msg(1, "认证成功");
            }
            case "nine/user_joined": {
                if (u == null) return fail("请先登录");
                JsonArray a = new JsonArray();
                for (JsonObject x : where("nine.entries", x -> i(x, "user_id") == i(u, "user_id") && i(x, "is_pay") == 1)) a.add(s(x, "issue"));
                return ok(a);
            }
            case "nine/luck_msg": {
                JsonObject e = find("nine.events", "issue", r.s("issue"));
                JsonObject w = e == null ? null : winner(e);
                if (w == null) return fail("本期尚未开奖");
                JsonObject g = find("nine.goods", "good_id", i(e, "good_id"));
                return ok(o("accept_name", s(w, "accept_name"), "accept_mobile", mask(s(w, "accept_mobile")), "takepar_code", s(w, "takepar_code"),
                        "good_id", i(e, "good_id"), "goods_name", s(g, "goods_name"), "original_img", s(g, "original_img")));
            }
            case "nine/get_old_msg": {
                JsonArray a = new JsonArray();
                List<JsonObject> drawn = where("nine.events", e -> winner(e) != null);
                java.util.Collections.reverse(drawn);
                for (JsonObject e : drawn) {
                    JsonObject w = winner(e), g = find("nine.goods", "good_id", i(e, "good_id"));
                    a.add(o("id", s(e, "id"), "issue", i(e, "issue"), "good_id", i(e, "good_id"), "goods_name", s(g, "goods_name"),
                            "nickname", s(w, "nickname"), "mobile", mask(s(w, "mobile")), "luck_code", s(e, "luck_code"), "is_send", i(e, "is_send"),
                            "original_img", s(g, "original_img"), "sequence_id", entries(e).size()));
                }
                return ok(a);
            }
            case "nine/lottery_formula": {
                JsonObject e = find("nine.events", "issue", r.s("issue"));
                if (e == null || winner(e) == null) return fail("本期尚未开奖");
                JsonObject f = e.getAsJsonObject("formula").deepCopy();
                f.addProperty("id", s(e, "id"));
                f.addProperty("issue", s(e, "issue"));
                f.addProperty("luck_code", s(e, "luck_code"));
                return ok(f);
            }
            case "nine/get_users": {
                JsonArray a = new JsonArray();
                JsonObject e = find("nine.events", "issue", r.s("id"));
                if (e != null) for (JsonObject x : entries(e))
                    a.add(o("nickname", s(x, "nickname"), "mobile", mask(s(x, "mobile")), "takepar_code", s(x, "takepar_code"), "create_time", i(x, "create_time")));
                return ok(a);
            }
            case "nine/get_self_msg": {
                if (u == null) return fail("请先登录");
                JsonArray a = new JsonArray();
                for (JsonObject x : where("nine.entries", x -> i(x, "user_id") == i(u, "user_id") && i(x, "is_pay") == 1)) {
                    JsonObject e = find("nine.events", "issue", i(x, "issue")), g = find("nine.goods", "good_id", i(e, "good_id"));
                    a.add(o("id", i(x, "id"), "issue", i(x, "issue"), "good_id", i(e, "good_id"), "is_luck", x.equals(winner(e)) ? 1 : 0,
                            "luck_code", winner(e) == null ? "" : s(e, "luck_code"), "activity_price", s(e, "activity_price"),
                            "goods_name", s(g, "goods_name"), "original_img", s(g, "original_img"), "open_time", at(e, "open_min"),
                            "takepar_code", s(x, "takepar_code")));
                }
                return ok(a);
            }
            case "nine/receive_order": {
                if (u == null) return fail("请先登录");
                JsonObject e = find("nine.events", "issue", r.s("issue"));
                if (e == null || at(e, "start_min") > now() || at(e, "end_min") < now() || i(e, "stopped") == 1) return fail("活动未开始或已结束");
                if (find("nine.entries", x -> i(x, "user_id") == i(u, "user_id") && i(x, "issue") == i(e, "issue") && i(x, "is_pay") == 1) != null)
                    return fail("您已参加过本期活动");
                double total = d(e, "activity_price");
                boolean balance = d(u, "user_money") >= total;
                JsonObject x = o("id", nextId("nine.entries", "id"), "user_id", i(u, "user_id"), "nickname", s(u, "nickname"), "mobile", s(u, "mobile"),
                        "issue", i(e, "issue"), "takepar_code", String.valueOf(10000001 + entries(e).size()), "order_no", "nine" + now() + digits(3),
                        "is_pay", balance ? 1 : 0, "total_amount", total, "accept_name", r.s("accept_name"), "accept_mobile", r.s("accept_mobile"),
                        "address", r.s("address"), "create_time", now());
                t("nine.entries").add(x);
                if (balance) log(u, -total, 0, "九元夺宝", "余额支付", null);
                return ok(o("order_id", i(x, "id"), "order_no", s(x, "order_no"), "is_balance", balance ? 1 : 0));
            }
            case "nine/get_share":
                return ok(db.getAsJsonObject("nine").get("share"));

            // ---- repair ----
            case "repair/index": {
                JsonArray banner = new JsonArray(), hot = new JsonArray();
                for (JsonElement b : db.getAsJsonObject("repair").getAsJsonArray("banner")) banner.add(o("ad_code", b.getAsString()));
                for (JsonObject pr : where("repair.prices", "hot", 1)) {
                    JsonObject m = find("repair.models", "id", i(pr, "model_id")), p = find("repair.problems", "id", i(pr, "problem_id"));
                    hot.add(o("problem_id", s(p, "id"), "problem_name", s(p, "name"), "model_id", s(m, "id"), "model_name", s(m, "name"),
                            "colour_id", m.getAsJsonArray("colours").get(0).getAsString(), "brand_name", brand(m), "price", s(pr, "price"),
                            "period", s(p, "period"), "type_id", i(p, "type_id")));
                }
                return ok(o("banner", banner, "problem", hot));
            }
            case "repair/get_brand":
                return ok(t("repair.brands"));
            case "repair/get_model": {
                JsonArray a = new JsonArray();
                for (JsonObject m : where("repair.models", "brand_id", r.s("brand_id"))) a.add(copy(m, "id", "name", "original_img"));
                return ok(a);
            }
            case "repair/get_colour": {
                JsonArray a = new JsonArray();
                JsonObject m = find("repair.models", "id", r.s("model_id"));
                if (m != null) for (JsonElement c : m.getAsJsonArray("colours")) a.add(o("id", c.getAsString(), "name", c.getAsString()));
                return ok(a);
            }
            case "repair/get_problem_type":
                return ok(arr(where("repair.types", x -> i(x, "id") <= 8)));
            case "repair/get_problem": {
                JsonArray a = new JsonArray();
                for (JsonObject p : where("repair.problems", "type_id", r.s("type_id"))) a.add(copy(p, "id", "name", "period"));
                return ok(a);
            }
            case "repair/get_auto": {
                JsonObject m = find("repair.models", x -> s(x, "name").equalsIgnoreCase(r.s("model")));
                if (m == null) return msg(-1, "未找到您的机型，请选择机型");
                List<JsonObject> ps = where("repair.problems", x -> i(x, "type_id") == r.i("type_id") && price(m, x) != null);
                if (ps.isEmpty()) ps = where("repair.problems", "type_id", r.i("type_id"));
                JsonArray list = new JsonArray();
                double min = -1;
                for (JsonObject p : ps) {
                    list.add(copy(p, "id", "name"));
                    JsonObject pr = price(m, p);
                    if (pr != null && d(pr, "price") > 0 && (min < 0 || d(pr, "price") < min)) min = d(pr, "price");
                }
                return ok(o("model_id", s(m, "id"), "price", min < 0 ? "" : String.valueOf(min), "period", ps.isEmpty() ? "" : s(ps.get(0), "period"),
                        "brand_name", brand(m), "problem", list, "colour", m.get("colours")));
            }
            case "repair/memory_upgrade": {
                JsonArray models = new JsonArray();
                double min = -1;
                for (JsonObject mem : all("repair.memory")) {
                    JsonObject m = find("repair.models", "id", i(mem, "model_id"));
                    models.add(o("id", s(m, "id"), "name", s(m, "name"), "plan", mem.get("plans")));
                    for (JsonElement p : mem.getAsJsonArray("plans"))
                        if (min < 0 || d(p.getAsJsonObject(), "price") < min) min = d(p.getAsJsonObject(), "price");
                }
                return ok(o("price", String.valueOf(min), "model", models));
            }
            case "repair/get_plan": {
                JsonObject m = find("repair.models", "id", r.s("model_id"));
                if (m == null || r.s("problem_id").isEmpty()) return fail("请选择机型和故障");
                double sum = 0;
                boolean known = true;
                int period = 0, type = 0;
                List<String> names = new ArrayList<>();
                for (String pid : r.s("problem_id").split(",")) {
                    JsonObject p = find("repair.problems", "id", pid), pr = p == null ? null : price(m, p);
                    if (p == null) p = memoryPlan(m, pid);
                    if (p == null) return fail("故障不存在");
                    double v = pr != null ? d(pr, "price") : d(p, "price");
                    known &= v > 0;
                    sum += v;
                    period = Math.max(period, i(p, "period"));
                    type = p.has("type_id") ? i(p, "type_id") : 7;
                    names.add(s(p, "name"));
                }
                int id = nextId("repair.plans", "id");
                String price = known ? String.valueOf(round(sum)) : "";
                t("repair.plans").add(o("id", id, "model_id", i(m, "id"), "problem_ids", r.s("problem_id"), "colour", r.s("colour_id"),
                        "price", known ? round(sum) : 0, "type_id", type, "period", period));
                return ok(o("id", String.valueOf(id), "price", price, "brand_name", brand(m), "period", String.valueOf(period),
                        "repair_advance", d(db.getAsJsonObject("repair"), "advance"), "type_name", s(find("repair.types", "id", type), "name"),
                        "name", String.join("、", names)));
            }
            case "repair/get_repair_advance":
                return ok(String.valueOf(d(db.getAsJsonObject("repair"), "advance")));
            case "repair/get_repair_address": {
                JsonArray a = new JsonArray();
                for (JsonObject x : where("shops", "repair", 1)) {
                    JsonObject c = copy(x, "business_id", "business_name", "business_remark", "business_mobile", "business_address", "original_img",
                            "business_content", "business_longitude", "business_latitude");
                    c.addProperty("is_ziti", s(x, "ziti"));
                    c.addProperty("is_repair", "1");
                    a.add(c);
                }
                return ok(a);
            }
            case "repair/repair_order": {
                if (u == null) return fail("请先登录");
                if (!isMobile(r.s("accept_mobile"))) return fail("手机号码格式不正确");
                if (!smsOk(r.s("accept_mobile"), r.s("code"))) return fail("验证码错误");
                if (r.s("address").isEmpty()) return fail("请选择地址");
                boolean onSite = !r.s("method").equals("1");
                if (onSite && r.i("door_time") <= now()) return fail("请选择上门时间");
                JsonObject plan = find("repair.plans", "id", r.s("price_id"));
                if (plan == null && !r.s("price_id").isEmpty()) return fail("请选择维修方案");
                double advance = onSite ? d(db.getAsJsonObject("repair"), "advance") : 0;
                int id = nextId("repair.orders", "id");
                JsonObject x = o("id", id, "order_sn", "R" + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + String.format("%04d", id),
                        "user_id", i(u, "user_id"), "method", onSite ? "0" : "1", "order_status", 0, "type", r.i("type"), "type_id", plan == null ? 9 : i(plan, "type_id"),
                        "model_id", plan == null ? 0 : i(plan, "model_id"), "colour", s(plan, "colour"), "problem_ids", s(plan, "problem_ids"),
                        "price", plan == null ? 0 : d(plan, "price"), "advance_amount", advance, "advance_paid", 0, "is_advance", advance > 0 ? 0 : 1,
                        "is_change", 0, "is_evaluate", 0, "door_time", onSite ? r.i("door_time") : 0, "accept_name", r.s("accept_name"),
                        "accept_mobile", r.s("accept_mobile"), "address", r.s("address"), "remark", r.s("remark"), "send_no", "", "send_code", "",
                        "repair_person_name", "", "repair_person_phone", "", "create_time", now(),
                        "repair_list", new JsonArray());
                t("repair.orders").add(x);
                step(x, "订单已提交");
                double used = Math.min(Math.min(advance, r.d("user_money")), Math.max(0, d(u, "user_money")));
                if (used > 0) {
                    log(u, -used, 0, "维修预付款", "余额支付", null);
                    x.addProperty("advance_paid", used);
                    if (used >= advance) x.addProperty("is_advance", 1);
                }
                return o("status", 1, "msg", "下单成功", "result", o("order_sn", s(x, "order_sn")));
            }
            case "repair/my_order": {
                JsonArray a = new JsonArray(), ships = new JsonArray();
                for (JsonObject sh : where("shipping", sh -> d(sh, "price") > 0 && !s(sh, "code").startsWith("zi"))) ships.add(copy(sh, "name", "code"));
                if (u == null) return o("status", 0, "msg", "请先登录", "result", a, "shippingList", ships);
                List<JsonObject> l = where("repair.orders", "user_id", i(u, "user_id"));
                l.sort((p, q) -> Integer.compare(i(q, "create_time"), i(p, "create_time")));
                for (JsonObject x : l) a.add(repairOut(x));
                return o("status", 1, "msg", "成功", "result", a, "shippingList", ships);
            }
            case "repair/order_detail": {
                JsonObject x = find("repair.orders", "id", r.s("order_id"));
                if (x == null) return fail("订单不存在");
                JsonObject o = repairOut(x);
                for (String f : new String[]{"address", "repair_person_name", "repair_person_phone", "remark"}) o.add(f, x.get(f));
                JsonArray steps = new JsonArray();
                for (JsonElement e : x.getAsJsonArray("repair_list"))
                    steps.add(o("msg", s(e.getAsJsonObject(), "msg"), "add_time", time(i(e.getAsJsonObject(), "add_time"))));
                o.add("repair_list", steps);
                return ok(o);
            }
            case "repair/balance_order": {
                JsonObject x = find("repair.orders", "id", r.s("order_id"));
                if (x == null) return fail("订单不存在");
                JsonObject payer = find("users", "user_id", i(x, "user_id"));
                double due = due(x);
                if (due <= 0) return fail("该订单无需支付");
                if (d(payer, "user_money") < due) return fail("余额不足");
                log(payer, -due, 0, "维修费用", "余额支付", null);
                repairPaid(x);
                return msg(1, "支付成功");
            }
            case "repair/cancel_order": {
                JsonObject x = find("repair.orders", "id", r.s("order_id"));
                boolean onSite = x != null && s(x, "method").equals("0");
                if (x == null || i(x, "order_status") > (onSite ? 1 : 0)) return fail("该订单不能取消");
                double back = d(x, "advance_paid") + (i(x, "is_advance") == 1 && d(x, "advance_paid") == 0 ? d(x, "advance_amount") : 0);
                if (back > 0) log(find("users", "user_id", i(x, "user_id")), back, 0, "取消维修订单退款", "", null);
                x.addProperty("order_status", onSite ? 5 : 7);
                step(x, "订单已取消");
                return msg(1, "订单已取消");
            }
            case "repair/change_door_time": {
                JsonObject x = find("repair.orders", "id", r.s("order_id"));
                if (x == null || !s(x, "method").equals("0") || i(x, "order_status") > 1) return fail("该订单不能修改上门时间");
                if (i(x, "is_change") == 1) return fail("上门时间只能修改一次");
                if (r.i("time") <= now()) return fail("请选择正确的上门时间");
                x.addProperty("door_time", r.i("time"));
                x.remove("door_min");
                x.addProperty("is_change", 1);
                step(x, "上门时间已修改为 " + time(r.i("time")));
                return msg(1, "修改成功");
            }
            case "repair/add_send_no": {
                JsonObject x = find("repair.orders", "id", r.s("order_id"));
                if (x == null || !s(x, "method").equals("1") || i(x, "order_status") != 0) return fail("该订单不能填写单号");
                if (r.s("send_no").isEmpty() || find("shipping", "code", r.s("send_code")) == null) return fail("请填写快递单号和快递公司");
                x.addProperty("send_no", r.s("send_no"));
                x.addProperty("send_code", r.s("send_code"));
                x.addProperty("order_status", 1);
                step(x, "您的手机已寄出，快递单号 " + r.s("send_no"));
                return msg(1, "提交成功");
            }
            case "repair/change_order_status": {
                JsonObject x = find("repair.orders", "id", r.s("order_id"));
                int to = r.i("status");
                if (x == null || !s(x, "method").equals("1") || !((to == 5 && i(x, "order_status") == 4) || (to == 6 && i(x, "order_status") == 5)))
                    return fail("订单状态有误");
                x.addProperty("order_status", to);
                step(x, to == 5 ? "您已确认收货" : "订单已完成");
                return msg(1, to == 5 ? "已确认收货" : "订单已完成");
            }
            case "repair/get_evaluate_label":
                return ok(t("repair.labels"));
            case "repair/evaluate_order": {
                if (u == null) return fail("请先登录");
                JsonObject x = find("repair.orders", "id", r.s("order_id"));
                if (x == null || i(x, "order_status") != (s(x, "method").equals("0") ? 4 : 6) || i(x, "is_evaluate") == 1) return fail("该订单不能评价");
                JsonObject w = find("users", "user_id", i(x, "user_id"));
                JsonArray labels = new JsonArray();
                for (String l : r.s("label").split(",")) {
                    JsonObject lb = find("repair.labels", "id", l);
                    if (lb == null) continue;
                    labels.add(i(lb, "id"));
                    lb.addProperty("click_num", i(lb, "click_num") + 1);
                }
                t("repair.evaluations").add(o("id", nextId("repair.evaluations", "id"), "order_id", i(x, "id"), "user_id", i(w, "user_id"),
                        "head_pic", r.s("anonymity").equals("1") ? "" : s(w, "head_pic"), "mobile", s(w, "mobile"), "evaluate", r.s("evaluate"),
                        "star_level", r.i("star_level"), "labels", labels, "img", Pages.saveFiles(r), "create_time", now()));
                x.addProperty("is_evaluate", 1);
                return msg(1, "评价成功");
            }
            case "repair/get_evaluate_list": {
                JsonArray list = new JsonArray();
                List<JsonObject> es = where("repair.evaluations", e -> r.s("id").isEmpty() || e.getAsJsonArray("labels").toString().matches(".*\\b" + r.s("id") + "\\b.*"));
                es.sort((p, q) -> Integer.compare(i(q, "create_time"), i(p, "create_time")));
                for (JsonObject e : es) {
                    JsonArray imgs = new JsonArray();
                    for (JsonElement im : e.getAsJsonArray("img")) imgs.add(abs(im.getAsString()));
                    list.add(o("head_pic", abs(s(e, "head_pic")), "mobile", mask(s(e, "mobile")), "evaluate", s(e, "evaluate"),
                            "create_time", time(i(e, "create_time")).substring(0, 10), "star_level", s(e, "star_level"), "img", imgs));
                }
                return ok(o("label", t("repair.labels"), "orderList", list));
            }
            case "amap/place_text": {
                String city = r.s("city").replaceAll("市$", "");
                List<JsonObject> l = where("places", x -> (s(x, "name") + s(x, "address")).contains(r.s("keywords")) && s(x, "cityname").startsWith(city));
                // AMap's place text search counts pages from 1 and defaults offset to 20, but here
                // page is multiplied straight by offset: with offset 20, page 1 starts at the 21st
                // match, so an app asking for page 1 skips the first 20 places. A missing or zero
                // offset gives pages of one place.
                return o("status", "1", "count", String.valueOf(l.size()), "pois", arr(page(l, r.i("page"), Math.max(1, r.i("offset")))));
            }
            case "repair/get_order_logistics": {
                JsonObject x = find("repair.orders", "id", r.s("order_id"));
                if (x == null || s(x, "send_no").isEmpty()) return fail("暂无物流信息");
                JsonObject e = find("express", "invoice_no", s(x, "send_no"));
                JsonArray data = e != null ? e.getAsJsonArray("data") : new JsonArray();
                if (e == null) data.add(o("time", time(i(x, "create_time")), "context", "快件已寄出，等待揽收"));
                return o("status", 1, "msg", "成功", "postid", s(x, "send_no"), "shipping_name", s(find("shipping", "code", s(x, "send_code")), "name"),
                        "result", o("data", data));
            }
        }
        return null;
    }


    // ---- nine-yuan helpers ----

    static long at(JsonObject e, String key) {
        return t0 + 60L * i(e, key);
    }

    static List<JsonObject> entries(JsonObject e) {
        return where("nine.entries", x -> i(x, "issue") == i(e, "issue") && i(x, "is_pay") == 1);
    }

    static JsonObject winner(JsonObject e) {
        if (e == null || s(e, "luck_code").isEmpty()) return null;
        return find("nine.entries", x -> i(x, "issue") == i(e, "issue") && s(x, "takepar_code").equals(s(e, "luck_code")));
    }

    /** Draws each issue whose opening time has come with enough entries: code 10000001 + (A + refer) % B. */
    static void draw() {
        for (JsonObject e : where("nine.events", e -> s(e, "luck_code").isEmpty() && at(e, "open_min") <= now())) {
            List<JsonObject> xs = entries(e);
            if (xs.size() < i(e, "min_number")) continue;
            long a = 0;
            for (JsonObject x : xs) a += (long) d(x, "create_time");
            String refer = s(e, "refer").isEmpty() ? digits(5) : s(e, "refer");
            long outcome = (a + Long.parseLong(refer)) % xs.size();
            e.addProperty("luck_code", String.valueOf(10000001 + outcome));
            e.add("formula", o("mark", String.valueOf(a), "number", String.valueOf(xs.size()), "refer", refer,
                    "outcome", String.valueOf(outcome), "mark_time", time(at(e, "open_min"))));
        }
    }

    static String mask(String m) {
        return m.length() == 11 ? m.substring(0, 3) + "****" + m.substring(7) : m;
    }

    // ---- repair helpers ----

    static final List<String> ON_SITE = Arrays.asList("待上门", "上门准备中", "维修中", "待付款", "已完成", "已取消");
    static final List<String> MAIL_IN = Arrays.asList("待寄件", "运输中", "待付款", "维修中", "已寄回", "已收货", "已完成", "已取消");

    static String statusText(JsonObject x) {
        List<String> l = s(x, "method").equals("0") ? ON_SITE : MAIL_IN;
        return l.get(Math.min(l.size() - 1, i(x, "order_status")));
    }

    static String brand(JsonObject m) {
        return s(find("repair.brands", "id", i(m, "brand_id")), "name");
    }

    static JsonObject price(JsonObject m, JsonObject p) {
        return find("repair.prices", x -> i(x, "model_id") == i(m, "id") && i(x, "problem_id") == i(p, "id"));
    }

    static JsonObject memoryPlan(JsonObject m, String pid) {
        JsonObject mem = find("repair.memory", "model_id", i(m, "id"));
        if (mem != null) for (JsonElement p : mem.getAsJsonArray("plans")) if (s(p.getAsJsonObject(), "problem_id").equals(pid)) return p.getAsJsonObject();
        return null;
    }

    static void step(JsonObject x, String text) {
        JsonArray l = x.getAsJsonArray("repair_list");
        JsonArray n = new JsonArray();
        n.add(o("msg", text, "add_time", now()));
        n.addAll(l);
        x.add("repair_list", n);
    }

    /** What the user owes now: the advance of an on-site order, or the repair cost once checked. */
    static double due(JsonObject x) {
        boolean onSite = s(x, "method").equals("0");
        int st = i(x, "order_status");
        if (onSite && st == 0 && i(x, "is_advance") == 0) return round(d(x, "advance_amount") - d(x, "advance_paid"));
        if (onSite && st == 3) return round(d(x, "price") - d(x, "advance_amount"));
        if (!onSite && st == 2) return d(x, "price");
        return 0;
    }

    static void repairPaid(JsonObject x) {
        boolean onSite = s(x, "method").equals("0");
        int st = i(x, "order_status");
        if (onSite && st == 0) {
            x.addProperty("is_advance", 1);
            step(x, "预付款已支付");
        } else {
            x.addProperty("order_status", onSite ? 4 : 3);
            step(x, "维修费用已支付");
        }
    }

    static JsonObject repairOut(JsonObject x) {
        JsonObject m = find("repair.models", "id", i(x, "model_id"));
        List<String> names = new ArrayList<>();
        for (String pid : s(x, "problem_ids").split(",")) {
            JsonObject p = find("repair.problems", "id", pid);
            if (p == null && m != null) p = memoryPlan(m, pid);
            if (p != null) names.add(s(p, "name"));
        }
        long door = x.has("door_min") ? (i(x, "door_min") == 0 ? 0 : t0 + 60L * i(x, "door_min")) : i(x, "door_time");
        return o("id", s(x, "id"), "order_sn", s(x, "order_sn"), "order_status", s(x, "order_status"), "order_status_value", statusText(x),
                "type", s(x, "type"), "method", s(x, "method"), "door_time", time(door == 0 ? i(x, "create_time") : door),
                "total_amount", String.valueOf(d(x, "price")), "advance_amount", String.valueOf(d(x, "advance_amount")),
                "brand_name", m == null ? "" : brand(m), "model_name", s(m, "name"), "colour", s(x, "colour"),
                "problem_name", String.join("、", names), "type_name", s(find("repair.types", "id", i(x, "type_id")), "name"),
                "is_evaluate", i(x, "is_evaluate"), "is_advance", i(x, "is_advance"), "is_change", i(x, "is_change"));
    }

    /** The order of any kind with that number: {table name holder, order}. */
    static JsonObject[] payable(String sn) {
        if (sn.isEmpty()) return null;
        String[][] kinds = {{"orders", "order_sn"}, {"recharges", "order_sn"}, {"nine.entries", "order_no"}, {"one_orders", "order_no"},
                {"repair.orders", "order_sn"}};
        for (String[] kd : kinds) {
            JsonObject x = find(kd[0], kd[1], sn);
            if (x != null) return new JsonObject[]{o("kind", kd[0]), x};
        }
        return null;
    }

    static boolean isPaid(JsonObject[] x) {
        switch (s(x[0], "kind")) {
            case "orders":
                return i(x[1], "pay_time") > 0;
            case "recharges":
                return i(x[1], "pay_status") == 1;
            case "nine.entries":
            case "one_orders":
                return i(x[1], "is_pay") == 1;
            default:
                return due(x[1]) <= 0;
        }
    }

    /** What the payment gateway's notice does: marks the order paid (test hook /__stub/paid?order_sn=). */
    static boolean markPaid(String sn) {
        JsonObject[] x = payable(sn);
        if (x == null || isPaid(x)) return false;
        JsonObject y = x[1];
        switch (s(x[0], "kind")) {
            case "orders":
                Shop.paid(y);
                break;
            case "recharges": {
                y.addProperty("pay_status", 1);
                y.addProperty("pay_name", "支付宝");
                log(find("users", "user_id", i(y, "user_id")), d(y, "account"), 0, "账户充值", "支付宝", null);
                break;
            }
            case "nine.entries":
            case "one_orders":
                y.addProperty("is_pay", 1);
                break;
            default:
                repairPaid(y);
        }
        return true;
    }
}
