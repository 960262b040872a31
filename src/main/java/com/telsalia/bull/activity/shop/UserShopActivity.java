/*
 * Shows one user's shop page, chosen by the "touid" intent extra: a header with avatar, ID, VIP
 * flag, group title, credit progress and follow counts, above a ViewPager with task, fan and
 * following pages. onCreate builds the views and then calls getUserProfile. When that request
 * succeeds, setUserProfile fills the header and sets actionType, which the follow button's
 * followAction reads and flips. If the signed-in user is the shown user, a toolbar menu opens
 * showTopDialog, which leads to toTopAction. If the signed-in user's group id is "1", a long press
 * on the avatar opens showCrimeDialog, which leads to addCrimeAction or clearAvatar, and a tap on
 * the avatar opens CreditActivity.
 */
package com.telsalia.bull.activity.shop;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.bank.CreditActivity;
import com.telsalia.bull.adapter.AddFragmentAdapter;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MessageEntity;
import com.telsalia.bull.bean.SpaceEntity;
import com.telsalia.bull.data.UserProfileData;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.SlantBackground;
import com.telsalia.bull.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserShopActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Id of the shown user, read from the "touid" extra. Every request URL and all three child
     * fragments are keyed by it. When it is null, onCreate only shows a toast.
     */
    private String toUid;
    /**
     * Either "TYPE_ADD" or "TYPE_DEL". setUserProfile sets it from the profile's follower flag,
     * and followAction flips it after a successful reply, so it stays null until the profile has
     * loaded.
     */
    private String actionType;
    /**
     * Action code that the crime dialog's confirm button sends. It starts at "6" to match reason1,
     * the option checked by default.
     */
    private String crimeAction = "6";
    /**
     * Profile of the shown user, parsed in getUserProfile. followAction takes its form hash from
     * here.
     */
    private UserProfileData userProfile;
    private AlertDialog crimeDialog, topDialog;
    private View crimeView;
    private ImageView userAvatar;
    private TextView followBtn, groupTitle;
    /**
     * Profile of the signed-in user, taken from the application object. When it is null, the self
     * check and the group check are both skipped.
     */
    private UserProfileData mProfile;
    private String nickName;
    /**
     * True only when the signed-in member uid equals toUid. It is returned by getMyself.
     */
    private Boolean myself = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_shop);

        Function.setStatusBarColor(this, "FULLSCREEN");
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "#00ffffff");
        toolbar.setTitle("TA的店铺");

        followBtn = findViewById(R.id.followBtn);
        followBtn.setOnClickListener(this);
        findViewById(R.id.callMe).setOnClickListener(this);

        // Header background from SlantBackground: the app style color on top and the app
        // background color below, built with left 90 and right 50.
        findViewById(R.id.slantBackground).setBackground(SlantBackground.builder()
                .left(90).right(50)
                .topColor(ContextCompat.getColor(this, R.color.appStyleColor))
                .bottomColor(ContextCompat.getColor(this, R.color.appBackground))
                .build());

        toUid = getIntent().getStringExtra("touid");

        // Without a target uid, the pager, avatar and profile request are never set up, and only a
        // toast is shown.
        if (toUid != null) {
            // The order of the titles must match the order in which fragments are added below,
            // because the indicator maps each tab index to the pager page at the same index.
            List<String> titles = Arrays.asList("任务", "粉丝", "关注");
            List<Fragment> fragments = new ArrayList<>();

            ShopTaskFragment shopTaskFragment = ShopTaskFragment.newInstance(toUid);
            ShopFollowFragment fansFragment = ShopFollowFragment.newInstance("fans", toUid);
            ShopFollowFragment followFragment = ShopFollowFragment.newInstance("follow", toUid);

            fragments.add(shopTaskFragment);
            fragments.add(fansFragment);
            fragments.add(followFragment);

            ViewPager userShopPager = findViewById(R.id.userShopPager);
            userShopPager.setAdapter(new AddFragmentAdapter(getSupportFragmentManager(), fragments));

            ViewPagerIndicator indicator = findViewById(R.id.indicator);
            indicator.setTitles(titles);
            // Binds the indicator to the pager and starts on index 0, the task page.
            indicator.setViewPager(userShopPager, 0);

            userAvatar = findViewById(R.id.userAvatar);
            userAvatar.setOnClickListener(this);

            mProfile = ((MyApplication) getApplication()).getUserProfile();
            if (mProfile != null) {
                // Compares the signed-in member uid with toUid. Only a match adds the pin menu and
                // the other title.
                myself = mProfile.getVariables().getMember_uid().equals(toUid);
                if (myself) {
                    toolbar.setTitle("我的店铺");
                    toolbar.setMenuText("店铺置顶");
                    toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
                        @Override
                        public void menuItemClick(int action) {
                            showTopDialog();
                        }
                    });
                }

                // Only a signed-in group id of "1" gets the long-press crime dialog. The click
                // listener is attached for everyone, so onClick checks the same group id again.
                if (mProfile.getVariables().getGroupid().equals("1")) {
                    userAvatar.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            showCrimeDialog();
                            return true;
                        }
                    });
                }
            }

            // The same avatar URL is rebuilt in clearAvatar and onActivityResult. It must stay
            // identical in all three places, because clearAvatar invalidates Picasso's cache by
            // this exact string.
            String avatarUrl = "http://app.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + toUid;
            Picasso.with(this).load(avatarUrl).placeholder(R.drawable.empty_avatar).into(userAvatar);
            ((TextView) findViewById(R.id.userId)).setText("ID · " + toUid);

            // The request is issued last, after every view it writes into has been looked up.
            getUserProfile();
        } else {
            Function.toast(UserShopActivity.this, "未获取到用户信息");
        }
    }

    private void getUserProfile() {
        String url = "http://app.example/api/mobile/index.php?module=profile&mod=space&do=profile&uid=" + toUid;
        NetUtils.get(url, null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String res) {
                // The whole response is parsed into UserProfileData. A message carrying a
                // messageval counts as a server-side refusal: its messagestr is toasted and the
                // header is left unfilled.
                userProfile = JSON.parseObject(res, UserProfileData.class);

                if (userProfile != null) {
                    if (userProfile.getMessage() != null && userProfile.getMessage().getMessageval() != null) {
                        Function.toast(UserShopActivity.this, userProfile.getMessage().getMessagestr());
                    } else {
                        nickName = userProfile.getVariables().getNickName();
                        // The header is filled only when a space list is present. setUserProfile
                        // reads its first entry.
                        if (userProfile.getVariables().getSpace() != null) {
                            setUserProfile();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(UserShopActivity.this, code);
            }
        });
    }

    private void setUserProfile() {
        // The header uses only the first space entry.
        SpaceEntity userData = userProfile.getVariables().getSpace().get(0);
        ImageView vipFlag = findViewById(R.id.vipFlag);
        // An avatarstatus of "0" hides the flag, "1" shows vip_flag and "2" shows vips_flag. Any
        // other nonzero value shows the view without setting an image here.
        if (userData.getAvatarstatus().equals("0")) {
            vipFlag.setVisibility(View.GONE);
        } else {
            vipFlag.setVisibility(View.VISIBLE);
            if (userData.getAvatarstatus().equals("1")) {
                vipFlag.setImageResource(R.drawable.vip_flag);
            } else if (userData.getAvatarstatus().equals("2")) {
                vipFlag.setImageResource(R.drawable.vips_flag);
            }
        }

        groupTitle = findViewById(R.id.groupTitle);
        ProgressBar progressBar = findViewById(R.id.groupProgress);
        TextView groupProgressTips = findViewById(R.id.groupProgressTips);
        int progress = 0;

        // Title precedence: group id "15" gets its fixed label first. Otherwise a missing group,
        // or a status of "-1", gives the frozen label, and anything else shows the server's group
        // title.
        if (userData.getGroupid().equals("15")) {
            groupTitle.setText("分红元老");
        } else {
            if (userData.getGroup() != null) {
                if (userData.getStatus().equals("-1")) {
                    groupTitle.setText("封号冻结");
                } else {
                    groupTitle.setText(userData.getGroup().getGrouptitle());
                }
            } else {
                groupTitle.setText("封号冻结");
            }
        }

        // Group ids "1" and "15" always get a full bar and a 100 / 100 label, whatever their
        // credits.
        if (userData.getGroupid().equals("1") || userData.getGroupid().equals("15")) {
            groupProgressTips.setText("100 / 100");
            progress = 100;
        } else {
            // Placeholder text, with progress left at 0, for when the group or its lower credit
            // bound is missing.
            groupProgressTips.setText("000 / 000");
            if (userData.getGroup() != null && userData.getGroup().getCreditslower() != null) {
                // The result is credits divided by the lower bound, times 100, truncated by the
                // int cast. For example, credits "150" over "200" gives 0.75 × 100 = 75, and 199
                // over 200 gives 99.5, which becomes 99.
                progress = (int) (Float.valueOf(userData.getCredits()) / Float.valueOf(userData.getGroup().getCreditslower()) * 100);
                groupProgressTips.setText(userData.getCredits() + " / " + userData.getGroup().getCreditslower());
            }
        }
        progressBar.setProgress(progress);

        // 显示关注按钮
        followBtn.setVisibility(View.VISIBLE);
        // A newfollower of "0" means the user is not yet followed, so the next press will add. Any
        // other value sets up a delete.
        if (userData.getNewfollower().equals("0")) {
            followBtn.setText("关注TA");
            actionType = "TYPE_ADD";
        } else {
            followBtn.setText("已关注");
            actionType = "TYPE_DEL";
        }

        // 加载粉丝与关注
        TextView fansView = findViewById(R.id.fans);
        TextView followView = findViewById(R.id.follow);
        // Each count replaces the layout text only when the server sent it.
        if (userData.getFollower() != null) {
            fansView.setText(userData.getFollower() + "粉丝");
        }
        if (userData.getFollowing() != null) {
            followView.setText(userData.getFollowing() + "关注");
        }
    }

    /**
     * Sends a follow or unfollow request for toUid, with the form hash taken from the loaded
     * profile. op is "add" when actionType is "TYPE_ADD" and "del" otherwise.
     */
    private void followAction() {
        Map<String, String> map = new HashMap<>();
        map.put("fuid", toUid);
        map.put("hash", userProfile.getVariables().getFormhash());
        if (actionType.equals("TYPE_ADD")) {
            map.put("op", "add");
        } else {
            map.put("op", "del");
        }

        NetUtils.post("http://app.example/api/mobile/index.php?version=5&module=followaction", map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String res) {
                UserProfileData jsonObject = JSON.parseObject(res, UserProfileData.class);
                if (jsonObject != null) {
                    // The server message is toasted for every parsed reply. The switch changes
                    // state only for the two success values, and any other value leaves the button
                    // and actionType unchanged.
                    Function.toast(UserShopActivity.this, jsonObject.getMessage().getMessagestr());
                    String status = jsonObject.getMessage().getMessageval();
                    switch (status) {
                        case "follow_add_succeed":
                            actionType = "TYPE_DEL";
                            followBtn.setText("已关注");
                            break;
                        case "follow_cancel_succeed":
                            actionType = "TYPE_ADD";
                            followBtn.setText("关注TA");
                            break;
                    }
                }
            }

            @Override
            public void onFailure(int code) {
                // 捕获网络异常
                NetError.showError(UserShopActivity.this, code);
            }
        });
    }

    private void showTopDialog() {
        // The pin dialog is built once and reused. Later calls only show it again.
        if (topDialog == null) {
            @SuppressLint("InflateParams") View dialogView = View.inflate(this, R.layout.dialog_task_manage, null);
            TextView negativeButton = dialogView.findViewById(R.id.negativeButton);
            TextView positiveButton = dialogView.findViewById(R.id.positiveButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    topDialog.dismiss();
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toTopAction();
                }
            });

            // Reuses the task-management dialog layout: the reason field is hidden, and the title
            // is restyled and centered for the pin prompt.
            dialogView.findViewById(R.id.auditReason).setVisibility(View.GONE);
            TextView dialogTitle = dialogView.findViewById(R.id.dialogTitle);
            dialogTitle.setBackgroundResource(R.drawable.white_radius_top10);
            dialogTitle.setGravity(Gravity.CENTER);
            dialogTitle.setTextColor(Color.parseColor("#13334d"));
            dialogTitle.setText("店铺置顶");

            TextView auditTips = dialogView.findViewById(R.id.auditTips);
            auditTips.setText("置顶价格：10元 / 1次。\n\n置顶之后，显示在商家店铺大厅。\n\n引起用户关注，从而获得粉丝。粉丝越多，发布的任务曝光率越大。");

            LinearLayout actionBox = dialogView.findViewById(R.id.actionBox);
            actionBox.setGravity(Gravity.CENTER);

            // Not cancelable, so only its two buttons close it.
            topDialog = new AlertDialog.Builder(this).setView(dialogView).setCancelable(false).create();
        }

        Dialog.dialogShowStyle(this, topDialog);
    }

    private void toTopAction() {
        // A GET with no parameters. It relies on the signed-in session, and a messageval of
        // "login" sends the user to the login screen.
        String url = "http://app.example/plugin.php?id=yz_user:user&ac=top&mobile=2";
        NetUtils.get(url, null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String res) {
                MessageEntity result = JSON.parseObject(res, MessageEntity.class);
                if (result.getMessageval().equals("login")) {
                    Jump.login(UserShopActivity.this);
                } else {
                    // On "success", the dialog closes and the shop list opens. The server's
                    // message is toasted for every reply except "login".
                    if (result.getMessageval().equals("success")) {
                        // 置顶成功
                        topDialog.dismiss();
                        Intent intent = new Intent(UserShopActivity.this, ShopListActivity.class);
                        startActivity(intent);
                    }
                    Function.toast(UserShopActivity.this, result.getMessagestr());
                }
            }

            @Override
            public void onFailure(int code) {
                // 捕获网络异常
                NetError.showError(UserShopActivity.this, code);
            }
        });
    }

    private void showCrimeDialog() {
        // The view and dialog are created once. The reason text, radio listener, button labels and
        // confirm handler are set again on every call, so each opening starts from the default
        // reason.
        if (crimeDialog == null) {
            crimeView = View.inflate(this, R.layout.dialog_forum_report, null);
            crimeView.findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    crimeDialog.dismiss();
                }
            });

            TextView dialogTitle = crimeView.findViewById(R.id.dialogTitle);
            dialogTitle.setText("违规处理");

            crimeDialog = new AlertDialog.Builder(this).setView(crimeView).setCancelable(false).create();
        }

        // The reason field is reset to the default text on each opening, because the dialog view
        // is reused.
        final EditText auditReason = crimeView.findViewById(R.id.message);
        auditReason.setHint("请输入处理原因");
        auditReason.setText("恶意提交任务！");
        auditReason.setVisibility(View.VISIBLE);

        RadioGroup reportGroup = crimeView.findViewById(R.id.reportGroup);
        reportGroup.setOrientation(LinearLayout.VERTICAL);
        reportGroup.setPadding(Function.dpToPx(this, 10), 0, 0, 0);
        // Each option sets the code that will be sent and pre-fills the reason. other2 sends "0"
        // and clears the text, so the confirm button requires a typed reason.
        reportGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.reason1:
                        crimeAction = "6";
                        auditReason.setText("恶意提交任务！");
                        break;
                    case R.id.reason2:
                        crimeAction = "5";
                        auditReason.setText("恶意提交任务！");
                        break;
                    case R.id.other1:
                        crimeAction = "4";
                        auditReason.setText("脏话，骂人，素质低劣！聊天窗口打广告！");
                        break;
                    case R.id.other2:
                        crimeAction = "0";
                        auditReason.setText("");
                        break;
                }
            }
        });
        RadioButton reason1 = crimeView.findViewById(R.id.reason1);
        RadioButton reason2 = crimeView.findViewById(R.id.reason2);
        RadioButton other1 = crimeView.findViewById(R.id.other1);
        RadioButton other2 = crimeView.findViewById(R.id.other2);
        // The listener is set before this call, so checking reason1 resets crimeAction to "6"
        // whenever another option was left checked from an earlier opening.
        reason1.setChecked(true); // 默认选中
        reason1.setText("永久冻结");
        reason2.setText("禁止访问");
        other1.setText("禁止发言");
        other2.setVisibility(View.VISIBLE);

        // An empty reason shows an inline error and sends nothing. Otherwise the currently
        // selected code and the text go to addCrimeAction.
        crimeView.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                auditReason.setError(null);
                if (auditReason.getText().toString().isEmpty()) {
                    auditReason.setError("原因不能为空");
                    auditReason.requestFocus();
                } else {
                    addCrimeAction(crimeAction, auditReason.getText().toString());
                }
            }
        });

        // The view with id clearAvatar is shown, and a tap on it calls clearAvatar for the same
        // user.
        TextView contactUs = crimeView.findViewById(R.id.clearAvatar);
        contactUs.setVisibility(View.VISIBLE);
        contactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAvatar();
            }
        });

        crimeDialog.show();
    }

    /**
     * Posts the action code and reason for toUid. action is final so that the callback can map it
     * to the new group title once the server accepts it.
     */
    private void addCrimeAction(final String action, String reason) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", toUid);
        map.put("mode", "add");
        map.put("action", action);
        map.put("reason", reason);

        String url = "http://app.example/plugin.php?id=yz_user:user&ac=crime&&mobile=2&uid=";
        NetUtils.post(url, map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String res) {
                MessageEntity result = JSON.parseObject(res, MessageEntity.class);
                // "login" opens the login screen. "success" closes the dialog and sets the header
                // title to match the sent code. The server message is toasted in every case.
                if (result.getMessageval().equals("login")) {
                    Jump.login(UserShopActivity.this);
                } else if (result.getMessageval().equals("success")) {
                    crimeDialog.dismiss();
                    groupTitle = findViewById(R.id.groupTitle);
                    switch (action) {
                        case "6":
                            groupTitle.setText("封号冻结");
                            break;
                        case "5":
                            groupTitle.setText("禁止访问");
                            break;
                        case "4":
                            groupTitle.setText("禁止发言");
                            break;
                        case "0":
                            groupTitle.setText("恢复正常");
                            break;
                    }
                }
                Function.toast(UserShopActivity.this, result.getMessagestr());
            }

            @Override
            public void onFailure(int code) {
                // 捕获网络异常
                NetError.showError(UserShopActivity.this, code);
            }
        });
    }

    /**
     * Posts a clear request for toUid's avatar. On success, the header avatar is reloaded.
     */
    private void clearAvatar() {
        Map<String, String> map = new HashMap<>();
        map.put("ac", "clear");
        map.put("uid", toUid);

        String url = "http://app.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=";
        NetUtils.post(url, map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String res) {
                MessageEntity result = JSON.parseObject(res, MessageEntity.class);
                if (result != null) {
                    if (result.getMessageval().equals("success")) {
                        // The cached bitmap is dropped for the exact avatar URL before reloading
                        // it. Without this, Picasso could show the old image from its cache.
                        Picasso.with(UserShopActivity.this).invalidate("http://app.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + toUid);
                        Picasso.with(UserShopActivity.this).load("http://app.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + toUid)
                                .placeholder(R.drawable.empty_avatar).into(userAvatar);
                        // The crime dialog may not exist yet, so it is dismissed only when it
                        // does.
                        if (crimeDialog != null) {
                            crimeDialog.dismiss();
                        }
                    }
                    Function.toast(UserShopActivity.this, result.getMessagestr());
                }
            }

            @Override
            public void onFailure(int code) {
                // 捕获网络异常
                NetError.showError(UserShopActivity.this, code);
            }
        });
    }

    /**
     * Returns whether the page shows the signed-in user's own shop. It stays false if no signed-in
     * profile was found.
     */
    public Boolean getMyself() {
        return myself;
    }

    @Override
    public void onClick(View v) {
        // Handles clicks on the three views registered as listeners in onCreate.
        switch (v.getId()) {
            case R.id.followBtn:
                followAction();
                break;
            case R.id.userAvatar:
                // A tap on the avatar opens CreditActivity for toUid only when the signed-in group
                // id is "1", and does nothing for anyone else.
                if (mProfile != null && mProfile.getVariables().getGroupid().equals("1")) {
                    // 管理员
                    Intent intent = new Intent(UserShopActivity.this, CreditActivity.class);
                    intent.putExtra("uid", toUid);
                    startActivity(intent);
                }
                break;
            case R.id.callMe:
                // nickName stays null until the profile request succeeds, so a chat opened earlier
                // gets no name.
                Jump.chat(UserShopActivity.this, toUid, nickName);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only request code 1 with RESULT_OK reloads the avatar, using the same URL that is built
        // in onCreate.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String avatarUrl = "http://app.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + toUid;
            Picasso.with(UserShopActivity.this).load(avatarUrl).placeholder(R.drawable.empty_avatar).into(userAvatar);
        }
    }
}
