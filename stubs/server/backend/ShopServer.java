/*
 * Stand-in for the shop's backend, which can't be had: a small HTTP server (JDK com.sun.net.httpserver, fastjson)
 * on 127.0.0.1 serving the paths the app posts to, over the in-memory state of Db (seeded from stubs/server/seed.json).
 * Form-encoded POST in, {"ResultCode":1000,"Message":"…","Data":…} out; 1009 for a missing or unknown token.
 * Tests start it in-process on port 0; `main` starts it standalone (port argument, default 8080).
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShopServer {
    public static final String SEED = "stubs/server/seed.json";
    public static final int OK = 1000, NO_LOGIN = 1009;
    /** HttpUtil treats a reply containing this text as a stale session (R.string.HttpUtil_illegal_request). */
    static final String STALE = "非法请求：登录已失效，请重新登录";

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A reply that is not the JSON envelope (pictures, uploads, pages, downloads). */
    static final class Raw {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final class Route {
        final boolean login;
        final Handler handler;

        Route(boolean login, Handler handler) {
            this.login = login;
            this.handler = handler;
        }
    }

    public final Db db;
    final Random random = new Random();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<>();
    private final int wantedPort;
    private HttpServer http;
    private ExecutorService pool;

    public ShopServer(int port) {
        this(port, Paths.get(SEED));
    }

    public ShopServer(int port, Path seedFile) {
        wantedPort = port;
        db = new Db(seedFile);
        StoreRoutes.register(this);
        ProductRoutes.register(this);
        ActivityRoutes.register(this);
        SearchRoutes.register(this);
        CartRoutes.register(this);
        OrderRoutes.register(this);
        FinanceRoutes.register(this);
        StatisticRoutes.register(this);
        MiscRoutes.register(this);
    }

    /** A path anyone may call (login, register, codes, the guest catalogue). */
    void open(String path, Handler h) {
        routes.put(path.toLowerCase(), new Route(false, h));
    }

    /** A path that needs a valid token. */
    void auth(String path, Handler h) {
        routes.put(path.toLowerCase(), new Route(true, h));
    }

    /** GETs under a prefix (pictures, uploads, pages). */
    void prefix(String prefix, Handler h) {
        prefixes.put(prefix, h);
    }

    public synchronized void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", wantedPort), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shop-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
        db.base = "http://127.0.0.1:" + getPort();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return db.base;
    }

    // ---- test-facing helpers ----

    /** The last SMS code sent to this phone (null if none). */
    public String lastSmsCode(String phone) {
        synchronized (db) {
            return db.smsCodes.get(phone);
        }
    }

    /** The code of the last picture (GraphicVerificationCode) handed out. */
    public String lastPictureCode() {
        synchronized (db) {
            return db.lastPictureCode;
        }
    }

    /** The small amount "sent" to a newly bound bank card, which ValidBindBank must be given back. */
    public String bankCheckAmount(int cardId) {
        synchronized (db) {
            JSONObject c = Db.first(db.bankCards, b -> b.getIntValue("id") == cardId);
            return c == null ? null : c.getString("validMoney");
        }
    }

    /** Logs in directly (as VerifyAccount does) and returns the new token, or null. */
    public String login(String phone, String password) {
        synchronized (db) {
            JSONObject a = db.account(phone);
            if (a == null || !a.getString("password").equals(password)) return null;
            return db.newToken(a);
        }
    }

    /** Forgets every token, so the next call of each session gets 1009. */
    public void expireSessions() {
        synchronized (db) {
            db.tokens.clear();
        }
    }

    // ---- plumbing ----

    private void serve(HttpExchange ex) throws IOException {
        Object out;
        String path = ex.getRequestURI().getPath();
        try {
            Req r = read(ex);
            out = dispatch(r);
        } catch (Exception e) {
            e.printStackTrace();
            out = fail(1500, "服务器内部错误");
        }
        if (out == null) out = new Raw(404, "text/plain;charset=UTF-8", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
        Raw raw;
        if (out instanceof Raw) {
            raw = (Raw) out;
        } else {
            String json = JSON.toJSONString(out, SerializerFeature.WriteMapNullValue,
                    SerializerFeature.DisableCircularReferenceDetect);
            raw = new Raw(200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
        }
        if (verbose) System.out.println("[server] " + ex.getRequestMethod() + " " + path + " -> "
                + (out instanceof JSONObject ? ((JSONObject) out).get("ResultCode") : raw.status));
        ex.getResponseHeaders().set("Content-Type", raw.type);
        for (Map.Entry<String, String> h : raw.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(raw.status, head ? -1 : raw.body.length == 0 ? -1 : raw.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (!head) os.write(raw.body);
        }
    }

    /** Prints each request and its result code when set (on for the standalone server). */
    public volatile boolean verbose;

    private Object dispatch(Req r) throws Exception {
        Route route = routes.get(r.path.toLowerCase());
        Handler h;
        if (route != null) {
            h = route.handler;
        } else {
            h = null;
            for (Map.Entry<String, Handler> p : prefixes.entrySet())
                if (r.path.startsWith(p.getKey())) h = p.getValue();
            if (h == null) return null;
        }
        synchronized (db) {
            String token = r.param("token");
            r.account = token == null || token.isEmpty() ? null : db.tokens.get(token);
            if (route != null && route.login && r.account == null) return fail(NO_LOGIN, STALE);
            if (r.account != null) r.store = db.store(r.account.getIntValue("storeId"));
            return h.handle(r);
        }
    }

    private Req read(HttpExchange ex) throws IOException {
        Req r = new Req(this, ex.getRequestMethod(), ex.getRequestURI().getPath());
        r.headers = ex.getRequestHeaders();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) form(query, r.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            multipart(body, type, r);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    private static void form(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                into.put(k, v);
            }
        }
    }

    /** The one file part HttpUtil.HttpPostUpload sends; a body without the closing "--boundary--" is cut short and holds none. */
    private static void multipart(byte[] body, String type, Req r) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        if (!text.contains("--" + boundary + "--")) return;
        int start = text.indexOf("--" + boundary);
        while (start >= 0) {
            int headEnd = text.indexOf("\r\n\r\n", start);
            if (headEnd < 0) return;
            String head = text.substring(start, headEnd);
            int next = text.indexOf("\r\n--" + boundary, headEnd + 4);
            int end = next < 0 ? body.length : next;
            byte[] part = java.util.Arrays.copyOfRange(body, headEnd + 4, end);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (file.find()) {
                r.fileName = file.group(1);
                r.fileBytes = part;
            } else if (name.find()) {
                r.params.put(name.group(1), new String(part, StandardCharsets.UTF_8));
            }
            start = next < 0 ? -1 : next + 2;
        }
    }

    // ---- the envelope ----

    static JSONObject reply(int code, String message, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("ResultCode", code);
        o.put("Message", message);
        o.put("Data", data);
        return o;
    }

    static JSONObject ok(Object data) {
        return reply(OK, "操作成功", data);
    }

    static JSONObject ok(String message, Object data) {
        return reply(OK, message, data);
    }

    static JSONObject fail(int code, String message) {
        return reply(code, message, null);
    }

    /** One page of a list, with PageIndex/PageSize/TotalPage/TotalCount; an empty page says so. */
    static JSONObject page(List<?> all, int pageIndex, int pageSize) {
        int index = Math.max(1, pageIndex), size = pageSize <= 0 ? 10 : pageSize;
        int from = Math.min(all.size(), (index - 1) * size), to = Math.min(all.size(), from + size);
        JSONObject o = reply(OK, from < to ? "操作成功" : index > 1 ? "没有更多数据了" : "暂无数据",
                new ArrayList<>(all.subList(from, to)));
        o.put("PageIndex", index);
        o.put("PageSize", size);
        o.put("TotalPage", (all.size() + size - 1) / size);
        o.put("TotalCount", all.size());
        return o;
    }

    String code(int digits) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < digits; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    String guid() {
        return UUID.randomUUID().toString();
    }

    /** Sends (prints) a new random SMS code to a phone. */
    String sendSms(String phone, String why) {
        String c = code(5);
        db.smsCodes.put(phone, c);
        System.out.println("[server] SMS code for " + phone + " (" + why + "): " + c);
        return c;
    }

    boolean smsOk(String phone, String code) {
        return phone != null && code != null && !code.isEmpty() && code.equals(db.smsCodes.get(phone));
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ShopServer s = new ShopServer(port);
        s.verbose = true;
        s.start();
        System.out.println("Shop backend stand-in on " + s.baseUrl() + " (seed " + Paths.get(SEED).toAbsolutePath() + ")");
        System.out.println("Accounts (phone / password / role):");
        for (JSONObject a : s.db.accounts)
            System.out.println("  " + a.getString("phone") + " / " + a.getString("password") + " / " + a.getString("role"));
        System.out.println("SMS and picture codes are printed below as they are sent.");
    }
}
