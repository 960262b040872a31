/*
 * Tests chat through two channels. The app under test runs as member 1001 with a chat token kept
 * in NetUtils, while other users act by posting straight to the server with tokens made by chatAs.
 * Results are checked on screen and in the server's chat tables (chatMessages, chatApplies,
 * chatFriends, chatBlacklist, files). Messages sent behind the app's back show up only after the
 * main looper is idled 11 seconds, so those tests idle before settling.
 */
package com.telsalia.bull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telsalia.bull.activity.chat.BlackListActivity;
import com.telsalia.bull.activity.chat.ChatActivity;
import com.telsalia.bull.activity.chat.FriendApplyActivity;
import com.telsalia.bull.activity.chatuser.ChatEntryActivity;
import com.telsalia.bull.activity.chatuser.FriendSettingActivity;
import com.telsalia.bull.activity.main.MainActivity;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.server.State;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** CH1 to CH6: chat sign-in, the chat home, a conversation, friend requests, friend settings, the blacklist. */
@Config(qualifiers = "h2400dp")
public class ChatTest extends AppTest {

    /** Signs in to chat as the app does after threeSign: the token the server issued is kept. */
    private String chatAs(String uid) {
        // Puts a fresh random token straight into the server's token map, skipping the sign-in
        // route, so any uid can act. Each call makes a new token.
        String token = UUID.randomUUID().toString();
        server.state().chatTokens.put(token, uid);
        return token;
    }

    private void myChat(String phone, String password) throws Exception {
        String uid = login(phone, password).getUid();
        // The app's own chat requests then go out as this member.
        NetUtils.getInstance(app).setChatToken(chatAs(uid));
    }

    /** Another user's chat request, straight to the server. */
    private JSONObject chatCall(String token, String path, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        // Arguments come in key, value pairs. An odd trailing key has no value and is dropped.
        for (int i = 0; i + 1 < form.length; i += 2) body.add(form[i], form[i + 1]);
        Request request = new Request.Builder().url(server.url() + "/" + path).header("chat-token", token).post(body.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Only the "data" object is returned, which is null when the answer has none.
            return JSON.parseObject(response.body().string()).getJSONObject("data");
        }
    }

    private List<JSONObject> table(String key) {
        return server.state().table(key);
    }

