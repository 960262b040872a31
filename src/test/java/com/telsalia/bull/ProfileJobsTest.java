/*
 * Checks the settings, profile, service, banned-user, level, invitee and reward screens against
 * the test server. It mixes view checks, server.state() rows and direct HTTP reads of stored
 * files. The list helpers build row views straight from a list's adapter, so rows need not be laid
 * out on screen. They also count items without headers or footers. fillDialog fills and confirms
 * the two-field form used for both the Alipay and ID binding. showsBitmap polls until Picasso,
 * working off the main looper, has set a bitmap. The typing and error helpers come from
 * AccountJobsTest. The avatar test passes results between two activities by hand, as the system
 * would.
 */
package com.telsalia.bull;

import static com.telsalia.bull.AccountJobsTest.error;
import static com.telsalia.bull.AccountJobsTest.text;
import static com.telsalia.bull.AccountJobsTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telsalia.bull.activity.account.AssetsActivity;
import com.telsalia.bull.activity.account.DetailActivity;
import com.alibaba.fastjson.JSONObject;
import com.telsalia.bull.activity.app.AboutActivity;
import com.telsalia.bull.activity.app.ImageSelectActivity;
import com.telsalia.bull.activity.app.ServiceActivity;
import com.telsalia.bull.activity.app.SettingActivity;
import com.telsalia.bull.activity.app.SmsVerifyActivity;
import com.telsalia.bull.activity.taskdisplay.TaskListActivity;
import com.telsalia.bull.activity.taskexamine.ExamineViewActivity;
import com.telsalia.bull.activity.user.DarkRoomActivity;
import com.telsalia.bull.activity.user.UserFromActivity;
import com.telsalia.bull.activity.user.UserGroupActivity;
import com.telsalia.bull.activity.user.UserLoginActivity;
import com.telsalia.bull.activity.user.UserNewActivity;
import com.telsalia.bull.activity.user.UserProfileActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** SE1, SE2 (Alipay, real-name ID, avatar upload), SE4, SE9, SE10, SE11, AU6, IN6, IN8, IN9: settings, profile, service, banned users, levels, invitees, rewards. */
@Config(qualifiers = "h2400dp")
public class ProfileJobsTest extends AppTest {

