/*
 * Robolectric tests for how a task's poster manages a published task: reviewing submissions, the
 * control centre's paid actions, bidding for slots, export and sharing. Each test logs in, starts
 * activities against the in-process test server, clicks through dialogs using TaskPostTest's
 * static helpers, and then checks toasts and the rows in server.state(). submittedLog seeds a
 * submission that tests read again after the UI acts, because the server changes that same object
 * in place. User 1002 owns the tasks under review, and the balance assertions are deltas from that
 * user's seeded balance.
 */
package com.telsalia.bull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.telsalia.bull.activity.app.ImageSelectActivity;
import com.telsalia.bull.activity.app.ShareToolActivity;
import com.telsalia.bull.activity.taskdisplay.TaskSubmitActivity;
import com.telsalia.bull.activity.taskdisplay.TaskViewActivity;
import com.telsalia.bull.activity.taskdisplay.TaskBidActivity;
import com.telsalia.bull.activity.taskdisplay.TaskBidFragment;
import com.telsalia.bull.activity.taskexamine.ExamineAllActivity;
import com.telsalia.bull.activity.taskexamine.ExamineViewActivity;
import com.telsalia.bull.activity.taskexamine.TaskLogsActivity;
import com.telsalia.bull.activity.welcome.RewardVideoActivity;
import com.telsalia.bull.activity.taskpost.ManageTaskActivity;
import com.telsalia.bull.activity.taskpost.ManageViewActivity;
import com.telsalia.bull.activity.taskpost.TaskExportActivity;
import com.telsalia.bull.server.State;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.robolectric.annotation.Config;

/** TM4-TM11, TM14, TM15: review, the control centre, places, reward, top, fast audit, export, share, bidding, a won slot. */
@Config(qualifiers = "h2400dp")
public class TaskManageTest extends AppTest {

    /**
     * Builds a pending submission (status "2") on task 101 for the given worker and adds it to the
     * server's taskLogs table. Title, platform, reward, owner and steps are copied from the seeded
     * task, so the review screens show matching data. The returned object is the same one held by
     * the table, so a test can assert on it after the app has changed its status. The id is fixed
     * at 901, so a test should seed only one.
     */
    private JSONObject submittedLog(String worker) {
        JSONObject t = server.state().task("101");
        JSONObject log = new JSONObject(true);
        log.put("task_log_id", "901");
        log.put("task_id", "101");
        log.put("uid", t.getString("uid"));
        log.put("u_uid", worker);
        log.put("u_app_code", "niubang");
        log.put("title", t.getString("title"));
        log.put("task_platform_name", t.getString("task_platform_name"));
        log.put("member_reward", t.getString("member_reward"));
        log.put("security", "0");
        log.put("packet_id", "0");
        log.put("report_id", "0");
        log.put("refer_hour", "2");
        log.put("delay_hour", "0");
        log.put("examine_minute", "1440");
        log.put("status", "2");
        log.put("stepList", t.getJSONArray("stepList"));
        log.put("create_time", State.now());
        log.put("submit_time", State.now());
        log.put("ext_time", "2099-01-01 00:00");
        server.state().table("taskLogs").add(log);
        return log;
    }

    /**
     * The run tab lists the newest task first, so task 101 is the last row. Its audit label counts
     * the one seeded pending log.
     */
    @Test
    public void manageListCountsTheSubmissionsWaitingForReview() throws Exception {
        submittedLog("1001");
        login("13800000002", "abcdef");
        ListView run = TaskPostTest.tab(start(ManageTaskActivity.class), "run");
        View oldest = run.getChildAt(TaskPostTest.rows(run) - 1);   // 101
        assertEquals("审核(1)", ((TextView) oldest.findViewById(R.id.taskAudit)).getText().toString());
    }

