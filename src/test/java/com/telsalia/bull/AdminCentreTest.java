/*
 * Tests the admin features: the admin entry on the mine tab, the separate admin login, FAQ word
 * management, task audit, withdrawal audit, closing tasks and dispute verdicts. Two credentials
 * are involved: login signs in a member, while adminToken posts directly to the server's admin
 * login and stores the token through NetUtils, which the audit screens check before loading.
 * Fragments are found by a recursive search, and list rows are reached by adapter position through
 * items and row. Each test checks both the screen (toasts, field errors, row counts, visibility)
 * and the server's tables. The tall-screen qualifier lets lists lay out more rows at once, which
 * row depends on.
 */
package com.telsalia.bull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSONObject;
import com.telsalia.bull.activity.admin.AdminLoginActivity;
import com.telsalia.bull.activity.admin.AdminReportActivity;
import com.telsalia.bull.activity.admin.AdminWordActivity;
import com.telsalia.bull.activity.admin.AuditTaskActivity;
import com.telsalia.bull.activity.admin.TaskCloseActivity;
import com.telsalia.bull.activity.bank.ExtractLogActivity;
import com.telsalia.bull.activity.main.MainActivity;
import com.telsalia.bull.activity.main.UserFragment;
import com.telsalia.bull.activity.main.UserFragmentAdmin;
import com.telsalia.bull.activity.taskadmin.AdminFastActivity;
import com.telsalia.bull.activity.taskadmin.AdminViewActivity;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.server.State;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** AD1–AD8 and the older dispute/audit view (AdminViewActivity) verdicts: the admin centre tab, admin login, FAQ words, task audit, disputes, closing tasks. */
@Config(qualifiers = "h2400dp")
public class AdminCentreTest extends AppTest {

    /**
     * Depth-first search that returns the first fragment of the type in manager order, or null if
     * none; child managers are read only for added fragments, since a fragment that is not
     * attached has no child manager to read.
     */
    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** The "mine" tab of a fresh main screen. */
    private static UserFragment mine(MainActivity main) {
        // Clicking the user menu switches the main screen to the mine tab before its fragment is
        // looked up.
        click(main.findViewById(R.id.menuUser));
        return find(main.getSupportFragmentManager(), UserFragment.class);
    }

    /** The admin page of the "mine" tab, paged to by the admin-centre button. */
    private static View adminPage(MainActivity main) {
        // The admin page is reached by the adminCenter button on the mine tab, so the member must
        // be one for whom that button is visible.
        click(mine(main).getView().findViewById(R.id.adminCenter));
        return find(main.getSupportFragmentManager(), UserFragmentAdmin.class).getView();
    }

