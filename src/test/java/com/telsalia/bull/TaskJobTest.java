/*
 * Covers what happens after enrolling: the tabbed list of the user's task logs, submitting step
 * screenshots, giving up, rating the merchant, reports, claiming a passed task's red packet,
 * viewed-task history and the older my-tasks screen. Tests enrol through the detail screen with
 * enroll, which reuses TaskHallTest's view, then read the same taskLogs row back by id with log to
 * check status, grade or report changes. tab moves the pager and finds the fragment whose mode
 * argument matches, so TABS must keep the pager's page order. Each test logs in first, and the
 * chosen user decides which logs appear.
 */
package com.telsalia.bull;

import static com.telsalia.bull.TaskHallTest.clickRow;
import static com.telsalia.bull.TaskHallTest.titles;
import static com.telsalia.bull.TaskHallTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.telsalia.bull.activity.app.ImageSelectActivity;
import com.telsalia.bull.activity.packet.PackageLogActivity;
import com.telsalia.bull.activity.taskdisplay.TaskSubmitActivity;
import com.telsalia.bull.activity.taskdisplay.TaskViewActivity;
import com.telsalia.bull.activity.taskjoin.JoinTaskActivity;
import com.telsalia.bull.activity.taskjoin.JoinTaskFragment;
import com.telsalia.bull.activity.taskjoin.TaskHistoryActivity;
import com.telsalia.bull.activity.taskmine.TaskMineActivity;
import com.telsalia.bull.activity.taskreport.TaskReportActivity;
import com.telsalia.bull.server.State;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** TH6 to TH12 and SE8: my accepted tasks, submitting proof, giving up, rating, reports, red packets, history. */
@Config(qualifiers = "h2400dp")
public class TaskJobTest extends AppTest {

    /**
     * Page order of the my-tasks pager: tab shows the page at a mode's index, so refer is page 0
     * and failed is page 3.
     */
    private static final List<String> TABS = Arrays.asList("refer", "examine", "passed", "failed");

    /** Shows a tab of "my tasks" and returns its list. */
    private static ListView tab(JoinTaskActivity join, String mode) {
        ((ViewPager) join.findViewById(R.id.taskMinePager)).setCurrentItem(TABS.indexOf(mode));
        settle();
        // Pages are found by their mode argument rather than by position; an unknown mode matches
        // no fragment and ends in the AssertionError.
        for (Fragment f : join.getSupportFragmentManager().getFragments()) {
            if (f instanceof JoinTaskFragment && mode.equals(f.getArguments().getString("mode"))) {
                return f.getView().findViewById(R.id.mineTaskList);
            }
        }
        throw new AssertionError("no tab " + mode);
    }

    private static View row(ListView list, int position, int id) {
        // position counts laid-out child views, so it stops matching the adapter position once the
        // list scrolls.
        return list.getChildAt(position).findViewById(id);
    }

    /** Enrolls in a task through its detail screen and returns the log id the app was given. */
    private static String enroll(String tid) {
        // Enrols through the detail button and reads logID from the submit screen that enrolment
        // starts; for a guest the started screen is the login page, and the result is null.
        TaskViewActivity detail = view(tid);
        click(detail.findViewById(R.id.btnJoin));
        return shadowOf(detail).getNextStartedActivity().getStringExtra("logID");
    }

    private JSONObject log(String id) {
        // Reads the live taskLogs row, so assertions see the state after each action, and null
        // comes back when no row has that id.
        return State.find(server.state().table("taskLogs"), "task_log_id", id);
    }

    @Test
    public void myTasksShowEachTabFromTheLogs() throws Exception {
        login("13800000001", "123456");
        enroll("101");
        JoinTaskActivity join = start(JoinTaskActivity.class);
        // After enrolling in 101 it is the only refer task; the other tabs show what this user's
        // remaining logs hold.
        assertEquals(Collections.singletonList("下载快看App注册领取"), titles(tab(join, "refer")));
        assertEquals(Collections.singletonList("理财App充值提现"), titles(tab(join, "examine")));
        assertEquals(Collections.emptyList(), titles(tab(join, "passed")));
        ListView failed = tab(join, "failed");
        assertEquals(Collections.singletonList("小说App注册认证"), titles(failed));
        // A reported log's reason is shown with the reported mark in front of it.
        assertEquals("[ 已举报 ] 截图不是注册成功页面", ((TextView) row(failed, 0, R.id.taskReason)).getText().toString());

        click(join.findViewById(R.id.history));
        assertEquals(TaskHistoryActivity.class.getName(), nextStarted(join));
    }

