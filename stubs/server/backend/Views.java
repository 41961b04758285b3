/*
 * Part of the backend stand-in (backend.ShopServer): the JSON shapes several routes share — a goods card, a goods'
 * detail, the login data, an order in a list and in detail — with the field names and types the app reads.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the JSON objects the backend routes return: goods cards and details with their SKU lists,
 * the login data with per-month earnings, order rows and order details, and the payment
 * parameters. Each builder reads the raw record it is given and looks up related records, image
 * URLs and the base address through the Db passed in. In this stub, fields such as the store
 * level, the shipping rate and the WeChat Pay fields are fixed or made up rather than drawn from
 * real accounts.
 */
final class Views {
    private Views() {
    }

    static final String[][] SKU_DIMS = {{"Unit", "版本"}, {"Color", "颜色"}, {"Package", "套餐"}};

    /** A goods in a list, as the lists' beans read it; flage = 1 when it is on the shelf of `store`. */
    static JSONObject card(Db db, JSONObject p, JSONObject store) {
        int id = p.getIntValue("id");
        JSONObject c = new JSONObject(true);
        c.put("id", id);
        c.put("productName", p.getString("name"));
        c.put("productDescription", p.getString("description"));
        c.put("productPrice", Db.money(p.getDoubleValue("price")));
        c.put("marketPrice", Db.money(p.getDoubleValue("marketPrice")));
        c.put("rebates", Db.money(p.getDoubleValue("rebates")));
        c.put("stock", p.getIntValue("stock"));
        c.put("sales", p.getIntValue("sales"));
        c.put("addedTime", p.getString("addedTime"));
        c.put("productImage", db.pic("product/" + id + "_688x320"));
        c.put("productImage_300_300", db.pic("product/" + id + "_300x300"));
        c.put("productImage_688_320", db.pic("product/" + id + "_688x320"));
        c.put("productImage_720_470", db.pic("product/" + id + "_720x470"));
        c.put("previewUrl", db.base + "/h5/product/" + id);
        c.put("url", db.base + "/h5/product/" + id);
        c.put("ActivityShareUrl", db.base + "/h5/product/" + id);
        c.put("flage", store != null && db.shelf(store.getIntValue("id"), id) != null ? 1 : 0);
        c.put("is_hot", p.getIntValue("isHot"));
        c.put("Superb", p.getIntValue("superb"));
        c.put("superb", p.getIntValue("superb"));
        c.put("virtual_type", p.getIntValue("virtualType"));
        c.put("storeid", store == null ? 0 : store.getIntValue("id"));
        c.put("storeId", store == null ? 0 : store.getIntValue("id"));
        c.put("categoryId", p.getIntValue("categoryId"));
        JSONObject cat = Db.first(db.categories, x -> x.getIntValue("Id") == p.getIntValue("categoryId"));
        c.put("categoryName", cat == null ? "" : cat.getString("Name"));
        JSONObject sup = Db.first(db.suppliers, x -> x.getIntValue("Jgid") == p.getIntValue("jgid"));
        c.put("JgName", sup == null ? "" : sup.getString("Name"));
        c.put("PriceRange", priceRange(p));
        return c;
    }

    static String priceRange(JSONObject p) {
        JSONArray skus = p.getJSONArray("skus");
        if (skus == null || skus.isEmpty()) return Db.money(p.getDoubleValue("price")).toPlainString();
        double lo = Double.MAX_VALUE, hi = 0;
        for (int i = 0; i < skus.size(); i++) {
            lo = Math.min(lo, skus.getJSONObject(i).getDoubleValue("Price"));
            hi = Math.max(hi, skus.getJSONObject(i).getDoubleValue("Price"));
        }
        return lo == hi ? Db.money(lo).toPlainString() : Db.money(lo) + "-" + Db.money(hi);
    }

