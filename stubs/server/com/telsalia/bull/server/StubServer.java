// Stand-in for the app's servers, which can't be had here.
package com.telsalia.bull.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One small HTTP server for every host the app calls. The host is ignored: a request is routed by its URL path,
 * and for *.php paths also by the query values id/ac (plugin.php?id=yz_x:y&ac=z) or module/mod (Discuz).
 * State lives in memory ({@link State}), seeded from /seed.json. Routes are added per area
 * (CommonArea, LoginArea, UserArea, TaskArea, ShareArea): each registers its paths with {@link #route}.
 */
public class StubServer {

    private final Map<String, Handler> routes = new HashMap<>();
    private final State state;
    private HttpServer http;
    private ExecutorService pool;

    public StubServer() {
        this(State.fromSeed());
    }

    public StubServer(State state) {
        this.state = state;
        new CommonArea(this);
        new LoginArea(this);
        new UserArea(this);
        new TaskArea(this);
        new ShareArea(this);
        new AccountArea(this);
        new TaskJobArea(this);
        new TaskPostArea(this);
        new MoneyArea(this);
        new SocialArea(this);
        new ForumStoreArea(this);
        new AdminArea(this);
    }

    /** key: a path without leading slash ("member/common/home"), or "plugin.php?id=yz_x:y&ac=z" / "plugin.php?id=yz_x:y". */
    public StubServer route(String key, Handler handler) {
        routes.put(key, handler);
        return this;
    }

    public State state() {
        return state;
    }

    public StubServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        http = null;
        pool = null;
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = new Req(ex, state);
            Handler h = find(req);
            if (h == null) {
                reply = Reply.of(404, Reply.fail(404, "no route"));
            } else {
                Object out;
                synchronized (state) {
                    out = h.handle(req);
                }
                reply = out instanceof Reply ? (Reply) out : Reply.of(200, out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.of(500, Reply.fail(500, "server error: " + e));
        }
        send(ex, reply);
    }

    private Handler find(Req req) {
        String p = req.path();
        if (p.endsWith(".php")) {
            String id = req.param("id"), ac = req.param("ac"), module = req.param("module"), mod = req.param("mod");
            String[] keys = {
                    id != null && ac != null ? p + "?id=" + id + "&ac=" + ac : null,
                    id != null ? p + "?id=" + id : null,
                    module != null ? p + "?module=" + module : null,
                    mod != null && ac != null ? p + "?mod=" + mod + "&ac=" + ac : null,
                    mod != null ? p + "?mod=" + mod : null};
            for (String k : keys) {
                if (k != null && routes.containsKey(k)) return routes.get(k);
            }
        }
        return routes.get(p);
    }

    private static void send(HttpExchange ex, Reply reply) throws IOException {
        byte[] body;
        if (reply.body instanceof byte[]) {
            body = (byte[]) reply.body;
        } else if (reply.body instanceof String) {
            body = ((String) reply.body).getBytes(StandardCharsets.UTF_8);
        } else {
            body = JSON.toJSONString(reply.body, SerializerFeature.WriteMapNullValue,
                    SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        ex.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
