// Stand-in for the app's servers, which can't be had here.
package com.telsalia.bull.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Social: chat sessions, messages, friends, blacklists, groups, user homepages, follows, rankings, master.
 * The chat user of a member is the member itself: uid = account = member uid, platform "niubang".
 * Own records (state.table): chatMessages {msg_id, account, to_account, msg_type, content, msg_extend, create_time, read},
 * chatFriends {uid, to_uid, note, create_time} (one per direction), chatApplies {apply_friend_id, uid, to_uid, content, note,
 * status 0 waiting|1 added|2 rejected, create_time}, chatBlacklist {uid, to_uid}, chatGroups {tid, tname, intro, icon, owner,
 * official, top_time, create_time, ad_limit, verify}, chatGroupMembers {tid, uid, create_time, mute}, chatGroupShares {tid, task_id, uid, create_time},
 * follows {follow_id, uid (followed), fans_uid, create_time}, pms {pmid, msgfromid, msgtoid, message, dateline, isnew},
 * pmBlacklist {uid, to_uid}, shopTops {top_id, uid, price, create_time} (paid shop recommendations), darkRoom (AccountArea's
 * ban records, also written by ac=crime).
 */
public class SocialArea {

    static final String PLATFORM = "niubang";
    static final String GROUP = "plugin.php?id=yz_base:apigroup&ac=";
    /** Price of a group beyond the free one (yuan, paid from the balance). */
    static final double GROUP_PRICE = 100;
    /** Price of one shop recommendation (ac=top, yuan, paid from the balance). */
    static final double TOP_PRICE = 10;

    private final State state;

    SocialArea(StubServer s) {
        state = s.state();
        // chat sign-in
        s.route("api/login/threeSign", this::threeSign);
        s.route("api/login/sign", this::sign);
        // chat
        s.route("chat/user/conversationAll", r -> chat(r, this::conversationAll));
        s.route("chat/user/seeConversationInfo", r -> chat(r, this::seeConversation));
        s.route("chat/user/getMsgPageList", r -> chat(r, this::msgPageList));
        s.route("chat/user/sendMsg", r -> chat(r, this::sendMsg));
        s.route("chat/user/friend", r -> chat(r, this::friendList));
        s.route("chat/user/applyPageList", r -> chat(r, this::applyPageList));
        s.route("chat/user/applyAgreed", r -> chat(r, (q, me) -> applyDecide(q, me, "1")));
        s.route("chat/user/applyReject", r -> chat(r, (q, me) -> applyDecide(q, me, "2")));
        s.route("chat/user/applySearch", r -> chat(r, this::applySearch));
        s.route("chat/user/applyAddFriend", r -> chat(r, this::applyAddFriend));
        s.route("chat/user/delFriend", r -> chat(r, this::delFriend));
        s.route("chat/user/addBlacklist", r -> chat(r, (q, me) -> blacklist(q, me, true)));
        s.route("chat/user/delBlacklist", r -> chat(r, (q, me) -> blacklist(q, me, false)));
        s.route("chat/user/blacklist", r -> chat(r, this::blacklistList));
        s.route("chat/user/bindClientId", r -> chat(r, (q, me) -> chatOk("绑定成功", new JSONObject(true))));
        // homepages, follows, rankings
        s.route("member/common/getOtherUser", this::otherUser);
        s.route("api/user/shop", this::shop);
        s.route("member/user/follow", r -> follow(r, true));
        s.route("member/user/cancelFollow", r -> follow(r, false));
        s.route("member/user/followPage", r -> followPage(r, false));
        s.route("member/user/fansPage", r -> followPage(r, true));
        s.route("member/user/recommendPage", this::recommendPage);
        s.route("member/user/rank", this::rank);
        // older screens
        s.route("plugin.php?id=yz_user:user&ac=master", this::master);
        s.route("plugin.php?id=yz_user:user&ac=from", this::contacts);
        s.route("plugin.php?id=yz_user:user&ac=top", this::top);
        s.route("plugin.php?id=yz_user:user&ac=crime", this::crime);
        s.route("api/mobile/index.php?module=follow", this::followList);
        s.route("api/mobile/index.php?module=followaction", this::followAction);
        s.route(GROUP + "rule", this::groupRule);
        s.route(GROUP + "create", this::groupCreate);
        s.route(GROUP + "list", this::groupList);
        s.route(GROUP + "mine", this::groupMine);
        s.route(GROUP + "search", this::groupSearch);
        s.route(GROUP + "member", this::groupMembers);
        s.route(GROUP + "info", this::groupInfo);
        s.route(GROUP + "join", this::groupJoin);
        s.route(GROUP + "exit", r -> groupRemove(r, false));
        s.route(GROUP + "mute", r -> groupSet(r, "mute"));
        s.route(GROUP + "ad", r -> groupSet(r, "ad_limit"));
        s.route(GROUP + "verify", r -> groupSet(r, "verify"));
        s.route(GROUP + "share", this::groupShare);
        s.route(GROUP + "check", this::groupCheck);
        s.route(GROUP + "top", this::groupTop);
        s.route(GROUP + "remove", r -> groupRemove(r, false));
        s.route(GROUP + "removeByAdmin", r -> groupRemove(r, true));
        s.route("api/mobile/index.php?module=mypm", this::mypm);
        s.route("api/mobile/index.php?module=sendpm", this::sendpm);
        s.route("home.php?mod=space", this::pmSeen);
        s.route("plugin.php?id=yz_base:apiim&ac=black", this::pmBlack);
    }

    // ================================================================ helpers

    interface ChatHandler {
        Object handle(Req r, JSONObject me) throws Exception;
    }

    /** A chat request: the chat user of header chat-token, or result_status 2003. */
    private Object chat(Req r, ChatHandler h) throws Exception {
        JSONObject me = r.chatUser();
        if (me == null) return chatFail(2003, "聊天登录已过期，请重新进入聊天");
        return h.handle(r, me);
    }

    static JSONObject chatOk(String msg, JSONObject data) {
        JSONObject d = new JSONObject(true);
        d.put("result_status", 2000);
        d.put("result_msg", msg);
        d.putAll(data);
        return Reply.ok(msg, d);
    }

    static JSONObject chatFail(int status, String msg) {
        JSONObject d = new JSONObject(true);
        d.put("result_status", status);
        d.put("result_msg", msg);
        return Reply.ok(msg, d);
    }

