/*
 * Drives the app's social screens under Robolectric against the test server that AppTest provides.
 * Each test logs in when the screen needs a user, then starts an activity with the extras it reads
 * and taps its views. It checks the toast or view text, and also the rows that server.state() now
 * holds. Some tests seed rows into that state before a screen opens, because the screen loads them
 * when it starts. The 2400dp-tall screen leaves room for lists to lay out their rows, so findText
 * can reach them.
 */
package com.telsalia.bull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.telsalia.bull.activity.chat.ChatListActivity;
import com.telsalia.bull.activity.contacts.ContactsActivity;
import com.telsalia.bull.activity.share.SharePosterActivity;
import com.telsalia.bull.activity.share.ShareRankingActivity;
import com.telsalia.bull.activity.shop.ShopListActivity;
import com.telsalia.bull.activity.shop.UserShopActivity;
import com.telsalia.bull.activity.tool.TestActivity;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.server.State;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The older screens of the social part, each opened by its Intent. */
@Config(qualifiers = "h2400dp")
public class OldSocialScreensTest extends AppTest {

    /**
     * Searching from the decor view lets findText cover every view inflated into the activity's
     * window, not just one container.
     */
    private static View root(android.app.Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * The shop screen reads the shown user's id from the "touid" extra; the shop list's item click
     * in the last test must send the same extra.
     */
    private UserShopActivity userShop(String uid) {
        Intent intent = new Intent(app, UserShopActivity.class);
        intent.putExtra("touid", uid);
        return start(UserShopActivity.class, intent);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The list holds only the logged-in account's invitees: 1002 and 1003 appear while 1004 must
     * not, so the rows are filtered rather than listing every user.
     */
    @Test
    public void contactsListMyInvitees() throws Exception {
        login("13800000001", "123456");
        View root = start(ContactsActivity.class).getWindow().getDecorView();
        assertNotNull(findText(root, "UID: 1002"));
        assertNotNull(findText(root, "UID: 1003"));
        assertNull(findText(root, "UID: 1004"));
    }

    /**
     * With no chat session, the bind button must refuse and show the retry toast instead of
     * binding.
     */
    @Test
    public void testScreenCannotBindWithoutAChatLogin() {
        TestActivity test = start(TestActivity.class);
        click(test.findViewById(R.id.bind));
        assertEquals("聊天登录失败，正在重试！", toast());
    }

    @Test
    public void chatListShowsItsPage() {
        assertNotNull(findText(root(start(ChatListActivity.class)), "聊天列表"));
    }

    /**
     * The shown invite code is "001001" while the copy button puts "1001" on the clipboard, so the
     * copied text and the displayed code differ in form.
     */
    @Test
    public void sharePosterDrawsThreePostersWithMyCode() throws Exception {
        login("13800000001", "123456");
        Intent intent = new Intent(app, SharePosterActivity.class);
        intent.putExtra("shareUrl", "http://www.taskhub.example/download/");
        SharePosterActivity poster = start(SharePosterActivity.class, intent);
        assertEquals("001001", text(poster, R.id.inviteCode));
        ViewPager pager = poster.findViewById(R.id.posterPager);
        assertEquals(3, pager.getAdapter().getCount());
        click(poster.findViewById(R.id.btnCopy));
        assertEquals("复制成功！", toast());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void shareRankingOpensOnTheFissionTab() {
        JSONObject passed = new JSONObject();
        passed.put("u_uid", "1003");
        passed.put("status", "4");
        // The passed log (status "4") for 1003 must be added before the screen starts, since its
        // counts are loaded on open; with it the fission tab reports one person.
        server.state().table("taskLogs").add(passed);
        Intent intent = new Intent(app, ShareRankingActivity.class);
        intent.putExtra("mode", "fission");
        ShareRankingActivity rank = start(ShareRankingActivity.class, intent);
        // The "fission" mode makes the screen open on pager index 1, not the first page.
        assertEquals(1, ((ViewPager) rank.findViewById(R.id.sharePager)).getCurrentItem());
        assertNotNull(findText(root(rank), "完成新手任务: 1人"));
        assertNotNull(findText(root(rank), "裂变说明"));
    }

    @Test
    public void userShopShowsCountsFansAndFollowToggles() throws Exception {
        login("13800000001", "123456");
        UserShopActivity shop = userShop("1002");
        assertEquals("58粉丝", text(shop, R.id.fans));
        assertEquals("0关注", text(shop, R.id.follow));
        assertEquals("信誉商家", text(shop, R.id.groupTitle));
        assertNotNull(findText(root(shop), "UID: 1001"));

        // The seed already has the logged-in user following 1002, so the first tap unfollows:
        // fans_number drops from 58 to 57 and the follows table is left empty.
        click(shop.findViewById(R.id.followBtn));
        assertEquals("已取消关注", toast());
        assertEquals("关注TA", text(shop, R.id.followBtn));
        assertEquals("57", server.state().user("1002").getString("fans_number"));
        assertTrue(server.state().table("follows").isEmpty());

        // The second tap follows again and brings the count back to 58, so each tap flips the
        // state and moves the count by one.
        click(shop.findViewById(R.id.followBtn));
        assertEquals("关注成功", toast());
        assertEquals("已关注", text(shop, R.id.followBtn));
        assertEquals("58", server.state().user("1002").getString("fans_number"));
    }

    @Test
    public void userShopRefusesAMissingUserAndSelfFollow() throws Exception {
        login("13800000001", "123456");
        // An unknown uid gives the not-found toast; the returned activity is not used.
        userShop("9999");
        assertEquals("抱歉，您指定的用户空间不存在", toast());

        UserShopActivity mine = userShop("1001");
        assertNotNull(findText(root(mine), "我的店铺"));
        // On one's own shop the follow button refuses instead of calling a follow.
        click(mine.findViewById(R.id.followBtn));
        assertEquals("不能关注自己", toast());
    }

    @Test
    public void shopTopIsPaidFromTheBalance() throws Exception {
        login("13800000003", "qwerty1");
        UserShopActivity poor = userShop("1003");
        // The third account's balance cannot cover the fee that the refusal toast names as 10.
        click(findText(root(poor), "店铺置顶"));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
        assertEquals("余额不足，推荐需要10元", toast());

        // Logging in again switches the session mid-test, so the second shop opens as the first
        // account.
        login("13800000001", "123456");
        UserShopActivity mine = userShop("1001");
        click(findText(root(mine), "店铺置顶"));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
        assertEquals("推荐成功", toast());
        // 15.50 is what the first account holds after the 10 fee is taken; after paying, the
        // screen moves on to the shop list.
        assertEquals("15.50", server.state().user("1001").getString("balance"));
        assertEquals(ShopListActivity.class.getName(), nextStarted(mine));
    }

    @Test
    public void adminFreezesAUserAndClearsTheAvatar() throws Exception {
        login("10000000001", "root0001");
        // The admin token comes from the server's own login of its first admin and is handed to
        // NetUtils, which the admin calls on this screen need.
        NetUtils.getInstance(app).setAdminToken(server.state().adminLogin(server.state().admins.get(0)));
        // A face URL is set first so that clearing it later shows a change to the empty string.
        server.state().user("1002").put("face", "http://img.example/a.png");
        UserShopActivity shop = userShop("1002");
        // For an admin, a long press on the avatar opens the penalty dialog; confirming it sets
        // status "2", shows the frozen group title and adds a darkRoom row for 1002.
        shop.findViewById(R.id.userAvatar).performLongClick();
        Dialog crime = ShadowDialog.getLatestDialog();
        click(crime.findViewById(R.id.positive));
        assertEquals("处理成功", toast());
        assertEquals("封号冻结", text(shop, R.id.groupTitle));
        assertEquals("2", server.state().user("1002").getString("status"));
        assertNotNull(State.find(server.state().table("darkRoom"), "uid", "1002"));

        // A second long press reopens the dialog; its clearAvatar button empties the face field
        // instead of freezing again.
        shop.findViewById(R.id.userAvatar).performLongClick();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.clearAvatar));
        assertEquals("头像已清除", toast());
        assertEquals("", server.state().user("1002").getString("face"));
    }

    @Test
    public void shopListShowsFollowsAndRecommendsAfterPaying() throws Exception {
        login("13800000001", "123456");
        ShopListActivity list = start(ShopListActivity.class);
        View root = root(list);
        assertNotNull(findText(root, "UID: 1002"));
        ViewPager pager = list.findViewById(R.id.shopListPager);
        // Page 2 lists 1003 but not 1006, and the logged-in 1001 only after paying through the
        // recommend dialog.
        pager.setCurrentItem(2);
        settle();
        assertNotNull(findText(root, "UID: 1003"));
        assertNull(findText(root, "UID: 1006"));
        assertNull(findText(root, "UID: 1001"));

        click(findText(root, "推 荐"));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
        assertEquals("推荐成功", toast());
        assertNotNull(findText(root, "UID: 1001"));
        // After a successful payment the pay dialog must also be dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        pager.setCurrentItem(0);
        settle();
        // The label is climbed up to the row that is a direct child of the ListView, because
        // performItemClick takes that row view; the click must start the shop page for 1002.
        View row = findText(root, "UID: 1002");
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        ((ListView) row.getParent()).performItemClick(row, 0, 0);
        assertEquals("1002", shadowOf(list).getNextStartedActivity().getStringExtra("touid"));
    }
}
