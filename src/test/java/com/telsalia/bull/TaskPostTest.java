/*
 * Robolectric tests for publishing and managing tasks: choosing a type, filling in the basics and
 * steps, the cash-withdrawal order, editing, and the manage list's pause and cancel actions. The
 * static helpers near the top locate dialogs, tabs and list rows, and TaskManageTest calls them
 * too. Each test drives the activities against the test server and then checks toasts, the next
 * started intent and server.state(), where user 1002's balance starts at 103.00.
 */
package com.telsalia.bull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.telsalia.bull.activity.editor.EditTaskStepActivity;
import com.telsalia.bull.activity.editor.PostOrderActivity;
import com.telsalia.bull.activity.taskdisplay.TaskListActivity;
import com.telsalia.bull.activity.taskdisplay.TaskViewActivity;
import com.telsalia.bull.activity.taskpost.EditTaskBaseActivity;
import com.telsalia.bull.activity.taskpost.ManageTaskActivity;
import com.telsalia.bull.activity.taskpost.ManageViewActivity;
import com.telsalia.bull.activity.taskpost.ManageTaskFragment;
import com.telsalia.bull.activity.taskpost.PostTaskBaseActivity;
import com.telsalia.bull.activity.taskpost.PostTaskStepActivity;
import com.telsalia.bull.activity.taskpost.PostTaskTypeActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** TP1-TP5 and TM1-TM3: type, basics, steps and publish; the cash-withdrawal task; editing; the manage list, pause, cancel. */
@Config(qualifiers = "h2400dp")
public class TaskPostTest extends AppTest {

