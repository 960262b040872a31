/*
 * Exercises the share-to-earn list, detail and post screens and checks both the UI and the
 * counters the server keeps in its shareTasks table. Rows are fetched by aid through share, so
 * assertions read the server's current numbers after each click rather than a copy taken earlier.
 * Posting charges reward times places to the balance and editing settles the difference, as traced
 * in the second test. The tall h2400dp screen lets the lists lay out all their rows, which titles
 * depends on.
 */
package com.telsalia.bull;

import static com.telsalia.bull.TaskHallTest.clickRow;
import static com.telsalia.bull.TaskHallTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telsalia.bull.activity.browse.BrowsePostActivity;
import com.telsalia.bull.activity.other.ShareTaskActivity;
import com.telsalia.bull.activity.other.ShareTaskViewActivity;
import com.telsalia.bull.activity.taskdisplay.TaskViewActivity;
import com.telsalia.bull.server.State;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The older share-to-earn screens: the list, a task's detail (view it, share it), posting and editing one. */
@Config(qualifiers = "h2400dp")
public class ShareTaskTest extends AppTest {

    /**
     * Collects titles only from rows currently laid out as children, skipping any child without a
     * shareTitle view, so the result is in screen order and holds only rows on screen.
     */
    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.shareTitle);
            if (title != null) out.add(title.getText().toString());
        }
        return out;
    }

    private JSONObject share(String aid) {
        return State.find(server.state().table("shareTasks"), "aid", aid);
    }

    @Test
    public void listOpensTheTaskWhichIsViewedAndShared() throws Exception {
        login("13800000001", "123456");
        ShareTaskActivity shares = start(ShareTaskActivity.class);
        ListView list = shares.findViewById(R.id.shareList);
        assertEquals(Arrays.asList("转发文章：理财入门", "转发悬赏：下载快看App注册领取"), titles(list));
        // A view log by user 1002 for share 1 is added before the row is opened, so the detail
        // screen lists that visitor.
        server.state().table("shareLogs").add(JSON.parseObject("{\"aid\":\"1\",\"uid\":\"1002\",\"kind\":\"view\",\"create_time\":1712000000}"));
        clickRow(list, 2);
        ShareTaskViewActivity detail = follow(shares, ShareTaskViewActivity.class);
        assertTrue(shows(detail, "剩余5.00元"));
        assertTrue(shows(detail, "UID: 1002"));
        assertTrue(shows(detail, "好友完成悬赏后获得奖励"));

        click(detail.findViewById(R.id.viewsBtn));
        Intent task = shadowOf(detail).getNextStartedActivity();
        assertEquals(TaskViewActivity.class.getName(), task.getComponent().getClassName());
        assertEquals("101", task.getStringExtra("tid"));
        // Opening the linked task counts a view on the server, bringing share 1 to 7 views.
        assertEquals(7, share("1").getIntValue("views"));

        // no WeChat client here: the share reports a failure and takes no place
        click(detail.findViewById(R.id.shareBtn));
        click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.weChatFriends));
        assertEquals("转发失败了", toast());
        assertEquals(10, share("1").getIntValue("num"));
    }

    @Test
    public void postingAndEditingAreSettledFromTheBalance() throws Exception {
        login("13800000002", "abcdef");
        ShareTaskActivity shares = start(ShareTaskActivity.class);
        click(shares.findViewById(R.id.sharePost));
        BrowsePostActivity post = follow(shares, BrowsePostActivity.class);
        ((EditText) post.findViewById(R.id.postTitle)).setText("转发悬赏：星际手游");
        ((EditText) post.findViewById(R.id.postUrl)).setText("102");
        ((EditText) post.findViewById(R.id.postReward)).setText("0.20");
        ((EditText) post.findViewById(R.id.postNumber)).setText("1000");
        // 1000 places at 0.20 cost 200.00, more than the balance, so the post is refused and
        // nothing is charged.
        click(post.findViewById(R.id.btnPost));
        assertEquals("余额不足，请先充值", toast());
        ((EditText) post.findViewById(R.id.postNumber)).setText("10");
        click(post.findViewById(R.id.btnPost));
        // 10 places at 0.20 cost 2.00, which leaves 101.00, so the balance was 103.00 before
        // posting; the new task is stored with aid 3.
        assertEquals("发布成功，花费2.00元", toast());
        assertTrue(post.isFinishing());
        assertEquals("101.00", server.state().user("1002").getString("balance"));
        assertEquals("bull", share("3").getString("mode"));

        // The title bar's more button opens a second list of the merchant's own shares, with the
        // new task first.
        click(shares.findViewById(R.id.titleMore));
        ShareTaskActivity mine = follow(shares, ShareTaskActivity.class);
        ListView list = mine.findViewById(R.id.shareList);
        assertEquals(Arrays.asList("转发悬赏：星际手游", "转发悬赏：下载快看App注册领取"), titles(list));
        clickRow(list, 1);
        BrowsePostActivity edit = follow(mine, BrowsePostActivity.class);
        assertEquals("10", ((EditText) edit.findViewById(R.id.postNumber)).getText().toString());
        ((EditText) edit.findViewById(R.id.postReward)).setText("0.20");
        ((EditText) edit.findViewById(R.id.postNumber)).setText("5");
        // Cutting the places from 10 to 5 at 0.20 returns 1.00, moving the balance from 101.00 to
        // 102.00.
        click(edit.findViewById(R.id.btnPost));
        assertEquals("修改成功", toast());
        assertEquals(5, share("3").getIntValue("num"));
        assertEquals("102.00", server.state().user("1002").getString("balance"));
    }
}
