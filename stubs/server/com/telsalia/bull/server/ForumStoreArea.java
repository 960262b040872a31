// Stand-in for the app's servers, which can't be had here.
package com.telsalia.bull.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Forum (Discuz module routes, tips), app store (listings, installs, sign days) and food (goods, sign days). */
public class ForumStoreArea {

    private final State state;

    ForumStoreArea(StubServer s) {
        state = s.state();
        // forum: tables "forums" (groups and boards), "forumThreads", "forumPosts", "forumRewards", "forumReports"
        s.route("api/mobile/index.php?module=forumindex", this::forumIndex);
        s.route("api/mobile/index.php?module=forumdisplay", this::forumDisplay);
        s.route("api/mobile/index.php?module=viewthread", this::viewThread);
        s.route("api/mobile/index.php?module=newthread", this::newThread);
        s.route("api/mobile/index.php?module=sendreply", this::sendReply);
        s.route("api/mobile/index.php?module=forummisc", this::report);
        s.route("api/mobile/index.php?module=topicadmin", this::moderate);
        s.route("plugin.php?id=yz_task:index&ac=rewardList", this::rewardList);
        s.route("plugin.php?id=yz_task:index&ac=reward", this::reward);
        // app store: tables "storeApps" (listings and templates per owner), "storeVersions" (edits under audit),
        // "storeLogs" (each member's view/install/sign record of an app)
        s.route("plugin.php?id=yz_task:store&ac=list", this::storeList);
        s.route("plugin.php?id=yz_task:store&ac=view", this::storeView);
        s.route("plugin.php?id=yz_task:store&ac=sign", this::storeSign);
        s.route("plugin.php?id=yz_task:store&ac=join", this::storeJoin);
        s.route("store/down", this::storeDown);
        s.route("member/store/savePage", this::savePage);
        s.route("member/store/info", this::storeInfo);
        s.route("member/store/addApp", this::addApp);
        s.route("member/store/editVersion", this::editVersion);
        s.route("member/store/operate", this::operate);
        s.route("member/store/cancel", this::cancel);
        s.route("member/store/renew", this::renew);
        s.route("member/store/delApp", this::delApp);
        s.route("member/user/personal", this::personal);
        s.route("member/store/bounsDraw", this::bonusDraw);
        // food: tables "foodRebates" (take-away activities), "foodCates", "foodGoods", "foodOrders" (rebate orders
        // per member), "foodSigns" (each member's sign streak and food points)
        s.route("member/rebate/getTakeawayAll", r -> Reply.ok(state.table("foodRebates")));
        s.route("member/rebate/getReferralLink", this::referralLink);
        s.route("member/rebate/getOrderPageList", this::orderPage);
        s.route("common/getElmGoodsCate", r -> Reply.ok(state.table("foodCates")));
        s.route("common/getElmGoodsPageList", this::goodsPage);
        s.route("common/getSignActivityInfo", this::signInfo);
        s.route("userSign/activitySign", this::foodSign);
    }

    // ------------------------------------------------------------------ helpers