    @Test
    public void passingASubmissionPaysTheWorker() throws Exception {
        // The review path is confirm dialog, then toast, then server update. The assertions check
        // that the log becomes status "4", that task 101's completed count rises and that worker
        // 1001 is credited. 27.90 is 2.40 above the 25.50 the failing test leaves, so that amount
        // is the pay for one passed log.
        JSONObject log = submittedLog("1001");
        login("13800000002", "abcdef");
        ExamineViewActivity view = start(ExamineViewActivity.class,
                new Intent(app, ExamineViewActivity.class).putExtra("tid", "101"));
        click(view.findViewById(R.id.auditYes));
        TaskPostTest.confirm();
        assertEquals("审核完成", toast());
        assertEquals("4", log.getString("status"));
        assertEquals(13, server.state().task("101").getIntValue("completed_number"));
        assertEquals("27.90", server.state().user("1001").getString("balance"));
    }

    @Test
    public void allSubmissionsOfTheMembersTasksAreListedForReview() throws Exception {
        // The review-all list mixes submissions from all of the member's tasks. Row 1 is the
        // seeded log 1 on task 104, owned by worker 1001, so passing it credits 1001 and leaves
        // log 901, whose worker is 1003, untouched.
        submittedLog("1003");
        login("13800000002", "abcdef");
        ExamineAllActivity all = start(ExamineAllActivity.class);
        ListView list = all.findViewById(R.id.examineList);
        assertEquals(2, TaskPostTest.rows(list)); // 901 on task 101, seed log 1 on task 104
        assertEquals("提交用户: UID1001", ((TextView) list.getChildAt(1).findViewById(R.id.user)).getText().toString());
        list.performItemClick(list.getChildAt(1), 1, 1);
        ExamineViewActivity view = follow(all, ExamineViewActivity.class);
        click(view.findViewById(R.id.auditYes));
        TaskPostTest.confirm();
        assertEquals("审核完成", toast());
        assertEquals("4", State.find(server.state().table("taskLogs"), "task_log_id", "1").getString("status"));
        assertEquals("29.50", server.state().user("1001").getString("balance"));
    }

    @Test
    public void failingASubmissionNeedsAReasonAndFreesThePlace() throws Exception {
        // Failing needs a reason: a blank reason only sets an error on the field and keeps the
        // dialog open. The same form is then filled in and confirmed. The log goes to "-1" and
        // stores the reason text, task 101's surplus count shows the place returned to the pool,
        // and the worker's balance is not credited.
        JSONObject log = submittedLog("1001");
        login("13800000002", "abcdef");
        ExamineViewActivity view = start(ExamineViewActivity.class,
                new Intent(app, ExamineViewActivity.class).putExtra("tid", "101"));
        click(view.findViewById(R.id.auditNo));
        // The dialog's custom layout is reached through the reason field's root view, because the
        // buttons are views inside that layout, not AlertDialog buttons.
        View form = TaskPostTest.dialog().findViewById(R.id.auditReason).getRootView();
        click(form.findViewById(R.id.positiveButton));
        assertEquals("失败理由不能为空", ((EditText) form.findViewById(R.id.auditReason)).getError().toString());
        TaskPostTest.type(form, R.id.auditReason, "截图不符");
        click(form.findViewById(R.id.positiveButton));
        assertEquals("-1", log.getString("status"));
        assertEquals("截图不符", log.getString("examine_text"));
        assertEquals(39, server.state().task("101").getIntValue("surplus_number"));
        assertEquals("25.50", server.state().user("1001").getString("balance"));
    }

