/*
 * Covers user homepages, following, chat entry, the invitation poster, the rankings and the master
 * and apprentice page, each checked against the server state it changes. Most lookups go through
 * findText on the window's decor view, and pager screens need settle after setCurrentItem before a
 * page's rows can be found. Tests that change seeded rows, such as the follows table or a user's
 * fans_number, read the new values straight from the server state. Admin access comes from an
 * admin token placed in NetUtils.
 */
package com.telsalia.bull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.telsalia.bull.activity.account.DetailActivity;
import com.telsalia.bull.activity.chat.ChatActivity;
import com.telsalia.bull.activity.main.MainActivity;
import com.telsalia.bull.activity.share.MasterActivity;
import com.telsalia.bull.activity.share.PosterActivity;
import com.telsalia.bull.activity.share.RankingActivity;
import com.telsalia.bull.activity.share.ShareFragment;
import com.telsalia.bull.activity.shop.FollowActivity;
import com.telsalia.bull.activity.shop.ShopInfoActivity;
import com.telsalia.bull.base.NetUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** SH1 to SH5 (homepages and follows), IN4 (poster), IN5 (rankings), IN11 (master and apprentices). */
@Config(qualifiers = "h2400dp")
public class SocialPagesTest extends AppTest {

    /**
     * The decor view is the window's root, so searches from it cover every view in the window, not
     * only the content area.
     */
    private static View root(android.app.Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** As Jump.shop(context, uid, null) opens it. */
    private ShopInfoActivity homepage(String uid) {
        Intent intent = new Intent(app, ShopInfoActivity.class);
        intent.putExtra("touid", uid);
        intent.putExtra("appcode", "niubang");
        return start(ShopInfoActivity.class, intent);
    }

    /**
     * Reads the live user row from the server state, so values reflect changes made by earlier
     * clicks.
     */
    private JSONObject user(String uid) {
        return server.state().user(uid);
    }

    @Test
    public void homepageShowsTasksFansAndCounts() throws Exception {
        login("13800000001", "123456");
        JSONObject report = new JSONObject();
        report.put("report_id", "900");
        report.put("to_uid", "1002");
        server.state().table("reports").add(report);
        // The expected report count is taken from the server table after adding report 900, so the
        // check holds whatever number of reports for 1002 the seed has.
        int reports = 0;
        for (JSONObject r : server.state().table("reports")) reports += "1002".equals(r.getString("to_uid")) ? 1 : 0;
        ShopInfoActivity shop = homepage("1002");
        View root = root(shop);
        // 58 includes the seeded follow by the logged-in user 1001, which is why the followed
        // label is shown.
        assertEquals("58", ((TextView) shop.findViewById(R.id.fansCount)).getText().toString());
        assertEquals(String.valueOf(reports), ((TextView) shop.findViewById(R.id.reportCount)).getText().toString());
        assertEquals("信誉商家", ((TextView) shop.findViewById(R.id.groupTitle)).getText().toString());
        assertNotNull(findText(root, "已关注"));
        assertNotNull(findText(root, "下载快看App注册领取"));
        assertNotNull(findText(root, "UID: 1001"));
    }

    @Test
    public void followAndUnfollowMoveTheFansCount() throws Exception {
        login("13800000001", "123456");
        View root = root(homepage("1002"));
        // Unfollowing drops fans_number from 58 to 57 and leaves the follows table empty, so the
        // seed holds only this one follow.
        click(findText(root, "已关注"));
        assertEquals("已取消关注", toast());
        assertEquals("57", user("1002").getString("fans_number"));
        assertTrue(server.state().table("follows").isEmpty());

        // The button now carries the follow label; clicking it restores both the followed label
        // and the count of 58.
        click(findText(root, "关注TA"));
        assertEquals("关注成功", toast());
        assertNotNull(findText(root, "已关注"));
        assertEquals("58", user("1002").getString("fans_number"));
    }

    @Test
    public void followNeedsLoginAndAnotherUser() throws Exception {
        // No one is logged in, so the follow click only shows the login prompt.
        View anonymous = root(homepage("1002"));
        click(findText(anonymous, "关注TA"));
        assertEquals("请先登录", toast());

        login("13800000001", "123456");
        // User 1001's own page shows the own-homepage marker and refuses a follow of oneself.
        ShopInfoActivity mine = homepage("1001");
        assertNotNull(findText(root(mine), "我的主页"));
        click(findText(root(mine), "关注TA"));
        assertEquals("不能关注自己", toast());
    }

    @Test
    public void myFollowsFansAndRecommended() throws Exception {
        login("13800000001", "123456");
        FollowActivity follows = start(FollowActivity.class);
        View root = root(follows);
        assertNotNull(findText(root, "UID: 1002"));
        ViewPager pager = follows.findViewById(R.id.shopListPager);
        // Page 2 of the pager lists recommended users: 1003 appears and 1006 does not; settle lets
        // the page build its rows before the search.
        pager.setCurrentItem(2);
        settle();
        assertNotNull(findText(root, "UID: 1003"));
        assertNull(findText(root, "UID: 1006"));

        pager.setCurrentItem(0);
        settle();
        // Unfollowing from the first page removes the 1002 row on screen and the follow on the
        // server.
        click(findText(root, "取消关注"));
        assertEquals("已取消关注", toast());
        assertNull(findText(root, "UID: 1002"));
        assertTrue(server.state().table("follows").isEmpty());
    }

    @Test
    public void chatFromAHomepageSignsInFirst() throws Exception {
        login("13800000001", "123456");
        ShopInfoActivity shop = homepage("1002");
        // The chat button first obtains a chat token through NetUtils and then starts ChatActivity
        // with the shop's uid, nickname and app code.
        click(shop.findViewById(R.id.userChat));
        assertNotNull(NetUtils.getChatToken());
        Intent chat = shadowOf(shop).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1002", chat.getStringExtra("uid"));
        assertEquals("阿花工作室", chat.getStringExtra("nickname"));
        assertEquals("niubang", chat.getStringExtra("appcode"));
    }

    @Test
    public void adminOpensTheAccountDetails() throws Exception {
        login("13800000001", "123456");
        ShopInfoActivity member = homepage("1002");
        // Without an admin token the avatar opens nothing.
        click(member.findViewById(R.id.userAvatar));
        assertNull(nextStarted(member));

        // The first admin's login token is set on NetUtils, and a freshly opened homepage then
        // opens that user's account details from the avatar.
        NetUtils.getInstance(app).setAdminToken(server.state().adminLogin(server.state().admins.get(0)));
        ShopInfoActivity shop = homepage("1002");
        click(shop.findViewById(R.id.userAvatar));
        Intent detail = shadowOf(shop).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1002", detail.getStringExtra("uid"));
    }

    @Test
    public void posterCarriesMyInvitationCode() throws Exception {
        login("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PosterActivity.class);
        intent.putExtra("shareDown", "http://www.taskhub.example/download/");
        PosterActivity poster = start(PosterActivity.class, intent);
        // User 1001's invitation code shows as 001001, while the copy button puts the bare uid
        // 1001 on the clipboard.
        assertEquals("001001", ((TextView) poster.findViewById(R.id.inviteCode)).getText().toString());
        assertEquals(2, ((ViewPager) poster.findViewById(R.id.posterPager)).getAdapter().getCount());
        click(poster.findViewById(R.id.btnCopy));
        assertEquals("复制成功！", toast());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void posterWithoutDownloadLinkIsRefused() throws Exception {
        login("13800000001", "123456");
        // Removing the down key from the share settings leaves the poster without a download link,
        // so the code image is refused.
        server.state().share.remove("down");
        MainActivity main = start(MainActivity.class);
        click(main.findViewById(R.id.menuShare));
        View tab = null;
        // This loop keeps the last ShareFragment it meets, while shareTab in ShareCentreTest
        // returns the first.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ShareFragment) tab = fragment.getView();
        }
        click(tab.findViewById(R.id.imgCode));
        assertEquals("平台运营还没有配置下载链接", toast());
        assertNull(nextStarted(main));
    }

    @Test
    public void rankingsShowPromotionAndFission() {
        // A task log with status 4 for user 1003 is added without logging in; the second ranking
        // tab then counts one completed novice task.
        JSONObject passed = new JSONObject();
        passed.put("u_uid", "1003");
        passed.put("status", "4");
        server.state().table("taskLogs").add(passed);
        RankingActivity rank = start(RankingActivity.class);
        View root = root(rank);
        assertNotNull(findText(root, "推广: 2人；提现: 0人"));
        assertNotNull(findText(root, "奖20.00元"));
        ((ViewPager) rank.findViewById(R.id.sharePager)).setCurrentItem(1);
        settle();
        assertNotNull(findText(root, "完成新手任务: 1人"));
        assertNotNull(findText(root, "奖10.00元"));
    }

    @Test
    public void masterShowsApprenticesAndMyMaster() throws Exception {
        login("13800000001", "123456");
        MasterActivity master = start(MasterActivity.class);
        // User 1001 has two apprentices, among them 1003; logged in as 1003, the same screen shows
        // its master instead.
        assertEquals("2人", ((TextView) master.findViewById(R.id.count)).getText().toString());
        assertNotNull(findText(root(master), "UID: 1003"));

        login("13800000003", "qwerty1");
        MasterActivity apprentice = start(MasterActivity.class);
        assertNotNull(findText(root(apprentice), "师傅 - 小明"));
    }

    @Test
    public void masterIsBoughtWithItsCode() throws Exception {
        login("10000000002", "root0002");
        MasterActivity master = start(MasterActivity.class);
        View root = root(master);
        EditText code = root.findViewById(R.id.code);
        // An unknown code is refused and user 1005's p_id stays 0; the code 1002 then sets p_id to
        // 1002 and shows the new master.
        code.setText("9999");
        click(root.findViewById(R.id.btnBuy));
        assertEquals("拜师码不存在", toast());
        assertEquals("0", user("1005").getString("p_id"));

        code.setText("1002");
        click(root.findViewById(R.id.btnBuy));
        assertEquals("拜师成功", toast());
        assertEquals("1002", user("1005").getString("p_id"));
        assertNotNull(findText(root, "师傅 - 阿花工作室"));
    }
}
