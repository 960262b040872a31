/*
 * Robolectric tests walk the forum from the board index through a board's thread list to a single
 * thread, then tip, report, moderate, post, reply and send feedback. Screens get fid and tid
 * through intent, and thread starts a fresh ViewThreadActivity so a test can reload what the
 * server now holds. Server state is shared within a test, so later checks read rows written by
 * earlier clicks, such as accountLogs entries after a tip or forumPosts rows after a reply. login
 * switches the acting user; that user's balance decides whether paid actions go through or lead to
 * AssetsActivity, and their role decides whether moderation works.
 */
package com.telsalia.bull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.telsalia.bull.activity.account.AssetsActivity;
import com.telsalia.bull.activity.app.PostForumActivity;
import com.telsalia.bull.activity.forum.ForumDisplayActivity;
import com.telsalia.bull.activity.forum.ForumIndexActivity;
import com.telsalia.bull.activity.forum.ViewThreadActivity;
import com.telsalia.bull.activity.main.HomeFragment;
import com.telsalia.bull.activity.main.MainActivity;
import com.telsalia.bull.activity.taskdisplay.TaskForumActivity;
import com.telsalia.bull.server.State;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

/** FO1 to FO6: boards, a board's threads, a thread with replies and tips, tipping, reports, posting. */
@Config(qualifiers = "h2400dp")
public class ForumTest extends AppTest {