    @Test
    public void reviewShowsTheTasksCountsAndTheUploadedProofWithItsStep() throws Exception {
        // Worker 1001 first joins task 101 and uploads a real 8×8 PNG as proof for the collect
        // step. Poster 1002 then opens the review screen and checks the header counts, the limits
        // and the loaded proof image.
        login("13800000001", "123456");
        TaskViewActivity detail = TaskHallTest.view("101");
        click(detail.findViewById(R.id.btnJoin));
        TaskSubmitActivity submit = follow(detail, TaskSubmitActivity.class);
        // Child 3 of the step list is the collect step with the upload button. That button starts
        // the image picker, and its intent is kept so the picker's result can be sent back to the
        // submit screen later.
        click(((RecyclerView) submit.findViewById(R.id.taskRecycle)).getChildAt(3).findViewById(R.id.btnCollect));
        Intent pick = shadowOf(submit).getNextStartedActivity();
        ImageSelectActivity select = start(ImageSelectActivity.class, pick);
        click(select.findViewById(R.id.btnPick));
        File shot = new File(app.getCacheDir(), "proof.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery result is faked with a file URI to the PNG written into the cache directory.
        // settle() then lets the upload reach the server before the files table is read.
        shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        settle();
        List<JSONObject> files = server.state().table("files");
        assertEquals("2", files.get(files.size() - 1).getString("step"));
        // The picker's own result intent is delivered to the submit screen, so the submitted log
        // carries the uploaded proof.
        shadowOf(submit).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        click(submit.findViewById(R.id.btnSubmit));
        assertEquals("提交成功，请等待审核！", toast());

        login("13800000002", "abcdef");
        ExamineViewActivity review = start(ExamineViewActivity.class, new Intent(app, ExamineViewActivity.class).putExtra("tid", "101"));
        JSONObject task = server.state().task("101");
        // Expected header text is built from task 101's live counts, so it stays correct whatever
        // the earlier join and submit did to them.
        assertEquals("已完成 " + task.get("completed_number") + " 个，剩余 " + task.get("surplus_number") + " 个",
                TaskJobTest.header(review, R.id.taskNumber));
        assertEquals("限 2 小时内提交，" + task.getString("examine_hour") + " 小时内审核", TaskJobTest.header(review, R.id.taskLimit));
        View step = ((RecyclerView) review.findViewById(R.id.taskRecycle)).getChildAt(3);
        assertEquals("3", ((TextView) step.findViewById(R.id.stepNumber)).getText().toString());
        ImageView proof = step.findViewById(R.id.collectImage);
        // The proof image loads asynchronously. The loop polls up to 100 times, settling and
        // sleeping 10 ms each time (about one second in all), until the view holds a
        // BitmapDrawable.
        for (int i = 0; i < 100 && !(proof.getDrawable() instanceof BitmapDrawable); i++) {
            settle();
            Thread.sleep(10);
        }
        assertNotNull(((BitmapDrawable) proof.getDrawable()).getBitmap());
    }

    /**
     * Opens the control centre the way the app does, by passing the task's current server JSON as
     * the taskDataJson extra. State changed after this call is not seen by the screen unless the
     * app reloads it.
     */
    private ManageViewActivity centre(String tid) {
        Intent intent = new Intent(app, ManageViewActivity.class)
                .putExtra("taskDataJson", server.state().task(tid).toJSONString());
        return start(ManageViewActivity.class, intent);
    }

    @Test
    public void addingPlacesIsPaidFromTheBalance() throws Exception {
        // Adding 5 places to task 101 brings total_number to 55 and returns it to the caller
        // through the result extra. The balance of 88.00 is 15.00 below the 103.00 the cancel test
        // starts from, which is 3.00 per added place.
        login("13800000002", "abcdef");
        ManageViewActivity centre = centre("101");
        click(centre.findViewById(R.id.taskNum));
        View form = TaskPostTest.dialog().findViewById(R.id.auditReason).getRootView();
        TaskPostTest.type(form, R.id.auditReason, "5");
        click(form.findViewById(R.id.positiveButton));
        assertEquals("增加成功", toast());
        assertEquals("55", server.state().task("101").getString("total_number"));
        assertEquals("88.00", server.state().user("1002").getString("balance"));
        assertEquals("55", shadowOf(centre).getResultIntent().getStringExtra("newTotalNumber"));
    }

    @Test
    public void pinningToTheTopNeedsEnoughBalance() throws Exception {
        login("13800000002", "abcdef");
        // With a balance of 1.00 the pin request is refused with the 5.00 price, and the same
        // confirm dialog stays open for a second try. After the balance is raised to 20.00 the
        // second click succeeds, and 20.00 − 5.00 leaves 15.00.
        server.state().user("1002").put("balance", "1.00");
        ManageViewActivity centre = centre("101");
        click(centre.findViewById(R.id.taskTop));
        click(TaskPostTest.dialog().findViewById(R.id.positive));
        assertEquals("余额不足，置顶需要 5.00 元", toast());

        server.state().user("1002").put("balance", "20.00");
        click(TaskPostTest.dialog().findViewById(R.id.positive));
        assertEquals("置顶成功", toast());
        assertEquals("15.00", server.state().user("1002").getString("balance"));
    }

    @Test
    public void biddingMustBeatThePriceByTheStep() throws Exception {
        // Bidding flow: tapping a slot starts a task picker, task 109 is returned as its result,
        // and a price dialog opens. 33 is refused because it does not beat the current price by
        // the 5.0 step. A bid of 40 takes slot 5 and is charged in full (103.00 − 40.00 = 63.00).
        // Bidder 1001 ends at 55.50, which is 30.00 above the 25.50 other tests leave that user
        // at.
        login("13800000002", "abcdef");
        TaskBidActivity bid = start(TaskBidActivity.class);
        ListView today = null;
        // The first TaskBidFragment whose view exists supplies the list. Pages that have not been
        // created have no view and are skipped.
        for (Fragment f : bid.getSupportFragmentManager().getFragments()) {
            if (f instanceof TaskBidFragment && f.getView() != null) {
                today = f.getView().findViewById(R.id.bidList);
                break;
            }
        }
        today.performItemClick(today.getChildAt(0), 0, 0);
        Intent pick = shadowOf(bid).getNextStartedActivity();
        shadowOf(bid).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("taskJson", server.state().task("109").toJSONString()));
        settle();
        View form = TaskPostTest.dialog().findViewById(R.id.auditReason).getRootView();
        TaskPostTest.type(form, R.id.auditReason, "33");
        click(form.findViewById(R.id.positiveButton));
        assertEquals("每次至少加价5.0元", ((EditText) form.findViewById(R.id.auditReason)).getError().toString());
        TaskPostTest.type(form, R.id.auditReason, "40");
        click(form.findViewById(R.id.positiveButton));
        assertEquals("出价成功", toast());
        JSONObject slot = State.find(server.state().bids, "bid_id", "5");
        assertEquals("1002", slot.getString("uid"));
        assertEquals("109", slot.getString("task_id"));
        assertEquals("63.00", server.state().user("1002").getString("balance"));
        assertEquals("55.50", server.state().user("1001").getString("balance"));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void controlCentreCountsTheLogsAndOpensThemByState() throws Exception {
        // Task 109's seeded logs give 0 under review, 1 reported and 1 failed. Opening the failed
        // bucket lists that single log, and tapping it opens the log view with readonly "1".
        login("13800000002", "abcdef");
        ManageViewActivity centre = centre("109");
        assertEquals("接单记录 [审核0] [举报1]", text(centre, R.id.taskLog));
        assertEquals("1\n\n失败次数", text(centre, R.id.taskFailed));
        click(centre.findViewById(R.id.taskFailed));
        TaskLogsActivity logs = follow(centre, TaskLogsActivity.class);
        ListView list = logs.findViewById(R.id.logList);
        assertEquals(1, TaskPostTest.rows(list));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent view = shadowOf(logs).getNextStartedActivity();
        assertEquals("1", view.getStringExtra("readonly"));
    }

    @Test
    public void raisingTheRewardHasAMinimumAndIsPaidForThePlacesLeft() throws Exception {
        // 0.1 is under the 0.2 per-place minimum, so only a toast is shown and the dialog stays. A
        // raise of 0.5 brings the reward to 8.50 and is charged for the places still open: 17 ×
        // 0.50 = 8.50, and 103.00 − 8.50 = 94.50.
        login("13800000002", "abcdef");
        ManageViewActivity centre = centre("102");
        click(centre.findViewById(R.id.taskReward));
        View form = TaskPostTest.dialog().findViewById(R.id.auditReason).getRootView();
        TaskPostTest.type(form, R.id.auditReason, "0.1");
        click(form.findViewById(R.id.positiveButton));
        assertEquals("增加赏金0.2元/个起", toast());
        TaskPostTest.type(form, R.id.auditReason, "0.5");
        click(form.findViewById(R.id.positiveButton));
        assertEquals("赏金已增加", toast());
        assertEquals("8.50元", text(centre, R.id.taskReward));
        assertEquals("8.50", server.state().task("102").getString("reward"));
        assertEquals("94.50", server.state().user("1002").getString("balance")); // 17 places left
    }

    @Test
    public void fastAuditIsSwitchedOnAfterTheRewardVideo() throws Exception {
        // Fast audit is turned on only after RewardVideoActivity returns RESULT_OK. A null result
        // intent is enough, and the tips view then becomes visible.
        login("13800000002", "abcdef");
        ManageViewActivity centre = centre("102");
        click(centre.findViewById(R.id.taskFast));
        TaskPostTest.confirm();
        assertEquals("视频播放后，免费开启！", toast());
        Intent video = shadowOf(centre).getNextStartedActivity();
        assertEquals(RewardVideoActivity.class.getName(), video.getComponent().getClassName());
        shadowOf(centre).receiveResult(video, Activity.RESULT_OK, null);
        settle();
        assertEquals("操作成功！", toast());
        assertEquals("1", server.state().task("102").getString("is_fast_audit"));
        assertEquals(View.VISIBLE, centre.findViewById(R.id.taskFastTips).getVisibility());
    }

    @Test
    public void aWonSlotShowsAnotherOwnTask() throws Exception {
        // The "my bids" page is the third pager item. Selecting it and settling makes sure its
        // fragment exists before the fragments are scanned by their "order" argument. Tapping bid
        // 1 opens the picker with from="bidding", and returning task 107 moves that slot onto task
        // 107.
        login("13800000002", "abcdef");
        TaskBidActivity bid = start(TaskBidActivity.class);
        ((androidx.viewpager.widget.ViewPager) bid.findViewById(R.id.taskBiddingPager)).setCurrentItem(2);
        settle();
        ListView mine = null;
        for (Fragment f : bid.getSupportFragmentManager().getFragments()) {
            if ("我的竞价".equals(f.getArguments().getString("order"))) mine = f.getView().findViewById(R.id.bidList);
        }
        assertEquals(3, TaskPostTest.rows(mine));
        mine.performItemClick(mine.getChildAt(0), 0, 0); // bid 1, task 101
        Intent pick = shadowOf(bid).getNextStartedActivity();
        assertEquals("bidding", pick.getStringExtra("from"));
        shadowOf(bid).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("taskJson", server.state().task("107").toJSONString()));
        settle();
        assertEquals("更换成功", toast());
        assertEquals("107", State.find(server.state().bids, "bid_id", "1").getString("task_id"));
    }

