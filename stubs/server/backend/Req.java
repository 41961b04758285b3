/*
 * Part of the backend stand-in (backend.ShopServer): one request — its parameters, the caller's account and store
 * (from the token), an uploaded file — with small readers for the parameters.
 */
package backend;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;

import java.util.HashMap;
import java.util.Map;

final class Req {
    final ShopServer server;
    final Db db;
    final String method, path;
    final Map<String, String> params = new HashMap<>();
    Headers headers;
    /** The logged-in account (null when no valid token came). */
    JSONObject account;
    /** The account's store (null when it has none). */
    JSONObject store;
    String fileName;
    byte[] fileBytes;

    Req(ShopServer server, String method, String path) {
        this.server = server;
        this.db = server.db;
        this.method = method;
        this.path = path;
    }

    /** A parameter by name, whatever its case (the app writes pageIndex and pageindex alike). */
    String param(String name) {
        String v = params.get(name);
        if (v != null) return v;
        for (Map.Entry<String, String> e : params.entrySet())
            if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
        return null;
    }

    String str(String name) {
        String v = param(name);
        return v == null ? "" : v.trim();
    }

    boolean has(String name) {
        String v = param(name);
        return v != null && !v.trim().isEmpty() && !v.trim().equals("null");
    }

    int integer(String name, int def) {
        try {
            return has(name) ? (int) Double.parseDouble(str(name)) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    double num(String name, double def) {
        try {
            return has(name) ? Double.parseDouble(str(name)) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    int page() {
        return Math.max(1, integer("pageindex", 1));
    }

    int pageSize(int def) {
        return Math.max(1, integer("pagesize", def));
    }

    String phone() {
        return account == null ? null : account.getString("phone");
    }

    int storeId() {
        return store == null ? 0 : store.getIntValue("id");
    }
}