    /** A goods' detail (GetProductById), as GoodsDetailActivity and ChooseInfoDialog read it. */
    static JSONObject detail(Db db, JSONObject p, JSONObject store) {
        int id = p.getIntValue("id");
        JSONObject d = new JSONObject(true);
        d.put("Id", id);
        d.put("ProductName", p.getString("name"));
        d.put("Description", p.getString("description"));
        d.put("SellPrice", Db.money(p.getDoubleValue("price")));
        d.put("MarketPrice", Db.money(p.getDoubleValue("marketPrice")));
        d.put("CostPrice", p.getIntValue("costPrice"));
        d.put("Stock", p.getIntValue("stock"));
        d.put("Sales", p.getIntValue("sales"));
        d.put("Superb", p.getIntValue("superb"));
        d.put("Rebates", Db.money(p.getDoubleValue("rebates")));
        d.put("ReturnMoney7day", p.getIntValue("returnMoney7day"));
        d.put("virtual_type", p.getIntValue("virtualType"));
        d.put("IsVirtualProduct", p.getIntValue("virtualType") == 11 ? 1 : 0);
        d.put("Is_Hot", p.getIntValue("isHot"));
        d.put("goods_no", p.getString("goodsNo"));
        d.put("Groups", p.getString("groups"));
        d.put("IsAdded", store != null && db.shelf(store.getIntValue("id"), id) != null ? 1 : 0);
        d.put("Url", db.base + "/h5/product/" + id);
        d.put("Image_300_300", db.pic("product/" + id + "_300x300"));
        JSONArray albums = new JSONArray();
        for (int i = 1; i <= 3; i++) {
            JSONObject a = new JSONObject(true);
            a.put("original_path", db.pic("product/" + id + "_album" + i + "_640x640"));
            albums.add(a);
        }
        d.put("Albums", albums);
        JSONArray gifts = new JSONArray();
        JSONArray g = p.getJSONArray("gifts");
        for (int i = 0; g != null && i < g.size(); i++) {
            JSONObject gp = db.product(g.getIntValue(i));
            JSONObject x = new JSONObject(true);
            x.put("Id", gp.getIntValue("id"));
            x.put("ProductName", gp.getString("name"));
            x.put("ImageUrl", db.pic("product/" + gp.getIntValue("id") + "_300x300"));
            x.put("SellPrice", Db.money(0));
            gifts.add(x);
        }
        d.put("Gifts", gifts);
        d.put("Skus", skus(db, p));
        return d;
    }

    /** The goods' SKUs with Unit/Color/Package ids (0 = the goods has no such choice), titles and base titles. */
    static JSONArray skus(Db db, JSONObject p) {
        JSONArray out = new JSONArray();
        JSONArray skus = p.getJSONArray("skus");
        Map<String, List<String>> values = new LinkedHashMap<>();
        for (String[] dim : SKU_DIMS) values.put(dim[0], new ArrayList<>());
        for (int i = 0; skus != null && i < skus.size(); i++)
            for (String[] dim : SKU_DIMS) {
                String v = skus.getJSONObject(i).getString(dim[0]);
                if (v != null && !v.isEmpty() && !values.get(dim[0]).contains(v)) values.get(dim[0]).add(v);
            }
        for (int i = 0; skus != null && i < skus.size(); i++) {
            JSONObject s = skus.getJSONObject(i);
            JSONObject x = new JSONObject(true);
            x.put("Id", s.getLongValue("Id"));
            x.put("Price", Db.money(s.getDoubleValue("Price")));
            x.put("Stock", s.getIntValue("Stock"));
            x.put("Sku_Img", db.pic("product/" + p.getIntValue("id") + "_sku" + s.getLongValue("Id") + "_300x300"));
            for (String[] dim : SKU_DIMS) {
                String v = s.getString(dim[0]);
                boolean has = v != null && !v.isEmpty();
                x.put(dim[0] + "_Id", has ? String.valueOf(values.get(dim[0]).indexOf(v) + 1) : "0");
                x.put(dim[0] + "_Title", has ? v : "");
                x.put(dim[0] + "_Basetitle", has ? dim[1] : "");
            }
            out.add(x);
        }
        return out;
    }

    // ---- accounts and stores ----

    static String storeLogo(Db db, JSONObject s) {
        String logo = s.getString("logo");
        return logo == null || logo.isEmpty() ? db.pic("store/" + s.getIntValue("id") + "_logo_128x128") : db.url(logo);
    }

