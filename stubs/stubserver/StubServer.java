package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's server (and the third-party servers it calls): a small local HTTP server
 * on 127.0.0.1 with in-memory state seeded from stubs/stubserver/*.json. {@link #start(int)} sets
 * the System property "yungougou.server" that points the app's UrlBean at it. A route's answer is
 * sent as JSON (Gson), a String as is (HTML when it starts with '<'), a byte[] as a PNG image.
 */
public class StubServer {
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final Map<String, Route> ROUTES = new LinkedHashMap<>();
    private static HttpServer server;

    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("stub server on http://127.0.0.1:" + port);
    }

    /** Starts the server (0 = a free port), registers the routes and returns the port. */
    public static synchronized int start(int port) throws Exception {
        if (server != null) {
            stop();
        }
        ROUTES.clear();
        GoodsApi.register();
        UserApi.register();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StubServer::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        int p = server.getAddress().getPort();
        System.setProperty("yungougou.server", "http://127.0.0.1:" + p);
        return p;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** method "GET"/"POST"/"DELETE"/"*"; a path ending in "/*" takes any sub-path (see Req.tail). */
    public static void on(String method, String path, Route r) {
        ROUTES.put(method.toUpperCase() + " " + path, r);
    }

    public static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 1001);
        m.put("message", "success");
        m.put("data", data);
        return m;
    }

    public static Map<String, Object> fail(int code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        return m;
    }

    /**
     * One page of {@code all} by "page" (1-based) and "limit"/"per_page"/"pageSize" (default 10):
     * {"data":[..], "meta":{"pagination":{total,count,per_page,current_page,total_pages,links},
     * current_page, last_page, total, per_page}, plus current_page, last_page, total, per_page at
     * the top (the app's list readers use one or the other).
     */
    public static Map<String, Object> page(List<?> all, Req r) {
        int per = r.getInt("limit", r.getInt("per_page", r.getInt("pageSize", 10)));
        if (per <= 0) {
            per = 10;
        }
        int cur = Math.max(1, r.getInt("page", 1));
        int total = all.size();
        int pages = Math.max(1, (total + per - 1) / per);
        int from = Math.min(total, (cur - 1) * per);
        List<Object> rows = new ArrayList<>(all.subList(from, Math.min(total, from + per)));
        Map<String, Object> pagination = new LinkedHashMap<>();
        pagination.put("total", total);
        pagination.put("count", rows.size());
        pagination.put("per_page", per);
        pagination.put("current_page", cur);
        pagination.put("total_pages", pages);
        pagination.put("links", new ArrayList<>());
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("pagination", pagination);
        meta.put("current_page", cur);
        meta.put("last_page", pages);
        meta.put("total", total);
        meta.put("per_page", per);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("data", rows);
        m.put("meta", meta);
        m.put("current_page", cur);
        m.put("last_page", pages);
        m.put("total", total);
        m.put("per_page", per);
        return m;
    }

    /** Reads stubs/stubserver/NAME (relative to the working directory) as JSON. */
    public static <T> T seed(String name, Type type) {
        File f = new File("stubs/stubserver/" + name);
        try {
            return GSON.fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), type);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read seed " + f.getAbsolutePath(), e);
        }
    }

    public static Map<String, Object> seed(String name) {
        return seed(name, new TypeToken<Map<String, Object>>() { }.getType());
    }

    private static Route find(String method, String path) {
        Route r = ROUTES.get(method + " " + path);
        if (r == null) {
            r = ROUTES.get("* " + path);
        }
        return r;
    }

    private static void serve(HttpExchange ex) {
        String body = null;
        byte[] raw = null;
        int status = 200;
        String type = "application/json; charset=utf-8";
        try {
            Req req = new Req(ex);
            System.out.println("[stub] " + req.method + " " + ex.getRequestURI() + " " + req.p);
            String path = req.path.length() > 1 && req.path.endsWith("/")
                    ? req.path.substring(0, req.path.length() - 1) : req.path;
            Route route = find(req.method, path);
            // The longest "/*" prefix wins for paths that carry an id.
            for (String pre = path; route == null && pre.lastIndexOf('/') > 0; ) {
                pre = pre.substring(0, pre.lastIndexOf('/'));
                route = find(req.method, pre + "/*");
                if (route != null) {
                    req.tail = path.substring(pre.length() + 1);
                }
            }
            if (route == null) {
                status = 404;
                body = GSON.toJson(fail(404, "no route " + req.method + " " + path));
            } else {
                Object out = route.handle(req);
                if (out instanceof byte[]) {
                    raw = (byte[]) out;
                    type = "image/png";
                } else if (out instanceof String) {
                    body = (String) out;
                    if (body.trim().startsWith("<")) {
                        type = "text/html; charset=utf-8";
                    }
                } else {
                    body = GSON.toJson(out);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = GSON.toJson(fail(500, String.valueOf(e)));
        }
        try {
            byte[] bytes = raw != null ? raw : body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }
}
