/*
 * Part of the backend stand-in (backend.ShopServer): /ProductServer/Product/… and /ProductHandle/… — categories,
 * brands, suppliers, the goods lists and detail, the store shelves (add to my shop, take off, recommend), praise.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static backend.ShopServer.fail;
import static backend.ShopServer.ok;
import static backend.ShopServer.page;

final class ProductRoutes {
    private ProductRoutes() {
    }

    /** Sorts goods by one of price, sales, stock, rebates, added, superb, or the shelf/default order ("" or null). */
    static void sort(List<JSONObject> goods, String key, boolean desc) {
        if (key == null || key.isEmpty()) return;
        Comparator<JSONObject> c;
        switch (key) {
            case "added":
                c = Comparator.comparing(p -> p.getString("addedTime"));
                break;
            default:
                c = Comparator.comparingDouble(p -> p.getDoubleValue(key));
        }
        goods.sort(desc ? c.reversed() : c);
    }

    /** True when the goods is in this category or one of its sub-categories. */
    static boolean inCategory(Db db, JSONObject p, int categoryId) {
        if (categoryId <= 0) return true;
        int c = p.getIntValue("categoryId");
        if (c == categoryId) return true;
        JSONObject cat = Db.first(db.categories, x -> x.getIntValue("Id") == c);
        return cat != null && cat.getIntValue("Pid") == categoryId;
    }

    static boolean matches(JSONObject p, String keyword) {
        return keyword == null || keyword.isEmpty() || p.getString("name").toLowerCase().contains(keyword.toLowerCase())
                || p.getString("description").contains(keyword);
    }

    static List<JSONObject> cards(Db db, List<JSONObject> goods, JSONObject store) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : goods) out.add(Views.card(db, p, store));
        return out;
    }

    /** The goods sorted the way the request's sort code says, using the given code → key table. */
    static List<JSONObject> select(Req r, Predicate<JSONObject> filter, String sortParam, String[] keys) {
        List<JSONObject> goods = Db.all(r.db.products, filter);
        int code = r.integer(sortParam, 0);
        String key = code >= 0 && code < keys.length ? keys[code] : "";
        // "sequence": "1" ascending, anything else descending
        sort(goods, key, !"1".equals(r.str("sequence")));
        return goods;
    }

    static void register(ShopServer s) {
        catalogue(s);
        lists(s);
        shelves(s);
    }

    static JSONObject categoryView(Db db, JSONObject c) {
        JSONObject v = new JSONObject(true);
        v.put("Id", c.getIntValue("Id"));
        v.put("Pid", c.getIntValue("Pid"));
        v.put("Name", c.getString("Name"));
        v.put("Desc", c.getString("Desc"));
        v.put("ImgUrl", db.pic("category/" + c.getIntValue("Id") + "_160x160"));
        return v;
    }

    static void catalogue(ShopServer s) {
        s.open("/ProductServer/Product/GetCategory", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject c : r.db.categories) {
                if (c.getIntValue("Pid") != 0) continue;
                JSONObject v = categoryView(r.db, c);
                JSONArray childs = new JSONArray();
                List<Integer> ids = new ArrayList<>();
                ids.add(c.getIntValue("Id"));
                for (JSONObject x : r.db.categories)
                    if (x.getIntValue("Pid") == c.getIntValue("Id")) {
                        childs.add(categoryView(r.db, x));
                        ids.add(x.getIntValue("Id"));
                    }
                v.put("Childs", childs);
                JSONArray brands = new JSONArray();
                for (JSONObject b : r.db.brands) {
                    JSONArray cats = b.getJSONArray("categoryIds");
                    if (ids.stream().anyMatch(cats::contains)) {
                        JSONObject bv = new JSONObject(true);
                        bv.put("BrandId", b.getIntValue("BrandId"));
                        bv.put("BrandName", b.getString("BrandName"));
                        brands.add(bv);
                    }
                }
                v.put("Brands", brands);
                out.add(v);
            }
            return ok(out);
        });
        s.open("/ProductServer/Product/GetBrandCategory", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject b : r.db.brands) {
                JSONObject v = new JSONObject(true);
                v.put("BrandId", b.getIntValue("BrandId"));
                v.put("BrandName", b.getString("BrandName"));
                JSONArray cats = new JSONArray();
                for (Object id : b.getJSONArray("categoryIds")) {
                    JSONObject c = Db.first(r.db.categories, x -> x.getIntValue("Id") == (Integer) id);
                    JSONObject cv = new JSONObject(true);
                    cv.put("Id", c.getIntValue("Id"));
                    cv.put("Name", c.getString("Name"));
                    cats.add(cv);
                }
                v.put("Categorys", cats);
                out.add(v);
            }
            return ok(out);
        });
        s.auth("/ProductServer/Product/GetSupplierList", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject x : r.db.suppliers) {
                JSONObject v = new JSONObject(true);
                v.put("Jgid", x.getIntValue("Jgid"));
                v.put("Name", x.getString("Name"));
                out.add(v);
            }
            return ok(out);
        });
        s.open("/ProductServer/Product/GetProductById", r -> {
            JSONObject p = r.db.product(r.integer("id", -1));
            return p == null ? fail(1040, "商品不存在或已下架") : ok(Views.detail(r.db, p, r.store));
        });
        s.auth("/ProductServer/Product/GetSpecialContentByProductId", r -> {
            JSONObject p = r.db.product(r.integer("productId", -1));
            return p == null ? fail(1040, "商品不存在或已下架")
                    : ok(p.getString("name") + "：" + p.getString("description") + "，仅售" + Db.money(p.getDoubleValue("price")) + "元");
        });
        s.auth("/ProductServer/Product/AddPraise", r -> {
            JSONObject p = r.db.product(r.integer("productid", -1));
            if (p == null) return fail(1040, "商品不存在或已下架");
            JSONArray by = p.getJSONArray("praisedBy");
            if (by == null) p.put("praisedBy", by = new JSONArray());
            if (by.contains(r.phone())) return fail(1041, "您已经赞过了");
            by.add(r.phone());
            p.put("superb", p.getIntValue("superb") + 1);
            return ok("点赞成功", p.getIntValue("superb"));
        });
    }

    static final String[] BY_LIST = {"", "", "price", "sales", "rebates", "stock", "superb"};
    static final String[] BY_SEARCH = {"", "", "price", "sales", "rebates", "stock"};
    static final String[] BY_STORE = {"", "", "sales", "stock", "", "", "added", "price", "rebates", ""};
    static final String[] BY_LIBRARY = {"", "stock", "rebates", "price", "sales"};

    static boolean hot(Req r, JSONObject p) {
        int h = r.integer("is_hot", 0);
        return h <= 0 || p.getIntValue("isHot") == h;
    }

    static void lists(ShopServer s) {
        s.open("/ProductServer/Product/TodayRecommed", r -> {
            List<JSONObject> goods = Db.all(r.db.products, p -> p.getIntValue("recommend") == 1);
            sort(goods, "added", true);
            return page(cards(r.db, goods, r.store), r.page(), r.pageSize(10));
        });
        s.open("/ProductServer/Product/GetProductByList", r -> {
            int cat = r.integer("categoryId", 0), brand = r.integer("brandid", 0);
            List<JSONObject> goods = select(r, p -> inCategory(r.db, p, cat) && (brand <= 0 || p.getIntValue("brandId") == brand)
                    && hot(r, p), "sortid", BY_LIST);
            return page(cards(r.db, goods, r.store), r.page(), r.pageSize(10));
        });
        s.auth("/ProductServer/Product/SearchWithAllProducts", r -> {
            List<JSONObject> goods = select(r, p -> matches(p, r.str("keyword")) && hot(r, p), "sort", BY_SEARCH);
            return page(cards(r.db, goods, r.store), r.page(), r.pageSize(10));
        });
        s.auth("/ProductServer/Product/GetStoreProductList", r -> {
            int storeId = r.integer("storeid", r.storeId());
            JSONObject st = r.db.store(storeId);
            if (st == null) return fail(1015, "店铺不存在");
            int cat = r.integer("categoryId", 0), sup = r.integer("gysid", 0);
            boolean red = "1".equals(r.str("is_red"));
            List<JSONObject> shelf = Db.all(r.db.shelves, x -> x.getIntValue("storeId") == storeId && (!red || x.getIntValue("is_red") == 1));
            List<JSONObject> goods = new ArrayList<>();
            for (JSONObject x : shelf) {
                JSONObject p = r.db.product(x.getIntValue("productId"));
                if (inCategory(r.db, p, cat) && hot(r, p) && matches(p, r.str("keywords")) && (sup <= 0 || p.getIntValue("jgid") == sup))
                    goods.add(p);
            }
            int code = r.integer("sort", 0);
            sort(goods, code >= 0 && code < BY_STORE.length ? BY_STORE[code] : "", !"1".equals(r.str("sequence")));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject p : goods) {
                JSONObject c = Views.card(r.db, p, r.store);
                c.put("storeid", storeId);
                c.put("storeId", storeId);
                c.put("is_red", r.db.shelf(storeId, p.getIntValue("id")).getIntValue("is_red"));
                c.put("IsOnShelf", r.db.shelf(r.storeId(), p.getIntValue("id")) != null); // on the caller's own shelf
                out.add(c);
            }
            return page(out, r.page(), r.pageSize(10));
        });
        s.auth("/ProductServer/Product/GetProductLibrary", r -> {
            int brand = r.integer("jgid", 0), cat = r.integer("catalogueid", 0), sup = r.integer("gysid", 0);
            List<JSONObject> goods = select(r, p -> (brand <= 0 || p.getIntValue("brandId") == brand) && inCategory(r.db, p, cat)
                    && (sup <= 0 || p.getIntValue("jgid") == sup) && matches(p, r.str("keywords")) && hot(r, p), "sort", BY_LIBRARY);
            return page(cards(r.db, goods, r.store), r.page(), r.pageSize(10));
        });
    }

    static List<Integer> ids(String s) {
        List<Integer> out = new ArrayList<>();
        for (String x : s.split(","))
            if (x.trim().matches("\\d+")) out.add(Integer.parseInt(x.trim()));
        return out;
    }

    static void shelves(ShopServer s) {
        s.auth("/ProductServer/Product/AddProducts", r -> {
            if (r.store == null) return fail(1015, "您还没有店铺，请先开店");
            List<Integer> ids = ids(r.str("productIds"));
            if (ids.isEmpty()) return fail(1040, "请选择商品");
            int added = 0;
            for (int id : ids) {
                if (r.db.product(id) == null) return fail(1040, "商品不存在或已下架");
                if (r.db.shelf(r.storeId(), id) == null) {
                    JSONObject x = new JSONObject(true);
                    x.put("storeId", r.storeId());
                    x.put("productId", id);
                    x.put("is_red", 0);
                    r.db.shelves.add(x);
                    added++;
                }
            }
            return added == 0 ? fail(1042, "商品已在您的店铺中") : ok("上架成功", added);
        });
        s.auth("/ProductServer/Product/AddProductsFromStore", r -> {
            if (r.store == null || r.integer("TargetStoreId", r.storeId()) != r.storeId()) return fail(1015, "只能添加到自己的店铺");
            int source = r.integer("SourceStoreId", -1);
            if (r.db.store(source) == null) return fail(1015, "店铺不存在");
            if (source == r.storeId()) return fail(1042, "不能添加自己店铺的商品");
            int added = 0;
            for (JSONObject x : Db.all(r.db.shelves, y -> y.getIntValue("storeId") == source))
                if (r.db.shelf(r.storeId(), x.getIntValue("productId")) == null) {
                    JSONObject n = new JSONObject(true);
                    n.put("storeId", r.storeId());
                    n.put("productId", x.getIntValue("productId"));
                    n.put("is_red", 0);
                    r.db.shelves.add(n);
                    added++;
                }
            return added == 0 ? fail(1042, "该店铺的商品已全部在您的店铺中") : ok("成功添加" + added + "件商品到您的店铺", added);
        });
        s.auth("/ProductServer/Product/DeleteProduct", r -> {
            if (r.store == null) return fail(1015, "您还没有店铺");
            List<Integer> ids = ids(r.str("productIds"));
            int removed = 0;
            for (int id : ids) {
                JSONObject x = r.db.shelf(r.storeId(), id);
                if (x != null) {
                    r.db.shelves.remove(x);
                    removed++;
                }
            }
            return removed == 0 ? fail(1043, "商品不在您的店铺中") : ok("下架成功", removed);
        });
        s.auth("/ProductServer/ProductHandle/Recommend", r -> {
            JSONObject x = r.store == null ? null : r.db.shelf(r.storeId(), r.integer("id", -1));
            if (x == null) return fail(1043, "商品不在您的店铺中");
            x.put("is_red", x.getIntValue("is_red") == 1 ? 0 : 1);
            return ok(x.getIntValue("is_red") == 1 ? "已设为推荐" : "已取消推荐", x.getIntValue("is_red"));
        });
    }
}
