/*
 * Part of the backend stand-in (backend.ShopServer): earnings and money — /StoreServer/Store/MyProfit…,
 * WithdrawCash, /FinanceServer/Finance/… (index, records, withdrawals) and /FinanceServer/Verify/… (bank cards
 * with a small-amount check, real-name data). Earning status: "1" available, "2" pending, "3" withdrawn.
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

final class FinanceRoutes {
    private FinanceRoutes() {
    }

    static List<JSONObject> profits(Req r) {
        List<JSONObject> out = Db.all(r.db.profits, p -> p.getIntValue("storeId") == r.storeId() && r.store != null);
        out.sort(Comparator.comparing((JSONObject p) -> p.getString("addTime")).reversed());
        return out;
    }

    static BigDecimal sum(List<JSONObject> profits, String status) {
        BigDecimal s = BigDecimal.ZERO;
        for (JSONObject p : profits)
            if (status == null || status.equals(p.getString("status"))) s = s.add(p.getBigDecimal("profit"));
        return Db.money(s.doubleValue());
    }

    static List<JSONObject> cards(Req r) {
        return Db.all(r.db.bankCards, b -> r.phone().equals(b.getString("phone")));
    }

    static JSONObject realName(Req r) {
        return Db.first(r.db.realNames, x -> r.phone().equals(x.getString("phone")));
    }

    /** 0 none, 1 waiting for audit, 2 approved, 3 refused. */
    static int identityState(Req r) {
        JSONObject n = realName(r);
        return n == null ? 0 : n.getIntValue("status");
    }

    /** 0 no card, 1 waiting for audit, 2 waiting for the amount check, 3 failed, 4 verified. */
    static int bankState(Req r) {
        List<JSONObject> cards = cards(r);
        if (cards.isEmpty()) return 0;
        for (JSONObject c : cards) if (c.getBooleanValue("isIdentity")) return 4;
        int a = cards.get(0).getIntValue("auditStatus");
        return a == 0 ? 1 : a == 2 ? 2 : 3;
    }

    /** Withdraws `amount` of the available earnings, oldest first (splitting one when needed). */
    static JSONObject withdraw(Req r, BigDecimal amount, JSONObject card) {
        BigDecimal left = amount;
        List<JSONObject> avail = Db.all(profits(r), p -> "1".equals(p.getString("status")));
        avail.sort(Comparator.comparing(p -> p.getString("addTime")));
        for (JSONObject p : avail) {
            if (left.signum() <= 0) break;
            BigDecimal v = p.getBigDecimal("profit");
            if (v.compareTo(left) > 0) {
                p.put("profit", Db.money(v.subtract(left).doubleValue()));
                JSONObject part = r.db.profit(r.storeId(), r.db.order(p.getString("order_no")), Db.money(left.doubleValue()), "3",
                        p.getString("description"), System.currentTimeMillis());
                part.put("addTime", p.getString("addTime"));
                part.put("month", p.getString("month"));
                r.db.profits.add(part);
                left = BigDecimal.ZERO;
            } else {
                p.put("status", "3");
                left = left.subtract(v);
            }
        }
        JSONObject w = new JSONObject(true);
        w.put("id", Db.nextId(r.db.withdrawals, "id"));
        w.put("storeId", r.storeId());
        w.put("phone", r.phone());
        w.put("amount", Db.money(amount.doubleValue()));
        w.put("bankCardcode", card.getString("bankCardcode"));
        w.put("bankName", card.getString("bankName"));
        w.put("time", Db.time(System.currentTimeMillis()));
        w.put("status", "审核中");
        r.db.withdrawals.add(w);
        return w;
    }

    static void register(ShopServer s) {
        earnings(s);
        cards(s);
        identity(s);
    }

    static void earnings(ShopServer s) {
        s.auth("/StoreServer/Store/MyProfit", r -> {
            List<JSONObject> mine = profits(r);
            JSONObject card = StoreRoutes.firstCard(r.db, r.phone());
            JSONObject d = new JSONObject(true);
            d.put("profit", sum(mine, null));
            d.put("monthSummary", Views.monthSummary(mine));
            d.put("masterName", r.account.getString("masterName"));
            d.put("passPort", r.account.getString("passPort"));
            d.put("bankaccount", card == null ? "" : card.getString("bankCardcode"));
            d.put("bankname", card == null ? "" : card.getString("bankName") + " " + card.getString("bankSubbranch"));
            d.put("bank_province", card == null ? "" : card.getString("province"));
            d.put("bank_city", card == null ? "" : card.getString("city"));
            d.put("bank_area", card == null ? "" : card.getString("area"));
            d.put("isidentity", identityState(r));
            d.put("isbank", bankState(r));
            d.put("total_money", sum(mine, null));
            d.put("available_money", sum(mine, "1"));
            d.put("disable_money", sum(mine, "2"));
            return ok(d);
        });
        s.auth("/StoreServer/Store/MyProfitDetails", r -> {
            String month = r.has("month") ? r.str("month") : new java.text.SimpleDateFormat("yyyy-MM").format(new java.util.Date());
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject p : profits(r)) {
                if (!p.getString("month").equals(month)) continue;
                JSONObject v = new JSONObject(true);
                v.put("profit", p.getBigDecimal("profit"));
                v.put("status", p.getString("status"));
                v.put("order_no", p.getString("order_no"));
                v.put("order_id", p.getString("order_id"));
                v.put("description", p.getString("description"));
                v.put("addTime", p.getString("addTime"));
                v.put("profit_type", p.getString("order_no").isEmpty() ? 2 : 1);
                v.put("integral", 0);
                out.add(v);
            }
            return page(out, r.page(), r.pageSize(32));
        });
        s.auth("/StoreServer/Store/WithdrawCash", r -> {
            if (r.store == null) return fail(1015, "您还没有店铺");
            JSONObject card = Db.first(cards(r), c -> c.getBooleanValue("isIdentity"));
            if (card == null) return fail(1031, "请先绑定并验证银行卡");
            BigDecimal avail = sum(profits(r), "1");
            if (avail.signum() <= 0) return fail(1032, "没有可提现的收益");
            withdraw(r, avail, card);
            return ok("提现申请已提交，金额" + avail + "元", null);
        });
        s.auth("/FinanceServer/Finance/GainFinanceIndex", r -> {
            List<JSONObject> mine = profits(r);
            JSONObject d = new JSONObject(true);
            d.put("isidentity", identityState(r));
            d.put("isbank", bankState(r));
            d.put("total_money", sum(mine, null).toPlainString());
            d.put("available_money", sum(mine, "1").toPlainString());
            d.put("disable_money", sum(mine, "2").toPlainString());
            d.put("storemasterguid", "SM" + r.account.getIntValue("masterId"));
            return ok(d);
        });
        s.auth("/FinanceServer/Finance/WithdrawaBalance", r -> {
            if (r.store == null) return fail(1015, "您还没有店铺");
            JSONObject card = Db.first(cards(r), c -> c.getString("bankCardcode").equals(r.str("bankcardnum")));
            if (card == null || !card.getBooleanValue("isIdentity")) return fail(1031, "请先绑定并验证银行卡");
            BigDecimal amount;
            try {
                amount = new BigDecimal(r.str("account"));
            } catch (NumberFormatException e) {
                return fail(1032, "请输入正确的提现金额");
            }
            if (amount.signum() <= 0 || amount.scale() > 2) return fail(1032, "请输入正确的提现金额");
            if (amount.compareTo(sum(profits(r), "1")) > 0) return fail(1032, "提现金额超出可提现余额");
            withdraw(r, amount, card);
            return ok("提现申请已提交", null);
        });
        s.auth("/FinanceServer/Finance/GainFinanceRecords", r -> {
            List<JSONObject> rows = new ArrayList<>();
            String org = r.store == null ? "" : r.store.getString("name");
            List<JSONObject> mine = profits(r);
            for (JSONObject p : mine) {
                if ("2".equals(p.getString("status"))) continue;
                rows.add(record(org, r.storeId(), p.getString("description"), p.getBigDecimal("profit"), p.getString("order_no"),
                        "返利", p.getString("addTime"), 1, 1));
            }
            for (JSONObject w : r.db.withdrawals)
                if (w.getIntValue("storeId") == r.storeId() && r.store != null)
                    rows.add(record(org, r.storeId(), "提现到" + w.getString("bankName"), w.getBigDecimal("amount").negate(),
                            "TX" + w.getIntValue("id"), "提现", w.getString("time"), 3, "已到账".equals(w.getString("status")) ? 4 : 0));
            rows.sort(Comparator.comparing((JSONObject x) -> x.getString("trans_time")));
            BigDecimal balance = BigDecimal.ZERO;
            for (JSONObject x : rows) {
                balance = balance.add(x.getBigDecimal("item_amount"));
                x.put("finance_balance", Db.money(balance.doubleValue()));
            }
            java.util.Collections.reverse(rows);
            return page(rows, r.page(), r.pageSize(20));
        });
    }

    static JSONObject record(String org, int orgId, String desc, BigDecimal amount, String orderNo, String mode, String time,
                             int type, int audit) {
        JSONObject x = new JSONObject(true);
        x.put("org_name", org);
        x.put("org_id", orgId);
        x.put("item_desc", desc);
        x.put("item_amount", Db.money(amount.doubleValue()));
        x.put("trans_orderno", orderNo);
        x.put("business_orderno", orderNo);
        x.put("trade_mode_name", mode);
        x.put("trans_time", time);
        x.put("trans_type", type);
        x.put("audit_status", audit);
        return x;
    }

    static JSONObject cardView(JSONObject c, boolean full) {
        JSONObject v = new JSONObject(true);
        v.put("id", c.getString("id"));
        v.put("accountholder", c.getString("accountholder"));
        v.put("bankType", c.getString("bankType"));
        v.put("bankCardcode", c.getString("bankCardcode"));
        v.put("bankName", c.getString("bankName"));
        v.put("bankSubbranch", c.getString("bankSubbranch"));
        v.put("province", c.getString("province"));
        v.put("city", c.getString("city"));
        v.put(full ? "Area" : "area", c.getString("area"));
        v.put("isIdentity", c.getBooleanValue("isIdentity"));
        v.put("auditStatus", c.getIntValue("auditStatus"));
        v.put("auditOpinion", c.getString("auditOpinion") == null ? "" : c.getString("auditOpinion"));
        return v;
    }

    static void cards(ShopServer s) {
        s.auth("/FinanceServer/Verify/GainBindBankList", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject c : cards(r)) out.add(cardView(c, false));
            return out.isEmpty() ? ShopServer.reply(ShopServer.OK, "您还没有绑定银行卡", out) : ok(out);
        });
        s.auth("/FinanceServer/Verify/GainBindBankById", r -> {
            JSONObject c = Db.first(cards(r), x -> x.getString("id").equals(r.str("id")));
            return c == null ? fail(1035, "银行卡不存在") : ok(cardView(c, true));
        });
        // A new or changed card gets a small random amount "sent" to it (printed), which ValidBindBank checks.
        s.auth("/FinanceServer/Verify/SetBindBank", r -> {
            JSONObject in;
            try {
                in = JSON.parseObject(r.str("bindBank"));
            } catch (Exception e) {
                in = null;
            }
            if (in == null) return fail(1010, "银行卡信息格式不正确");
            String no = in.getString("bankCardcode") == null ? "" : in.getString("bankCardcode").replace(" ", "");
            if (in.getString("accountholder") == null || in.getString("accountholder").trim().isEmpty()) return fail(1010, "请填写开户人姓名");
            if (!no.matches("\\d{12,19}")) return fail(1010, "银行卡号格式不正确");
            if (in.getString("bankName") == null || in.getString("bankName").trim().isEmpty()) return fail(1010, "请选择开户银行");
            JSONObject card;
            int id = in.getIntValue("id");
            if (id > 0) {
                card = Db.first(cards(r), x -> x.getIntValue("id") == id);
                if (card == null) return fail(1035, "银行卡不存在");
                if (card.getBooleanValue("isIdentity")) return fail(1035, "该银行卡已验证，不能修改");
            } else {
                if (Db.first(cards(r), x -> x.getString("bankCardcode").equals(no)) != null) return fail(1035, "该银行卡已绑定");
                card = new JSONObject(true);
                card.put("id", Db.nextId(r.db.bankCards, "id"));
                card.put("phone", r.phone());
                r.db.bankCards.add(card);
            }
            for (String k : new String[]{"accountholder", "bankType", "bankName", "bankSubbranch", "province", "city", "area"})
                card.put(k, in.getString(k) == null ? "" : in.getString(k).trim());
            card.put("bankCardcode", no);
            card.put("isIdentity", false);
            card.put("auditStatus", 2);
            card.put("auditOpinion", "");
            card.put("failures", 0);
            card.put("validMoney", "0." + (10 + r.server.random.nextInt(90)));
            System.out.println("[server] check amount sent to card " + no + " (id " + card.getIntValue("id") + "): "
                    + card.getString("validMoney"));
            return ok("提交成功，请查收银行卡到账的验证金额", card.getIntValue("id"));
        });
        s.auth("/FinanceServer/Verify/ValidBindBank", r -> {
            JSONObject c = Db.first(cards(r), x -> x.getString("id").equals(r.str("id")));
            if (c == null) return fail(1035, "银行卡不存在");
            if (c.getBooleanValue("isIdentity")) return fail(1035, "该银行卡已验证");
            if (c.getIntValue("auditStatus") != 2) return fail(1033, "请重新提交银行卡信息");
            BigDecimal given;
            try {
                given = new BigDecimal(r.str("validMoney"));
            } catch (NumberFormatException e) {
                given = BigDecimal.ONE.negate();
            }
            if (given.compareTo(new BigDecimal(c.getString("validMoney"))) != 0) {
                c.put("failures", c.getIntValue("failures") + 1);
                if (c.getIntValue("failures") >= 3) {
                    c.put("auditStatus", 1);
                    c.put("auditOpinion", "验证金额多次输入错误，请重新提交");
                }
                return fail(1033, "验证金额不正确");
            }
            c.put("isIdentity", true);
            return ok("银行卡验证成功", null);
        });
    }

    static void identity(ShopServer s) {
        s.auth("/FinanceServer/Verify/GainRealNameAuthentication", r -> {
            JSONObject n = realName(r);
            if (n == null) return fail(1034, "您还没有提交实名认证");
            JSONObject v = new JSONObject(true);
            v.put("id", n.getIntValue("id"));
            v.put("realName", n.getString("realName"));
            v.put("idNum", n.getString("idNum"));
            v.put("isIdentity", n.getIntValue("status") == 2);
            v.put("status", n.getIntValue("status"));
            v.put("auditOpinion", n.getString("auditOpinion") == null ? "" : n.getString("auditOpinion"));
            v.put("idCorrectsidePicture", r.db.url(n.getString("idCorrectsidePicture")));
            v.put("idOppositePicture", r.db.url(n.getString("idOppositePicture")));
            return ok(v);
        });
        s.auth("/FinanceServer/Verify/RealNameAuthentication", r -> {
            JSONObject in;
            try {
                in = JSON.parseObject(r.str("realNameAuthentication"));
            } catch (Exception e) {
                in = null;
            }
            if (in == null) return fail(1010, "认证信息格式不正确");
            String name = in.getString("realName") == null ? "" : in.getString("realName").trim();
            String idNum = in.getString("idNum") == null ? "" : in.getString("idNum").trim();
            if (name.isEmpty()) return fail(1010, "请填写真实姓名");
            if (!idNum.matches("\\d{17}[\\dXx]")) return fail(1010, "身份证号码格式不正确");
            String front = in.getString("idCorrectsidePicture"), back = in.getString("idOppositePicture");
            if (front == null || front.isEmpty() || back == null || back.isEmpty()) return fail(1010, "请上传身份证正反面照片");
            JSONObject n = realName(r);
            if (n != null && n.getIntValue("status") == 2) return fail(1034, "您已通过实名认证，无需重复提交");
            if (n == null) {
                n = new JSONObject(true);
                n.put("id", Db.nextId(r.db.realNames, "id"));
                n.put("phone", r.phone());
                r.db.realNames.add(n);
            }
            n.put("realName", name);
            n.put("idNum", idNum.toUpperCase());
            n.put("idCorrectsidePicture", front.contains("/upload") ? front.substring(front.indexOf("/upload")) : front);
            n.put("idOppositePicture", back.contains("/upload") ? back.substring(back.indexOf("/upload")) : back);
            n.put("status", 1);
            n.put("auditOpinion", "");
            return ok("提交成功，请等待审核", null);
        });
    }
}
