/*
 * Verifies a phone number by SMS code, then either binds it to the logged-in account or resets the
 * account password, depending on the "mode" extra. Taps go through onClick to attemptNext, which
 * checks the fields and then calls sendCodeAction, bindMobileAction or changePassword. A cached
 * user profile must exist before a code is sent; it comes from the application or is fetched by
 * getUserInfo. Binding also needs a uid other than "0". After a code is sent, a Timer thread
 * counts down and posts each second to MyHandler, which updates the send button on the main
 * thread.
 */
package com.telsalia.bull.activity.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.taskdisplay.TaskListActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.ResponseBean;
import com.telsalia.bull.data.UserProfileData;
import com.telsalia.bull.view.CommonToolbar;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class SmsVerifyActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Built together with the activity, so it is bound to the looper of the thread that creates
     * the activity; CountDownTask posts to it from the Timer thread.
     */
    private final MyHandler mHandler = new MyHandler(this);
    private EditText mobile, code, password;
    /**
     * Set only after a successful send; it is cancelled when the count reaches zero, in finish and
     * in onDestroy.
     */
    private Timer mTimer;
    private TextView sendCode;
    private UserProfileData userInfo;
    /**
     * Read from the intent. "password" shows the new-password field and resets the password, any
     * other non-null value binds the number, and null closes the screen.
     */
    private String mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_verify);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar commonToolbar = findViewById(R.id.toolbar);
        commonToolbar.setFitsWindows(true);
        commonToolbar.setStyle("white", "");

        mobile = findViewById(R.id.mobile);
        code = findViewById(R.id.code);
        password = findViewById(R.id.password);

        sendCode = findViewById(R.id.sendCode);
        sendCode.setOnClickListener(this);

        mode = getIntent().getStringExtra("mode");

        // Without a mode the screen cannot tell which flow to run, so it shows a toast and closes.
        if (mode != null) {
            TextView positive = findViewById(R.id.positive);
            positive.setOnClickListener(this);
            // Hidden by default and shown again only in password mode, the only mode where
            // attemptNext checks it.
            password.setVisibility(View.GONE);

            switch (mode) {
                case "update":
                    commonToolbar.setTitle("更换手机号");
                    positive.setText("确认绑定");
                    break;
                case "password":
                    commonToolbar.setTitle("修改账户密码");
                    positive.setText("确认修改");
                    password.setVisibility(View.VISIBLE);
                    break;
                default:
                    commonToolbar.setTitle("绑定手机号");
                    positive.setText("立即绑定");
                    break;
            }

            // Reuses the profile cached by the application and fetches it only if none is cached.
            // Until it arrives, send taps and password changes show a wait toast and fetch it
            // again.
            userInfo = ((MyApplication) getApplication()).getUserProfile();
            if (userInfo == null) getUserInfo();

        } else {
            Toast.makeText(this, "验证模式错误！", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Fills userInfo from the profile endpoint. Nothing is shown on success, so the user has to
     * tap again once it has loaded.
     */
    private void getUserInfo() {
        NetUtils.post("https://app.example/api/mobile/index.php?module=profile&mod=space&do=profile", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int errCode) {
                NetError.showError(SmsVerifyActivity.this, errCode);
            }

            @Override
            public void onSuccess(String response) {
                userInfo = JSON.parseObject(response, UserProfileData.class);
            }
        });
    }

    /**
     * Disables the send button while the request runs, so a second tap cannot send another code;
     * type is the template id posted with the phone.
     */
    private void sendCodeAction(String number, String type) {
        sendCode.setText("发送中...");
        sendCode.setEnabled(false);

        Map<String, String> params = new HashMap<>();
        params.put("phone", number);
        params.put("template", type);

        NetUtils.post("https://app.example/plugin.php?id=yz_api:sms&mode=send", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int errorCode) {
                sendCode.setText("发送验证码");
                sendCode.setEnabled(true);
                NetError.showError(SmsVerifyActivity.this, errorCode);
            }

            @Override
            public void onSuccess(String response) {
                Log.d("tag", "smsVerify: " + response);
                ResponseBean responseBean = JSON.parseObject(response, ResponseBean.class);

                if (responseBean != null) {
                    if (responseBean.getCode().equals("success")) {
                        mTimer = new Timer();
                        // The first tick comes after 1 ms, then one every 1000 ms. The task posts
                        // 60, 59, ... 0, so the button reads "60 S" down to "1 S" and is
                        // re-enabled about a minute later, when 0 arrives.
                        mTimer.schedule(new CountDownTask(60), 1, 1000);
                    } else {
                        // Any other code re-enables the button at once so the user can retry; the
                        // server message is shown in both cases.
                        sendCode.setText("发送验证码");
                        sendCode.setEnabled(true);
                    }
                    Dialog.toast(SmsVerifyActivity.this, responseBean.getMsg());
                }
            }
        });
    }

    /**
     * Binding needs a logged-in user. A missing profile or a uid of "0" sends the user to the
     * login check instead of posting.
     */
    private void bindMobileAction(final String number, String code) {
        if (userInfo == null || userInfo.getVariables().getMember_uid().equals("0")) {
            Jump.loginVerify(this);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("phone", number);
            params.put("code", code);

            NetUtils.post("https://app.example/plugin.php?id=yz_api:sms&mode=bind", params, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                }

                @Override
                public void onFailure(int errorCode) {
                    NetError.showError(SmsVerifyActivity.this, errorCode);
                }

                @Override
                public void onSuccess(String response) {
                    Log.d("tag", "smsVerify: " + response);
                    ResponseBean responseBean = JSON.parseObject(response, ResponseBean.class);

                    if (responseBean != null) {
                        if (responseBean.getCode().equals("success")) {
                            // On success the bound number goes back to the caller as the "phone"
                            // extra with RESULT_OK.
                            Intent intent = new Intent(SmsVerifyActivity.this, TaskListActivity.class);
                            intent.putExtra("phone", number);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                        Dialog.toast(SmsVerifyActivity.this, responseBean.getMsg());
                    }
                }
            });
        }
    }

    private void changePassword(String phone, String code, String password) {
        if (userInfo != null) {
            // Seconds since the epoch: for example, 1234567 ms gives 1234. The same value is sent
            // as dateline, so the posted fields match what was signed.
            long currentTime = Calendar.getInstance().getTimeInMillis() / 1000;
            // Request signature: MD5 of phone, uid, formhash, timestamp and a shared salt
            String sign = Function.getMd5(phone + userInfo.getVariables().getMember_uid() + userInfo.getVariables().getFormhash() + currentTime + "SIGN_SALT_PLACEHOLDER");

            // uid and formhash come from the cached profile, which is why this path needs userInfo
            // and otherwise asks the user to wait.
            FormBody requestBody = new FormBody.Builder()
                    .add("phone", phone)
                    .add("seccode", code)
                    .add("password", password)
                    .add("uid", userInfo.getVariables().getMember_uid())
                    .add("dateline", currentTime + "")
                    .add("formhash", userInfo.getVariables().getFormhash())
                    .add("sign", sign)
                    .build();

            Request request = new Request.Builder()
                    .url("https://app.example/plugin.php?id=yz_api:sms&mode=pass")
                    .post(requestBody)
                    .build();

            // Sent through onRequest with a hand-built request, because the body carries the
            // signature fields.
            NetUtils.onRequest(request, new NetUtils.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(SmsVerifyActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Call call, String response) throws IOException {
                    Log.d("tag", "onSuccess: " + response);
                    ResponseBean responseBean = JSON.parseObject(response, ResponseBean.class);

                    if (responseBean != null) {
                        if (responseBean.getCode().equals("success")) {
                            Dialog.toast(SmsVerifyActivity.this, responseBean.getMsg());
                            setResult(RESULT_OK, new Intent().putExtra("username", phone)); // 登录页填入账号
                            finish();
                        } else {
                            // A failed reset puts the server message as an error on the
                            // new-password field and focuses it.
                            SmsVerifyActivity.this.password.setError(responseBean.getMsg());
                            SmsVerifyActivity.this.password.requestFocus();
                        }
                    }
                }
            });

        } else {
            Toast.makeText(this, "正在初始化，请稍候！", Toast.LENGTH_SHORT).show();
            getUserInfo();
        }
    }

    /**
     * Clears old errors, then checks the fields from bottom to top: password (reset only), code
     * (bind and reset) and mobile (always). Each failing check overwrites focusView, so focus
     * lands on the topmost empty field; for example, with empty code and mobile, focus goes to
     * mobile. The send actions check only mobile.
     */
    private void attemptNext(String action) {
        password.setError(null);
        code.setError(null);
        mobile.setError(null);

        View focusView = null;
        boolean cancel = false;

        if (action.equals("actionForPass"))
            if (TextUtils.isEmpty(password.getText().toString().trim())) {
                password.setError("新密码不能为空");
                focusView = password;
                cancel = true;
            }
        if (action.equals("actionFroBind") || action.equals("actionForPass"))
            if (TextUtils.isEmpty(code.getText().toString().trim())) {
                code.setError("验证码不能为空");
                focusView = code;
                cancel = true;
            }
        if (TextUtils.isEmpty(mobile.getText().toString().trim())) {
            mobile.setError("手机号不能为空");
            focusView = mobile;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            // Code sends use template "1" for binding and "2" for password reset.
            switch (action) {
                case "sendForBind":
                    sendCodeAction(mobile.getText().toString(), "1");
                    break;
                case "sendForPass":
                    sendCodeAction(mobile.getText().toString(), "2");
                    break;
                case "actionFroBind":
                    bindMobileAction(mobile.getText().toString(), code.getText().toString());
                    break;
                case "actionForPass":
                    changePassword(mobile.getText().toString(), code.getText().toString(), password.getText().toString());
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.sendCode:
                if (userInfo == null) {
                    Toast.makeText(this, "正在初始化，请稍候！", Toast.LENGTH_SHORT).show();
                    getUserInfo();
                } else {
                    // Password mode sends without a login check; the other modes require a uid
                    // other than "0".
                    if (mode != null && mode.equals("password"))
                        attemptNext("sendForPass");
                    else if (userInfo.getVariables().getMember_uid().equals("0"))
                        Jump.loginVerify(this);
                    else
                        attemptNext("sendForBind");
                }
                break;
            case R.id.positive:
                if (mode != null && mode.equals("password"))
                    attemptNext("actionForPass");
                else
                    attemptNext("actionFroBind");
        }
    }

    @Override
    public void finish() {
        // Cancelling here as well as in onDestroy stops the countdown as soon as the screen
        // closes.
        super.finish();
        if (mTimer != null) mTimer.cancel();
    }

    @Override
    protected void onDestroy() {
        if (mTimer != null) mTimer.cancel();
        super.onDestroy();
    }

    /**
     * Posts limitSec and then lowers it by one on each run. The task never stops itself; MyHandler
     * cancels the timer when 0 arrives.
     */
    public class CountDownTask extends TimerTask {
        private int limitSec;

        private CountDownTask(int limitSec) {
            this.limitSec = limitSec;
        }

        @Override
        public void run() {
            Log.d("tag", "run: limitSec" + limitSec);
            Message m = Message.obtain();
            m.what = 0;
            m.arg1 = limitSec;
            mHandler.sendMessage(m);
            limitSec--;
        }

    }

    private static class MyHandler extends Handler {
        /**
         * The weak reference lets a finished activity be collected even while messages are queued;
         * messages for a collected activity are dropped.
         */
        private final WeakReference<SmsVerifyActivity> mActivity;

        private MyHandler(SmsVerifyActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SmsVerifyActivity smsVerifyActivity = mActivity.get();
            if (smsVerifyActivity != null) {
                if (msg.what == 0) {
                    // mTimer is non-null here because only a started timer posts these messages.
                    if (msg.arg1 == 0) {
                        smsVerifyActivity.mTimer.cancel();
                        smsVerifyActivity.sendCode.setText("发送验证码");
                        smsVerifyActivity.sendCode.setEnabled(true);
                    } else
                        smsVerifyActivity.sendCode.setText(msg.arg1 + " S");
                }
            }
        }
    }
}
