// Stand-in for the app's servers, which can't be had here.
package com.telsalia.bull.server;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** member/common/*: home config, app version, notices, ad slots (bids), customer service. */
public class CommonArea {

    private final State state;

    CommonArea(StubServer s) {
        state = s.state();
        s.route("member/common/home", this::home);
        // the food shell's legacy address of the same home config (FoodActivity.getCommonData)
        s.route("plugin.php?id=yz_base:common&ac=home", this::home);
        s.route("member/common/setting", r -> Reply.ok(copy(state.settings)));
        s.route("member/common/notice", this::notice);
        s.route("member/common/bid", this::bid);
        s.route("member/common/customerService", r -> Reply.ok(copy(state.service)));
    }

    static JSONObject copy(JSONObject o) {
        JSONObject c = new JSONObject(true);
        c.putAll(o);
        return c;
    }

    /** CommonData.DataBean: the stored home config, with the shown ad slots and the top tasks computed now. */
    private Object home(Req r) {
        JSONObject d = copy(state.home);
        // a client that names its entry gets that entry back; "" keeps the configured one
        if (r.has("entry")) d.put("entry", r.param("entry"));
        d.put("bidTask", bids("show", "all"));
        d.put("topTask", TaskArea.list(state, "top", "niubang", 30));
        d.put("extract", extract());
        return Reply.ok(d);
    }

    /** The withdrawal page's suggested tasks (CommonBean): the open deposit/withdraw tasks (type 充值提现). */
    private List<JSONObject> extract() {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : TaskArea.list(state, "bank", null, 10)) {
            JSONObject c = new JSONObject(true);
            c.put("tid", t.getString("task_id"));
            c.put("uid", t.getString("uid"));
            c.put("title", t.getString("title"));
            c.put("type", t.getString("task_platform_name"));
            c.put("className", t.getString("task_type_name"));
            c.put("reward", t.getString("member_reward"));
            c.put("rewardCredit", t.getString("integral"));
            c.put("packetCount", State.num(t, "packet_id") > 0 ? "1" : "0");
            c.put("browseCount", State.num(t, "browse_id") > 0 ? "1" : "0");
            c.put("num", t.getString("surplus_number"));
            c.put("pass", t.getString("completed_number"));
            c.put("viper", t.getString("vip"));
            c.put("status", t.getString("status"));
            out.add(c);
        }
        return out;
    }

    /** Notices still running (end_time after now, start_time not after now), newest first. */
    private Object notice(Req r) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(State.now() * 1000));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject n : state.notices) {
            String start = n.getString("start_time"), end = n.getString("end_time");
            if ((start == null || start.compareTo(now) <= 0) && (end == null || end.compareTo(now) > 0)) out.add(copy(n));
        }
        out.sort((a, b) -> String.valueOf(b.getString("start_time")).compareTo(String.valueOf(a.getString("start_time"))));
        return Reply.ok(out);
    }

    /** TaskBidData: type=show -> the slots on show (yesterday's winners), type=bid -> today's bidding; seat filters. */
    private Object bid(Req r) {
        List<JSONObject> list = bids(r.param("type", "show"), r.param("seat", "all"));
        return Reply.ok(r.has("page") ? State.page(list, r) : list);
    }

    List<JSONObject> bids(String type, String seat) {
        String day = "bid".equals(type) ? "today" : "yesterday";
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject b : state.bids) {
            if (!day.equals(b.getString("day"))) continue;
            if (!"all".equals(seat) && !seat.equals(b.getString("seat"))) continue;
            out.add(withTask(state, b));
        }
        return out;
    }

    /** A bid record plus the task_* fields of the task it shows. */
    static JSONObject withTask(State state, JSONObject b) {
        JSONObject o = copy(b);
        o.remove("day");
        JSONObject t = state.task(b.getString("task_id"));
        if (t != null) {
            o.put("task_title", t.getString("title"));
            o.put("task_price", t.getString("member_reward"));
            o.put("task_type_name", t.getString("task_type_name"));
            o.put("task_platform_name", t.getString("task_platform_name"));
            o.put("task_surplus_number", t.getString("surplus_number"));
            o.put("task_completed_number", t.getString("completed_number"));
            o.put("task_is_repeat", t.getString("is_repeat"));
            o.put("task_integral", t.getString("integral"));
        }
        return o;
    }
}