    private static Intent intent(Class<?> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // Same pairing rule as chatCall: string extras only.
        for (int i = 0; i + 1 < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return intent;
    }

    @Test
    public void signInShowsAndUpdatesTheUnreadBadge() throws Exception {
        login("13800000001", "123456");
        MainActivity main = start(MainActivity.class);
        // MainActivity signs in to chat on its own at start, with no token from the test. The
        // badge starts at the seeded unread count.
        assertNotNull(NetUtils.getChatToken());
        TextView badge = main.findViewById(R.id.unreadNumber);
        assertEquals("1", badge.getText().toString());

        chatCall(chatAs("1002"), "chat/user/sendMsg", "to_account", "1001", "content", "再发一条", "msg_type", "text");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        settle();
        // One more message from 1002 and an 11 s idle take the badge from 1 to 2.
        assertEquals("2", badge.getText().toString());
    }

    @Test
    public void signInNeedsTheMembersOwnToken() throws Exception {
        // Asks to sign in as 1002 with a token the server never issued. Status 2003 comes back
        // with no token.
        JSONObject other = chatCall("none", "api/login/threeSign", "white_platform_code", "niubang", "account", "1002");
        assertEquals(2003, other.getIntValue("result_status"));
        assertNull(other.getString("token"));
    }

    @Test
    public void chatHomeListsSessionsFriendsAndDiscover() throws Exception {
        login("13800000001", "123456");
        MainActivity main = start(MainActivity.class);
        click(main.findViewById(R.id.menuCenter));
        ChatEntryActivity entry = follow(main, ChatEntryActivity.class);
        View root = entry.getWindow().getDecorView();
        assertNotNull(findText(root, "阿花工作室"));
        assertNotNull(findText(root, "收到，今天审核"));
        // a pull past the last conversation asks for page 2, which has none
        ListView sessions = entry.findViewById(R.id.sessionList);
        pullUp((View) sessions.getParent());
        // Still the single seeded conversation, so the failed page-2 load added no row.
        assertEquals(1, rows(sessions));

        click(entry.findViewById(R.id.address));
        // The contacts tab shows one friend, and paging past it adds none.
        assertNotNull(findText(root, "好友(1)"));
        ListView friends = entry.findViewById(R.id.friendList);
        pullUp((View) friends.getParent());
        assertEquals(1, rows(friends));
        click(entry.findViewById(R.id.discover));
        click(entry.findViewById(R.id.moments));
        // Moments under discover only answers with the "in development" toast.
        assertEquals("功能开发中...", toast());
    }

    @Test
    public void messageSentIsWhatTheOtherUserReads() throws Exception {
        myChat("13800000001", "123456");
        ChatActivity chat = start(ChatActivity.class, intent(ChatActivity.class, "uid", "1002", "nickname", "阿花工作室"));
        View root = chat.getWindow().getDecorView();
        assertNotNull(findText(root, "阿花工作室"));
        assertNotNull(findText(root, "你好，任务已提交"));
        assertNotNull(findText(root, "收到，今天审核"));
        // more than an hour after the message before it: the row shows its time
        assertNotNull(findText(root, "04-01 12:30"));

        ((EditText) chat.findViewById(R.id.imEdit)).setText("明天再做一个");
        click(chat.findViewById(R.id.sendBtn));
        // Read as 1002: sources 1 with sources_id 1001 is the talk with 1001, and order 2 puts the
        // newest first, so index 0 is the message just sent.
        JSONObject theirs = chatCall(chatAs("1002"), "chat/user/getMsgPageList", "sources", "1", "sources_id", "1001", "order", "2");
        JSONObject newest = theirs.getJSONArray("msg_list").getJSONObject(0);
        assertEquals("明天再做一个", newest.getString("content"));
        assertEquals("1001", newest.getString("account"));
    }

    @Test
    public void taskMessageFromAUserWithNoFaceShowsItsTask() throws Exception {
        // Both messages are sent before 1001 opens the chat, so they arrive in its first page: a
        // task message pointing at task 109, and a red-packet one.
        chatCall(chatAs("1002"), "chat/user/sendMsg", "to_account", "1001", "content", "任务", "msg_type", "task", "msg_extend", "109");
        chatCall(chatAs("1002"), "chat/user/sendMsg", "to_account", "1001", "content", "红包", "msg_type", "packet", "msg_extend", "1");
        myChat("13800000001", "123456");
        ChatActivity chat = start(ChatActivity.class, intent(ChatActivity.class, "uid", "1002", "nickname", "阿花工作室"));
        ListView list = chat.findViewById(R.id.msgList);
        View taskRow = findText(chat.getWindow().getDecorView(), "任务ID: 109");
        while (taskRow.getParent() != list) taskRow = (View) taskRow.getParent();
        // the task row, recycled for each other message, keeps no task tip
        int task = list.getPositionForView(taskRow);
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            // Rebinds every other message into the task row's view, as ListView recycling would.
            // The adapter must reset or hide the tip each time.
            TextView tips = list.getAdapter().getView(i, taskRow, list).findViewById(R.id.msgTips);
            if (i != task) assertFalse(tips.getVisibility() == View.VISIBLE && tips.getText().toString().startsWith("任务ID"));
        }
    }

