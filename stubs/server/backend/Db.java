/*
 * Stand-in for the shop's backend: its in-memory state, seeded from stubs/server/seed.json.
 * Each record is a fastjson JSONObject; tests read the public lists and maps directly.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public class Db {
    public static final long DAY = 86400000L;

    public final List<JSONObject> accounts, stores, categories, brands, suppliers, products, shelves, banners, activities,
            news, customers, orders, comments, profits, addresses, bankCards, realNames, integral, themes, wishes;
    public final List<JSONObject> visits = new ArrayList<>(), carts = new ArrayList<>(), feedback = new ArrayList<>(),
            withdrawals = new ArrayList<>(), shares = new ArrayList<>();
    /** token → account */
    public final Map<String, JSONObject> tokens = new HashMap<>();
    /** phone → last SMS code sent to it */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** guid → picture code */
    public final Map<String, String> pictureCodes = new LinkedHashMap<>();
    /** "/upload/…" → bytes */
    public final Map<String, byte[]> uploads = new HashMap<>();
    public String lastPictureCode;
    /** The app release the server offers (GetNewVersion). */
    public final JSONObject app;
    /** Where the server answers, for the picture URLs in the data (set by ShopServer.start). */
    public String base = "http://127.0.0.1:8080";

    public Db(Path seedFile) {
        JSONObject seed;
        try {
            seed = JSON.parseObject(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read seed data " + seedFile.toAbsolutePath(), e);
        }
        accounts = list(seed, "accounts");
        stores = list(seed, "stores");
        categories = list(seed, "categories");
        brands = list(seed, "brands");
        suppliers = list(seed, "suppliers");
        products = list(seed, "products");
        shelves = list(seed, "shelves");
        banners = list(seed, "banners");
        activities = list(seed, "activities");
        news = list(seed, "news");
        customers = list(seed, "customers");
        orders = new ArrayList<>();
        comments = new ArrayList<>();
        profits = new ArrayList<>();
        addresses = list(seed, "addresses");
        bankCards = list(seed, "bankCards");
        realNames = list(seed, "realNames");
        integral = list(seed, "integral");
        themes = list(seed, "themes");
        wishes = list(seed, "wishes");
        app = seed.getJSONObject("app");

        long now = System.currentTimeMillis();
        for (JSONObject p : products) p.put("addedTime", time(now - p.getIntValue("daysAgo") * DAY));
        for (JSONObject s : stores) {
            for (int i = 0; i < 10; i++) {
                JSONObject v = new JSONObject(true);
                v.put("storeId", s.getIntValue("id"));
                v.put("date", day(now - (9 - i) * DAY));
                v.put("visits", s.getJSONArray("visits").getIntValue(i));
                v.put("shares", s.getJSONArray("shares").getIntValue(i));
                v.put("broadband", s.getJSONArray("broadband").getIntValue(i));
                visits.add(v);
            }
            s.remove("visits");
            s.remove("shares");
            s.remove("broadband");
        }
        for (JSONObject c : customers) {
            c.put("totalBuyAmount", 0);
            c.put("totalBuyMoney", money(0));
        }
        for (JSONObject o : list(seed, "orders")) {
            long t = now - o.getIntValue("daysAgo") * DAY - 3600000L;
            JSONObject c = first(customers, x -> x.getIntValue("id") == o.getIntValue("customerId"));
            JSONObject cust = new JSONObject(true);
            cust.put("consignee", c == null ? "" : c.getString("consignee"));
            cust.put("phoneNumber", c == null ? o.getString("buyer") : c.getString("phoneNumber"));
            cust.put("deliveryAddress", c == null ? "" : c.getString("deliveryAddress"));
            cust.put("buyerRemark", c == null ? "" : c.getString("buyerRemark"));
            JSONObject order = newOrder(o.getIntValue("id"), o.getIntValue("storeId"), o.getString("buyer"), t,
                    o.getJSONArray("items"), cust, o.getIntValue("payment"), o.getIntValue("type"));
            order.put("payAmount", order.getBigDecimal("totalPrice"));
            if (o.getIntValue("status") >= 2) paid(order, t + 600000L);
            if (o.getIntValue("status") >= 3) order.put("OrderStatus", 3);
            if (o.getIntValue("status") == 4) complete(order);
            if (o.getIntValue("status") == 5) {
                order.put("OrderStatus", 5);
                order.put("ReturnStatus", o.getIntValue("returnStatus"));
                if (o.getIntValue("returnStatus") == 4) refunded(order);
            }
            order.put("IsReviewed", o.getBooleanValue("reviewed"));
            orders.add(order);
        }
        for (JSONObject c : list(seed, "comments")) {
            JSONObject o = first(orders, x -> x.getIntValue("id") == c.getIntValue("orderId"));
            addComment(o, c.getIntValue("score"), c.getString("comment"), now - c.getIntValue("daysAgo") * DAY);
        }
        for (JSONObject p : list(seed, "profits")) {
            JSONObject r = profit(p.getIntValue("storeId"), null, money(p.getDoubleValue("profit")), p.getString("status"),
                    p.getString("description"), now - p.getIntValue("daysAgo") * DAY);
            profits.add(r);
            if ("3".equals(r.getString("status"))) {
                JSONObject w = new JSONObject(true);
                w.put("id", nextId(withdrawals, "id"));
                w.put("storeId", r.getIntValue("storeId"));
                JSONObject owner = first(accounts, a -> a.getIntValue("storeId") == r.getIntValue("storeId") && a.getIntValue("IdentityId") == 1);
                w.put("phone", owner == null ? "" : owner.getString("phone"));
                w.put("amount", r.getBigDecimal("profit"));
                JSONObject card = owner == null ? null : first(bankCards, b -> owner.getString("phone").equals(b.getString("phone")));
                w.put("bankCardcode", card == null ? "" : card.getString("bankCardcode"));
                w.put("bankName", card == null ? "银行卡" : card.getString("bankName"));
                w.put("time", time(now - (p.getIntValue("daysAgo") - 2) * DAY));
                w.put("status", "已到账");
                withdrawals.add(w);
            }
        }
        int i = 0;
        for (JSONObject a : addresses) a.put("consignee_id", String.valueOf(++i));
        i = 0;
        for (JSONObject b : bankCards) {
            b.put("id", ++i);
            b.put("validMoney", "0.01");
        }
        i = 0;
        for (JSONObject r : realNames) r.put("id", ++i);
        for (JSONObject n : news) n.put("time", now - n.getIntValue("daysAgo") * DAY);
        for (JSONObject a : activities) {
            a.put("start", now - a.getIntValue("startDaysAgo") * DAY);
            a.put("end", now + a.getIntValue("endInDays") * DAY);
        }
        for (JSONObject w : wishes) w.put("time", now - w.getIntValue("daysAgo") * DAY);
    }

    private static List<JSONObject> list(JSONObject seed, String name) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = seed.getJSONArray(name);
        if (a != null) for (int i = 0; i < a.size(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    // ---- look-ups ----
    public static JSONObject first(List<JSONObject> list, Predicate<JSONObject> p) {
        for (JSONObject o : list) if (p.test(o)) return o;
        return null;
    }

    public static List<JSONObject> all(List<JSONObject> list, Predicate<JSONObject> p) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : list) if (p.test(o)) out.add(o);
        return out;
    }

    public JSONObject account(String phone) {
        return first(accounts, a -> a.getString("phone").equals(phone));
    }

    public JSONObject store(int id) {
        return first(stores, s -> s.getIntValue("id") == id);
    }

    public JSONObject product(int id) {
        return first(products, p -> p.getIntValue("id") == id);
    }

    public JSONObject sku(JSONObject p, long skuId) {
        JSONArray skus = p.getJSONArray("skus");
        for (int i = 0; skus != null && i < skus.size(); i++)
            if (skus.getJSONObject(i).getLongValue("Id") == skuId) return skus.getJSONObject(i);
        return null;
    }

    /** An order by its number, its sub-order number or its id. */
    public JSONObject order(String no) {
        return first(orders, o -> o.getString("orderNo").equals(no) || o.getString("orderNo_sub").equals(no)
                || o.getString("id").equals(no));
    }

    public JSONObject shelf(int storeId, int productId) {
        return first(shelves, s -> s.getIntValue("storeId") == storeId && s.getIntValue("productId") == productId);
    }

    public static int nextId(List<JSONObject> list, String key) {
        int max = 0;
        for (JSONObject o : list) max = Math.max(max, o.getIntValue(key));
        return max + 1;
    }

    /** A store's counters (visits, shares, broadband) of one day "yyyy-MM-dd", created when missing. */
    public JSONObject visitDay(int storeId, String day) {
        JSONObject v = first(visits, x -> x.getIntValue("storeId") == storeId && x.getString("date").equals(day));
        if (v == null) {
            v = new JSONObject(true);
            v.put("storeId", storeId);
            v.put("date", day);
            v.put("visits", 0);
            v.put("shares", 0);
            v.put("broadband", 0);
            visits.add(v);
        }
        return v;
    }

    public String newToken(JSONObject account) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, account);
        return t;
    }

    /** A picture the server serves as a placeholder PNG, e.g. pic("product/3_300x300"). */
    public String pic(String name) {
        return base + "/pic/" + name + ".png";
    }

    /** A stored picture value as a full URL (uploads are kept as "/upload/…"). */
    public String url(String v) {
        return v == null || v.isEmpty() || v.startsWith("http") ? (v == null ? "" : v) : base + v;
    }

    // ---- orders and earnings ----
    /** A new unpaid order (OrderStatus 1) of the given items [{productId, skuId, qty}]. */
    public JSONObject newOrder(int id, int storeId, String buyer, long t, JSONArray items, JSONObject customer,
                               int payment, int type) {
        JSONObject o = new JSONObject(true);
        String no = new SimpleDateFormat("yyyyMMdd").format(new Date(t)) + String.format("%04d", id);
        o.put("id", id);
        o.put("orderNo", no);
        o.put("orderNo_sub", no + "01");
        o.put("storeId", storeId);
        o.put("buyer", buyer);
        o.put("addtime", time(t));
        o.put("paymentTime", "");
        o.put("OrderStatus", 1);
        o.put("OrderType", type);
        o.put("ReturnStatus", 0);
        o.put("payment", payment);
        JSONArray lines = new JSONArray();
        BigDecimal total = BigDecimal.ZERO, profit = BigDecimal.ZERO;
        for (int i = 0; i < items.size(); i++) {
            JSONObject it = items.getJSONObject(i);
            JSONObject p = product(it.getIntValue("productId"));
            JSONObject sku = sku(p, it.getLongValue("skuId"));
            JSONObject line = new JSONObject(true);
            line.put("productId", p.getIntValue("id"));
            line.put("skuId", sku == null ? 0 : sku.getLongValue("Id"));
            line.put("productName", p.getString("name"));
            line.put("productAttrs", attrs(sku));
            BigDecimal price = it.containsKey("price") ? it.getBigDecimal("price")
                    : money(sku == null ? p.getDoubleValue("price") : sku.getDoubleValue("Price"));
            line.put("productPrice", money(price.doubleValue()));
            line.put("quantity", it.getIntValue("qty"));
            lines.add(line);
            total = total.add(price.multiply(BigDecimal.valueOf(it.getIntValue("qty"))));
            if (price.signum() > 0)
                profit = profit.add(p.getBigDecimal("rebates").multiply(BigDecimal.valueOf(it.getIntValue("qty"))));
        }
        o.put("items", lines);
        o.put("totalPrice", money(total.doubleValue()));
        o.put("profit", money(profit.doubleValue()));
        o.put("integral", 0);
        o.put("BonusPoints", money(0));
        o.put("CouponAmount", money(0));
        o.put("payAmount", money(total.doubleValue()));
        o.put("customer", customer);
        o.put("orderDescription", "");
        o.put("IsReviewed", false);
        o.put("expedited", false);
        return o;
    }

    public static String attrs(JSONObject sku) {
        if (sku == null) return "";
        StringBuilder b = new StringBuilder();
        for (String k : new String[]{"Color", "Unit", "Package"}) {
            String v = sku.getString(k);
            if (v != null && !v.isEmpty()) b.append(b.length() > 0 ? " " : "").append(v);
        }
        return b.toString();
    }

    /** Payment arrived (or nothing was left to pay): status 2, stock, sales, the customer's totals, a pending earning. */
    public void paid(JSONObject o, long t) {
        if (o.getIntValue("OrderStatus") != 1) return;
        o.put("OrderStatus", 2);
        o.put("paymentTime", time(t));
        int qty = 0;
        JSONArray lines = o.getJSONArray("items");
        for (int i = 0; i < lines.size(); i++) {
            JSONObject l = lines.getJSONObject(i);
            JSONObject p = product(l.getIntValue("productId"));
            p.put("sales", p.getIntValue("sales") + l.getIntValue("quantity"));
            p.put("stock", Math.max(0, p.getIntValue("stock") - l.getIntValue("quantity")));
            JSONObject sku = sku(p, l.getLongValue("skuId"));
            if (sku != null) sku.put("Stock", Math.max(0, sku.getIntValue("Stock") - l.getIntValue("quantity")));
            qty += l.getIntValue("quantity");
        }
        JSONObject c = customer(o.getIntValue("storeId"), o.getJSONObject("customer"));
        if (c != null) {
            c.put("totalBuyAmount", c.getIntValue("totalBuyAmount") + qty);
            c.put("totalBuyMoney", money(c.getDoubleValue("totalBuyMoney") + o.getDoubleValue("totalPrice")));
        }
        profits.add(profit(o.getIntValue("storeId"), o, o.getBigDecimal("profit"), "2",
                "订单" + o.getString("orderNo") + "返利", t));
    }

    /** Receipt confirmed: status 4, its earning becomes available. */
    public void complete(JSONObject o) {
        o.put("OrderStatus", 4);
        for (JSONObject r : profits)
            if (o.getString("orderNo").equals(r.getString("order_no")) && "2".equals(r.getString("status")))
                r.put("status", "1");
    }

    /** Refund granted: its earning goes away. */
    public void refunded(JSONObject o) {
        o.put("ReturnStatus", 4);
        profits.removeIf(r -> o.getString("orderNo").equals(r.getString("order_no")));
    }

    public JSONObject profit(int storeId, JSONObject order, BigDecimal amount, String status, String description, long t) {
        JSONObject r = new JSONObject(true);
        r.put("id", nextId(profits, "id"));
        r.put("storeId", storeId);
        r.put("order_no", order == null ? "" : order.getString("orderNo"));
        r.put("order_id", order == null ? "0" : order.getString("id"));
        r.put("profit", amount);
        r.put("status", status);
        r.put("description", description);
        r.put("addTime", time(t));
        r.put("month", new SimpleDateFormat("yyyy-MM").format(new Date(t)));
        return r;
    }

    /** The store's customer with this phone, created from the delivery data when new. */
    public JSONObject customer(int storeId, JSONObject cust) {
        if (cust == null || cust.getString("phoneNumber") == null) return null;
        JSONObject c = first(customers, x -> x.getIntValue("storeId") == storeId
                && cust.getString("phoneNumber").equals(x.getString("phoneNumber")));
        if (c == null) {
            c = new JSONObject(true);
            c.put("id", nextId(customers, "id"));
            c.put("storeId", storeId);
            c.put("phoneNumber", cust.getString("phoneNumber"));
            c.put("integral", "0");
            c.put("totalBuyAmount", 0);
            c.put("totalBuyMoney", money(0));
            customers.add(c);
        }
        c.put("consignee", cust.getString("consignee"));
        c.put("deliveryAddress", cust.getString("deliveryAddress"));
        c.put("buyerRemark", cust.getString("buyerRemark"));
        return c;
    }

    public void addComment(JSONObject o, int score, String text, long t) {
        JSONArray lines = o.getJSONArray("items");
        for (int i = 0; i < lines.size(); i++) {
            JSONObject l = lines.getJSONObject(i);
            JSONObject c = new JSONObject(true);
            c.put("ID", nextId(comments, "ID"));
            c.put("ProductId", l.getIntValue("productId"));
            c.put("ProductName", l.getString("productName"));
            c.put("SubOrderNo", o.getString("orderNo_sub"));
            c.put("Score", score);
            c.put("Comment", text);
            c.put("CreateDate", time(t));
            c.put("CreateDateStr", time(t));
            c.put("TelPhone", o.getJSONObject("customer").getString("phoneNumber"));
            c.put("CreateUserName", o.getJSONObject("customer").getString("consignee"));
            JSONObject owner = first(accounts, a -> a.getIntValue("storeId") == o.getIntValue("storeId") && a.getIntValue("IdentityId") == 1);
            c.put("StoreMasterId", owner == null ? 0 : owner.getIntValue("masterId"));
            c.put("IsDelete", 0);
            comments.add(c);
        }
        o.put("IsReviewed", true);
    }

    // ---- formats ----
    public static BigDecimal money(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP);
    }

    public static String time(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
    }

    public static String day(long t) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(t));
    }
}