    @Test
    public void submitNeedsTheScreenshotThenGoesToReview() throws Exception {
        login("13800000001", "123456");
        TaskViewActivity detail = view("101");
        click(detail.findViewById(R.id.btnJoin));
        TaskSubmitActivity submit = follow(detail, TaskSubmitActivity.class);
        String logId = submit.getIntent().getStringExtra("logID");
        // Submitting with no picture names step 3 as the step still missing a screenshot.
        click(submit.findViewById(R.id.btnSubmit));
        assertEquals("请上传第3步的截图！", toast());

        RecyclerView steps = submit.findViewById(R.id.taskRecycle);
        // Child 0 of the recycler is the header, so child 3 is step 3, whose picture is stored at
        // index 2 of stepList.
        click(steps.getChildAt(3).findViewById(R.id.btnCollect));
        Intent pick = shadowOf(submit).getNextStartedActivity();
        assertEquals(ImageSelectActivity.class.getName(), pick.getComponent().getClassName());
        // The picker result carries the uploaded URL in imageOss and an empty imageUrl.
        shadowOf(submit).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra("imageUrl", "").putExtra("imageOss", "http://files.service.example/upload/p1.png"));
        click(submit.findViewById(R.id.btnSubmit));
        assertEquals("提交成功，请等待审核！", toast());
        assertTrue(submit.isFinishing());
        // Status 2 moves the log from the refer tab to examine, as the fresh JoinTaskActivity
        // below shows.
        assertEquals("2", log(logId).getString("status"));
        assertEquals("http://files.service.example/upload/p1.png",
                log(logId).getJSONArray("stepList").getJSONObject(2).getString("collectPic"));

