/*
 * Builds a settings or about screen as a vertical list of rows, inflated into settingBox in code
 * rather than declared in the layout. onCreate reads the mode extra once and sets the title and
 * app header. onResume rebuilds the rows for that mode on every return, so entries that depend on
 * login stay current. Rows open other screens, run checkVersion, or run logout. checkVersion posts
 * to the settings endpoint and opens UpdateActivity when a newer build exists. logout clears the
 * session and returns to the screen chosen by mode.
 */
package com.telsalia.bull.activity.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.main.MainActivity;
import com.telsalia.bull.base.CookieStore;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.base.Tools;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.union.ChatUtils;
import com.telsalia.bull.view.CommonToolbar;

/**
 * 设置中心。mode：
 * setting —— 我的 → 设置（个人资料、修改密码、检查更新、关于、退出登录）；
 * store —— 商店 / 外卖“我的”里的设置，同上；
 * about —— 关于（版本、联系客服、商务合作、用户协议、隐私政策）。
 */
public class SettingActivity extends AppCompatActivity {

    /**
     * Read once in onCreate. "about" selects the about rows, "store" only changes where logout
     * ends up, and any other value, including null, behaves like setting.
     */
    private String mode;
    private LinearLayout settingBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.appBackground)
                .navigationBarColor(R.color.appBackground)
                .init();

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setDarkFont(true);
        toolbar.setBackground(R.color.appBackground);
        toolbar.setTitleBold();

        // Target of every addItem call. It is cleared at the start of each rebuild so onResume
        // never stacks duplicate rows.
        settingBox = findViewById(R.id.settingBox);
        LinearLayout appBox = findViewById(R.id.appBox);
        TextView appName = findViewById(R.id.appName);
        TextView appVersion = findViewById(R.id.appVersion);
        appName.setText(getString(R.string.app_name));
        appVersion.setText("V" + Tools.getAppVersionName(this));

        mode = getIntent().getStringExtra("mode");
        if ("about".equals(mode)) {
            toolbar.setTitle("关于" + getString(R.string.app_name));
            appBox.setVisibility(View.VISIBLE);
        } else {
            toolbar.setTitle("设置");
            appBox.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 登录状态可能在别的页面改变（登录、退出），每次回来重建列表
        if ("about".equals(mode)) {
            setAboutItems();
        } else {
            setSettingItems();
        }
    }

    private void setSettingItems() {
        // Clearing comes first because this runs on each onResume; without it, the rows would be
        // appended again every time the screen returns.
        settingBox.removeAllViews();
        final MemberData.MemberBean memberData = ((MyApplication) getApplication()).getMemberData();
        // A snapshot for this rebuild only, deciding the profile subtitle and whether the logout
        // row exists. A session with a non-null token counts as logged in even if the token is
        // empty.
        final boolean login = memberData != null && memberData.getToken() != null;

        addItem(R.drawable.about_edit, "个人资料", login ? memberData.getNickname() : "未登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks login again at tap time instead of trusting the snapshot, sending a guest
                // to login and a member to the profile.
                if (isLogin()) Jump.profile(SettingActivity.this);
                else Jump.login(SettingActivity.this);
            }
        });
        addItem(R.drawable.about_vip, "修改密码", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens whether or not the user is logged in; the SMS screen in password mode
                // decides what happens next.
                Intent intent = new Intent(SettingActivity.this, SmsVerifyActivity.class);
                intent.putExtra("mode", "password");
                startActivity(intent);
            }
        });
        addItem(R.drawable.about_version, "检查更新", "V" + Tools.getAppVersionName(this), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkVersion();
            }
        });
        addItem(R.drawable.about_us, "关于" + getString(R.string.app_name), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a second instance of this activity in about mode on top of the current
                // one, so back returns to the settings list.
                Intent intent = new Intent(SettingActivity.this, SettingActivity.class);
                intent.putExtra("mode", "about");
                startActivity(intent);
            }
        });
        if (login) {
            // Only members see this row, and a tap asks for confirmation first. The confirm button
            // hides the dialog before logout ends or replaces this screen.
            addItem(R.drawable.about_exit, "退出登录", null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog.showConfirmDialog(SettingActivity.this, "确定退出当前账号？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog.hideConfirmDialog();
                            logout();
                        }
                    });
                }
            });
        }
    }

    private void setAboutItems() {
        settingBox.removeAllViews();
        addItem(R.drawable.about_version, "当前版本", "V" + Tools.getAppVersionName(this), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkVersion();
            }
        });
        addItem(R.drawable.about_question, "联系客服", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, ServiceActivity.class));
            }
        });
        addItem(R.drawable.about_group, "商务合作", "联系商务投放应用", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
                intent.putExtra("mode", "about");
                startActivity(intent);
            }
        });
        addItem(R.drawable.about_report, "用户协议", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jump.browser(SettingActivity.this, "用户协议", "common.Agreement", null);
            }
        });
        addItem(R.drawable.about_audit, "隐私政策", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jump.browser(SettingActivity.this, "隐私政策", "common.Privacy", null);
            }
        });
    }

    // 一行设置项目（布局 item_about）
    private void addItem(int icon, String name, String text, View.OnClickListener listener) {
        // Inflated with no parent and then appended to settingBox. The arrow is always shown and
        // the btn view always hidden. A null or empty text hides the subtitle, so a member with no
        // nickname sees only the row name.
        View itemView = View.inflate(this, R.layout.item_about, null);
        LinearLayout itemLayout = itemView.findViewById(R.id.item);
        ImageView iconView = itemView.findViewById(R.id.icon);
        ImageView arrowView = itemView.findViewById(R.id.arrow);
        TextView nameView = itemView.findViewById(R.id.name);
        TextView textView = itemView.findViewById(R.id.text);
        TextView btnView = itemView.findViewById(R.id.btn);

        iconView.setImageResource(icon);
        nameView.setText(name);
        arrowView.setVisibility(View.VISIBLE);
        btnView.setVisibility(View.GONE);
        if (text != null && !text.isEmpty()) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }
        // The listener goes on the inner item layout, so taps register on that view and not on the
        // inflated root.
        itemLayout.setOnClickListener(listener);
        settingBox.addView(itemView);
    }

    /**
     * Same test as the snapshot in setSettingItems, but evaluated fresh on each call.
     */
    private boolean isLogin() {
        MemberData.MemberBean memberData = ((MyApplication) getApplication()).getMemberData();
        return memberData != null && memberData.getToken() != null;
    }

    // 版本检测：member/common/setting 的 android.version 大于安装的版本时打开更新页面
    private void checkVersion() {
        NetUtils.post("http://member-api.example/member/common/setting", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String result) {
                // The outcome depends on the parsed result. A null body or null code shows a
                // load-failure toast, code 200 compares versions, and any other code goes to
                // NetError with the server message.
                VersionData data = JSON.parseObject(result, VersionData.class);
                if (data == null || data.getCode() == null) {
                    Dialog.toast(SettingActivity.this, "版本信息获取失败！");
                } else if (data.getCode() == 200) {
                    VersionData.DeviceBean androidDevice = data.getData() != null ? data.getData().getAndroid() : null;
                    // Updates only when the server version code is strictly greater than the
                    // installed one. For example, server 12 against installed 11 opens
                    // UpdateActivity, while 11 against 11, or a missing version, shows a toast
                    // saying the app is current.
                    if (androidDevice != null && androidDevice.getVersion() != null
                            && androidDevice.getVersion() > Tools.getAppVersion(SettingActivity.this)) {
                        Intent intent = new Intent(SettingActivity.this, UpdateActivity.class);
                        // The device bean is serialised back to JSON so UpdateActivity can rebuild
                        // it from the versionJson extra.
                        intent.putExtra("versionJson", JSON.toJSONString(androidDevice));
                        startActivity(intent);
                        // Passing 0 and 0 turns off the transition animation into the update
                        // screen.
                        overridePendingTransition(0, 0);
                    } else {
                        Dialog.toast(SettingActivity.this, "当前版本V" + Tools.getAppVersionName(SettingActivity.this) + "，已是最新！");
                    }
                } else {
                    NetError.showError(SettingActivity.this, data.getCode(), data.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                // A transport failure carries only a numeric code, so no server message is shown.
                NetError.showError(SettingActivity.this, code);
            }
        });
    }

    // 退出登录：清除会员数据、令牌和 Cookie，回到主页面
    private void logout() {
        MyApplication app = (MyApplication) getApplication();
        // Member data is cleared first, so any isLogin check after this point sees a guest.
        app.clearMemberData();
        app.clearUserProfile();

        // Each token holder is set to null, stored cookies are removed, and the chat connection is
        // closed with its unread counter reset to zero, so no request or message count from the
        // old account remains.
        NetUtils.getInstance(this).setAppToken(null);
        NetUtils.setChatToken(null);
        NetUtils.setAdminToken(null);
        CookieStore.getInstance(this).getCookieStore().removeAll();
        ChatUtils.getInstance(this).closeConnect();
        ChatUtils.msgCount = 0;

        Dialog.toast(this, "退出成功！");

        if ("store".equals(mode)) {
            // 商店、外卖的“我的”：回到原来的主页面
            setResult(RESULT_OK);
            finish();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP removes the activities above an existing MainActivity and
            // delivers this intent to that instance instead of creating a new one. finish then
            // closes this screen if it was not already cleared.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }
}
