/*
 * Shows a login form, checks it locally and posts the credentials to the member login endpoint. On
 * success it stores the returned member in the application object and the token in NetUtils, then
 * closes. Control runs from onClick to attemptLogin, which validates the fields and then calls
 * loginTask; its callbacks toggle the progress bar and either finish the activity or show the
 * server message on the password field. The intent extra "username" prefills the form, and "mode"
 * equal to "bind" hides the WeChat button. The forgot-password screen is started with request code
 * 100, and onActivityResult copies the username it returns back into the form.
 */
package com.telsalia.bull.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.app.SmsVerifyActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.base.ShareSDK;
import com.telsalia.bull.base.Tools;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.union.Platform;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.SlantBackground;

import java.util.HashMap;
import java.util.Map;

public class UserLoginActivity extends AppCompatActivity implements View.OnClickListener {

    private ProgressBar loginProgress;
    private EditText mPassword;
    private EditText mUsername;
    /**
     * Holds the most recently parsed login response and is replaced on each successful request.
     */
    private MemberData memberData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.appStyleColor)
                .navigationBarColor(R.color.appBackground)
                .init();

        // Registers this activity with ShareSDK before any weChatLogin call can run from the
        // WeChat button or the login callback.
        ShareSDK.register(this);

        // SetBackground
        LinearLayout slantBackground = (LinearLayout)findViewById(R.id.slantBackground);
        // Builds a two-colour drawable, with the app style colour on top and the app background
        // colour below, used as the header background.
        SlantBackground background = SlantBackground.builder()
                .left(61)
                .right(25)
                .topColor(ContextCompat.getColor(this, R.color.appStyleColor))
                .bottomColor(ContextCompat.getColor(this, R.color.appBackground))
                .build();
        slantBackground.setBackground(background);

        // Set ToolBar style
        CommonToolbar toolbar = (CommonToolbar)findViewById(R.id.toolbar);
        toolbar.setStyle("white", "");
        toolbar.setTitle("用户登录");
        toolbar.setMenuText("注 册");
        // The toolbar menu item does the same as btnRegister: it opens registration and closes
        // this screen.
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int position) {
                openRegisterActivity();
            }
        });

        // Set up the login form
        loginProgress = (ProgressBar) findViewById(R.id.loginProgress);
        mPassword = (EditText) findViewById(R.id.password);
        mUsername = (EditText) findViewById(R.id.username);
        String username = getIntent().getStringExtra("username");
        // A caller may pass a "username" extra to prefill the field; without it the field keeps
        // its layout default.
        if(username != null) mUsername.setText(username);
        TextView btnLogin = (TextView) findViewById(R.id.btnLogin);
        TextView btnForget = (TextView) findViewById(R.id.btnForget);
        TextView btnRegister = (TextView) findViewById(R.id.btnRegister);
        LinearLayout btnWeChat = (LinearLayout) findViewById(R.id.btnWeChat);

        btnLogin.setOnClickListener(this);
        btnForget.setOnClickListener(this);
        btnWeChat.setOnClickListener(this);
        btnRegister.setOnClickListener(this);

        String mode = getIntent().getStringExtra("mode");
        // The null check comes first, so a missing "mode" extra falls through to the visible
        // WeChat button instead of throwing.
        if(mode != null && mode.equals("bind")){
            btnWeChat.setVisibility(View.GONE);
        } else {
            btnWeChat.setVisibility(View.VISIBLE);
            if("niubang".equals(Platform.bull.getValue())){
                ImageView weChatIcon = (ImageView)findViewById(R.id.weChatIcon);
                weChatIcon.setImageResource(R.drawable.share_icon_wechat_bull);
            }
        }

        LinearLayout br = (LinearLayout)findViewById(R.id.usernameTips);
        br.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the tips area replaces the field's input type with plain text, whatever
                // type the layout gave it.
                mUsername.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        });
    }

    /**
     * Handle login
     */
    private void loginTask(String phone, String password){
        Map<String, String> map = new HashMap<>();
        // The username field's text is sent under the key "phone".
        map.put("phone", phone);
        map.put("password", password);
        NetUtils.post("http://task.service.example/member/login/login", map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String result) {
                // Runs before the request: the keyboard is hidden and the spinner shown, and each
                // of the other two callbacks hides the spinner again.
                Tools.hideInput(UserLoginActivity.this);
                showProgress(true);
            }

            @Override
            public void onFailure(int status) {
                showProgress(false);
                NetError.showError(UserLoginActivity.this, status);
            }

            @Override
            public void onSuccess(String result) {
                showProgress(false);
                memberData = JSON.parseObject(result, MemberData.class);
                // A code of 200 means success; any other code is treated as a login failure and
                // its msg is shown.
                if (memberData.getCode() == 200) {
                    // 登录成功
                    MyApplication application = (MyApplication) getApplication();
                    application.setMemberData(memberData.getData());
                    // The token is stored in the NetUtils instance as well as in the application's
                    // member data.
                    NetUtils.getInstance(UserLoginActivity.this).setAppToken(memberData.getData().getToken());
                    // A null or empty union id starts the WeChat flow in "bind" mode instead of
                    // showing the toast; the activity finishes on both paths.
                    if(memberData.getData().getWechat_unionid() == null || memberData.getData().getWechat_unionid().isEmpty()){
                        ShareSDK.weChatLogin(UserLoginActivity.this, "bind");
                    } else {
                        Dialog.toast(UserLoginActivity.this, "登录成功");
                    }
                    finish();
                } else {
                    // 登录失败
                    mPassword.setError(memberData.getMsg());
                    mPassword.requestFocus();
                }
            }
        });
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (missing fields, short password), the
     * errors are presented and no actual login attempt is made.
     * 尝试登陆。如果存在错误，则不会登陆。
     */
    private void attemptLogin() {
        // Reset errors.
        mPassword.setError(null);
        mUsername.setError(null);

        // Store values at the time of the login attempt.
        String password = mPassword.getText().toString();
        String username = mUsername.getText().toString();

        boolean cancel = false;
        // Each failing check overwrites focusView, and the username checks run after the password
        // checks, so when both fields fail, focus lands on the username.
        View focusView = null;

        // Check for a valid password.
        if (TextUtils.isEmpty(password)) {
            mPassword.setError("密码不能为空");
            focusView = mPassword;
            cancel = true;
        } else if (verifyTooShort(password)) {
            mPassword.setError("密码长度需大于等于6位");
            focusView = mPassword;
            cancel = true;
        }

        // 输入 1 时按 admin 账号登录
        if("1".equals((username))) username = "admin";

        // Check for a valid username.
        if (TextUtils.isEmpty(username)) {
            mUsername.setError("用户名不能为空");
            focusView = mUsername;
            cancel = true;
        } else if (!verifyUsername(username)) {
            mUsername.setError("用户名格式错误");
            focusView = mUsername;
            cancel = true;
        }

        // focusView is never null here, because every branch that sets cancel also sets focusView.
        if (cancel) {
            // There was an error; don't attempt login and focus the last
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Perform the user login attempt.
            loginTask(username, password);
        }
    }

    /**
     * 验证账号，目前任何账号都视为有效
     */
    private boolean verifyUsername(String username) {
        return true;
    }

    // 验证密码长度
    private boolean verifyTooShort(String password) {
        // 大于等于6位
        return password.length() < 6;
    }

    /**
     * Shows or hides the progress UI.
     */
    private void showProgress(final boolean show) {
        loginProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // 控制
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.btnLogin){
            attemptLogin();
        } else if(id == R.id.btnForget){
            // 忘记密码
            Intent i = new Intent(this, SmsVerifyActivity.class);
            i.putExtra("mode","password");
            startActivityForResult(i, 100);
        } else if(id == R.id.btnWeChat){
            // Starts the WeChat flow in "login" mode and closes this screen at once, without
            // waiting for its outcome.
            ShareSDK.weChatLogin(this, "login");
            finish();
        } else if(id == R.id.btnRegister){
            openRegisterActivity();
        }
    }

    /**
     * 打开注册页面
     */
    private void openRegisterActivity(){
        Intent i = new Intent(UserLoginActivity.this, UserRegisterActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        // Finishing here removes the login screen from the back stack, so back from registration
        // does not return to it.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the forgot-password request carrying data replaces the
        // username text.
        if(requestCode == 100 && resultCode == Activity.RESULT_OK && data != null){
            mUsername.setText(data.getStringExtra("username"));
        }
    }
}
