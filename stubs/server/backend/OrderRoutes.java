/*
 * Part of the backend stand-in (backend.ShopServer): /OrderServer/… and /PayServer/… — placing an order (with
 * integral, e-ticket, coupon and attached offers), the order lists, status changes, comments and pay info.
 * No payment is taken here: pay info is what the app hands to the payment stand-in (which answers unpaid).
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static backend.ShopServer.fail;
import static backend.ShopServer.ok;
import static backend.ShopServer.page;

final class OrderRoutes {
    private OrderRoutes() {
    }

    /** Integral points worth one yuan. */
    static final int PROPORTION = 100;

    static boolean payable(int payment) {
        return payment == 14 || payment == 16 || payment == 97;
    }

    /** An order of the caller's store by its number, sub-order number or id (null otherwise). */
    static JSONObject mine(Req r, String no) {
        JSONObject o = no == null || no.isEmpty() ? null : r.db.order(no);
        return o != null && o.getIntValue("storeId") == r.storeId() ? o : null;
    }

    static JSONObject integral(Db db, String phone) {
        return Db.first(db.integral, x -> x.getString("phone").equals(phone));
    }

    /** The price a line is sold at: 0 for a gift of another line, an active activity's price, else the catalogue's. */
    static BigDecimal price(Db db, JSONObject p, JSONObject sku, BigDecimal asked, JSONArray lines) {
        if (asked.signum() == 0)
            for (int i = 0; i < lines.size(); i++) {
                JSONObject other = db.product(lines.getJSONObject(i).getIntValue("productid"));
                JSONArray gifts = other == null ? null : other.getJSONArray("gifts");
                if (gifts != null && gifts.contains(p.getIntValue("id"))) return Db.money(0);
            }
        for (JSONObject a : ActivityRoutes.running(db)) {
            JSONArray ps = a.getJSONArray("products");
            for (int i = 0; i < ps.size(); i++)
                if (ps.getJSONObject(i).getIntValue("productId") == p.getIntValue("id")
                        && ps.getJSONObject(i).getBigDecimal("price").compareTo(asked) == 0) return Db.money(asked.doubleValue());
        }
        return Db.money(sku == null ? p.getDoubleValue("price") : sku.getDoubleValue("Price"));
    }

    static void register(ShopServer s) {
        commit(s);
        lists(s);
        flow(s);
        pay(s);
    }

    static void commit(ShopServer s) {
        s.auth("/OrderServer/Order/CommitOrder", r -> {
            JSONObject data;
            try {
                data = JSON.parseObject(r.str("orderdata"));
            } catch (Exception e) {
                return fail(1050, "订单数据格式不正确");
            }
            JSONArray lines = data == null ? null : data.getJSONArray("orderProduct");
            if (lines == null || lines.isEmpty()) return fail(1050, "请选择要购买的商品");
            JSONObject info = data.getJSONObject("deliveryInfo");
            String tel = info == null ? "" : info.getString("ReceiveUserTel");
            if (info == null || info.getString("ReceiveUserName") == null || info.getString("ReceiveUserName").trim().isEmpty()
                    || !StoreRoutes.isPhone(tel)) return fail(1025, "请填写收货人姓名和手机号码");
            JSONArray items = new JSONArray();
            boolean allVirtual = true, contract = false;
            for (int i = 0; i < lines.size(); i++) {
                JSONObject l = lines.getJSONObject(i);
                JSONObject p = r.db.product(l.getIntValue("productid"));
                if (p == null) return fail(1040, "商品不存在或已下架");
                JSONObject sku = r.db.sku(p, l.getLongValue("skuid"));
                JSONArray skus = p.getJSONArray("skus");
                if (skus != null && !skus.isEmpty() && sku == null) return fail(1044, "请选择商品规格");
                int qty = l.getIntValue("quantum");
                if (qty < 1) return fail(1044, "购买数量不正确");
                if (qty > CartRoutes.stockOf(r.db, p, l.getLongValue("skuid"))) return fail(1045, p.getString("name") + "库存不足");
                BigDecimal asked = l.getBigDecimal("unitprice") == null ? BigDecimal.ONE.negate() : l.getBigDecimal("unitprice");
                JSONObject it = new JSONObject(true);
                it.put("productId", p.getIntValue("id"));
                it.put("skuId", sku == null ? 0 : sku.getLongValue("Id"));
                it.put("qty", qty);
                it.put("price", price(r.db, p, sku, asked, lines));
                items.add(it);
                allVirtual &= p.getIntValue("virtualType") == 11;
                contract |= p.getIntValue("virtualType") == 1;
            }
            String address = info.getString("DeliveryAddress") == null ? "" : info.getString("DeliveryAddress").trim();
            if (!allVirtual && address.isEmpty()) return fail(1025, "请填写收货地址");
            if (contract && (!StoreRoutes.isPhone(r.str("contract_tel")) || !r.str("idCard").matches("\\d{17}[\\dXx]")))
                return fail(1051, "合约机需填写入网手机号码和身份证号码");
            int storeId = r.store != null ? r.storeId() : lines.getJSONObject(0).getIntValue("storeid");
            JSONObject cust = new JSONObject(true);
            cust.put("consignee", info.getString("ReceiveUserName").trim());
            cust.put("phoneNumber", tel);
            StringBuilder full = new StringBuilder();
            for (String k : new String[]{"Provice", "City", "DeliveryArea"})
                if (info.getString(k) != null) full.append(info.getString(k));
            cust.put("deliveryAddress", full.append(address).toString());
            cust.put("buyerRemark", data.getString("leaveMessage") == null ? "" : data.getString("leaveMessage"));
            JSONObject o = r.db.newOrder(Db.nextId(r.db.orders, "id"), storeId, r.phone(), System.currentTimeMillis(), items, cust,
                    data.getIntValue("payment"), 0);
            Object err = deduct(r, o, data.getJSONArray("payways"), tel);
            if (err != null) return err;
            boolean free = o.getBigDecimal("payAmount").signum() == 0;
            if (!free && !payable(data.getIntValue("payment"))) return fail(1026, "请选择支付方式");
            o.put("orderDescription", cust.getString("buyerRemark"));
            if (contract) {
                o.put("contractTel", r.str("contract_tel"));
                o.put("idCard", r.str("idCard"));
            }
            r.db.orders.add(o);
            for (int i = 0; i < items.size(); i++) {
                JSONObject it = items.getJSONObject(i);
                for (JSONObject c : CartRoutes.mine(r))
                    if (c.getIntValue("type") == 1 && c.getIntValue("productId") == it.getIntValue("productId")
                            && c.getLongValue("skuId") == it.getLongValue("skuId")) {
                        r.db.carts.remove(c);
                        r.db.carts.removeIf(g -> g.getLongValue("parentId") == c.getLongValue("id") && g.getIntValue("type") == 2);
                    }
            }
            if (free) {
                o.put("payment", 104);
                r.db.paid(o, System.currentTimeMillis());
                JSONObject d = new JSONObject(true);
                d.put("status", 1000);
                d.put("payOrdeNo", o.getString("orderNo"));
                d.put("payTitle", items.size() + "件商品");
                d.put("payAmount", 0);
                d.put("payReamrk", "已全额抵扣，无需支付");
                d.put("payment", 104);
                return ok("下单成功", d);
            }
            return ok("下单成功", Views.payInfo(r.db, o, data.getIntValue("payment")));
        });
    }

    /** Applies the pay ways (4 integral points, 7 e-ticket yuan, 6 coupon code, else an attached offer) to a new order. */
    static Object deduct(Req r, JSONObject o, JSONArray ways, String buyer) {
        if (ways == null || ways.isEmpty()) return null;
        JSONObject rec = integral(r.db, buyer);
        BigDecimal bonus = BigDecimal.ZERO, coupon = BigDecimal.ZERO;
        int points = 0, ticket = 0;
        JSONObject usedCoupon = null;
        for (int i = 0; i < ways.size(); i++) {
            JSONObject w = ways.getJSONObject(i);
            String type = w.getString("paytype"), no = w.getString("cardno") == null ? "" : w.getString("cardno");
            if (rec == null) return fail(1053, "该号码没有可用的积分和优惠");
            if ("4".equals(type)) {
                if (!r.server.smsOk(buyer, r.str("SmsCode"))) return fail(1052, "授权码错误");
                points = Integer.parseInt(no.isEmpty() ? "0" : no);
                if (points <= 0 || points > rec.getIntValue("points")) return fail(1053, "积分不足");
                bonus = bonus.add(BigDecimal.valueOf(points).divide(BigDecimal.valueOf(PROPORTION), 2, java.math.RoundingMode.DOWN));
            } else if ("7".equals(type)) {
                ticket = Integer.parseInt(no.isEmpty() ? "0" : no);
                if (ticket <= 0 || ticket > rec.getIntValue("ecoupon")) return fail(1053, "电子券余额不足");
                coupon = coupon.add(BigDecimal.valueOf(ticket));
            } else if ("6".equals(type)) {
                JSONArray cs = rec.getJSONArray("coupons");
                usedCoupon = null;
                for (int j = 0; cs != null && j < cs.size(); j++)
                    if (cs.getJSONObject(j).getString("couponCode").equals(no) && !cs.getJSONObject(j).getBooleanValue("used"))
                        usedCoupon = cs.getJSONObject(j);
                if (usedCoupon == null) return fail(1054, "购机券不可用");
                coupon = coupon.add(usedCoupon.getBigDecimal("amount"));
            } else {
                JSONArray at = rec.getJSONArray("attached");
                JSONObject offer = null;
                for (int j = 0; at != null && j < at.size(); j++)
                    if (at.getJSONObject(j).getString("Typeid").equals(type)) offer = at.getJSONObject(j);
                if (offer == null) return fail(1054, "该优惠不可用");
                coupon = coupon.add(offer.getBigDecimal("Amount"));
            }
        }
        BigDecimal total = o.getBigDecimal("totalPrice");
        BigDecimal pay = total.subtract(bonus).subtract(coupon);
        if (pay.signum() > 0 && !payable(o.getIntValue("payment"))) return fail(1026, "请选择支付方式");
        o.put("integral", points);
        // the order detail shows BonusPoints as 电子券 and CouponAmount as 购机券 (yuan)
        o.put("BonusPoints", Db.money(ticket));
        o.put("CouponAmount", Db.money(coupon.doubleValue() - ticket));
        o.put("payAmount", Db.money(Math.max(0, pay.doubleValue())));
        rec.put("points", rec.getIntValue("points") - points);
        rec.put("ecoupon", rec.getIntValue("ecoupon") - ticket);
        if (usedCoupon != null) usedCoupon.put("used", true);
        JSONObject used = new JSONObject(true);
        used.put("phone", buyer);
        used.put("points", points);
        used.put("ecoupon", ticket);
        used.put("coupon", usedCoupon == null ? null : usedCoupon.getString("couponCode"));
        o.put("used", used);
        if (points > 0) r.db.smsCodes.remove(buyer);
        return null;
    }

    static boolean ofTab(JSONObject o, int tab) {
        return tab <= 0 || tab > 5 || o.getIntValue("OrderStatus") == tab;
    }

    static List<JSONObject> comments(Req r, boolean bySubOrder) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : r.db.comments) {
            if (bySubOrder) {
                JSONObject o = r.db.order(r.str("suborderno"));
                if (o == null || !o.getString("orderNo_sub").equals(c.getString("SubOrderNo"))) continue;
            } else if (c.getIntValue("ProductId") != r.integer("Productid", -1)) continue;
            out.add(c);
        }
        out.sort(Comparator.comparing((JSONObject c) -> c.getString("CreateDate")).reversed());
        return out;
    }

    static void lists(ShopServer s) {
        s.auth("/OrderServer/Order/GainOrderList", r -> {
            int tab = r.integer("ordertype", 0);
            List<JSONObject> mine = Db.all(r.db.orders, o -> o.getIntValue("storeId") == r.storeId() && ofTab(o, tab));
            mine.sort(Comparator.comparing((JSONObject o) -> o.getString("addtime")).reversed());
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject o : mine) out.add(Views.orderRow(r.db, o));
            return page(out, r.page(), r.pageSize(20));
        });
        s.auth("/OrderServer/Order/GainOrder", r -> {
            JSONObject o = mine(r, r.str("orderNo"));
            return o == null ? fail(1055, "订单不存在") : ok(Views.orderDetail(r.db, o));
        });
        s.auth("/OrderServer/Order/GetCommentBySubOrderNo", r -> page(comments(r, r.has("suborderno")), r.page(), r.pageSize(10)));
        s.auth("/OrderServer/Order/GetCommentByProductId", r -> page(comments(r, false), r.page(), r.pageSize(10)));
    }

    static Object cancel(Req r, String no) {
        JSONObject o = mine(r, no);
        if (o == null) return fail(1055, "订单不存在");
        if (o.getIntValue("OrderStatus") != 1) return fail(1056, "只能取消未付款的订单");
        r.db.orders.remove(o);
        // what the order took from the buyer's integral, e-tickets and coupons goes back
        JSONObject used = o.getJSONObject("used"), rec = used == null ? null : integral(r.db, used.getString("phone"));
        if (rec != null) {
            rec.put("points", rec.getIntValue("points") + used.getIntValue("points"));
            rec.put("ecoupon", rec.getIntValue("ecoupon") + used.getIntValue("ecoupon"));
            JSONArray cs = rec.getJSONArray("coupons");
            for (int i = 0; cs != null && i < cs.size(); i++)
                if (cs.getJSONObject(i).getString("couponCode").equals(used.getString("coupon"))) cs.getJSONObject(i).put("used", false);
        }
        return ok("订单已取消", null);
    }

    static void flow(ShopServer s) {
        s.auth("/OrderServer/Order/DeleteOrder", r -> cancel(r, r.str("orderNo")));
        s.auth("/OrderServer/Order/CloseOrder", r -> cancel(r, r.str("orderno")));
        s.auth("/OrderServer/OrderFlow/ConfirmReceipt", r -> {
            JSONObject o = mine(r, r.str("suborderno"));
            if (o == null) return fail(1055, "订单不存在");
            if (o.getIntValue("OrderStatus") != 3) return fail(1057, "订单还未发货，不能确认收货");
            r.db.complete(o);
            return ok("确认收货成功", null);
        });
        s.auth("/OrderServer/OrderFlow/Expedite", r -> {
            JSONObject o = mine(r, r.str("suborderno"));
            if (o == null) return fail(1055, "订单不存在");
            if (o.getIntValue("OrderStatus") != 2) return fail(1058, "只有待发货的订单可以催单");
            if (o.getBooleanValue("expedited")) return fail(1058, "已提醒过卖家，请耐心等待");
            o.put("expedited", true);
            return ok("已提醒卖家尽快发货", null);
        });
        s.auth("/OrderServer/OrderFlow/ApplyReturnBack", r -> {
            JSONObject o = mine(r, r.str("subOrderNo"));
            if (o == null) return fail(1055, "订单不存在");
            if (!Views.canRefund(r.db, o)) return fail(1059, "该订单不能申请退款");
            o.put("statusBeforeReturn", o.getIntValue("OrderStatus"));
            o.put("OrderStatus", 5);
            o.put("ReturnStatus", 1);
            return ok("退款申请已提交，请等待审核", null);
        });
        s.auth("/OrderServer/Order/AddOrderComment", r -> {
            JSONObject o = mine(r, r.str("suborderno"));
            if (o == null) return fail(1055, "订单不存在");
            if (o.getIntValue("OrderStatus") != 4) return fail(1060, "订单完成后才能评价");
            if (o.getBooleanValue("IsReviewed")) return fail(1060, "该订单已评价");
            int score = Math.max(-1, Math.min(1, r.integer("sorce", -1)));
            r.db.addComment(o, score, r.str("comment"), System.currentTimeMillis());
            return ok("评价成功", null);
        });
    }

    static void pay(ShopServer s) {
        s.auth("/PayServer/Pay/GainPayInfo", r -> {
            JSONObject o = mine(r, r.str("orderNo"));
            if (o == null) return fail(1055, "订单不存在");
            if (o.getIntValue("OrderStatus") != 1) {
                JSONObject d = new JSONObject(true);
                d.put("status", 3003);
                d.put("payOrdeNo", o.getString("orderNo"));
                d.put("payReamrk", "该订单已支付，无需重复支付");
                return ok(d);
            }
            int payment = r.integer("payment", o.getIntValue("payment"));
            if (!payable(payment)) return fail(1026, "请选择支付方式");
            o.put("payment", payment);
            return ok(Views.payInfo(r.db, o, payment));
        });
        // The app's report of what the payment app said, recorded on the caller's own order. No payment is taken
        // here, so a report never makes an order paid.
        s.auth("/PayServer/Pay/PayCallBack", r -> {
            JSONObject o = mine(r, r.str("payOrdeNo"));
            if (o == null) return fail(1055, "订单不存在");
            JSONArray calls = o.getJSONArray("payCallbacks");
            if (calls == null) o.put("payCallbacks", calls = new JSONArray());
            calls.add(new JSONObject(new java.util.LinkedHashMap<>(r.params)));
            return ok("已收到支付结果", null);
        });
    }
}
