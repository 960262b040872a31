// Stand-in for the app's servers, which can't be had here.
package com.telsalia.bull.server;

import com.alibaba.fastjson.JSONObject;

/** member/login/*: phone + password login and register. Login sets the app token and the session cookie. */
public class LoginArea {

    private final State state;

    LoginArea(StubServer s) {
        state = s.state();
        s.route("member/login/login", this::login);
        s.route("member/login/register", this::register);
    }

    /** The envelope with the member and its new token, plus the session cookie for the older screens. */
    private Reply session(JSONObject user, String msg) {
        String token = state.login(user);
        return Reply.of(200, Reply.ok(msg, state.member(user, token)))
                .header("Set-Cookie", Req.COOKIE + "=" + token + "; Path=/");
    }

    private Object login(Req r) {
        String phone = r.param("phone", ""), password = r.param("password", "");
        if (phone.isEmpty() || password.isEmpty()) return Reply.fail(400, "账号和密码不能为空");
        JSONObject u = state.userByPhone(phone);
        if (u == null) u = State.find(state.users, "username", phone);
        if (u == null) return Reply.fail(400, "账号不存在");
        if (!password.equals(u.getString("password"))) return Reply.fail(400, "密码错误");
        if ("2".equals(u.getString("status"))) return Reply.fail(403, "账号已被封禁");
        return session(u, "登录成功");
    }

    private Object register(Req r) {
        String phone = r.param("phone", ""), password = r.param("password", "");
        String confirm = r.param("password_confirm"), pid = r.param("p_id", "0");
        if (!phone.matches("1\\d{10}")) return Reply.fail(400, "手机号格式不正确");
        if (password.length() < 6) return Reply.fail(400, "密码长度需大于等于6位");
        if (confirm != null && !confirm.equals(password)) return Reply.fail(400, "两次密码不一致");
        if (state.userByPhone(phone) != null) return Reply.fail(400, "该手机号已注册");
        if (!"0".equals(pid) && state.user(pid) == null) return Reply.fail(400, "邀请码不存在");
        JSONObject u = new JSONObject(true);
        u.put("uid", State.nextId(state.users, "uid"));
        u.put("phone", phone);
        u.put("username", phone);
        u.put("password", password);
        u.put("nickname", "");
        u.put("face", "");
        u.put("balance", "0.00");
        u.put("integral", "0");
        u.put("level", "1");
        u.put("level_sort", "1");
        u.put("vip_sort", "0");
        u.put("group_id", "1");
        u.put("group_title", "信誉新手");
        u.put("credit_score", "60");
        u.put("fans_number", "0");
        u.put("status", "1");
        u.put("wechat_unionid", "");
        u.put("p_id", pid);
        u.put("oaid", r.param("oaid", ""));
        u.put("create_time", String.valueOf(State.now()));
        state.users.add(u);
        return session(u, "注册成功");
    }
}
