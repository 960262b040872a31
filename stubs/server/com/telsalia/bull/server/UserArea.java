// Stand-in for the app's servers, which can't be had here.
package com.telsalia.bull.server;

import com.alibaba.fastjson.JSONObject;

/** member/user/*: the logged-in member. */
public class UserArea {

    private final State state;

    UserArea(StubServer s) {
        state = s.state();
        s.route("member/user/getNewUser", this::getNewUser);
    }

    /** MemberData: the member of the token (or session cookie), with that token. */
    private Object getNewUser(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        return Reply.ok("获取成功", state.member(u, r.token()));
    }
}
