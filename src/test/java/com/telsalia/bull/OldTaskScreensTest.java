/*
 * Drives the older task-management screens against the test server: each test logs in as a
 * merchant or admin and starts a screen with the task id and mode extras it reads. The test then
 * acts through dialogs and checks toasts, view text and the balances, logs and plans held in
 * server.state(). Dialogs are reached through a field inside them, whose getRootView gives the
 * whole form. The page helper picks a pager page by its fragment's arguments. The log and plan
 * helpers read or seed server rows. Several tests assert balances that the server has changed, so
 * each figure is a balance after the step under test.
 */
package com.telsalia.bull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telsalia.bull.activity.taskdisplay.TaskBiddingActivity;
import com.telsalia.bull.activity.editor.PostTaskRefreshActivity;
import com.telsalia.bull.activity.taskmanage.ManageExportActivity;
import com.telsalia.bull.activity.taskmanage.ManageRefreshActivity;
import com.telsalia.bull.activity.taskmanage.TaskAuditActivity;
import com.telsalia.bull.activity.taskmanage.TaskAuditLogActivity;
import com.telsalia.bull.data.UserProfileData;
import com.telsalia.bull.server.State;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The older task screens, each opened by its Intent: export, bidding, audit list, audit logs, refresh plans. */
@Config(qualifiers = "h2400dp")
public class OldTaskScreensTest extends AppTest {

    @Test
    public void exportMakesTheSubmittedLogsFile() throws Exception {
        // Task 102 has no submitted logs, so export refuses with a toast; task 104 has one and
        // yields a file.
        login("13800000002", "abcdef");
        ManageExportActivity export = start(ManageExportActivity.class,
                new Intent(app, ManageExportActivity.class).putExtra("tid", "102"));
        click(export.findViewById(R.id.output));
        assertEquals("暂无可导出的提交数据", toast());

        export = start(ManageExportActivity.class, new Intent(app, ManageExportActivity.class).putExtra("tid", "104"));
        click(export.findViewById(R.id.output));
        assertEquals("成功导出", ((TextView) export.findViewById(R.id.output)).getText().toString());
        // The open button starts a view intent whose data must be the same URL that the dataUrl
        // field shows.
        click(export.findViewById(R.id.open));
        String link = shadowOf(export).getNextStartedActivity().getDataString();
        assertEquals(((TextView) export.findViewById(R.id.dataUrl)).getText().toString(), link);
        // The file is fetched over HTTP from that URL and split on newlines: it must have exactly
        // two lines, and the second must begin with the given prefix. The try block closes the
        // response.
        try (Response csv = new OkHttpClient().newCall(new Request.Builder().url(link).build()).execute()) {
            String[] rows = csv.body().string().split("\n");
            assertEquals(2, rows.length);
            assertTrue(rows[1].startsWith("1,1001,2,"));
        }
    }

    /** The list of the pager's page with this argument (order, state, ...). */
    private static ListView page(FragmentActivity activity, String key, String value, int id) {
        // Pages are matched by a fragment argument instead of pager position; fragments without
        // arguments or without a created view are skipped, and a missing page fails the test,
        // naming the value looked for.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && value.equals(f.getArguments().getString(key)) && f.getView() != null) {
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no page " + value);
    }

