/*
 * Drives the account screens end to end against the test server held in `server`: logging in,
 * registering, resetting a forgotten password by SMS code, and logging out. Each test types into
 * fields by view id and clicks the screen's button. It then checks four things: the toast, the
 * error set on a field, whether the screen is finishing, and the rows in the server's state. The
 * last test logs in once and then checks that logout clears the member data, the profile, the
 * cookie jar and the saved token together.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.telsalia.bull.activity.app.SettingActivity;
import com.telsalia.bull.activity.app.SmsVerifyActivity;
import com.telsalia.bull.activity.main.MainActivity;
import com.telsalia.bull.activity.main.UserFragmentCenter;
import com.telsalia.bull.activity.user.UserLoginActivity;
import com.telsalia.bull.activity.user.UserProfileActivity;
import com.telsalia.bull.activity.user.UserRegisterActivity;
import com.telsalia.bull.base.CookieStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import okhttp3.HttpUrl;

/** AU1, AU2, AU3, AU7: log in, register, reset the password by SMS, log out; one login for old and new screens. */
public class AccountJobsTest extends AppTest {

    /**
     * Replaces the whole content of the field, so a later call on the same id overwrites rather
     * than appends; the view must be an EditText or the cast throws.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Turns the field's error into a String, or null when none is set, so tests can compare it
     * with assertEquals and assertNull directly.
     */
    static String error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /**
     * The TextView return type makes findViewById infer that type, so a view of another type
     * throws ClassCastException.
     */
    static TextView text(Activity a, int id) {
        return a.findViewById(id);
    }

    /**
     * Starts a new login screen on every call, so each attempt begins from empty fields; the
     * screen is returned so the caller can check whether it finished or shows a field error.
     */
    private UserLoginActivity logIn(String phone, String password) {
        UserLoginActivity login = start(UserLoginActivity.class);
        type(login, R.id.username, phone);
        type(login, R.id.password, password);
        click(login.findViewById(R.id.btnLogin));
        return login;
    }

