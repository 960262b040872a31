/*
 * Covers the task hall, task search, the task detail screen and enrolling, checking the screens
 * against task and taskLogs state on the server. Static helpers read the titles of a list's
 * laid-out rows, click a row, open a task detail by id, test for visible text and pick an entry
 * from a toolbar's popup menu; TaskJobTest imports titles, clickRow and view. Lists are read
 * through child views, so only rows laid out on the tall test screen count. Guest paths run
 * without login, and enrolling paths log in first.
 */
package com.telsalia.bull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telsalia.bull.activity.app.ShareToolActivity;
import com.telsalia.bull.activity.app.WebBrowserActivity;
import com.telsalia.bull.activity.chatgroup.GroupListActivity;
import com.telsalia.bull.activity.main.MainActivity;
import com.telsalia.bull.activity.taskdisplay.TaskListActivity;
import com.telsalia.bull.activity.taskdisplay.TaskListFragment;
import com.telsalia.bull.activity.taskdisplay.TaskSearchActivity;
import com.telsalia.bull.activity.taskdisplay.TaskSubmitActivity;
import com.telsalia.bull.activity.taskdisplay.TaskViewActivity;
import com.telsalia.bull.activity.welcome.WelcomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** TH1 to TH5 and ST2: the task hall, search, the task detail, enrolling and the detail's menu. */
@Config(qualifiers = "h2400dp")
public class TaskHallTest extends AppTest {

