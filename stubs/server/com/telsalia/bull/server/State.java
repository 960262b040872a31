// Stand-in for the app's servers, which can't be had here.
package com.telsalia.bull.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The server's whole state, in memory, seeded from /seed.json. Records are fastjson JSONObjects whose keys are
 * the JSON keys the app reads, so a record goes out as it is stored (members without their password).
 * Public for tests: read or change it between requests.
 */
public class State {

    public final List<JSONObject> users = new ArrayList<>();
    public final List<JSONObject> admins = new ArrayList<>();
    public final List<JSONObject> taskTypes = new ArrayList<>();
    public final List<JSONObject> tasks = new ArrayList<>();
    public final List<JSONObject> notices = new ArrayList<>();
    public final List<JSONObject> bids = new ArrayList<>();
    public final JSONObject settings;
    public final JSONObject home;
    public final JSONObject share;
    public final JSONObject service;
    /** token -> uid (app tokens, also used as the session cookie value) */
    public final Map<String, String> tokens = new HashMap<>();
    /** admin token -> admin phone */
    public final Map<String, String> adminTokens = new HashMap<>();
    /** chat token -> uid */
    public final Map<String, String> chatTokens = new HashMap<>();
    /** every other list of the seed file, by its key (an area's own records: "taskLogs", "forumThreads", ...) */
    private final Map<String, List<JSONObject>> tables = new HashMap<>();

    public State(JSONObject seed) {
        fill(users, seed.getJSONArray("users"));
        fill(admins, seed.getJSONArray("admins"));
        fill(taskTypes, seed.getJSONArray("taskTypes"));
        fill(tasks, seed.getJSONArray("tasks"));
        fill(notices, seed.getJSONArray("notices"));
        fill(bids, seed.getJSONArray("bids"));
        settings = obj(seed, "settings");
        home = obj(seed, "home");
        share = obj(seed, "share");
        service = obj(seed, "service");
        for (String key : seed.keySet()) {
            if (!KNOWN.contains(key) && seed.get(key) instanceof JSONArray) fill(table(key), seed.getJSONArray(key));
        }
    }

    private static final List<String> KNOWN = java.util.Arrays.asList(
            "users", "admins", "taskTypes", "tasks", "notices", "bids", "settings", "home", "share", "service");

    /** The list of records kept under this key (empty, and kept, if the seed has none). */
    public List<JSONObject> table(String key) {
        List<JSONObject> list = tables.get(key);
        if (list == null) {
            list = new ArrayList<>();
            tables.put(key, list);
        }
        return list;
    }

    /** A fresh state from the seed file on the class path. */
    public static State fromSeed() {
        try (InputStream in = State.class.getResourceAsStream("/seed.json")) {
            if (in == null) throw new IllegalStateException("seed.json not on the class path");
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new State(JSON.parseObject(text, Feature.OrderedField));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void fill(List<JSONObject> to, JSONArray from) {
        if (from == null) return;
        for (int i = 0; i < from.size(); i++) to.add(from.getJSONObject(i));
    }

    private static JSONObject obj(JSONObject seed, String key) {
        JSONObject o = seed.getJSONObject(key);
        return o != null ? o : new JSONObject(true);
    }

    // ---- look-ups

    public JSONObject user(String uid) {
        return find(users, "uid", uid);
    }

    public JSONObject userByPhone(String phone) {
        return find(users, "phone", phone);
    }

    public JSONObject admin(String phone) {
        return find(admins, "phone", phone);
    }

    public JSONObject task(String taskId) {
        return find(tasks, "task_id", taskId);
    }

    public static JSONObject find(List<JSONObject> list, String key, String value) {
        if (value == null) return null;
        for (JSONObject o : list) {
            if (value.equals(o.getString(key))) return o;
        }
        return null;
    }

    /** The next id for a list: one more than the highest numeric value of key. */
    public static String nextId(List<JSONObject> list, String key) {
        long max = 0;
        for (JSONObject o : list) {
            try {
                max = Math.max(max, Long.parseLong(o.getString(key)));
            } catch (Exception ignored) {
            }
        }
        return String.valueOf(max + 1);
    }

    // ---- sessions

    /** Issues a new app token for the member. */
    public String login(JSONObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.getString("uid"));
        return token;
    }

    public String adminLogin(JSONObject admin) {
        String token = UUID.randomUUID().toString().replace("-", "");
        adminTokens.put(token, admin.getString("phone"));
        return token;
    }

    /** The member as the app sees it: every stored field but the password, plus the session token. */
    public JSONObject member(JSONObject user, String token) {
        JSONObject m = new JSONObject(true);
        m.putAll(user);
        m.remove("password");
        m.put("token", token);
        return m;
    }

    // ---- money

    /**
     * Moves the member's balance by amount (negative = expense) and keeps the detail record in table "accountLogs"
     * (see MoneyArea): log_id, uid, title, remark, num ("1.50" income, "-1.50" expense), unit "元", type, create_time.
     * Returns the record.
     */
    public JSONObject move(JSONObject user, double amount, String title, String remark, String type) {
        user.put("balance", money(num(user, "balance") + amount));
        return log(user, (amount < 0 ? "-" : "") + money(Math.abs(amount)), "元", title, remark, type);
    }

    /** Adds a detail record (num already signed and formatted) to table "accountLogs" and returns it. */
    public JSONObject log(JSONObject user, String num, String unit, String title, String remark, String type) {
        List<JSONObject> logs = table("accountLogs");
        JSONObject l = new JSONObject(true);
        l.put("log_id", nextId(logs, "log_id"));
        l.put("uid", user.getString("uid"));
        l.put("title", title);
        l.put("remark", remark);
        l.put("num", num);
        l.put("unit", unit);
        l.put("type", type);
        l.put("create_time", String.valueOf(now()));
        logs.add(l);
        return l;
    }

    /** An amount of money as the app shows it: 2 decimals. */
    public static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    // ---- helpers

    /** Unix seconds, wall clock (Instant, so that Robolectric's fake System clock does not apply here). */
    public static long now() {
        return Instant.now().getEpochSecond();
    }

    public static double num(JSONObject o, String key) {
        try {
            return Double.parseDouble(o.getString(key));
        } catch (Exception e) {
            return 0;
        }
    }

    /** One page of a list: page from 1, limit default 10. */
    public static <T> List<T> page(List<T> list, Req req) {
        int limit = Math.max(1, req.intParam("limit", 10));
        int page = Math.max(1, req.intParam("page", 1));
        int from = Math.min(list.size(), (page - 1) * limit);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + limit)));
    }
}
