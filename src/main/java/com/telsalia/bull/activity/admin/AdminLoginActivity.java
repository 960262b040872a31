/*
 * Collects an admin user name and password, checks that both are filled in, and posts them to the
 * admin login endpoint. onCreate fills in the stored member's phone as the user name, and
 * attemptLogin validates the fields before it calls login. A 200 answer with a non-empty token
 * stores that token in NetUtils, which the other admin screens here check before their requests,
 * and then closes the screen. Any other answer keeps the screen open and puts the server message
 * on the password field.
 */
package com.telsalia.bull.activity.admin;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.NetApi;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.base.Tools;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.view.CommonToolbar;

import java.util.HashMap;
import java.util.Map;

/*
 * 管理员登录：admin/api.login/login，成功后保存管理员令牌（请求头 admin-token）并关闭
 * */
public class AdminLoginActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText mUsername;
    private EditText mPassword;
    private ProgressBar loginProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_login);
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.appStyleColor)
                .navigationBarColor(R.color.whiteColor)
                .init();

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setStyle("white", "");
        toolbar.setTitle("管理员登录");

        mUsername = findViewById(R.id.username);
        mPassword = findViewById(R.id.password);
        loginProgress = findViewById(R.id.loginProgress);
        TextView btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);

        // 管理中心只对管理员手机号显示，默认填入当前会员手机号
        MemberData.MemberBean member = Tools.getMemberData(this);
        if (member != null && member.getPhone() != null) {
            mUsername.setText(member.getPhone());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLogin) {
            attemptLogin();
        }
    }

    // 检查输入后登录
    private void attemptLogin() {
        // Errors from the previous attempt are cleared first, so only the current problem is
        // flagged. The name is trimmed, but the password is sent exactly as typed, spaces
        // included. The name is checked first, so an empty name is the one reported when both
        // fields are empty.
        mUsername.setError(null);
        mPassword.setError(null);
        String username = mUsername.getText().toString().trim();
        String password = mPassword.getText().toString();
        if (TextUtils.isEmpty(username)) {
            mUsername.setError("账号不能为空");
            mUsername.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            mPassword.setError("密码不能为空");
            mPassword.requestFocus();
        } else {
            login(username, password);
        }
    }

    private void login(String username, String password) {
        Map<String, String> map = new HashMap<>();
        map.put("username", username);
        map.put("password", password);
        // onBefore hides the keyboard and shows the progress bar, and both outcome callbacks hide
        // the bar again.
        NetUtils.post(NetApi.ADMIN_LOGIN, map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
                Tools.hideInput(AdminLoginActivity.this);
                loginProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int error) {
                loginProgress.setVisibility(View.GONE);
                NetError.showError(AdminLoginActivity.this, error);
            }

            @Override
            public void onSuccess(String result) {
                loginProgress.setVisibility(View.GONE);
                MemberData data = JSON.parseObject(result, MemberData.class);
                // The checks run in the order each one needs: the null test on the Integer code
                // guards its unboxing in the 200 comparison, and a missing or empty token is
                // treated as a failed login.
                if (data != null && data.getCode() != null && data.getCode() == 200
                        && data.getData() != null && !TextUtils.isEmpty(data.getData().getToken())) {
                    NetUtils.setAdminToken(data.getData().getToken());
                    Dialog.toast(AdminLoginActivity.this, "登录成功");
                    finish();
                } else {
                    // 账号或密码错误等：显示服务器的提示
                    String msg = data == null ? null : data.getMsg();
                    // Falls back to a generic text when the server sent no message.
                    mPassword.setError(TextUtils.isEmpty(msg) ? "登录失败" : msg);
                    mPassword.requestFocus();
                    // A missing answer or code is reported as 0 together with the message.
                    NetError.showError(AdminLoginActivity.this, data == null || data.getCode() == null ? 0 : data.getCode(), msg);
                }
            }
        });
    }
}
