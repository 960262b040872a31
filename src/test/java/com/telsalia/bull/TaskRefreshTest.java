/*
 * Drives the auto-refresh plan screens end to end against the test server. An account starts with
 * no plans, adds one for its own task 107 with a start and an end hour, then reopens that plan
 * from the list and changes its interval. The pickTime helper fills each time field through the
 * real time dialog. The assertions read the server's refreshPlans table directly, so the same plan
 * record is checked after the add and again after the edit.
 */
package com.telsalia.bull;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONObject;
import com.telsalia.bull.activity.taskpost.ManageTaskActivity;
import com.telsalia.bull.activity.taskrefresh.AutoRefreshActivity;
import com.telsalia.bull.activity.taskrefresh.AutoRefreshPostActivity;
import com.telsalia.bull.server.State;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** TM12: the auto-refresh plans, listed, added and changed. */
@Config(qualifiers = "h2400dp")
public class TaskRefreshTest extends AppTest {

    /**
     * Searches the view tree depth first and returns the first TimePicker it meets, or null when
     * no view in the tree is one; pickTime runs it on the dialog's decor view to reach the picker
     * inside the dialog window.
     */
    private static TimePicker timePicker(View root) {
        if (root instanceof TimePicker) return (TimePicker) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TimePicker found = timePicker(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks a time field and types hour:00 into the time dialog (its hour field has the focus). */
    @SuppressWarnings("deprecation")
    static void pickTime(Activity a, int id, int hour) {
        click(a.findViewById(id));
        AlertDialog dialog = TaskPostTest.dialog();
        // The minutes are set straight to zero, so only the hour has to be typed; hour 8 then
        // yields 08:00.
        timePicker(dialog.getWindow().getDecorView()).setCurrentMinute(0);
        View hours = dialog.getCurrentFocus();
        // The hour is padded to two digits and each digit is sent as a key down and key up pair:
        // hour 8 becomes "08", giving KEYCODE_0 and then KEYCODE_8. The keys go to
        // getCurrentFocus, so this depends on the hour field holding focus when the dialog opens.
        for (char c : String.format("%02d", hour).toCharArray()) {
            hours.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + c - '0'));
            hours.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0 + c - '0'));
        }
        // The typed time reaches the field only when the positive button confirms it.
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void plansAreAddedForAnOwnTaskAndChanged() throws Exception {
        login("13800000002", "abcdef");
        AutoRefreshActivity plans = start(AutoRefreshActivity.class);
        ListView list = plans.findViewById(R.id.refreshList);
        // The list is empty for this account, so any row counted later comes from the add flow.
        assertEquals(0, TaskPostTest.rows(list));
        click(findText(plans.findViewById(R.id.toolbar), "添 加"));
        Intent add = shadowOf(plans).getNextStartedActivity();
        AutoRefreshPostActivity post = start(AutoRefreshPostActivity.class, add);
        assertEquals("刷新点余额：0点", ((TextView) post.findViewById(R.id.allRefresh)).getText().toString());
        // Pressing next before a task is chosen must be refused with a toast.
        click(post.findViewById(R.id.nextStep));
        assertEquals("请先选择任务！", toast());

        click(post.findViewById(R.id.taskName));
        Intent pick = shadowOf(post).getNextStartedActivity();
        assertEquals("refresh", pick.getStringExtra("from"));
        ManageTaskActivity select = start(ManageTaskActivity.class, pick);
        ListView own = TaskPostTest.tab(select, "select");
        // The second row of the own-task tab is task 107, the tid the plan lookup below keys on.
        own.performItemClick(own.getChildAt(1), 1, 1); // 107
        // The picker's result intent is fed to the post screen by hand, standing in for the return
        // from the started activity.
        shadowOf(post).receiveResult(pick, Activity.RESULT_OK,
                shadowOf(select).getResultIntent());
        pickTime(post, R.id.startTime, 8);
        pickTime(post, R.id.endTime, 20);
        click(post.findViewById(R.id.nextStep));
        assertEquals("刷新计划已添加", toast());
        JSONObject plan = State.find(server.state().table("refreshPlans"), "tid", "107");
        // The times are compared as a span in seconds, so the date they fall on does not matter:
        // 08:00 to 20:00 is 43200 seconds, and 43200 / 3600 rounds to 12.
        long span = Long.parseLong(plan.getString("endTime")) - Long.parseLong(plan.getString("startTime"));
        assertEquals(12, Math.round(span / 3600.0)); // 08:00 to 20:00
        // With no interval chosen, the plan is stored with interval 10.
        assertEquals("10", plan.getString("intervalTime"));

        // Returning OK from the add screen makes the plan list reload, and settle lets the
        // server's answer arrive before the rows are counted.
        shadowOf(plans).receiveResult(add, Activity.RESULT_OK, null);
        settle();
        assertEquals(1, TaskPostTest.rows(list));
        list.performItemClick(list.getChildAt(0), 0, 0);
        AutoRefreshPostActivity edit = follow(plans, AutoRefreshPostActivity.class);
        assertEquals("短视频App注册（ID: 107）", ((TextView) edit.findViewById(R.id.taskName)).getText().toString());
        click(edit.findViewById(R.id.interval));
        // The number chooser is reached through the root view of its own button, and its third
        // option then stores an interval of 60.
        View choose = TaskPostTest.dialog().findViewById(R.id.number3).getRootView();
        click(choose.findViewById(R.id.number3));
        click(edit.findViewById(R.id.nextStep));
        assertEquals("刷新计划已修改", toast());
        // The record found after the add is checked again, and the table still holds one row, so
        // the edit changed that plan rather than adding a second one.
        assertEquals("60", plan.getString("intervalTime"));
        assertEquals(1, server.state().table("refreshPlans").size());
    }
}
