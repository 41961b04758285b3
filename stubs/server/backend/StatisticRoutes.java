/*
 * Part of the backend stand-in (backend.ShopServer): /StatisticServer/Statistic/… — daily sales, visits and shares
 * of a store (or of one clerk), completion of the monthly target, and the rankings of stores and of a store's staff.
 * Everything is counted from the orders, visits and shares in Db.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import static backend.ShopServer.fail;
import static backend.ShopServer.ok;

final class StatisticRoutes {
    private StatisticRoutes() {
    }

    static final int DAYS = 10;

    /** Sales that count: paid, and not refunded. */
    static boolean sold(JSONObject o) {
        return o.getIntValue("OrderStatus") >= 2 && o.getIntValue("ReturnStatus") != 4 && !o.getString("paymentTime").isEmpty();
    }

    static String dayOf(JSONObject o) {
        return o.getString("paymentTime").substring(0, 10);
    }

    /** The last DAYS days, oldest first, as "yyyy-MM-dd". */
    static List<String> days() {
        List<String> out = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (int i = DAYS - 1; i >= 0; i--) out.add(Db.day(now - i * Db.DAY));
        return out;
    }

    static String month() {
        return new SimpleDateFormat("yyyy-MM").format(new Date());
    }

    static List<JSONObject> sales(Db db, Predicate<JSONObject> who) {
        return Db.all(db.orders, o -> sold(o) && who.test(o));
    }

    static BigDecimal amount(List<JSONObject> orders) {
        BigDecimal s = BigDecimal.ZERO;
        for (JSONObject o : orders) s = s.add(o.getBigDecimal("totalPrice"));
        return Db.money(s.doubleValue());
    }

    static int counter(Db db, int storeId, String day, String key) {
        JSONObject v = Db.first(db.visits, x -> x.getIntValue("storeId") == storeId && x.getString("date").equals(day));
        return v == null ? 0 : v.getIntValue(key);
    }

    static int monthCounter(Db db, int storeId, String key) {
        int n = 0;
        for (JSONObject v : db.visits)
            if (v.getIntValue("storeId") == storeId && v.getString("date").startsWith(month())) n += v.getIntValue(key);
        return n;
    }

    static String percent(BigDecimal done, double target) {
        return target <= 0 ? "0%" : Db.money(done.doubleValue() * 100 / target).stripTrailingZeros().toPlainString() + "%";
    }

    static JSONObject point(String day, Object value) {
        JSONObject p = new JSONObject(true);
        p.put("SaleDate", day);
        p.put("SaleAmount", value);
        return p;
    }

    /** Whose orders count: a clerk's own (bought by them), or the whole store's for its owner. */
    static Predicate<JSONObject> of(Db db, JSONObject account, int storeId) {
        if (account != null && account.getIntValue("IdentityId") != 1) {
            String phone = account.getString("phone");
            return o -> o.getIntValue("storeId") == storeId && phone.equals(o.getString("buyer"));
        }
        return o -> o.getIntValue("storeId") == storeId;
    }

    static void register(ShopServer s) {
        s.auth("/StatisticServer/Statistic/ShopperDailySaleStatisticList", r -> {
            int storeId = r.integer("storeid", r.storeId());
            JSONObject st = r.db.store(storeId);
            if (st == null) return fail(1015, "店铺不存在");
            int master = r.integer("storemasterid", r.account.getIntValue("masterId"));
            JSONObject who = Db.first(r.db.accounts, a -> a.getIntValue("masterId") == master);
            List<JSONObject> sold = sales(r.db, of(r.db, who, storeId));
            JSONArray num = new JSONArray(), amt = new JSONArray(), visit = new JSONArray(), share = new JSONArray(), band = new JSONArray();
            for (String day : days()) {
                List<JSONObject> today = Db.all(sold, o -> dayOf(o).equals(day));
                num.add(point(day, today.size()));
                amt.add(point(day, amount(today)));
                visit.add(point(day, counter(r.db, storeId, day, "visits")));
                share.add(point(day, counter(r.db, storeId, day, "shares")));
                band.add(point(day, counter(r.db, storeId, day, "broadband")));
            }
            JSONObject d = new JSONObject(true);
            d.put("SaleCompleteProcess", percent(amount(Db.all(sold, o -> dayOf(o).startsWith(month()))), st.getDoubleValue("target")));
            d.put("DailyOrderNumList", num);
            d.put("DailyOrderAmountList", amt);
            d.put("DailyVisitAmountList", visit);
            d.put("DailyShareVisitAmountList", share);
            d.put("DailyBroadBandAmountList", band);
            return ok(d);
        });
        s.auth("/StatisticServer/Statistic/DailyOrder", r -> daily(r, "orderList", (day, sold) -> {
            JSONObject x = new JSONObject(true);
            x.put("day", day);
            x.put("orders", sold.size());
            return x;
        }));
        s.auth("/StatisticServer/Statistic/DailyTurnover", r -> daily(r, "orderList", (day, sold) -> {
            JSONObject x = new JSONObject(true);
            x.put("day", day);
            x.put("amount", amount(sold));
            return x;
        }));
        s.auth("/StatisticServer/Statistic/DailyVisit", r -> daily(r, "dayvisits", (day, sold) -> {
            JSONObject x = new JSONObject(true);
            x.put("clickdate", day.replace('-', '/'));
            x.put("clicks", counter(r.db, r.storeId(), day, "visits"));
            return x;
        }));
        rankings(s);
    }

    interface DayRow {
        JSONObject row(String day, List<JSONObject> sold);
    }

    static Object daily(Req r, String key, DayRow f) {
        if (r.store == null) return fail(1015, "您还没有店铺");
        List<JSONObject> sold = sales(r.db, of(r.db, r.account, r.storeId()));
        JSONArray list = new JSONArray();
        for (String day : days()) list.add(f.row(day, Db.all(sold, o -> dayOf(o).equals(day))));
        JSONObject d = new JSONObject(true);
        d.put(key, list);
        return ok(d);
    }

    static JSONObject boardRow(String id, String name, String image, int shares, int clicks, BigDecimal money) {
        JSONObject x = new JSONObject(true);
        x.put("SId", id);
        x.put("SName", name);
        x.put("ImageUrl", image);
        x.put("SaleShare", String.valueOf(shares));
        x.put("SaleClicks", String.valueOf(clicks));
        x.put("SaleTotalMoney", money.toPlainString());
        return x;
    }

    /** Sorts board rows by the query type (2 shares, 3 visits, 5 sales), highest first unless sorttype is ASC. */
    static void sortBoard(List<JSONObject> rows, Req r) {
        String key = r.integer("querytype", 5) == 2 ? "SaleShare" : r.integer("querytype", 5) == 3 ? "SaleClicks" : "SaleTotalMoney";
        Comparator<JSONObject> c = Comparator.comparingDouble(x -> x.getDoubleValue(key));
        rows.sort("ASC".equalsIgnoreCase(r.str("sorttype")) ? c : c.reversed());
    }

    static Object board(Req r, List<JSONObject> rows, String mine, String progress) {
        List<JSONObject> desc = new ArrayList<>(rows);
        String ascending = r.str("sorttype");
        r.params.put("sorttype", "DESC");
        sortBoard(desc, r);
        r.params.put("sorttype", ascending);
        int rank = 0;
        for (int i = 0; i < desc.size(); i++) if (desc.get(i).getString("SId").equals(mine)) rank = i + 1;
        sortBoard(rows, r);
        int size = r.pageSize(rows.size() == 0 ? 10 : rows.size()), from = Math.min(rows.size(), (r.page() - 1) * size);
        JSONObject d = new JSONObject(true);
        d.put("SaleCompleteProcess", progress);
        d.put("RankNum", String.valueOf(rank));
        d.put("SallerList", new JSONArray(new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)))));
        return ok(d);
    }

    static int sharesBy(Db db, String phone) {
        return Db.all(db.shares, x -> phone.equals(x.getString("phone")) && x.getString("time").startsWith(month())).size();
    }

    static void rankings(ShopServer s) {
        s.auth("/StatisticServer/Statistic/SallerBoardList", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject st : r.db.stores) {
                int id = st.getIntValue("id");
                BigDecimal money = amount(sales(r.db, o -> o.getIntValue("storeId") == id && dayOf(o).startsWith(month())));
                rows.add(boardRow(String.valueOf(id), st.getString("name"), Views.storeLogo(r.db, st),
                        monthCounter(r.db, id, "shares"), monthCounter(r.db, id, "visits"), money));
            }
            BigDecimal my = amount(sales(r.db, o -> o.getIntValue("storeId") == r.storeId() && dayOf(o).startsWith(month())));
            return board(r, rows, String.valueOf(r.storeId()), r.store == null ? "0%" : percent(my, r.store.getDoubleValue("target")));
        });
        s.auth("/StatisticServer/Statistic/SallerBoardOfShopMasterList", r -> {
            int master = r.integer("storemasterid", r.account.getIntValue("masterId"));
            JSONObject owner = Db.first(r.db.accounts, a -> a.getIntValue("masterId") == master);
            JSONObject st = owner == null ? null : r.db.store(owner.getIntValue("storeId"));
            if (st == null) return fail(1015, "店铺不存在");
            int storeId = st.getIntValue("id");
            List<JSONObject> rows = new ArrayList<>();
            List<JSONObject> staff = Db.all(r.db.accounts, a -> a.getIntValue("storeId") == storeId);
            int clerkShares = 0;
            for (JSONObject a : staff)
                if (a.getIntValue("IdentityId") != 1) clerkShares += sharesBy(r.db, a.getString("phone"));
            for (JSONObject a : staff) {
                String phone = a.getString("phone");
                // the owner is credited with the store's shares that no clerk made
                int shares = a.getIntValue("IdentityId") == 1 ? monthCounter(r.db, storeId, "shares") - clerkShares : sharesBy(r.db, phone);
                int clicks = a.getIntValue("IdentityId") == 1 ? monthCounter(r.db, storeId, "visits") : 0;
                BigDecimal money = amount(sales(r.db, o -> o.getIntValue("storeId") == storeId && phone.equals(o.getString("buyer"))
                        && dayOf(o).startsWith(month())));
                String name = a.getString("masterName").isEmpty() ? phone : a.getString("masterName");
                rows.add(boardRow(String.valueOf(a.getIntValue("masterId")), name, r.db.pic("master/" + a.getIntValue("masterId") + "_96x96"),
                        shares, clicks, money));
            }
            BigDecimal all = amount(sales(r.db, o -> o.getIntValue("storeId") == storeId && dayOf(o).startsWith(month())));
            return board(r, rows, String.valueOf(r.account.getIntValue("masterId")), percent(all, st.getDoubleValue("target")));
        });
        s.auth("/StatisticServer/Statistic/GetSalesOrder", r -> {
            String since = r.str("day").length() >= 10 ? r.str("day").substring(0, 10) : Db.day(System.currentTimeMillis() - Db.DAY);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject st : r.db.stores) {
                int id = st.getIntValue("id");
                List<JSONObject> sold = sales(r.db, o -> o.getIntValue("storeId") == id && dayOf(o).compareTo(since) >= 0);
                JSONObject x = new JSONObject(true);
                x.put("storeId", id);
                x.put("storeName", st.getString("name"));
                x.put("storeurl", r.db.base + "/h5/store/" + id);
                x.put("sales", sold.size());
                x.put("moneyCount", amount(sold));
                rows.add(x);
            }
            rows.sort(Comparator.comparingDouble((JSONObject x) -> x.getDoubleValue("moneyCount")).reversed());
            int mine = 0;
            for (int i = 0; i < rows.size(); i++) {
                rows.get(i).put("salesorder", i + 1);
                if (rows.get(i).getIntValue("storeId") == r.storeId()) mine = i + 1;
            }
            JSONObject d = new JSONObject(true);
            d.put("countOrderList", rows);
            // the share of stores this one is not behind, as SaleActivity words it ("您已超过…%")
            d.put("myorderrate", String.format(java.util.Locale.ROOT, "%.1f%%", mine == 0 ? 0 : (rows.size() - (mine - 1)) * 100.0 / rows.size()));
            JSONObject me = Db.first(rows, x -> x.getIntValue("storeId") == r.storeId());
            d.put("totalSales", me == null ? Db.money(0) : me.getBigDecimal("moneyCount"));
            return ok(d);
        });
    }
}
