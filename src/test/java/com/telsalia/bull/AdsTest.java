/*
 * Checks the ad screens: the splash ad reached from the welcome screen, the reward-video gate, the
 * standalone splash, the draw-feed video screen and the older task splash. Screens that move on by
 * timer are checked by advancing the main looper's clock with wait, and nextStarted shows whether
 * anything was started yet.
 */
package com.telsalia.bull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telsalia.bull.activity.ads.SplashTaskActivity;
import com.telsalia.bull.activity.main.MainActivity;
import com.telsalia.bull.activity.taskdisplay.TaskViewActivity;
import com.telsalia.bull.activity.welcome.RewardVideoActivity;
import com.telsalia.bull.activity.welcome.ShortVideoActivity;
import com.telsalia.bull.activity.welcome.SplashAdsActivity;
import com.telsalia.bull.activity.welcome.SplashInfoActivity;
import com.telsalia.bull.activity.welcome.WelcomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** AV1–AV4 (splash ad, reward-video gate, standalone splash ad, draw-feed video) and the older task splash. */
public class AdsTest extends AppTest {

    /**
     * Advances the main looper's clock by the given seconds and runs the delayed work that falls
     * due; the test does not sleep for real.
     */
    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void splashAdShowsThenMain() {
        // With splash_mode "1" in the server's home settings, the welcome screen goes to the
        // splash screen, which puts one ad view into its container.
        server.state().home.put("splash_mode", "1");
        SplashInfoActivity splash = follow(start(WelcomeActivity.class), SplashInfoActivity.class);
        assertEquals(1, ((FrameLayout) splash.findViewById(R.id.splashAds)).getChildCount());
        // Nothing is started before the timer runs; after three seconds the main screen follows.
        assertNull(nextStarted(splash));
        wait(3);
        assertEquals(MainActivity.class.getName(), nextStarted(splash));
    }

    @Test
    public void rewardVideoReturnsOkAfterTheAdCloses() {
        // In task mode the reward-video screen finishes during start with RESULT_OK, so its caller
        // is let through.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RewardVideoActivity.class).putExtra("mode", "task");
        RewardVideoActivity video = start(RewardVideoActivity.class, intent);
        assertTrue(video.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
    }

    @Test
    public void standaloneSplashAdThenMain() {
        SplashAdsActivity splash = start(SplashAdsActivity.class);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splashContainer).getVisibility());
        assertEquals(1, ((FrameLayout) splash.findViewById(R.id.splashContainer)).getChildCount());
        wait(3);
        assertEquals(MainActivity.class.getName(), nextStarted(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void drawFeedScreenLoadsAndStays() {
        // The draw-feed screen stays open and starts nothing.
        ShortVideoActivity video = start(ShortVideoActivity.class);
        assertFalse(video.isFinishing());
        assertNull(nextStarted(video));
    }

    @Test
    public void taskSplashShowsTheTaskThenMainOrTheTask() {
        JSONObject t = server.state().task("101");
        // Builds the JSON the task splash reads from the server's task 101: task_id as tid,
        // member_reward as reward, surplus_number as num, completed_number as pass and vip as
        // viper.
        JSONObject bean = new JSONObject();
        bean.put("tid", t.getString("task_id"));
        bean.put("title", t.getString("title"));
        bean.put("reward", t.getString("member_reward"));
        bean.put("num", t.getString("surplus_number"));
        bean.put("pass", t.getString("completed_number"));
        bean.put("viper", t.getString("vip"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashTaskActivity.class)
                .putExtra("taskJson", bean.toJSONString());
        SplashTaskActivity splash = start(SplashTaskActivity.class, intent);
        assertEquals("下载快看App注册领取", ((TextView) splash.findViewById(R.id.title)).getText().toString());
        // The count line combines pass and num: 12 members have earned it and 38 places remain.
        assertEquals("12人已赚，剩余38个", ((TextView) splash.findViewById(R.id.num)).getText().toString());
        wait(3);
        assertEquals(MainActivity.class.getName(), nextStarted(splash));

        // On a second run, clicking the task opens its view with tid 101, and no main screen is
        // started once the three seconds pass.
        splash = start(SplashTaskActivity.class, intent);
        click(splash.findViewById(R.id.taskBox));
        Intent open = shadowOf(splash).getNextStartedActivity();
        assertEquals(TaskViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("101", open.getStringExtra("tid"));
        wait(3);
        assertNull(nextStarted(splash));
    }
}