    /**
     * A fresh row view is built for the adapter position. On a list with headers, position 0 is
     * the first header, so callers pass adapter positions, not item indexes.
     */
    private static String row(ListView list, int position, int id) {
        ListAdapter adapter = list.getAdapter();
        return ((TextView) adapter.getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static int count(ListView list) {
        // Headers and footers, such as the not-found tip, are subtracted so that 0 means no real
        // rows; a list with one footer and no items has count 1 but gives 0.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static AlertDialog fillDialog(String name, String number) {
        // The latest AlertDialog is used, so calling it twice in a row fills whichever dialog is
        // shown at that moment, as the ID test does after a refused number.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.dialogName)).setText(name);
        ((TextView) dialog.findViewById(R.id.dialogNumber)).setText(number);
        click(dialog.findViewById(R.id.positive));
        return dialog;
    }

    @Test
    public void settingsListFollowTheLogin() {
        // The "setting" mode builds the settings list; logged out it shows the not-logged-in entry
        // and no logout entry.
        SettingActivity setting = start(SettingActivity.class, new Intent(app, SettingActivity.class).putExtra("mode", "setting"));
        View box = setting.findViewById(R.id.settingBox);
        assertNotNull(findText(box, "未登录"));
        assertNull(findText(box, "退出登录"));
        // The label's grandparent is the clickable row; opening the profile while logged out must
        // send the user to login.
        click((View) findText(box, "个人资料").getParent().getParent());
        assertEquals(UserLoginActivity.class.getName(), nextStarted(setting));
    }

    @Test
    public void profileBindsAlipayAndRealNameId() throws Exception {
        login("13800000001", "123456");
        UserProfileActivity profile = start(UserProfileActivity.class);
        click(profile.findViewById(R.id.aliPayBox));
        // Binding Alipay stores the entered name as the user's realname and shows the account
        // number on the profile.
        fillDialog("王小明", "wxm@example.com");
        assertEquals("支付宝绑定成功", toast());
        assertEquals("wxm@example.com", text(profile, R.id.payNumber).getText().toString());
        assertEquals("王小明", server.state().user("1001").getString("realname"));

        click(profile.findViewById(R.id.idCardBox));
        // A five-digit ID number is refused by format, and a valid 18-character one is then
        // accepted on the same form.
        fillDialog("王小明", "12345");
        assertEquals("身份证号码格式不正确", toast());
        fillDialog("王小明", "11010119900307001X");
        assertEquals("实名认证成功", toast());
        assertEquals("11010119900307001X", text(profile, R.id.cardNumber).getText().toString());
    }

    @Test
    public void avatarIsUploadedAndSet() throws Exception {
        // Without a login the image picker finishes at once and starts the login screen.
        ImageSelectActivity guest = start(ImageSelectActivity.class);
        assertTrue(guest.isFinishing());
        assertEquals(UserLoginActivity.class.getName(), nextStarted(guest));

        login("13800000001", "123456");
        UserProfileActivity profile = start(UserProfileActivity.class);
        click(profile.findViewById(R.id.avatarBox));
        // The intent the profile sends is reused to start the picker, and later to return its
        // result to the profile.
        Intent select = shadowOf(profile).getNextStartedActivity();
        ImageSelectActivity image = start(ImageSelectActivity.class, select);
        click(image.findViewById(R.id.btnPick));
        File photo = new File(app.getCacheDir(), "me.png");
        // An 8x8 PNG is written into the cache directory so the returned file Uri points at real
        // bytes.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(image).receiveResult(shadowOf(image).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        settle();
        assertTrue(image.isFinishing());
        // The upload is saved as the first files row with mode "avatar". The bytes fetched back
        // from the file endpoint must equal the written PNG, so the image was sent unchanged.
        JSONObject file = server.state().table("files").get(0);
        assertEquals("avatar", file.getString("mode"));
        try (Response stored = new OkHttpClient().newCall(new Request.Builder()
                .url(server.url() + "/member/user/file?id=" + file.getString("attachment_id")).build()).execute()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), stored.body().bytes());
        }

        // The picker's result intent is handed to the profile, which then sets the user's face to
        // the stored file's path and loads it into the avatar view.
        shadowOf(profile).receiveResult(select, Activity.RESULT_OK, shadowOf(image).getResultIntent());
        settle();
        assertEquals("头像更新成功", toast());
        assertEquals(file.getString("path"), server.state().user("1001").getString("face"));
        assertTrue(showsBitmap(profile.findViewById(R.id.userAvatar)));

        TaskListActivity tasks = start(TaskListActivity.class);
        ListView hall = tasks.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.taskList);
        // The task hall row for the named task must also load a bitmap avatar, found by its
        // title's index among the rows.
        assertTrue(showsBitmap(hall.getChildAt(TaskHallTest.titles(hall).indexOf("电商平台新人下单")).findViewById(R.id.avatar)));
    }

    /** Waits for Picasso (its own threads) to put a loaded picture into the view. */
    private static boolean showsBitmap(ImageView view) throws InterruptedException {
        // At most 100 rounds of settle plus a 10 ms sleep, so at least about a second of sleeping;
        // it returns false if no bitmap has arrived by then.
        for (int i = 0; i < 100 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            settle();
            Thread.sleep(10);
        }
        return view.getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void phoneIsChangedBySmsCode() throws Exception {
        login("13800000003", "qwerty1");
        SmsVerifyActivity sms = start(SmsVerifyActivity.class, new Intent(app, SmsVerifyActivity.class).putExtra("mode", "update"));
        type(sms, R.id.mobile, "13800000001");
        click(sms.findViewById(R.id.sendCode));
        // A number already bound to another account is refused before any code is sent.
        assertEquals("该手机号已绑定其它账号", toast());

        type(sms, R.id.mobile, "13700000005");
        click(sms.findViewById(R.id.sendCode));
        // The code is read from the first smsCodes row on the server, as the user would read it
        // from the message.
        type(sms, R.id.code, server.state().table("smsCodes").get(0).getString("code"));
        click(sms.findViewById(R.id.positive));
        assertEquals("手机号绑定成功", toast());
        // The new phone is returned to the caller in the "phone" extra and saved on the server.
        assertEquals("13700000005", shadowOf(sms).getResultIntent().getStringExtra("phone"));
        assertEquals("13700000005", server.state().user("1003").getString("phone"));
    }

    @Test
    public void customerServiceListsTheContacts() {
        ServiceActivity service = start(ServiceActivity.class);
        RecyclerView list = service.findViewById(R.id.serviceRecycle);
        assertEquals(3, list.getAdapter().getItemCount());
        assertNotNull(findText(list, "充值提现"));
    }

    @Test
    public void aboutShowsTheBusinessContact() {
        // The "about" mode of SettingActivity lists the about entries; its business row leads to
        // AboutActivity, showing the WeChat contact.
        SettingActivity about = start(SettingActivity.class, new Intent(app, SettingActivity.class).putExtra("mode", "about"));
        click((View) findText(about.findViewById(R.id.settingBox), "商务合作").getParent().getParent());
        AboutActivity business = follow(about, AboutActivity.class);
        assertEquals("bull_business", text(business, R.id.aboutWeChat).getText().toString());
    }

    @Test
    public void darkRoomListsAndSearchesBannedUsers() {
        DarkRoomActivity dark = start(DarkRoomActivity.class);
        ListView list = dark.findViewById(R.id.darkList);
        // One banned user is seeded; searching 1001, who is not banned, leaves no rows, and an
        // empty search sets a field error instead of searching.
        assertEquals(1, count(list));
        assertEquals("封禁原因：多次提交虚假截图", row(list, 0, R.id.reason));

        type(dark, R.id.searchText, "1001");
        click(dark.findViewById(R.id.btnSearch));
        assertEquals(0, count(list));
        type(dark, R.id.searchText, "");
        click(dark.findViewById(R.id.btnSearch));
        assertEquals("请输入用户ID", error(dark, R.id.searchText));
    }

    @Test
    public void darkRoomSearchShowsTheRowOrTheTip() {
        DarkRoomActivity dark = start(DarkRoomActivity.class);
        ListView list = dark.findViewById(R.id.darkList);
        type(dark, R.id.searchText, "1001");
        click(dark.findViewById(R.id.btnSearch));
        // The last adapter item is the footer view itself, so after the next search the same
        // object shows whether the tip is still there.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertNotNull(findText(footer, "该用户不在小黑屋"));
        type(dark, R.id.searchText, "1006");
        click(dark.findViewById(R.id.btnSearch));
        assertEquals(1, count(list));
        assertNull(findText(footer, "该用户不在小黑屋"));
    }

    @Test
    public void reputationLevelsMarkTheOnesAboveMine() throws Exception {
        login("13800000001", "123456");
        UserGroupActivity groups = start(UserGroupActivity.class);
        ListView list = groups.findViewById(R.id.groupList);
        assertEquals(3, count(list));
        // Rows 1 and 2 carry different button texts depending on how the level compares with the
        // user's own.
        assertEquals("开始赚钱", row(list, 1, R.id.groupUp));
        assertEquals("提升等级", row(list, 2, R.id.groupUp));
    }

    @Test
    public void inviteesAreListedAndSearched() throws Exception {
        login("13800000001", "123456");
        UserFromActivity from = start(UserFromActivity.class);
        ListView list = from.findViewById(R.id.fromList);
        // Two invitees are listed; a search for 1004, not among them, leaves no rows and shows the
        // footer tip, and a search for 1002 finds one row.
        assertEquals(2, count(list));
        assertEquals("用户1003", row(list, 0, R.id.nickname));

        type(from, R.id.searchText, "1004");
        click(from.findViewById(R.id.btnSearch));
        assertEquals(0, count(list));
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertNotNull(findText(footer, "没有找到该用户"));
        type(from, R.id.searchText, "1002");
        click(from.findViewById(R.id.btnSearch));
        assertEquals(1, count(list));
        assertEquals("阿花工作室", row(list, 0, R.id.nickname));
        assertNull(findText(footer, "没有找到该用户"));
    }

    @Test
    public void inviteesNeedALogin() {
        UserFromActivity from = start(UserFromActivity.class);
        // Without a login the invitee screen finishes and starts login.
        assertTrue(from.isFinishing());
        assertEquals(UserLoginActivity.class.getName(), nextStarted(from));
    }

    @Test
    public void firstTaskPassedMakesItsRewardDrawable() throws Exception {
        login("13800000002", "abcdef");   // the merchant passes 1001's submission (seed log 1)
        ExamineViewActivity review = start(ExamineViewActivity.class,
                new Intent(app, ExamineViewActivity.class).putExtra("tid", "104"));
        // The merchant passes seed log 1 for 1001, and the first-task reward becomes claimable.
        click(review.findViewById(R.id.auditYes));
        TaskPostTest.confirm();
        assertEquals("审核完成", toast());

        login("13800000001", "123456");
        UserNewActivity news = start(UserNewActivity.class);
        ListView list = news.findViewById(R.id.newTaskList);
        assertEquals(3, count(list));
        // Item 0 leads to the assets screen; item 1 claims the 0.5 reward, which is in the 30.00
        // balance and listed as an activity reward in the details log.
        list.performItemClick(null, 0, 0);
        assertEquals(AssetsActivity.class.getName(), nextStarted(news));
        list.performItemClick(null, 1, 1);
        settle();
        assertEquals("领取成功，获得0.5元", toast());
        assertEquals("30.00", server.state().user("1001").getString("balance"));
        ListView details = start(DetailActivity.class).findViewById(R.id.logList);
        assertNotNull(findText(details, "活动奖励"));
    }

    @Test
    public void inviterIsBoundByCode() throws Exception {
        login("10000000001", "root0001");
        UserNewActivity news = start(UserNewActivity.class);
        TextView bind = news.findViewById(R.id.bindButton);
        assertEquals("请确认", bind.getText().toString());
        click(bind);
        // An empty code sets a field error. Binding code 1001 sets the logged-in account's p_id
        // (user 1004) and turns the button into a contact button.
        assertEquals("邀请码不能为空", error(news, R.id.code));

        type(news, R.id.code, "1001");
        click(bind);
        assertEquals("绑定成功", toast());
        assertEquals("1001", server.state().user("1004").getString("p_id"));
        assertEquals("（ID: 1001）", text(news, R.id.masterText).getText().toString());
        assertEquals("联系TA", bind.getText().toString());
    }
}
