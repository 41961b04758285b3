/*
 * Part of the backend stand-in (backend.ShopServer): /SearchServer/Product/… (stores near the user with their top
 * goods; goods across stores by category, brand or city), the "perfect mobile" list and the search filters.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static backend.ShopServer.ok;
import static backend.ShopServer.page;

final class SearchRoutes {
    private SearchRoutes() {
    }

    /** Kilometres between two points (0 when the caller sent no position). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        if (lat1 == 0 && lng1 == 0) return 0;
        double r = 6371, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return Math.round(r * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 10) / 10.0;
    }

    static int soldOf(Db db, int productId) {
        int n = 0;
        for (JSONObject o : db.orders) {
            if (!StatisticRoutes.sold(o)) continue;
            JSONArray lines = o.getJSONArray("items");
            for (int i = 0; i < lines.size(); i++)
                if (lines.getJSONObject(i).getIntValue("productId") == productId) n += lines.getJSONObject(i).getIntValue("quantity");
        }
        return n;
    }

    /** Percent of perfect scores among a goods' comments (100 when it has none). */
    static int goodRate(Db db, int productId) {
        int all = 0, good = 0;
        for (JSONObject c : db.comments)
            if (c.getIntValue("ProductId") == productId) {
                all++;
                if (c.getIntValue("Score") == 1) good++;
            }
        return all == 0 ? 100 : good * 100 / all;
    }

    static JSONObject storeRow(Req r, JSONObject st, List<JSONObject> goods) {
        int id = st.getIntValue("id");
        JSONObject v = new JSONObject(true);
        v.put("StoreId", String.valueOf(id));
        v.put("StoreName", st.getString("name"));
        v.put("StoreImage", Views.storeLogo(r.db, st));
        v.put("StoreAddress", st.getString("address"));
        v.put("StoreGoodRate", Math.round(StoreRoutes.goodRate(r.db, id) * 100));
        List<JSONObject> sold = StatisticRoutes.sales(r.db, o -> o.getIntValue("storeId") == id);
        v.put("StoreSales", sold.size());
        v.put("StoreOrderAmount", StatisticRoutes.amount(sold));
        v.put("cusServicePhone", st.getIntValue("isShowPhoneNo") == 2 ? "" : st.getString("phone"));
        v.put("distance", distance(r.num("lat", 0), r.num("lng", 0), st.getDoubleValue("lat"), st.getDoubleValue("lng")));
        v.put("lat", st.getString("lat"));
        v.put("lng", st.getString("lng"));
        v.put("JGID", "");
        v.put("productNum", goods.size());
        goods.sort(Comparator.comparingInt((JSONObject p) -> p.getIntValue("sales")).reversed());
        JSONArray top = new JSONArray();
        for (JSONObject p : goods.subList(0, Math.min(3, goods.size()))) {
            JSONObject x = new JSONObject(true);
            x.put("productId", p.getIntValue("id"));
            x.put("productName", p.getString("name"));
            x.put("productPrice", Db.money(p.getDoubleValue("price")).toPlainString());
            x.put("productImage", r.db.pic("product/" + p.getIntValue("id") + "_300x300"));
            x.put("soldNum", soldOf(r.db, p.getIntValue("id")));
            top.add(x);
        }
        v.put("productList", top);
        return v;
    }

    static void register(ShopServer s) {
        s.auth("/SearchServer/Product/LoadStoresAndTopThirdProduct", r -> {
            String kw = r.str("keyword");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject st : r.db.stores) {
                List<JSONObject> goods = new ArrayList<>();
                for (JSONObject x : Db.all(r.db.shelves, y -> y.getIntValue("storeId") == st.getIntValue("id")))
                    goods.add(r.db.product(x.getIntValue("productId")));
                if (goods.isEmpty()) continue;
                if (!kw.isEmpty() && !st.getString("name").contains(kw) && goods.stream().noneMatch(p -> ProductRoutes.matches(p, kw)))
                    continue;
                if (!kw.isEmpty()) goods.removeIf(p -> !ProductRoutes.matches(p, kw) && !st.getString("name").contains(kw));
                rows.add(storeRow(r, st, goods));
            }
            int order = r.integer("orderBy", "2".equals(r.str("searchType")) ? 4 : 3);
            Comparator<JSONObject> c = order == 2 ? Comparator.comparingInt((JSONObject x) -> x.getIntValue("StoreSales")).reversed()
                    : order == 4 ? Comparator.comparingDouble((JSONObject x) -> x.getDoubleValue("StoreGoodRate")).reversed()
                    : Comparator.comparingDouble(x -> x.getDoubleValue("distance"));
            if (order == 3 && "1".equals(r.str("sortType"))) c = c.reversed();
            rows.sort(c);
            return page(rows, r.page(), r.pageSize(10));
        });
        s.auth("/SearchServer/Product/GetProductByList2", r -> {
            int cat = r.integer("categoryId", 0), brand = r.integer("brandId", 0);
            String city = r.str("cityName");
            // productType 15: the phones, the goods under the 手机 category
            int type = "15".equals(r.str("productType")) ? Db.first(r.db.categories, c -> "手机".equals(c.getString("Name"))).getIntValue("Id") : 0;
            List<JSONObject> goods = Db.all(r.db.products, p -> ProductRoutes.inCategory(r.db, p, cat) && ProductRoutes.inCategory(r.db, p, type)
                    && (brand <= 0 || p.getIntValue("brandId") == brand) && (city.isEmpty() || city.contains(p.getString("city"))));
            int order = r.integer("orderBy", 4);
            boolean desc = order == 4 || order == 6 || "1".equals(r.str("sortType"));
            String key = order == 2 ? "price" : order == 5 ? "rebates" : order == 6 ? "superb" : "sales";
            ProductRoutes.sort(goods, key, desc);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject p : goods) {
                JSONObject x = new JSONObject(true);
                x.put("productId", p.getIntValue("id"));
                x.put("productName", p.getString("name"));
                x.put("productImage", r.db.pic("product/" + p.getIntValue("id") + "_300x300"));
                x.put("productPrice", Db.money(p.getDoubleValue("price")).toPlainString());
                x.put("rebates", p.getBigDecimal("rebates").intValue());
                x.put("ProductGoodRate", goodRate(r.db, p.getIntValue("id")));
                x.put("soldNum", soldOf(r.db, p.getIntValue("id")));
                x.put("cityName", p.getString("city"));
                x.put("categoryId", String.valueOf(p.getIntValue("categoryId")));
                x.put("brandId", String.valueOf(p.getIntValue("brandId")));
                rows.add(x);
            }
            JSONObject pg = page(rows, r.page(), r.pageSize(10));
            JSONObject d = new JSONObject(true);
            d.put("productList", pg.get("Data"));
            pg.put("Data", d);
            return pg;
        });
        others(s);
    }

    static void others(ShopServer s) {
        s.auth("/ProdectServer/product/GetPerfectMobileList", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject p : Db.all(r.db.products, p -> ProductRoutes.inCategory(r.db, p, 1))) {
                int id = p.getIntValue("id");
                boolean mine = r.store != null && r.db.shelf(r.storeId(), id) != null;
                JSONObject shelf = mine ? r.db.shelf(r.storeId(), id) : Db.first(r.db.shelves, x -> x.getIntValue("productId") == id);
                JSONObject st = shelf == null ? r.store : r.db.store(shelf.getIntValue("storeId"));
                JSONObject x = new JSONObject(true);
                x.put("id", String.valueOf(id));
                x.put("storeid", st == null ? "0" : st.getString("id"));
                x.put("storename", st == null ? "" : st.getString("name"));
                x.put("storelogo", st == null ? "" : Views.storeLogo(r.db, st));
                x.put("img_url", r.db.pic("product/" + id + "_300x300"));
                x.put("title", p.getString("name"));
                x.put("description", p.getString("description"));
                x.put("sell_price", Db.money(p.getDoubleValue("price")).toPlainString());
                x.put("sort_id", String.valueOf(id));
                x.put("IsInCurrentStore", mine ? 1 : 0);
                x.put("previewUrl", r.db.base + "/h5/product/" + id);
                rows.add(x);
            }
            return page(rows, r.page(), r.pageSize(10));
        });
        s.auth("/ProductServer/Product/SearchBrandList", r -> {
            JSONObject d = new JSONObject(true);
            JSONArray cats = new JSONArray();
            for (JSONObject c : r.db.categories)
                if (c.getIntValue("Pid") == 0) {
                    JSONObject x = new JSONObject(true);
                    x.put("id", c.getIntValue("Id"));
                    x.put("title", c.getString("Name"));
                    cats.add(x);
                }
            d.put("category", cats);
            Set<String> cities = new LinkedHashSet<>();
            for (JSONObject p : r.db.products) cities.add(p.getString("city"));
            d.put("areas", new ArrayList<>(cities));
            JSONArray brands = new JSONArray();
            for (JSONObject b : r.db.brands) {
                JSONObject x = new JSONObject(true);
                x.put("id", b.getIntValue("BrandId"));
                x.put("appid", 1);
                x.put("brandname", b.getString("BrandName"));
                x.put("aliasname", b.getString("BrandName"));
                x.put("logo", r.db.pic("brand/" + b.getIntValue("BrandId") + "_120x60"));
                x.put("jgid", b.getIntValue("jgid"));
                x.put("sort_id", b.getIntValue("BrandId"));
                x.put("isshow", 1);
                x.put("is_delete", 0);
                x.put("pinyin", "");
                x.put("createtime", Db.day(System.currentTimeMillis() - 90 * Db.DAY));
                brands.add(x);
            }
            d.put("hotBrands", brands);
            JSONArray bannar = new JSONArray();
            for (int i = 1; i <= r.db.banners.size(); i++) bannar.add(r.db.pic("banner/" + i + "_720x300"));
            d.put("bannar", bannar);
            List<JSONObject> hot = new ArrayList<>(r.db.products);
            hot.sort(Comparator.comparingInt((JSONObject p) -> p.getIntValue("sales")).reversed());
            JSONArray names = new JSONArray();
            for (JSONObject p : hot.subList(0, Math.min(5, hot.size()))) names.add(p.getString("name"));
            d.put("hotProducts", names);
            return ok(d);
        });
    }
}
