/*
 * Tests the points, dividend, sign-in, clock-in and daily-task screens as user 1001, whose seed
 * has 120 points, a 0.35 dividend pending and, as the numbers below show, a 25.50 balance. Several
 * rewards are granted only after a reward video, which watchVideo completes by handing RESULT_OK
 * back to the screen that asked for it. Each test checks both the server's user row through me and
 * the labels on screen, then repeats the action to see the once-a-day refusal.
 */
package com.telsalia.bull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telsalia.bull.activity.account.DetailActivity;
import com.telsalia.bull.activity.everyday.EverydayTaskActivity;
import com.telsalia.bull.activity.miner.MinerActivity;
import com.telsalia.bull.activity.other.ClockLogsActivity;
import com.telsalia.bull.activity.sign.ClockActivity;
import com.telsalia.bull.activity.sign.SignActivity;
import com.telsalia.bull.activity.stock.DynamicStockActivity;
import com.telsalia.bull.activity.stock.StockActivity;
import com.telsalia.bull.activity.taskdisplay.TaskListActivity;
import com.telsalia.bull.activity.welcome.RewardVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

/** SK1 to SK4 (dividend page, claim, stock sign-in, records), MI1 (miner), CL1 (calendar sign-in), CL2 (clock-in) and IN10 (daily tasks). */
public class StockSignTest extends AppTest {

