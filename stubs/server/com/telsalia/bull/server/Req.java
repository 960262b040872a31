// Stand-in for the app's servers, which can't be had here.
package com.telsalia.bull.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One request: normalized path, the query and form (or JSON) body values in one map, headers and cookies,
 * and the member it is authenticated as (header `token` or cookie `auth`).
 */
public class Req {

    public static final String COOKIE = "auth";

    private final HttpExchange ex;
    private final State state;
    private final String path;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> cookies = new LinkedHashMap<>();
    private byte[] body = new byte[0];

    Req(HttpExchange ex, State state) throws IOException {
        this.ex = ex;
        this.state = state;
        String p = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
        // "member/common/getFace&uid=1" style: the rest after '&' is query
        int amp = p.indexOf('&');
        if (amp >= 0) {
            parseForm(p.substring(amp + 1));
            p = p.substring(0, amp);
        }
        // "HOST_UNION plugin.php" and other prefixes before the Discuz plugin entry
        if (p.contains("plugin.php")) p = "plugin.php";
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        path = p;
        parseForm(ex.getRequestURI().getRawQuery());
        body = ex.getRequestBody().readAllBytes();
        if (body.length > 0) {
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String text = new String(body, StandardCharsets.UTF_8);
            if (type.contains("json")) {
                JSONObject o = JSON.parseObject(text);
                for (String k : o.keySet()) params.put(k, o.getString(k));
            } else if (!type.contains("multipart")) {
                parseForm(text);
            }
        }
        List<String> cs = ex.getRequestHeaders().get("Cookie");
        if (cs != null) {
            for (String line : cs) {
                for (String c : line.split(";")) {
                    int eq = c.indexOf('=');
                    if (eq > 0) cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
                }
            }
        }
    }

    private void parseForm(String s) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(k, v);
        }
    }

    public String path() {
        return path;
    }

    public String method() {
        return ex.getRequestMethod();
    }

    public Map<String, String> params() {
        return params;
    }

    public String param(String key) {
        return params.get(key);
    }

    public String param(String key, String def) {
        String v = params.get(key);
        return v == null || v.isEmpty() ? def : v;
    }

    public int intParam(String key, int def) {
        try {
            return Integer.parseInt(params.get(key).trim());
        } catch (Exception e) {
            return def;
        }
    }

    public boolean has(String key) {
        String v = params.get(key);
        return v != null && !v.isEmpty();
    }

    /** The raw request body (multipart bodies are not parsed into params; the route reads them). */
    public byte[] body() {
        return body;
    }

    public String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    public String cookie(String name) {
        return cookies.get(name);
    }

    /** The app token: header `token`, else the session cookie set at login. */
    public String token() {
        String t = header("token");
        if (t != null && state.tokens.containsKey(t)) return t;
        String c = cookie(COOKIE);
        if (c != null && state.tokens.containsKey(c)) return c;
        return null;
    }

    /** The member this request is authenticated as, or null. */
    public JSONObject user() {
        String t = token();
        return t == null ? null : state.user(state.tokens.get(t));
    }

    /** The admin (from header `admin-token`), or null. */
    public JSONObject admin() {
        String t = header("admin-token");
        return t == null ? null : state.admin(state.adminTokens.get(t));
    }

    /** The chat user (from header `chat-token`), or null. */
    public JSONObject chatUser() {
        String t = header("chat-token");
        return t == null ? null : state.user(state.chatTokens.get(t));
    }
}