    /**
     * The user menu is clicked first so the tab's fragments exist, and then only one level of
     * child fragments under each top-level fragment is searched; if the user centre is not found
     * there, the test fails with an AssertionError.
     */
    private static View centre(MainActivity main) {
        click(main.findViewById(R.id.menuUser));
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child instanceof UserFragmentCenter) return child.getView();
            }
        }
        throw new AssertionError("no user centre");
    }

    @Test
    public void loginWithRightPasswordShowsTheUserOnTheMineTab() {
        // A correct password finishes the login screen, and a main screen started afterwards shows
        // that member's name and uid on the user centre.
        UserLoginActivity login = logIn("13800000001", "123456");
        assertTrue(login.isFinishing());
        assertEquals("登录成功", toast());
        View centre = centre(start(MainActivity.class));
        assertEquals("小明", ((TextView) centre.findViewById(R.id.realName)).getText().toString());
        assertEquals("1001", ((TextView) centre.findViewById(R.id.uid)).getText().toString());
    }

    @Test
    public void loginRefusesWrongPasswordAndEmptyField() {
        // A wrong password keeps the screen open, puts the message on the password field rather
        // than in a toast, and leaves the app with no member data.
        UserLoginActivity login = logIn("13800000001", "1234567");
        assertFalse(login.isFinishing());
        assertEquals("密码错误", error(login, R.id.password));
        assertNull(app.getMemberData());

        // A second logIn starts a fresh screen, so the empty-password check runs on new fields;
        // the empty token map shows that neither attempt got a token from the server.
        login = logIn("13800000001", "");
        assertEquals("密码不能为空", error(login, R.id.password));
        assertTrue(server.state().tokens.isEmpty());
    }

    @Test
    public void registerMakesTheAccountAndLogsIn() {
        UserRegisterActivity reg = start(UserRegisterActivity.class);
        type(reg, R.id.username, "13900000001");
        type(reg, R.id.password, "secret1");
        type(reg, R.id.passwordConfirm, "secret1");
        type(reg, R.id.field1, "1002");
        // The first click is made with the rule box unchecked: it is refused by toast and no
        // server row exists for the phone.
        click(reg.findViewById(R.id.btnRegister));
        assertEquals("请阅读用户协议，隐私政策并勾选！", toast());
        assertNull(server.state().userByPhone("13900000001"));

        ((CheckBox) reg.findViewById(R.id.regRule)).setChecked(true);
        // After ticking the box, the same filled form registers: field1 becomes the new row's
        // p_id, and the app's member uid equals the uid the server gave the row.
        click(reg.findViewById(R.id.btnRegister));
        JSONObject made = server.state().userByPhone("13900000001");
        assertEquals("1002", made.getString("p_id"));
        assertEquals(made.getString("uid"), app.getMemberData().getUid());
        assertTrue(reg.isFinishing());
        // no WeChat binding yet: the bind step hands to WeChat, which is not installed here
        assertEquals("未安装微信", toast());
    }

    @Test
    public void registerRefusesAPhoneAlreadyRegistered() {
        UserRegisterActivity reg = start(UserRegisterActivity.class);
        type(reg, R.id.username, "13800000002");
        type(reg, R.id.password, "secret1");
        type(reg, R.id.passwordConfirm, "secret1");
        ((CheckBox) reg.findViewById(R.id.regRule)).setChecked(true);
        // The phone is already in the server's users, so registration is refused by toast, the
        // screen stays open and no member is set.
        click(reg.findViewById(R.id.btnRegister));
        assertEquals("该手机号已注册", toast());
        assertFalse(reg.isFinishing());
        assertNull(app.getMemberData());
    }

    @Test
    public void forgottenPasswordIsResetBySmsCode() {
        UserLoginActivity login = start(UserLoginActivity.class);
        click(login.findViewById(R.id.btnForget));
        // The SMS screen is the one the login screen started through its forget button, which is
        // what lets its result be delivered back to the login screen below.
        SmsVerifyActivity sms = follow(login, SmsVerifyActivity.class);
        type(sms, R.id.mobile, "13800000003");
        click(sms.findViewById(R.id.sendCode));
        assertEquals("验证码已发送", toast());
        // The code just sent is read from the first row of the server's smsCodes table.
        String code = server.state().table("smsCodes").get(0).getString("code");

        // Picks a wrong code that always differs from the real one: 111111 when the real code is
        // 000000, otherwise 000000.
        type(sms, R.id.code, code.equals("000000") ? "111111" : "000000");
        type(sms, R.id.password, "newpass1");
        click(sms.findViewById(R.id.positive));
        // The wrong-code message is set on the password field, not on the code field.
        assertEquals("验证码错误", error(sms, R.id.password));

        // Only the code is retyped; the password field still holds the new password from the
        // failed try.
        type(sms, R.id.code, code);
        click(sms.findViewById(R.id.positive));
        assertTrue(sms.isFinishing());
        // The reset is stored on user 1003, the account whose phone was entered.
        assertEquals("newpass1", server.state().user("1003").getString("password"));

        // back on the login screen the phone is filled in, and the new password logs in
        shadowOf(login).receiveResult(new Intent(login, SmsVerifyActivity.class),
                shadowOf(sms).getResultCode(), shadowOf(sms).getResultIntent());
        // Delivering the SMS screen's result code and intent to the login screen fills in the
        // phone.
        assertEquals("13800000003", ((EditText) login.findViewById(R.id.username)).getText().toString());
        type(login, R.id.password, "newpass1");
        click(login.findViewById(R.id.btnLogin));
        // Logging in with the new password sets the member uid to 1003, the account reset above.
        assertEquals("1003", app.getMemberData().getUid());
    }

    @Test
    public void oneLoginServesOldScreensAndLogoutClearsItEverywhere() {
        // Logging in stores at least one cookie for the server's URL in the shared CookieStore,
        // which the end of the test checks is cleared.
        logIn("13800000002", "abcdef");
        HttpUrl url = HttpUrl.get(server.url());
        assertFalse(CookieStore.getInstance(app).getCookieStore().get(url).isEmpty());

        // an older screen sees the same user
        UserProfileActivity profile = start(UserProfileActivity.class);
        // The profile screen shows the logged-in member's uid and phone and starts no other
        // screen, so it does not ask for a login.
        assertEquals("1002", text(profile, R.id.uid).getText().toString());
        assertEquals("13800000002", text(profile, R.id.phoneNumber).getText().toString());
        assertNull(nextStarted(profile));

        // The settings screen is opened in "setting" mode through an explicit intent extra.
        SettingActivity setting = start(SettingActivity.class, new Intent(app, SettingActivity.class).putExtra("mode", "setting"));
        // The logout row is located by its label, and the click goes to the view two levels above
        // the label rather than to the label itself.
        View exit = findText(setting.findViewById(R.id.settingBox), "退出登录");
        click((View) exit.getParent().getParent());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog's positive button logs out and starts the main screen.
        click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("退出成功！", toast());
        assertEquals(MainActivity.class.getName(), nextStarted(setting));

        // All four stores are checked after logout: member data, user profile, the cookies for the
        // server URL, and the token in the token_Prefs preferences.
        assertNull(app.getMemberData());
        assertNull(app.getUserProfile());
        assertTrue(CookieStore.getInstance(app).getCookieStore().get(url).isEmpty());
        assertNull(app.getSharedPreferences("token_Prefs", 0).getString("token", null));
        // the older screens now ask for a login
        assertEquals(UserLoginActivity.class.getName(), nextStarted(start(UserProfileActivity.class)));
    }
}
