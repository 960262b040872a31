// Stand-in for the app's servers, which can't be had here.
package com.telsalia.bull.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Doing tasks: task detail, enroll, submit, my task logs, give up, rate, history, reports, task red packets,
 * browse-to-earn.
 *
 * Shared table state.table("taskLogs"), one record per enrolment (keys as union.TaskLogsData.LogsBean reads them):
 *   task_log_id, task_id, uid (the task's owner, the merchant), app_code, u_uid (the member doing it), u_app_code,
 *   title, task_platform_name, member_reward, security, packet_id, refer_hour, delay_hour,
 *   examine_minute (review limit in minutes), status, stepList (the task's steps; after submit each collect step carries
 *   the proof in collectPic / collectInfo), create_time (enrolled, unix s), submit_time (unix s),
 *   ext_time (review deadline "yyyy-MM-dd HH:mm"), examine_text / examine_imgs / examine_time (set by the review),
 *   delay_time (when a delayed reward is paid), report_id ("0", or the log id once reported), grade / comment (the rating).
 * Status codes (JoinTaskAdapter / JoinTaskFragment): "1" to submit (also after a rejection that may be resubmitted:
 *   examine_text set), "2" in review, "3" passed with the reward still to pay (delay_hour), "4" passed and paid,
 *   "-1" failed review, "5" lapsed (given up or not submitted in time; the place went back to the task).
 * Tabs of api/task/havePageList: refer = 1, examine = 2, passed = 3 and 4, failed = -1 and 5.
 * Other tables: taskHistory {uid, task_id, time}, taskReports (AdminArea's keys; api/report/add type 1 adds to it),
 *   reports {report_id, report_type_id, uid, title, remark, imgs, create_time} (other report types),
 *   redPackets {red_id, hair_uid, title, total_money, number, surplus_number, surplus_money, status, red_condition,
 *   task_id} and redReceives {red_id, uid, money, create_time} (shared with MoneyArea),
 *   browses {browse_id, uid, task_id, title, reward, time, number, status, create_time},
 *   browseLogs {log_id, browse_id, uid, secret_key, start_ms, status},
 *   shareTasks / shareLogs of the older share-to-earn plugin (keys at its section below).
 * The older taskmine screen's rating (yz_task:comment / yz_api:task&ac=comment) keeps grade / comment on the log as
 *   api/task/sponsor does; its commentValue counts the other way (3 good, 1 bad). Its packet opening
 *   (yz_clock:package&ac=open, also ChatActivity's) is member/red/receive answered as a Discuz message.
 */
public class TaskJobArea {

    private final State state;

    TaskJobArea(StubServer s) {
        state = s.state();
        s.route("api/task/info", this::info);
        s.route("api/task/enroll", this::enroll);
        s.route("api/task/havePageList", this::havePageList);
        s.route("api/task/logInfo", this::logInfo);
        s.route("api/task/submit", this::submit);
        s.route("api/task/cancel", this::cancel);
        s.route("api/task/sponsor", this::sponsor);
        s.route("api/task/historyPageList", this::historyPageList);
        s.route("api/task/examineAll", this::examineAll);
        s.route("api/report/add", this::reportAdd);
        s.route("member/red/receive", this::redReceive);
        s.route("plugin.php?id=yz_task:manage&ac=ing", r -> oldMines(r, "ING"));
        s.route("plugin.php?id=yz_task:index&ac=mines", r -> oldMines(r, r.param("mineType", "YES")));
        s.route("plugin.php?id=yz_task:index&ac=cancel", this::oldCancel);
        s.route("member/browse/pageList", this::browseList);
        s.route("member/browse/addLog", this::browseAddLog);
        s.route("member/browse/reward", this::browseReward);
        s.route("member/browse/add", this::browseAdd);
        s.route("plugin.php?id=yz_task:comment&ac=data", this::oldCommentData);
        s.route("plugin.php?id=yz_api:task&ac=comment", this::oldComment);
        s.route("plugin.php?id=yz_clock:package&ac=open", this::oldOpenPacket);
        s.route("plugin.php?id=yz_share:index&ac=list", this::shareList);
        s.route("plugin.php?id=yz_share:index&ac=logs", this::shareInfo);
        s.route("plugin.php?id=yz_share:index&ac=view", this::shareView);
        s.route("plugin.php?id=yz_share:index&ac=share", this::shareDone);
        s.route("plugin.php?id=yz_share:index&ac=post", r -> sharePost(r, null));
        s.route("plugin.php?id=yz_share:index&ac=edit", r -> sharePost(r, r.param("aid", "")));
    }

    private List<JSONObject> logs() {
        return state.table("taskLogs");
    }

    static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(seconds * 1000));
    }

    private static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static void addPlaces(JSONObject task, int n) {
        task.put("surplus_number", task.getIntValue("surplus_number") + n);
    }

    /** Logs to submit whose time ran out lapse, and their places go back to the task. */
    private void expire() {
        long now = State.now();
        for (JSONObject log : logs()) {
            if (!"1".equals(log.getString("status"))) continue;
            long deadline = log.getLongValue("create_time") + (long) (State.num(log, "refer_hour") * 3600);
            if (State.num(log, "refer_hour") > 0 && deadline < now) {
                log.put("status", "5");
                JSONObject task = state.task(log.getString("task_id"));
                if (task != null) addPlaces(task, 1);
            }
        }
    }

    // ---- task detail and enrolment

    /** ViewListData: the task with its failure and report counts; a viewing member's visit goes into the history. */
    private Object info(Req r) {
        JSONObject task = state.task(r.param("task_id"));
        if (task == null) return Reply.ok("任务不存在", new JSONObject());
        JSONObject o = TaskArea.view(state, task);
        int failed = 0, reported = 0;
        for (JSONObject log : logs()) {
            if (!task.getString("task_id").equals(log.getString("task_id"))) continue;
            if ("-1".equals(log.getString("status"))) failed++;
            if (!"0".equals(log.getString("report_id"))) reported++;
        }
        o.put("fail_total", String.valueOf(failed));
        o.put("report_number", String.valueOf(reported));
        JSONObject u = r.user();
        if (u != null) {
            List<JSONObject> history = state.table("taskHistory");
            history.removeIf(h -> u.getString("uid").equals(h.getString("uid")) && task.getString("task_id").equals(h.getString("task_id")));
            JSONObject h = new JSONObject(true);
            h.put("uid", u.getString("uid"));
            h.put("task_id", task.getString("task_id"));
            h.put("time", Instant.now().toEpochMilli());
            history.add(h);
            task.put("browse", String.valueOf((long) State.num(task, "browse") + 1));
        }
        return Reply.ok("获取成功", o);
    }

    /** Takes one place of an open task and makes a log to submit. */
    private Object enroll(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        expire();
        JSONObject task = state.task(r.param("task_id"));
        if (task == null) return Reply.fail(404, "任务不存在");
        String uid = u.getString("uid");
        if (uid.equals(task.getString("uid"))) return Reply.fail(400, "不能报名自己发布的任务");
        if (!"1".equals(task.getString("status"))) return Reply.fail(400, "该任务当前不能报名");
        if (task.getIntValue("surplus_number") <= 0) return Reply.fail(400, "悬赏名额已满");
        for (JSONObject log : logs()) {
            if (!uid.equals(log.getString("u_uid")) || !task.getString("task_id").equals(log.getString("task_id"))) continue;
            String st = log.getString("status");
            if ("1".equals(st) || "2".equals(st)) return Reply.fail(400, "您已报名该任务，请先完成");
            if (("3".equals(st) || "4".equals(st)) && !"1".equals(task.getString("is_repeat"))) {
                return Reply.fail(400, "该任务不能重复接单");
            }
        }
        JSONObject log = new JSONObject(true);
        log.put("task_log_id", State.nextId(logs(), "task_log_id"));
        log.put("task_id", task.getString("task_id"));
        log.put("uid", task.getString("uid"));
        log.put("app_code", task.getString("app_code"));
        log.put("u_uid", uid);
        log.put("u_app_code", "niubang");
        log.put("title", task.getString("title"));
        log.put("task_platform_name", task.getString("task_platform_name"));
        log.put("member_reward", task.getString("member_reward"));
        log.put("security", task.getString("security"));
        log.put("packet_id", task.getString("packet_id"));
        log.put("refer_hour", task.getString("refer_hour"));
        log.put("delay_hour", task.getString("delay_hour"));
        log.put("examine_minute", String.valueOf((long) Math.max(State.num(task, "examine_hour") * 60, State.num(task, "examine_minute"))));
        log.put("status", "1");
        log.put("report_id", "0");
        log.put("examine_text", "");
        log.put("stepList", JSON.parseArray(JSON.toJSONString(task.getJSONArray("stepList"))));
        log.put("create_time", State.now());
        logs().add(log);
        addPlaces(task, -1);
        JSONObject d = new JSONObject(true);
        d.put("task_log_id", log.getString("task_log_id"));
        return Reply.ok("报名成功", d);
    }

    // ---- my task logs

    private static final List<String> REFER = Arrays.asList("1"), EXAMINE = Arrays.asList("2"),
            PASSED = Arrays.asList("3", "4"), FAILED = Arrays.asList("-1", "5");

    /** TaskLogsData: the member's logs of one tab, newest first. */
    private Object havePageList(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        expire();
        String sort = r.param("sort", "refer");
        List<String> codes = "examine".equals(sort) ? EXAMINE : "passed".equals(sort) ? PASSED : "failed".equals(sort) ? FAILED : REFER;
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject log : logs()) {
            if (u.getString("uid").equals(log.getString("u_uid")) && codes.contains(log.getString("status"))) list.add(log);
        }
        return Reply.ok("获取成功", views(list, r));
    }

    /** Newest first, one page, each log without its steps (the list shows none). */
    private List<JSONObject> views(List<JSONObject> list, Req r) {
        list.sort((a, b) -> Long.compare(b.getLongValue("task_log_id"), a.getLongValue("task_log_id")));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject log : State.page(list, r)) {
            JSONObject o = CommonArea.copy(log);
            o.remove("stepList");
            out.add(o);
        }
        return out;
    }

    private JSONObject log(Req r) {
        return State.find(logs(), "task_log_id", r.param("task_log_id"));
    }

    /**
     * One log with its steps and proof, for the member who does it or the task's owner; over the task as it is now
     * (TaskListData.ListBean: type, review hours, places, owner's nickname), the log's own keys winning.
     */
    private Object logInfo(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        expire();
        JSONObject log = log(r);
        String uid = u.getString("uid");
        if (log == null || !(uid.equals(log.getString("u_uid")) || uid.equals(log.getString("uid")))) {
            return Reply.fail(404, "接单记录不存在");
        }
        JSONObject task = state.task(log.getString("task_id"));
        JSONObject o = task == null ? new JSONObject(true) : TaskArea.view(state, task);
        o.putAll(log);
        return Reply.ok("获取成功", o);
    }

    /** Proof for a log to submit: every collect step filled; the log goes to review. */
    private Object submit(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        expire();
        JSONObject log = log(r);
        if (log == null || !u.getString("uid").equals(log.getString("u_uid"))) return Reply.fail(404, "接单记录不存在");
        if (!"1".equals(log.getString("status"))) return Reply.fail(400, "该任务当前不能提交");
        JSONArray proof;
        try {
            proof = JSON.parseArray(r.param("proof", "[]"));
        } catch (Exception e) {
            return Reply.fail(400, "提交内容格式错误");
        }
        JSONArray steps = log.getJSONArray("stepList");
        if (proof == null || steps == null || proof.size() != steps.size()) return Reply.fail(400, "提交步骤与任务不符");
        for (int i = 0; i < steps.size(); i++) {
            JSONObject step = steps.getJSONObject(i), sent = proof.getJSONObject(i);
            String type = step.getString("step_type");
            String pic = sent.getString("collectPic"), info = sent.getString("collectInfo");
            if ("collectPic".equals(type) && (pic == null || pic.isEmpty())) return Reply.fail(400, "请上传第" + (i + 1) + "步的截图");
            if ("collectInfo".equals(type) && (info == null || info.trim().isEmpty())) return Reply.fail(400, "请填写第" + (i + 1) + "步的信息");
            if ("collectPic".equals(type)) step.put("collectPic", pic);
            if ("collectInfo".equals(type)) step.put("collectInfo", info.trim());
        }
        long now = State.now();
        log.put("status", "2");
        log.put("submit_time", now);
        log.put("ext_time", time(now + (long) State.num(log, "examine_minute") * 60));
        return Reply.ok("提交成功", null);
    }

    /** Gives up a log to submit: it lapses and its place goes back to the task. */
    private Object cancel(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        JSONObject log = log(r);
        if (log == null || !u.getString("uid").equals(log.getString("u_uid"))) return Reply.fail(404, "接单记录不存在");
        if (!"1".equals(log.getString("status"))) return Reply.fail(400, "该任务当前不能放弃");
        log.put("status", "5");
        log.put("cancel_time", State.now());
        JSONObject task = state.task(log.getString("task_id"));
        if (task != null) addPlaces(task, 1);
        return Reply.ok("操作成功", null);
    }

    /** Rates the merchant once for a finished log: grade 1 good, 2 fair, 3 bad. */
    private Object sponsor(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        JSONObject log = log(r);
        if (log == null || !u.getString("uid").equals(log.getString("u_uid"))) return Reply.fail(404, "接单记录不存在");
        String st = log.getString("status");
        if ("1".equals(st) || "2".equals(st)) return Reply.fail(400, "任务完成后才能评价");
        if (log.containsKey("grade")) return Reply.fail(400, "您已评价过了");
        String grade = r.param("grade", "");
        if (!Arrays.asList("1", "2", "3").contains(grade)) return Reply.fail(400, "请选择评价");
        log.put("grade", grade);
        log.put("comment", r.param("comment", ""));
        log.put("grade_time", State.now());
        return Reply.ok("评价成功", null);
    }

    /** TaskListData: the tasks the member looked at, last seen first. */
    private Object historyPageList(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        List<JSONObject> seen = new ArrayList<>();
        for (JSONObject h : state.table("taskHistory")) {
            if (u.getString("uid").equals(h.getString("uid"))) seen.add(h);
        }
        seen.sort((a, b) -> Long.compare(b.getLongValue("time"), a.getLongValue("time")));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject h : State.page(seen, r)) {
            JSONObject task = state.task(h.getString("task_id"));
            if (task != null) out.add(TaskArea.view(state, task));
        }
        return Reply.ok("获取成功", out);
    }

    /** TaskLogsData: the logs in review on the member's own tasks (task_id: one task only). */
    private Object examineAll(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject log : logs()) {
            if (!u.getString("uid").equals(log.getString("uid")) || !"2".equals(log.getString("status"))) continue;
            if (r.has("task_id") && !r.param("task_id").equals(log.getString("task_id"))) continue;
            list.add(log);
        }
        return Reply.ok("获取成功", views(list, r));
    }

    // ---- reports

    /**
     * A report. Type 1: the member reports the merchant of a log to submit, once; it goes into AdminArea's
     * "taskReports" (its older list yz_task:index&ac=reports shows it) and the log gets report_id = the log id.
     * Other types (feedback) are kept in "reports" as sent.
     */
    private Object reportAdd(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        String type = r.param("report_type_id", "");
        String remark = r.param("remark", "").trim();
        if (remark.isEmpty()) return Reply.fail(400, "内容不能为空");
        JSONArray imgs;
        try {
            imgs = JSON.parseArray(r.param("imgs", "[]"));
        } catch (Exception e) {
            imgs = new JSONArray();
        }
        if ("1".equals(type)) {
            JSONObject log = log(r);
            if (log == null || !u.getString("uid").equals(log.getString("u_uid"))) return Reply.fail(404, "接单记录不存在");
            if (!"1".equals(log.getString("status"))) return Reply.fail(400, "该任务当前不能举报");
            if (!"0".equals(log.getString("report_id"))) return Reply.fail(400, "您已举报过该任务");
            JSONObject d = new JSONObject(true);
            d.put("lid", log.getString("task_log_id"));
            d.put("tid", log.getString("task_id"));
            d.put("uid", u.getString("uid"));
            d.put("fuid", log.getString("uid"));
            d.put("reporter", "2");
            d.put("reason", remark);
            d.put("reasonPicture", imgs != null && !imgs.isEmpty() ? imgs.getString(0) : "");
            d.put("service", "0");
            d.put("dateline", String.valueOf(State.now()));
            d.put("submitTime", log.getString("submit_time"));
            d.put("step", log.getJSONArray("stepList"));
            state.table("taskReports").add(d);
            log.put("report_id", log.getString("task_log_id"));
            return Reply.ok("举报成功", null);
        }
        List<JSONObject> reports = state.table("reports");
        JSONObject rep = new JSONObject(true);
        rep.put("report_id", State.nextId(reports, "report_id"));
        rep.put("report_type_id", type);
        rep.put("uid", u.getString("uid"));
        rep.put("title", r.param("title", ""));
        rep.put("remark", remark);
        rep.put("imgs", imgs);
        rep.put("create_time", State.now());
        reports.add(rep);
        return Reply.ok("提交成功", null);
    }

    // ---- the older "my tasks" screen (taskmine): the same logs in the older TaskRewardData shape

    /**
     * A bare array of TaskRewardData. ING: to submit (old status "4", or "1" once rejected) and in review ("3");
     * YES: passed (old "0"); NO: failed or lapsed ("-1").
     */
    private Object oldMines(Req r, String type) {
        JSONObject u = r.user();
        if (u == null) return new JSONArray();
        expire();
        List<String> codes = "ING".equals(type) ? Arrays.asList("1", "2") : "YES".equals(type) ? PASSED : FAILED;
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject log : logs()) {
            if (u.getString("uid").equals(log.getString("u_uid")) && codes.contains(log.getString("status"))) list.add(log);
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject log : views(list, r)) {
            String st = log.getString("status");
            boolean rejected = log.getString("examine_text") != null && !log.getString("examine_text").isEmpty();
            JSONObject o = new JSONObject(true);
            o.put("tid", log.getString("task_id"));
            o.put("lid", log.getString("task_log_id"));
            o.put("pid", log.getString("packet_id"));
            o.put("uid", log.getString("u_uid"));
            o.put("fuid", log.getString("uid"));
            o.put("title", log.getString("title"));
            o.put("reward", log.getString("member_reward"));
            o.put("deposit", State.num(log, "security") > 0 ? log.getString("security") : "0");
            o.put("status", "1".equals(st) ? (rejected ? "1" : "4") : "2".equals(st) ? "3" : PASSED.contains(st) ? "0" : "-1");
            o.put("submitLimit", log.getString("refer_hour"));
            o.put("auditLimit", log.getString("ext_time"));
            o.put("auditTime", log.getString("examine_time") != null ? log.getString("examine_time") : "0");
            o.put("reason", rejected ? log.getString("examine_text") : "");
            JSONArray imgs = log.getJSONArray("examine_imgs");
            o.put("reasonPicture", imgs != null && !imgs.isEmpty() ? imgs.getString(0) : "");
            o.put("reporter", "0".equals(log.getString("report_id")) ? "0" : "2");
            out.add(o);
        }
        return out;
    }

    /** Older give-up (GET lid): as api/task/cancel, answered as a Discuz message. */
    private Object oldCancel(Req r) {
        JSONObject o = new JSONObject(true);
        JSONObject u = r.user();
        JSONObject log = State.find(logs(), "task_log_id", r.param("lid"));
        if (u == null) {
            o.put("messageval", "login");
            o.put("messagestr", "请先登录");
        } else if (log == null || !u.getString("uid").equals(log.getString("u_uid")) || !"1".equals(log.getString("status"))) {
            o.put("messageval", "error");
            o.put("messagestr", "该任务当前不能取消");
        } else {
            log.put("status", "5");
            log.put("cancel_time", State.now());
            JSONObject task = state.task(log.getString("task_id"));
            if (task != null) addPlaces(task, 1);
            o.put("messageval", "success");
            o.put("messagestr", "取消成功");
        }
        return o;
    }

    /** The rating of a log as the older screen reads it (ResponseBean): code "failure" if none, else its old value. */
    private Object oldCommentData(Req r) {
        JSONObject log = State.find(logs(), "task_log_id", r.param("lid"));
        JSONObject o = new JSONObject(true);
        if (log == null || !log.containsKey("grade")) {
            o.put("code", "failure");
            o.put("msg", "");
        } else {
            // 旧版评价值：3 好评、2 中评、1 差评（新版 grade 反过来：1 好评、3 差评）
            o.put("code", String.valueOf(4 - log.getIntValue("grade")));
            o.put("msg", log.getString("comment"));
        }
        return o;
    }

    /** The older rating (commentValue 3 good, 2 fair, 1 bad): the same rule and record as api/task/sponsor. */
    private Object oldComment(Req r) {
        JSONObject o = new JSONObject(true);
        JSONObject u = r.user();
        JSONObject log = State.find(logs(), "task_log_id", r.param("lid"));
        String value = r.param("commentValue", "");
        String st = log == null ? "" : log.getString("status");
        if (u == null) {
            o.put("code", "login");
            o.put("msg", "请先登录");
        } else if (log == null || !u.getString("uid").equals(log.getString("u_uid"))) {
            o.put("code", "error");
            o.put("msg", "接单记录不存在");
        } else if ("1".equals(st) || "2".equals(st)) {
            o.put("code", "error");
            o.put("msg", "任务完成后才能评价");
        } else if (log.containsKey("grade")) {
            o.put("code", "error");
            o.put("msg", "您已评价过了");
        } else if (!Arrays.asList("1", "2", "3").contains(value)) {
            o.put("code", "error");
            o.put("msg", "请选择评价");
        } else {
            log.put("grade", String.valueOf(4 - Integer.parseInt(value)));
            log.put("comment", r.param("commentContent", ""));
            log.put("grade_time", State.now());
            o.put("code", "success");
            o.put("msg", "评价成功");
        }
        return o;
    }

    /** Older packet opening (pid): as member/red/receive, answered as a Discuz message; "robbed" once already opened. */
    private Object oldOpenPacket(Req r) {
        JSONObject o = new JSONObject(true);
        JSONObject u = r.user();
        if (u == null) {
            o.put("messageval", "login");
            o.put("messagestr", "请先登录");
            return o;
        }
        JSONObject red = State.find(state.table("redPackets"), "red_id", r.param("pid"));
        boolean got = false;
        for (JSONObject g : state.table("redReceives")) {
            if (red != null && u.getString("uid").equals(g.getString("uid")) && red.getString("red_id").equals(g.getString("red_id"))) got = true;
        }
        if (got) {
            o.put("messageval", "robbed");
            o.put("messagestr", "您已领取过该红包");
            return o;
        }
        JSONObject answer = receive(u, r.param("pid"));
        o.put("messageval", answer.getIntValue("code") == 200 ? "success" : "error");
        o.put("messagestr", answer.getString("msg"));
        return o;
    }

    // ---- red packets

    /** Opens a red packet once: a task packet needs a passed log of its task; the share is the rest split evenly. */
    private Object redReceive(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        return receive(u, r.param("red_id"));
    }

    private JSONObject receive(JSONObject u, String redId) {
        JSONObject red = State.find(state.table("redPackets"), "red_id", redId);
        if (red == null) return Reply.fail(404, "红包不存在");
        String uid = u.getString("uid");
        List<JSONObject> receives = state.table("redReceives");
        for (JSONObject got : receives) {
            if (uid.equals(got.getString("uid")) && red.getString("red_id").equals(got.getString("red_id"))) {
                return Reply.fail(400, "您已领取过该红包");
            }
        }
        int left = red.getIntValue("surplus_number");
        if (!"1".equals(red.getString("status")) || left <= 0) return Reply.fail(400, "红包已派完");
        if ("task".equals(red.getString("red_condition"))) {
            boolean done = false;
            for (JSONObject log : logs()) {
                if (uid.equals(log.getString("u_uid")) && red.getString("task_id").equals(log.getString("task_id"))
                        && PASSED.contains(log.getString("status"))) done = true;
            }
            if (!done) return Reply.fail(400, "完成该悬赏后才能领取红包");
        }
        double rest = State.num(red, "surplus_money");
        double share = left == 1 ? rest : Math.floor(rest / left * 100) / 100;
        red.put("surplus_money", money(rest - share));
        red.put("surplus_number", left - 1);
        if (left - 1 <= 0) red.put("status", "2");
        state.move(u, share, "领取红包", "红包ID：" + red.getString("red_id"), "packet");
        JSONObject got = new JSONObject(true);
        got.put("red_id", red.getString("red_id"));
        got.put("uid", uid);
        got.put("money", money(share));
        got.put("create_time", State.now());
        receives.add(got);
        return Reply.ok("领取成功，获得" + money(share) + "元", null);
    }

    // ---- browse-to-earn

    private List<JSONObject> browses() {
        return state.table("browses");
    }

    private boolean rewarded(String browseId, String uid) {
        for (JSONObject l : state.table("browseLogs")) {
            if (browseId.equals(l.getString("browse_id")) && uid.equals(l.getString("uid")) && "1".equals(l.getString("status"))) return true;
        }
        return false;
    }

    /** BrowseData.DataBean list: running browse ads, newest first, without the member's own or already viewed ones. */
    private Object browseList(Req r) {
        JSONObject u = r.user();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject b : browses()) {
            if (!"1".equals(b.getString("status")) || b.getIntValue("number") <= 0) continue;
            if (u != null && (u.getString("uid").equals(b.getString("uid")) || rewarded(b.getString("browse_id"), u.getString("uid")))) continue;
            list.add(b);
        }
        list.sort((a, b) -> Long.compare(b.getLongValue("browse_id"), a.getLongValue("browse_id")));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject b : State.page(list, r)) {
            JSONObject o = CommonArea.copy(b);
            JSONObject task = state.task(b.getString("task_id"));
            if (task != null) o.put("title", task.getString("title"));
            o.put("number", String.valueOf(b.getIntValue("number")));
            out.add(o);
        }
        return Reply.ok("获取成功", out);
    }

    /** Starts a view: a log with a secret key that the reward call must bring back. */
    private Object browseAddLog(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        JSONObject b = State.find(browses(), "browse_id", r.param("browse_id"));
        if (b == null || !"1".equals(b.getString("status")) || b.getIntValue("number") <= 0) return Reply.fail(400, "浏览任务已结束");
        String uid = u.getString("uid");
        if (uid.equals(b.getString("uid"))) return Reply.fail(400, "不能浏览自己的任务");
        if (rewarded(b.getString("browse_id"), uid)) return Reply.fail(400, "您已浏览过该任务");
        List<JSONObject> list = state.table("browseLogs");
        JSONObject l = new JSONObject(true);
        l.put("log_id", State.nextId(list, "log_id"));
        l.put("browse_id", b.getString("browse_id"));
        l.put("uid", uid);
        l.put("secret_key", UUID.randomUUID().toString().replace("-", ""));
        l.put("start_ms", Instant.now().toEpochMilli());
        l.put("status", "0");
        list.add(l);
        JSONObject d = CommonArea.copy(b);
        d.put("secret_key", l.getString("secret_key"));
        return Reply.ok("开始浏览", d);
    }

    /** Pays the view once the browse time has passed since addLog, with the key it gave. */
    private Object browseReward(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        JSONObject l = null;
        for (JSONObject o : state.table("browseLogs")) {
            if (u.getString("uid").equals(o.getString("uid")) && String.valueOf(r.param("secret_key")).equals(o.getString("secret_key"))
                    && String.valueOf(r.param("browse_id")).equals(o.getString("browse_id"))) l = o;
        }
        if (l == null) return Reply.fail(400, "浏览记录不存在");
        if ("1".equals(l.getString("status"))) return Reply.fail(400, "浏览奖励已领取");
        JSONObject b = State.find(browses(), "browse_id", l.getString("browse_id"));
        if (b == null || b.getIntValue("number") <= 0) return Reply.fail(400, "浏览任务已结束");
        if (Instant.now().toEpochMilli() - l.getLongValue("start_ms") < (long) (State.num(b, "time") * 1000)) {
            return Reply.fail(400, "浏览时间不足");
        }
        l.put("status", "1");
        b.put("number", b.getIntValue("number") - 1);
        if (b.getIntValue("number") <= 0) b.put("status", "2");
        u.put("balance", money(State.num(u, "balance") + State.num(b, "reward")));
        JSONObject d = CommonArea.copy(b);
        d.put("secret_key", l.getString("secret_key"));
        return Reply.ok("浏览奖励已发放", d);
    }

    /** Buys exposure for an own open task: number views of time seconds at reward each, paid from the balance. */
    private Object browseAdd(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.needLogin();
        JSONObject task = state.task(r.param("task_id"));
        if (task == null || !u.getString("uid").equals(task.getString("uid"))) return Reply.fail(400, "请选择自己的任务");
        if (!"1".equals(task.getString("status"))) return Reply.fail(400, "任务未在进行中");
        int time = r.intParam("time", 0), number = r.intParam("number", 0);
        double reward;
        try {
            reward = Double.parseDouble(r.param("reward", "0"));
        } catch (NumberFormatException e) {
            reward = 0;
        }
        if (time < 5) return Reply.fail(400, "浏览时长不能少于5秒");
        if (number < 1) return Reply.fail(400, "数量至少为1");
        if (reward < 0.01) return Reply.fail(400, "单价不能低于0.01元");
        double cost = Math.round(reward * number * 100) / 100.0;
        if (State.num(u, "balance") < cost) return Reply.fail(400, "余额不足，请先充值");
        u.put("balance", money(State.num(u, "balance") - cost));
        JSONObject b = new JSONObject(true);
        b.put("browse_id", State.nextId(browses(), "browse_id"));
        b.put("uid", u.getString("uid"));
        b.put("task_id", task.getString("task_id"));
        b.put("title", task.getString("title"));
        b.put("reward", money(reward));
        b.put("time", String.valueOf(time));
        b.put("number", number);
        b.put("status", "1");
        b.put("create_time", String.valueOf(State.now()));
        browses().add(b);
        return Reply.ok("发布成功，花费" + money(cost) + "元", null);
    }

    // ---- the older share-to-earn plugin (yz_share:index): table shareTasks {aid, uid, title, icon, pic, mode, url,
    // viewUrl, checkUrl, price (money left), reward, num (places left), share, views, status, dateline, detail},
    // shareLogs {aid, uid, kind (view / share), create_time}

    private List<JSONObject> shares() {
        return state.table("shareTasks");
    }

    private static JSONObject message(String val, String str) {
        JSONObject o = new JSONObject(true);
        o.put("messageval", val);
        o.put("messagestr", str);
        return o;
    }

    private boolean shareLogged(String aid, String uid, String kind) {
        for (JSONObject l : state.table("shareLogs")) {
            if (aid.equals(l.getString("aid")) && uid.equals(l.getString("uid")) && kind.equals(l.getString("kind"))) return true;
        }
        return false;
    }

    private void shareLog(String aid, String uid, String kind) {
        JSONObject l = new JSONObject(true);
        l.put("aid", aid);
        l.put("uid", uid);
        l.put("kind", kind);
        l.put("create_time", State.now());
        state.table("shareLogs").add(l);
    }

    /** A bare array of ShareTaskData.ListBean: mode all the running ones, mine the member's own; newest first. */
    private Object shareList(Req r) {
        JSONObject u = r.user();
        boolean mine = "mine".equals(r.param("mode"));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject a : shares()) {
            if (mine ? u != null && u.getString("uid").equals(a.getString("uid"))
                    : "1".equals(a.getString("status")) && a.getIntValue("num") > 0) list.add(a);
        }
        list.sort((a, b) -> Long.compare(b.getLongValue("aid"), a.getLongValue("aid")));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : State.page(list, r)) {
            JSONObject o = new JSONObject(true);
            for (String k : Arrays.asList("aid", "title", "icon", "price", "reward")) o.put(k, a.getString(k));
            for (String k : Arrays.asList("share", "views", "num")) o.put(k, String.valueOf(a.getIntValue(k)));
            out.add(o);
        }
        return out;
    }

    /** ShareTaskData: one share task with a page of its view and share logs, newest first (JSON null when there is none). */
    private Object shareInfo(Req r) {
        JSONObject a = State.find(shares(), "aid", r.param("aid"));
        if (a == null) return null;
        List<JSONObject> logs = new ArrayList<>();
        for (JSONObject l : state.table("shareLogs")) {
            if (!a.getString("aid").equals(l.getString("aid"))) continue;
            JSONObject o = new JSONObject(true);
            o.put("uid", l.getString("uid"));
            o.put("create_time", time(l.getLongValue("create_time")));
            o.put("reward", a.getString("reward"));
            logs.add(0, o);
        }
        JSONObject o = CommonArea.copy(a);
        o.put("logs", State.page(logs, r));
        return o;
    }

    /** The member looked at a share task: counted once per member. */
    private Object shareView(Req r) {
        JSONObject u = r.user();
        if (u == null) return message("login", "请先登录");
        JSONObject a = State.find(shares(), "aid", r.param("aid"));
        if (a == null) return message("error", "转发任务不存在");
        if (!shareLogged(a.getString("aid"), u.getString("uid"), "view")) {
            shareLog(a.getString("aid"), u.getString("uid"), "view");
            a.put("views", a.getIntValue("views") + 1);
        }
        return message("success", "浏览已记录");
    }

    /** The member shared a running task: once per member, it takes one of its places. */
    private Object shareDone(Req r) {
        JSONObject u = r.user();
        if (u == null) return message("login", "请先登录");
        JSONObject a = State.find(shares(), "aid", r.param("aid"));
        if (a == null || !"1".equals(a.getString("status")) || a.getIntValue("num") <= 0) return message("error", "转发任务已结束");
        if (shareLogged(a.getString("aid"), u.getString("uid"), "share")) return message("error", "您已转发过该任务");
        shareLog(a.getString("aid"), u.getString("uid"), "share");
        a.put("num", a.getIntValue("num") - 1);
        a.put("share", a.getIntValue("share") + 1);
        if (a.getIntValue("num") <= 0) a.put("status", "2");
        return message("success", "转发成功");
    }

    /**
     * Posts (aid null) or edits an own share task: num places at reward each, paid from the balance (an edit settles
     * the difference to the money left). A url that is a task id makes a "bull" task, else a web page.
     */
    private Object sharePost(Req r, String aid) {
        JSONObject u = r.user();
        if (u == null) return message("login", "请先登录");
        JSONObject a = null;
        if (aid != null) {
            a = State.find(shares(), "aid", aid);
            if (a == null || !u.getString("uid").equals(a.getString("uid"))) return message("error", "转发任务不存在");
        }
        String title = r.param("title", "").trim(), url = r.param("url", "").trim();
        double reward;
        try {
            reward = Double.parseDouble(r.param("reward", "0"));
        } catch (NumberFormatException e) {
            reward = 0;
        }
        int num = r.intParam("num", 0);
        if (title.isEmpty()) return message("error", "标题不能为空");
        if (a == null && url.isEmpty()) return message("error", "链接不能为空");
        if (reward < 0.01) return message("error", "单价不能低于0.01元");
        if (num < 1) return message("error", "数量至少为1");
        double cost = Math.round(reward * num * 100) / 100.0;
        double pay = a == null ? cost : Math.round((cost - State.num(a, "price")) * 100) / 100.0;
        if (State.num(u, "balance") < pay) return message("error", "余额不足，请先充值");
        u.put("balance", money(State.num(u, "balance") - pay));
        if (a == null) {
            a = new JSONObject(true);
            a.put("aid", State.nextId(shares(), "aid"));
            a.put("uid", u.getString("uid"));
            a.put("icon", "");
            a.put("pic", "");
            // the plugin's own view address (the one ShareTaskViewActivity calls), as the seeded tasks carry
            a.put("viewUrl", "http://service.example/plugin.php?id=yz_share:index&ac=view&mobile=2");
            a.put("checkUrl", a.getString("viewUrl"));
            a.put("share", 0);
            a.put("views", 0);
            a.put("dateline", String.valueOf(State.now()));
            a.put("detail", new JSONArray());
            shares().add(a);
        }
        a.put("title", title);
        if (!url.isEmpty()) {
            a.put("mode", state.task(url) != null ? "bull" : "web");
            a.put("url", url);
        }
        a.put("price", money(cost));
        a.put("reward", money(reward));
        a.put("num", num);
        a.put("status", "1");
        return aid == null ? message("success", "发布成功，花费" + money(cost) + "元") : message("success", "修改成功");
    }
}
