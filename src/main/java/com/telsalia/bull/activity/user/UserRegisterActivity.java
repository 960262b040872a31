/*
 * Runs the phone-number registration screen. A button click first checks the agreement box, then
 * attemptRegister validates the fields locally, and only then does registerTask post the form. A
 * successful response stores the member data and the token, may start a WeChat bind, and closes
 * the screen. The finish override adds a slide-out animation to every close, including the one
 * after registration.
 */
package com.telsalia.bull.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.base.ShareSDK;
import com.telsalia.bull.base.Tools;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.SlantBackground;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户注册
 */
public class UserRegisterActivity extends AppCompatActivity implements View.OnClickListener {

    private final String quDao = "0";
    private EditText username;
    private EditText password;
    private EditText passwordConfirm;
    private EditText code;
    private EditText inviteCode;
    private CheckBox regRule;
    private LinearLayout codeBox;
    private LinearLayout ruleBox;
    private ProgressBar registerProgress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ImmersionBar sets up the status bar and navigation bar.
        setContentView(R.layout.activity_user_register);
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.appStyleColor)
                .navigationBarColor(R.color.appBackground)
                .init();

        ShareSDK.register(this);

        LinearLayout slantBackground = findViewById(R.id.slantBackground);
        // The slant background is built from fixed left/right values and the app's style and
        // background colours.
        slantBackground.setBackground(SlantBackground.builder()
                .left(61)
                .right(25)
                .topColor(ContextCompat.getColor(this, R.color.appStyleColor))
                .bottomColor(ContextCompat.getColor(this, R.color.appBackground))
                .build());

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setStyle("white", "");
        toolbar.setTitle("用户注册");
        toolbar.setMenuText("登 录");
        // The menu item switches to the login screen and passes whatever is typed in the username
        // field as the "username" extra. This screen then closes, so back navigation does not
        // return to it.
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int position) {
                Intent intent = new Intent(UserRegisterActivity.this, UserLoginActivity.class);
                intent.putExtra("username", username.getText().toString());
                startActivity(intent);
                finish();
            }
        });

        registerProgress = findViewById(R.id.registerProgress);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        passwordConfirm = findViewById(R.id.passwordConfirm);
        code = findViewById(R.id.code);
        codeBox = findViewById(R.id.codeBox);
        // The verification-code and rule containers start hidden, but the code field and the
        // regRule checkbox are still read later.
        codeBox.setVisibility(View.GONE);
        ruleBox = findViewById(R.id.ruleBox);
        ruleBox.setVisibility(View.GONE);
        regRule = findViewById(R.id.regRule);
        // The invite code is read from the field with id field1.
        inviteCode = findViewById(R.id.field1);
        TextView btnRegister = findViewById(R.id.btnRegister);
        TextView regRuleUrlA = findViewById(R.id.regRuleUrlA);
        TextView regRuleUrlB = findViewById(R.id.regRuleUrlB);
        btnRegister.setOnClickListener(this);
        regRuleUrlA.setOnClickListener(this);
        regRuleUrlB.setOnClickListener(this);
    }


    /**
     * 注册
     * @param username 用户名
     * @param password 密码
     * @param passwordConfirm 确认密码
     */
    private void registerTask(final String username, final String password, final String passwordConfirm) {

        // Form keys the server expects: the username is sent as "phone", and the device id is sent
        // as "oaid".
        Map<String, String> map = new HashMap<>();
        map.put("phone", username);
        map.put("password", password);
        map.put("password_confirm", passwordConfirm);
        map.put("oaid", Function.getDeviceId(this)); // 广告标识符

        // p_id is always sent, even when empty. verify_code is added only when the code field has
        // text.
        map.put("p_id", inviteCode.getText().toString()); // 邀请码
        if (code != null && !code.getText().toString().isEmpty()) {
            map.put("verify_code", code.getText().toString());
        }

        NetUtils.post("https://task.app.example/member/login/register", map, new NetUtils.onDisposeListener() {

            @Override
            public void onSuccess(String result) {
                MemberData data = JSON.parseObject(result, MemberData.class);
                // Only code 200 counts as success. On success the progress bar is not hidden
                // because the activity finishes right away.
                if (data.getCode() == 200) {
                    ((MyApplication) getApplication()).setMemberData(data.getData());
                    NetUtils.getInstance(UserRegisterActivity.this).setAppToken(data.getData().getToken());
                    // 未绑定
                    if(data.getData().getWechat_unionid() == null || data.getData().getWechat_unionid().isEmpty()){
                        ShareSDK.weChatLogin(UserRegisterActivity.this, "bind");
                    }else{
                        Dialog.toast(UserRegisterActivity.this, "注册成功");
                    }
                    finish();
                } else {
                    showProgress(false);
                    NetError.showError(UserRegisterActivity.this, data.getCode(), data.getMsg());
                }
            }

            @Override
            public void onFailure(int errorCode) {
                showProgress(false);
                NetError.showError(UserRegisterActivity.this, errorCode);
            }

            @Override
            public void onBefore(String body){
                // Runs before the request: it hides the soft keyboard and shows the progress bar.
                // Both the failure path and the non-200 path hide the progress bar again.
                Tools.hideInput(UserRegisterActivity.this);
                showProgress(true);
            }

        });
    }


    /**
     * 注册表单验证
     */
    private void attemptRegister() {

        // Reset errors.
        username.setError(null);
        password.setError(null);
        passwordConfirm.setError(null);
        code.setError(null);

        // Checks run from the bottom field up, and each failure overwrites focusView, so the
        // topmost invalid field gets focus. For example, mismatched passwords plus an empty
        // username focus the username field.
        boolean cancel = false;
        View focusView = null;

        // Store values at the time of the register attempt.
        String usernameStr = username.getText().toString();
        String passwordStr = password.getText().toString();
        String passwordConfirmStr = passwordConfirm.getText().toString();

        // 检查两次密码不一样
        if (!passwordStr.equals(passwordConfirmStr)) {
            passwordConfirm.setError("两次输入的密码不一样");
            focusView = passwordConfirm;
            cancel = true;
        }

        // This runs after the mismatch check, so for an empty or short confirmation its message
        // replaces the mismatch message.
        if (TextUtils.isEmpty(passwordConfirmStr)) {
            passwordConfirm.setError("密码不能为空");
            focusView = passwordConfirm;
            cancel = true;
        } else if (verifyTooShort(passwordConfirmStr)) {
            passwordConfirm.setError("密码长度需大于等于6位");
            focusView = passwordConfirm;
            cancel = true;
        }

        // 检查密码
        if (TextUtils.isEmpty(passwordStr)) {
            password.setError("密码不能为空");
            focusView = password;
            cancel = true;
        } else if (verifyTooShort(passwordStr)) {
            password.setError("密码长度需大于等于6位");
            focusView = password;
            cancel = true;
        }

        // 检查用户名
        if (TextUtils.isEmpty(usernameStr)) {
            username.setError("用户名不能为空");
            focusView = username;
            cancel = true;
        } else if (!usernameStr.startsWith("1") || usernameStr.length() != 11){
            username.setError("请输入1开头的11位手机号");
            focusView = username;
            cancel = true;
        }

        // Nothing is sent while any error is set; only a fully valid form reaches registerTask.
        if (cancel) {
            focusView.requestFocus();
        } else {
            registerTask(usernameStr, passwordStr, passwordConfirmStr);
        }
    }


    private boolean verifyEmail(String email){

        return email.contains("@");
    }


    private boolean verifyTooShort(String password){

        // A password of exactly 6 characters is accepted; 5 is rejected.
        return password.length() < 6;
    }


    /**
     * Shows or hides the progress bar.
     */
    private void showProgress(boolean show) {
        registerProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            case R.id.btnRegister:
                // The agreement checkbox must be ticked before any validation runs; otherwise only
                // a toast is shown.
                if (regRule.isChecked()) {
                    attemptRegister();
                } else {
                    Dialog.toast(this, "请阅读用户协议，隐私政策并勾选！");
                }
                break;
            case R.id.regRuleUrlA:
                // Opens an in-app browser page for the user agreement (regRuleUrlA) or the privacy
                // policy (regRuleUrlB).
                Jump.browser(this, "用户协议", "common.Agreement", null);
                break;
            case R.id.regRuleUrlB:
                Jump.browser(this, "隐私政策", "common.Privacy", null);
                break;
        }
    }


    @Override
    public void finish() {
        super.finish();
        // The transition is applied after super.finish so that every close of this screen slides
        // out to the right.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

}