    /** The task titles a list shows, top to bottom. */
    static List<String> titles(ListView list) {
        // Reads child views only, so rows not laid out are missed, and children without a
        // taskTitle view are skipped.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.taskTitle);
            if (title != null) out.add(title.getText().toString());
        }
        return out;
    }

    static void clickRow(ListView list, int position) {
        // The same number serves as child index and as adapter position, and the two match only
        // while the list shows from its first position.
        list.performItemClick(list.getChildAt(position), position, 0);
        settle();
    }

    static TaskViewActivity view(String tid) {
        // Opens the detail with a tid extra alone; a missing extra or an unknown id leads to the
        // error toasts checked below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskViewActivity.class);
        intent.putExtra("tid", tid);
        return start(TaskViewActivity.class, intent);
    }

    static boolean shows(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text) != null;
    }

    /** Picks an entry of a CommonToolbar's icon menu. */
    static void menu(Activity activity, int index) {
        ArrayList<View> found = new ArrayList<>();
        // The menu icon is found by its content description, and the first match is clicked.
        activity.getWindow().getDecorView().findViewsWithText(found, "菜单", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        click(found.get(0));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly with the item at index, in place of a tap on that entry.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(index));
        settle();
    }

    @Test
    public void hallPagesTasksPerSortTabAndOpensTheDetail() {
        MainActivity main = start(MainActivity.class);
        click(main.findViewById(R.id.menuTask));
        TaskListActivity hall = follow(main, TaskListActivity.class);
        List<ListView> lists = new ArrayList<>();
        for (Fragment f : hall.getSupportFragmentManager().getFragments()) {
            if (f instanceof TaskListFragment) lists.add((ListView) f.getView().findViewById(R.id.taskList));
        }
        assertEquals(Arrays.asList("下载快看App注册领取", "小说App注册认证", "理财App充值提现", "电商平台新人下单", "星际手游试玩到5级"),
                titles(lists.get(0)));

        // The children of taskListTabs select pages; page 2 lists three tasks, with task 104 on
        // top.
        click(((ViewGroup) hall.findViewById(R.id.taskListTabs)).getChildAt(1));
        assertEquals("小说App注册认证", titles(lists.get(1)).get(0));
        click(((ViewGroup) hall.findViewById(R.id.taskListTabs)).getChildAt(2));
        assertEquals(Arrays.asList("理财App充值提现", "小说App注册认证", "下载快看App注册领取"), titles(lists.get(2)));

        // Row 0 of that page opens the detail with the task as JSON in taskJson, which here is
        // task 104.
        clickRow(lists.get(2), 0);
        Intent detail = shadowOf(hall).getNextStartedActivity();
        assertEquals(TaskViewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("104", JSON.parseObject(detail.getStringExtra("taskJson")).getString("task_id"));
    }

    @Test
    public void searchByNameKeepsHistoryAndByIdFindsOneTask() throws Exception {
        login("13800000001", "123456");
        TaskSearchActivity search = start(TaskSearchActivity.class);
        EditText text = search.findViewById(R.id.searchText);
        // An empty query is refused through the EditText's error, not through a toast.
        click(search.findViewById(R.id.searchBtn));
        assertEquals("搜索内容不能为空", text.getError().toString());

        text.setText("快看");
        click(search.findViewById(R.id.searchBtn));
        ListView list = search.findViewById(R.id.taskList);
        assertEquals(Arrays.asList("下载快看App注册领取"), titles(list));
        // a pull past the last task asks for page 2, which has none
        pullUp(search.findViewById(R.id.swipeRefresh));
        assertEquals(Arrays.asList("下载快看App注册领取"), titles(list));
        // The name query is kept in SharedPreferences under history1.
        assertEquals("快看", search.getSharedPreferences("SearchAppHistory_Prefs", 0).getString("history1", null));

        ((RadioButton) search.findViewById(R.id.search_tid)).setChecked(true);
        // After switching to search by id, 105 yields a single task.
        text.setText("105");
        click(search.findViewById(R.id.searchBtn));
        assertEquals(Arrays.asList("公众号关注并截图"), titles(list));

        // history1 still holds the name query after the id search, so the id search did not
        // replace it.
        TaskSearchActivity again = start(TaskSearchActivity.class);
        assertEquals("快看", ((TextView) again.findViewById(R.id.history1)).getText().toString());
    }

    @Test
    public void detailShowsTaskAndItsStatus() {
        // Each tid is in a different state: 101 open with the join button visible, 103 full with
        // the button gone, 105 paused.
        TaskViewActivity open = view("101");
        assertTrue(shows(open, "下载快看App注册领取"));
        assertTrue(shows(open, "请先报名再做任务，否则无赏金。"));
        assertEquals(View.VISIBLE, open.findViewById(R.id.btnJoin).getVisibility());

        TaskViewActivity full = view("103");
        assertTrue(shows(full, "悬赏名额已满！"));
        assertEquals(View.GONE, full.findViewById(R.id.btnJoin).getVisibility());

        assertTrue(shows(view("105"), "悬赏暂停中！"));
        // An unknown tid and a missing extra each end in their own toast.
        view("999");
        assertEquals("任务查询不存在！", toast());
        start(TaskViewActivity.class);
        assertEquals("任务ID传递丢失，请返回重试！", toast());
    }

    @Test
    public void linkWithTaskIdOpensTheDetailOverMain() {
        // A view link carrying taskid=102 enters through WelcomeActivity, which starts
        // MainActivity, which in turn starts the detail.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.taskhub.example/task?taskid=102"));
        link.setClass(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
        WelcomeActivity welcome = start(WelcomeActivity.class, link);
        MainActivity main = follow(welcome, MainActivity.class);
        TaskViewActivity detail = follow(main, TaskViewActivity.class);
        assertTrue(shows(detail, "星际手游试玩到5级"));
    }

    @Test
    public void enrollTakesAPlaceAndOpensSubmit() throws Exception {
        // The uid from login is the one the new log row must carry.
        String uid = login("13800000001", "123456").getUid();
        TaskViewActivity detail = view("101");
        click(detail.findViewById(R.id.btnJoin));
        assertEquals("报名成功，请按时提交！", toast());
        assertTrue(detail.isFinishing());
        Intent submit = shadowOf(detail).getNextStartedActivity();
        assertEquals(TaskSubmitActivity.class.getName(), submit.getComponent().getClassName());
        // Enrolling takes one place, so surplus_number goes from 38 to 37.
        assertEquals(37, server.state().task("101").getIntValue("surplus_number"));
        // The newest taskLogs row is the enrolment: its id is the logID handed to the submit
        // screen, with the user's uid and status 1.
        JSONObject log = server.state().table("taskLogs").get(server.state().table("taskLogs").size() - 1);
        assertEquals(submit.getStringExtra("logID"), log.getString("task_log_id"));
        assertEquals(uid, log.getString("u_uid"));
        assertEquals("1", log.getString("status"));

        // A second enrolment from a fresh detail screen is refused while the first one is open.
        TaskViewActivity again = view("101");
        click(again.findViewById(R.id.btnJoin));
        assertEquals("您已报名该任务，请先完成", toast());
    }

    @Test
    public void fullTaskOrGuestCannotEnroll() throws Exception {
        TaskViewActivity guest = view("102");
        click(guest.findViewById(R.id.btnJoin));
        // A guest tap starts the login screen instead of enrolling.
        assertEquals("com.telsalia.bull.activity.user.UserLoginActivity", nextStarted(guest));

        login("13800000001", "123456");
        TaskViewActivity detail = view("102");
        // The count is zeroed after the detail has loaded, so the refusal follows the count at
        // click time, and no log row for task 102 is written.
        server.state().task("102").put("surplus_number", 0);
        click(detail.findViewById(R.id.btnJoin));
        assertEquals("悬赏名额已满", toast());
        assertEquals(0, server.state().table("taskLogs").stream().filter(l -> "102".equals(l.getString("task_id"))).count());
    }

    @Test
    public void menuSharesToGroupOrMomentsAndOpensRules() {
        start(WelcomeActivity.class);
        TaskViewActivity detail = view("101");
        // Menu entries in order: 0 shares into the chat group list in select mode with the tid in
        // the share JSON, 1 opens the share tool with text ending in the task id, 2 opens the join
        // rules in the in-app browser.
        menu(detail, 0);
        Intent group = shadowOf(detail).getNextStartedActivity();
        assertEquals(GroupListActivity.class.getName(), group.getComponent().getClassName());
        assertEquals("select", group.getStringExtra("mode"));
        assertEquals("101", JSON.parseObject(group.getStringExtra("share")).getString("tid"));

        menu(detail, 1);
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShareToolActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getStringExtra("desc").endsWith("搜索任务ID：101"));

        menu(detail, 2);
        Intent rules = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), rules.getComponent().getClassName());
        assertEquals("http://www.taskhub.example/rule/join", rules.getStringExtra("browserAddress"));
    }
}