    /**
     * Replaces the text of an EditText found under root. It works on activity decor views as well
     * as dialog root views.
     */
    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Returns the most recently shown AlertDialog, so a test must read it right after the click
     * that opened it.
     */
    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Clicks the positive button of the latest AlertDialog. This only works for dialogs that use
     * the standard AlertDialog buttons.
     */
    static void confirm() {
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /**
     * Reads the message text that Robolectric recorded for the latest AlertDialog.
     */
    static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    /** The list of the manage tab with this mode. */
    static ListView tab(FragmentActivity activity, String mode) {
        // Each manage tab is a ManageTaskFragment with a mode string. The first match with that
        // mode returns its list, and if none matches the test fails with an AssertionError.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ManageTaskFragment && mode.equals(((ManageTaskFragment) f).getMode())) {
                return f.getView().findViewById(R.id.manageList);
            }
        }
        throw new AssertionError("no tab " + mode);
    }

    /** Rows of a list, without the loading footer. */
    static int rows(ListView list) {
        // Header and footer views are counted by ListView.getCount, so they are subtracted to
        // leave only the data rows.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Static access to a seeded or posted task, for use where an instance's server is passed in.
     */
    static JSONObject task(AppTest test, String id) {
        return test.server.state().task(id);
    }

    @Test
    public void typeNeedsTheRulesTicked() throws Exception {
        // The download button shows a toast until the rules checkbox is ticked, and then moves to
        // the basics form, whose hint gives the minimum of 10 places.
        login("13800000001", "123456");
        PostTaskTypeActivity types = start(PostTaskTypeActivity.class);
        assertTrue(((TextView) types.findViewById(R.id.postRule)).getText().toString().contains("发布后经平台审核通过方可展示"));
        click(types.findViewById(R.id.download));
        assertEquals("请阅读发布规则，并勾选同意！", toast());
        ((CheckBox) types.findViewById(R.id.checkRule)).setChecked(true);
        click(types.findViewById(R.id.download));
        PostTaskBaseActivity base = follow(types, PostTaskBaseActivity.class);
        assertEquals("最少 10 人", ((EditText) base.findViewById(R.id.taskNum)).getHint().toString());
    }

    /**
     * Opens the step dialog with the given button, names the step, and answers the image picker
     * with an imageOss URL instead of a real upload. It confirms only after the picker result
     * arrives, so the step is saved with its image.
     */
    private void addStep(Activity step, int button, String name, String image) {
        click(step.findViewById(button));
        View form = dialog().findViewById(R.id.setStepName).getRootView();
        type(form, R.id.setStepName, name);
        click(form.findViewById(R.id.selectImage));
        Intent pick = shadowOf(step).getNextStartedActivity();
        shadowOf(step).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("imageOss", image));
        click(form.findViewById(R.id.positiveButton));
    }

    @Test
    public void basicsAndStepsPublishATaskForReview() throws Exception {
        // Publishing needs at least one screenshot-collect step, so the first post with only an
        // instruction step is rejected. After a collect step is added, the task is posted with
        // status "-1" and the app moves to the manage list's audit page. The balance of 83.00 is
        // 20.00 below 103.00, which matches 20 places at 1 each.
        login("13800000002", "abcdef");
        Intent intent = new Intent(app, PostTaskBaseActivity.class)
                .putExtra("typeJson", "{\"task_type_id\":\"1\",\"task_type_name\":\"下载APP\",\"is_com\":\"0\",\"profit\":\"20\"}");
        PostTaskBaseActivity base = start(PostTaskBaseActivity.class, intent);
        type(base.getWindow().getDecorView(), R.id.taskClass, "快看");
        type(base.getWindow().getDecorView(), R.id.taskTitle, "下载注册领奖励");
        type(base.getWindow().getDecorView(), R.id.taskReward, "1");
        type(base.getWindow().getDecorView(), R.id.taskNum, "20");
        click(base.findViewById(R.id.nextStep));
        PostTaskStepActivity step = follow(base, PostTaskStepActivity.class);

        addStep(step, R.id.addSetPic, "按图注册", "http://files.service.example/step/a.png");
        click(step.findViewById(R.id.btnPost));
        assertEquals("必须收集一张截图！", toast());

        addStep(step, R.id.addCollectPic, "上传注册成功截图", "http://files.service.example/step/b.png");
        click(step.findViewById(R.id.btnPost));
        assertEquals("发布成功，等待审核", toast());
        Intent manage = shadowOf(step).getNextStartedActivity();
        assertEquals(ManageTaskActivity.class.getName(), manage.getComponent().getClassName());
        assertEquals("audit", manage.getStringExtra("page"));
        // The newly posted task is the last entry in the server's task list.
        JSONObject posted = server.state().tasks.get(server.state().tasks.size() - 1);
        assertEquals("-1", posted.getString("status"));
        assertEquals("快看", posted.getString("task_platform_name"));
        assertEquals(2, posted.getJSONArray("stepList").size());
        assertEquals("83.00", server.state().user("1002").getString("balance"));

        ManageTaskActivity list = start(ManageTaskActivity.class, manage);
        assertEquals(2, rows(tab(list, "examine")));
    }

    @Test
    public void typeTenKeepsItsDayLongAuditLimitWhenTheChoiceIsCancelled() throws Exception {
        // For type 10, cancelling the audit-limit picker must keep the default of 24 hours instead
        // of clearing or replacing it.
        login("13800000002", "abcdef");
        Intent intent = new Intent(app, PostTaskBaseActivity.class)
                .putExtra("typeJson", "{\"task_type_id\":\"10\",\"task_type_name\":\"试玩\",\"is_com\":\"0\",\"profit\":\"20\"}");
        PostTaskBaseActivity base = start(PostTaskBaseActivity.class, intent);
        TextView limit = base.findViewById(R.id.taskAuditLimit);
        click(limit);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel));
        assertEquals("将在 24 小时内审核", limit.getText().toString());
    }

    @Test
    public void manageListShowsRunningTasksAndPausesAndResumes() throws Exception {
        // The run tab lists 5 tasks with task 109 first. Pausing sets its status to "2" and
        // resuming sets it back to "1". The row is looked up again before the second click because
        // the list rebuilds its rows after the first change.
        login("13800000002", "abcdef");
        ManageTaskActivity manage = start(ManageTaskActivity.class);
        assertEquals("进行中的悬赏 5 个，点击任务进入管理中心", ((TextView) manage.findViewById(R.id.headerTips)).getText().toString());
        ListView run = tab(manage, "run");
        assertEquals(5, rows(run));
        View row = run.getChildAt(0);
        TextView pause = row.findViewById(R.id.taskPause);
        assertEquals("暂停任务", pause.getText().toString());
        click(pause);
        assertEquals("任务已暂停", toast());
        assertEquals("2", task(this, "109").getString("status"));
        click(run.getChildAt(0).findViewById(R.id.taskPause));
        assertEquals("任务已开启", toast());
        assertEquals("1", task(this, "109").getString("status"));
    }

    @Test
    public void cancelRefundsTheLeftPlacesButNotWhileSomeAreTaken() throws Exception {
        login("13800000002", "abcdef");
        // With 33 of task 107's places left, 2 places are in progress, so the cancel confirmation
        // only warns and nothing is cancelled.
        task(this, "107").put("surplus_number", 33);
        ManageTaskActivity manage = start(ManageTaskActivity.class);
        ListView run = tab(manage, "run");
        click(run.getChildAt(1).findViewById(R.id.taskCancel)); // 107
        assertTrue(message().startsWith("2个任务进行中"));
        confirm();

        // Cancelling task 109 needs two confirmations: the plain confirm dialog, then a custom
        // dialog showing the refund count. The refund is the places left times the reward, added
        // to the starting 103.00. The task becomes status "3" and leaves the run tab, which drops
        // from 5 rows to 4.
        click(run.getChildAt(0).findViewById(R.id.taskCancel)); // 109
        confirm();
        View cancel = dialog().findViewById(R.id.auditTips).getRootView();
        int left = task(this, "109").getIntValue("surplus_number");
        assertEquals("返款数量：" + left + " 个", ((TextView) cancel.findViewById(R.id.auditTips)).getText().toString());
        click(cancel.findViewById(R.id.positiveButton));
        assertTrue(toast().startsWith("已取消发布"));
        assertEquals("3", task(this, "109").getString("status"));
        double refund = left * Double.parseDouble(task(this, "109").getString("reward"));
        assertEquals(String.format("%.2f", 103.00 + refund), server.state().user("1002").getString("balance"));
        assertEquals(4, rows(run));
    }

    @Test
    public void editingATaskSavesItsStepsAndSendsItBackToReview() throws Exception {
        // Editing task 102 goes from the control centre to the basics screen and then to the steps
        // screen. The new title is returned to the centre, the link step's URL is changed, and an
        // info-collect step is added as the fourth row. Posting sends the task back to status "-1"
        // and leaves step 1's type unchanged (it equals task 101's step 1 type). The balance of
        // 102.50 is 0.50 below 103.00.
        login("13800000002", "abcdef");
        ManageViewActivity centre = start(ManageViewActivity.class, new Intent(app, ManageViewActivity.class)
                .putExtra("taskDataJson", task(this, "102").toJSONString()));
        click(centre.findViewById(R.id.taskEdit));
        EditTaskBaseActivity base = follow(centre, EditTaskBaseActivity.class);
        type(base.getWindow().getDecorView(), R.id.taskTitle, "星际手游试玩到10级");
        click(base.findViewById(R.id.nextStep));
        click(dialog().findViewById(R.id.positiveButton));
        assertEquals("星际手游试玩到10级", shadowOf(base).getResultIntent().getStringExtra("title"));
        EditTaskStepActivity step = follow(base, EditTaskStepActivity.class);

        ListView steps = step.findViewById(R.id.stepList);
        steps.performItemClick(steps.getChildAt(0), 0, 0); // the link step
        View form = ShadowDialog.getLatestDialog().findViewById(R.id.setUrl).getRootView();
        assertEquals("打开链接下载", ((EditText) form.findViewById(R.id.setTitle)).getText().toString());
        type(form, R.id.setUrl, "http://www.taskhub.example/app/102?v=2");
        click(form.findViewById(R.id.positiveButton));
        click(step.findViewById(R.id.addStep));
        // The add-step button opens a popup window, and the step type is chosen from its content
        // view.
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.addCollectInfo));
        type(form, R.id.setTitle, "填写游戏角色ID");
        click(form.findViewById(R.id.positiveButton));
        assertEquals(4, rows(steps));

        click(step.findViewById(R.id.btnPost));
        assertEquals("修改成功，等待审核", toast());
        assertTrue(step.isFinishing());
        JSONObject edited = task(this, "102");
        assertEquals("星际手游试玩到10级", edited.getString("title"));
        assertEquals("-1", edited.getString("status"));
        assertEquals("http://www.taskhub.example/app/102?v=2", edited.getJSONArray("stepList").getJSONObject(0).getString("step_text"));
        assertEquals(task(this, "101").getJSONArray("stepList").getJSONObject(1).getString("step_type"),
                edited.getJSONArray("stepList").getJSONObject(1).getString("step_type"));
        assertEquals("collectInfo", edited.getJSONArray("stepList").getJSONObject(3).getString("step_type"));
        assertEquals("102.50", server.state().user("1002").getString("balance"));
    }

    @Test
    public void theGuaranteeTypeOpensTheFormWithItsDepositBox() throws Exception {
        // The guarantee button goes to the same basics form as the other types, but with the
        // deposit box shown.
        login("13800000002", "abcdef");
        PostTaskTypeActivity types = start(PostTaskTypeActivity.class);
        ((CheckBox) types.findViewById(R.id.checkRule)).setChecked(true);
        click(types.findViewById(R.id.deposit));
        PostTaskBaseActivity base = follow(types, PostTaskBaseActivity.class);
        assertEquals(View.VISIBLE, base.findViewById(R.id.depositBox).getVisibility());
    }

    @Test
    public void aFollowTaskWithoutAPictureStepKeepsItsTypeWhenEdited() throws Exception {
        login("13800000001", "123456");
        // Before editing, a copy-data step is put into task 105 at position 1. With the added copy
        // step, the task has two steps of that kind and no picture step. Both rows must show the
        // "copy data" label, the task type must stay unchanged, and the task view must show both
        // copied texts.
        task(this, "105").getJSONArray("stepList").add(1, new JSONObject(true).fluentPut("step_type", "setData")
                .fluentPut("step_name", "复制公众号名称").fluentPut("step_text", "gzh-B-2024"));
        ManageViewActivity centre = start(ManageViewActivity.class, new Intent(app, ManageViewActivity.class)
                .putExtra("taskDataJson", task(this, "105").toJSONString()));
        click(centre.findViewById(R.id.taskEdit));
        EditTaskBaseActivity base = follow(centre, EditTaskBaseActivity.class);
        click(base.findViewById(R.id.nextStep));
        click(dialog().findViewById(R.id.positiveButton));
        EditTaskStepActivity step = follow(base, EditTaskStepActivity.class);
        ListView steps = step.findViewById(R.id.stepList);
        click(step.findViewById(R.id.addStep));
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.addCopyData));
        View form = ShadowDialog.getLatestDialog().findViewById(R.id.setUrl).getRootView();
        type(form, R.id.setTitle, "复制口令");
        type(form, R.id.setUrl, "kl-2024");
        click(form.findViewById(R.id.positiveButton));
        for (int row : new int[] {1, rows(steps) - 1}) {
            // Rows are built through the adapter rather than taken from the ListView's children,
            // so a row outside the laid-out area can still be checked.
            assertEquals("复制数据", ((TextView) steps.getAdapter().getView(row, null, steps).findViewById(R.id.stepTypeName)).getText().toString());
        }
        click(step.findViewById(R.id.btnPost));
        assertEquals("修改成功，等待审核", toast());
        assertEquals("简单关注", task(this, "105").getString("task_type_name"));
        TaskViewActivity view = TaskHallTest.view("105");
        assertTrue(TaskHallTest.shows(view, "gzh-B-2024") && TaskHallTest.shows(view, "kl-2024") && TaskHallTest.shows(view, "复制数据"));
    }

    @Test
    public void theCashWithdrawalTaskNeedsAPayeeCodeAndIsHeldFromTheBalance() throws Exception {
        // The cash-withdrawal order needs at least 2.0 per person and a payee QR code image. The
        // image URL is saved as the text of step 0. The order is listed on the cash task list, and
        // 3 payments of 10 are held from the balance: 103.00 − 30.00 = 73.00.
        login("13800000002", "abcdef");
        PostTaskTypeActivity types = start(PostTaskTypeActivity.class);
        ((CheckBox) types.findViewById(R.id.checkRule)).setChecked(true);
        click(types.findViewById(R.id.extract));
        PostOrderActivity order = follow(types, PostOrderActivity.class);
        type(order.getWindow().getDecorView(), R.id.taskReward, "1");
        type(order.getWindow().getDecorView(), R.id.taskNum, "3");
        click(order.findViewById(R.id.nextStep));
        assertEquals("每人打款最少2.0元", ((EditText) order.findViewById(R.id.taskReward)).getError().toString());
        type(order.getWindow().getDecorView(), R.id.taskReward, "10");
        click(order.findViewById(R.id.nextStep));
        assertEquals("请上传收款二维码", toast());

        click(order.findViewById(R.id.selectImageBox));
        shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("imageOss", "http://files.service.example/code/1002.png"));
        click(order.findViewById(R.id.nextStep));
        assertEquals("发布成功，等待审核", toast());
        TaskListActivity cash = follow(order, TaskListActivity.class);
        ListView list = cash.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.taskList);
        assertEquals(Arrays.asList("理财App充值提现"), TaskHallTest.titles(list));
        JSONObject posted = server.state().tasks.get(server.state().tasks.size() - 1);
        assertEquals("充值提现", posted.getString("task_type_name"));
        assertEquals("-1", posted.getString("status"));
        assertEquals("http://files.service.example/code/1002.png", posted.getJSONArray("stepList").getJSONObject(0).getString("step_text"));
        assertEquals("73.00", server.state().user("1002").getString("balance"));
    }
}
