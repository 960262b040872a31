/*
 * Tests two older task-admin screens, each started straight from an Intent. The audit list shows
 * the tasks waiting for audit, with their count in the toolbar, and opens the chosen one in the
 * view screen in audit mode. The quick-words screen returns its choice as an activity result: a
 * reason in audit mode and a reply in report mode.
 */
package com.telsalia.bull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telsalia.bull.activity.taskadmin.AdminFastActivity;
import com.telsalia.bull.activity.taskadmin.AdminTaskActivity;
import com.telsalia.bull.activity.taskadmin.AdminViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The older task-admin screens, each opened by its Intent: the audit list and the quick words. */
@Config(qualifiers = "h2400dp")
public class AdminOldTest extends AppTest {

    /**
     * Depth-first search for any TextView whose text begins with the prefix, so text that goes on
     * after a known start can still be matched.
     */
    private static boolean startsWith(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text)) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (startsWith(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void auditListShowsWaitingTasksAndOpensOne() throws Exception {
        login("10000000001", "root0001");
        AdminTaskActivity list = start(AdminTaskActivity.class);
        ListView tasks = list.findViewById(R.id.taskList);
        // Only task 106 is waiting for audit in the seeded state, so one data row shows.
        assertEquals(1, tasks.getCount() - tasks.getHeaderViewsCount() - tasks.getFooterViewsCount());
        // Only the start of the title is fixed; the time already waited follows it.
        assertTrue(startsWith(list.findViewById(R.id.toolbar), "待审(1个)，已等待("));

        int position = tasks.getHeaderViewsCount();
        tasks.performItemClick(tasks.getChildAt(position), position, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(AdminViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("106", open.getStringExtra("tid"));
        assertEquals("audit", open.getStringExtra("openType"));
    }

    @Test
    public void quickWordsFillTheReasonOrReturnAReply() {
        // In audit mode the list holds two words; picking position 1 and then the positive button
        // returns RESULT_OK with that word as the reason.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdminFastActivity.class).putExtra("type", "audit");
        AdminFastActivity fast = start(AdminFastActivity.class, intent);
        ListView words = fast.findViewById(R.id.fastList);
        assertEquals(2, words.getCount());
        words.performItemClick(words.getChildAt(1), 1, 0);
        click(fast.findViewById(R.id.positive));
        assertEquals(Activity.RESULT_OK, shadowOf(fast).getResultCode());
        assertEquals("02. 含违规推广内容", shadowOf(fast).getResultIntent().getStringExtra("reason"));

        // The same intent is reused with type switched to report; there a single click on row 0
        // sets the reply result without pressing the positive button.
        intent.putExtra("type", "report");
        fast = start(AdminFastActivity.class, intent);
        words = fast.findViewById(R.id.fastList);
        words.performItemClick(words.getChildAt(0), 0, 0);
        assertEquals("任务已违规，予以下架", shadowOf(fast).getResultIntent().getStringExtra("fastReply"));
    }
}
