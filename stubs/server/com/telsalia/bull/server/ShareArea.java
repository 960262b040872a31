// Stand-in for the app's servers, which can't be had here.
package com.telsalia.bull.server;

import com.alibaba.fastjson.JSONObject;

/** member/share/*: the invitation page. */
public class ShareArea {

    private final State state;

    ShareArea(StubServer s) {
        state = s.state();
        s.route("member/share/index", this::index);
    }

    /** ShareData: the stored share config plus the member's invitee count and income (its "reward" records, as the income list shows). */
    private Object index(Req r) {
        JSONObject d = CommonArea.copy(state.share);
        JSONObject u = r.user();
        int count = 0;
        double money = 0;
        if (u != null) {
            for (JSONObject o : state.users) {
                if (u.getString("uid").equals(o.getString("p_id"))) count++;
            }
            for (JSONObject l : state.table("accountLogs")) {
                if (u.getString("uid").equals(l.getString("uid")) && "reward".equals(l.getString("type"))) money += State.num(l, "num");
            }
        }
        d.put("share_Count", String.valueOf(count));
        d.put("share_Money", State.money(money));
        return Reply.ok(d);
    }
}
