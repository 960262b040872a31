/*
 * Hosts the app's bottom tab bar, swapping three tab fragments (home, share, user) inside one
 * container, while the task and chat tabs open separate activities through a shared result
 * launcher. On creation it reuses any fragments the FragmentManager restored and forwards a
 * "taskId" extra to the task view. It takes common and member data from the Application object, or
 * fetches them when absent; the success callbacks show the home tab, load the avatar and log into
 * chat. A successful chat login stores the chat token and starts the ChatUtils connection, whose
 * callbacks keep the unread badge current and post notifications. The currentFragment field
 * records the visible tab so its radio button can be checked again after a launched activity
 * returns.
 */
package com.telsalia.bull.activity.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.app.UpdateActivity;
import com.telsalia.bull.activity.app.VersionData;
import com.telsalia.bull.activity.chatuser.ChatData;
import com.telsalia.bull.activity.chatuser.ChatEntryActivity;
import com.telsalia.bull.activity.share.ShareFragment;
import com.telsalia.bull.activity.taskdisplay.TaskListActivity;
import com.telsalia.bull.activity.taskdisplay.TaskViewActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.ImageTool;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.base.PermissionTools;
import com.telsalia.bull.base.Tools;
import com.telsalia.bull.data.CommonData;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.union.ChatUtils;
import com.telsalia.bull.union.Platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Home-screen data, taken from the Application or filled by getCommonData, which also stores
     * it back there.
     */
    private CommonData.DataBean commonData;

    /**
     * The member currently in use; throughout this class a non-null token is the test for being
     * logged in.
     */
    private MemberData.MemberBean memberData;

    /**
     * One of "home", "user" or "share"; only the startFragment methods set it, and the result
     * handlers read it to check the button of the tab that is still visible.
     */
    private String currentFragment = "home";
    private FragmentManager fragmentManager;
    private HomeFragment homeFragment;
    private UserFragment userFragment;
    private ShareFragment shareFragment;

    private RadioButton menuHome;
    private RadioButton menuTask;
    private RadioButton menuCenter;
    private RadioButton menuShare;
    private RadioButton menuUser;
    private TextView unreadNumber;

    /**
     * Time in milliseconds of the last back press that showed the exit toast; it stays 0 until the
     * first press.
     */
    private long exitTime;

    /**
     * Registered in onCreate and used for the task list and chat entry screens, so that returning
     * from either runs the button re-check callback.
     */
    private ActivityResultLauncher<Intent> launcher;

    /**
     * Picasso holds Targets only weakly, so each pending avatar Target is kept here until it loads
     * or fails; otherwise it could be collected before its callback runs.
     */
    private final Set<Target> avatarTargets = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout depends on Platform.bull's value, and both layouts must contain every id
        // looked up below.
        if ("niubang".equals(Platform.bull.getValue())) {
            setContentView(R.layout.activity_main_bull);
        } else {
            setContentView(R.layout.activity_main);
        }
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .navigationBarColor(R.color.whiteColor)
                .init();

        unreadNumber = findViewById(R.id.unreadNumber);

        menuHome = findViewById(R.id.menuHome);
        menuTask = findViewById(R.id.menuTask);
        menuCenter = findViewById(R.id.menuCenter);
        menuShare = findViewById(R.id.menuShare);
        menuUser = findViewById(R.id.menuUser);

        menuHome.setOnClickListener(this);
        menuTask.setOnClickListener(this);
        menuCenter.setOnClickListener(this);
        menuUser.setOnClickListener(this);
        menuShare.setOnClickListener(this);

        fragmentManager = getSupportFragmentManager();
        // The FragmentManager restores added fragments after recreation; adopting them here keeps
        // showFragment from adding a second instance of a tab.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof HomeFragment) {
                homeFragment = (HomeFragment) fragment;
            } else if (fragment instanceof UserFragment) {
                userFragment = (UserFragment) fragment;
            } else if (fragment instanceof ShareFragment) {
                shareFragment = (ShareFragment) fragment;
            }
        }

        // A non-empty "taskId" extra opens the task view on top of this screen, passed on under
        // the key "tid"; null or empty skips it.
        String tid = getIntent().getStringExtra("taskId");
        if (tid != null && !tid.isEmpty()) {
            Intent intent = new Intent(this, TaskViewActivity.class);
            intent.putExtra("tid", tid);
            startActivity(intent);
        }

        commonData = ((MyApplication) getApplication()).getCommonData();
        // With cached common data the home tab shows at once; otherwise it shows only after
        // getCommonData gets code 200.
        if (commonData != null) {
            startFragmentHome();
        } else {
            getCommonData();
        }

        memberData = ((MyApplication) getApplication()).getMemberData();
        // A member without a token counts as logged out and is fetched; otherwise the avatar loads
        // and chat logs in without a toast or a jump.
        if (memberData == null || memberData.getToken() == null) {
            getMemberData();
        } else {
            setUserAvatar();
            chatLogin("connect");
        }
        getVersionInfo();

        // Shows an unread count ChatUtils already holds, before the connection's first onUnread
        // report.
        if (ChatUtils.msgCount > 0) {
            unreadNumber.setVisibility(View.VISIBLE);
            unreadNumber.setText(String.valueOf(ChatUtils.msgCount));
        }

        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Whatever the launched activity returns, the button of the tab still on
                        // screen is checked again.
                        switch (currentFragment) {
                            case "home":
                                menuHome.setChecked(true);
                                break;
                            case "user":
                                menuUser.setChecked(true);
                                break;
                            case "share":
                                menuShare.setChecked(true);
                                break;
                        }
                    }
                });

    }

    /**
     * Mode "jump" shows a toast before the request and opens ChatEntryActivity after success; any
     * other value only logs in and connects. Nothing is sent without a member token, and the
     * fields are signed by Function.setChatSign before posting.
     */
    public void chatLogin(String mode) {
        if (memberData != null && memberData.getToken() != null) {
            Map<String, String> postData = new HashMap<String, String>();
            postData.put("white_platform_code", "niubang");
            postData.put("request_time", String.valueOf(Function.getCurrentTime()));
            postData.put("account", memberData.getUid());
            // Nickname and face are optional and are left out of the signed fields when null.
            if (memberData.getNickname() != null) {
                postData.put("nickname", memberData.getNickname());
            }
            if (memberData.getFace() != null) {
                postData.put("face", memberData.getFace());
            }
            NetUtils.chatPost("http://chat-api.example/api/login/threeSign", Function.setChatSign(postData), new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String result) {
                    if (mode.equals("jump")) {
                        Dialog.toast(MainActivity.this, "聊天登录中...");
                    }
                }

                @Override
                public void onFailure(int errorId) {
                    NetError.showError(MainActivity.this, errorId);
                }

                @Override
                public void onSuccess(String result) {
                    ChatData data = JSON.parseObject(result, ChatData.class);
                    // Only code 200 with data is handled; within it only result_status 2000 takes
                    // the success path, other statuses go to NetError, and other codes are dropped
                    // silently.
                    if (data.getCode() == 200 && data.getData() != null) {
                        if (data.getData().getResult_status() == 2000) {
                            // The token stored here is what onClick reads through getChatToken to
                            // skip a second login on later chat taps.
                            NetUtils.getInstance(MainActivity.this).setChatToken(data.getData().getToken());
                            startConnect();
                            if (mode.equals("jump")) {
                                Intent intent = new Intent(MainActivity.this, ChatEntryActivity.class);
                                launcher.launch(intent);
                            }
                        } else {
                            NetError.showError(MainActivity.this, data.getData().getResult_status());
                        }
                    }
                }
            });
        }
    }

    /**
     * Starts the ChatUtils connection with a listener that drives the unread badge and message
     * notifications; it runs after each chat login and on each chat tap that already has a chat
     * token.
     */
    private void startConnect() {
        ChatUtils.getInstance(MainActivity.this).startConnect(new ChatUtils.OnConnectListener() {
            @Override
            public void onUnread(int unreadNum) {
                // A count of zero or less hides the badge; a count of 3 shows "3".
                if (unreadNum > 0) {
                    unreadNumber.setVisibility(View.VISIBLE);
                    unreadNumber.setText(String.valueOf(unreadNum));
                } else {
                    unreadNumber.setVisibility(View.GONE);
                }
            }

            @Override
            public void onMessage(List<ChatData.MessageBean> result) {
                if (result != null && result.size() > 0) {
                    // Only the first message of each delivered batch produces a notification.
                    ChatData.MessageBean message = result.get(0);
                    if (message.getUid_face() != null && !message.getUid_face().isEmpty()) {
                        // The avatar loads asynchronously and the notification is posted once the
                        // bitmap arrives; if loading fails, no notification is shown for that
                        // message.
                        Target target = new Target() {
                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                                avatarTargets.remove(this);
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                            }

                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                avatarTargets.remove(this);
                                Dialog.notification(MainActivity.this, message, bitmap);
                            }
                        };
                        avatarTargets.add(target);
                        Picasso.with(MainActivity.this).load(message.getUid_face()).into(target);
                    } else {
                        // With no avatar URL the notification is posted at once without a bitmap.
                        Dialog.notification(MainActivity.this, message, null);
                    }
                }
            }
        });
    }

    /**
     * Loads the member's face into the imageCache view through ImageTool; it does nothing without
     * member data.
     */
    private void setUserAvatar() {
        if (memberData != null) {
            ImageView imageCache = findViewById(R.id.imageCache);
            ImageTool.setPicasso(this, memberData.getFace(), imageCache);
        }
    }

    /**
     * Fetches the member with an empty body; the result is cached in the Application, shown and
     * used for chat login only when it has a token, and failures are ignored.
     */
    private void getMemberData() {
        NetUtils.post("http://member-api.example/member/user/getNewUser", null, new NetUtils.onDisposeListener() {
            @Override
            public void onSuccess(String result) {
                MemberData data = JSON.parseObject(result, MemberData.class);
                memberData = data.getData();
                if (memberData != null && memberData.getToken() != null) {
                    ((MyApplication) getApplication()).setMemberData(data.getData());
                    setUserAvatar();
                    chatLogin("connect");
                }
            }

            @Override
            public void onBefore(String result) {

            }

            @Override
            public void onFailure(int errorId) {

            }
        });

    }

    /**
     * On code 200 it caches the data, using an empty DataBean when the response has none, so the
     * field is non-null afterwards, then shows home; any other code changes nothing.
     */
    public void getCommonData() {
        NetUtils.post("http://member-api.example/member/common/home", null, new NetUtils.onDisposeListener() {
            @Override
            public void onSuccess(String result) {
                CommonData data = JSON.parseObject(result, CommonData.class);
                if (data.getCode().intValue() == 200) {
                    if (data.getData() != null) {
                        commonData = data.getData();
                    } else {
                        commonData = new CommonData.DataBean();
                    }
                    ((MyApplication) getApplication()).setCommonData(commonData);
                    startFragmentHome();
                }
            }

            @Override
            public void onBefore(String result) {
                Log.d("tips", "mainActivity getCommonData again! ");
            }

            @Override
            public void onFailure(int errorId) {
                NetError.showError(MainActivity.this, errorId);
            }
        });

    }

    /**
     * Compares the server's Android version with Tools.getAppVersion. For example, server 12
     * against installed 11 opens UpdateActivity with the device JSON and no transition animation.
     * Only when no update is due does it check notifications, and if they are disabled a confirm
     * dialog leads to the notification settings.
     */
    private void getVersionInfo() {
        NetUtils.post("http://member-api.example/member/common/setting", null, new NetUtils.onDisposeListener() {
            @Override
            public void onSuccess(String result) {
                VersionData data = JSON.parseObject(result, VersionData.class);
                if (data.getCode().intValue() == 200) {
                    VersionData.DeviceBean androidDevice = data.getData().getAndroid();
                    if (androidDevice != null && androidDevice.getVersion().intValue() > Tools.getAppVersion(MainActivity.this)) {
                        // update version
                        Intent intent = new Intent(MainActivity.this, UpdateActivity.class);
                        intent.putExtra("versionJson", JSON.toJSONString(androidDevice));
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    } else if (!NotificationManagerCompat.from(MainActivity.this).areNotificationsEnabled()) {
                        Dialog.showConfirmDialog(MainActivity.this, "为了能正常获取消息提示。" + "<br><br>请开启应用消息通知权限！", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PermissionTools.openPermissionSetting(MainActivity.this, "notification");
                            }
                        });
                    }
                }
            }

            @Override
            public void onBefore(String result) {
                Log.d("tips", "mainActivity getCommonData again! ");
            }

            @Override
            public void onFailure(int errorId) {
                NetError.showError(MainActivity.this, errorId);
            }
        });
    }

    /**
     * Home, user and share swap fragments in place; task and chat open activities through the
     * launcher so the tab button is restored when they return.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menuHome:
                startFragmentHome();
                break;
            case R.id.menuTask:
                Intent intent = new Intent(MainActivity.this, TaskListActivity.class);
                launcher.launch(intent);
                break;
            case R.id.menuCenter:
                // Member data is read again from the Application because a login may have happened
                // since onCreate. Chat opens directly with a chat token, logs in with "jump"
                // without one, and a logged-out user goes to the login screen.
                memberData = ((MyApplication) getApplication()).getMemberData();
                if (memberData != null && memberData.getToken() != null) {
                    if (NetUtils.getChatToken() != null) {
                        startConnect();
                        Intent intent2 = new Intent(MainActivity.this, ChatEntryActivity.class);
                        launcher.launch(intent2);
                    } else {
                        chatLogin("jump");
                    }
                } else {
                    Jump.login(MainActivity.this);
                }
                break;
            case R.id.menuUser:
                startFragmentUser();
                break;
            case R.id.menuShare:
                startFragmentShare();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for request code 123 get the same button re-check as the launcher callback.
        if (requestCode == 123) {
            switch (currentFragment) {
                case "home":
                    menuHome.setChecked(true);
                    break;
                case "user":
                    menuUser.setChecked(true);
                    break;
                case "share":
                    menuShare.setChecked(true);
                    break;
            }
        }
    }

    /**
     * It checks menuHome itself because onCreate and getCommonData call it too, not only a click
     * on that button.
     */
    public void startFragmentHome() {
        menuHome.setChecked(true);
        currentFragment = "home";
        // Each tab fragment is created once and then reused, so its state survives tab switches.
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
        }
        showFragment(homeFragment);
    }

    public void startFragmentShare() {
        currentFragment = "share";
        if (shareFragment == null) {
            shareFragment = new ShareFragment();
        }
        showFragment(shareFragment);
    }

    public void startFragmentUser() {
        currentFragment = "user";
        if (userFragment == null) {
            userFragment = new UserFragment();
        }
        showFragment(userFragment);
    }

    /**
     * Hides all three known tab fragments, adds the target to fragmentMainBox on first use and
     * shows it, all in one transaction, so only one tab is visible. commitAllowingStateLoss lets
     * it run from network callbacks after the state is saved without throwing.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (userFragment != null) {
            transaction.hide(userFragment);
        }
        if (shareFragment != null) {
            transaction.hide(shareFragment);
        }
        if (fragment != null) {
            if (!fragment.isAdded()) {
                transaction.add(R.id.fragmentMainBox, fragment);
            }
            transaction.show(fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * 监听back按钮，双击返回键退出应用
     */
    @Override
    public void onBackPressed() {
        // The first press sets exitTime and shows a toast; a second press within 2000 ms exits,
        // while a press at 2500 ms shows the toast again and restarts the window.
        if (System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(this, "再按一次退出" + getResources().getString(R.string.app_name) + "APP", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

}
