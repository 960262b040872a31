// Stand-in for the app's servers, which can't be had here.
package com.telsalia.bull.server;

import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Accounts: SMS codes, profile, WeChat sign-in and bind, reputation groups, banned users, invitees and inviter,
 * new-user rewards, image uploads (member/user/upload, multipart) and the older activation cards (member/..., and
 * the older plugin.php / Discuz account routes, which answer the older shapes:
 * UserProfileData with Variables, ResponseBean with code "success"/"failure", MessageEntity).
 * The older routes authenticate by the same app token or session cookie as the member/... paths.
 * An SMS is "sent" by storing the code in table smsCodes ({phone, code, template, uid, time}).
 */
public class AccountArea {

    /** salt of the older password-reset signature (the app's SmsVerifyActivity signs with it) */
    private static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";
    /** salt of the WeChat bind signature (app.WeChatActivity signs with it) */
    private static final String UNION_SALT = "com.telsalia.union.md5";

    private final State state;
    private final Random random = new Random();
    /** bytes of the uploaded files, by attachment_id (their records are in table files) */
    private final Map<String, byte[]> fileBytes = new HashMap<>();
    /** formhash handed to guests by the older profile route */
    private final String guestHash = Long.toHexString(new Random().nextLong());

    AccountArea(StubServer s) {
        state = s.state();
        s.route("api/mobile/index.php?module=profile", this::profile);
        s.route("plugin.php?id=yz_api:sms", this::sms);
        s.route("plugin.php?id=yz_user:user&ac=profile", this::alipay);
        s.route("plugin.php?id=yz_user:user&ac=nopass", this::weChatLogin);
        s.route("plugin.php?id=yz_user:user&ac=bind", this::weChatBind);
        s.route("plugin.php?id=yz_api:card", this::idCard);
        s.route("plugin.php?id=yz_base:avatar", this::avatar);
        s.route("member/common/getFace", this::avatar);
        s.route("plugin.php?id=yz_base:index&ac=common", r -> CommonArea.copy(state.home));
        s.route("plugin.php?id=yz_base:index&ac=group", this::groups);
        s.route("plugin.php?id=yz_base:index&ac=service", r -> CommonArea.copy(state.service));
        s.route("member/common/blacklist", this::blacklist);
        s.route("member/common/blacksearch", this::blacksearch);
        s.route("member/share/pageList", this::invitees);
        s.route("member/share/search", this::searchInvitee);
        s.route("member/share/referrer", this::referrer);
        s.route("member/share/bind", this::bindReferrer);
        s.route("member/activity/list", this::activities);
        s.route("member/activity/drawReward", this::drawReward);
        s.route("plugin.php?id=yz_user:card", this::cards);
        s.route("member/user/upload", this::upload);
        s.route("member/user/getFilePage", this::files);
        s.route("member/user/delFile", this::deleteFile);
        s.route("member/user/file", this::file);
    }

    // ---- the older answer shapes

    private static JSONObject result(boolean ok, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("code", ok ? "success" : "failure");
        o.put("msg", msg);
        return o;
    }

