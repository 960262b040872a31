/*
 * Robolectric tests cover reward groups and private messages: creating groups, sharing a task into
 * a group, searching, listing members, joining, leaving, toggling the owner's switches and
 * exchanging messages. Screens get their extras from intent, which reads its arguments as key and
 * value pairs, and results are checked both on screen and in the chatGroups, chatGroupMembers,
 * chatGroupShares and pms tables. Most setting tests use the seeded group with teamID 1. The user
 * set by login decides what the shared controls do: groupAction joins for an outsider and exits
 * for a member, and only the owner's screen offers 解散群聊.
 */
package com.telsalia.bull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.telsalia.bull.activity.chat.GroupCreateFragment;
import com.telsalia.bull.activity.chat.GroupMemberActivity;
import com.telsalia.bull.activity.chat.GroupSearchActivity;
import com.telsalia.bull.activity.chat.GroupSettingActivity;
import com.telsalia.bull.activity.chat.MsgListActivity;
import com.telsalia.bull.activity.chat.MsgUserActivity;
import com.telsalia.bull.activity.chatgroup.GroupListActivity;
import com.telsalia.bull.server.State;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** CH7 (reward groups) and CH8 (private messages). */
@Config(qualifiers = "h2400dp")
public class GroupPmTest extends AppTest {

    /**
     * Reads extras in pairs as key, value, key, value; a trailing key without a value is dropped
     * because the loop needs i + 1 in range. For example ("mode", "select", "share", json) gives
     * two extras.
     */
    private static Intent intent(Class<?> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i + 1 < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return intent;
    }

    /**
     * Live chatGroups rows; the seeded group is at index 0.
     */
    private List<JSONObject> groups() {
        return server.state().table("chatGroups");
    }