    /**
     * Decor view of the whole window, so findText also reaches toolbar titles and views outside
     * the content frame.
     */
    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /**
     * Both extras are always put; a null argument is stored as a null extra, which getStringExtra
     * returns as null.
     */
    private static Intent intent(Class<?> type, String fid, String tid) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), type);
        i.putExtra("fid", fid);
        i.putExtra("tid", tid);
        return i;
    }

    /**
     * Each call starts a new screen, so the thread and its replies are loaded again from the
     * server.
     */
    private static ViewThreadActivity thread(String fid, String tid) {
        return start(ViewThreadActivity.class, intent(ViewThreadActivity.class, fid, tid));
    }

    /**
     * Works on any view that contains the field, whether a dialog's root or an activity's decor
     * view; the cast fails if the id is not an EditText.
     */
    private static void type(View dialogOrRoot, int id, String text) {
        ((EditText) dialogOrRoot.findViewById(id)).setText(text);
    }

    /** Picks an entry of the toolbar's "more" menu. */
    private static void menu(Activity a, int index) {
        // The overflow button is found among the toolbar's direct children by its 菜单 content
        // description and clicked so a popup menu exists; every matching child is clicked.
        ViewGroup toolbar = a.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View v = toolbar.getChildAt(i);
            if (v instanceof ImageView && "菜单".equals(v.getContentDescription())) v.performClick();
        }
        // The index is passed to performIdentifierAction as a menu item id, so it must equal the
        // id the screen gave that entry, not its position.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(index, 0);
        settle();
    }

    /**
     * Live forumThreads rows, so counts and fields reflect every change made earlier in the test.
     */
    private List<JSONObject> threads() {
        return server.state().table("forumThreads");
    }

    @Test
    public void boardsAreListedByGroupAndOpenTheirThreads() {
        ForumIndexActivity index = start(ForumIndexActivity.class);
        assertNotNull(findText(root(index), "任务社区"));
        // Board stats line for the seeded data: 0 posts today and 2 threads.
        assertNotNull(findText(root(index), "今日 0 · 主题 2"));
        // The clickable row sits two levels above the board's name label; it opens
        // ForumDisplayActivity with fid "2".
        click((View) findText(root(index), "新手求助").getParent().getParent());
        Intent next = shadowOf(index).getNextStartedActivity();
        assertEquals(ForumDisplayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("fid"));
    }

    @Test
    public void homeShortcutOpensTheRewardThreads() {
        MainActivity main = start(MainActivity.class);
        View home = null;
        // home stays null if no HomeFragment is among MainActivity's fragments.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) home = f.getView();
        }
        // The shortcut's click handler is on the label's parent, not on the label.
        click((View) findText(home, "悬赏论坛").getParent());
        TaskForumActivity forum = follow(main, TaskForumActivity.class);
        // Only reward threads are listed: one with its 悬赏 5 bounty shows, while the plain question
        // 提现多久到账？ does not.
        assertNotNull(findText(root(forum), "截图审核被驳回怎么办"));
        assertNotNull(findText(root(forum), "悬赏 5"));
        assertNull(findText(root(forum), "提现多久到账？"));
    }

    @Test
    public void boardListsItsThreadsAndOpensOne() {
        // Board 46 is opened with a null tid; its list shows the seeded thread with a reply
        // preview and leaves out threads of other boards.
        ForumDisplayActivity board = start(ForumDisplayActivity.class, intent(ForumDisplayActivity.class, "46", null));
        assertNotNull(findText(root(board), "新人注册领10元红包线报"));
        assertNotNull(findText(root(board), "已领，感谢分享"));
        assertNull(findText(root(board), "提现多久到账？"));
        // The click handler is on each row's item view; the first row is thread tid "1".
        click(((ViewGroup) board.findViewById(R.id.threadList)).getChildAt(0).findViewById(R.id.item));
        Intent next = shadowOf(board).getNextStartedActivity();
        assertEquals(ViewThreadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("tid"));
    }

    @Test
    public void threadShowsItsPostRepliesAndTips() {
        ViewThreadActivity view = thread("46", "1");
        assertNotNull(findText(root(view), "新人注册领10元红包线报"));
        assertTrue(((android.widget.TextView) view.findViewById(R.id.text)).getText().toString().contains("亲测到账"));
        assertNotNull(findText(root(view), "已领，感谢分享"));
        assertNotNull(findText(root(view), "沙发"));
        assertNotNull(findText(root(view), "打赏 1.00元"));
        assertNotNull(findText(root(view), "电商平台新人下单"));
        // After the screen loads, the seeded row's views field reads 36.
        assertEquals("36", State.find(threads(), "tid", "1").getString("views"));
    }

    @Test
    public void tipMovesBalanceAndShowsInTheList() throws Exception {
        login("13800000001", "123456");
        ViewThreadActivity view = thread("46", "1");
        click(view.findViewById(R.id.reward));
        // The tip dialog is reached through its amount field, auditReason, whose root view is the
        // dialog content.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.auditReason).getRootView();
        type(dialog, R.id.auditReason, "2");
        // Tipping 2 moves money from 1001 to 1002: 1001 ends at 23.50 and 1002 at 105.00, and the
        // last two accountLogs rows are the -2.00 debit and then the 线报打赏收入 income.
        click(dialog.findViewById(R.id.positiveButton));
        assertEquals("打赏成功", toast());
        assertEquals("23.50", server.state().user("1001").getString("balance"));
        assertEquals("105.00", server.state().user("1002").getString("balance"));
        assertNotNull(findText(root(view), "打赏 2.00元"));
        List<JSONObject> logs = server.state().table("accountLogs");
        assertEquals("-2.00", logs.get(logs.size() - 2).getString("num"));
        assertEquals("线报打赏收入", logs.get(logs.size() - 1).getString("title"));
    }

    @Test
    public void tipBeyondTheBalanceOpensAssets() throws Exception {
        login("13800000003", "qwerty1");
        ViewThreadActivity view = thread("46", "1");
        click(view.findViewById(R.id.reward));
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.auditReason).getRootView();
        // User 1003 holds 0.00, so even a tip of 1 is refused, AssetsActivity is opened and the
        // balance stays 0.00.
        type(dialog, R.id.auditReason, "1");
        click(dialog.findViewById(R.id.positiveButton));
        assertEquals("余额不足，请先充值", toast());
        assertEquals(AssetsActivity.class.getName(), nextStarted(view));
        assertEquals("0.00", server.state().user("1003").getString("balance"));
    }

    @Test
    public void reportIsStoredOncePerPost() throws Exception {
        login("13800000003", "qwerty1");
        ViewThreadActivity view = thread("46", "1");
        // Confirming with the default choice stores 广告垃圾 as the first forumReports message.
        click(view.findViewById(R.id.report));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.positive));
        assertEquals("举报成功，感谢您的反馈", toast());
        assertEquals("广告垃圾", server.state().table("forumReports").get(0).getString("message"));
        // showReportDialog is called directly with pid "1" to repeat the report; the second
        // confirmation is refused with the already-reported toast.
        view.showReportDialog("1");
        click(dialog.findViewById(R.id.positive));
        assertEquals("您已经举报过此帖，请等待管理员处理", toast());
    }

    @Test
    public void onlyModeratorsDeleteAThread() throws Exception {
        login("13800000001", "123456");
        ViewThreadActivity view = thread("46", "1");
        // Menu item id 1 is the delete action; ordinary user 1001 gets the no-permission toast.
        menu(view, 1);
        assertEquals("抱歉，您没有权限使用该管理操作", toast());

        // As the moderator, on a freshly loaded thread, the same action succeeds: the screen
        // finishes and the thread's displayorder becomes "-1".
        login("10000000001", "root0001");
        view = thread("46", "1");
        menu(view, 1);
        assertEquals("操作成功", toast());
        assertTrue(view.isFinishing());
        assertEquals("-1", State.find(threads(), "tid", "1").getString("displayorder"));
    }

    @Test
    public void threadPostedFromTheBoardShowsThere() throws Exception {
        login("13800000003", "qwerty1");
        ForumDisplayActivity board = start(ForumDisplayActivity.class, intent(ForumDisplayActivity.class, "2", null));
        // The 发 布 label opens the editor; with only body text, send sets an error on the title
        // field and posts nothing.
        click(findText(root(board), "发 布"));
        PostForumActivity post = follow(board, PostForumActivity.class);
        type(root(post), R.id.text, "怎么设置头像？");
        click(post.findViewById(R.id.sendBtn));
        assertEquals("标题不能为空", ((EditText) post.findViewById(R.id.title)).getError().toString());

        type(root(post), R.id.title, "头像问题");
        click(post.findViewById(R.id.sendBtn));
        assertEquals("发布成功", toast());
        // The editor returns RESULT_OK, and a freshly started board screen lists the new thread.
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
        board = start(ForumDisplayActivity.class, intent(ForumDisplayActivity.class, "2", null));
        assertNotNull(findText(root(board), "头像问题"));
    }

    @Test
    public void postingToAPaidBoardNeedsBalance() throws Exception {
        login("13800000003", "qwerty1");
        // Board 46 is a paid board; the intent adds mode "forum" and a title extra to fid "46".
        Intent i = intent(PostForumActivity.class, "46", null).putExtra("mode", "forum").putExtra("title", "发 布");
        PostForumActivity post = start(PostForumActivity.class, i);
        type(root(post), R.id.title, "线报");
        type(root(post), R.id.text, "内容");
        click(post.findViewById(R.id.sendBtn));
        assertEquals("账户余额不足，请先充值！", toast());
        assertEquals(AssetsActivity.class.getName(), nextStarted(post));
        // forumThreads still holds its 3 rows, so the refused post added nothing.
        assertEquals(3, threads().size());
    }

    @Test
    public void commentAndQuotedReplyShowInTheThread() throws Exception {
        login("13800000001", "123456");
        ViewThreadActivity view = thread("46", "1");
        click(view.findViewById(R.id.reply));
        PostForumActivity post = follow(view, PostForumActivity.class);
        // An empty send is refused with a toast before anything is stored.
        click(post.findViewById(R.id.sendBtn));
        assertEquals("抱歉，您尚未输入标题或内容", toast());
        type(root(post), R.id.text, "我也领到了");
        click(post.findViewById(R.id.sendBtn));
        assertEquals("发布成功", toast());

        view = thread("46", "1");
        // Each reply row has its own reply button; this one quotes the reply 已领，感谢分享.
        click(((View) findText(root(view), "已领，感谢分享").getParent()).findViewById(R.id.reply));
        post = follow(view, PostForumActivity.class);
        type(root(post), R.id.text, "同感");
        click(post.findViewById(R.id.sendBtn));
        view = thread("46", "1");
        assertNotNull(findText(root(view), "我也领到了"));
        String quoted = State.find(server.state().table("forumPosts"), "pid", "6").getString("message");
        // The quoted reply is stored as pid "6" with a blockquote header naming 小明 in front of the
        // typed text; the message argument prints the stored text if the check fails.
        assertTrue(quoted, quoted.startsWith("<blockquote><font color=\"#999999\">@小明</font></blockquote>同感"));
    }

    @Test
    public void feedbackFromTheMineTabIsStoredWithItsScreenshots() throws Exception {
        login("13800000001", "123456");
        MainActivity main = start(MainActivity.class);
        click(main.findViewById(R.id.menuUser));
        click(main.findViewById(R.id.advise));
        PostForumActivity post = follow(main, PostForumActivity.class);
        // Empty feedback is rejected with an error on the text field.
        click(post.findViewById(R.id.sendBtn));
        assertEquals("内容不能为空", ((EditText) post.findViewById(R.id.text)).getError().toString());

        // Each pass clicks addBox, answers the picker intent with an imageOss path and settles,
        // adding one screenshot per pass.
        for (int i = 1; i <= 3; i++) {
            click(post.findViewById(R.id.addBox));
            Intent pick = shadowOf(post).getNextStartedActivity();
            shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("imageOss", "oss/advise" + i + ".png"));
            settle();
        }
        // After the third image addBox is hidden, which caps feedback at three screenshots.
        assertEquals(View.GONE, post.findViewById(R.id.addBox).getVisibility());
        type(root(post), R.id.text, "提现页面打不开");
        click(post.findViewById(R.id.sendBtn));
        assertEquals("反馈成功", toast());
        assertTrue(post.isFinishing());
        // Feedback lands in reports with report_type_id "3", the typed remark and the three
        // uploaded paths in imgs.
        JSONObject report = State.find(server.state().table("reports"), "report_type_id", "3");
        assertEquals("提现页面打不开", report.getString("remark"));
        assertEquals(3, report.getJSONArray("imgs").size());
    }
}
