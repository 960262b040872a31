/*
 * Exercises the WeChat paths with no WeChat client installed, where the login button and the share
 * sheet report it missing. The fromWeChat helper builds the response intents WeChat would send, so
 * WXEntryActivity and WXPayEntryActivity can be started directly. An auth response with state bind
 * links WeChat to the logged-in account, and the same response with state login later signs that
 * account back in; a denied auth shows a failure and starts nothing. Share and mini-program
 * responses just close the entry screen, and pay responses set the static ShareSDK.isPay flag,
 * which the test resets.
 */
package com.telsalia.bull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.telsalia.bull.activity.app.SettingActivity;
import com.telsalia.bull.activity.app.ShareToolActivity;
import com.telsalia.bull.activity.app.WeChatActivity;
import com.telsalia.bull.activity.chatuser.ChatEntryActivity;
import com.telsalia.bull.activity.main.MainActivity;
import com.telsalia.bull.activity.user.UserLoginActivity;
import com.telsalia.bull.base.ShareSDK;
import com.telsalia.bull.wxapi.WXEntryActivity;
import com.telsalia.bull.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** AU4, IN3, WX1-WX4: WeChat login and share (no WeChat app here) and the two callback screens. */
public class WeChatJobsTest extends AppTest {

    /** The intent WeChat sends back to the app's callback activity, carrying the response. */
    private <T extends Activity> T fromWeChat(Class<T> type, BaseResp resp) {
        // toBundle writes the response's fields into the bundle. The extras below name
        // com.tencent.mm as the sending package and the response's type as the command type, and
        // the checksum extra is built from the same sdk value and package name.
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        int sdk = 0x28000000;
        Intent intent = new Intent(app, type).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, sdk, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", resp.getType());
        return start(type, intent);
    }

    @Test
    public void weChatLoginButtonSaysWeChatIsNotInstalled() {
        UserLoginActivity login = start(UserLoginActivity.class);
        click(login.findViewById(R.id.btnWeChat));
        assertEquals("未安装微信", toast());
        // Without WeChat, the login button only shows a toast and closes the login screen.
        assertTrue(login.isFinishing());
    }

    @Test
    @Config(qualifiers = "h2400dp")
    public void authResponseBindsThenSignsInByWeChat() throws Exception {
        // A fixed device id is stored before anything else runs, so every run presents the same
        // device to the sign-in below.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        login("13800000003", "qwerty1");
        start(MainActivity.class);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wxcode1";
        // The state value picks the flow: bind here, and login later in the same test.
        resp.state = "bind";
        WXEntryActivity entry = fromWeChat(WXEntryActivity.class, resp);
        assertTrue(entry.isFinishing());
        // The entry screen only passes the auth code on to WeChatActivity and finishes.
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals("wxcode1", next.getStringExtra("code"));
        WeChatActivity weChat = start(WeChatActivity.class, next);
        assertEquals("微信绑定", AccountJobsTest.text(weChat, R.id.actionName).getText().toString());
        // no WeChat client here, but sign-in authorises the device's WeChat identity
        click(weChat.findViewById(R.id.weChatLogin));
        assertEquals("绑定成功", toast());
        assertTrue(weChat.isFinishing());
        // After binding, the account's wechat_unionid on the server is no longer empty.
        assertFalse(server.state().user("1003").getString("wechat_unionid").isEmpty());
        MainActivity main = start(MainActivity.class);
        View root = main.getWindow().getDecorView();
        assertNotNull(findText(root, "应用商店"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.sliderPager).getVisibility());

        // With the stored profile cleared, the same response with state login must sign user 1003
        // back in.
        app.clearUserProfile();
        resp.state = "login";
        weChat = start(WeChatActivity.class, shadowOf(fromWeChat(WXEntryActivity.class, resp)).getNextStartedActivity());
        click(weChat.findViewById(R.id.weChatLogin));
        assertEquals("欢迎回来", toast());
        assertEquals("1003", app.getUserProfile().getVariables().getMember_uid());
        click(main.findViewById(R.id.menuUser));
        // Once signed in, the user tab shows no login prompt, the settings screen offers logging
        // out, and the centre menu opens the chat entry.
        assertNull(findText(root, "登录/注册"));
        SettingActivity setting = start(SettingActivity.class, new Intent(app, SettingActivity.class).putExtra("mode", "setting"));
        assertNotNull(findText(setting.findViewById(R.id.settingBox), "退出登录"));
        click(main.findViewById(R.id.menuCenter));
        follow(main, ChatEntryActivity.class);

        // The same response with an auth-denied code is reported as a failure and leads to no
        // other screen.
        resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        entry = fromWeChat(WXEntryActivity.class, resp);
        assertEquals("授权失败", toast());
        assertNull(nextStarted(entry));
    }

    @Test
    public void shareAndMiniProgramResponsesJustClose() {
        SendMessageToWX.Resp share = new SendMessageToWX.Resp();
        share.errCode = BaseResp.ErrCode.ERR_OK;
        assertTrue(fromWeChat(WXEntryActivity.class, share).isFinishing());
        assertEquals("分享完成", toast());

        WXLaunchMiniProgram.Resp mini = new WXLaunchMiniProgram.Resp();
        // A mini-program response that carries an extra message still only closes the entry
        // screen.
        mini.extMsg = "back";
        WXEntryActivity entry = fromWeChat(WXEntryActivity.class, mini);
        assertTrue(entry.isFinishing());
        assertNull(nextStarted(entry));
    }

    @Test
    public void payResponseIsToldAndMarked() {
        PayResp cancel = new PayResp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        fromWeChat(WXPayEntryActivity.class, cancel);
        assertEquals("支付取消", toast());
        // A cancelled payment leaves ShareSDK.isPay false, and a successful one sets it to true.
        assertFalse(ShareSDK.isPay);

        PayResp ok = new PayResp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        fromWeChat(WXPayEntryActivity.class, ok);
        assertEquals("支付成功", toast());
        assertTrue(ShareSDK.isPay);
        // isPay is static and outlives this test, so it is set back to false for the tests that
        // follow.
        ShareSDK.isPay = false;
    }

    @Test
    public void inviteShareSheetCancelsWithoutWeChat() {
        Intent intent = new Intent(app, ShareToolActivity.class).putExtra("title", "牛帮")
                .putExtra("desc", "邀请你加入").putExtra("url", "http://www.taskhub.example/register?p_id=1001");
        ShareToolActivity sheet = start(ShareToolActivity.class, intent);
        click(sheet.findViewById(R.id.weChat));
        assertEquals("未安装微信", toast());
        assertTrue(sheet.isFinishing());
        // The sheet closes with RESULT_CANCELED, the result that the packet hall reports as not
        // shared.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sheet).getResultCode());
    }
}