    @Test
    public void messageToANonFriendAsksForAFriendRequest() throws Exception {
        myChat("13800000001", "123456");
        ChatActivity chat = start(ChatActivity.class, intent(ChatActivity.class, "uid", "1003"));
        ((EditText) chat.findViewById(R.id.imEdit)).setText("你好");
        click(chat.findViewById(R.id.sendBtn));
        // 1003 is not a friend, so sending is refused and the app opens FriendSettingActivity in
        // apply mode.
        assertEquals("对方还不是你的好友，请先申请添加好友！", toast());
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(FriendSettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("apply", next.getStringExtra("mode"));
        // Still only the two seeded messages: nothing was stored.
        assertEquals(2, table("chatMessages").size());
    }

    @Test
    public void acceptedRequestMakesBothFriends() throws Exception {
        myChat("13800000001", "123456");
        FriendApplyActivity applies = start(FriendApplyActivity.class);
        View root = applies.getWindow().getDecorView();
        assertNotNull(findText(root, "我是新手，加个好友"));
        click(findText(root, "接受"));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        assertNotNull(findText(root, "已添加"));
        assertEquals("1", table("chatApplies").get(0).getString("status"));
        // Seen from 1003's side, the applicant now counts 1001 as a friend.
        assertEquals("1", chatCall(chatAs("1003"), "chat/user/applySearch", "to_uid", "1001").getJSONObject("user").getString("is_friend"));
    }

    @Test
    public void rejectedRequestAddsNoFriend() throws Exception {
        myChat("13800000001", "123456");
        FriendSettingActivity setting = start(FriendSettingActivity.class,
                intent(FriendSettingActivity.class, "mode", "audit", "uid", "1003", "applyID", "1"));
        click(setting.findViewById(R.id.applyBtn));
        assertEquals("已拒绝申请", toast());
        assertTrue(setting.isFinishing());
        assertEquals("2", table("chatApplies").get(0).getString("status"));
        // The rejection leaves the friends table at its two seeded rows.
        assertEquals(2, table("chatFriends").size());
    }

    @Test
    public void searchedUserGetsAFriendRequest() throws Exception {
        myChat("13800000001", "123456");
        // Search result for 1004 with the app code: not a friend, so the request box shows with a
        // default greeting.
        FriendSettingActivity setting = start(FriendSettingActivity.class, intent(FriendSettingActivity.class, "uid", "1004", "appcode", "niubang"));
        assertEquals("管理员一", ((TextView) setting.findViewById(R.id.nickName)).getText().toString());
        assertEquals(View.VISIBLE, setting.findViewById(R.id.applyBox).getVisibility());
        assertEquals("我是小明", ((EditText) setting.findViewById(R.id.msgVerify)).getText().toString());

        ((EditText) setting.findViewById(R.id.msgVerify)).setText("");
        click(setting.findViewById(R.id.applyBtn));
        // An empty greeting is stopped on the field and no request is sent.
        assertEquals("验证信息不能为空", ((EditText) setting.findViewById(R.id.msgVerify)).getError().toString());

        ((EditText) setting.findViewById(R.id.msgVerify)).setText("一起做任务");
        click(setting.findViewById(R.id.applyBtn));
        assertEquals("申请成功，请耐心等待审核！", toast());
        // Index 1 follows the seeded request from 1003.
        JSONObject sent = table("chatApplies").get(1);
        assertEquals("1004", sent.getString("to_uid"));
        assertEquals("一起做任务", sent.getString("content"));
    }

    @Test
    public void friendIsBlockedAndDeleted() throws Exception {
        myChat("13800000001", "123456");
        FriendSettingActivity setting = start(FriendSettingActivity.class, intent(FriendSettingActivity.class, "uid", "1002"));
        assertEquals(View.VISIBLE, setting.findViewById(R.id.settingBox).getVisibility());
        click(setting.findViewById(R.id.blackText));
        assertEquals("已屏蔽", ((TextView) setting.findViewById(R.id.blackText)).getText().toString());
        // Blocking writes a blacklist row from 1001 to 1002 on the server.
        assertEquals("1002", State.find(table("chatBlacklist"), "uid", "1001").getString("to_uid"));

        click(setting.findViewById(R.id.delete));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(setting.isFinishing());
        // Deleting the friend removes every friendship row, leaving the table empty.
        assertTrue(table("chatFriends").isEmpty());
    }

    @Test
    public void blacklistListsBlockedUsers() throws Exception {
        myChat("13800000001", "123456");
        BlackListActivity empty = start(BlackListActivity.class);
        assertNull(findText(empty.getWindow().getDecorView(), "UID: 1003"));

        // Sent with the member's own token, so the block is 1001's own. A new BlackListActivity is
        // started to load it.
        chatCall(NetUtils.getChatToken(), "chat/user/addBlacklist", "to_uid", "1003");
        BlackListActivity black = start(BlackListActivity.class);
        View root = black.getWindow().getDecorView();
        assertNotNull(findText(root, "黑名单(1)"));
        assertFalse(black.isFinishing());
        assertNotNull(findText(root, "UID: 1003"));
        // a pull past the last row asks for page 2, which has none
        pullUp(black.findViewById(R.id.swipeRefresh));
        assertEquals(1, rows(black.findViewById(R.id.blackList)));
    }

    /** The list's data rows, without its header and footer views. */
    private static int rows(ListView list) {
        // Unlike AssetsTest.rows, this counts through the ListView itself rather than its adapter.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void heldVoiceIsUploadedSentAndPlaysOnTap() throws Exception {
        myChat("13800000001", "123456");
        // Both permissions are granted up front so the hold gesture records instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChatActivity chat = start(ChatActivity.class, intent(ChatActivity.class, "uid", "1002"));
        View record = chat.findViewById(R.id.imRecord);
        // the microphone is the device's part: a short recording where the recorder writes
        byte[] voice = "#!AMR\n voice".getBytes();
        Files.write(new File(chat.getCacheDir(), "record.amr").toPath(), voice);

        touch(record, MotionEvent.ACTION_DOWN, 50);
        record.performLongClick();
        // Dragging 200 px above the button arms cancel, and lifting there drops the recording. No
        // file is uploaded and the message count stays at the two seeded ones.
        touch(record, MotionEvent.ACTION_MOVE, -200);
        assertEquals("手指松开，取消发送", ((TextView) chat.findViewById(R.id.recordTips)).getText().toString());
        touch(record, MotionEvent.ACTION_UP, -200);
        settle();
        assertTrue(table("files").isEmpty());
        assertEquals(2, table("chatMessages").size());

        touch(record, MotionEvent.ACTION_DOWN, 50);
        record.performLongClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.recordTimeBox).getVisibility());
        // 3 seconds of looper time set the recorded length. Lifting on the button sends it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        touch(record, MotionEvent.ACTION_UP, 50);
        settle();
        JSONObject file = table("files").get(0);
        assertEquals("audio/amr", file.getString("type"));
        try (Response stored = new OkHttpClient().newCall(new Request.Builder().url(server.url() + "/member/user/file?id=" + file.getString("attachment_id")).build()).execute()) {
            // The uploaded file must hold exactly the bytes the recording left.
            assertEquals(new String(voice), stored.body().string());
        }
        JSONObject sent = table("chatMessages").get(2);
        assertEquals("audio", sent.getString("msg_type"));
        assertEquals(file.getString("href"), sent.getString("content"));
        // The audio message carries the file's href as content and its length in seconds as
        // extend.
        assertEquals("3", sent.getString("msg_extend"));

