// Stand-in for the app's servers, which can't be had here.
package com.telsalia.bull.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** api/task/*: the task union. The `signature` field the app adds is ignored. */
public class TaskArea {

    private final State state;

    TaskArea(StubServer s) {
        state = s.state();
        s.route("api/task/pageList", this::pageList);
    }

    /**
     * TaskListData: open tasks filtered by by_app_code, task_type_id, task_platform_name (part of the name),
     * task_id, by_uid, ordered by sort (default|new|top|fast|reward|packet|bank), paged by page/limit.
     * A search by task_id or by_uid also finds paused and ended tasks. The older unsigned call that sends
     * `order` instead of `sort` gets the bare list (the older list style, parsed there as an array).
     */
    private Object pageList(Req r) {
        boolean search = r.has("task_id") || r.has("by_uid");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : state.tasks) {
            String status = t.getString("status");
            if (search ? !("1".equals(status) || "2".equals(status) || "3".equals(status)) : !"1".equals(status)) continue;
            if (r.has("by_app_code") && !r.param("by_app_code").equals(t.getString("app_code"))) continue;
            if (r.has("task_type_id") && !r.param("task_type_id").equals(t.getString("task_type_id"))) continue;
            if (r.has("task_id") && !r.param("task_id").trim().equals(t.getString("task_id"))) continue;
            if (r.has("by_uid") && !r.param("by_uid").trim().equals(t.getString("uid"))) continue;
            if (r.has("task_platform_name")
                    && !String.valueOf(t.getString("task_platform_name")).contains(r.param("task_platform_name").trim())) continue;
            list.add(t);
        }
        boolean old = !r.has("sort") && r.has("order");
        String sort = r.param("sort", r.param("order", "default"));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : State.page(sorted(list, sort), r)) out.add(view(state, t));
        return old ? out : Reply.ok("获取成功", out);
    }

    /** The first `limit` open tasks of one app in the given order (home's recommended row). */
    static List<JSONObject> list(State state, String sort, String appCode, int limit) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : state.tasks) {
            if ("1".equals(t.getString("status")) && (appCode == null || appCode.equals(t.getString("app_code")))) list.add(t);
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : sorted(list, sort)) {
            if (out.size() >= limit) break;
            out.add(view(state, t));
        }
        return out;
    }

    static List<JSONObject> sorted(List<JSONObject> in, String sort) {
        List<JSONObject> list = new ArrayList<>();
        long now = State.now();
        for (JSONObject t : in) {
            switch (sort) {
                case "fast":
                    if (!"1".equals(t.getString("is_fast_audit"))) continue;
                    break;
                case "packet":
                    if (State.num(t, "packet_id") <= 0) continue;
                    break;
                case "bank":
                    if (!"充值提现".equals(t.getString("task_type_name"))) continue;
                    break;
                default:
            }
            list.add(t);
        }
        Comparator<JSONObject> newest = Comparator.comparingDouble((JSONObject t) -> State.num(t, "create_time")).reversed();
        Comparator<JSONObject> topped = Comparator.comparingInt((JSONObject t) -> State.num(t, "top_time") > now ? 0 : 1);
        switch (sort) {
            case "new":
            case "first":
                list.sort(newest);
                break;
            case "top":
                list.sort(Comparator.comparingDouble((JSONObject t) -> -State.num(t, "top_time")).thenComparing(newest));
                break;
            case "fast":
                list.sort(Comparator.comparingDouble((JSONObject t) -> State.num(t, "examine_hour")).thenComparing(newest));
                break;
            case "reward":
                list.sort(Comparator.comparingDouble((JSONObject t) -> -State.num(t, "member_reward")).thenComparing(newest));
                break;
            default:
                list.sort(topped.thenComparing(
                        Comparator.comparingDouble((JSONObject t) -> -State.num(t, "refresh_time")).thenComparing(newest)));
        }
        return list;
    }

    /** A task as listed: the stored record with the owner's current nickname. */
    static JSONObject view(State state, JSONObject t) {
        JSONObject o = CommonArea.copy(t);
        JSONObject owner = state.user(t.getString("uid"));
        if (owner != null) o.put("nickname", owner.getString("nickname"));
        return o;
    }
}
