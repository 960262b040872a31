/*
 * Tests browse ads: the list built from the server's browses table, the extras it hands to
 * TaskViewActivity, the timed viewing reward, and merchant 1002 buying exposure from his balance.
 * Rows are clicked and screens searched through TaskHallTest's helpers. Viewing time is judged
 * twice: the app counts on the main looper's clock, which idleFor advances, while the server
 * checks real elapsed time. So the paying test both sleeps for real and idles the looper.
 */
package com.telsalia.bull;

import static com.telsalia.bull.TaskHallTest.clickRow;
import static com.telsalia.bull.TaskHallTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telsalia.bull.activity.browse.BrowseListActivity;
import com.telsalia.bull.activity.browse.BrowsePostActivity;
import com.telsalia.bull.activity.taskdisplay.TaskViewActivity;
import com.telsalia.bull.activity.taskpost.ManageTaskActivity;
import com.telsalia.bull.server.State;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** BR1 to BR3: the browse-ad list, earning by viewing a task for N seconds, buying exposure for an own task. */
@Config(qualifiers = "h2400dp")
public class BrowseTest extends AppTest {

    /** Opens the first browse ad of the list and returns the started detail. */
    private TaskViewActivity openFirstAd() {
        BrowseListActivity list = start(BrowseListActivity.class);
        ListView rows = list.findViewById(R.id.browseList);
        // The first row is checked by title so the click below surely hits browse 1.
        assertEquals("星际手游试玩到5级", ((TextView) rows.getChildAt(0).findViewById(R.id.title)).getText().toString());
        clickRow(rows, 0);
        return follow(list, TaskViewActivity.class);
    }

    @Test
    public void adListOpensTheTaskWithItsBrowseTime() throws Exception {
        login("13800000001", "123456");
        BrowseListActivity list = start(BrowseListActivity.class);
        ListView rows = list.findViewById(R.id.browseList);
        // Built from browse 1's seconds and remaining count on the server.
        assertEquals("浏览 10 秒，剩余 20 次", ((TextView) rows.getChildAt(0).findViewById(R.id.info)).getText().toString());
        clickRow(rows, 0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        // tid is the task, bid the browse record and time its seconds: the detail needs all three
        // to time and claim the view.
        assertEquals("102", detail.getStringExtra("tid"));
        assertEquals("1", detail.getStringExtra("bid"));
        assertEquals("10", detail.getStringExtra("time"));

        // the merchant does not see his own ad
        login("13800000002", "abcdef");
        ListView own = start(BrowseListActivity.class).findViewById(R.id.browseList);
        // Logging in as 1002 replaces the kept member. His own ad is filtered out, leaving only
        // header and footer views.
        assertEquals(own.getHeaderViewsCount() + own.getFooterViewsCount(), own.getAdapter().getCount());
    }

    @Test
    public void viewingForTheTimePaysOnce() throws Exception {
        login("13800000001", "123456");
        // Cut to 1 second on the server before the list is loaded, so the app picks up the short
        // time and the test need not wait 10 s.
        State.find(server.state().table("browses"), "browse_id", "1").put("time", "1");
        TaskViewActivity detail = openFirstAd();
        // 1.1 s of real time passes the server's check, and the 2 s looper idle runs out the app's
        // own countdown.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        assertTrue(shows(detail, "浏览完成"));
        assertEquals("浏览奖励已发放", toast());
        // 25.50 plus the 0.05 reward, paid once.
        assertEquals("25.55", server.state().user("1001").getString("balance"));
        assertEquals("success", shadowOf(detail).getResultIntent().getStringExtra("result"));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    @Test
    public void leavingBeforeTheTimeEarnsNothing() throws Exception {
        login("13800000001", "123456");
        openFirstAd();
        // the app counts 10 s of its own clock, the server checks real time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        settle();
        assertEquals("浏览时间不足", toast());
        // The looper ran past 10 s, but almost no real time passed, so the server refuses and the
        // balance stays put.
        assertEquals("25.50", server.state().user("1001").getString("balance"));
    }

    @Test
    public void exposureIsPaidFromTheBalance() throws Exception {
        login("13800000002", "abcdef");
        Intent intent = new Intent(app, BrowsePostActivity.class).putExtra("mode", "browse");
        BrowsePostActivity post = start(BrowsePostActivity.class, intent);
        ((EditText) post.findViewById(R.id.postTime)).setText("15");
        ((EditText) post.findViewById(R.id.postReward)).setText("0.10");
        ((EditText) post.findViewById(R.id.postNumber)).setText("20");
        click(post.findViewById(R.id.btnPost));
        assertEquals("请先选择任务！", toast());

        click(post.findViewById(R.id.taskBox));
        Intent select = shadowOf(post).getNextStartedActivity();
        assertEquals(ManageTaskActivity.class.getName(), select.getComponent().getClassName());
        assertEquals("selectTask", select.getStringExtra("mode"));
        // Stands in for ManageTaskActivity returning the chosen task, as it would in selectTask
        // mode.
        shadowOf(post).receiveResult(select, Activity.RESULT_OK,
                new Intent().putExtra("taskID", "101").putExtra("taskTitle", "下载快看App注册领取"));
        ((EditText) post.findViewById(R.id.postNumber)).setText("2000");
        click(post.findViewById(R.id.btnPost));
        // 2000 × 0.10 = 200, over the merchant's balance.
        assertEquals("余额不足，请先充值", toast());

        ((EditText) post.findViewById(R.id.postNumber)).setText("20");
        click(post.findViewById(R.id.btnPost));
        assertEquals("发布成功，花费2.00元", toast());
        assertTrue(post.isFinishing());
        // 20 × 0.10 = 2.00 spent, so the balance is 101.00. The new browse row follows the one
        // seeded at index 0.
        assertEquals("101.00", server.state().user("1002").getString("balance"));
        assertEquals("101", server.state().table("browses").get(1).getString("task_id"));
    }
}