    @Test
    public void groupIsCreatedOnceFreeThenPaid() throws Exception {
        login("13800000001", "123456");
        GroupListActivity list = start(GroupListActivity.class);
        View root = list.getWindow().getDecorView();
        assertNotNull(findText(root, "牛帮官方悬赏群"));

        ((ViewPager) list.findViewById(R.id.storePager)).setCurrentItem(3);
        settle();
        // Moving storePager to index 3, the create page, tells user 1001 that one group can be
        // created free.
        assertEquals("您可以免费创建一个群！", toast());
        View create = null;
        // create stays null if no GroupCreateFragment is attached.
        for (Fragment fragment : list.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GroupCreateFragment) create = fragment.getView();
        }
        ((EditText) create.findViewById(R.id.title)).setText("小明的任务群");
        ((EditText) create.findViewById(R.id.text)).setText("每天分享好任务");
        // Create asks for confirmation first; the group is only made after the positive button.
        click(create.findViewById(R.id.btnCreate));
        click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.positiveButton));
        assertEquals("创建成功！", toast());
        // The new group is owned by 1001 and appears in the list on the same screen without a
        // restart.
        assertEquals("1001", State.find(groups(), "tname", "小明的任务群").getString("owner"));
        assertNotNull(findText(root, "小明的任务群"));

        ((EditText) create.findViewById(R.id.title)).setText("第二个群");
        // The second create takes the paid path: the dialog states the 100 yuan price, and with
        // too little balance nothing is made, leaving the seeded group and the first one.
        click(create.findViewById(R.id.btnCreate));
        assertNotNull(findText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "您的免费建群名额已用完\n\n本次建群需支付100元"));
        click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.positiveButton));
        assertEquals("余额不足，建群需要100元", toast());
        assertEquals(2, groups().size());
    }

    @Test
    public void taskIsSharedToMyGroup() throws Exception {
        login("13800000002", "abcdef");
        // Select mode with a share extra holding the task as JSON turns a tap on a group into a
        // forward of task "101".
        GroupListActivity mine = start(GroupListActivity.class,
                intent(GroupListActivity.class, "mode", "select", "share", "{\"tid\":\"101\",\"uid\":\"1002\"}"));
        ListView groupList = mine.findViewById(R.id.groupList);
        // performItemClick runs the ListView's item listener with the first child at position 0.
        groupList.performItemClick(groupList.getChildAt(0), 0, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming finishes the screen and records the forward in chatGroupShares.
        click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("转发成功", toast());
        assertTrue(mine.isFinishing());
        assertEquals("101", server.state().table("chatGroupShares").get(0).getString("task_id"));
    }

    @Test
    public void groupSearchAndMembers() throws Exception {
        login("13800000001", "123456");
        GroupSearchActivity search = start(GroupSearchActivity.class);
        ((EditText) search.findViewById(R.id.searchText)).setText("官方");
        click(search.findViewById(R.id.searchBtn));
        assertNotNull(findText(search.getWindow().getDecorView(), "牛帮官方悬赏群"));

        // Member list for group 1 shows its count in the title: 群成员(2).
        GroupMemberActivity members = start(GroupMemberActivity.class, intent(GroupMemberActivity.class, "teamID", "1"));
        assertNotNull(findText(members.getWindow().getDecorView(), "群成员(2)"));
    }

    /**
     * A switch counts as on when its drawable was created from bbs_block_open, the resource id
     * Robolectric records for drawables loaded from resources.
     */
    private static boolean on(Activity screen, int switchId) {
        return shadowOf(((ImageView) screen.findViewById(switchId)).getDrawable()).getCreatedFromResId() == R.drawable.bbs_block_open;
    }

    private GroupSettingActivity groupSetting() {
        return start(GroupSettingActivity.class, intent(GroupSettingActivity.class, "teamID", "1"));
    }

    @Test
    public void groupSettingOpensFromTheGroupList() throws Exception {
        login("13800000002", "abcdef");
        GroupListActivity list = start(GroupListActivity.class);
        // Without select mode the groups sit in the first fragment, and a tap opens the group's
        // settings instead of forwarding.
        ListView groupList = list.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.groupList);
        groupList.performItemClick(groupList.getChildAt(0), 0, 0);
        GroupSettingActivity setting = follow(list, GroupSettingActivity.class);
        View root = setting.getWindow().getDecorView();
        assertNotNull(findText(root, "牛帮官方悬赏群"));
        assertNotNull(findText(root, "官方发布的悬赏任务"));
        assertNotNull(findText(root, "群ID：1"));
        // Group 1 has 2 members; member 1002 sees 退出群聊, with the ad switch on and the mute and
        // join switches off.
        assertNotNull(findText(root, "2人"));
        assertNotNull(findText(root, "管理员一"));
        assertNotNull(findText(root, "阿花工作室"));
        assertNotNull(findText(root, "退出群聊"));
        assertTrue(on(setting, R.id.adSwitch));
        assertFalse(on(setting, R.id.muteSwitch));
        assertFalse(on(setting, R.id.joinSwitch));
    }

    @Test
    public void outsiderJoinsTheGroup() throws Exception {
        login("13800000001", "123456");
        GroupSettingActivity setting = groupSetting();
        // For outsider 1001 groupAction joins: a chatGroupMembers row is added, the count rises
        // from 2 to 3 and the button turns to 退出群聊.
        click(setting.findViewById(R.id.groupAction));
        assertEquals("加群成功", toast());
        assertNotNull(State.find(server.state().table("chatGroupMembers"), "uid", "1001"));
        assertNotNull(findText(setting.getWindow().getDecorView(), "3人"));
        assertNotNull(findText(setting.getWindow().getDecorView(), "退出群聊"));
    }

    @Test
    public void memberExitsTheGroup() throws Exception {
        login("13800000002", "abcdef");
        GroupSettingActivity setting = groupSetting();
        // For member 1002 the same button leaves: the row is removed, the count drops to 1 and the
        // button offers 加入群聊.
        click(setting.findViewById(R.id.groupAction));
        assertEquals("已退出该群", toast());
        assertNull(State.find(server.state().table("chatGroupMembers"), "uid", "1002"));
        assertNotNull(findText(setting.getWindow().getDecorView(), "1人"));
        assertNotNull(findText(setting.getWindow().getDecorView(), "加入群聊"));
    }

    @Test
    public void ownerTogglesTheThreeSwitches() throws Exception {
        login("10000000001", "root0001");
        GroupSettingActivity setting = groupSetting();
        // The owner's screen shows 解散群聊 in place of exit.
        assertNotNull(findText(setting.getWindow().getDecorView(), "解散群聊"));
        click(setting.findViewById(R.id.muteSwitch));
        click(setting.findViewById(R.id.adSwitch));
        click(setting.findViewById(R.id.joinSwitch));
        JSONObject group = groups().get(0);
        // Each click flips one flag: mute on the member row of uid 1004, ad_limit to "0" and
        // verify to "1" on the group row, and each icon follows its flag.
        assertEquals("1", State.find(server.state().table("chatGroupMembers"), "uid", "1004").getString("mute"));
        assertEquals("0", group.getString("ad_limit"));
        assertEquals("1", group.getString("verify"));
        assertTrue(on(setting, R.id.muteSwitch));
        assertFalse(on(setting, R.id.adSwitch));
        assertTrue(on(setting, R.id.joinSwitch));
    }

    @Test
    public void privateMessagesListAndConversation() throws Exception {
        login("13800000001", "123456");
        // The list shows the conversation with 1002 and its latest message.
        MsgListActivity list = start(MsgListActivity.class);
        View root = list.getWindow().getDecorView();
        assertNotNull(findText(root, "UID: 1002"));
        assertNotNull(findText(root, "您好，您的任务已审核通过"));

        MsgUserActivity chat = start(MsgUserActivity.class,
                intent(MsgUserActivity.class, "touid", "1002", "tousername", "阿花工作室"));
        assertNotNull(findText(chat.getWindow().getDecorView(), "您好，您的任务已审核通过"));
        // Opening the conversation marks the seeded message read, so isnew becomes "0".
        assertEquals("0", server.state().table("pms").get(0).getString("isnew"));
        ((EditText) chat.findViewById(R.id.sendBox)).setText("谢谢");
        click(chat.findViewById(R.id.sendBtn));
        assertEquals("操作成功", toast());
        // Sending appends a second pms row addressed to 1002 with the typed text.
        JSONObject sent = server.state().table("pms").get(1);
        assertEquals("1002", sent.getString("msgtoid"));
        assertEquals("谢谢", sent.getString("message"));
    }
}