    /** Admin login through the server, as AdminLoginActivity keeps it. */
    private void adminToken() throws Exception {
        // Skips the admin login screen: it posts the admin phone and password as a form to the
        // server's admin login path and keeps only data.token from the JSON reply.
        okhttp3.Request request = new okhttp3.Request.Builder().url(server.url() + "/admin/api.login/login")
                .post(new okhttp3.FormBody.Builder().add("username", "10000000001").add("password", "Adm1n-0001").build()).build();
        // The response is closed by try-with-resources; if the login is refused and the reply has
        // no data object, getJSONObject returns null and the call throws, failing the test.
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            NetUtils.setAdminToken(JSONObject.parseObject(response.body().string()).getJSONObject("data").getString("token"));
        }
    }

    /** The rows a list shows, without its header and footer views. */
    private static int items(ListView list) {
        // Counts only data rows: for example getCount 5 with one header and one footer gives 3.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, int position) {
        // Converts an adapter position to a child index by subtracting the first visible position;
        // for example, position 3 with first visible 2 gives child 1. A position that is not laid
        // out gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void adminTabOnlyForAdminPhonesAndRewardAuditNotOpen() throws Exception {
        // An ordinary member's mine tab hides the admin-centre button.
        login("13800000001", "123456");
        assertEquals(View.GONE, mine(start(MainActivity.class)).getView().findViewById(R.id.adminCenter).getVisibility());

        // Logging in as a member with the admin phone is enough to show the admin centre, without
        // an admin token.
        login("10000000001", "root0001");
        MainActivity main = start(MainActivity.class);
        assertEquals(View.VISIBLE, mine(main).getView().findViewById(R.id.adminCenter).getVisibility());
        View admin = adminPage(main);
        // The reward button only shows a toast and starts nothing, while the search button opens
        // the word screen.
        click(admin.findViewById(R.id.btnReward));
        assertEquals("暂未开通！", toast());
        assertNull(nextStarted(main));
        click(admin.findViewById(R.id.btnSearch));
        assertEquals(AdminWordActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void adminLoginRefusesWrongPasswordThenOpensAudit() throws Exception {
        login("10000000001", "root0001");
        MainActivity main = start(MainActivity.class);
        View admin = adminPage(main);
        // Without an admin token the audit button opens the admin login screen, with the username
        // already filled from the member's phone.
        click(admin.findViewById(R.id.btnAudit));
        AdminLoginActivity login = follow(main, AdminLoginActivity.class);
        assertEquals("10000000001", ((EditText) login.findViewById(R.id.username)).getText().toString());

        ((EditText) login.findViewById(R.id.password)).setText("root0001");
        click(login.findViewById(R.id.btnLogin));
        assertEquals("账号或密码错误", toast());
        assertNull(NetUtils.getAdminToken());

        ((EditText) login.findViewById(R.id.password)).setText("Adm1n-0001");
        click(login.findViewById(R.id.btnLogin));
        assertEquals("登录成功", toast());
        assertTrue(login.isFinishing());
        assertTrue(server.state().adminTokens.containsKey(NetUtils.getAdminToken()));

        // With the token held, the same audit button opens the audit list directly instead of the
        // login.
        click(admin.findViewById(R.id.btnAudit));
        assertEquals(AuditTaskActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void wordsAreSearchedAddedAndDeleted() throws Exception {
        // The word list loads without an admin token: it shows the two seeded rows and keeps the
        // add box hidden.
        AdminWordActivity words = start(AdminWordActivity.class);
        ListView list = words.findViewById(R.id.wordList);
        assertEquals(2, items(list));
        assertEquals(View.GONE, words.findViewById(R.id.addBox).getVisibility());

        ((EditText) words.findViewById(R.id.searchText)).setText("提现");
        click(words.findViewById(R.id.searchBtn));
        assertEquals(1, items(list));

        adminToken();
        // A fresh screen is started after adminToken so the add box can be used; adding with a
        // title but no text sets an error on the text field.
        words = start(AdminWordActivity.class);
        list = words.findViewById(R.id.wordList);
        ((EditText) words.findViewById(R.id.wordTitle)).setText("怎么联系客服");
        click(words.findViewById(R.id.btnAdd));
        assertEquals("内容不能为空", ((EditText) words.findViewById(R.id.wordText)).getError().toString());
        ((EditText) words.findViewById(R.id.wordText)).setText("我的页面点联系客服。");
        click(words.findViewById(R.id.btnAdd));
        assertEquals("添加成功", toast());
        // After the add, the list and the server's questions table both hold three rows.
        assertEquals(3, items(list));
        assertEquals(3, server.state().table("questions").size());

        // The click goes to row 0, which is the newly added entry, as the check below shows;
        // settle runs pending work so the dialog exists, and then two dialogs are answered in turn
        // through their positive buttons.
        list.performItemClick(row(list, 0), 0, 0);
        settle();
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("删除成功", toast());
        assertEquals(2, items(list));
        assertNull(State.find(server.state().table("questions"), "title", "怎么联系客服"));
    }

    @Test
    public void taskAuditPassesAndFailsWithReason() throws Exception {
        // Setting task 102 to status -1 puts it among the tasks waiting for audit, giving two rows
        // with task 106.
        server.state().task("102").put("status", "-1");
        AuditTaskActivity audit = start(AuditTaskActivity.class);
        // Without an admin token, the audit list starts the admin login screen.
        assertEquals(AdminLoginActivity.class.getName(), nextStarted(audit));

        adminToken();
        audit = start(AuditTaskActivity.class);
        ListView list = audit.findViewById(R.id.auditList);
        assertEquals(2, items(list));
        // Passing row 0 (task 102) sets its status to 1 and removes it from the list.
        click(row(list, 0).findViewById(R.id.taskAudit));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("审核通过", toast());
        assertEquals("1", server.state().task("102").getString("status"));
        assertEquals(1, items(list));

        // Refusing the remaining row (task 106) opens a reason dialog; an empty reason is refused
        // on the field, and a filled one sets status -2 and stores the reason.
        click(row(list, 0).findViewById(R.id.taskCancel));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.positiveButton));
        assertEquals("原因不能为空", ((EditText) dialog.findViewById(R.id.auditReason)).getError().toString());
        ((EditText) dialog.findViewById(R.id.auditReason)).setText("含违规推广内容");
        click(dialog.findViewById(R.id.positiveButton));
        assertEquals("已拒绝", toast());
        assertEquals("-2", server.state().task("106").getString("status"));
        assertEquals("含违规推广内容", server.state().task("106").getString("reason"));
        assertEquals(0, items(list));
    }

    @Test
    public void withdrawalAuditPaysOrRefusesAndReturnsTheMoney() throws Exception {
        // Shared JSON prefix for two pending alipay orders of user 1002, left without a closing
        // brace; each add appends the id, amount, time and the brace.
        String order = "{'uid':'1002','cash_type':'alipay','account_type':'balance','status':'0','remark':''";
        server.state().table("cashOrders").add(JSONObject.parseObject(order + ",'cash_order_id':'2','apply_price':'20.00','create_time':'1700390000'}"));
        server.state().table("cashOrders").add(JSONObject.parseObject(order + ",'cash_order_id':'3','apply_price':'30.00','create_time':'1700400000'}"));
        Intent intent = new Intent(app, ExtractLogActivity.class).putExtra("mode", "audit");
        start(ExtractLogActivity.class, intent);
        // In audit mode the screen requires an admin token and says so by toast.
        assertEquals("请先登录管理员账号", toast());

        adminToken();
        ExtractLogActivity log = start(ExtractLogActivity.class, intent);
        ListView list = log.findViewById(R.id.extractList);
        // The two added orders join the one already seeded, making three rows; row 0 is order 3,
        // the later create_time, so the newest order is listed first.
        assertEquals(3, items(list));
        list.performItemClick(row(list, 0), 0, 0);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Refusing uses the negative button and needs a reason. The refusal sets order 3 to status
        // 2, returns its 30.00 to the balance and relabels the row.
        click(dialog.findViewById(R.id.negativeButton));
        assertEquals("原因不能为空", ((EditText) dialog.findViewById(R.id.auditReason)).getError().toString());
        ((EditText) dialog.findViewById(R.id.auditReason)).setText("收款账号未实名");
        click(dialog.findViewById(R.id.negativeButton));
        assertEquals("已拒绝，金额已退回", toast());
        assertEquals("2", State.find(server.state().table("cashOrders"), "cash_order_id", "3").getString("status"));
        assertEquals("133.00", server.state().user("1002").getString("balance"));
        assertNotNull(findText(row(list, 0), "支付失败"));

        // Paying order 2 through the positive button sets status 1 and leaves the balance
        // unchanged at 133.00, because paying returns no money.
        list.performItemClick(row(list, 1), 1, 0);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
        assertEquals("已打款", toast());
        assertEquals("1", State.find(server.state().table("cashOrders"), "cash_order_id", "2").getString("status"));
        assertEquals("133.00", server.state().user("1002").getString("balance"));
        assertNotNull(findText(row(list, 1), "已收到账"));
    }

    @Test
    public void closingATaskEndsItAndRefundsWhatIsLeft() throws Exception {
        // Closing needs only an admin member login, not an admin token; searching by task id finds
        // the one task.
        login("10000000001", "root0001");
        TaskCloseActivity close = start(TaskCloseActivity.class);
        ((EditText) close.findViewById(R.id.searchText)).setText("107");
        click(close.findViewById(R.id.searchBtn));
        assertEquals("搜索到1条内容", toast());
        ListView list = close.findViewById(R.id.auditList);
        click(row(list, 0).findViewById(R.id.taskPause));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.auditReason)).setText("违规任务");
        // Taking the task down sets status 3 and refunds the unused 70.00 to its owner, user 1002,
        // whose balance becomes 173.00; the row then leaves the list.
        click(dialog.findViewById(R.id.positiveButton));
        assertEquals("已下架，退回 70.00 元", toast());
        assertEquals("3", server.state().task("107").getString("status"));
        assertEquals("173.00", server.state().user("1002").getString("balance"));
        assertEquals(0, items(list));
    }

    @Test
    public void onlyAdminsMayCloseTasks() throws Exception {
        // A non-admin member gets the same dialog but is refused by the server, so task 102 keeps
        // status 1.
        login("13800000001", "123456");
        TaskCloseActivity close = start(TaskCloseActivity.class);
        ListView list = close.findViewById(R.id.auditList);
        click(row(list, 0).findViewById(R.id.taskAudit));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.auditReason)).setText("冻结");
        click(dialog.findViewById(R.id.positiveButton));
        assertEquals("没有管理权限！", toast());
        assertEquals("1", server.state().task("102").getString("status"));
    }

    @Test
    public void disputesListOpensTheReportView() throws Exception {
        login("10000000001", "root0001");
        AdminReportActivity reports = start(AdminReportActivity.class);
        ListView list = reports.findViewById(R.id.adminReportList);
        // The list holds one row per dispute on the server, each titled as the task id in brackets
        // followed by the task title.
        assertEquals(server.state().table("taskReports").size(), items(list));
        assertNotNull(findText(reports.getWindow().getDecorView(), "[101] 下载快看App注册领取"));
        // Finds the dispute with the largest dateline, keeping the earlier one on a tie; the first
        // data row is expected to be that one.
        JSONObject newest = server.state().table("taskReports").get(0);
        for (JSONObject d : server.state().table("taskReports")) {
            if (State.num(d, "dateline") > State.num(newest, "dateline")) newest = d;
        }
        // The first data row sits right after the header views, so its position equals the header
        // count.
        int position = list.getHeaderViewsCount();
        list.performItemClick(row(list, position), position, 0);
        android.content.Intent open = org.robolectric.Shadows.shadowOf(reports).getNextStartedActivity();
        assertEquals(AdminViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("report", open.getStringExtra("openType"));
        assertEquals(newest.getString("lid"), open.getStringExtra("lid"));
        assertEquals(newest.getString("tid"), open.getStringExtra("tid"));
    }

    @Test
    public void disputeVerdictsNeedTheAdminLoginAndPayTheMember() throws Exception {
        login("10000000001", "root0001");
        // In report mode, a member login alone is refused with a toast and the verdict buttons
        // stay hidden.
        Intent intent = new Intent(app, AdminViewActivity.class).putExtra("openType", "report")
                .putExtra("tid", "109").putExtra("lid", "2");
        AdminViewActivity view = start(AdminViewActivity.class, intent);
        assertEquals("没有管理权限！", toast());
        assertEquals(View.GONE, view.findViewById(R.id.actionBox).getVisibility());

        adminToken();
        view = start(AdminViewActivity.class, intent);
        // With the admin token the buttons show, and in report mode the no button is relabelled to
        // take the task down.
        assertEquals(View.VISIBLE, view.findViewById(R.id.actionBox).getVisibility());
        assertEquals("下架任务", ((android.widget.TextView) view.findViewById(R.id.auditNo)).getText().toString());
        // Ruling for the member records the verdict on dispute 2 and pays member 1001, whose
        // balance becomes 28.70. The view finishes with refresh "3" in its result.
        click(view.findViewById(R.id.auditYes));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
        assertEquals("已判会员胜诉！", toast());
        assertEquals("会员胜诉", State.find(server.state().table("taskReports"), "lid", "2").getString("service"));
        assertEquals("28.70", server.state().user("1001").getString("balance"));
        assertTrue(view.isFinishing());
        assertEquals("3", org.robolectric.Shadows.shadowOf(view).getResultIntent().getStringExtra("refresh"));
    }

    @Test
    public void olderAuditViewShowsTheTaskHours() throws Exception {
        login("10000000001", "root0001");
        adminToken();
        AdminViewActivity view = start(AdminViewActivity.class, new Intent(app, AdminViewActivity.class)
                .putExtra("openType", "audit").putExtra("tid", "106"));
        JSONObject task = server.state().task("106");
        // The hours are shown as the task's stored value followed by "h"; for example 24 becomes
        // "24h".
        assertEquals(task.getString("refer_hour") + "h", ((TextView) view.findViewById(R.id.submitLimit)).getText().toString());
        assertEquals(task.getString("examine_hour") + "h", ((TextView) view.findViewById(R.id.auditLimit)).getText().toString());
    }

    @Test
    public void olderAuditViewPassesOrTurnsDownATask() throws Exception {
        login("10000000001", "root0001");
        adminToken();
        AdminViewActivity view = start(AdminViewActivity.class, new Intent(app, AdminViewActivity.class)
                .putExtra("openType", "audit").putExtra("tid", "106"));
        // Passing task 106 from the older view sets status 1 and closes the view.
        click(view.findViewById(R.id.auditYes));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
        assertEquals("审核通过！", toast());
        assertEquals("1", server.state().task("106").getString("status"));
        assertTrue(view.isFinishing());

        server.state().task("102").put("status", "-1");
        view = start(AdminViewActivity.class, new Intent(app, AdminViewActivity.class)
                .putExtra("openType", "audit").putExtra("tid", "102"));
        // Turning a task down does not ask in place: it starts the quick-words screen and acts on
        // the reason that screen returns.
        click(view.findViewById(R.id.auditNo));
        Intent fast = org.robolectric.Shadows.shadowOf(view).getNextStartedActivity();
        assertEquals(AdminFastActivity.class.getName(), fast.getComponent().getClassName());
        // The quick-words result is delivered by hand, and settle lets the view send it to the
        // server, which sets status -2 and stores the reason.
        org.robolectric.Shadows.shadowOf(view).receiveResult(fast, android.app.Activity.RESULT_OK,
                new Intent().putExtra("reason", "02. 含违规推广内容"));
        settle();
        assertEquals("已打回！", toast());
        assertEquals("-2", server.state().task("102").getString("status"));
        assertEquals("02. 含违规推广内容", server.state().task("102").getString("reason"));
    }
}
