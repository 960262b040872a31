/*
 * Starts the app from WelcomeActivity and checks where it leads, reading launched activities
 * through nextStarted and follow. The app finds the server through the bull.server system property
 * that ServerRule sets; the error test swaps it for an unreachable address and then restores it.
 */
package com.telsalia.bull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.telsalia.bull.activity.main.MainActivity;
import com.telsalia.bull.activity.welcome.SplashInfoActivity;
import com.telsalia.bull.activity.welcome.WelcomeActivity;

import org.junit.Test;

import java.time.Duration;

/** ST1 and ST3: the launcher loads the platform configuration and leads to the main screen. */
public class StartTest extends AppTest {

    @Test
    public void launcherLoadsHomeDataAndOpensMain() {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        assertEquals(MainActivity.class.getName(), nextStarted(welcome));
        assertNotNull(app.getCommonData());
        assertEquals("0", app.getCommonData().getSplash_mode());
    }

    @Test
    public void unreachableServerShowsErrorBoxThatRetries() {
        // The working URL is kept so the retry below can be pointed back at the server.
        String url = server.url();
        // Port 1 on the loopback address refuses the connection, so loading the configuration
        // fails, the error box shows and no activity starts.
        System.setProperty(ServerRule.PROPERTY, "http://127.0.0.1:1");
        WelcomeActivity welcome = start(WelcomeActivity.class);
        View box = welcome.findViewById(R.id.confirmDialog);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals("访问异常", ((TextView) welcome.findViewById(R.id.tips)).getText().toString());
        assertNull(nextStarted(welcome));

        System.setProperty(ServerRule.PROPERTY, url);
        // The positive button retries with the restored property and this time reaches the main
        // screen.
        click(welcome.findViewById(R.id.positive));
        assertEquals(MainActivity.class.getName(), nextStarted(welcome));
    }

    @Test
    public void splashModeShowsSplashThenMain() {
        server.state().home.put("splash_mode", "2");
        WelcomeActivity welcome = start(WelcomeActivity.class);
        SplashInfoActivity splash = follow(welcome, SplashInfoActivity.class);
        assertNull(nextStarted(splash));
        // With splash_mode 2 the splash screen waits; advancing the main looper by three seconds
        // lets it move on to the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), nextStarted(splash));
    }
}