    @Before
    public void soundPlays() {
        // the claim sound: Robolectric's MediaPlayer needs to be told the clip exists
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    private JSONObject me() {
        return server.state().user("1001");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The reward video the screen asked for plays to its end. */
    private static void watchVideo(Activity from) {
        // The screen must have started RewardVideoActivity; any other next activity fails the
        // test.
        Intent video = shadowOf(from).getNextStartedActivity();
        assertEquals(RewardVideoActivity.class.getName(), video.getComponent().getClassName());
        // receiveResult delivers RESULT_OK to the starting activity's onActivityResult, and settle
        // lets the claim that follows finish.
        shadowOf(from).receiveResult(video, Activity.RESULT_OK, null);
        settle();
    }

    @Test
    public void dividendClaimedAfterTheVideo() throws Exception {
        login("13800000001", "123456");
        StockActivity stock = start(StockActivity.class);
        assertEquals("我的积分", text(stock, R.id.stockName));
        assertEquals("120", text(stock, R.id.stockNum));
        assertEquals("你有 0.35 元分红待领取", text(stock, R.id.getMoney));

        click(stock.findViewById(R.id.getMoney));
        watchVideo(stock);
        assertEquals("领取成功，获得0.35元分红", toast());
        // 25.50 plus the 0.35 dividend gives 25.85, and the pending bonus drops to 0.00, so the
        // next click is refused.
        assertEquals("25.85", me().getString("balance"));
        assertEquals("0.00", me().getString("bonus_num"));
        click(stock.findViewById(R.id.getMoney));
        assertEquals("尚未结算分红！", toast());
    }

    @Test
    public void stockSignInOnceADayAndRecords() throws Exception {
        login("13800000001", "123456");
        StockActivity stock = start(StockActivity.class);
        click(stock.findViewById(R.id.getStockSign));
        watchVideo(stock);
        assertEquals("签到成功，获得10积分", toast());
        // 120 points plus the 10 for signing in make 130, both on the server and on screen.
        assertEquals("130", me().getString("integral"));
        assertEquals("130", text(stock, R.id.stockNum));
        assertEquals("已经签到", text(stock, R.id.getStockSign));
        click(stock.findViewById(R.id.getStockSign));
        // A second sign-in still goes through the video before the server refuses it.
        watchVideo(stock);
        assertEquals("今日已签到！", toast());

        // SK4: the dividend and points records
        click(stock.findViewById(R.id.bonusLogs));
        DetailActivity logs = follow(stock, DetailActivity.class);
        ListView list = logs.findViewById(R.id.logList);
        // Two records, with the new 10-point sign-in as the newest in row 0.
        assertEquals(2, AssetsTest.rows(list));
        View newest = AssetsTest.row(list, 0);
        assertEquals("+ 10 分", ((TextView) newest.findViewById(R.id.logsMoney)).getText().toString());
    }

    @Test
    public void calendarSignInOnceADay() throws Exception {
        login("13800000001", "123456");
        SignActivity sign = start(SignActivity.class);
        assertEquals("已连续签到 0 天", text(sign, R.id.signDays));
        click(sign.findViewById(R.id.signAction));
        assertEquals("签到成功，获得5积分", toast());
        assertEquals("已连续签到 1 天", text(sign, R.id.signDays));
        assertEquals("今日已签到", text(sign, R.id.signAction));
        // Calendar sign-in pays 5 points, from 120 to 125; the second click adds no further sign
        // log.
        assertEquals("125", me().getString("integral"));
        click(sign.findViewById(R.id.signAction));
        assertEquals("今日已签到！", toast());
        assertEquals(1, server.state().table("signLogs").size());
    }

    @Test
    public void dailyTasks() throws Exception {
        login("13800000001", "123456");
        EverydayTaskActivity daily = start(EverydayTaskActivity.class);
        ListView tasks = daily.findViewById(R.id.taskList);
        assertEquals(2, AssetsTest.rows(tasks));

        // performItemClick passes the row position: row 1 opens the task list, row 0 is the
        // video-rewarded task.
        tasks.performItemClick(null, 1, 1);
        assertEquals(TaskListActivity.class.getName(), nextStarted(daily));

        tasks.performItemClick(null, 0, 0);
        watchVideo(daily);
        assertEquals("领取成功，获得5积分", toast());
        assertEquals("125", me().getString("integral"));
        tasks.performItemClick(null, 0, 0);
        assertEquals("今日已完成，明天再来！", toast());
    }

    @Test
    public void clockInChallengeJoinSignAndLogs() throws Exception {
        login("13800000001", "123456");
        ClockActivity clock = start(ClockActivity.class);
        assertEquals("支付1元参与挑战", text(clock, R.id.clockBtn));
        click(clock.findViewById(R.id.clockBtn));
        Dialog pay = ShadowDialog.getLatestDialog();
        click(pay.findViewById(R.id.payCash));
        click(pay.findViewById(R.id.positiveButton));
        assertTrue(toast().startsWith("参与成功"));
        // Paying 1.00 in cash lowers the balance from 25.50 to 24.50 and adds one clock row with
        // money 1.00.
        assertEquals("24.50", me().getString("balance"));
        JSONObject joined = server.state().table("clocks").get(0);
        assertEquals("1.00", joined.getString("money"));
        // Only the digits of the participant label are compared, so the words around the number
        // don't matter.
        assertEquals("1", text(clock, R.id.userCount).replaceAll("\\D", ""));
        Field timer = ClockActivity.class.getDeclaredField("mTimer");   // the countdown to the window
        // setAccessible opens the private field so the timer can be cancelled and stop ticking
        // while the test goes on.
        timer.setAccessible(true);
        ((Timer) timer.get(clock)).cancel();

        // the morning of the round: the window is open now
        joined.put("day", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date()));
        // The window is widened to the whole day so the restarted screen offers clocking in
        // whatever the current time.
        JSONObject settings = server.state().table("moneySettings").get(0);
        settings.put("clock_start", "00:00");
        settings.put("clock_end", "23:59");
        clock = start(ClockActivity.class);
        assertEquals("打 卡", text(clock, R.id.clockBtn));
        click(clock.findViewById(R.id.clockBtn));
        assertEquals("打卡成功", toast());
        // Clocking in marks the joined row with status 1.
        assertEquals("1", joined.getString("status"));

        click(clock.findViewById(R.id.clockLogs));
        ClockLogsActivity logs = follow(clock, ClockLogsActivity.class);
        // The log screen totals 1.00 invested over one clock-in.
        assertEquals("1.00", text(logs, R.id.investCount));
        assertEquals("1", text(logs, R.id.clockCount));
    }

    @Test
    public void minerCollectsTheDividendAndLogsIt() throws Exception {
        login("13800000001", "123456");
        MinerActivity miner = start(MinerActivity.class);
        assertEquals("120", text(miner, R.id.minerNum));
        assertEquals("你有 0.35 元分红待领取", text(miner, R.id.getMoney));
        click(miner.findViewById(R.id.getMoney));
        assertEquals("领取成功，获得0.35元分红", toast());
        assertEquals("25.85", me().getString("balance"));
        ListView logs = miner.findViewById(R.id.minerList);
        // One claim leaves one row in the miner log, and a further click turns the button into the
        // countdown to the next dividend.
        assertEquals(1, AssetsTest.rows(logs));
        click(miner.findViewById(R.id.getMoney));
        assertTrue(text(miner, R.id.getMoney).startsWith("距离分红时间"));
    }

    @Test
    public void storeDividendPageClaimsDirectly() throws Exception {
        login("13800000001", "123456");
        // This page claims without a reward video, paying the same 0.35 and then showing the
        // countdown.
        DynamicStockActivity stock = start(DynamicStockActivity.class);
        assertEquals("领取 0.35 元分红", text(stock, R.id.getMoney));
        click(stock.findViewById(R.id.getMoney));
        assertEquals("领取成功，获得0.35元分红", toast());
        assertEquals("25.85", me().getString("balance"));
        assertTrue(text(stock, R.id.getMoney).startsWith("距离分红时间"));
    }
}