        List<MediaPlayer> players = new ArrayList<>();
        // Gives the shadow player 3000 ms of media for any source so it can prepare and play. The
        // create listener captures each player the app makes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The tappable voice bubble is two parents above its length label.
        click((View) findText(chat.getWindow().getDecorView(), "3''").getParent().getParent());
        assertTrue(players.get(0).isPlaying());
        assertEquals(DataSource.toDataSource(file.getString("href")), shadowOf(players.get(0)).getDataSource());
        chat.finish();
        // Finishing the chat releases the player, so its state is END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void messageAfterClearingShowsInTheOpenChat() throws Exception {
        login("13800000001", "123456");
        MainActivity main = start(MainActivity.class);
        click(main.findViewById(R.id.menuCenter));
        ChatEntryActivity entry = follow(main, ChatEntryActivity.class);
        // Clearing the conversations on the chat home must not stop later messages reaching a chat
        // opened afterwards.
        click(findText(entry.getWindow().getDecorView(), "清空"));
        ChatActivity chat = start(ChatActivity.class, intent(ChatActivity.class, "uid", "1002"));

        chatCall(chatAs("1002"), "chat/user/sendMsg", "to_account", "1001", "content", "清空后的第一条", "msg_type", "text");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        settle();
        // After the 11 s idle, the message sent after clearing shows in the already open chat.
        assertNotNull(findText(chat.getWindow().getDecorView(), "清空后的第一条"));
    }
}