    static String date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(seconds * 1000));
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    /** The name a member shows under: nickname, else username. */
    private String name(String uid) {
        JSONObject u = state.user(uid);
        if (u == null) return uid;
        String nick = u.getString("nickname");
        return nick != null && !nick.isEmpty() ? nick : u.getString("username");
    }

    private boolean isAdmin(JSONObject user) {
        return user != null && State.find(state.admins, "uid", user.getString("uid")) != null;
    }

    /** Discuz answer: {Message:{messageval, messagestr}, Variables:{...}}. */
    private static JSONObject discuz(String val, String str, JSONObject variables) {
        JSONObject o = new JSONObject(true);
        JSONObject m = new JSONObject(true);
        m.put("messageval", val);
        m.put("messagestr", str);
        o.put("Message", m);
        o.put("Variables", variables != null ? variables : new JSONObject(true));
        return o;
    }

    // ------------------------------------------------------------------ forum

    private JSONObject board(String fid) {
        JSONObject f = State.find(state.table("forums"), "fid", fid);
        return f != null && "forum".equals(f.getString("type")) ? f : null;
    }

    /** Threads on show: displayorder >= 0 (-1 deleted, -2 awaiting moderation). */
    private List<JSONObject> threads(String fid) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : state.table("forumThreads")) {
            if (State.num(t, "displayorder") < 0) continue;
            if (fid != null && !fid.equals(t.getString("fid"))) continue;
            list.add(t);
        }
        list.sort(Comparator.comparingDouble((JSONObject t) -> -State.num(t, "displayorder"))
                .thenComparingDouble(t -> -lastPost(t)));
        return list;
    }

    private List<JSONObject> posts(String tid) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : state.table("forumPosts")) {
            if (tid.equals(p.getString("tid"))) list.add(p);
        }
        list.sort(Comparator.comparingDouble(p -> State.num(p, "pid")));
        return list;
    }

    private long lastPost(JSONObject t) {
        long last = (long) State.num(t, "dateline");
        for (JSONObject p : posts(t.getString("tid"))) last = Math.max(last, (long) State.num(p, "dateline"));
        return last;
    }

    private JSONObject postView(JSONObject p) {
        JSONObject o = new JSONObject(true);
        o.put("pid", p.getString("pid"));
        o.put("tid", p.getString("tid"));
        o.put("first", p.getString("first"));
        o.put("author", name(p.getString("authorid")));
        o.put("authorid", p.getString("authorid"));
        o.put("dateline", date((long) State.num(p, "dateline")));
        o.put("message", p.getString("message"));
        return o;
    }

    /** forumindex: the groups (catlist, with the fids of their boards) and every board with its counts. */
    private Object forumIndex(Req r) {
        JSONArray cats = new JSONArray(), boards = new JSONArray();
        long dayStart = State.now() - State.now() % 86400;
        for (JSONObject f : state.table("forums")) {
            if ("group".equals(f.getString("type"))) {
                JSONObject c = new JSONObject(true);
                c.put("fid", f.getString("fid"));
                c.put("name", f.getString("name"));
                JSONArray fids = new JSONArray();
                for (JSONObject b : state.table("forums")) {
                    if (f.getString("fid").equals(b.getString("fup"))) fids.add(b.getString("fid"));
                }
                c.put("forums", fids);
                cats.add(c);
                continue;
            }
            List<JSONObject> ts = threads(f.getString("fid"));
            int posts = 0, today = 0;
            for (JSONObject t : ts) {
                for (JSONObject p : posts(t.getString("tid"))) {
                    posts++;
                    if (State.num(p, "dateline") >= dayStart) today++;
                }
            }
            JSONObject b = new JSONObject(true);
            b.put("fid", f.getString("fid"));
            b.put("name", f.getString("name"));
            b.put("description", f.getString("description"));
            b.put("icon", f.getString("icon"));
            b.put("threads", String.valueOf(ts.size()));
            b.put("posts", String.valueOf(posts));
            b.put("todayposts", String.valueOf(today));
            boards.add(b);
        }
        JSONObject v = new JSONObject(true);
        v.put("catlist", cats);
        v.put("forumlist", boards);
        return discuz("", "", v);
    }

    /**
     * forumdisplay {fid, page}: the board's threads, 10 a page, each with its last two replies. Without fid (the
     * reward board, filter=specialtype&specialtype=reward) every board's reward threads (price > 0).
     */
    private Object forumDisplay(Req r) {
        String fid = r.param("fid");
        JSONObject forum = new JSONObject(true);
        if (r.has("fid")) {
            JSONObject b = board(fid);
            if (b == null) return discuz("forum_nonexistence", "抱歉，指定的版块不存在", null);
            forum.put("fid", b.getString("fid"));
            forum.put("name", b.getString("name"));
        } else {
            fid = null;
            forum.put("fid", "0");
            forum.put("name", "悬赏论坛");
        }
        boolean reward = "reward".equals(r.param("specialtype"));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : threads(fid)) {
            if (!reward || State.num(t, "price") > 0) list.add(t);
        }
        JSONArray out = new JSONArray();
        for (JSONObject t : State.page(list, r)) {
            JSONObject o = new JSONObject(true);
            List<JSONObject> ps = posts(t.getString("tid"));
            o.put("tid", t.getString("tid"));
            o.put("fid", t.getString("fid"));
            o.put("author", name(t.getString("authorid")));
            o.put("authorid", t.getString("authorid"));
            o.put("subject", t.getString("subject"));
            o.put("lastpost", date(lastPost(t)));
            o.put("views", t.getString("views"));
            o.put("replies", String.valueOf(Math.max(0, ps.size() - 1)));
            o.put("recommend", t.getString("recommend"));
            o.put("price", t.getString("price"));
            JSONArray reply = new JSONArray();
            for (int i = Math.max(1, ps.size() - 2); i < ps.size(); i++) reply.add(postView(ps.get(i)));
            o.put("reply", reply);
            out.add(o);
        }
        JSONObject v = new JSONObject(true);
        v.put("forum", forum);
        v.put("forum_threadlist", out);
        v.put("reward_unit", "元");
        return discuz("", "", v);
    }

    /** viewthread {tid, page}: the thread and one page (10) of its posts, first post included; page 1 counts a view. */
    private Object viewThread(Req r) {
        JSONObject t = State.find(state.table("forumThreads"), "tid", r.param("tid"));
        if (t == null || State.num(t, "displayorder") < 0) {
            return discuz("thread_nonexistence", "抱歉，指定的主题不存在或已被删除或正在被审核", null);
        }
        if (r.intParam("page", 1) <= 1) t.put("views", String.valueOf((long) State.num(t, "views") + 1));
        List<JSONObject> ps = posts(t.getString("tid"));
        JSONObject thread = new JSONObject(true);
        thread.put("tid", t.getString("tid"));
        thread.put("subject", t.getString("subject"));
        thread.put("authorid", t.getString("authorid"));
        thread.put("views", t.getString("views"));
        thread.put("replies", String.valueOf(Math.max(0, ps.size() - 1)));
        JSONArray list = new JSONArray();
        for (JSONObject p : State.page(ps, r)) list.add(postView(p));
        JSONObject v = new JSONObject(true);
        v.put("fid", t.getString("fid"));
        v.put("thread", thread);
        v.put("postlist", list);
        return discuz("", "", v);
    }

    private JSONObject addPost(String tid, String uid, boolean first, String message) {
        JSONObject p = new JSONObject(true);
        p.put("pid", State.nextId(state.table("forumPosts"), "pid"));
        p.put("tid", tid);
        p.put("first", first ? "1" : "0");
        p.put("authorid", uid);
        p.put("dateline", String.valueOf(State.now()));
        p.put("message", message);
        state.table("forumPosts").add(p);
        return p;
    }

    /** BBCode of a quoted reply ([quote][color=#999999]..[/color][/quote]) as the html the app shows. */
    static String bbcode(String s) {
        return s.replaceAll("\\[quote\\]", "<blockquote>").replaceAll("\\[/quote\\]", "</blockquote>")
                .replaceAll("\\[color=([^\\]]+)\\]", "<font color=\"$1\">").replaceAll("\\[/color\\]", "</font>");
    }

    /**
     * newthread {fid, subject, message}: a board's postcredits (元) come off the poster's balance and may not take
     * it below zero; a board with modnewposts keeps the thread for moderation (displayorder -2).
     */
    private Object newThread(Req r) {
        JSONObject u = r.user();
        if (u == null) return discuz("to_login", "请先登录后再进行操作", null);
        JSONObject b = board(r.param("fid"));
        if (b == null) return discuz("forum_nonexistence", "抱歉，指定的版块不存在", null);
        String subject = r.param("subject", "").trim(), message = r.param("message", "").trim();
        if (subject.isEmpty() || message.isEmpty()) return discuz("post_sm_isnull", "抱歉，您尚未输入标题或内容", null);
        double cost = State.num(b, "postcredits");
        if (cost > 0 && State.num(u, "balance") < cost) {
            return discuz("credits_policy_lowerlimit_fid", "抱歉，您的余额不足以在本版发帖", null);
        }
        if (cost > 0) state.move(u, -cost, "论坛发帖", "在「" + b.getString("name") + "」发布主题", "balance");
        boolean mod = "1".equals(b.getString("modnewposts")) && !isAdmin(u);
        JSONObject t = new JSONObject(true);
        t.put("tid", State.nextId(state.table("forumThreads"), "tid"));
        t.put("fid", b.getString("fid"));
        t.put("authorid", u.getString("uid"));
        t.put("subject", subject);
        t.put("dateline", String.valueOf(State.now()));
        t.put("views", "0");
        t.put("recommend", "0");
        t.put("price", "0");
        t.put("displayorder", mod ? "-2" : "0");
        state.table("forumThreads").add(t);
        addPost(t.getString("tid"), u.getString("uid"), true, message);
        JSONObject v = new JSONObject(true);
        v.put("fid", b.getString("fid"));
        v.put("tid", t.getString("tid"));
        return mod ? discuz("post_newthread_mod_succeed", "新主题需要审核，您的帖子通过审核后才能显示", v)
                : discuz("post_newthread_succeed", "非常感谢，您的主题已发布", v);
    }

    /** sendreply {tid, message, noticetrimstr?}: a reply (a quoted one starts with the quote) to a thread on show. */
    private Object sendReply(Req r) {
        JSONObject u = r.user();
        if (u == null) return discuz("to_login", "请先登录后再进行操作", null);
        JSONObject t = State.find(state.table("forumThreads"), "tid", r.param("tid"));
        if (t == null || State.num(t, "displayorder") < 0) {
            return discuz("thread_nonexistence", "抱歉，指定的主题不存在或已被删除或正在被审核", null);
        }
        String message = r.param("message", "").trim();
        if (message.isEmpty()) return discuz("post_sm_isnull", "抱歉，您尚未输入标题或内容", null);
        if (r.has("noticetrimstr")) message = bbcode(r.param("noticetrimstr")) + message;
        JSONObject p = addPost(t.getString("tid"), u.getString("uid"), false, message);
        JSONObject v = new JSONObject(true);
        v.put("fid", t.getString("fid"));
        v.put("tid", t.getString("tid"));
        v.put("pid", p.getString("pid"));
        return discuz("post_reply_succeed", "非常感谢，回复发布成功", v);
    }

    /** forummisc {rtype:post, rid, fid, message}: a report of a post, once per member and post. */
    private Object report(Req r) {
        JSONObject u = r.user();
        if (u == null) return discuz("to_login", "请先登录后再进行操作", null);
        JSONObject p = State.find(state.table("forumPosts"), "pid", r.param("rid"));
        if (p == null) return discuz("report_parameters_invalid", "举报的帖子不存在", null);
        if (!r.has("message")) return discuz("report_parameters_invalid", "请填写举报理由", null);
        for (JSONObject o : state.table("forumReports")) {
            if (p.getString("pid").equals(o.getString("rid")) && u.getString("uid").equals(o.getString("uid"))) {
                return discuz("report_received_already", "您已经举报过此帖，请等待管理员处理", null);
            }
        }
        JSONObject rep = new JSONObject(true);
        rep.put("rtype", r.param("rtype", "post"));
        rep.put("rid", p.getString("pid"));
        rep.put("tid", p.getString("tid"));
        rep.put("uid", u.getString("uid"));
        rep.put("message", r.param("message"));
        rep.put("dateline", String.valueOf(State.now()));
        state.table("forumReports").add(rep);
        return discuz("report_succeed", "举报成功，感谢您的反馈", null);
    }

    /** topicadmin&action=moderate {moderate[]: tid, operations[]: delete}: moderators (the admin accounts) only. */
    private Object moderate(Req r) {
        JSONObject u = r.user();
        if (u == null) return discuz("to_login", "请先登录后再进行操作", null);
        if (!isAdmin(u)) return discuz("admin_nopermission", "抱歉，您没有权限使用该管理操作", null);
        JSONObject t = State.find(state.table("forumThreads"), "tid", r.param("moderate[]"));
        if (t == null) return discuz("admin_moderate_invalid", "请选择需要操作的主题", null);
        if (!"delete".equals(r.param("operations[]"))) return discuz("admin_nopermission", "不支持的管理操作", null);
        t.put("displayorder", "-1");
        return discuz("admin_succeed", "操作成功", null);
    }

    /** rewardList {tid}: the thread's tips, newest first, each with the tipper's newest open task on show. */
    private Object rewardList(Req r) {
        List<JSONObject> tips = new ArrayList<>();
        for (JSONObject o : state.table("forumRewards")) {
            if (String.valueOf(r.param("tid")).equals(o.getString("tid"))) tips.add(o);
        }
        tips.sort(Comparator.comparingDouble(o -> -State.num(o, "create_time")));
        JSONArray list = new JSONArray();
        for (JSONObject o : tips) {
            JSONObject e = new JSONObject(true);
            e.put("uid", o.getString("uid"));
            e.put("reward", o.getString("reward"));
            JSONObject task = null;
            for (JSONObject t : state.tasks) {
                if ("1".equals(t.getString("status")) && o.getString("uid").equals(t.getString("uid"))
                        && (task == null || State.num(t, "create_time") > State.num(task, "create_time"))) task = t;
            }
            e.put("unionTaskId", task != null ? task.getString("task_id") : "0");
            e.put("unionTaskTitle", task != null ? task.getString("title") : "进入TA的店铺");
            list.add(e);
        }
        JSONObject o = new JSONObject(true);
        o.put("list", list);
        return o;
    }

    /** reward {tid; coinType:coin, reward}: a tip (0.1 元 up) moves balance from the tipper to the thread's author. */
    private Object reward(Req r) {
        JSONObject u = r.user();
        if (u == null) return message("login", "请先登录");
        JSONObject t = State.find(state.table("forumThreads"), "tid", r.param("tid"));
        if (t == null || State.num(t, "displayorder") < 0) return message("error", "线报不存在或已删除");
        double amount;
        try {
            amount = Double.parseDouble(r.param("reward", ""));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount < 0.1) return message("error", "打赏金额0.1元起");
        amount = Math.round(amount * 100) / 100.0;
        if (State.num(u, "balance") < amount) return message("credit", "余额不足，请先充值");
        JSONObject author = state.user(t.getString("authorid"));
        state.move(u, -amount, "线报打赏", "打赏线报：" + t.getString("subject"), "balance");
        if (author != null) state.move(author, amount, "线报打赏收入", "线报「" + t.getString("subject") + "」获得打赏", "balance");
        JSONObject tip = new JSONObject(true);
        tip.put("tid", t.getString("tid"));
        tip.put("uid", u.getString("uid"));
        tip.put("reward", money(amount));
        tip.put("create_time", String.valueOf(State.now()));
        state.table("forumRewards").add(tip);
        return message("success", "打赏成功");
    }

    private static JSONObject message(String val, String str) {
        JSONObject o = new JSONObject(true);
        o.put("messageval", val);
        o.put("messagestr", str);
        return o;
    }

    // ------------------------------------------------------------------ app store

    private static final double SIGN_REWARD = 0.10; // 第2天起每天的签到奖励（元）

    private List<JSONObject> apps() {
        return state.table("storeApps");
    }

    /** On show in the market: a published app (mode 1), status 1, not expired. */
    private static boolean onShow(JSONObject a) {
        return "1".equals(a.getString("mode")) && "1".equals(a.getString("status"))
                && State.num(a, "expire_time") > State.now();
    }

    /** A listing as the market shows it (StoreData.DataBean market fields). */
    private static JSONObject market(JSONObject a) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"aid", "name", "icon", "text", "classify", "action", "downUrl", "packageName",
                "num", "reward", "signTimes", "downTimes", "dateline"}) {
            o.put(k, a.getString(k));
        }
        int days = (int) State.num(a, "signTimes");
        o.put("money", money(days > 0 ? State.num(a, "reward") + SIGN_REWARD * (days - 1) : 0));
        return o;
    }

    private static List<JSONObject> byDownloads(List<JSONObject> in) {
        List<JSONObject> list = new ArrayList<>(in);
        list.sort(Comparator.comparingDouble((JSONObject a) -> -State.num(a, "downTimes"))
                .thenComparingDouble(a -> -State.num(a, "dateline")));
        return list;
    }

    private JSONObject storeLog(String aid, String uid) {
        for (JSONObject l : state.table("storeLogs")) {
            if (aid.equals(l.getString("aid")) && uid.equals(l.getString("uid"))) return l;
        }
        return null;
    }

    /**
     * ac=list {page, mode: list|game|goods|video|news|search, text}: the apps on show, most downloaded first; "list"
     * (recommended) is every category, "search" matches name, tag or intro. Page 1 of "list" adds the hot apps and
     * the member's (uid) recently viewed apps.
     */
    private Object storeList(Req r) {
        String mode = r.param("mode", "list"), text = r.param("text", "").trim();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject a : byDownloads(apps())) {
            if (!onShow(a)) continue;
            if ("search".equals(mode)) {
                if (!(String.valueOf(a.getString("name")).contains(text) || String.valueOf(a.getString("classify")).contains(text)
                        || String.valueOf(a.getString("text")).contains(text))) continue;
            } else if (!"list".equals(mode) && !mode.equals(a.getString("category"))) {
                continue;
            }
            list.add(market(a));
        }
        JSONObject o = new JSONObject(true);
        o.put("list", State.page(list, r));
        JSONArray hots = new JSONArray(), logs = new JSONArray();
        if (("list".equals(mode) || "search".equals(mode)) && r.intParam("page", 1) <= 1) {
            for (JSONObject a : byDownloads(apps())) {
                if (onShow(a) && hots.size() < 4) hots.add(market(a));
            }
            if (r.has("uid")) {
                List<JSONObject> mine = new ArrayList<>();
                for (JSONObject l : state.table("storeLogs")) {
                    if (r.param("uid").equals(l.getString("uid"))) mine.add(l);
                }
                mine.sort(Comparator.comparingDouble(l -> -State.num(l, "viewTime")));
                for (JSONObject l : mine) {
                    JSONObject a = State.find(apps(), "aid", l.getString("aid"));
                    if (a != null && onShow(a) && logs.size() < 4) logs.add(market(a));
                }
            }
        }
        o.put("hots", hots);
        o.put("logs", logs);
        return o;
    }

    /**
     * ac=view {aid, uid?, dateInstall?}: the app, similar apps of its category, and for a logged-in member the
     * record of it (made on the first view; dateInstall is kept from the first report of an install).
     */
    private Object storeView(Req r) {
        JSONObject a = State.find(apps(), "aid", r.param("aid"));
        if (a == null || !onShow(a)) return Reply.fail(404, "应用不存在或已下架");
        JSONObject o = new JSONObject(true);
        o.put("code", 200);
        o.put("app", market(a));
        JSONArray hots = new JSONArray();
        for (JSONObject h : byDownloads(apps())) {
            if (onShow(h) && h != a && String.valueOf(a.getString("category")).equals(h.getString("category"))
                    && hots.size() < 4) hots.add(market(h));
        }
        o.put("hots", hots);
        JSONObject u = r.user();
        if (u != null) {
            JSONObject l = storeLog(a.getString("aid"), u.getString("uid"));
            if (l == null) {
                l = new JSONObject(true);
                l.put("aid", a.getString("aid"));
                l.put("uid", u.getString("uid"));
                l.put("dateline", String.valueOf(State.now()));
                l.put("dateInstall", "0");
                l.put("signTimes", "0");
                l.put("lastSign", "0");
                state.table("storeLogs").add(l);
            }
            l.put("viewTime", String.valueOf(State.now()));
            if ("0".equals(l.getString("dateInstall")) && r.intParam("dateInstall", 0) > 0) {
                l.put("dateInstall", String.valueOf(r.intParam("dateInstall", 0)));
            }
            JSONObject log = new JSONObject(true);
            log.put("dateInstall", l.getString("dateInstall"));
            log.put("dateline", l.getString("dateline"));
            log.put("signTimes", l.getString("signTimes"));
            o.put("log", log);
        }
        return o;
    }

    /**
     * ac=sign {day, aid, dateInstall}: day 1 pays the install reward (one of the app's num places), each later day
     * 0.10 元; days go in order, one a calendar day, and only for an install made after the member's first view.
     */
    private Object storeSign(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        JSONObject a = State.find(apps(), "aid", r.param("aid"));
        if (a == null || !onShow(a)) return Reply.fail(404, "应用不存在或已下架");
        JSONObject l = storeLog(a.getString("aid"), u.getString("uid"));
        if (l == null) return Reply.fail(400, "请先下载安装APP");
        if ("0".equals(l.getString("dateInstall")) && r.intParam("dateInstall", 0) > 0) {
            l.put("dateInstall", String.valueOf(r.intParam("dateInstall", 0)));
        }
        if (State.num(l, "dateInstall") < State.num(l, "dateline")) return Reply.fail(400, "其它渠道安装，无签到奖励");
        int day = r.intParam("day", 0), done = (int) State.num(l, "signTimes");
        if (day < 1 || day > (int) State.num(a, "signTimes")) return Reply.fail(400, "没有这一天的奖励");
        if (day <= done) return Reply.fail(400, "第" + day + "天的奖励已领取");
        if (day != done + 1) return Reply.fail(400, "请先领取第" + (done + 1) + "天的奖励");
        long today = State.now() / 86400;
        if (done > 0 && (long) State.num(l, "lastSign") / 86400 == today) return Reply.fail(400, "今日已领取，明天再来");
        if (day == 1 && State.num(a, "num") < 1) return Reply.fail(400, "奖励名额已领完");
        double amount = day == 1 ? State.num(a, "reward") : SIGN_REWARD;
        if (day == 1) a.put("num", String.valueOf((int) State.num(a, "num") - 1));
        state.move(u, amount, "应用签到奖励", a.getString("name") + " 第" + day + "天", "store");
        l.put("signTimes", String.valueOf(day));
        l.put("lastSign", String.valueOf(State.now()));
        return Reply.ok("领取成功，获得" + money(amount) + "元", null);
    }

    /** ac=join {aid}: signs the member up for the app's rewards (the view record) before downloading. */
    private Object storeJoin(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        JSONObject a = State.find(apps(), "aid", r.param("aid"));
        if (a == null || !onShow(a)) return Reply.fail(404, "应用不存在或已下架");
        if (storeLog(a.getString("aid"), u.getString("uid")) == null) storeView(r);
        return Reply.ok("报名成功", null);
    }

    /** The apk of a listing (store/down?aid=): a small package body; counts a download. */
    private Object storeDown(Req r) {
        JSONObject a = State.find(apps(), "aid", r.param("aid"));
        if (a == null) return Reply.of(404, Reply.fail(404, "文件不存在"));
        a.put("downTimes", String.valueOf((long) State.num(a, "downTimes") + 1));
        byte[] apk = new byte[64 * 1024];
        byte[] head = ("PK apk of " + a.getString("packageName")).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        System.arraycopy(head, 0, apk, 0, head.length);
        return Reply.of(200, apk).type("application/vnd.android.package-archive");
    }

    private JSONObject ownApp(Req r, JSONObject u) {
        JSONObject a = State.find(apps(), "aid", r.param("app_id"));
        return a != null && u.getString("uid").equals(a.getString("uid")) ? a : null;
    }

    /** A listing as its owner sees it (StoreData.DataBean owner fields); status: expired -> the expiry time. */
    private JSONObject owned(JSONObject a) {
        JSONObject o = new JSONObject(true);
        o.put("app_id", a.getString("aid"));
        o.put("app_version_id", a.getString("version_id"));
        o.put("audit_app_version_id", a.getString("audit_version_id") != null ? a.getString("audit_version_id") : "0");
        o.put("app_name", a.getString("name"));
        o.put("logo", a.getString("icon"));
        o.put("simple", a.getString("simple"));
        o.put("describe", a.getString("text"));
        o.put("down_url", a.getString("downUrl"));
        o.put("invite_code", a.getString("invite_code"));
        String status = a.getString("status");
        if (("1".equals(status) || "2".equals(status)) && State.num(a, "expire_time") <= State.now()) {
            status = a.getString("expire_time");
        }
        o.put("status", "2".equals(a.getString("mode")) ? null : status);
        o.put("create_time", date((long) State.num(a, "create_time")));
        o.put("expire_time", State.num(a, "expire_time") > 0 ? date((long) State.num(a, "expire_time")) : "");
        return o;
    }

    private static JSONObject storeData(String msg, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("code", 200);
        o.put("msg", msg);
        o.put("data", data);
        return o;
    }

    /** savePage {page, type: 1 apps | 2 templates}: the member's own, newest first. */
    private Object savePage(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        String type = r.param("type", "1");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject a : apps()) {
            if (u.getString("uid").equals(a.getString("uid")) && type.equals(a.getString("mode"))) list.add(a);
        }
        list.sort(Comparator.comparingDouble(a -> -State.num(a, "create_time")));
        JSONArray out = new JSONArray();
        for (JSONObject a : State.page(list, r)) out.add(owned(a));
        return storeData("获取成功", out);
    }

    /** info {app_version_id}: one version's content (an edit under audit, else the listing's current one). */
    private Object storeInfo(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        String vid = r.param("app_version_id", "");
        JSONObject v = State.find(state.table("storeVersions"), "app_version_id", vid);
        if (v == null) {
            JSONObject a = State.find(apps(), "version_id", vid);
            if (a != null) {
                v = owned(a);
                v.put("step_json", a.get("step_json"));
                v.remove("status");
            }
        }
        if (v == null) return Reply.fail(404, "版本不存在");
        return storeData("获取成功", v);
    }

    private String nextVersion() {
        long max = 0;
        for (JSONObject a : apps()) max = Math.max(max, (long) State.num(a, "version_id"));
        for (JSONObject v : state.table("storeVersions")) max = Math.max(max, (long) State.num(v, "app_version_id"));
        return String.valueOf(max + 1);
    }

    private static String missing(Req r) {
        if (!r.has("logo")) return "软件图标不能为空";
        if (!r.has("app_name")) return "软件名称不能为空";
        if (!r.has("describe")) return "软件介绍不能为空";
        JSONArray steps = JSONArray.parseArray(r.param("step_json", "[]"));
        return steps == null || steps.isEmpty() ? "文案介绍不能为空" : null;
    }

    /** addApp {mode: 1 publish (waits for audit) | 2 save as template, logo, app_name, simple, describe, ...}. */
    private Object addApp(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        String bad = missing(r);
        if (bad != null) return Reply.fail(400, bad);
        String mode = "2".equals(r.param("mode")) ? "2" : "1";
        JSONObject a = new JSONObject(true);
        a.put("aid", State.nextId(apps(), "aid"));
        a.put("uid", u.getString("uid"));
        a.put("mode", mode);
        a.put("category", "list");
        a.put("name", r.param("app_name"));
        a.put("icon", r.param("logo"));
        a.put("simple", r.param("simple", ""));
        a.put("classify", r.param("simple", ""));
        a.put("text", r.param("describe"));
        a.put("action", "down");
        a.put("downUrl", r.param("down_url", ""));
        a.put("packageName", "");
        a.put("invite_code", r.param("invite_code", ""));
        a.put("step_json", JSONArray.parseArray(r.param("step_json")));
        a.put("num", "0");
        a.put("reward", "0.00");
        a.put("signTimes", "0");
        a.put("downTimes", "0");
        a.put("price", "10.00");
        a.put("status", "1".equals(mode) ? "4" : null);
        a.put("expire_time", "0");
        a.put("version_id", nextVersion());
        a.put("audit_version_id", "0");
        a.put("create_time", String.valueOf(State.now()));
        a.put("dateline", String.valueOf(State.now()));
        apps().add(a);
        return storeData("1".equals(mode) ? "提交成功，等待审核" : "模板已保存", null);
    }

    /** editVersion {app_id, ...}: the edit waits for audit as a new version; the listing keeps showing meanwhile. */
    private Object editVersion(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        JSONObject a = ownApp(r, u);
        if (a == null) return Reply.fail(404, "应用不存在");
        if ("6".equals(a.getString("status"))) return Reply.fail(400, "应用已冻结，不支持操作");
        String bad = missing(r);
        if (bad != null) return Reply.fail(400, bad);
        JSONObject v = new JSONObject(true);
        v.put("app_version_id", nextVersion());
        v.put("app_id", a.getString("aid"));
        v.put("app_name", a.getString("name"));
        v.put("logo", r.param("logo"));
        v.put("simple", r.param("simple", ""));
        v.put("describe", r.param("describe"));
        v.put("down_url", r.param("down_url", ""));
        v.put("invite_code", r.param("invite_code", ""));
        v.put("step_json", JSONArray.parseArray(r.param("step_json")));
        state.table("storeVersions").add(v);
        a.put("audit_version_id", v.getString("app_version_id"));
        // a publication that failed audit goes back into audit with the edit
        if ("5".equals(a.getString("status"))) a.put("status", "4");
        return storeData("修改已提交，等待审核", null);
    }

    /** operate {app_id, status 1 show | 2 pause}: only a listing that is on show or paused and not expired. */
    private Object operate(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        JSONObject a = ownApp(r, u);
        if (a == null) return Reply.fail(404, "应用不存在");
        String to = r.param("status", "");
        String now = a.getString("status");
        if (!("1".equals(now) || "2".equals(now)) || State.num(a, "expire_time") <= State.now()) {
            return Reply.fail(400, "当前状态不支持操作");
        }
        if (!"1".equals(to) && !"2".equals(to)) return Reply.fail(400, "状态错误");
        a.put("status", to);
        return Reply.ok("1".equals(to) ? "已上架展示" : "已暂停展示", null);
    }

    /** cancel {app_id}: withdraws a publication that failed audit; it then counts as ended (status = now). */
    private Object cancel(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        JSONObject a = ownApp(r, u);
        if (a == null) return Reply.fail(404, "应用不存在");
        if (!"5".equals(a.getString("status"))) return Reply.fail(400, "只有审核失败的应用可以取消发布");
        a.put("status", String.valueOf(State.now()));
        a.put("expire_time", String.valueOf(State.now()));
        return Reply.ok("已取消发布", null);
    }

    /** renew {app_id}: a listing waiting for renewal pays its price from the balance for 30 more days on show. */
    private Object renew(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        JSONObject a = ownApp(r, u);
        if (a == null) return Reply.fail(404, "应用不存在");
        if (!"3".equals(a.getString("status"))) return Reply.fail(400, "当前状态无需续费");
        double price = State.num(a, "price");
        if (State.num(u, "balance") < price) return Reply.fail(400, "余额不足，请先充值");
        state.move(u, -price, "应用续费", a.getString("name") + " 续费30天", "store");
        a.put("status", "1");
        a.put("expire_time", String.valueOf(Math.max(State.now(), (long) State.num(a, "expire_time")) + 30 * 86400L));
        return Reply.ok("续费成功，已上架展示", null);
    }

    /** delApp {mode: 1 app | 2 template, app_id}: listings on show, paused or in audit are not deleted. */
    private Object delApp(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        JSONObject a = ownApp(r, u);
        if (a == null || !r.param("mode", "1").equals(a.getString("mode"))) return Reply.fail(404, "应用不存在");
        String status = a.getString("status");
        boolean expired = State.num(a, "expire_time") > 0 && State.num(a, "expire_time") <= State.now();
        if (("1".equals(status) || "2".equals(status) || "4".equals(status)) && !expired) {
            return Reply.fail(400, "展示中或审核中的应用不能删除");
        }
        apps().remove(a);
        return Reply.ok("删除成功", null);
    }

    /**
     * personal: the store mine tab's numbers — apps on show, the sign rewards earned, the member's dividend total
     * and shares (bonus_price, my_bonus_num of the member record) and whether share funds are drawn automatically.
     */
    private Object personal(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        int count = 0;
        for (JSONObject a : apps()) {
            if (u.getString("uid").equals(a.getString("uid")) && onShow(a)) count++;
        }
        double signs = 0;
        for (JSONObject l : state.table("accountLogs")) {
            if (u.getString("uid").equals(l.getString("uid")) && "应用签到奖励".equals(l.getString("title"))) signs += State.num(l, "num");
        }
        JSONObject d = new JSONObject(true);
        d.put("app_count", String.valueOf(count));
        d.put("sign_num", money(signs));
        d.put("bonus_price", money(State.num(u, "bonus_price")));
        d.put("my_bonus_num", String.valueOf((long) State.num(u, "my_bonus_num")));
        d.put("share_fund_way", "1".equals(u.getString("share_fund_way")) ? "1" : "0");
        return Reply.ok("获取成功", d);
    }

    /** bounsDraw: moves the member's pending share fund (share_fund) to the balance. */
    private Object bonusDraw(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        double fund = State.num(u, "share_fund");
        if (fund <= 0) return Reply.fail(400, "暂无可领取的分享资金");
        u.put("share_fund", "0.00");
        state.move(u, fund, "分享资金", "自动领取分享资金", "balance");
        return Reply.ok("领取成功", null);
    }

    // ------------------------------------------------------------------ food

    /** getReferralLink {channel, rebate_id}: the activity's mini-program path, marked with the member for the rebate. */
    private Object referralLink(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        JSONObject a = State.find(state.table("foodRebates"), "rebate_id", r.param("rebate_id"));
        if (a == null || !a.getString("channel").equals(r.param("channel"))) return Reply.fail(404, "活动不存在");
        String path = a.getString("path");
        JSONObject d = new JSONObject(true);
        d.put("generate_link_four", path + (path.contains("?") ? "&" : "?") + "sid=" + u.getString("uid"));
        return Reply.ok("获取成功", d);
    }

    /** getOrderPageList {page}: the member's rebate orders, newest first. */
    private Object orderPage(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : state.table("foodOrders")) {
            if (u.getString("uid").equals(o.getString("uid"))) list.add(o);
        }
        list.sort(Comparator.comparingDouble(o -> -State.num(o, "create_time")));
        JSONArray out = new JSONArray();
        for (JSONObject o : State.page(list, r)) {
            JSONObject c = new JSONObject(true);
            c.putAll(o);
            c.put("create_time", date((long) State.num(o, "create_time")));
            out.add(c);
        }
        return Reply.ok("获取成功", out);
    }

    /** getElmGoodsPageList {page, cate_id}: "0" or none is every category. */
    private Object goodsPage(Req r) {
        String cate = r.param("cate_id", "0");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject g : state.table("foodGoods")) {
            if ("0".equals(cate) || cate.equals(g.getString("cate_id"))) list.add(g);
        }
        return Reply.ok("获取成功", State.page(list, r));
    }

    private static String day(long offsetDays) {
        return java.time.LocalDate.now().plusDays(offsetDays).toString();
    }

    /** The member's food sign record: {uid, days (streak), last_date, integral}. */
    private JSONObject foodSigns(JSONObject u) {
        JSONObject s = State.find(state.table("foodSigns"), "uid", u.getString("uid"));
        if (s == null) {
            s = new JSONObject(true);
            s.put("uid", u.getString("uid"));
            s.put("days", "0");
            s.put("last_date", "");
            s.put("integral", "0");
            state.table("foodSigns").add(s);
        }
        return s;
    }

    /** getSignActivityInfo: {user: {is_login 1|2, integral, is_sign_status 1 not signed today | 2 signed}}. */
    private Object signInfo(Req r) {
        JSONObject u = r.user();
        JSONObject user = new JSONObject(true);
        if (u == null) {
            user.put("is_login", "2");
            user.put("integral", "0");
            user.put("is_sign_status", "1");
        } else {
            JSONObject s = foodSigns(u);
            user.put("is_login", "1");
            user.put("integral", s.getString("integral"));
            user.put("is_sign_status", day(0).equals(s.getString("last_date")) ? "2" : "1");
        }
        JSONObject d = new JSONObject(true);
        d.put("user", user);
        return Reply.ok("获取成功", d);
    }

    /** activitySign: once a day; a streak goes on from yesterday, else starts again; day n gives n*10 points (up to 7 days). */
    private Object foodSign(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        JSONObject s = foodSigns(u);
        if (day(0).equals(s.getString("last_date"))) return Reply.fail(400, "今天已签到");
        long days = day(-1).equals(s.getString("last_date")) ? (long) State.num(s, "days") + 1 : 1;
        long points = Math.min(days, 7) * 10;
        s.put("days", String.valueOf(days));
        s.put("last_date", day(0));
        s.put("integral", String.valueOf((long) State.num(s, "integral") + points));
        return Reply.ok("签到成功，连续" + days + "天，积分+" + points, null);
    }
}
