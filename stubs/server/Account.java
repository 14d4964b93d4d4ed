package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.List;

import static server.Api.*;
import static server.StubServer.db;
import static server.StubServer.o;
import static server.StubServer.t;

/** Log-in and account, addresses and regions, coupons, points, wallet, messages and shops. */
final class Account {
    static Object route(String k, StubServer.Req r) {
        JsonObject u = user(r);
        switch (k) {
            // ---- start-up ----
            case "index/app_update": {
                String cur = StubServer.manifestVersion();
                String v = System.getProperty("stub.androidVersion", s(db, "android_version"));
                String stop = System.getProperty("stub.stopMsg", s(db, "stop_msg"));
                if (!stop.isEmpty()) return o("status", 406, "msg", stop, "data", o("android_version", cur));
                if (!v.isEmpty() && newer(v, cur))
                    return o("status", 403, "msg", "发现新版本 " + v + "，请前往应用市场更新", "data", o("android_version", v));
                return o("status", 1, "msg", "已是最新版本", "data", o("android_version", cur));
            }
            case "index/start": {
                JsonObject ad = find("ads", "position", "start");
                return ad == null ? fail("暂无广告") : ok(copy(ad, "ad_code", "type", "ad_link", "value"));
            }
            case "index/get_user_num": {
                if (u == null) return fail("请先登录");
                return ok(o("cart_count", Shop.cartCount(u), "waitpay_count", orders(u, "WAITPAY"),
                        "waitshipping_count", orders(u, "WAITSEND", "WAITZITI", "WAITRECEIVE"), "complete_count", orders(u, "WAITCCOMMENT"),
                        "return_count", orders(u, "RETURNED", "OTHER")));
            }
            case "index/message_read": {
                if (u == null) return fail("请先登录");
                int n = 0;
                for (JsonObject m : messages(u, 0)) if (!read(u, m)) n++;
                return ok(o("unread_count", n));
            }
            case "index/user_read":
            case "user/get_message": {
                if (u == null) return fail("请先登录");
                JsonArray a = new JsonArray();
                for (JsonObject m : messages(u, r.i("type"))) {
                    JsonObject c = copy(m, "id", "type", "title", "content", "publish_time");
                    c.addProperty("if_read", read(u, m) ? 1 : 0);
                    a.add(c);
                    if (!read(u, m)) t("message_read").add(o("user_id", i(u, "user_id"), "id", i(m, "id")));
                }
                return ok(a);
            }
            case "user/delivery_info": {
                JsonArray a = new JsonArray();
                for (JsonObject x : where("orders", x -> !s(x, "invoice_no").isEmpty() && u != null && i(x, "user_id") == i(u, "user_id"))) {
                    JsonObject e = find("express", "invoice_no", s(x, "invoice_no"));
                    JsonObject last = e == null ? null : e.getAsJsonArray("data").get(0).getAsJsonObject();
                    JsonObject g = x.getAsJsonArray("goods_list").get(0).getAsJsonObject();
                    int num = 0;
                    for (com.google.gson.JsonElement l : x.getAsJsonArray("goods_list")) num += i(l.getAsJsonObject(), "goods_num");
                    a.add(o("shipping_name", s(find("shipping", "code", s(x, "shipping_code")), "name"), "invoice_no", s(x, "invoice_no"),
                            "state", s(x, "order_status_code").equals("WAITRECEIVE") ? "运输中" : "已签收",
                            "goods_name", s(Shop.goods(s(g, "goods_id")), "goods_name"), "goods_num", num,
                            "original_img", s(Shop.goods(s(g, "goods_id")), "original_img"), "time", s(last, "time"), "msg", s(last, "context")));
                }
                return ok(a);
            }

            // ---- log-in and account ----
            case "user/login": {
                String name = !r.s("username").isEmpty() ? r.s("username") : !r.s("mobile").isEmpty() ? r.s("mobile") : r.s("phone");
                JsonObject x = find("users", "mobile", name);
                if (name.isEmpty() || r.s("password").isEmpty()) return fail("请输入手机号和密码");
                if (x == null || !s(x, "password").equals(r.s("password"))) return fail("账号或密码错误");
                x.addProperty("token", Long.toHexString(RND.nextLong()) + digits(4));
                return o("status", 1, "msg", "登录成功", "result", userOut(x));
            }
            case "user/thirdlogin": {
                if (r.s("openid").isEmpty()) return fail("授权信息有误");
                JsonObject x = find("users", y -> s(y, "openid").equals(r.s("openid")) && s(y, "oauth").equals(r.s("oauth")));
                if (x == null) {
                    x = newUser("", "");
                    x.addProperty("oauth", r.s("oauth"));
                    x.addProperty("openid", r.s("openid"));
                    x.addProperty("head_pic", r.s("head_pic"));
                    if (!r.s("nickname").isEmpty()) x.addProperty("nickname", r.s("nickname"));
                }
                x.addProperty("token", Long.toHexString(RND.nextLong()) + digits(4));
                return o("status", 1, "msg", "登录成功", "result", userOut(x));
            }
            case "api/userinfo":
                return u == null ? fail("用户不存在") : ok(userOut(u));
            case "api/phone_send_sms":
            case "user/phone_to_user":
            case "user/send_sms_reg_code":
                if (!isMobile(r.s("mobile"))) return fail("手机号码格式不正确");
                if (k.equals("api/phone_send_sms") && find("users", "mobile", r.s("mobile")) != null) return fail("该手机号已注册");
                sendSms(r.s("mobile"));
                return msg(1, "验证码已发送");
            case "api/phone_forget_pwd":
                if (find("users", "mobile", r.s("mobile")) == null) return fail("该手机号未注册");
                sendSms(r.s("mobile"));
                return msg(1, "验证码已发送");
            case "user/reg": {
                String m = r.s("username");
                if (!isMobile(m)) return fail("手机号码格式不正确");
                if (find("users", "mobile", m) != null) return fail("该手机号已注册");
                if (r.s("password").length() < 6) return fail("密码不能少于6位");
                if (!r.s("password").equals(r.s("password2"))) return fail("两次输入的密码不一致");
                if (!smsOk(m, r.s("code"))) return fail("验证码错误");
                newUser(m, r.s("password"));
                return msg(1, "注册成功");
            }
            case "user/changepassword": {
                JsonObject x = find("users", "mobile", r.s("mobile"));
                if (x == null) return fail("该手机号未注册");
                if (!smsOk(r.s("mobile"), r.s("code"))) return fail("验证码错误");
                if (r.s("new_password").length() < 6) return fail("密码不能少于6位");
                x.addProperty("password", r.s("new_password"));
                return msg(1, "密码修改成功");
            }
            case "user/password":
                if (u == null) return fail("请先登录");
                if (!s(u, "password").equals(r.s("old_password"))) return fail("原密码错误");
                if (r.s("new_password").length() < 6) return fail("密码不能少于6位");
                if (!r.s("new_password").equals(r.s("confirm_password"))) return fail("两次输入的密码不一致");
                u.addProperty("password", r.s("new_password"));
                return msg(1, "密码修改成功");
            case "user/updateuserinfo":
                if (u == null) return fail("请先登录");
                if (r.p.containsKey("nickname")) u.addProperty("nickname", r.s("nickname"));
                if (r.p.containsKey("birthday")) {
                    try {
                        u.addProperty("birthday", String.valueOf(new SimpleDateFormat("yyyy-M-d").parse(r.s("birthday")).getTime() / 1000));
                    } catch (ParseException e) {
                        return fail("生日格式不正确");
                    }
                }
                return msg(1, "修改成功");
            case "user/head_pic": {
                if (u == null) return fail("请先登录");
                JsonArray saved = Pages.saveFiles(r);
                if (saved.size() == 0) return fail("请选择图片");
                u.addProperty("head_pic", saved.get(0).getAsString());
                return o("status", 1, "msg", "上传成功", "result", abs(s(u, "head_pic")));
            }
            case "user/correlation": {
                if (u == null) return fail("请先登录");
                if (r.s("openid").isEmpty()) return fail("授权信息有误");
                JsonObject other = find("users", y -> s(y, "openid").equals(r.s("openid")) && s(y, "oauth").equals(r.s("oauth")));
                if (other != null && other != u) return fail("该账号已关联其他用户");
                u.addProperty("oauth", r.s("oauth"));
                u.addProperty("openid", r.s("openid"));
                if (!r.s("head_pic").isEmpty()) u.addProperty("head_pic", r.s("head_pic"));
                return msg(1, "关联成功");
            }
            case "user/cancel_correlation":
                if (u == null) return fail("请先登录");
                u.addProperty("oauth", "");
                u.addProperty("openid", "");
                return msg(1, "取消关联成功");
            case "user/apple_id": {
                if (u == null) return fail("请先登录");
                JsonObject other = find("users", "mobile", r.s("mobile"));
                if (other != null && other != u) return fail("该手机号已绑定其他账号");
                if (!smsOk(r.s("mobile"), r.s("code"))) return fail("验证码错误");
                u.addProperty("mobile", r.s("mobile"));
                u.addProperty("password", r.s("password"));
                return o("status", 1, "msg", "绑定成功", "user_id", i(u, "user_id"));
            }

            // ---- regions and addresses ----
            case "index/getprovince":
                return ok(regions(0));
            case "index/getcity":
                return ok(regions(r.i("id")));
            case "user/getaddresslist":
                return u == null ? o("status", 0, "msg", "请先登录", "result", new JsonArray()) : ok(addresses(u));
            case "user/addaddress": {
                if (u == null) return fail("请先登录");
                if (r.s("consignee").isEmpty()) return fail("请填写收货人");
                if (!isMobile(r.s("mobile"))) return fail("手机号码格式不正确");
                if (region(r.i("province")).isEmpty() || region(r.i("city")).isEmpty()) return fail("请选择所在地区");
                if (r.s("address").isEmpty()) return fail("请填写详细地址");
                JsonObject a = find("addresses", x -> s(x, "address_id").equals(r.s("address_id")) && i(x, "user_id") == i(u, "user_id"));
                if (a == null) {
                    if (!r.s("address_id").isEmpty()) return fail("地址不存在");
                    boolean first = where("addresses", "user_id", i(u, "user_id")).isEmpty();
                    a = o("address_id", nextId("addresses", "address_id"), "user_id", i(u, "user_id"), "is_default", first ? 1 : 0);
                    t("addresses").add(a);
                }
                for (String f : new String[]{"consignee", "mobile", "address"}) a.addProperty(f, r.s(f));
                for (String f : new String[]{"province", "city", "district"}) a.addProperty(f, r.i(f));
                if (r.i("is_default") == 1) setDefault(u, a);
                return o("status", 1, "msg", "保存成功", "result", i(a, "address_id"));
            }
            case "user/setdefaultaddress": {
                JsonObject a = address(u, r.s("address_id"));
                if (a == null) return fail("地址不存在");
                setDefault(u, a);
                return msg(1, "设置成功");
            }
            case "user/del_address_mobile": {
                JsonObject a = address(u, r.s("id"));
                if (a == null) return fail("地址不存在");
                remove("addresses", a);
                List<JsonObject> left = where("addresses", "user_id", i(u, "user_id"));
                if (i(a, "is_default") == 1 && !left.isEmpty()) setDefault(u, left.get(0));
                return msg(1, "删除成功");
            }

            // ---- coupons ----
            case "user/getmobilecouponlist": {
                JsonArray a = new JsonArray();
                for (JsonObject c : where("coupons", x -> s(x, "type").equals(r.s("type")) && i(x, "use_end_time") > now()
                        && (u == null || find("user_coupons", y -> i(y, "cid") == i(x, "id") && i(y, "user_id") == i(u, "user_id")) == null)))
                    a.add(copy(c, "id", "type", "name", "money", "condition", "original_img"));
                return ok(a);
            }
            case "user/addusercoupon": {
                if (u == null) return fail("请先登录");
                JsonObject c = find("coupons", "id", r.i("coupon_id"));
                if (c == null || i(c, "use_end_time") < now()) return fail("优惠券不存在或已过期");
                if (find("user_coupons", y -> i(y, "cid") == i(c, "id") && i(y, "user_id") == i(u, "user_id")) != null)
                    return fail("您已领取过该优惠券");
                giveCoupon(u, c);
                return msg(1, "领取成功");
            }
            case "user/userinfocoupon": {
                if (u == null) return o("status", 0, "msg", "请先登录", "result", new JsonArray());
                double total = -1;
                if (!r.p.containsKey("type")) {
                    total = 0;
                    List<JsonObject> items = u.has("checkout") ? java.util.Collections.singletonList(u.getAsJsonObject("checkout"))
                            : where("cart", c -> i(c, "user_id") == i(u, "user_id") && i(c, "selected") == 1);
                    for (JsonObject c : items) total += d(Shop.itemOut(c), "goods_price") * i(c, "goods_num");
                }
                JsonArray a = new JsonArray();
                for (JsonObject uc : where("user_coupons", "user_id", i(u, "user_id"))) {
                    JsonObject c = find("coupons", "id", i(uc, "cid"));
                    int type2 = Shop.type2(uc);
                    if (total < 0 ? type2 != r.i("type") : type2 != 0 || d(c, "condition") > total) continue;
                    a.add(o("id", i(uc, "id"), "code", s(uc, "code"), "cid", i(c, "id"), "name", s(c, "name"), "money", d(c, "money"),
                            "condition", d(c, "condition"), "type", i(c, "type"), "type2", type2, "send_time", i(uc, "send_time"),
                            "use_start_time", i(c, "use_start_time"), "use_end_time", i(c, "use_end_time")));
                }
                return ok(a);
            }
            case "user/points_coupon": {
                if (u == null) return fail("请先登录");
                JsonObject g = Shop.goods(r.s("coupon_id"));
                JsonObject c = g == null ? null : find("coupons", "id", i(g, "coupon_id"));
                if (c == null || i(g, "if_coupon") != 1) return fail("优惠券不存在");
                if (i(u, "pay_points") < i(g, "exchange_integral")) return fail("积分不足，无法兑换");
                log(u, 0, -i(g, "exchange_integral"), "积分兑换优惠券", "", null);
                g.addProperty("sales_sum", i(g, "sales_sum") + 1);
                giveCoupon(u, c);
                return msg(1, "兑换成功，优惠券已放入您的账户");
            }

            // ---- points and wallet ----
            case "user/account2": {
                if (u == null) return fail("请先登录");
                JsonArray a = new JsonArray();
                for (JsonObject l : logs(u)) if (i(l, "pay_points") != 0) a.add(copy(l, "desc", "pay_points", "change_time"));
                return ok(a);
            }
            case "user/add_score": {
                if (u == null) return fail("请先登录");
                log(u, 0, 10, "分享商品", "", null);
                return msg(1, "分享成功，获得10积分");
            }
            case "user/user_recharge": {
                if (u == null) return fail("请先登录");
                JsonArray a = new JsonArray();
                for (JsonObject l : logs(u)) {
                    if (d(l, "user_money") == 0) continue;
                    JsonObject c = new JsonObject();
                    for (String f : new String[]{"log_id", "user_id", "user_money", "frozen_money", "pay_points", "change_time", "desc", "order_sn", "order_id", "pay_name"})
                        c.addProperty(f, f.equals("user_money") ? String.format("%.2f", d(l, f)) : s(l, f));
                    a.add(c);
                }
                return ok(a);
            }
            case "user/recharge": {
                if (u == null) return fail("请先登录");
                if (r.d("account") <= 0) return fail("请输入充值金额");
                String sn = "recharge" + now() + digits(3);
                // the app sends the amount in fen, as it does to payment/upacp
                t("recharges").add(o("id", nextId("recharges", "id"), "user_id", i(u, "user_id"), "order_sn", sn, "account", r.d("account") / 100,
                        "pay_name", "", "pay_status", 0, "ctime", now()));
                return o("status", 1, "msg", "成功", "result", sn);
            }
            case "user/recharge_list": {
                if (u == null) return fail("请先登录");
                JsonArray a = new JsonArray();
                for (JsonObject x : where("recharges", "user_id", i(u, "user_id")))
                    a.add(o("order_sn", s(x, "order_sn"), "pay_name", i(x, "pay_status") == 1 ? s(x, "pay_name") : "未支付",
                            "account", d(x, "account"), "pay_time", 1000L * i(x, "ctime")));
                return ok(a);
            }
            case "index/withdrawals": {
                if (u == null) return fail("请先登录");
                double m = r.d("money");
                if (m <= 0) return fail("请输入正确的提现金额");
                if (m > d(u, "user_money")) return fail("提现金额不能大于可用余额");
                log(u, -m, 0, "提现", "银行卡", null);
                u.addProperty("frozen_money", round(d(u, "frozen_money") + m));
                t("withdrawals").add(o("id", nextId("withdrawals", "id"), "user_id", i(u, "user_id"), "money", m, "bank_name", r.s("bank_name"),
                        "account_bank", r.s("account_bank"), "account_name", r.s("account_name"), "status", "0", "create_time", now()));
                return msg(1, "提现申请已提交，请等待审核");
            }
            case "index/withdrawals_log": {
                if (u == null) return fail("请先登录");
                JsonArray a = new JsonArray();
                for (JsonObject x : where("withdrawals", "user_id", i(u, "user_id")))
                    a.add(o("status", s(x, "status"), "money", String.format("%.2f", d(x, "money")), "create_time", s(x, "create_time")));
                return ok(a);
            }
            case "index/frozen_money":
                if (u == null) return fail("请先登录");
                return msg(1, String.format("冻结金额%.2f元为审核中的提现，审核完成后解冻", d(u, "frozen_money")));

            // ---- shops and feedback ----
            case "user/get_business":
            case "user/get_zt_business":
            case "index/getstorelist": {
                List<JsonObject> l = where("shops", x -> (!k.equals("user/get_zt_business") || i(x, "ziti") == 1)
                        && (s(x, "business_name") + s(x, "business_address")).contains(r.s("keyword")));
                double lng = r.d("lng"), lat = r.d("lat");
                l.sort(Comparator.comparingDouble(x -> Math.pow(d(x, "business_longitude") - lng, 2) + Math.pow(d(x, "business_latitude") - lat, 2)));
                JsonArray a = new JsonArray();
                for (JsonObject x : l)
                    a.add(copy(x, "business_id", "business_name", "business_mobile", "business_address", "business_longitude",
                            "business_latitude", "original_img", "business_remark", "business_content"));
                return ok(a);
            }
            case "user/question":
                if (r.s("content").isEmpty()) return fail("请填写问题描述");
                t("questions").add(o("question", r.s("question"), "content", r.s("content"), "tel", r.s("tel"), "add_time", now()));
                return msg(1, "提交成功，感谢您的反馈");
        }
        return null;
    }