    /** VerifyAccount's Data: the store fields (id "" when the account has no shop yet), counts, earnings, token. */
    static JSONObject login(Db db, JSONObject a, String token) {
        JSONObject s = db.store(a.getIntValue("storeId"));
        JSONObject d = new JSONObject(true);
        d.put("id", s == null ? "" : s.getString("id"));
        d.put("storeName", s == null ? "" : s.getString("name"));
        d.put("storeUrl", s == null ? "" : db.base + "/h5/store/" + s.getIntValue("id"));
        d.put("storeLogo", s == null ? "" : storeLogo(db, s));
        d.put("storeMasterId", a.getIntValue("masterId"));
        d.put("storeMasterGuid", "SM" + a.getIntValue("masterId"));
        d.put("IdentityId", a.getIntValue("IdentityId"));
        d.put("IsDirectSaler", a.getString("IsDirectSaler"));
        d.put("ShareRebate", a.getString("ShareRebate"));
        d.put("jpushid", a.getString("phone"));
        d.put("jpushGroupId", s == null ? "" : "store" + s.getIntValue("id"));
        d.put("token", token);
        int sid = s == null ? -1 : s.getIntValue("id");
        d.put("myOrder", String.valueOf(Db.all(db.orders, o -> o.getIntValue("storeId") == sid).size()));
        d.put("storesNumber", String.valueOf(Db.all(db.shelves, x -> x.getIntValue("storeId") == sid).size()));
        d.put("weixinNum", s == null ? "" : s.getString("weixinNum"));
        d.put("otherContacts", s == null ? "" : s.getString("otherContacts"));
        d.put("address", s == null ? "" : s.getString("address"));
        d.put("operatingTime", s == null ? 0 : s.getIntValue("operatingTime"));
        d.put("isShowPhoneNo", s == null ? 1 : s.getIntValue("isShowPhoneNo"));
        d.put("themeId", s == null ? 1 : s.getIntValue("themeId"));
        d.put("Status", 1);
        d.put("levelName", "普通店铺");
        d.put("levelNo", 1);
        List<JSONObject> mine = Db.all(db.profits, r -> r.getIntValue("storeId") == sid);
        BigDecimal total = BigDecimal.ZERO;
        for (JSONObject r : mine) total = total.add(r.getBigDecimal("profit"));
        d.put("profit", Db.money(total.doubleValue()));
        d.put("monthSummary", monthSummary(mine));
        BigDecimal sales = BigDecimal.ZERO;
        for (JSONObject o : db.orders)
            if (o.getIntValue("storeId") == sid && o.getIntValue("OrderStatus") >= 2 && o.getIntValue("ReturnStatus") != 4)
                sales = sales.add(o.getBigDecimal("totalPrice"));
        d.put("saleAmount", Db.money(sales.doubleValue()));
        d.put("total", mine.size());
        return d;
    }

