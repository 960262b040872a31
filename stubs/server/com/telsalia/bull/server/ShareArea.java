// Stand-in for the app's servers, which can't be had here.
package com.telsalia.bull.server;

import com.alibaba.fastjson.JSONObject;

import java.util.Locale;

/** member/share/*: the invitation page. */
public class ShareArea {

    private final State state;

    ShareArea(StubServer s) {
        state = s.state();
        s.route("member/share/index", this::index);
    }

    /** ShareData: the stored share config plus the member's invitee count and the income from it. */
    private Object index(Req r) {
        JSONObject d = CommonArea.copy(state.share);
        JSONObject u = r.user();
        int count = 0;
        if (u != null) {
            for (JSONObject o : state.users) {
                if (u.getString("uid").equals(o.getString("p_id"))) count++;
            }
        }
        d.put("share_Count", String.valueOf(count));
        d.put("share_Money", String.format(Locale.ROOT, "%.2f", count * State.num(state.share, "invite_reward")));
        return Reply.ok(d);
    }
}