        JoinTaskActivity join = start(JoinTaskActivity.class);
        assertEquals(Arrays.asList("下载快看App注册领取", "理财App充值提现"), titles(tab(join, "examine")));
        assertEquals(Collections.emptyList(), titles(tab(join, "refer")));
    }

    /** The header text of a task screen's step list. */
    static String header(Activity screen, int id) {
        // Child 0 of taskRecycle is the header row, and id picks one of its text views.
        return ((TextView) ((RecyclerView) screen.findViewById(R.id.taskRecycle)).getChildAt(0).findViewById(id)).getText().toString();
    }

    @Test
    public void submitHeaderShowsEachTasksTypeReviewHoursAndPlaces() throws Exception {
        login("13800000001", "123456");
        // Task values are read after enrolling, so the remaining count already reflects the place
        // just taken.
        for (String tid : Arrays.asList("101", "102")) {
            TaskViewActivity detail = view(tid);
            click(detail.findViewById(R.id.btnJoin));
            TaskSubmitActivity submit = follow(detail, TaskSubmitActivity.class);
            JSONObject task = server.state().task(tid);
            assertEquals("[" + task.getString("task_type_name") + "] " + task.getString("task_platform_name") + "  任务ID: " + tid,
                    header(submit, R.id.taskInfo));
            assertEquals("已完成 " + task.get("completed_number") + " 个，剩余 " + task.get("surplus_number") + " 个",
                    header(submit, R.id.taskNumber));
            // The submit limit is a fixed 2 hours, while the review hours come from examine_hour.
            assertEquals("限 2 小时内提交，" + task.getString("examine_hour") + " 小时内审核", header(submit, R.id.taskLimit));
        }
    }

    @Test
    public void givingUpFreesThePlace() throws Exception {
        login("13800000001", "123456");
        // Places go from 38 before, to 37 after enrolling, and back to 38 after giving up.
        String logId = enroll("101");
        assertEquals(37, server.state().task("101").getIntValue("surplus_number"));
        JoinTaskActivity join = start(JoinTaskActivity.class);
        ListView refer = tab(join, "refer");
        click(row(refer, 0, R.id.taskCancel));
        // Giving up asks for confirmation, and the positive button of that alert carries it out.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("操作成功", toast());
        assertEquals(Collections.emptyList(), titles(refer));
        // Status 5 removes the log from refer and puts it first in failed, above the older failed
        // task.
        assertEquals("5", log(logId).getString("status"));
        assertEquals(38, server.state().task("101").getIntValue("surplus_number"));
        assertEquals(Arrays.asList("下载快看App注册领取", "小说App注册认证"), titles(tab(join, "failed")));
    }

    @Test
    public void merchantIsRatedOnce() throws Exception {
        login("13800000001", "123456");
        JoinTaskActivity join = start(JoinTaskActivity.class);
        ListView failed = tab(join, "failed");
        // Row 0 of failed is log 2, the row that the grade and comment checks read back.
        click(row(failed, 0, R.id.commentReport));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.negativeComment)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.commentContent)).setText("审核太严");
        // A negative rating stores grade 3 with the text, and a second rating of the same log is
        // refused.
        click(dialog.findViewById(R.id.positiveButton));
        assertEquals("评价成功", toast());
        assertEquals("3", log("2").getString("grade"));
        assertEquals("审核太严", log("2").getString("comment"));

        click(row(failed, 0, R.id.commentReport));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
        assertEquals("您已评价过了", toast());
    }

    @Test
    public void reportOpensTheReportFormOrTheReportsList() throws Exception {
        login("13800000001", "123456");
        String logId = enroll("101");
        JoinTaskActivity join = start(JoinTaskActivity.class);
        // On a log with no report the report button opens ImageSelectActivity in report mode with
        // the logID.
        click(row(tab(join, "refer"), 0, R.id.commentReport));
        Intent form = shadowOf(join).getNextStartedActivity();
        assertEquals(ImageSelectActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("report", form.getStringExtra("mode"));
        assertEquals(logId, form.getStringExtra("logID"));

        // Setting report_id directly and starting the screen again turns the button into the
        // view-reports link to TaskReportActivity.
        log(logId).put("report_id", "1");
        JoinTaskActivity again = start(JoinTaskActivity.class);
        TextView report = (TextView) row(tab(again, "refer"), 0, R.id.commentReport);
        assertEquals("查看举报", report.getText().toString());
        click(report);
        assertEquals(TaskReportActivity.class.getName(), nextStarted(again));
    }

    @Test
    public void reportsListShowsMyReports() throws Exception {
        login("13800000001", "123456");
        TaskReportActivity reports = start(TaskReportActivity.class);
        ListView list = reports.findViewById(R.id.reportList);
        // Row 1 shows the same report from each side: the reporter sees the uid they reported, and
        // after logging in as that user the row names the reporter.
        assertEquals("[109] 小说App注册认证", ((TextView) row(list, 1, R.id.taskTitle)).getText().toString());
        assertEquals("我举报了 UID1002", ((TextView) row(list, 1, R.id.reportWho)).getText().toString());
        assertEquals("举报理由：已按要求注册，商家恶意驳回", ((TextView) row(list, 1, R.id.reportReason)).getText().toString());

        login("13800000002", "abcdef");
        TaskReportActivity merchant = start(TaskReportActivity.class);
        assertEquals("UID1001 举报了我",
                ((TextView) row(merchant.findViewById(R.id.reportList), 1, R.id.reportWho)).getText().toString());
    }

    @Test
    public void redPacketOfAPassedTaskIsClaimedOnce() throws Exception {
        // User 1003 has a passed log whose packet is not yet claimed, so the row's action offers
        // the claim.
        login("13800000003", "qwerty1");
        JoinTaskActivity join = start(JoinTaskActivity.class);
        ListView passed = tab(join, "passed");
        TextView action = (TextView) row(passed, 0, R.id.taskAction);
        assertEquals("领取红包", action.getText().toString());
        click(action);
        // The claim leaves the balance at 2.00 and starts the packet log for pid 7; a second click
        // is refused and leaves the balance unchanged.
        assertEquals("领取成功，获得2.00元", toast());
        Intent packetLog = shadowOf(join).getNextStartedActivity();
        assertEquals(PackageLogActivity.class.getName(), packetLog.getComponent().getClassName());
        assertEquals("7", packetLog.getStringExtra("pid"));
        assertEquals("2.00", server.state().user("1003").getString("balance"));

        click(action);
        assertEquals("您已领取过该红包", toast());
        assertEquals("2.00", server.state().user("1003").getString("balance"));
    }

    @Test
    public void historyListsViewedTasksLastFirst() throws Exception {
        login("13800000001", "123456");
        // Each opened detail is recorded, and the later one, task 104, is listed first.
        view("101");
        view("104");
        TaskHistoryActivity history = start(TaskHistoryActivity.class);
        ListView list = history.findViewById(R.id.taskList);
        assertEquals(Arrays.asList("理财App充值提现", "下载快看App注册领取"), titles(list));
        clickRow(list, 1);
        assertEquals(TaskViewActivity.class.getName(), nextStarted(history));
    }

    @Test
    public void olderMyTasksScreenListsAndCancels() throws Exception {
        login("13800000001", "123456");
        String logId = enroll("101");
        TaskMineActivity mine = start(TaskMineActivity.class);
        ListView ing = mine.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.mineTaskList);
        // The first fragment lists both the new enrolment and the task under review.
        assertEquals(Arrays.asList("下载快看App注册领取", "理财App充值提现"), titles(ing));
        TextView cancel = (TextView) row(ing, 0, R.id.taskRepeat);
        assertEquals("取消报名", cancel.getText().toString());
        click(cancel);
        // This screen confirms through a custom dialog's positiveButton; the log goes to status 5
        // and the place comes back, 37 to 38.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
        assertEquals("取消成功", toast());
        assertEquals(Collections.singletonList("理财App充值提现"), titles(ing));
        assertEquals("5", log(logId).getString("status"));
        assertEquals(38, server.state().task("101").getIntValue("surplus_number"));
    }

    @Test
    public void olderMyTasksScreenOpensThePacketAndRatesOnce() throws Exception {
        login("13800000003", "qwerty1");
        TaskMineActivity mine = start(TaskMineActivity.class);
        ((ViewPager) mine.findViewById(R.id.taskMinePager)).setCurrentItem(1);
        settle();
        ListView yes = null;
        // Page 1 is shown first so that its fragment exists, and the loop then takes the fragment
        // whose mineType is YES.
        for (Fragment f : mine.getSupportFragmentManager().getFragments()) {
            if ("YES".equals(f.getArguments().getString("mineType"))) yes = f.getView().findViewById(R.id.mineTaskList);
        }
        TextView packet = (TextView) row(yes, 0, R.id.taskRepeat);
        assertEquals("领取红包", packet.getText().toString());
        click(packet);
        assertEquals("领取成功，获得2.00元", toast());
        assertEquals("7", shadowOf(mine).getNextStartedActivity().getStringExtra("pid"));
        assertEquals("2.00", server.state().user("1003").getString("balance"));
        // A second click refuses the claim but still opens the packet log.
        click(packet);
        assertEquals("您已领取过该红包", toast());
        assertEquals(PackageLogActivity.class.getName(), nextStarted(mine));

        click(row(yes, 0, R.id.taskComment));
        // This dialog reference is also used after the second tap, so those checks pass only if
        // the screen shows the same instance again with its already-rated label and the saved
        // text.
        Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) dialog.findViewById(R.id.moderateComment)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.commentContent)).setText("审核有点慢");
        click(dialog.findViewById(R.id.positiveButton));
        assertEquals("评价成功", toast());
        // A moderate rating stores grade 2 on log 3.
        assertEquals("2", log("3").getString("grade"));
        click(row(yes, 0, R.id.taskComment));
        assertEquals("已经评价", ((TextView) dialog.findViewById(R.id.positiveButton)).getText().toString());
        assertEquals("审核有点慢", ((EditText) dialog.findViewById(R.id.commentContent)).getText().toString());
    }

    @Test
    public void reportSendsTheUploadedScreenshotAndTheRemark() throws Exception {
        login("13800000001", "123456");
        String logId = enroll("101");
        JoinTaskActivity join = start(JoinTaskActivity.class);
        click(row(tab(join, "refer"), 0, R.id.commentReport));
        ImageSelectActivity form = follow(join, ImageSelectActivity.class);
        EditText remark = form.findViewById(R.id.remark);
        remark.setText("链接打不开");
        // A report without a screenshot is refused, and nothing is sent.
        click(form.findViewById(R.id.btnReport));
        assertEquals("请先上传截图证据！", toast());

        click(form.findViewById(R.id.btnPick));
        Intent pick = shadowOf(form).getNextStartedActivity();
        // The pick button asks the system for content, and the test answers with a file Uri to an
        // 8x8 PNG written into the cache dir.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File shot = new File(form.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        settle();
        // The tip shows how many screenshots have been added.
        assertEquals("已添加截图 1 张", ((TextView) form.findViewById(R.id.uploadTips)).getText().toString());

        click(form.findViewById(R.id.btnReport));
        assertEquals("举报成功，等待处理！", toast());
        assertTrue(form.isFinishing());
        // The log's report_id equals its own log id; the newest report holds the remark, and its
        // picture is the href of the newest files row, the uploaded screenshot.
        assertEquals(logId, log(logId).getString("report_id"));
        List<JSONObject> reports = server.state().table("taskReports");
        JSONObject report = reports.get(reports.size() - 1);
        assertEquals("链接打不开", report.getString("reason"));
        List<JSONObject> files = server.state().table("files");
        assertEquals(files.get(files.size() - 1).getString("href"), report.getString("reasonPicture"));
    }
}