    /** Earnings per month, newest first: monthProfit (earned), monthUseProfit (withdrawn), monthIntegral. */
    static JSONArray monthSummary(List<JSONObject> profits) {
        Map<String, BigDecimal[]> months = new LinkedHashMap<>();
        List<JSONObject> sorted = new ArrayList<>(profits);
        sorted.sort(Comparator.comparing((JSONObject r) -> r.getString("addTime")).reversed());
        for (JSONObject r : sorted) {
            BigDecimal[] m = months.computeIfAbsent(r.getString("month"), k -> new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO});
            m[0] = m[0].add(r.getBigDecimal("profit"));
            if ("3".equals(r.getString("status"))) m[1] = m[1].add(r.getBigDecimal("profit"));
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<String, BigDecimal[]> e : months.entrySet()) {
            JSONObject m = new JSONObject(true);
            m.put("month", e.getKey());
            m.put("monthProfit", Db.money(e.getValue()[0].doubleValue()));
            m.put("monthUseProfit", Db.money(e.getValue()[1].doubleValue()));
            m.put("monthIntegral", 0);
            out.add(m);
        }
        return out;
    }

    // ---- orders ----

    static String statusName(JSONObject o) {
        switch (o.getIntValue("OrderStatus")) {
            case 1:
                return "待付款";
            case 2:
                return "待发货";
            case 3:
                return "已发货";
            case 4:
                return "已完成";
            default:
                int r = o.getIntValue("ReturnStatus");
                return r == 4 ? "退款成功" : r == 5 ? "不予退款" : "退款中";
        }
    }

    static boolean canRefund(Db db, JSONObject o) {
        int st = o.getIntValue("OrderStatus");
        if (o.getIntValue("ReturnStatus") != 0 || st < 2 || st > 4) return false;
        if (st == 4 && o.getString("addtime").compareTo(Db.time(System.currentTimeMillis() - 7 * Db.DAY)) < 0) return false;
        JSONArray lines = o.getJSONArray("items");
        for (int i = 0; i < lines.size(); i++)
            if (db.product(lines.getJSONObject(i).getIntValue("productId")).getIntValue("returnMoney7day") == 0) return false;
        return true;
    }

    /** An order in GainOrderList (MyOrderBean.OrderDataBean): the first goods line stands for the order. */
    static JSONObject orderRow(Db db, JSONObject o) {
        JSONObject first = o.getJSONArray("items").getJSONObject(0);
        JSONObject c = o.getJSONObject("customer");
        int pid = first.getIntValue("productId");
        JSONObject r = new JSONObject(true);
        r.put("id", o.getString("id"));
        r.put("orderNo", o.getString("orderNo"));
        r.put("orderNo_sub", o.getString("orderNo_sub"));
        r.put("addtime", o.getString("addtime"));
        r.put("OrderStatus", o.getIntValue("OrderStatus"));
        r.put("OrderType", o.getIntValue("OrderType"));
        r.put("ReturnStatus", o.getIntValue("ReturnStatus"));
        r.put("storeId", o.getIntValue("storeId"));
        r.put("product", first.getString("productName"));
        r.put("productImage", db.pic("product/" + pid + "_300x300"));
        r.put("productImage_300_300", db.pic("product/" + pid + "_300x300"));
        r.put("productImage_688_320", db.pic("product/" + pid + "_688x320"));
        r.put("productImage_720_470", db.pic("product/" + pid + "_720x470"));
        r.put("productPrice", first.getBigDecimal("productPrice"));
        r.put("productAttrs", first.getString("productAttrs"));
        int qty = 0;
        for (int i = 0; i < o.getJSONArray("items").size(); i++) qty += o.getJSONArray("items").getJSONObject(i).getIntValue("quantity");
        r.put("quantity", qty);
        r.put("order_amount", o.getBigDecimal("totalPrice"));
        r.put("payurl", db.base + "/h5/pay/" + o.getString("orderNo"));
        r.put("consignee", c.getString("consignee"));
        r.put("phoneNumber", c.getString("phoneNumber"));
        r.put("deliveryAddress", c.getString("deliveryAddress"));
        r.put("IsReviewed", o.getBooleanValue("IsReviewed"));
        r.put("paymentid", o.getIntValue("payment"));
        r.put("orderStatusUrl", db.base + "/h5/logistics/" + o.getString("orderNo"));
        r.put("OrderDetailH5Url", db.base + "/h5/order/" + o.getString("orderNo"));
        return r;
    }

    /** GainOrder's Data (OrderInfoBean). */
    static JSONObject orderDetail(Db db, JSONObject o) {
        JSONObject d = new JSONObject(true);
        d.put("id", o.getLongValue("id"));
        d.put("orderNo", o.getString("orderNo"));
        d.put("orderNo_sub", o.getString("orderNo_sub"));
        d.put("storeid", o.getIntValue("storeId"));
        d.put("orderStatusName", statusName(o));
        d.put("OrderStatus", o.getIntValue("OrderStatus"));
        d.put("OrderType", o.getIntValue("OrderType"));
        d.put("ReturnStatus", o.getIntValue("ReturnStatus"));
        d.put("IsCanRefund", canRefund(db, o));
        d.put("IsReviewed", o.getBooleanValue("IsReviewed"));
        d.put("customer", o.getJSONObject("customer"));
        JSONArray list = new JSONArray();
        JSONArray lines = o.getJSONArray("items");
        for (int i = 0; i < lines.size(); i++) {
            JSONObject l = lines.getJSONObject(i);
            int pid = l.getIntValue("productId");
            JSONObject x = new JSONObject(true);
            x.put("id", pid);
            x.put("productName", l.getString("productName"));
            x.put("productAttrs", l.getString("productAttrs"));
            x.put("productPrice", l.getBigDecimal("productPrice"));
            x.put("quantity", l.getIntValue("quantity"));
            x.put("productImage", db.pic("product/" + pid + "_300x300"));
            x.put("productImage_300_300", db.pic("product/" + pid + "_300x300"));
            x.put("previewUrl", db.base + "/h5/product/" + pid);
            list.add(x);
        }
        d.put("productList", list);
        d.put("totalPrice", o.getBigDecimal("totalPrice"));
        d.put("ProductTotalAmount", o.getBigDecimal("totalPrice"));
        d.put("RealAmount", o.getBigDecimal("payAmount"));
        d.put("profit", o.getBigDecimal("profit"));
        d.put("integral", o.getIntValue("integral"));
        d.put("BonusPoints", o.getBigDecimal("BonusPoints"));
        d.put("CouponAmount", o.getBigDecimal("CouponAmount"));
        d.put("shippingRates", Db.money(0));
        d.put("orderedTime", o.getString("addtime"));
        d.put("paymentTime", o.getString("paymentTime"));
        d.put("orderDescription", o.getString("orderDescription"));
        d.put("orderStatusUrl", db.base + "/h5/logistics/" + o.getString("orderNo"));
        d.put("Payurl", db.base + "/h5/pay/" + o.getString("orderNo"));
        return d;
    }

    /** What the app hands to the payment stand-in (PayResultBean.DataBean; payAmount in fen). */
    static JSONObject payInfo(Db db, JSONObject o, int payment) {
        long fen = o.getBigDecimal("payAmount").movePointRight(2).longValue();
        JSONObject c = o.getJSONObject("customer");
        JSONObject d = new JSONObject(true);
        d.put("status", 1000);
        d.put("payOrdeNo", o.getString("orderNo"));
        d.put("payTitle", o.getJSONArray("items").getJSONObject(0).getString("productName"));
        d.put("payAmount", fen);
        d.put("payReamrk", "订单" + o.getString("orderNo"));
        d.put("payment", payment);
        d.put("tn", payment == 97 ? "TN" + o.getString("orderNo") + fen : "");
        d.put("frontUrl", db.base + "/h5/pay/" + o.getString("orderNo"));
        d.put("backUrl", db.base + "/PayServer/Pay/PayCallBack");
        d.put("Content", "out_trade_no=" + o.getString("orderNo") + "&total_fee=" + Db.money(fen / 100.0) + "&subject="
                + o.getJSONArray("items").getJSONObject(0).getString("productName"));
        JSONObject wx = new JSONObject(true);
        wx.put("appid", "YOUR_WX_APP_ID");
        wx.put("partnerid", "1000000001");
        wx.put("prepayid", "wx" + o.getString("orderNo"));
        wx.put("noncestr", Long.toHexString(o.getString("orderNo").hashCode() & 0xffffffffL));
        wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        wx.put("package", "Sign=WXPay");
        // The sign here is the hex of the Java hash of the other fields' JSON text. WeChat Pay's
        // app-payment signature is instead an MD5 or HMAC-SHA256 over the sorted parameters and
        // the merchant key.
        wx.put("sign", Integer.toHexString(wx.toJSONString().hashCode()).toUpperCase());
        d.put("ExtendData", payment == 16 ? wx.toJSONString() : "");
        d.put("mobile", c.getString("phoneNumber"));
        d.put("address", c.getString("deliveryAddress"));
        d.put("buyerName", c.getString("consignee"));
        return d;
    }
}
