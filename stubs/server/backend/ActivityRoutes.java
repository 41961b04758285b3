/*
 * Part of the backend stand-in (backend.ShopServer): /ProductServer/Artivities/… (banners, hot-sale and special
 * activities, the activity check before buying), /ProductServer/Integral/… (a buyer's integral, e-tickets,
 * coupons and attached offers; the transaction code) and the group-only goods check (VerifyGroups).
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static backend.ShopServer.fail;
import static backend.ShopServer.ok;
import static backend.ShopServer.page;

final class ActivityRoutes {
    private ActivityRoutes() {
    }

    static boolean isRunning(JSONObject a) {
        long now = System.currentTimeMillis();
        return a.getLongValue("start") <= now && now < a.getLongValue("end");
    }

    static List<JSONObject> running(Db db) {
        return Db.all(db.activities, ActivityRoutes::isRunning);
    }

    static JSONObject activity(Db db, int id) {
        return Db.first(db.activities, a -> a.getIntValue("id") == id);
    }

    static JSONObject head(Db db, JSONObject a) {
        JSONObject v = new JSONObject(true);
        v.put("id", a.getString("id"));
        v.put("type", a.getIntValue("type"));
        v.put("activityName", a.getString("name"));
        v.put("activityImage", db.pic("activity/" + a.getIntValue("id") + "_720x300"));
        v.put("coverImage", db.pic("activity/" + a.getIntValue("id") + "_cover_300x300"));
        v.put("activityUrl", db.base + "/h5/activity/" + a.getIntValue("id") + "?from=app");
        v.put("ActivityShareUrl", db.base + "/h5/activity/" + a.getIntValue("id"));
        v.put("startTime", Db.time(a.getLongValue("start")));
        v.put("endTime", Db.time(a.getLongValue("end")));
        return v;
    }

    /** One goods of an activity; "id" is the activity's id, as the hot-sale screens read it. */
    static JSONObject goods(Db db, JSONObject a, JSONObject ap) {
        JSONObject p = db.product(ap.getIntValue("productId"));
        JSONObject v = head(db, a);
        v.put("productId", p.getString("id"));
        v.put("title", p.getString("name"));
        v.put("img_url", db.pic("product/" + p.getIntValue("id") + "_300x300"));
        v.put("sell_price", Db.money(ap.getDoubleValue("price")).toPlainString());
        v.put("market_price", Db.money(p.getDoubleValue("price")).toPlainString());
        v.put("rebates", Db.money(p.getDoubleValue("rebates")).toPlainString());
        v.put("SellStartTime", Db.time(a.getLongValue("start")));
        v.put("SellEndTime", Db.time(a.getLongValue("end")));
        v.put("CurrentTime", Db.time(System.currentTimeMillis()));
        return v;
    }

    static List<JSONObject> goodsOf(Db db, JSONObject a) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray ps = a.getJSONArray("products");
        for (int i = 0; i < ps.size(); i++) out.add(goods(db, a, ps.getJSONObject(i)));
        return out;
    }

    static void register(ShopServer s) {
        s.open("/ProductServer/Artivities/GainAdvertisementList", r -> {
            JSONArray out = new JSONArray();
            int i = 0;
            for (JSONObject b : r.db.banners) {
                JSONObject v = new JSONObject(true);
                String url = b.getString("url");
                v.put("activityImage", r.db.pic("banner/" + (++i) + "_720x300"));
                v.put("activityName", b.getString("activityName"));
                v.put("secondType", b.getString("secondType"));
                v.put("activityUrl", url == null || url.isEmpty() ? "" : r.db.base + url);
                v.put("ActivityShareUrl", url == null || url.isEmpty() ? "" : r.db.base + url);
                v.put("productID", b.getString("productID"));
                out.add(v);
            }
            return ok(out);
        });
        s.auth("/ProductServer/Artivities/GainActivitiesWithBaoKuanOrTeHui", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject a : running(r.db)) out.add(head(r.db, a));
            return out.isEmpty() ? ShopServer.reply(ShopServer.OK, "暂无活动", out) : ok(out);
        });
        s.open("/ProductServer/Artivities/GainActivityById", r -> {
            JSONObject a = activity(r.db, r.integer("id", -1));
            if (a == null) return fail(1030, "活动不存在");
            return ok(isRunning(a) ? "操作成功" : "活动已结束", goodsOf(r.db, a));
        });
        s.auth("/ProductServer/Artivities/GainActivityByPageAndId", r -> {
            JSONObject a = activity(r.db, r.integer("id", -1));
            if (a == null) return fail(1030, "活动不存在");
            return page(goodsOf(r.db, a), r.page(), r.pageSize(10));
        });
        s.auth("/ProductServer/Artivities/GetSpecialActivitiesList", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject a : running(r.db)) {
                JSONObject v = head(r.db, a);
                JSONArray list = new JSONArray();
                list.addAll(goodsOf(r.db, a));
                v.put("goodslist", list);
                out.add(v);
            }
            return ok(out);
        });
        s.auth("/ProductServer/Artivities/ActivityCheck", r -> {
            JSONObject a = activity(r.db, r.integer("activityId", -1));
            if (a == null) return fail(1030, "活动不存在");
            if (!isRunning(a)) return fail(1030, a.getLongValue("start") > System.currentTimeMillis() ? "活动还未开始" : "活动已结束");
            JSONArray lines;
            try {
                lines = JSON.parseArray(r.str("products"));
            } catch (Exception e) {
                lines = null;
            }
            if (lines == null || lines.isEmpty()) return fail(1050, "请选择要购买的商品");
            for (int i = 0; i < lines.size(); i++) {
                JSONObject l = lines.getJSONObject(i);
                JSONObject ap = null;
                JSONArray ps = a.getJSONArray("products");
                for (int j = 0; j < ps.size(); j++)
                    if (ps.getJSONObject(j).getIntValue("productId") == l.getIntValue("productid")) ap = ps.getJSONObject(j);
                if (ap == null) return fail(1031, "该商品不在活动中");
                JSONObject p = r.db.product(ap.getIntValue("productId"));
                if (l.getIntValue("quantum") > CartRoutes.stockOf(r.db, p, l.getLongValue("skuid"))) return fail(1045, "库存不足");
            }
            JSONObject d = new JSONObject(true);
            d.put("NeedVerificationCode", a.getIntValue("needVerify"));
            return ok(d.toJSONString());
        });
        integral(s);
    }

    static void integral(ShopServer s) {
        s.auth("/ProductServer/Integral/GetPrivilege", r -> {
            String phone = r.str("telphone");
            if (!StoreRoutes.isPhone(phone)) return fail(1006, "手机号码格式不正确");
            List<Integer> ids = ProductRoutes.ids(r.str("products"));
            // goods the server doesn't know (the order page sends "null" for a gift line) have no privileges
            JSONObject p = ids.isEmpty() ? null : r.db.product(ids.get(0));
            JSONObject rec = OrderRoutes.integral(r.db, phone);
            JSONObject d = new JSONObject(true);
            JSONArray integral = new JSONArray(), ecoupons = new JSONArray(), coupons = new JSONArray(), attached = new JSONArray();
            if (rec != null && p != null && p.getIntValue("isHot") == 14) {
                JSONObject i = new JSONObject(true);
                i.put("Integral", rec.getIntValue("points"));
                i.put("ECoupon", rec.getIntValue("ecoupon"));
                i.put("Proportion", OrderRoutes.PROPORTION);
                i.put("Amount", rec.getIntValue("points") / OrderRoutes.PROPORTION);
                integral.add(i);
                ecoupons.add(rec.getIntValue("ecoupon"));
            }
            if (rec != null && p != null && p.getIntValue("isHot") == 11) {
                JSONArray cs = rec.getJSONArray("coupons");
                for (int j = 0; cs != null && j < cs.size(); j++) {
                    JSONObject c = cs.getJSONObject(j);
                    if (c.getBooleanValue("used")) continue;
                    JSONObject v = new JSONObject(true);
                    v.put("couponCode", c.getString("couponCode"));
                    v.put("appid", 1);
                    v.put("jiGouId", p.getIntValue("jgid"));
                    v.put("couponTitle", c.getString("couponTitle"));
                    v.put("couponType", 1);
                    v.put("amount", c.getIntValue("amount"));
                    v.put("beginTime", Db.day(System.currentTimeMillis() - 30 * Db.DAY));
                    v.put("endTime", Db.day(System.currentTimeMillis() + 60 * Db.DAY));
                    v.put("limitGoodsType", 0);
                    v.put("limitGoods", "");
                    v.put("Description", "购买券专享商品可用");
                    v.put("StatusName", "未使用");
                    v.put("status", 1);
                    coupons.add(v);
                }
            }
            JSONArray at = rec == null ? null : rec.getJSONArray("attached");
            for (int j = 0; at != null && j < at.size(); j++) attached.add(at.getJSONObject(j));
            d.put("Integral", integral);
            d.put("ECoupons", ecoupons);
            d.put("Coupons", coupons);
            d.put("Attached", attached);
            boolean none = integral.isEmpty() && coupons.isEmpty() && attached.isEmpty();
            return ok(none ? "该号码没有可用的积分和优惠" : "操作成功", d);
        });
        s.auth("/ProductServer/Integral/GainTransactionCode", r -> {
            String phone = r.str("telphone");
            JSONObject rec = OrderRoutes.integral(r.db, phone);
            if (rec == null || rec.getIntValue("points") <= 0) return fail(1053, "该号码没有可用积分");
            r.server.sendSms(phone, "积分授权码");
            return ok("授权码已发送", null);
        });
        s.auth("/ProductServer/Integral/GainIntegralNumber", r -> {
            JSONObject rec = OrderRoutes.integral(r.db, r.str("telphone"));
            return ok(rec == null ? 0 : rec.getIntValue("points"));
        });
        s.auth("/ProductServer/Integral/GainIntegralList", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject p : r.db.products)
                if (p.getIntValue("isHot") == 14) out.add(Views.card(r.db, p, r.store));
            return ok(out);
        });
        // pass_mode "0" sends a code to a member's phone, "1" checks it.
        s.auth("/ProductServer/Product/VerifyGroups", r -> {
            JSONObject p = r.db.product(r.integer("product_id", -1));
            if (p == null) return fail(1040, "商品不存在或已下架");
            String phone = r.str("phone_no");
            if (!StoreRoutes.isPhone(phone)) return fail(1006, "手机号码格式不正确");
            JSONArray members = p.getJSONArray("groupPhones");
            if (p.getString("groups").isEmpty() || members == null || !members.contains(phone))
                return fail(1029, "该号码不是" + (p.getString("groups").isEmpty() ? "集团" : p.getString("groups")) + "成员，不能购买此商品");
            if ("1".equals(r.str("pass_mode"))) {
                if (!r.server.smsOk(phone, r.str("sms_pwd"))) return fail(1004, "验证码错误");
                return ok("验证成功", null);
            }
            r.server.sendSms(phone, "集团专享验证");
            return ok("验证码已发送", null);
        });
    }
}