    static String timeText(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(seconds * 1000));
    }

    static String nowText() {
        return timeText(State.now());
    }

    /** A stored time as seconds: unix seconds or "yyyy-MM-dd HH:mm:ss". */
    static long seconds(String time) {
        if (time == null) return 0;
        try {
            return Long.parseLong(time.trim());
        } catch (NumberFormatException e) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime() / 1000;
            } catch (Exception ignored) {
                return 0;
            }
        }
    }

    private static String uid(JSONObject u) {
        return u.getString("uid");
    }

    private static String name(JSONObject u) {
        String n = u.getString("nickname");
        return n == null || n.isEmpty() ? "UID" + u.getString("uid") : n;
    }

    private static JSONObject rec(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private List<JSONObject> t(String key) {
        return state.table(key);
    }

    private JSONObject pair(String table, String uid, String toUid) {
        for (JSONObject o : t(table)) {
            if (uid.equals(o.getString("uid")) && toUid.equals(o.getString("to_uid"))) return o;
        }
        return null;
    }

    private boolean friends(String a, String b) {
        return pair("chatFriends", a, b) != null && pair("chatFriends", b, a) != null;
    }

    private boolean blocked(String uid, String toUid) {
        return pair("chatBlacklist", uid, toUid) != null;
    }

    /** ChatData.UserBean of a member, as seen by me. */
    private JSONObject chatUser(JSONObject u, String me) {
        return rec("uid", uid(u), "account", uid(u), "nickname", name(u), "face", u.getString("face"),
                "is_friend", me != null && friends(me, uid(u)) ? "1" : "2",
                "is_blacklist", me != null && blocked(me, uid(u)) ? "1" : "2");
    }

    private static <T> List<T> paged(List<T> list, Req r) {
        return r.has("page") ? State.page(list, r) : list;
    }

    // ================================================================ chat sign-in

    /** ChatData with the chat token: the signed-in member signs in to chat as itself. */
    private Object threeSign(Req r) {
        if (!PLATFORM.equals(r.param("white_platform_code"))) return chatFail(2001, "平台代码错误");
        JSONObject u = state.user(r.param("account"));
        if (u == null) return chatFail(2004, "用户不存在");
        JSONObject member = r.user();
        if (member == null || !uid(member).equals(uid(u))) return chatFail(2003, "登录已过期，请重新登录");
        return chatOk("登录成功", rec("token", chatToken(u), "user", chatUser(u, uid(u))));
    }

    /** The older chat login (tool.TestActivity): phone + password. */
    private Object sign(Req r) {
        JSONObject u = state.userByPhone(r.param("account", ""));
        if (u == null || !r.param("password", "").equals(u.getString("password"))) return chatFail(2004, "账号或密码错误");
        return chatOk("登录成功", rec("token", chatToken(u), "user", chatUser(u, uid(u))));
    }

    private String chatToken(JSONObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        state.chatTokens.put(token, uid(u));
        return token;
    }

    // ================================================================ sessions and messages

    private boolean between(JSONObject m, String a, String b) {
        return a.equals(m.getString("account")) && b.equals(m.getString("to_account"))
                || b.equals(m.getString("account")) && a.equals(m.getString("to_account"));
    }

    private JSONObject message(JSONObject m) {
        JSONObject o = rec("account", m.getString("account"), "to_account", m.getString("to_account"));
        JSONObject from = state.user(m.getString("account"));
        o.put("uid_nickname", from == null ? "" : name(from));
        o.put("uid_face", from == null ? "" : from.getString("face"));
        o.put("msg_type", m.getString("msg_type"));
        o.put("content", m.getString("content"));
        o.put("msg_extend", m.getString("msg_extend"));
        o.put("create_time", m.getString("create_time"));
        return o;
    }

    /** One session per user I exchanged messages with, latest first, with my unread count from them. */
    private Object conversationAll(Req r, JSONObject me) {
        String my = uid(me);
        Map<String, JSONObject> last = new LinkedHashMap<>();
        Map<String, Integer> unread = new LinkedHashMap<>();
        for (JSONObject m : t("chatMessages")) {
            String other;
            if (my.equals(m.getString("account"))) other = m.getString("to_account");
            else if (my.equals(m.getString("to_account"))) other = m.getString("account");
            else continue;
            JSONObject before = last.get(other);
            if (before == null || seconds(m.getString("create_time")) >= seconds(before.getString("create_time"))) last.put(other, m);
            if (!unread.containsKey(other)) unread.put(other, 0);
            if (my.equals(m.getString("to_account")) && !"1".equals(m.getString("read"))) unread.put(other, unread.get(other) + 1);
        }
        List<JSONObject> out = new ArrayList<>();
        for (Map.Entry<String, JSONObject> e : last.entrySet()) {
            JSONObject m = e.getValue(), other = state.user(e.getKey()), from = state.user(m.getString("account"));
            out.add(rec("to_account", e.getKey(), "conversation_type", "friend",
                    "conversation_name", other == null ? e.getKey() : name(other),
                    "to_face", other == null ? "" : other.getString("face"),
                    "msg_type", m.getString("msg_type"),
                    "last_send_name", from == null ? "" : name(from),
                    "last_send_msg", m.getString("content"),
                    "last_see_time", m.getString("create_time"),
                    "unread_number", String.valueOf(unread.get(e.getKey()))));
        }
        out.sort(Comparator.comparingLong((JSONObject o) -> -seconds(o.getString("last_see_time"))));
        return chatOk("获取成功", rec("count", out.size(), "conversation_list", paged(out, r)));
    }

    /** Marks what others sent me as read: from to_account only, or all. */
    private Object seeConversation(Req r, JSONObject me) {
        String from = r.param("to_account");
        for (JSONObject m : t("chatMessages")) {
            if (uid(me).equals(m.getString("to_account")) && (from == null || from.isEmpty() || from.equals(m.getString("account")))) {
                m.put("read", "1");
            }
        }
        return chatOk("已全部标记为已读", new JSONObject(true));
    }

    /** The messages between me and sources_id; order 2 newest first, else oldest first; limit (default 30), page. */
    private Object msgPageList(Req r, JSONObject me) {
        String other = r.param("sources_id");
        if (other == null || state.user(other) == null) return chatFail(2004, "用户不存在");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : t("chatMessages")) {
            if (between(m, uid(me), other)) list.add(m);
        }
        Comparator<JSONObject> byTime = Comparator.comparingLong((JSONObject m) -> seconds(m.getString("create_time")))
                .thenComparingLong(m -> Long.parseLong(m.getString("msg_id")));
        list.sort("2".equals(r.param("order")) ? byTime.reversed() : byTime);
        int limit = Math.max(1, r.intParam("limit", 30)), page = Math.max(1, r.intParam("page", 1));
        List<JSONObject> out = new ArrayList<>();
        for (int i = (page - 1) * limit; i < list.size() && out.size() < limit; i++) out.add(message(list.get(i)));
        return chatOk("获取成功", rec("count", list.size(), "msg_list", out));
    }

    /** Sends to a friend who has not blocked me: 2009 when not friends. */
    private Object sendMsg(Req r, JSONObject me) {
        String to = r.param("to_account");
        if (to == null || state.user(to) == null) return chatFail(2004, "用户不存在");
        if (!r.has("content")) return chatFail(2001, "消息内容不能为空");
        if (!friends(uid(me), to)) return chatFail(2009, "对方还不是你的好友");
        if (blocked(to, uid(me))) return chatFail(2010, "对方已拒收你的消息");
        List<JSONObject> msgs = t("chatMessages");
        JSONObject m = rec("msg_id", State.nextId(msgs, "msg_id"), "account", uid(me), "to_account", to,
                "msg_type", r.param("msg_type", "text"), "content", r.param("content"), "msg_extend", r.param("msg_extend", ""),
                "create_time", nowText(), "read", "0");
        msgs.add(m);
        return chatOk("发送成功", rec("msg", message(m)));
    }

    // ================================================================ friends, applies, blacklist

    private Object friendList(Req r, JSONObject me) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject f : t("chatFriends")) {
            if (!uid(me).equals(f.getString("uid")) || !friends(uid(me), f.getString("to_uid"))) continue;
            JSONObject u = state.user(f.getString("to_uid"));
            if (u != null) out.add(chatUser(u, uid(me)));
        }
        return chatOk("获取成功", rec("count", out.size(), "user_list", paged(out, r)));
    }

    private JSONObject apply(JSONObject a) {
        JSONObject from = state.user(a.getString("uid")), to = state.user(a.getString("to_uid"));
        JSONArray content = new JSONArray();
        content.add(rec("send_msg", a.getString("content")));
        return rec("apply_friend_id", a.getString("apply_friend_id"), "uid", a.getString("uid"), "account", a.getString("uid"),
                "nickname", from == null ? "" : name(from), "face", from == null ? "" : from.getString("face"),
                "to_account", a.getString("to_uid"), "to_face", to == null ? "" : to.getString("face"),
                "status", a.getString("status"), "content", content);
    }

    /** Requests I sent and received, newest first. */
    private Object applyPageList(Req r, JSONObject me) {
        List<JSONObject> out = new ArrayList<>();
        List<JSONObject> all = t("chatApplies");
        for (int i = all.size() - 1; i >= 0; i--) {
            JSONObject a = all.get(i);
            if (uid(me).equals(a.getString("uid")) || uid(me).equals(a.getString("to_uid"))) out.add(apply(a));
        }
        return chatOk("获取成功", rec("count", out.size(), "apply_list", State.page(out, r)));
    }

    /** Accept (1: both become friends) or reject (2) a waiting request sent to me. */
    private Object applyDecide(Req r, JSONObject me, String status) {
        JSONObject a = State.find(t("chatApplies"), "apply_friend_id", r.param("apply_friend_id"));
        if (a == null || !uid(me).equals(a.getString("to_uid"))) return chatFail(2001, "申请不存在");
        if (!"0".equals(a.getString("status"))) return chatFail(2001, "该申请已处理");
        a.put("status", status);
        if ("1".equals(status)) {
            befriend(a.getString("uid"), a.getString("to_uid"), a.getString("note"));
            befriend(a.getString("to_uid"), a.getString("uid"), "");
            return chatOk("已添加好友", new JSONObject(true));
        }
        return chatOk("已拒绝申请", new JSONObject(true));
    }

    private void befriend(String uid, String toUid, String note) {
        if (pair("chatFriends", uid, toUid) == null) {
            t("chatFriends").add(rec("uid", uid, "to_uid", toUid, "note", note == null ? "" : note, "create_time", nowText()));
        }
    }

    /** The user by to_uid, or by account on a platform (only this one has users here). */
    private Object applySearch(Req r, JSONObject me) {
        String id = r.has("to_uid") ? r.param("to_uid") : r.param("account");
        if (r.has("to_white_platform_code") && !PLATFORM.equals(r.param("to_white_platform_code"))) id = null;
        JSONObject u = state.user(id == null ? null : id.trim());
        if (u == null) return chatFail(2004, "用户不存在");
        return chatOk("获取成功", rec("user", chatUser(u, uid(me))));
    }

    private Object applyAddFriend(Req r, JSONObject me) {
        String to = r.param("to_uid");
        if (to == null || state.user(to) == null) return chatFail(2004, "用户不存在");
        if (to.equals(uid(me))) return chatFail(2001, "不能添加自己为好友");
        if (!r.has("content")) return chatFail(2001, "验证信息不能为空");
        if (friends(uid(me), to)) return chatFail(2001, "你们已经是好友了");
        for (JSONObject a : t("chatApplies")) {
            if (uid(me).equals(a.getString("uid")) && to.equals(a.getString("to_uid")) && "0".equals(a.getString("status"))) {
                return chatFail(2001, "已经申请过了，请耐心等待审核");
            }
        }
        List<JSONObject> all = t("chatApplies");
        all.add(rec("apply_friend_id", State.nextId(all, "apply_friend_id"), "uid", uid(me), "to_uid", to,
                "content", r.param("content"), "note", r.param("note", ""), "status", "0", "create_time", nowText()));
        return chatOk("申请成功", new JSONObject(true));
    }

    /** Ends the friendship both ways. */
    private Object delFriend(Req r, JSONObject me) {
        String to = r.param("to_uid");
        if (to == null || !friends(uid(me), to)) return chatFail(2009, "对方还不是你的好友");
        t("chatFriends").removeIf(f -> uid(me).equals(f.getString("uid")) && to.equals(f.getString("to_uid"))
                || to.equals(f.getString("uid")) && uid(me).equals(f.getString("to_uid")));
        return chatOk("删除成功", new JSONObject(true));
    }

    private Object blacklist(Req r, JSONObject me, boolean add) {
        String to = r.param("to_uid");
        if (to == null || state.user(to) == null) return chatFail(2004, "用户不存在");
        JSONObject b = pair("chatBlacklist", uid(me), to);
        if (add) {
            if (b == null) t("chatBlacklist").add(rec("uid", uid(me), "to_uid", to, "create_time", nowText()));
            return chatOk("已屏蔽", new JSONObject(true));
        }
        if (b != null) t("chatBlacklist").remove(b);
        return chatOk("已取消屏蔽", new JSONObject(true));
    }

    private Object blacklistList(Req r, JSONObject me) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject b : t("chatBlacklist")) {
            JSONObject u = uid(me).equals(b.getString("uid")) ? state.user(b.getString("to_uid")) : null;
            if (u != null) out.add(chatUser(u, uid(me)));
        }
        return chatOk("获取成功", rec("count", out.size(), "user_list", paged(out, r)));
    }

    // ================================================================ homepages and follows

    private JSONObject follow(String uid, String fans) {
        for (JSONObject f : t("follows")) {
            if (uid.equals(f.getString("uid")) && fans.equals(f.getString("fans_uid"))) return f;
        }
        return null;
    }

    /** MemberData of another user: the public fields and whether I follow them. */
    private Object otherUser(Req r) {
        JSONObject u = state.user(r.param("uid"));
        if (u == null) return Reply.fail(404, "用户不存在");
        JSONObject me = r.user();
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"uid", "nickname", "face", "level_sort", "vip_sort", "status", "group_id", "group_title",
                "credit_score", "fans_number"}) {
            o.put(k, u.getString(k));
        }
        o.put("is_follow", me != null && follow(uid(u), uid(me)) != null ? "1" : "0");
        return Reply.ok("获取成功", o);
    }

    /**
     * ShopData of a user on a platform: deal_price = what the user's tasks paid out (done × reward), join_price = the
     * rewards of the user's passed task logs (taskLogs: doer u_uid, status 3|4), defendant_num = reports against the user
     * (reports: to_uid).
     */
    private Object shop(Req r) {
        String code = r.param("shop_app_code"), shopUid = r.param("shop_uid");
        if (code == null || shopUid == null) return Reply.fail(400, "参数错误");
        double deal = 0, join = 0;
        int reports = 0;
        for (JSONObject task : state.tasks) {
            if (!shopUid.equals(task.getString("uid")) || !code.equals(task.getString("app_code"))) continue;
            deal += State.num(task, "completed_number") * State.num(task, "member_reward");
        }
        for (JSONObject log : t("taskLogs")) {
            if (shopUid.equals(log.getString("u_uid")) && code.equals(log.getString("u_app_code")) && passed(log)) {
                join += State.num(log, "member_reward");
            }
        }
        for (JSONObject rep : t("reports")) {
            if (shopUid.equals(rep.getString("to_uid"))) reports++;
        }
        return Reply.ok("获取成功", rec("deal_price", deal, "join_price", join, "defendant_num", String.valueOf(reports)));
    }

    /** follow: follows (or, when already following, unfollows); cancelFollow: unfollows. fans_number follows along. */
    private Object follow(Req r, boolean follow) {
        JSONObject me = r.user();
        if (me == null) return Reply.needLogin();
        JSONObject u = state.user(r.param("uid"));
        if (u == null) return Reply.fail(404, "用户不存在");
        if (uid(u).equals(uid(me))) return Reply.fail(400, "不能关注自己");
        JSONObject f = follow(uid(u), uid(me));
        if (follow && f == null) {
            addFollow(u, me);
            return Reply.ok("关注成功", null);
        }
        if (f == null) return Reply.fail(400, "你还没有关注TA");
        removeFollow(u, f);
        return Reply.ok("已取消关注", null);
    }

    private void addFollow(JSONObject u, JSONObject fan) {
        List<JSONObject> all = t("follows");
        all.add(rec("follow_id", State.nextId(all, "follow_id"), "uid", uid(u), "fans_uid", uid(fan), "create_time", nowText()));
        u.put("fans_number", String.valueOf((int) State.num(u, "fans_number") + 1));
    }

    private void removeFollow(JSONObject u, JSONObject f) {
        t("follows").remove(f);
        u.put("fans_number", String.valueOf(Math.max(0, (int) State.num(u, "fans_number") - 1)));
    }

    /**
     * Discuz module=follow {uid, do follower|following, page}: {Variables:{followUser:[...]}}, newest first. Each row's uid is
     * the user it shows (the fan, or the followed one: FollowAdapter and ShopFollowFragment open it), fans_uid the fan,
     * followuid the followed one.
     */
    private Object followList(Req r) {
        String who = r.param("uid", "0");
        boolean fans = "follower".equals(r.param("do"));
        List<JSONObject> rows = new ArrayList<>();
        List<JSONObject> all = t("follows");
        for (int i = all.size() - 1; i >= 0; i--) {
            JSONObject f = all.get(i);
            if (!who.equals(fans ? f.getString("uid") : f.getString("fans_uid"))) continue;
            rows.add(rec("follow_id", f.getString("follow_id"), "uid", fans ? f.getString("fans_uid") : f.getString("uid"),
                    "fans_uid", f.getString("fans_uid"), "followuid", f.getString("uid"),
                    "is_mutual", follow(f.getString("fans_uid"), f.getString("uid")) != null ? "1" : "2",
                    "create_time", f.getString("create_time")));
        }
        JSONObject o = discuz(r.user(), null);
        o.getJSONObject("Variables").put("followUser", State.page(rows, r));
        return o;
    }

    /** Discuz module=followaction {op add|del, fuid, hash}: UserProfileData with Message follow_add_succeed / follow_cancel_succeed. */
    private Object followAction(Req r) {
        JSONObject me = r.user();
        JSONObject o = discuz(me, null);
        JSONObject u = state.user(r.param("fuid"));
        String op = r.param("op", "");
        String msg;
        if (me == null) {
            msg = "to_login|请先登录";
        } else if (!r.param("hash", r.param("formhash", "")).equals(r.token())) {
            msg = "submit_invalid|请求来路不明或表单验证串不符";
        } else if (!"add".equals(op) && !"del".equals(op)) {
            msg = "undefined_action|未定义操作";
        } else if (u == null) {
            msg = "follow_user_not_exist|用户不存在";
        } else if (uid(u).equals(uid(me))) {
            msg = "follow_not_follow_self|不能关注自己";
        } else if ("add".equals(op)) {
            if (follow(uid(u), uid(me)) == null) addFollow(u, me);
            msg = "follow_add_succeed|关注成功";
        } else if (follow(uid(u), uid(me)) == null) {
            msg = "follow_not_followed|你还没有关注TA";
        } else {
            removeFollow(u, follow(uid(u), uid(me)));
            msg = "follow_cancel_succeed|已取消关注";
        }
        String[] m = msg.split("\\|");
        o.put("Message", message(m[0], m[1]));
        return o;
    }

    /** FollowData of uid: the users it follows (followPage) or its fans (fansPage), newest first. */
    private Object followPage(Req r, boolean fans) {
        String who = r.param("uid", "0");
        List<JSONObject> out = new ArrayList<>();
        List<JSONObject> all = t("follows");
        for (int i = all.size() - 1; i >= 0; i--) {
            JSONObject f = all.get(i);
            if (!who.equals(fans ? f.getString("uid") : f.getString("fans_uid"))) continue;
            JSONObject o = CommonArea.copy(f);
            // mutual: the other side follows back
            o.put("is_mutual", follow(f.getString("fans_uid"), f.getString("uid")) != null ? "1" : "2");
            out.add(o);
        }
        return Reply.ok("获取成功", State.page(out, r));
    }

    /** The recommended users: who paid for a recommendation (shopTops, ac=top), latest first, once each, not banned. */
    private Object recommendPage(Req r) {
        List<JSONObject> out = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        List<JSONObject> tops = t("shopTops");
        for (int i = tops.size() - 1; i >= 0; i--) {
            JSONObject u = state.user(tops.get(i).getString("uid"));
            if (u == null || "2".equals(u.getString("status")) || seen.contains(uid(u))) continue;
            seen.add(uid(u));
            out.add(rec("uid", uid(u), "create_time", tops.get(i).getString("create_time")));
        }
        return Reply.ok("获取成功", State.page(out, r));
    }

    /**
     * RankingData: ranking = inviters by invitees (num), earn = invitees with a withdrawal (cashOrders, by uid);
     * fission = inviters by invitees that finished a task (taskLogs: doer u_uid, status 3|4). Rewards per place from
     * share.rank_reward / share.fission_reward.
     */
    private Object rank(Req r) {
        JSONObject d = new JSONObject(true);
        d.put("ranking", ranking("ranking"));
        d.put("fission", ranking("fission"));
        return Reply.ok("获取成功", d);
    }

    private List<JSONObject> ranking(String mode) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject u : state.users) {
            int num = 0, earn = 0;
            for (JSONObject i : state.users) {
                if (!uid(u).equals(i.getString("p_id"))) continue;
                num++;
                if (has("ranking".equals(mode) ? "cashOrders" : "taskLogs", i)) earn++;
            }
            int score = "ranking".equals(mode) ? num : earn;
            if (score > 0) rows.add(rec("uid", uid(u), "nickname", name(u), "num", String.valueOf(num), "earn", String.valueOf(earn), "score", score));
        }
        rows.sort(Comparator.comparingInt((JSONObject o) -> -o.getIntValue("score")).thenComparing(o -> o.getString("uid")));
        JSONArray rewards = state.share.getJSONArray("ranking".equals(mode) ? "rank_reward" : "fission_reward");
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).remove("score");
            rows.get(i).put("reward", rewards != null && i < rewards.size() ? rewards.getString(i) : "0");
        }
        return rows;
    }

    private boolean has(String table, JSONObject invitee) {
        for (JSONObject o : t(table)) {
            if ("taskLogs".equals(table)) {
                if (uid(invitee).equals(o.getString("u_uid")) && passed(o)) return true;
            } else if (uid(invitee).equals(o.getString("uid"))) {
                return true;
            }
        }
        return false;
    }

    private static boolean passed(JSONObject log) {
        return "3".equals(log.getString("status")) || "4".equals(log.getString("status"));
    }

    // ================================================================ master / invitees (yz_user:user)

    private JSONObject userInfo(JSONObject u) {
        int invited = 0;
        for (JSONObject i : state.users) {
            if (uid(u).equals(i.getString("p_id"))) invited++;
        }
        return rec("uid", uid(u), "username", name(u), "dateline", u.getString("create_time"),
                "buyTime", u.getString("master_time") != null ? u.getString("master_time") : u.getString("create_time"),
                "isregister", "1", "weChatName", "", "weChatAvatar", "",
                "vipLevel", String.valueOf(invited), "vipTime", u.getString("vip_time") != null ? u.getString("vip_time") : "0");
    }

    /**
     * MasterData: my master (the inviter p_id) and my apprentices, paged; m=buy with code (the master's UID) takes that
     * user as master when I have none.
     */
    private Object master(Req r) {
        JSONObject me = r.user();
        if (me == null) return Reply.needLogin();
        if ("buy".equals(r.param("m"))) {
            String code = r.param("code", "").trim();
            if (code.isEmpty()) return Reply.fail(400, "拜师码不能为空");
            if (!"0".equals(me.getString("p_id")) && me.getString("p_id") != null) return Reply.fail(400, "你已经有师傅了");
            JSONObject m = state.user(code);
            if (m == null) return Reply.fail(400, "拜师码不存在");
            if (uid(m).equals(uid(me)) || uid(me).equals(m.getString("p_id"))) return Reply.fail(400, "不能拜自己或自己的徒弟为师");
            me.put("p_id", uid(m));
            me.put("master_time", String.valueOf(State.now()));
            return Reply.ok("拜师成功", null);
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject u : state.users) {
            if (uid(me).equals(u.getString("p_id"))) list.add(userInfo(u));
        }
        JSONObject d = new JSONObject(true);
        d.put("rule", state.share.getString("master_rule"));
        d.put("down", state.share.getString("down"));
        JSONArray model = state.share.getJSONArray("model");
        d.put("text", (model != null && !model.isEmpty() ? model.getString(0) : "") + state.share.getString("link") + uid(me));
        d.put("count", String.valueOf(list.size()));
        JSONObject m = state.user(me.getString("p_id"));
        d.put("master", m == null ? null : userInfo(m));
        d.put("list", State.page(list, r));
        return d;
    }

    /** UserInfoData[]: the invitees of uid (default me), level m=1 direct, m=2 theirs; search=true&searchUid keeps one. */
    private Object contacts(Req r) {
        JSONObject me = r.user();
        if (me == null) return new JSONArray();
        String who = r.param("uid", uid(me));
        List<String> parents = new ArrayList<>();
        parents.add(who);
        if ("2".equals(r.param("m"))) {
            parents.clear();
            for (JSONObject u : state.users) {
                if (who.equals(u.getString("p_id"))) parents.add(uid(u));
            }
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : state.users) {
            if (!parents.contains(u.getString("p_id"))) continue;
            if ("true".equals(r.param("search")) && !uid(u).equals(r.param("searchUid", "").trim())) continue;
            out.add(userInfo(u));
        }
        return State.page(out, r);
    }

    /** ac=top: the member pays TOP_PRICE from the balance to be recommended (shopTops, read by recommendPage). MessageEntity. */
    private Object top(Req r) {
        JSONObject me = r.user();
        if (me == null) return message("login", "请先登录");
        double balance = State.num(me, "balance");
        if (balance < TOP_PRICE) return message("no_money", "余额不足，推荐需要" + (int) TOP_PRICE + "元");
        me.put("balance", String.format(Locale.ROOT, "%.2f", balance - TOP_PRICE));
        List<JSONObject> tops = t("shopTops");
        tops.add(rec("top_id", State.nextId(tops, "top_id"), "uid", uid(me), "price", String.format(Locale.ROOT, "%.2f", TOP_PRICE),
                "create_time", nowText()));
        return message("success", "推荐成功");
    }

    /** An admin's answer in both shapes its callers read: MsgResult {code, msg} and MessageEntity {messageval, messagestr}. */
    static JSONObject adminResult(boolean ok, int code, String val, String str) {
        return rec("code", ok ? 200 : code, "msg", str, "messageval", ok ? "success" : val, "messagestr", str);
    }

    static boolean isAdmin(State state, Req r) {
        JSONObject me = r.user();
        return r.admin() != null || me != null && State.find(state.admins, "uid", uid(me)) != null;
    }

    /**
     * ac=crime {uid, mode add, action, reason} (admins): 6 frozen and 5 no access ban the user (status 2, a darkRoom record),
     * 4 no speaking is kept on the user (crime), 0 lifts it all.
     */
    private Object crime(Req r) {
        if (r.user() == null && r.admin() == null) return adminResult(false, 401, "login", "请先登录");
        if (!isAdmin(state, r)) return adminResult(false, 403, "no_right", "没有权限");
        JSONObject u = state.user(r.param("uid"));
        if (u == null) return adminResult(false, 404, "no_user", "用户不存在");
        String action = r.param("action", "");
        String reason = r.param("reason", "").trim();
        if (!action.matches("[0456]")) return adminResult(false, 400, "no_action", "处理方式错误");
        if (!"0".equals(action) && reason.isEmpty()) return adminResult(false, 400, "no_reason", "原因不能为空");
        t("darkRoom").removeIf(b -> uid(u).equals(b.getString("uid")));
        if ("0".equals(action)) {
            u.put("status", "1");
            u.remove("crime");
            return adminResult(true, 200, null, "已恢复正常");
        }
        u.put("crime", action);
        if (!"4".equals(action)) {
            u.put("status", "2");
            t("darkRoom").add(rec("uid", uid(u), "reason", reason,
                    "create_time", nowText().substring(0, 10), "end_time", "2099-12-31"));
        }
        return adminResult(true, 200, null, "处理成功");
    }

    /** yz_base:avatar ac=clear {uid} (admins, routed by AccountArea): drops the user's avatar. */
    static Object clearAvatar(State state, Req r) {
        if (r.user() == null && r.admin() == null) return adminResult(false, 401, "login", "请先登录");
        if (!isAdmin(state, r)) return adminResult(false, 403, "no_right", "没有权限");
        JSONObject u = state.user(r.param("uid"));
        if (u == null) return adminResult(false, 404, "no_user", "用户不存在");
        u.put("face", "");
        return adminResult(true, 200, null, "头像已清除");
    }

    // ================================================================ reward groups (yz_base:apigroup)

    private static JSONObject message(String val, String str) {
        return rec("messageval", val, "messagestr", str);
    }

    private boolean member(String tid, String uid) {
        return membership(tid, uid) != null;
    }

    private JSONObject membership(String tid, String uid) {
        for (JSONObject m : t("chatGroupMembers")) {
            if (tid.equals(m.getString("tid")) && uid.equals(m.getString("uid"))) return m;
        }
        return null;
    }

    private JSONObject group(JSONObject g) {
        int n = 0;
        for (JSONObject m : t("chatGroupMembers")) {
            if (g.getString("tid").equals(m.getString("tid"))) n++;
        }
        return rec("tid", g.getString("tid"), "tname", g.getString("tname"), "intro", g.getString("intro"),
                "icon", g.getString("icon"), "owner", g.getString("owner"), "member_num", String.valueOf(n));
    }

    private List<JSONObject> groups(java.util.function.Predicate<JSONObject> keep) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject g : t("chatGroups")) {
            if (keep.test(g)) list.add(g);
        }
        list.sort(Comparator.comparingDouble((JSONObject g) -> -State.num(g, "top_time"))
                .thenComparingDouble(g -> -State.num(g, "tid")));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : list) out.add(group(g));
        return out;
    }

    private int owned(String uid) {
        int n = 0;
        for (JSONObject g : t("chatGroups")) {
            if (uid.equals(g.getString("owner"))) n++;
        }
        return n;
    }

    /** ResponseBean: code "0" when the free group is left, else "1" with msg = the price; data.flag the rules. */
    private Object groupRule(Req r) {
        JSONObject me = r.user();
        JSONObject o = new JSONObject(true);
        o.put("code", me == null ? "login" : owned(uid(me)) == 0 ? "0" : "1");
        o.put("msg", String.format(Locale.ROOT, "%.0f", GROUP_PRICE));
        o.put("data", rec("flag", String.format(Locale.ROOT, "1，建群价格，%.0f元每群<br><br>2，每人可以免费创建一个群", GROUP_PRICE)));
        return o;
    }

    /** Creates a group (the first free, then paid from the balance); the creator is its first member. */
    private Object groupCreate(Req r) {
        JSONObject me = r.user();
        if (me == null) return message("login", "请先登录");
        String name = r.param("tname", "").trim(), intro = r.param("intro", "").trim();
        if (name.isEmpty() || intro.isEmpty()) return message("empty", "群名称和群介绍不能为空");
        if (State.find(t("chatGroups"), "tname", name) != null) return message("exist", "群名称已存在");
        if (owned(uid(me)) > 0) {
            double balance = State.num(me, "balance");
            if (balance < GROUP_PRICE) return message("no_money", "余额不足，建群需要" + (int) GROUP_PRICE + "元");
            me.put("balance", String.format(Locale.ROOT, "%.2f", balance - GROUP_PRICE));
        }
        List<JSONObject> all = t("chatGroups");
        String tid = State.nextId(all, "tid");
        all.add(rec("tid", tid, "tname", name, "intro", intro, "icon", "", "owner", uid(me), "official", "0",
                "top_time", "0", "create_time", String.valueOf(State.now())));
        t("chatGroupMembers").add(rec("tid", tid, "uid", uid(me), "create_time", String.valueOf(State.now())));
        return message("success", "");
    }

    /** All groups, or the official ones (official=true), paged. */
    private Object groupList(Req r) {
        boolean official = "true".equals(r.param("official"));
        return State.page(groups(g -> !official || "1".equals(g.getString("official"))), r);
    }

    private Object groupMine(Req r) {
        JSONObject me = r.user();
        if (me == null) return new JSONArray();
        return groups(g -> member(g.getString("tid"), uid(me)));
    }

    private Object groupSearch(Req r) {
        String text = r.param("text", "").trim();
        if (text.isEmpty()) return new JSONArray();
        return groups(g -> text.equals(g.getString("tid")) || String.valueOf(g.getString("tname")).contains(text));
    }

    private Object groupMembers(Req r) {
        String tid = r.param("tid", "");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : t("chatGroupMembers")) {
            JSONObject u = tid.equals(m.getString("tid")) ? state.user(m.getString("uid")) : null;
            if (u == null) continue;
            JSONObject o = chatUser(u, null);
            o.put("uid_nickname", name(u));
            o.put("uid_face", u.getString("face"));
            out.add(o);
        }
        return out;
    }

    /** One group (tid) with what the asking member sees of it: member, own mute; the owner's ad_limit and verify. */
    private Object groupInfo(Req r) {
        JSONObject g = State.find(t("chatGroups"), "tid", r.param("tid", ""));
        if (g == null) return null;
        JSONObject me = r.user(), m = me == null ? null : membership(g.getString("tid"), uid(me));
        JSONObject o = group(g);
        o.put("member", m != null ? "1" : "0");
        o.put("mute", m != null && "1".equals(m.getString("mute")) ? "1" : "0");
        o.put("ad_limit", "1".equals(g.getString("ad_limit")) ? "1" : "0");
        o.put("verify", "1".equals(g.getString("verify")) ? "1" : "0");
        return o;
    }

    private Object groupJoin(Req r) {
        JSONObject me = r.user();
        if (me == null) return message("login", "请先登录");
        String tid = r.param("tid", "");
        if (State.find(t("chatGroups"), "tid", tid) == null) return message("no_group", "群不存在");
        if (member(tid, uid(me))) return message("joined", "你已是该群成员");
        t("chatGroupMembers").add(rec("tid", tid, "uid", uid(me), "create_time", String.valueOf(State.now())));
        return message("success", "加群成功");
    }

    /** value 1|0: mute is a member's own do-not-disturb; ad_limit and verify are the owner's. */
    private Object groupSet(Req r, String key) {
        JSONObject me = r.user();
        if (me == null) return message("login", "请先登录");
        String tid = r.param("tid", "");
        JSONObject g = State.find(t("chatGroups"), "tid", tid), m = membership(tid, uid(me));
        if (g == null) return message("no_group", "群不存在");
        String value = "1".equals(r.param("value")) ? "1" : "0";
        if ("mute".equals(key)) {
            if (m == null) return message("no_member", "你不是该群成员");
            m.put(key, value);
        } else if (uid(me).equals(g.getString("owner"))) {
            g.put(key, value);
        } else {
            return message("no_right", "只有群主可以设置");
        }
        return message("success", "1".equals(value) ? "已开启" : "已关闭");
    }

    /** Shares a task (share = its JSON) to a group I belong to. */
    private Object groupShare(Req r) {
        JSONObject me = r.user();
        if (me == null) return message("login", "请先登录");
        String tid = r.param("tid", "");
        if (State.find(t("chatGroups"), "tid", tid) == null) return message("no_group", "群不存在");
        if (!member(tid, uid(me))) return message("no_member", "你不是该群成员");
        String taskId = null;
        try {
            JSONObject task = JSON.parseObject(r.param("share"));
            taskId = task.getString("task_id") != null ? task.getString("task_id") : task.getString("tid");
        } catch (Exception ignored) {
        }
        if (taskId == null || state.task(taskId) == null) return message("no_task", "任务不存在");
        t("chatGroupShares").add(rec("tid", tid, "task_id", taskId, "uid", uid(me), "create_time", String.valueOf(State.now())));
        return message("success", "转发成功");
    }

    private Object groupCheck(Req r) {
        JSONObject o = new JSONObject(true);
        boolean in = r.user() != null;
        o.put("code", in ? "success" : "login");
        o.put("msg", in ? "可以加群" : "请先登录");
        return o;
    }

    /** Pins a group (fid); the owner only. */
    private Object groupTop(Req r) {
        JSONObject me = r.user();
        JSONObject g = State.find(t("chatGroups"), "tid", r.param("fid"));
        JSONObject o = new JSONObject(true);
        if (me == null) {
            o.put("code", "login");
            o.put("msg", "请先登录");
        } else if (g == null || !uid(me).equals(g.getString("owner"))) {
            o.put("code", "no_right");
            o.put("msg", "只有群主可以置顶");
        } else {
            g.put("top_time", String.valueOf(State.now()));
            o.put("code", "success");
            o.put("msg", "置顶成功");
        }
        return o;
    }

    /** remove (and exit): the owner dissolves, a member leaves; removeByAdmin: an admin dissolves. */
    private Object groupRemove(Req r, boolean byAdmin) {
        JSONObject me = r.user();
        if (me == null) return message("login", "请先登录");
        String tid = r.param("tid", "");
        JSONObject g = State.find(t("chatGroups"), "tid", tid);
        if (g == null) return message("no_group", "群不存在");
        boolean admin = r.admin() != null || State.find(state.admins, "uid", uid(me)) != null;
        if (byAdmin ? admin : uid(me).equals(g.getString("owner"))) {
            t("chatGroups").remove(g);
            t("chatGroupMembers").removeIf(m -> tid.equals(m.getString("tid")));
            return message("success", "群已解散");
        }
        if (byAdmin) return message("no_right", "没有权限");
        if (!member(tid, uid(me))) return message("no_member", "你不是该群成员");
        t("chatGroupMembers").removeIf(m -> tid.equals(m.getString("tid")) && uid(me).equals(m.getString("uid")));
        return message("success", "已退出该群");
    }

    // ================================================================ private messages (Discuz mypm)

    private JSONObject discuz(JSONObject me, Object list) {
        JSONObject v = new JSONObject(true);
        v.put("member_uid", me == null ? "0" : uid(me));
        v.put("member_username", me == null ? "" : name(me));
        v.put("formhash", me == null ? "" : UUID.nameUUIDFromBytes(uid(me).getBytes()).toString().substring(0, 8));
        if (list != null) v.put("list", list);
        JSONObject o = new JSONObject(true);
        o.put("Version", "4");
        o.put("Variables", v);
        return o;
    }

    private JSONObject pm(JSONObject p, String other) {
        JSONObject u = state.user(other);
        return rec("touid", other, "tousername", u == null ? other : name(u), "msgfromid", p.getString("msgfromid"),
                "subject", "", "message", p.getString("message"), "isnew", p.getString("isnew"),
                "vdateline", timeText(Long.parseLong(p.getString("dateline"))));
    }

    /** mypm: my conversations (one row per user, latest first), or subop=view&touid: that conversation, oldest first. */
    private Object mypm(Req r) {
        JSONObject me = r.user();
        if (me == null) return discuz(null, new JSONArray());
        String my = uid(me);
        List<JSONObject> pms = t("pms");
        if ("view".equals(r.param("subop"))) {
            String other = r.param("touid", "");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject p : pms) {
                boolean mine = my.equals(p.getString("msgfromid")) && other.equals(p.getString("msgtoid"));
                boolean theirs = other.equals(p.getString("msgfromid")) && my.equals(p.getString("msgtoid"));
                if (!mine && !theirs) continue;
                out.add(pm(p, other));
                if (theirs) p.put("isnew", "0");
            }
            return discuz(me, out);
        }
        Map<String, JSONObject> rows = new LinkedHashMap<>();
        for (int i = pms.size() - 1; i >= 0; i--) {
            JSONObject p = pms.get(i);
            String other = my.equals(p.getString("msgfromid")) ? p.getString("msgtoid")
                    : my.equals(p.getString("msgtoid")) ? p.getString("msgfromid") : null;
            if (other == null) continue;
            boolean unread = my.equals(p.getString("msgtoid")) && "1".equals(p.getString("isnew"));
            JSONObject row = rows.get(other);
            if (row == null) {
                row = pm(p, other);
                row.put("isnew", unread ? "1" : "0");
                rows.put(other, row);
            } else if (unread) {
                row.put("isnew", "1");
            }
        }
        return discuz(me, State.page(new ArrayList<>(rows.values()), r));
    }

    /** sendpm: to the user named username (nickname or login name), unless they blocked me. */
    private Object sendpm(Req r) {
        JSONObject me = r.user();
        JSONObject o = discuz(me, null);
        if (me == null) {
            o.put("Message", message("to_login", "请先登录"));
            return o;
        }
        String name = r.param("username", "").trim();
        JSONObject to = null;
        for (JSONObject u : state.users) {
            if (name.equals(u.getString("username")) || name.equals(u.getString("nickname")) || name.equals(name(u))) to = u;
        }
        if (to == null) {
            o.put("Message", message("message_can_not_send_1", "收件人不存在"));
        } else if (!r.has("message")) {
            o.put("Message", message("unable_to_send_air_news", "不能发送空消息"));
        } else if (pair("pmBlacklist", uid(to), uid(me)) != null) {
            o.put("Message", message("message_can_not_send_onlyfriend", "对方拒收你的消息"));
        } else {
            List<JSONObject> pms = t("pms");
            pms.add(rec("pmid", State.nextId(pms, "pmid"), "msgfromid", uid(me), "msgtoid", uid(to), "message", r.param("message"),
                    "dateline", String.valueOf(State.now()), "isnew", "1"));
            o.put("Message", message("do_success", "操作成功"));
        }
        return o;
    }

    /** home.php?mod=space&do=pm&subop=view&touid: reading a conversation marks it read. */
    private Object pmSeen(Req r) {
        JSONObject me = r.user();
        String other = r.param("touid", "");
        if (me != null) {
            for (JSONObject p : t("pms")) {
                if (other.equals(p.getString("msgfromid")) && uid(me).equals(p.getString("msgtoid"))) p.put("isnew", "0");
            }
        }
        return discuz(me, null);
    }

    /**
     * apiim black: m=list -> my blocked users (isnew "0") and blackUid if not blocked yet (isnew "1");
     * value=1|0 with blackUid -> block / unblock (MessageEntity).
     */
    private Object pmBlack(Req r) {
        JSONObject me = r.user();
        String target = r.param("blackUid");
        if ("list".equals(r.param("m"))) {
            List<JSONObject> out = new ArrayList<>();
            if (me == null) return out;
            if (target != null && !target.isEmpty() && state.user(target) != null && pair("pmBlacklist", uid(me), target) == null) {
                out.add(rec("touid", target, "isnew", "1"));
            }
            for (JSONObject b : t("pmBlacklist")) {
                if (uid(me).equals(b.getString("uid"))) out.add(rec("touid", b.getString("to_uid"), "isnew", "0"));
            }
            return out;
        }
        if (me == null) return message("login", "请先登录");
        if (target == null || state.user(target) == null) return message("no_user", "用户不存在");
        JSONObject b = pair("pmBlacklist", uid(me), target);
        if ("1".equals(r.param("value"))) {
            if (b == null) t("pmBlacklist").add(rec("uid", uid(me), "to_uid", target));
            return message("success", "已拉入黑名单");
        }
        if (b != null) t("pmBlacklist").remove(b);
        return message("success", "已移出黑名单");
    }
}
