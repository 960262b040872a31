/*
 * Guards entry to the app with a drawn pattern stored in private SharedPreferences under
 * "lockPattern". With no stored pattern, the user draws one twice and it is saved once both draws
 * match; with one stored, a matching draw unlocks. Either success fetches the profile and caches
 * it in the application when the uid is not "0". It then saves cookies, loads common data and
 * closes the screen. The forgot link clears the saved pattern, the cookies and the profile, then
 * opens the login screen.
 */
package com.telsalia.bull.activity.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.user.UserLoginActivity;
import com.telsalia.bull.base.CookieStore;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.data.CommonData;
import com.telsalia.bull.data.UserProfileData;
import com.telsalia.bull.view.LockPatternView;

import okhttp3.HttpUrl;

public class PatternUnlockActivity extends Activity {
    private TextView lockPatternTip, forgotPassword;
    /**
     * sp holds the stored pattern, with null meaning set-up mode, and is reloaded in onResume;
     * repeatPattern keeps the first draw during set-up.
     */
    private String sp, repeatPattern;
    private LockPatternView mLockPattern;
    private SharedPreferences sharedPreferences;
    private UserProfileData userProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_unlock);
        Function.setStatusBarColor(this, "");

        lockPatternTip = (TextView) this.findViewById(R.id.lockPatternTip);
        forgotPassword = (TextView) this.findViewById(R.id.forgotPassword);

        mLockPattern = (LockPatternView) this.findViewById(R.id.lockPattern);
        mLockPattern.setOnPatternChangeListener(new LockPatternView.OnPatternChangeListener() {

            @Override
            public void unLockSuccess(String pattern) {
                if (sp == null) {
                    // An empty string also counts as no first draw, which is how the reset link
                    // restarts set-up.
                    if (repeatPattern == null || repeatPattern.isEmpty()) {
                        repeatPattern = pattern;
                        lockPatternTip.setText("请再次绘制图案！");
                    } else {
                        // The pattern is saved only when the second draw matches the first. A
                        // mismatch keeps repeatPattern, so the next draw is compared to the same
                        // first draw.
                        if (repeatPattern.equals(pattern)) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("lockPattern", pattern);
                            editor.apply();
                            lockPatternTip.setText("图案密码设置成功！");
                            getUserInfo();
                        } else {
                            lockPatternTip.setText("两次绘制的图案不一致，请重试！");
                            mLockPattern.setError(true);
                        }
                    }
                } else {
                    if (sp.equals(pattern)) {
                        lockPatternTip.setText("成功解锁！");
                        getUserInfo();
                    } else {
                        lockPatternTip.setText("图案密码错误！");
                        mLockPattern.setError(true);
                    }
                }
            }

            @Override
            public void unLockFailure(int length) {
                // length is the minimum number of points reported by the view.
                lockPatternTip.setText("至少链接" + length + "个点，请重试！");
            }
        });

        // Assigned after the listener is set, but the listener reads it only when a pattern is
        // drawn, which comes after onResume.
        sharedPreferences = getSharedPreferences("LockPattern_Prefs", Context.MODE_PRIVATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up a pattern that was saved or cleared while the screen
        // was away.
        initPatternView();
    }

    private void initPatternView() {
        sp = sharedPreferences.getString("lockPattern", null);
        if (sp == null) {
            lockPatternTip.setText("请设置图案密码！");
            forgotPassword.setText("重设图案密码");
            forgotPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    lockPatternTip.setText("请设置图案密码！");
                    repeatPattern = "";
                }
            });
        } else {
            lockPatternTip.setText("请绘制解锁图案！");
            forgotPassword.setText("忘记图案密码？");
            forgotPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // clear removes every key in this preference file, not just the pattern.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.clear();
                    editor.apply();

                    CookieStore.getInstance(PatternUnlockActivity.this).getCookieStore().removeAll();
                    ((MyApplication) getApplication()).clearUserProfile();

                    Intent intent = new Intent(PatternUnlockActivity.this, UserLoginActivity.class);
                    intent.putExtra("forgetPassword", true);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    private void getUserInfo() {
        // Any failure of this fetch closes the screen after showing the error.
        NetUtils.get("http://app.example/api/mobile/index.php?module=profile&mod=space&do=profile", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int errCode) {
                NetError.showError(PatternUnlockActivity.this, errCode);
                finish();
            }

            @Override
            public void onSuccess(String response) {
                userProfile = JSON.parseObject(response, UserProfileData.class);
                String it;

                // A uid of "0" means the session is no longer logged in, so the user is sent to
                // log in again.
                if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
                    ((MyApplication) getApplication()).setUserProfile(userProfile);
                    it = "登录成功";

                } else {
                    Jump.login(PatternUnlockActivity.this);
                    it = "登录信息过期，请重新登录！";
                }

                Function.toast(PatternUnlockActivity.this, it);
                // Cookies are stored and common data is requested whether or not the profile was
                // valid.
                CookieStore.getInstance(PatternUnlockActivity.this).setCookieStore(HttpUrl.parse("http://app.example/api/mobile/index.php?module=profile&mod=space&do=profile"));
                getCommonData();
                finish();
            }
        });
    }

    public void getCommonData() {
        NetUtils.get("http://app.example/plugin.php?id=yz_base:index&ac=common", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int errCode) {
                NetError.showError(PatternUnlockActivity.this, errCode);
            }

            @Override
            public void onSuccess(String response) {
                CommonData commonData = JSON.parseObject(response, CommonData.class);
                if (commonData != null)
                    ((MyApplication) getApplication()).setCommonData(commonData);
            }
        });
    }

    /**
     * Left empty so the back key cannot skip the lock; the screen closes only through an unlock or
     * the forgot link.
     */
    @Override
    public void onBackPressed() {

    }

}