    static boolean newer(String v, String cur) {
        String[] a = v.split("\\."), b = cur.split("\\.");
        for (int k = 0; k < Math.max(a.length, b.length); k++) {
            int x = k < a.length ? Integer.parseInt(a[k].replaceAll("\\D", "0")) : 0;
            int y = k < b.length ? Integer.parseInt(b[k].replaceAll("\\D", "0")) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    static int orders(JsonObject u, String... codes) {
        List<String> l = java.util.Arrays.asList(codes);
        return where("orders", x -> i(x, "user_id") == i(u, "user_id") && l.contains(s(x, "order_status_code"))).size();
    }

    static List<JsonObject> messages(JsonObject u, int type) {
        List<JsonObject> l = where("messages", m -> (i(m, "user_id") == 0 || i(m, "user_id") == i(u, "user_id")) && (type <= 0 || i(m, "type") == type));
        l.sort((a, b) -> Integer.compare(i(b, "publish_time"), i(a, "publish_time")));
        return l;
    }

    static boolean read(JsonObject u, JsonObject m) {
        return find("message_read", x -> i(x, "user_id") == i(u, "user_id") && i(x, "id") == i(m, "id")) != null;
    }

    static JsonObject newUser(String mobile, String password) {
        int id = nextId("users", "user_id");
        JsonObject x = o("user_id", id, "mobile", mobile, "password", password, "token", Long.toHexString(RND.nextLong()) + digits(4),
                "nickname", mobile.isEmpty() ? "用户" + id : mobile.substring(0, 3) + "****" + mobile.substring(7), "head_pic", "", "oauth", "",
                "openid", "", "birthday", "0", "user_money", 0.0, "frozen_money", 0.0, "pay_points", 0, "real_name", "", "id_card", "");
        t("users").add(x);
        return x;
    }

    static JsonArray regions(int parent) {
        JsonArray a = new JsonArray();
        for (JsonObject x : where("regions", "parent_id", parent)) a.add(copy(x, "id", "name"));
        return a;
    }

    static JsonArray addresses(JsonObject u) {
        JsonArray a = new JsonArray();
        for (JsonObject x : where("addresses", "user_id", i(u, "user_id"))) {
            JsonObject c = copy(x, "address_id", "consignee", "mobile", "province", "city", "district", "address", "is_default");
            c.addProperty("province_name", region(i(x, "province")));
            c.addProperty("city_name", region(i(x, "city")));
            c.addProperty("district_name", region(i(x, "district")));
            a.add(c);
        }
        return a;
    }

    static JsonObject address(JsonObject u, String id) {
        return u == null ? null : find("addresses", x -> s(x, "address_id").equals(id) && i(x, "user_id") == i(u, "user_id"));
    }

    static void setDefault(JsonObject u, JsonObject a) {
        for (JsonObject x : where("addresses", "user_id", i(u, "user_id"))) x.addProperty("is_default", x == a ? 1 : 0);
    }

    static void giveCoupon(JsonObject u, JsonObject c) {
        t("user_coupons").add(o("id", nextId("user_coupons", "id"), "cid", i(c, "id"), "user_id", i(u, "user_id"),
                "code", Long.toString(Math.abs(RND.nextLong()), 36).substring(0, 6).toUpperCase(), "send_time", now(), "use_time", 0, "order_id", 0));
    }

    static List<JsonObject> logs(JsonObject u) {
        List<JsonObject> l = where("account_log", "user_id", i(u, "user_id"));
        l.sort((a, b) -> Integer.compare(i(b, "change_time"), i(a, "change_time")));
        return l;
    }
}
