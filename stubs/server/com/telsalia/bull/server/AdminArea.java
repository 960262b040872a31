// Stand-in for the app's servers, which can't be had here.
package com.telsalia.bull.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Admin centre: admin login, FAQ words, withdrawal audit, task audit, disputes, closing tasks.
 * The admin/... paths need the header admin-token (from admin/api.login/login, only for the seeded admins).
 * The older plugin.php task-admin routes (yz_task:admin, yz_task:index list/view/search/reports, yz_task:manage
 * auditView/audit) go by the member's session: the member must be one of the seeded admins (same phone).
 * Own tables: "questions" {id,type,title,text,create_time}, "taskReports" (disputes: lid,tid,uid worker,
 * fuid poster,reporter 1 poster/2 worker,reason,reasonPicture,service "0" open or the verdict,dateline,
 * submitTime,step), "fastReply" {type,word}. Shared: "cashOrders" and "accountLogs" (MoneyArea's keys).
 */
public class AdminArea {

    private static final String OLD_LIST = "plugin.php?id=yz_task:index&ac=";

    private final State state;

    AdminArea(StubServer s) {
        state = s.state();
        s.route("admin/api.login/login", this::login);
        s.route("member/common/getQuestionPage", this::questionPage);
        s.route("admin/api.question/add", this::questionAdd);
        s.route("admin/api.question/del", this::questionDel);
        s.route("admin/api.task/page", this::auditPage);
        s.route("admin/api.task/examine", this::auditExamine);
        s.route("admin/api.cash/page", this::cashPage);
        s.route("admin/api.cash/examine", this::cashExamine);
        s.route("admin/api.cash/accountPage", this::accountPage);
        s.route(OLD_LIST + "list", this::oldList);
        s.route(OLD_LIST + "view", this::oldView);
        s.route(OLD_LIST + "search", this::oldSearch);
        s.route(OLD_LIST + "reports", this::oldReports);
        s.route("plugin.php?id=yz_task:admin&ac=adminAudit", this::oldAdminAudit);
        s.route("plugin.php?id=yz_task:admin&ac=fast", this::oldFast);
        s.route("plugin.php?id=yz_task:admin&ac=win", r -> oldVerdict(r, "商家胜诉"));
        s.route("plugin.php?id=yz_task:admin&ac=invalid", r -> oldVerdict(r, "举报无效"));
        s.route("plugin.php?id=yz_task:manage&ac=auditView", this::oldAuditView);
        s.route("plugin.php?id=yz_task:manage&ac=audit", this::oldManageAudit);
    }

    // ---- admin login

    /** {username (the admin's phone), password} -> the admin with a new admin token. */
    private Object login(Req r) {
        String name = r.param("username", ""), password = r.param("password", "");
        if (name.isEmpty() || password.isEmpty()) return Reply.fail(400, "账号和密码不能为空");
        JSONObject a = state.admin(name.trim());
        if (a == null || !password.equals(a.getString("password"))) return Reply.fail(400, "账号或密码错误");
        JSONObject d = new JSONObject(true);
        d.put("uid", a.getString("uid"));
        d.put("phone", a.getString("phone"));
        d.put("nickname", a.getString("name"));
        d.put("token", state.adminLogin(a));
        return Reply.ok("登录成功", d);
    }

    private static JSONObject needAdmin() {
        return Reply.fail(401, "请先登录管理员账号");
    }

    // ---- FAQ words

    /** WordData: words of one type, newest first, filtered by keyword (title or text), paged. Open to all. */
    private Object questionPage(Req r) {
        String type = r.param("type", "search"), key = r.param("keyword", "").trim();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject q : state.table("questions")) {
            if (!type.equals(q.getString("type"))) continue;
            if (!key.isEmpty() && !(String.valueOf(q.getString("title")).contains(key)
                    || String.valueOf(q.getString("text")).contains(key))) continue;
            out.add(CommonArea.copy(q));
        }
        out.sort(Comparator.comparingDouble((JSONObject q) -> -State.num(q, "id")));
        return Reply.ok("获取成功", State.page(out, r));
    }

    private Object questionAdd(Req r) {
        if (r.admin() == null) return needAdmin();
        String title = r.param("title", "").trim(), text = r.param("text", "").trim();
        if (title.isEmpty() || text.isEmpty()) return Reply.fail(400, "标题和内容不能为空");
        List<JSONObject> list = state.table("questions");
        JSONObject q = new JSONObject(true);
        q.put("id", State.nextId(list, "id"));
        q.put("type", r.param("type", "search"));
        q.put("title", title);
        q.put("text", text);
        q.put("create_time", String.valueOf(State.now()));
        list.add(q);
        return Reply.ok("添加成功", q);
    }

    private Object questionDel(Req r) {
        if (r.admin() == null) return needAdmin();
        JSONObject q = State.find(state.table("questions"), "id", r.param("id"));
        if (q == null) return Reply.fail(404, "词条不存在");
        state.table("questions").remove(q);
        return Reply.ok("删除成功", null);
    }

    // ---- task audit (admin.AuditTaskActivity)

    /** TaskListData: tasks waiting for audit (status -1), oldest first. */
    private Object auditPage(Req r) {
        if (r.admin() == null) return needAdmin();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : state.tasks) {
            if ("-1".equals(t.getString("status"))) list.add(t);
        }
        list.sort(Comparator.comparingDouble((JSONObject t) -> State.num(t, "create_time")));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : State.page(list, r)) out.add(TaskArea.view(state, t));
        return Reply.ok("获取成功", out);
    }

    /** {task_id, type pass|fail, reason}: pass opens the task (1), fail turns it down (-2) with the reason. */
    private Object auditExamine(Req r) {
        if (r.admin() == null) return needAdmin();
        JSONObject t = state.task(r.param("task_id"));
        if (t == null) return Reply.fail(404, "任务不存在");
        if (!"-1".equals(t.getString("status"))) return Reply.fail(400, "该任务不在待审核状态");
        String type = r.param("type", "");
        if ("pass".equals(type)) {
            t.put("status", "1");
            t.put("reason", "");
            return Reply.ok("审核通过", null);
        }
        if ("fail".equals(type)) {
            if (!r.has("reason")) return Reply.fail(400, "拒绝原因不能为空");
            t.put("status", "-2");
            t.put("reason", r.param("reason"));
            return Reply.ok("已拒绝", null);
        }
        return Reply.fail(400, "审核类型不正确");
    }

    // ---- withdrawals

    /**
     * Withdrawal orders (cashOrders) newest first, filtered by status and uid, as the withdrawal records screen reads
     * them (ExtractOrderData, its audit mode): old status 5 applied, 1 paid, 2 refused (czuid 1), 0 cancelled, as
     * MoneyArea's txLog gives them to the member.
     */
    private Object cashPage(Req r) {
        if (r.admin() == null) return needAdmin();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : state.table("cashOrders")) {
            if (r.has("status") && !r.param("status").equals(o.getString("status"))) continue;
            if (r.has("uid") && !r.param("uid").equals(o.getString("uid"))) continue;
            list.add(o);
        }
        list.sort(Comparator.comparingDouble((JSONObject o) -> -State.num(o, "create_time")));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : State.page(list, r)) {
            JSONObject c = new JSONObject(true);
            c.put("oid", o.getString("cash_order_id"));
            c.put("uid", o.getString("uid"));
            JSONObject u = state.user(o.getString("uid"));
            c.put("username", u == null ? "" : u.getString("nickname"));
            c.put("mobile", u == null ? "" : u.getString("phone"));
            c.put("money", o.getString("apply_price"));
            c.put("txtime", o.getString("create_time"));
            String st = o.getString("status");
            c.put("status", "0".equals(st) ? "5" : "1".equals(st) ? "1" : "2".equals(st) ? "2" : "0");
            c.put("czuid", "2".equals(st) ? "1" : "0");
            c.put("reason", o.getString("remark") == null ? "" : o.getString("remark"));
            c.put("platform", "wechat".equals(o.getString("cash_type")) ? "2" : "1");
            out.add(c);
        }
        return Reply.ok("获取成功", out);
    }

    /** {cash_order_id, type pass|fail, remark}: pass marks it paid; fail refuses it and returns the money. */
    private Object cashExamine(Req r) {
        if (r.admin() == null) return needAdmin();
        JSONObject o = State.find(state.table("cashOrders"), "cash_order_id", r.param("cash_order_id"));
        if (o == null) return Reply.fail(404, "提现记录不存在");
        if (!"0".equals(o.getString("status"))) return Reply.fail(400, "该提现已处理");
        String type = r.param("type", "");
        if ("pass".equals(type)) {
            o.put("status", "1");
            o.put("remark", r.param("remark", "已打款"));
            return Reply.ok("已打款", null);
        }
        if (!"fail".equals(type)) return Reply.fail(400, "审核类型不正确");
        String reason = r.param("remark", r.param("reason", ""));
        if (reason.isEmpty()) return Reply.fail(400, "拒绝原因不能为空");
        o.put("status", "2");
        o.put("remark", reason);
        JSONObject owner = state.user(o.getString("uid"));
        double back = State.num(o, "apply_price");
        if (owner != null && back > 0) MoneyArea.moveCoin(state, owner, o.getString("account_type"), back, "提现退回", "提现被拒绝：" + reason);
        return Reply.ok("已拒绝，金额已退回", null);
    }

    /** A member's balance details (accountLogs), newest first. */
    private Object accountPage(Req r) {
        if (r.admin() == null) return needAdmin();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject l : state.table("accountLogs")) {
            if (!r.has("uid") || r.param("uid").equals(l.getString("uid"))) out.add(l);
        }
        out.sort(Comparator.comparingDouble((JSONObject l) -> -State.num(l, "create_time")));
        return Reply.ok("获取成功", State.page(out, r));
    }

    static String money(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    // ---- the older task-admin routes (bare JSON, MessageEntity for actions)

    /** The seeded admin the request's member session belongs to (or the admin token), else null. */
    private JSONObject oldAdmin(Req r) {
        if (r.admin() != null) return r.admin();
        JSONObject u = r.user();
        return u == null ? null : state.admin(u.getString("phone"));
    }

    private static JSONObject msg(String val, String str) {
        JSONObject o = new JSONObject(true);
        o.put("messageval", val);
        o.put("messagestr", str);
        return o;
    }

    private Object denied(Req r) {
        return r.user() == null && r.admin() == null ? msg("login", "请先登录") : msg("error", "没有管理权限！");
    }

    /** A task as the older screens read it (TaskRewardData). */
    private JSONObject oldTask(JSONObject t) {
        JSONObject o = new JSONObject(true);
        o.put("tid", t.getString("task_id"));
        o.put("uid", t.getString("uid"));
        JSONObject owner = state.user(t.getString("uid"));
        o.put("nickName", owner == null ? "" : owner.getString("nickname"));
        o.put("title", t.getString("title"));
        o.put("type", t.getString("task_type_name"));
        o.put("className", t.getString("task_platform_name"));
        o.put("reward", t.getString("reward"));
        o.put("num", t.getString("surplus_number"));
        o.put("pass", t.getString("completed_number"));
        o.put("failed", t.getString("fail_total"));
        o.put("deposit", t.getString("security"));  // the per-place guarantee (older "deposit")
        o.put("viper", t.getString("vip"));
        o.put("isRepeat", t.getString("is_repeat"));
        o.put("status", t.getString("status"));
        o.put("reason", t.getString("reason"));
        o.put("service", "0");
        o.put("dateline", t.getString("create_time"));
        o.put("submitLimit", t.getString("refer_hour"));   // hours to submit after enrolling
        o.put("auditLimit", t.getString("examine_hour"));  // hours the poster has to review
        o.put("step", steps(t.getJSONArray("stepList"), false));
        return o;
    }

    /** Steps as TaskStepData reads them; a worker's submitted steps carry what was sent in collectPic/collectInfo. */
    private static JSONArray steps(JSONArray list, boolean submitted) {
        JSONArray out = new JSONArray();
        if (list == null) return out;
        for (int i = 0; i < list.size(); i++) {
            JSONObject s = list.getJSONObject(i);
            JSONObject o = CommonArea.copy(s);
            o.put("title", s.getString("step_name"));
            o.put("stepType", s.getString("step_type"));
            o.put("data", s.getString("step_text"));
            String type = s.getString("step_type");
            if (submitted && ("collectPic".equals(type) || "collectInfo".equals(type))) o.put(type, s.getString("step_text"));
            out.add(o);
        }
        return out;
    }

    /** What is left of a task's money: the places still open times the poster's price. */
    private static double left(JSONObject t) {
        return Math.max(0, State.num(t, "surplus_number")) * State.num(t, "reward");
    }

    /**
     * Audit list (order=audit): tasks waiting for audit, oldest first; mode odd|even by task id, fast = fast-audit
     * tasks. With t=count: the number waiting (MessageEntity).
     */
    private Object oldList(Req r) {
        if (!"audit".equals(r.param("order"))) return new ArrayList<>();
        if (oldAdmin(r) == null) return "count".equals(r.param("t")) ? denied(r) : new ArrayList<>();
        String mode = r.param("mode", "all");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : state.tasks) {
            if (!"-1".equals(t.getString("status"))) continue;
            long id = (long) State.num(t, "task_id");
            if ("odd".equals(mode) && id % 2 == 0 || "even".equals(mode) && id % 2 != 0) continue;
            if ("fast".equals(mode) && !"1".equals(t.getString("is_fast_audit"))) continue;
            list.add(t);
        }
        if ("count".equals(r.param("t"))) return msg("success", String.valueOf(list.size()));
        list.sort(Comparator.comparingDouble((JSONObject t) -> State.num(t, "create_time")));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : State.page(list, r)) out.add(oldTask(t));
        return out;
    }

    /** One task by tid (TaskRewardData; {} when there is none). */
    private Object oldView(Req r) {
        JSONObject t = state.task(r.param("tid"));
        return t == null ? new JSONObject() : oldTask(t);
    }

    /**
     * Task search for closing (TaskCloseActivity): m=byTaskId with text (fuzzySearch=like: ids containing it),
     * else m=byDeposit: open and paused tasks, most money left first.
     */
    private Object oldSearch(Req r) {
        if (r.user() == null && r.admin() == null) return new ArrayList<>();
        boolean byId = "byTaskId".equals(r.param("m"));
        String text = r.param("text", "").trim();
        boolean like = "like".equals(r.param("fuzzySearch"));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : state.tasks) {
            String status = t.getString("status"), id = t.getString("task_id");
            if (!"1".equals(status) && !"2".equals(status)) continue;
            if (byId && !(like ? id.contains(text) : id.equals(text))) continue;
            list.add(t);
        }
        list.sort(Comparator.comparingDouble((JSONObject t) -> -left(t)));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : State.page(list, r)) out.add(oldTask(t));
        return out;
    }

    /**
     * {result, reason, type} on a task (tid): pass (a waiting task opens; reason/type correct its project name and
     * task type), fail (a waiting task is turned down; an open or paused one is taken down), close (taken down, the
     * disputes on it marked), close2 (frozen: paused). Taking down ends the task and refunds what is left.
     */
    private Object oldAdminAudit(Req r) {
        if (oldAdmin(r) == null) return denied(r);
        JSONObject t = state.task(r.param("tid"));
        if (t == null) return msg("error", "任务不存在！");
        String result = r.param("result", ""), reason = r.param("reason", "").trim();
        String status = t.getString("status");
        boolean waiting = "-1".equals(status), running = "1".equals(status) || "2".equals(status);
        if ("pass".equals(result)) {
            if (!waiting) return msg("error", "该任务不在待审核状态！");
            if (!reason.isEmpty()) t.put("task_platform_name", reason);
            if (r.has("type")) t.put("task_type_name", r.param("type").trim());
            t.put("status", "1");
            return msg("success", "审核通过！");
        }
        if (reason.isEmpty()) return msg("error", "原因不能为空！");
        if ("fail".equals(result) && waiting) {
            t.put("status", "-2");
            t.put("reason", reason);
            return msg("success", "已打回！");
        }
        if (!running) return msg("error", "该任务已结束！");
        t.put("reason", reason);
        if ("close2".equals(result)) {
            t.put("status", "2");
            return msg("success", "已冻结！");
        }
        if (!"fail".equals(result) && !"close".equals(result)) return msg("error", "操作类型不正确！");
        double refund = left(t);
        t.put("status", "3");
        JSONObject owner = state.user(t.getString("uid"));
        if (owner != null && refund > 0) {
            state.move(owner, refund, "任务下架退款", "任务ID:" + t.getString("task_id") + " 下架：" + reason, "balance");
        }
        if ("close".equals(result)) {
            for (JSONObject d : state.table("taskReports")) {
                if (t.getString("task_id").equals(d.getString("tid")) && "0".equals(d.getString("service"))) {
                    d.put("service", "1");
                }
            }
        }
        return msg("success", "已下架，退回 " + money(refund) + " 元");
    }

    /** AdminFastData: the quick words of a type (audit: reasons to turn a task down; else quick replies). */
    private Object oldFast(Req r) {
        String type = r.param("type", "audit");
        List<String> words = new ArrayList<>();
        for (JSONObject w : state.table("fastReply")) {
            if (type.equals(w.getString("type"))) words.add(w.getString("word"));
        }
        JSONObject o = new JSONObject(true);
        o.put("fastReply", words);
        return o;
    }

    /** Disputes (TaskRewardData list), newest first: mode all, byUid (who: reporter or reported), byRid (who: lid). */
    private Object oldReports(Req r) {
        JSONObject u = r.user();
        if (u == null && r.admin() == null) return new ArrayList<>();
        String mode = r.param("mode", "all"), who = r.param("who", "");
        boolean admin = oldAdmin(r) != null;
        String me = u == null ? "" : u.getString("uid");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject d : state.table("taskReports")) {
            boolean mine = me.equals(d.getString("uid")) || me.equals(d.getString("fuid"));
            if (!admin && !mine) continue;
            if ("byUid".equals(mode) && !who.equals(d.getString("uid")) && !who.equals(d.getString("fuid"))) continue;
            if ("byRid".equals(mode) && !who.equals(d.getString("lid"))) continue;
            if ("mine".equals(mode) && !mine) continue;
            list.add(d);
        }
        list.sort(Comparator.comparingDouble((JSONObject d) -> -State.num(d, "dateline")));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject d : State.page(list, r)) out.add(report(d));
        return out;
    }

    private JSONObject report(JSONObject d) {
        JSONObject o = CommonArea.copy(d);
        JSONObject t = state.task(d.getString("tid"));
        if (t != null) {
            o.put("title", t.getString("title"));
            o.put("type", t.getString("task_type_name"));
            o.put("className", t.getString("task_platform_name"));
            o.put("reward", t.getString("member_reward"));
        }
        JSONObject w = state.user(d.getString("uid"));
        if (w != null) o.put("nickName", w.getString("nickname"));
        return o;
    }

    /** The disputed submission (tid, lid): the task's fields with the worker's submitted steps and the verdict. */
    private Object oldAuditView(Req r) {
        JSONObject d = State.find(state.table("taskReports"), "lid", r.param("lid"));
        JSONObject t = state.task(r.param("tid"));
        if (d == null || t == null || !t.getString("task_id").equals(d.getString("tid"))) return new JSONObject();
        JSONObject o = oldTask(t);
        o.put("lid", d.getString("lid"));
        o.put("uid", d.getString("uid"));
        o.put("fuid", d.getString("fuid"));
        o.put("reason", d.getString("reason"));
        o.put("reporter", d.getString("reporter"));
        o.put("submitTime", d.getString("submitTime"));
        // service "1": the task has been taken down
        o.put("service", "3".equals(t.getString("status")) ? "1" : "0");
        if (d.getJSONArray("step") != null) o.put("step", steps(d.getJSONArray("step"), true));
        return o;
    }

    /** {auditType TYPE_YES} on a disputed submission (lid): the member wins and is paid the task's member reward. */
    private Object oldManageAudit(Req r) {
        Object own = new TaskPostArea(state).oldAudit(r);   // the poster reviewing a submission of an own task
        if (own != null) return own;
        if (oldAdmin(r) == null) return denied(r);
        JSONObject d = State.find(state.table("taskReports"), "lid", r.param("lid"));
        if (d == null) return msg("error", "记录不存在！");
        if (!"TYPE_YES".equals(r.param("auditType"))) return msg("error", "操作类型不正确！");
        if (!"0".equals(d.getString("service"))) return msg("error", "该纠纷已处理！");
        JSONObject t = state.task(d.getString("tid"));
        d.put("service", "会员胜诉");
        JSONObject member = state.user(d.getString("uid"));
        double reward = t == null ? 0 : State.num(t, "member_reward");
        if (member != null && reward > 0) {
            state.move(member, reward, "任务奖励", "纠纷处理，任务ID:" + d.getString("tid"), "balance");
        }
        return msg("success", "已判会员胜诉！");
    }

    /** A dispute closed with a verdict that pays nobody (商家胜诉 / 举报无效). */
    private Object oldVerdict(Req r, String verdict) {
        if (oldAdmin(r) == null) return denied(r);
        JSONObject d = State.find(state.table("taskReports"), "lid", r.param("lid"));
        if (d == null) return msg("error", "记录不存在！");
        if (!"0".equals(d.getString("service"))) return msg("error", "该纠纷已处理！");
        d.put("service", verdict);
        return msg("success", "已处理：" + verdict);
    }
}
