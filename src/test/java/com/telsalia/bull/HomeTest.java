/*
 * Drives MainActivity under Robolectric on a tall screen so that every home feed row is laid out.
 * Small helpers search the support fragment manager: homeFragment and home return the home
 * fragment and its view, and shows reports whether a fragment of a given type is visible. Each
 * test starts a fresh MainActivity, then clicks a tab, shortcut, banner or guide and checks which
 * activity was started next, which fragment shows, which task titles the feed displays after the
 * server state changes, or what preference was saved.
 */
package com.telsalia.bull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telsalia.bull.activity.app.WebBrowserActivity;
import com.telsalia.bull.activity.main.HomeFragment;
import com.telsalia.bull.activity.main.MainActivity;
import com.telsalia.bull.activity.main.UserFragment;
import com.telsalia.bull.activity.share.ShareFragment;
import com.telsalia.bull.activity.share.RankingActivity;
import com.telsalia.bull.activity.stock.StockActivity;
import com.telsalia.bull.activity.taskdisplay.TaskListActivity;
import com.telsalia.bull.activity.taskdisplay.TaskSearchActivity;
import com.telsalia.bull.activity.taskpost.PostTaskTypeActivity;
import com.telsalia.bull.activity.user.UserLoginActivity;
import com.telsalia.bull.union.ChatUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** HM1 to HM6: the main shell and the home feed (a tall screen, so that every feed row is laid out). */
@Config(qualifiers = "h2400dp")
public class HomeTest extends AppTest {

    private MainActivity main() {
        return start(MainActivity.class);
    }

    /**
     * Throws an AssertionError instead of returning null, so a missing home fragment fails at the
     * lookup and not later as a NullPointerException.
     */
    private static HomeFragment homeFragment(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) return (HomeFragment) fragment;
        }
        throw new AssertionError("no home fragment");
    }

    private static View home(MainActivity main) {
        return homeFragment(main).getView();
    }

    /**
     * Only the first fragment of the given type decides the answer; when none is attached the
     * result is false, so an unadded fragment counts as hidden.
     */
    private static boolean shows(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.isVisible();
        }
        return false;
    }

    @Test
    public void tabsSwitchAndBackTwiceExits() {
        // The badge is checked right after start, so the unread count has to be set before main()
        // creates the activity.
        ChatUtils.msgCount = 3;
        MainActivity main = main();
        View badge = main.findViewById(R.id.unreadNumber);
        assertEquals(View.VISIBLE, badge.getVisibility());

        // The task and center tabs start activities instead of switching fragments; with nobody
        // logged in in this test, the center tab is expected to open the login screen.
        click(main.findViewById(R.id.menuTask));
        assertEquals(TaskListActivity.class.getName(), nextStarted(main));
        click(main.findViewById(R.id.menuCenter));
        assertEquals(UserLoginActivity.class.getName(), nextStarted(main));
        click(main.findViewById(R.id.menuShare));
        assertTrue(shows(main, ShareFragment.class));
        click(main.findViewById(R.id.menuUser));
        assertTrue(shows(main, UserFragment.class));
        // Showing the user tab must also hide the home fragment, so the tabs replace one another
        // rather than stack.
        assertTrue(!shows(main, HomeFragment.class));

        // The first back press only toasts a hint and keeps the activity open; a second press
        // finishes it.
        main.onBackPressed();
        assertTrue(toast().startsWith("再按一次退出"));
        assertTrue(!main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void checkedTabHasItsOwnTextColour() {
        MainActivity main = main();
        TextView user = main.findViewById(R.id.menuUser);
        click(user);
        assertTrue(user.getCurrentTextColor() != ((TextView) main.findViewById(R.id.menuHome)).getCurrentTextColor());
    }

    @Test
    public void homeFeedShowsServerTasksAndRefreshes() {
        MainActivity main = main();
        assertNotNull(findText(home(main), "下载快看App注册领取"));

        // The new title appears only after getTaskTop runs again and pending work settles, which
        // shows the feed reloads from the server instead of keeping its first list.
        server.state().task("101").put("title", "新的标题");
        homeFragment(main).getTaskTop();
        settle();
        assertNotNull(findText(home(main), "新的标题"));

        server.state().task("101").put("title", "推荐的标题");
        // The title is changed once more before clicking the "推荐" tab inside mainRecycle, so the
        // new text can only come from the reload that tab triggers.
        click(findText(home(main).findViewById(R.id.mainRecycle), "推荐"));
        settle();
        assertNotNull(findText(home(main), "推荐的标题"));
    }

    @Test
    public void shortcutGridOpensItsScreens() {
        MainActivity main = main();
        // The click goes to the label's parent, the grid cell, because the label text itself is
        // what findText locates.
        click((View) findText(home(main), "排行榜").getParent());
        assertEquals(RankingActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void sliderOpensItsLinkInTheBrowser() {
        MainActivity main = main();
        click(home(main).findViewById(R.id.sliderImage));
        assertEquals(WebBrowserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchPostAndDividendShortcuts() {
        MainActivity main = main();
        click(home(main).findViewById(R.id.searchTask));
        assertEquals(TaskSearchActivity.class.getName(), nextStarted(main));
        click(home(main).findViewById(R.id.postTask));
        assertEquals(PostTaskTypeActivity.class.getName(), nextStarted(main));
        click(home(main).findViewById(R.id.getPowerBox));
        assertEquals(StockActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void newUserGuideIsDismissedForGood() {
        MainActivity main = main();
        View tips = home(main).findViewById(R.id.tipsBox);
        assertEquals(View.VISIBLE, tips.getVisibility());
        // After both guide steps the box is gone, "yes" is stored under newUserReward in
        // NewUserTips_Prefs, and no activity was started by the guide.
        click(home(main).findViewById(R.id.tipsView1));
        click(home(main).findViewById(R.id.tipsView2));
        assertEquals(View.GONE, tips.getVisibility());
        assertEquals("yes", app.getSharedPreferences("NewUserTips_Prefs", Context.MODE_PRIVATE).getString("newUserReward", null));
        assertNull(nextStarted(main));
    }
}
