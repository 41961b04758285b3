/*
 * Part of the backend stand-in (backend.ShopServer): /ProductServer/ShopCart/… — each account's cart; a goods
 * brings its gifts along as type-2 rows (parentid = the goods row's cart id).
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import static backend.ShopServer.fail;
import static backend.ShopServer.ok;

final class CartRoutes {
    private CartRoutes() {
    }

    static List<JSONObject> mine(Req r) {
        return Db.all(r.db.carts, c -> r.phone().equals(c.getString("phone")));
    }

    /** A cart row as ShoppingCartActivity reads it (numbers the app parses from text are sent as text). */
    static JSONObject row(Db db, JSONObject c) {
        JSONObject p = db.product(c.getIntValue("productId"));
        JSONObject sku = null;
        JSONArray skus = Views.skus(db, p);
        for (int i = 0; i < skus.size(); i++)
            if (skus.getJSONObject(i).getLongValue("Id") == c.getLongValue("skuId")) sku = skus.getJSONObject(i);
        boolean gift = c.getIntValue("type") == 2;
        JSONObject v = new JSONObject(true);
        v.put("id", c.getLongValue("id"));
        v.put("type", String.valueOf(c.getIntValue("type")));
        v.put("goodsid", p.getLongValue("id"));
        v.put("parentid", String.valueOf(c.getLongValue("parentId")));
        v.put("img_url", db.pic("product/" + p.getIntValue("id") + "_300x300"));
        v.put("title", p.getString("name"));
        v.put("goodsnum", String.valueOf(c.getIntValue("qty")));
        v.put("skuid", c.getLongValue("skuId"));
        v.put("storeid", c.getLongValue("storeId"));
        v.put("currentPrice", gift ? "0.00" : (sku == null ? Db.money(p.getDoubleValue("price")) : sku.getBigDecimal("Price")).toPlainString());
        for (String[] dim : Views.SKU_DIMS) {
            String d = dim[0].toLowerCase();
            v.put(d + "_title", sku == null ? "" : sku.getString(dim[0] + "_Title"));
            v.put(d + "_basetitle", sku == null ? "" : sku.getString(dim[0] + "_Basetitle"));
            v.put(d + "_id", sku == null ? "0" : sku.getString(dim[0] + "_Id"));
        }
        v.put("virtual_type", p.getIntValue("virtualType"));
        v.put("goods_no", p.getString("goodsNo"));
        return v;
    }

    /** {CartList: goods rows first (in the order added), then the gift rows}, or "" for an empty cart. */
    static Object cart(Req r) {
        List<JSONObject> mine = mine(r);
        if (mine.isEmpty()) return "";
        JSONArray list = new JSONArray();
        for (JSONObject c : mine) if (c.getIntValue("type") == 1) list.add(row(r.db, c));
        for (JSONObject c : mine) if (c.getIntValue("type") == 2) list.add(row(r.db, c));
        JSONObject d = new JSONObject(true);
        d.put("CartList", list);
        return d;
    }

    static int stockOf(Db db, JSONObject p, long skuId) {
        JSONObject sku = db.sku(p, skuId);
        return sku == null ? p.getIntValue("stock") : sku.getIntValue("Stock");
    }

    static void setQty(Req r, JSONObject row, int qty) {
        row.put("qty", qty);
        for (JSONObject g : mine(r))
            if (g.getIntValue("type") == 2 && g.getLongValue("parentId") == row.getLongValue("id")) g.put("qty", qty);
    }

    static void register(ShopServer s) {
        s.auth("/ProductServer/ShopCart/GainCartList", r -> ok(cart(r)));
        s.auth("/ProductServer/ShopCart/AddToShopCart", r -> {
            JSONObject p = r.db.product(r.integer("goodsid", -1));
            if (p == null) return fail(1040, "商品不存在或已下架");
            long skuId = r.integer("skuid", 0);
            JSONArray skus = p.getJSONArray("skus");
            if (skus != null && !skus.isEmpty() && r.db.sku(p, skuId) == null) return fail(1044, "请选择商品规格");
            int qty = r.integer("goodsnum", 1);
            if (qty < 1) return fail(1044, "购买数量不正确");
            int storeId = r.integer("storeid", r.storeId());
            JSONObject row = Db.first(mine(r), c -> c.getIntValue("type") == 1 && c.getIntValue("productId") == p.getIntValue("id")
                    && c.getLongValue("skuId") == skuId);
            int total = qty + (row == null ? 0 : row.getIntValue("qty"));
            if (total > stockOf(r.db, p, skuId)) return fail(1045, "库存不足");
            if (row == null) {
                row = new JSONObject(true);
                row.put("id", Db.nextId(r.db.carts, "id"));
                row.put("phone", r.phone());
                row.put("storeId", storeId);
                row.put("productId", p.getIntValue("id"));
                row.put("skuId", skuId);
                row.put("type", 1);
                row.put("parentId", 0);
                r.db.carts.add(row);
                JSONArray gifts = p.getJSONArray("gifts");
                for (int i = 0; gifts != null && i < gifts.size(); i++) {
                    JSONObject g = new JSONObject(true);
                    g.put("id", Db.nextId(r.db.carts, "id"));
                    g.put("phone", r.phone());
                    g.put("storeId", storeId);
                    g.put("productId", gifts.getIntValue(i));
                    g.put("skuId", 0);
                    g.put("type", 2);
                    g.put("parentId", row.getIntValue("id"));
                    r.db.carts.add(g);
                }
            }
            setQty(r, row, total);
            return ok("已加入购物车", cart(r));
        });
        s.auth("/ProductServer/ShopCart/ModifyPrpductNum", r -> {
            long skuId = r.integer("Skuid", 0);
            JSONObject row = Db.first(mine(r), c -> c.getIntValue("type") == 1 && c.getIntValue("productId") == r.integer("productId", -1)
                    && c.getLongValue("skuId") == skuId);
            if (row == null) return fail(1046, "购物车中没有该商品");
            int qty = row.getIntValue("qty") + ("add".equals(r.str("type")) ? 1 : -1);
            if (qty < 1) return fail(1044, "数量不能少于1件");
            if (qty > stockOf(r.db, r.db.product(row.getIntValue("productId")), skuId)) return fail(1045, "库存不足");
            setQty(r, row, qty);
            return ok(cart(r));
        });
        s.auth("/ProductServer/ShopCart/ClearShopCartByProductId", r -> {
            List<Integer> ids = ProductRoutes.ids(r.str("productid"));
            int removed = 0;
            for (JSONObject c : mine(r))
                if (ids.contains(c.getIntValue("id")) || ids.contains(c.getIntValue("parentId")) && c.getIntValue("type") == 2) {
                    r.db.carts.remove(c);
                    removed++;
                }
            return removed == 0 ? fail(1046, "购物车中没有该商品") : ok("删除成功", cart(r));
        });
        s.auth("/ProductServer/ShopCart/ClearShopCart", r -> {
            r.db.carts.removeAll(mine(r));
            return ok("购物车已清空", "");
        });
    }
}