    @Test
    public void exportingGivesALinkToTheSubmittedData() throws Exception {
        // Task 102 has no submissions, so export only shows a toast. After a log is seeded on task
        // 101, the export screen returns a link that the test downloads over HTTP. The CSV has two
        // lines, one of which starts with the log's id, worker and status.
        login("13800000002", "abcdef");
        TaskExportActivity none = start(TaskExportActivity.class, new Intent(app, TaskExportActivity.class).putExtra("tid", "102"));
        click(none.findViewById(R.id.output));
        assertEquals("暂无可导出的提交数据", toast());

        submittedLog("1003");
        ManageViewActivity centre = centre("101");
        click(centre.findViewById(R.id.taskOutput));
        TaskExportActivity export = follow(centre, TaskExportActivity.class);
        click(export.findViewById(R.id.output));
        assertEquals("成功导出", text(export, R.id.output));
        String link = text(export, R.id.dataUrl);
        try (Response file = new OkHttpClient().newCall(new Request.Builder().url(link).build()).execute()) {
            String csv = file.body().string();
            assertEquals(2, csv.split("\n").length);
            assertEquals(true, csv.contains("901,1003,2,"));
        }
    }

    @Test
    public void sharingAnOwnTaskNeedsWeChat() throws Exception {
        // The share title is built from task 102's reward. Because WeChat is not installed under
        // Robolectric, the share tool shows a toast and finishes with RESULT_CANCELED.
        login("13800000002", "abcdef");
        ManageViewActivity centre = centre("102");
        click(centre.findViewById(R.id.taskShare));
        Intent share = shadowOf(centre).getNextStartedActivity();
        assertEquals("8.0元悬赏任务，赏金立即可提现！", share.getStringExtra("title"));
        ShareToolActivity tool = start(ShareToolActivity.class, share);
        click(tool.findViewById(R.id.weChat));
        assertEquals("未安装微信", toast());
        assertEquals(true, tool.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tool).getResultCode());
    }
}