    private static JSONObject message(String val, String str) {
        JSONObject o = new JSONObject(true);
        o.put("messageval", val);
        o.put("messagestr", str);
        return o;
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The older user group of a member: 1 for the seeded admins, else reputation group n -> 8 + n (9..15). */
    private String oldGroup(JSONObject u) {
        if (State.find(state.admins, "uid", u.getString("uid")) != null) return "1";
        return String.valueOf(8 + Math.max(1, (int) State.num(u, "group_id")));
    }

    private static String text(JSONObject o, String key) {
        String v = o.getString(key);
        return v == null ? "" : v;
    }

    // ---- api/mobile/index.php?module=profile: the Discuz profile of the session's member (member_uid 0 for guests)

    private Object profile(Req r) {
        return profile(r, r.user(), r.token());
    }

    /** The profile as the member of that session token sees it. */
    private JSONObject profile(Req r, JSONObject u, String token) {
        JSONObject out = new JSONObject(true);
        out.put("Version", "4");
        out.put("Charset", "UTF-8");
        JSONObject v = new JSONObject(true);
        if (u != null && "2".equals(u.getString("status"))) {
            out.put("error", "user_banned");
            return out;
        }
        if (u == null) {
            v.put("member_uid", "0");
            v.put("member_username", "");
            v.put("groupid", "7");
            v.put("formhash", guestHash);
            out.put("Variables", v);
            return out;
        }
        String name = text(u, "nickname").isEmpty() ? text(u, "phone") : u.getString("nickname");
        v.put("cookiepre", "bull_");
        v.put("auth", token);
        v.put("member_uid", u.getString("uid"));
        v.put("member_username", name);
        v.put("member_avatar", text(u, "face"));
        v.put("avatar", text(u, "face"));
        v.put("nickName", u.getString("nickname"));
        v.put("groupid", oldGroup(u));
        v.put("formhash", token);
        // uid: another member's space (shop/UserShopActivity); member_* stay the viewer's, private fields only for oneself
        JSONObject who = r.has("uid") ? state.user(r.param("uid")) : u;
        if (who == null) {
            out.put("Message", message("space_does_not_exist", "抱歉，您指定的用户空间不存在"));
            out.put("Variables", v);
            return out;
        }
        boolean own = who == u;
        JSONObject space = new JSONObject(true);
        space.put("groupid", oldGroup(who));
        space.put("status", "2".equals(who.getString("status")) ? "-1" : "0");
        space.put("realname", own ? text(u, "realname") : "");
        space.put("idcard", own ? text(u, "idcard") : "");
        space.put("alipay", own ? text(u, "alipay") : "");
        space.put("mobile", own ? text(u, "phone") : "");
        space.put("avatarstatus", State.num(who, "vip_sort") > 0 ? "1" : "0");
        space.put("credits", text(who, "credit_score"));
        space.put("follower", text(who, "fans_number"));
        // follows (SocialArea's table): whom this member follows, and "1" when the viewer follows them
        int following = 0;
        boolean followed = false;
        for (JSONObject f : state.table("follows")) {
            if (who.getString("uid").equals(f.getString("fans_uid"))) following++;
            if (who.getString("uid").equals(f.getString("uid")) && u.getString("uid").equals(f.getString("fans_uid"))) followed = true;
        }
        space.put("following", String.valueOf(following));
        space.put("newfollower", followed ? "1" : "0");
        JSONObject group = new JSONObject(true);
        group.put("grouptitle", who.getString("group_title"));
        space.put("group", group);
        List<JSONObject> spaces = new ArrayList<>();
        spaces.add(space);
        v.put("space", spaces);
        out.put("Variables", v);
        out.put("uid", u.getString("uid"));
        return out;
    }

    // ---- WeChat sign-in of the older screen (app.WeChatActivity): a member's WeChat is its wechat_unionid

    private static JSONObject version(String version, String charset) {
        JSONObject o = new JSONObject(true);
        o.put("Version", version);
        o.put("Charset", charset);
        return o;
    }

    /** yz_user:user&ac=nopass {unionid, openid}: logs in the member bound to that WeChat (its profile, a new session). */
    private Object weChatLogin(Req r) {
        String id = r.param("unionid", "");
        JSONObject u = id.isEmpty() ? null : State.find(state.users, "wechat_unionid", id);
        if (u == null) return version("failure", "该微信尚未绑定账号，请先用手机号登录，再在个人资料中绑定微信");
        if ("2".equals(u.getString("status"))) return profile(r, u, null);
        String token = state.login(u);
        return Reply.of(200, profile(r, u, token)).header("Set-Cookie", Req.COOKIE + "=" + token + "; Path=/");
    }

    /** yz_user:user&ac=bind {unionid, openid, sign: md5(uid unionid openid salt), ...}: binds that WeChat to the logged-in member. */
    private Object weChatBind(Req r) {
        JSONObject u = r.user();
        if (u == null) return version("login", "请先登录");
        String id = r.param("unionid", "");
        if (id.isEmpty() || !md5(u.getString("uid") + id + r.param("openid", "") + UNION_SALT).equals(r.param("sign"))) {
            return version("failure", "签名错误");
        }
        JSONObject other = State.find(state.users, "wechat_unionid", id);
        if (other != null && other != u) return version("failure", "该微信已绑定其它账号");
        u.put("wechat_unionid", id);
        return profile(r, u, r.token());
    }

    // ---- plugin.php?id=yz_api:sms: mode=send {phone, template 1 bind / 2 password}, mode=bind {phone, code}, mode=pass

    private Object sms(Req r) {
        String mode = r.param("mode", "");
        String phone = r.param("phone", "").trim();
        if (!phone.matches("1\\d{10}")) return result(false, "手机号格式不正确");
        JSONObject u = r.user();
        switch (mode) {
            case "send": {
                String template = r.param("template", "1");
                if ("2".equals(template)) {
                    if (state.userByPhone(phone) == null) return result(false, "该手机号未注册");
                } else {
                    if (u == null) return result(false, "请先登录");
                    JSONObject other = state.userByPhone(phone);
                    if (other != null && other != u) return result(false, "该手机号已绑定其它账号");
                }
                List<JSONObject> codes = state.table("smsCodes");
                codes.removeIf(c -> phone.equals(c.getString("phone")) && template.equals(c.getString("template")));
                JSONObject c = new JSONObject(true);
                c.put("phone", phone);
                c.put("code", String.format(Locale.ROOT, "%06d", random.nextInt(1000000)));
                c.put("template", template);
                c.put("uid", u == null ? "0" : u.getString("uid"));
                c.put("time", State.now());
                codes.add(c);
                return result(true, "验证码已发送");
            }
            case "bind": {
                if (u == null) return result(false, "请先登录");
                if (!takeCode(phone, "1", r.param("code", ""))) return result(false, "验证码错误");
                JSONObject other = state.userByPhone(phone);
                if (other != null && other != u) return result(false, "该手机号已绑定其它账号");
                u.put("phone", phone);
                return result(true, "手机号绑定成功");
            }
            case "pass": {
                String password = r.param("password", "");
                String sign = md5(phone + r.param("uid", "") + r.param("formhash", "") + r.param("dateline", "") + SIGN_SALT);
                if (!sign.equals(r.param("sign"))) return result(false, "签名错误");
                if (password.length() < 6) return result(false, "密码长度需大于等于6位");
                JSONObject owner = state.userByPhone(phone);
                if (owner == null) return result(false, "该手机号未注册");
                if (!takeCode(phone, "2", r.param("seccode", ""))) return result(false, "验证码错误");
                owner.put("password", password);
                return result(true, "密码修改成功，请重新登录");
            }
            default:
                return result(false, "参数错误");
        }
    }

    /** Checks and uses up the stored code (valid 10 minutes). */
    private boolean takeCode(String phone, String template, String code) {
        for (JSONObject c : state.table("smsCodes")) {
            if (phone.equals(c.getString("phone")) && template.equals(c.getString("template"))
                    && code.trim().equals(c.getString("code")) && State.now() - c.getLongValue("time") <= 600) {
                state.table("smsCodes").remove(c);
                return true;
            }
        }
        return false;
    }

    // ---- profile edits of the older screen

    /** yz_user:user&ac=profile {mode alipay, realname, alipay}: the real name stays once the ID card is verified. */
    private Object alipay(Req r) {
        JSONObject u = r.user();
        if (u == null) return result(false, "请先登录");
        String alipay = r.param("alipay", "").trim(), name = r.param("realname", "").trim();
        if (alipay.isEmpty()) return result(false, "支付宝号不能为空");
        if (text(u, "idcard").isEmpty()) {
            if (name.isEmpty()) return result(false, "真实姓名不能为空");
            u.put("realname", name);
        }
        u.put("alipay", alipay);
        return result(true, "支付宝绑定成功");
    }

    /** yz_api:card {real_name, identity_card}: real-name check, once. */
    private Object idCard(Req r) {
        JSONObject u = r.user();
        if (u == null) return result(false, "请先登录");
        if (!text(u, "idcard").isEmpty()) return result(false, "已实名认证，不可更改");
        String name = r.param("real_name", "").trim(), id = r.param("identity_card", "").trim().toUpperCase(Locale.ROOT);
        if (name.isEmpty()) return result(false, "真实姓名不能为空");
        if (!id.matches("\\d{17}[\\dX]")) return result(false, "身份证号码格式不正确");
        for (JSONObject o : state.users) {
            if (o != u && id.equals(o.getString("idcard"))) return result(false, "该身份证已被其它账号认证");
        }
        u.put("realname", name);
        u.put("idcard", id);
        return result(true, "实名认证成功");
    }

    /**
     * yz_base:avatar: GET uid -> the stored avatar (a redirect to its path at this server's own address: the stored host
     * is a placeholder, and the app's bull.server setting doesn't reach redirects); POST ac=update {avatar} sets it (MessageEntity).
     * member/common/getFace&uid= answers as the GET.
     */
    private Object avatar(Req r) {
        if ("clear".equals(r.param("ac"))) return SocialArea.clearAvatar(state, r);
        if ("update".equals(r.param("ac"))) {
            JSONObject u = r.user();
            if (u == null) return message("login", "请先登录");
            String url = r.param("avatar", "").trim();
            if (url.isEmpty()) return message("failure", "图片地址为空");
            u.put("face", url);
            return message("success", "头像更新成功");
        }
        JSONObject u = state.user(r.param("uid"));
        if (u == null || text(u, "face").isEmpty()) return Reply.of(404, "");
        URI face = URI.create(u.getString("face"));
        return Reply.of(302, "").header("Location", "http://" + r.header("Host") + face.getRawPath()
                + (face.getRawQuery() == null ? "" : "?" + face.getRawQuery()));
    }

    // ---- yz_base:index&ac=group: UserGroupData (the older reputation groups, ids 9..15 from table userGroups)

    private Object groups(Req r) {
        JSONObject u = r.user();
        JSONObject o = new JSONObject(true);
        int my = u == null ? 0 : Integer.parseInt(oldGroup(u));
        o.put("myGroup", my);
        o.put("isVip", u != null && State.num(u, "vip_sort") > 0 ? 1 : 0);
        o.put("myGroupTitle", u == null ? "" : u.getString("group_title"));
        o.put("detailUrl", "plugin.php?id=yz_base:index&ac=groupinfo");
        o.put("group", state.table("userGroups"));
        return o;
    }

    // ---- member/common/blacklist {page}, blacksearch {uid}: banned members (status 2) with the ban records

    private List<JSONObject> banned(String uid) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : state.users) {
            if (!"2".equals(u.getString("status"))) continue;
            if (uid != null && !uid.equals(u.getString("uid"))) continue;
            JSONObject o = new JSONObject(true);
            o.put("uid", u.getString("uid"));
            o.put("nickname", u.getString("nickname"));
            o.put("face", u.getString("face"));
            JSONObject ban = State.find(state.table("darkRoom"), "uid", u.getString("uid"));
            if (ban != null) {
                o.put("reason", ban.getString("reason"));
                o.put("create_time", ban.getString("create_time"));
                o.put("end_time", ban.getString("end_time"));
            }
            out.add(o);
        }
        out.sort((a, b) -> String.valueOf(b.getString("create_time")).compareTo(String.valueOf(a.getString("create_time"))));
        return out;
    }

    private Object blacklist(Req r) {
        return Reply.ok(State.page(banned(null), r));
    }

    private Object blacksearch(Req r) {
        if (!r.has("uid")) return Reply.fail(400, "请输入用户ID");
        return Reply.ok(banned(r.param("uid").trim()));
    }

    // ---- invitees and inviter

    private static JSONObject fromItem(JSONObject u) {
        JSONObject o = new JSONObject(true);
        o.put("uid", u.getString("uid"));
        o.put("nickname", u.getString("nickname"));
        o.put("face", u.getString("face"));
        o.put("system", "0");
        o.put("create_time", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)
                .format(new Date(1000 * (long) State.num(u, "create_time"))));
        return o;
    }

    private List<JSONObject> inviteesOf(JSONObject u) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : state.users) {
            if (u.getString("uid").equals(o.getString("p_id"))) out.add(o);
        }
        out.sort((a, b) -> String.valueOf(b.getString("create_time")).compareTo(String.valueOf(a.getString("create_time"))));
        return out;
    }

    /** UserFromData: my invitees, newest first, paged. */
    private Object invitees(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : State.page(inviteesOf(u), r)) out.add(fromItem(o));
        return Reply.ok(out);
    }

    /** SearchFromData: the invitee of mine with that uid, or no data. */
    private Object searchInvitee(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        String uid = r.param("uid", "").trim();
        for (JSONObject o : inviteesOf(u)) {
            if (uid.equals(o.getString("uid"))) return Reply.ok(fromItem(o));
        }
        return Reply.ok("没有找到该用户", null);
    }

    /** SearchFromData: my inviter (uid empty when I have none). */
    private Object referrer(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        JSONObject p = state.user(u.getString("p_id"));
        if (p != null) return Reply.ok(fromItem(p));
        JSONObject none = new JSONObject(true);
        none.put("uid", "");
        none.put("system", "0");
        return Reply.ok(none);
    }

    /** member/share/bind {uid}: sets my inviter, once; not myself nor one of my own invitees. */
    private Object bindReferrer(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        if (state.user(u.getString("p_id")) != null) return Reply.fail(400, "已绑定邀请人");
        String uid = r.param("uid", "").trim();
        JSONObject p = state.user(uid);
        if (p == null) return Reply.fail(400, "邀请码不存在");
        if (p == u || u.getString("uid").equals(p.getString("p_id"))) return Reply.fail(400, "不能绑定自己或自己邀请的人");
        u.put("p_id", uid);
        return Reply.ok("绑定成功", null);
    }

    // ---- member/activity/list {cycle}, drawReward {activity_id}: reward tasks (table activities) and my progress (activityLogs)

    private static JSONObject log(State state, JSONObject u, String activityId) {
        // cycle 2 (daily tasks): only today's record counts
        JSONObject a = State.find(state.table("activities"), "activity_id", activityId);
        String day = a != null && "2".equals(a.getString("cycle")) ? MoneyArea.today() : null;
        for (JSONObject l : state.table("activityLogs")) {
            if (u.getString("uid").equals(l.getString("uid")) && activityId.equals(l.getString("activity_id"))
                    && (day == null || day.equals(l.getString("day")))) return l;
        }
        return null;
    }

    /**
     * The member met the condition of the activities of that type (1 a recharge paid, 2 a task passed): each of them
     * not yet reached in its cycle (once; daily ones once a day) becomes ready to draw (status 3).
     */
    static void reached(State state, JSONObject u, String type) {
        for (JSONObject a : state.table("activities")) {
            if (!type.equals(a.getString("activity_type")) || log(state, u, a.getString("activity_id")) != null) continue;
            JSONObject l = new JSONObject(true);
            l.put("uid", u.getString("uid"));
            l.put("activity_id", a.getString("activity_id"));
            l.put("day", MoneyArea.today());
            l.put("status", "3");
            state.table("activityLogs").add(l);
        }
    }

    private Object activities(Req r) {
        JSONObject u = r.user();
        String cycle = r.param("cycle", "1");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : state.table("activities")) {
            if (!cycle.equals(a.getString("cycle"))) continue;
            JSONObject o = CommonArea.copy(a);
            o.remove("cycle");
            JSONObject l = u == null ? null : log(state, u, a.getString("activity_id"));
            o.put("user_task_status", l == null ? "1" : l.getString("status"));
            out.add(o);
        }
        return Reply.ok(State.page(out, r));
    }

    /**
     * Pays an activity's reward once: when it is waiting to be drawn (status 3), or right away for the
     * share-type activities (type other than 1/2/3, drawn after the app's share step). Units: 元 -> balance, else integral.
     */
    private Object drawReward(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        JSONObject a = State.find(state.table("activities"), "activity_id", r.param("activity_id"));
        if (a == null) return Reply.fail(404, "活动不存在");
        JSONObject l = log(state, u, a.getString("activity_id"));
        if (l != null && "2".equals(l.getString("status"))) return Reply.fail(400, "奖励已领取");
        boolean shareType = !"1".equals(a.getString("activity_type")) && !"2".equals(a.getString("activity_type"))
                && !"3".equals(a.getString("activity_type"));
        if (!shareType && (l == null || !"3".equals(l.getString("status")))) return Reply.fail(400, "任务未完成");
        if (l == null) {
            l = new JSONObject(true);
            l.put("uid", u.getString("uid"));
            l.put("activity_id", a.getString("activity_id"));
            l.put("day", MoneyArea.today());
            state.table("activityLogs").add(l);
        }
        l.put("status", "2");
        double n = State.num(a, "reward_num");
        if ("元".equals(a.getString("reward_unit"))) {
            state.move(u, n, "活动奖励", a.getString("title"), "balance");
        } else {
            u.put("integral", String.valueOf((long) (State.num(u, "integral") + n)));
            state.log(u, String.valueOf((long) n), "分", "活动奖励", a.getString("title"), "credit");
        }
        return Reply.ok("领取成功，获得" + a.getString("reward_num") + a.getString("reward_unit"), null);
    }

    // ---- uploads: member/user/upload (multipart: mode, step, file), getFilePage {page}, delFile {attachment_id}, file {id}

    /** One part of a multipart/form-data body: name, filename (null for a plain field), content type, bytes. */
    private static final class Part {
        String name, filename, type = "text/plain";
        byte[] data;
    }

    /** Splits a multipart/form-data body at its boundary (ISO-8859-1 keeps byte offsets one to one). */
    private static Map<String, Part> parts(Req r) {
        Map<String, Part> out = new HashMap<>();
        String type = String.valueOf(r.header("Content-Type"));
        int b = type.indexOf("boundary=");
        if (!type.startsWith("multipart/") || b < 0) return out;
        String boundary = "--" + type.substring(b + 9).replace("\"", "").trim();
        String body = new String(r.body(), StandardCharsets.ISO_8859_1);
        int at = body.indexOf(boundary);
        while (at >= 0) {
            int start = at + boundary.length();
            if (body.startsWith("--", start)) break;
            int next = body.indexOf("\r\n" + boundary, start);
            int head = body.indexOf("\r\n\r\n", start);
            if (next < 0 || head < 0 || head > next) break;
            Part p = new Part();
            for (String line : body.substring(start, head).split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-type:")) p.type = line.substring(13).trim();
                if (lower.startsWith("content-disposition:")) {
                    p.name = attribute(line, "name");
                    p.filename = attribute(line, "filename");
                }
            }
            p.data = body.substring(head + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            if (p.name != null) out.put(p.name, p);
            at = next + 2;
        }
        return out;
    }

    private static String attribute(String line, String key) {
        int i = line.indexOf(" " + key + "=\"");
        if (i < 0) i = line.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int from = i + key.length() + 3;
        int to = line.indexOf('"', from);
        return to < 0 ? null : new String(line.substring(from, to).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static String partText(Map<String, Part> parts, String name) {
        Part p = parts.get(name);
        return p == null ? "" : new String(p.data, StandardCharsets.UTF_8);
    }

    /** Stores an uploaded image (or a chat voice recording) of the member; answers {attachment_id, href, path} (the file's address on this server). */
    private Object upload(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        Map<String, Part> parts = parts(r);
        Part file = parts.get("file");
        if (file == null || file.filename == null || file.data.length == 0) return Reply.fail(400, "请选择要上传的图片");
        if (!file.type.startsWith("image/") && !file.type.startsWith("audio/")) return Reply.fail(400, "只能上传图片或语音");
        List<JSONObject> files = state.table("files");
        long id = 1;
        for (JSONObject f : files) id = Math.max(id, f.getLongValue("attachment_id") + 1);
        JSONObject f = new JSONObject(true);
        f.put("attachment_id", String.valueOf(id));
        f.put("uid", u.getString("uid"));
        f.put("mode", partText(parts, "mode"));
        f.put("step", partText(parts, "step"));
        f.put("name", file.filename);
        f.put("type", file.type);
        f.put("href", "http://task.service.example/member/user/file?id=" + id);
        f.put("path", f.getString("href"));
        f.put("create_time", State.now());
        files.add(f);
        fileBytes.put(String.valueOf(id), file.data);
        JSONObject out = new JSONObject(true);
        out.put("attachment_id", f.getString("attachment_id"));
        out.put("href", f.getString("href"));
        out.put("path", f.getString("path"));
        return Reply.ok("上传成功", out);
    }

    private List<JSONObject> filesOf(JSONObject u) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject f : state.table("files")) {
            if (u.getString("uid").equals(f.getString("uid")) && f.getString("type").startsWith("image/")) out.add(0, f);
        }
        return out;
    }

    /** My uploaded images (not voice recordings), newest first, paged. */
    private Object files(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject f : State.page(filesOf(u), r)) {
            JSONObject o = new JSONObject(true);
            o.put("attachment_id", f.getString("attachment_id"));
            o.put("href", f.getString("href"));
            o.put("path", f.getString("path"));
            out.add(o);
        }
        return Reply.ok(out);
    }

    private Object deleteFile(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        JSONObject f = State.find(filesOf(u), "attachment_id", r.param("attachment_id", ""));
        if (f == null) return Reply.fail(404, "图片不存在");
        state.table("files").remove(f);
        fileBytes.remove(f.getString("attachment_id"));
        return Reply.ok("删除成功", null);
    }

    /** The bytes of an uploaded file. */
    private Object file(Req r) {
        JSONObject f = State.find(state.table("files"), "attachment_id", r.param("id", ""));
        byte[] data = f == null ? null : fileBytes.get(f.getString("attachment_id"));
        if (data == null) return Reply.of(404, "");
        return Reply.of(200, data).type(f.getString("type"));
    }

    // ---- plugin.php?id=yz_user:card: activation cards (table userCards {cid, id text, typeid, price, status, uid owner, via})
    // mode list: the hall (unowned cards), mine: my cards (bare UserCardData arrays); buy / gift {cid}: take a hall card,
    // paid from the balance or, once per member, free by the activity; use {cid}: redeem one of my cards (ResponseBean).

    private Object cards(Req r) {
        String mode = r.param("mode", "list");
        JSONObject u = r.user();
        List<JSONObject> cards = state.table("userCards");
        if ("list".equals(mode) || "mine".equals(mode)) {
            String owner = "mine".equals(mode) ? (u == null ? null : u.getString("uid")) : "";
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject c : cards) {
                if (owner == null || !owner.equals(text(c, "uid"))) continue;
                JSONObject o = new JSONObject(true);
                for (String k : new String[]{"id", "cid", "typeid", "price", "status"}) o.put(k, c.getString(k));
                out.add(o);
            }
            return State.page(out, r);
        }
        if (u == null) return result(false, "请先登录");
        JSONObject c = State.find(cards, "cid", r.param("cid", ""));
        if (c == null) return result(false, "激活码不存在");
        switch (mode) {
            case "buy":
            case "gift": {
                if (!text(c, "uid").isEmpty()) return result(false, "该激活码已被领取");
                double price = State.num(c, "price");
                if ("gift".equals(mode)) {
                    for (JSONObject o : cards) {
                        if (u.getString("uid").equals(o.getString("uid")) && "gift".equals(o.getString("via"))) {
                            return result(false, "活动激活码每人限领一次");
                        }
                    }
                } else {
                    if (price > State.num(u, "balance")) return result(false, "余额不足，请先充值");
                    u.put("balance", String.format(Locale.ROOT, "%.2f", State.num(u, "balance") - price));
                }
                c.put("uid", u.getString("uid"));
                c.put("via", mode);
                return result(true, "gift".equals(mode) ? "领取成功" : "购买成功");
            }
            case "use": {
                if (!u.getString("uid").equals(c.getString("uid"))) return result(false, "这不是你的激活码");
                if ("2".equals(c.getString("status"))) return result(false, "激活码已使用");
                String typeid = text(c, "typeid");
                if ("1".equals(typeid) || "2".equals(typeid)) {
                    // 1 月卡 -> level 2 for its days, 2 年卡 -> level 3
                    JSONObject level = State.find(state.table("levels"), "level_id", "1".equals(typeid) ? "2" : "3");
                    if (level == null) return result(false, "会员等级不存在");
                    String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(State.now() * 1000));
                    String end = u.getString("level_expire_time");
                    boolean running = State.num(u, "level_sort") > 1 && end != null && end.compareTo(now) > 0;
                    if (running && State.num(u, "level_sort") > State.num(level, "sort")) return result(false, "当前等级更高，无需激活");
                    u.put("level", level.getString("level_id"));
                    u.put("level_sort", level.getString("sort"));
                    u.put("vip_sort", level.getString("sort"));
                    u.put("level_expire_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT)
                            .format(new Date((State.now() + 86400L * (long) State.num(level, "days")) * 1000)));
                } else if ("3".equals(typeid)) {
                    // 任务刷新包：每元 10 点刷新点
                    u.put("refresh_account", String.valueOf((long) State.num(u, "refresh_account") + Math.round(State.num(c, "price") * 10)));
                } else {
                    u.put("balance", String.format(Locale.ROOT, "%.2f", State.num(u, "balance") + State.num(c, "price")));
                }
                c.put("status", "2");
                return result(true, "激活成功");
            }
            default:
                return result(false, "参数错误");
        }
    }
}