    @Test
    public void biddingForTodaysSlotMustBeatThePriceByTen() throws Exception {
        login("13800000002", "abcdef");
        TaskBiddingActivity bidding = start(TaskBiddingActivity.class);
        ListView today = page(bidding, "order", "今日竞价", R.id.taskBidding);
        // The first row is the 30.0 slot held by 1001; clicking it opens a task picker marked
        // "from"="bidding".
        today.performItemClick(today.getChildAt(0), 0, 0);   // 首页推荐位一, 30.0 by 1001
        Intent pick = shadowOf(bidding).getNextStartedActivity();
        assertEquals("bidding", pick.getStringExtra("from"));
        // receiveResult hands the screen the picked task (109 and its type, title and class), the
        // same extras the picker returns, which then opens the price dialog.
        shadowOf(bidding).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("taskID", "109")
                .putExtra("taskType", "认证绑卡").putExtra("taskTitle", "小说App注册认证").putExtra("className", "小说"));
        // settle runs the queued work so the dialog exists before TaskPostTest.dialog looks it up.
        settle();
        View form = TaskPostTest.dialog().findViewById(R.id.auditReason).getRootView();
        // 35 is only 5 above the current 30, under the minimum raise of 10, so the field gets an
        // error and nothing is sent; 40 is exactly 10 above and is accepted.
        TaskPostTest.type(form, R.id.auditReason, "35");
        click(form.findViewById(R.id.positiveButton));
        assertEquals("每次至少加价10元", ((EditText) form.findViewById(R.id.auditReason)).getError().toString());
        TaskPostTest.type(form, R.id.auditReason, "40");
        click(form.findViewById(R.id.positiveButton));
        assertEquals("出价成功", toast());
        // After a bid, the row shows the new price, and slot 5 now belongs to 1002 with task 109;
        // 1002 ends at 63.00 after paying 40 and the outbid 1001 ends at 55.50.
        assertEquals("40.0元", ((TextView) today.getChildAt(0).findViewById(R.id.money)).getText().toString());
        JSONObject slot = State.find(server.state().bids, "bid_id", "5");
        assertEquals("1002", slot.getString("uid"));
        assertEquals("109", slot.getString("task_id"));
        assertEquals("63.00", server.state().user("1002").getString("balance"));
        assertEquals("55.50", server.state().user("1001").getString("balance"));
    }

    /**
     * Seeded task logs are looked up by their task_log_id, so the tests can check status changes
     * on the server side.
     */
    private JSONObject log(String id) {
        return State.find(server.state().table("taskLogs"), "task_log_id", id);
    }

    @Test
    public void auditPassesTheSubmissionAndPaysTheWorker() throws Exception {
        login("13800000002", "abcdef");
        TaskAuditActivity audit = start(TaskAuditActivity.class, new Intent(app, TaskAuditActivity.class).putExtra("tid", "104"));
        assertNotNull(findText(audit.getWindow().getDecorView(), "提交用户: UID1001"));
        click(audit.findViewById(R.id.auditYes));
        View form = ShadowDialog.getLatestDialog().findViewById(R.id.auditTips).getRootView();
        // The confirm form states the 4.00 bounty before anything is paid.
        assertEquals("发放赏金：4.00 元", ((TextView) form.findViewById(R.id.auditTips)).getText().toString());
        click(form.findViewById(R.id.positiveButton));
        assertEquals("审核通过，赏金已发放", toast());
        assertEquals("已审核为通过！", ((TextView) audit.findViewById(R.id.auditYes)).getText().toString());
        // The screen returns status "0" to its caller, log 1 becomes status "4", and the worker's
        // balance rises by the 4.00 bounty to 29.50.
        assertEquals("0", shadowOf(audit).getResultIntent().getStringExtra("status"));
        assertEquals("4", log("1").getString("status"));
        assertEquals("29.50", server.state().user("1001").getString("balance"));

        // Reopening the same task shows the nothing-to-audit toast, since no pending submission
        // remains.
        audit = start(TaskAuditActivity.class, new Intent(app, TaskAuditActivity.class).putExtra("tid", "104"));
        assertEquals("暂无审核！", toast());
    }

    @Test
    public void auditLogsPassAFailedSubmissionAgain() throws Exception {
        login("13800000002", "abcdef");
        // "page"="fail" makes the screen show the failed-submissions page, and "deposit" "0" means
        // the task holds no guarantee.
        Intent intent = new Intent(app, TaskAuditLogActivity.class).putExtra("tid", "109").putExtra("deposit", "0").putExtra("page", "fail");
        TaskAuditLogActivity logs = start(TaskAuditLogActivity.class, intent);
        ListView failed = page(logs, "title", "未通过", R.id.auditLogList);
        View row = null;
        // The loop takes the first child that holds a taskAudit button, skipping any child without
        // one.
        for (int i = 0; row == null && i < failed.getChildCount(); i++) {
            if (failed.getChildAt(i).findViewById(R.id.taskAudit) != null) row = failed.getChildAt(i);
        }
        assertNotNull(findText(row, "失败进行"));
        assertNotNull(findText(row, "提交用户: UID1001"));
        click(row.findViewById(R.id.taskAudit));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
        assertEquals("审核通过，赏金已发放", toast());
        assertNotNull(findText(failed, "审核通过"));
        // Passing it again sets log 2 to status "4", leaves task 109 with 22 places and brings
        // 1001 to 27.00.
        assertEquals("4", log("2").getString("status"));
        assertEquals(22, server.state().task("109").getIntValue("surplus_number"));
        assertEquals("27.00", server.state().user("1001").getString("balance"));
    }

    @Test
    public void adminPaysOutOfTheGuaranteeAndClosesIt() throws Exception {
        // Task 103 and its passed log 3 (worker 1003, owner 1001) both get a 5.00 guarantee, so
        // the screen marks the row with the guarantee.
        server.state().task("103").put("security", "5.00");
        log("3").put("security", "5.00");   // passed, worker 1003, owner 1001
        String token = login("10000000001", "root0001").getToken();
        // The profile is fetched with the login's token and stored in the app before the screen
        // starts, so the screen works with the admin's profile data.
        Request profile = new Request.Builder().url(server.url() + "/api/mobile/index.php?module=profile").header("token", token).build();
        try (Response p = new OkHttpClient().newCall(profile).execute()) {
            app.setUserProfile(JSON.parseObject(p.body().string(), UserProfileData.class));
        }
        Intent intent = new Intent(app, TaskAuditLogActivity.class).putExtra("action", "finish").putExtra("tid", "103").putExtra("deposit", "5");
        TaskAuditLogActivity logs = start(TaskAuditLogActivity.class, intent);
        ListView done = page(logs, "title", "完成列表", R.id.auditLogList);
        assertNotNull(findText(done, "（保5）审核通过"));
        // Row 1 is passed as both view and position; its click opens the payout form, which reuses
        // the auditReason field for the amount.
        done.performItemClick(done.getChildAt(1), 1, 0);
        View form = ShadowDialog.getLatestDialog().findViewById(R.id.auditReason).getRootView();
        TaskPostTest.type(form, R.id.auditReason, "3");
        click(form.findViewById(R.id.positiveButton));
        assertEquals("已赔付 3 元", toast());
        assertNotNull(findText(done, "（赔3）审核通过"));
        // Paying 3 out of the 5.00 guarantee gives worker 1003 a balance of 3.00 and marks the row
        // as paid 3.
        assertEquals("3.00", server.state().user("1003").getString("balance"));

        // Closing is confirmed on the form captured for the payout: 5.00 minus the 3 paid leaves
        // 2.00, returned to 1001 (27.50), and task 103 gets status "3".
        click(logs.findViewById(R.id.btnFinish));
        click(form.findViewById(R.id.positiveButton));
        assertEquals("担保已关闭，退还保证金 2.00 元", toast());
        assertEquals("已关闭", ((TextView) logs.findViewById(R.id.btnFinish)).getText().toString());
        assertEquals("27.50", server.state().user("1001").getString("balance"));
        assertEquals("3", server.state().task("103").getString("status"));
    }

    private JSONObject plan() {
        // The ordered JSONObject keeps insertion order in toJSONString. The returned object is the
        // same one stored in refreshPlans, so the server's later edits show in it, as the last
        // test checks.
        JSONObject p = new JSONObject(true);
        p.put("uid", "1002");
        p.put("tid", "101");
        p.put("taskName", "下载快看App注册领取");
        p.put("startTime", "1714000000");
        p.put("endTime", "1714030000");
        p.put("intervalTime", "30");
        p.put("isRepeat", "1");
        p.put("mode", "0");
        p.put("refreshCount", "12");
        p.put("num", "12");
        p.put("browse", "0");
        p.put("status", "0");
        server.state().table("refreshPlans").add(p);
        return p;
    }

    @Test
    public void refreshListShowsAndCancelsThePlans() throws Exception {
        plan();
        login("13800000002", "abcdef");
        ManageRefreshActivity manage = start(ManageRefreshActivity.class);
        ListView list = manage.findViewById(R.id.refreshList);
        View row = list.getChildAt(0);
        // The title holds non-breaking spaces, which are replaced so the text can be compared with
        // plain spaces.
        assertEquals("[刷新中]  下载快看App注册领取", ((TextView) row.findViewById(R.id.taskTitle)).getText().toString().replace('\u00a0', ' '));
        // The counts come from the plan's num (12), browse (0) and refreshCount (12) fields.
        assertEquals("悬赏：12 个 ，浏览：0 次 ，消耗：12 点", ((TextView) row.findViewById(R.id.taskNum)).getText().toString());
        click(row.findViewById(R.id.refreshCancel));
        assertEquals("已取消刷新", toast());
        // Cancelling removes both the row and the server's plan.
        assertEquals(0, TaskPostTest.rows(list));
        assertTrue(server.state().table("refreshPlans").isEmpty());
    }

    @Test
    public void refreshPlanIsChangedAndPointsBought() throws Exception {
        JSONObject p = plan();
        login("13800000002", "abcdef");
        Intent intent = new Intent(app, PostTaskRefreshActivity.class).putExtra("account", "0")
                .putExtra("plan", server.state().settings.getJSONObject("taskPost").getString("refresh_plan")).putExtra("data", p.toJSONString());
        PostTaskRefreshActivity edit = start(PostTaskRefreshActivity.class, intent);
        click(edit.findViewById(R.id.buyRefresh));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.positive));
        assertEquals("购买成功", toast());
        // Buying shows 100 points, charges 1002 down to 93.00 and sets refresh_account to 100.
        assertEquals("100点", ((TextView) edit.findViewById(R.id.allRefresh)).getText().toString());
        assertEquals("93.00", server.state().user("1002").getString("balance"));
        assertEquals("100", server.state().user("1002").getString("refresh_account"));

        click(edit.findViewById(R.id.interval));
        // The third interval choice is shown as one hour and saved as "60" in place of the plan's
        // "30"; saving finishes the screen.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.number3));
        assertEquals("1小时", ((TextView) edit.findViewById(R.id.interval)).getText().toString());
        click(edit.findViewById(R.id.nextStep));
        assertEquals("刷新计划已修改", toast());
        assertTrue(edit.isFinishing());
        assertEquals("60", p.getString("intervalTime"));
    }
}
