// Stands in for the app's server, which can't be had: a small backend on the JDK's HTTP server that keeps
// its data in memory, answers the paths the managers post to, and serves the pictures it stores.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class StubServer {

    interface Route { Object run(Req q); }

    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String description) {
            super(description);
            this.code = code;
        }
    }

    static Fail fail(String code, String description) { return new Fail(code, description); }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Map<String, Route> ROUTES = new HashMap<>();
    private static StubServer current;
    /** The network is down (for tests): each request is answered 503 until this is cleared; the data stays. */
    public static volatile boolean offline;

    static {
        Users.routes(ROUTES);
        Goods.routes(ROUTES);
        Orders.routes(ROUTES);
        Info.routes(ROUTES);
    }

    final Db db;
    private final HttpServer http;
    private final Path imgDir;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        imgDir = Files.createTempDirectory("stubserver-img");
        db = Db.load("http://127.0.0.1:" + port);
        http.createContext("/", this::handle);
        http.start();
    }

    public static StubServer start() {
        return start(Integer.getInteger("stubserver.port", 8123));
    }

    public static synchronized StubServer start(int port) {
        if (current == null) {
            try {
                current = new StubServer(port);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return current;
    }

    public static synchronized void stop() {
        if (current != null) {
            current.http.stop(0);
            current = null;
        }
        offline = false;
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = args.length > 0 ? start(Integer.parseInt(args[0])) : start();
        System.out.println("Stub backend on " + s.db.base);
        Thread.currentThread().join();
    }

    /** The last SMS code made for this phone, for tests. */
    public static synchronized String lastCode(String phone) {
        if (current == null) return null;
        synchronized (current.db) {
            return current.db.lastCodes.get(phone);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (offline) {
            ex.sendResponseHeaders(503, -1);
            ex.close();
            return;
        }
        if (path.startsWith("/img/")) {
            serveImage(ex, new File(path.substring(5)).getName());
            return;
        }
        Map<String, String> f = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), f);
        form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), f);
        Object reply;
        synchronized (db) {
            // WeChat serves its token exchange from its own host over HTTPS and answers in its own
            // JSON form; this stub answers that path on the same local server and keeps it outside
            // the code/description envelope that every other path gets.
            reply = path.equals("/sns/oauth2/access_token") ? Users.wxToken(db, f) : envelope(path, f);
        }
        send(ex, "application/json;charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private Map<String, Object> envelope(String path, Map<String, String> f) {
        Map<String, Object> r = new LinkedHashMap<>();
        try {
            Route route = ROUTES.get(path);
            if (route == null) throw fail("404", "接口不存在");
            Object data = route.run(new Req(this, f));
            r.put("code", "0");
            r.put("description", "成功");
            r.put("data", data);
        } catch (Fail e) {
            r.put("code", e.code);
            r.put("description", e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            r.put("code", "500");
            r.put("description", "服务器出错了，请稍后再试");
        }
        return r;
    }

    private static void form(String s, Map<String, String> f) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) f.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private void serveImage(HttpExchange ex, String name) throws IOException {
        Path p = imgDir.resolve(name);
        InputStream in = name.isEmpty() ? null : Files.isRegularFile(p) ? Files.newInputStream(p)
                : StubServer.class.getResourceAsStream("/stubserver/img/" + name);
        if (in == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        try (InputStream i = in) {
            send(ex, name.endsWith(".png") ? "image/png" : "image/jpeg", i.readAllBytes());
        }
    }

    /** Stores one Base64 picture as a new file and answers its name. */
    String saveImage(String base64) {
        byte[] b = Base64.getMimeDecoder().decode(base64);
        boolean png = b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
        boolean jpg = b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
        if (!png && !jpg) throw fail("1002", "图片格式不正确");
        String name = UUID.randomUUID().toString().replace("-", "") + (png ? ".png" : ".jpg");
        try {
            Files.write(imgDir.resolve(name), b);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return name;
    }

    /** One request's form, with the checks every path shares. */
    static class Req {
        final StubServer srv;
        final Db db;
        final Map<String, String> f;

        Req(StubServer srv, Map<String, String> f) {
            this.srv = srv;
            this.db = srv.db;
            this.f = f;
        }

        /** The value, or null when absent, empty or the text "null". */
        String s(String key) {
            String v = f.get(key);
            return v == null || v.trim().isEmpty() || "null".equals(v.trim()) ? null : v.trim();
        }

        String need(String key, String missing) {
            String v = s(key);
            if (v == null) throw fail("1002", missing);
            return v;
        }

        double d(String key) {
            try {
                return Double.parseDouble(s(key));
            } catch (RuntimeException e) {
                return 0;
            }
        }

        int i(String key) { return (int) d(key); }

        int page() { return Math.max(1, i("page")); }

        /** The signed-in user whose id is under idKey, or null when the token does not match it. */
        Db.User soft(String idKey) {
            String t = s("token") != null ? s("token") : s("user.token");
            Integer id = t == null ? null : db.tokens.get(t);
            return id != null && id == i(idKey) ? db.user(id) : null;
        }

        Db.User me(String idKey) {
            Db.User u = soft(idKey);
            if (u == null) throw fail("1001", "登录已失效，请重新登录");
            return u;
        }

        String img(String key, String missing) { return srv.saveImage(need(key, missing)); }
    }
}
