/*
 * Shows another user's profile page from the intent extras touid, appcode, nickname and mode, and
 * stops with a toast when touid is absent. It builds a pager whose first page is always the task
 * list; fans and follow pages and a member-details request are added only when appCode equals the
 * literal tested in onCreate. Two asynchronous POSTs then fill the header: member details set the
 * follow state, and shop statistics set the counters. The toolbar menu flips that follow state
 * through followAction, keeping actionType and the menu label in step. Chat, avatar-detail and
 * moderation actions each go through their own request paths.
 */
package com.telsalia.bull.activity.shop;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.account.DetailActivity;
import com.telsalia.bull.activity.chatuser.ChatData;
import com.telsalia.bull.activity.chat.ChatActivity;
import com.telsalia.bull.adapter.AddFragmentAdapter;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.ImageTool;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MsgResult;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.union.ChatUtils;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.SlantBackground;
import com.telsalia.bull.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener for the chat area and the avatar, dispatching on view id in
 * onClick.
 */
public class ShopInfoActivity extends AppCompatActivity implements View.OnClickListener {

    private CommonToolbar toolbar;
    private String nickname, appCode;
    private ImageView userAvatar;
    /**
     * crimeAction starts at "6" to match the first radio option, which showCrimeDialog checks by
     * default. actionType stays null until member details arrive, and followAction treats null as
     * a follow request.
     */
    private String toUid, actionType, crimeAction = "6";
    private String mode;
    private AlertDialog crimeDialog;
    private View crimeView;
    private TextView groupTitle;
    /**
     * Logged-in member from the application object. onClick reloads it on each chat tap, and
     * chatLogin and getMyself read it.
     */
    private MemberData.MemberBean memberData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_info);
        Function.setStatusBarColor(this, "FULLSCREEN");
        toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "#00ffffff");
        toolbar.setTitle("TA的主页");
        findViewById(R.id.slantBackground).setBackground(SlantBackground.builder()
                .left(90).right(50)
                .topColor(ContextCompat.getColor(this, R.color.appStyleColor))
                .bottomColor(ContextCompat.getColor(this, R.color.appBackground))
                .build());

        LinearLayout fansBox = findViewById(R.id.fansBox);
        LinearLayout userChatLayout = findViewById(R.id.userChat);
        TextView userId = findViewById(R.id.userId);

        fansBox.setVisibility(View.GONE);
        userChatLayout.setOnClickListener(this);
        groupTitle = findViewById(R.id.groupTitle);
        userAvatar = findViewById(R.id.userAvatar);
        userAvatar.setOnClickListener(this);

        // Every later step needs toUid, so a missing touid extra skips all setup after the toast
        // below.
        mode = getIntent().getStringExtra("mode");
        toUid = getIntent().getStringExtra("touid");
        if (toUid != null) {
            appCode = getIntent().getStringExtra("appcode");
            Log.d("myLogs", "ShopInfoActivity: appcode=" + appCode);
            nickname = getIntent().getStringExtra("nickname");
            if (nickname != null) {
                toolbar.setTitle(nickname);
            }

            // With an admin token the label includes the app code, e.g. appCode "abc" and toUid
            // "42" give "[abc] · 42"; otherwise only the id is shown.
            if (NetUtils.getAdminToken() != null) {
                userId.setText("[" + appCode + "] · " + toUid);
            } else {
                userId.setText("ID · " + toUid);
            }

            ImageTool.setChatAvatar(this, appCode, toUid, userAvatar);

            TextView taskIng = findViewById(R.id.taskIng);
            taskIng.setVisibility(View.GONE);

            // Titles are listed in the same order as fragments are added below: task, fans,
            // follow. The indicator stays hidden unless the fans and follow pages are added.
            List<String> titleList = Arrays.asList("任务", "粉丝", "关注");
            ViewPagerIndicator indicator = findViewById(R.id.indicator);
            indicator.setVisibility(View.GONE);
            indicator.setTitles(titleList);

            final List<Fragment> fragmentList = new ArrayList<>();
            fragmentList.add(ShopTaskFragment.newInstance(toUid));

            // Only this app code gets member details, the follow menu and the fans/follow pages;
            // any other code, or null, takes the else branch.
            if ("niubang".equals(appCode)) {
                // getUserInfo returns before its response arrives, so the follow label and group
                // title set below can later be overwritten by setUserData.
                getUserInfo();
                memberData = ((MyApplication) getApplication()).getMemberData();
                if (memberData != null && memberData.getToken() != null) {
                    if (memberData.getUid().equals(toUid)) {
                        toolbar.setTitle("我的主页");
                    }
                }
                // Default label until setUserData reports the real follow state.
                toolbar.setMenuText("关注TA");
                toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
                    @Override
                    public void menuItemClick(int itemId) {
                        followAction();
                    }
                });

                // Service mode replaces the id label and title, and puts the nickname in the group
                // title; setUserData leaves that group title alone in this mode.
                if (mode != null && mode.equals("service")) {
                    userId.setText("工号 · " + toUid);
                    toolbar.setTitle("联系客服");
                    if (nickname != null) {
                        groupTitle.setText(nickname);
                    }
                }

                FollowFragment fansFragment = FollowFragment.newInstance("fans", toUid);
                FollowFragment followFragment = FollowFragment.newInstance("follow", toUid);
                fragmentList.add(fansFragment);
                fragmentList.add(followFragment);

                //显示粉丝，关注
                fansBox.setVisibility(View.VISIBLE);
                indicator.setVisibility(View.VISIBLE);
            } else {
                // For other app codes no member request is made, so the group title keeps this
                // fixed label and the task indicator is shown.
                groupTitle.setText("已实名认证");
                taskIng.setVisibility(View.VISIBLE);
            }

            ViewPager pager = findViewById(R.id.userShopPager);
            AddFragmentAdapter adapter = new AddFragmentAdapter(getSupportFragmentManager(), fragmentList);
            pager.setAdapter(adapter);

            // Bound even when hidden, starting on page 0, so the pager and indicator stay in step
            // if the indicator becomes visible.
            indicator.setViewPager(pager, 0);
            // Shop statistics are requested for every app code, unlike member details.
            getShopInfo();
        } else {
            Dialog.toast(this, "未获取到用户信息");
        }
    }

    /**
     * Posts the target uid to the member service and passes the data to setUserData on code 200. A
     * transport failure is ignored here, while the other requests report it through NetError.
     */
    private void getUserInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", toUid);
        String url = "http://member.service.example/member/common/getOtherUser";
        NetUtils.post(url, params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String call) {
            }

            @Override
            public void onSuccess(String response) {
                MemberData result = JSON.parseObject(response, MemberData.class);
                if (result.getCode().intValue() == 200) {
                    setUserData(result.getData());
                } else {
                    NetError.showError(ShopInfoActivity.this, result.getCode(), result.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
            }
        });
    }

    /**
     * Null data changes nothing. The fans count is set for any app code; everything else applies
     * only to the app code checked in onCreate.
     */
    private void setUserData(MemberData.MemberBean data) {
        if (data != null) {
            TextView groupCredit = findViewById(R.id.groupCredit);
            TextView fansCount = findViewById(R.id.fansCount);
            fansCount.setText(data.getFans_number());

            if ("niubang".equals(appCode)) {
                nickname = data.getNickname();
                // is_follow "1" means already followed, so actionType becomes TYPE_DEL and the
                // next menu tap cancels the follow.
                if (data.getIs_follow() != null && data.getIs_follow().equals("1")) {
                    toolbar.setMenuText("已关注");
                    actionType = "TYPE_DEL";
                } else {
                    toolbar.setMenuText("关注TA");
                    actionType = "TYPE_ADD";
                }

                // vip_sort must be numeric text, since Integer.parseInt throws on anything else.
                // "2" shows vip_flag, "3" shows vips_flag, and "4" makes the flag visible without
                // setting an image here.
                if (data.getVip_sort() != null && Integer.parseInt(data.getVip_sort()) > 1) {
                    ImageView vipFlag = findViewById(R.id.vipFlag);
                    vipFlag.setVisibility(View.VISIBLE);
                    if (data.getVip_sort().equals("2")) {
                        vipFlag.setImageResource(R.drawable.vip_flag);
                    } else if (data.getVip_sort().equals("3")) {
                        vipFlag.setImageResource(R.drawable.vips_flag);
                    }
                }

                //客服
                if (mode == null || !mode.equals("service")) {
                    // group_id must also be numeric. A positive group shows the credit score and
                    // group title; zero or null shows the verified label.
                    if (data.getGroup_id() != null && Integer.parseInt(data.getGroup_id()) > 0) {
                        groupCredit.setVisibility(View.VISIBLE);
                        groupCredit.setText("信誉分: " + data.getCredit_score());
                        groupTitle.setText(data.getGroup_title());
                    } else {
                        groupTitle.setText("已实名认证");
                    }
                }

                // Runs after the group branch, so status "2" hides the credit score and its label
                // wins over any group title.
                if (data.getStatus() != null && data.getStatus().equals("2")) {
                    groupCredit.setVisibility(View.GONE);
                    groupTitle.setText("封号冻结");
                }
            }
        }
    }

    /**
     * A null appCode stops the request, because shop_app_code is required. The uid of the viewer
     * is added only when logged in, read through Function.getMemberData into a local variable
     * rather than the field.
     */
    private void getShopInfo() {
        if (appCode == null) {
            Dialog.toast(this, "应用标识不能为空！");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("shop_app_code", appCode);
        params.put("shop_uid", toUid);

        MemberData.MemberBean memberData = Function.getMemberData(this);
        if (memberData != null && memberData.getToken() != null) {
            params.put("uid", memberData.getUid());
        }

        // The signed map returned by setTaskSign is what gets posted, not the raw params.
        Map<String, String> signParams = Function.setTaskSign(params);
        String url = "http://api.platform.example/api/user/shop";

        NetUtils.post(url, signParams, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String call) {
            }

            @Override
            public void onSuccess(String response) {
                ShopData result = JSON.parseObject(response, ShopData.class);
                if (result.getCode().intValue() == 200) {
                    setShopData(result.getData());
                } else {
                    NetError.showError(ShopInfoActivity.this, result.getCode(), result.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(ShopInfoActivity.this, code);
            }
        });
    }

    /**
     * Fills three counters: the post count view shows the deal price, the join count view the join
     * price, and the report count view the defendant number.
     */
    private void setShopData(ShopData.DataBean data) {
        if (data != null) {
            TextView dealPrice = findViewById(R.id.postCount);
            TextView joinPrice = findViewById(R.id.joinCount);
            TextView defendantNum = findViewById(R.id.reportCount);
            // %.0f rounds half up to a whole number, e.g. 12.5 shows "13" and 12.4 shows "12".
            dealPrice.setText(String.format("%.0f", data.getDeal_price()));
            joinPrice.setText(String.format("%.0f", data.getJoin_price()));
            defendantNum.setText(data.getDefendant_num());
        }
    }

    /**
     * Picks the endpoint from actionType: TYPE_DEL cancels the follow, and anything else,
     * including null before member details load, follows.
     */
    private void followAction() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", toUid);

        String url;
        if (actionType != null && actionType.equals("TYPE_DEL")) {
            url = "http://member.service.example/member/user/cancelFollow";
        } else {
            url = "http://member.service.example/member/user/follow";
        }
        NetUtils.post(url, params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String call) {
            }

            @Override
            public void onSuccess(String response) {
                MsgResult result = JSON.parseObject(response, MsgResult.class);
                if (result.getCode().intValue() == 200) {
                    Dialog.toast(ShopInfoActivity.this, result.getMsg());
                    // The state flips only after a 200 response, so a failed call leaves
                    // actionType and the label unchanged and the next tap retries the same action.
                    if (actionType != null && actionType.equals("TYPE_DEL")) {
                        actionType = "TYPE_ADD";
                        toolbar.setMenuText("关注TA");
                    } else {
                        actionType = "TYPE_DEL";
                        toolbar.setMenuText("已关注");
                    }
                } else {
                    NetError.showError(ShopInfoActivity.this, result.getCode(), result.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(ShopInfoActivity.this, code);
            }
        });
    }

    /**
     * Builds the dialog and its view once, then reuses crimeView. Each call resets the reason
     * text, radio listener, default selection and buttons. Because the dialog is not cancelable,
     * only the negative button, a successful submit or a successful avatar clear closes it.
     */
    private void showCrimeDialog() {
        if (crimeDialog == null) {
            crimeView = View.inflate(this, R.layout.dialog_forum_report, null);
            Button cancel = crimeView.findViewById(R.id.negative);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    crimeDialog.dismiss();
                }
            });
            TextView dialogTitle = crimeView.findViewById(R.id.dialogTitle);
            dialogTitle.setText("违规处理");
            crimeDialog = new AlertDialog.Builder(this).setView(crimeView).
                    setCancelable(false).create();
        }
        // Reset on every show so text left from an earlier use is replaced by the default reason.
        final EditText auditReason = crimeView.findViewById(R.id.message);
        auditReason.setHint("请输入处理原因");
        auditReason.setText("恶意提交任务！");
        auditReason.setVisibility(View.VISIBLE);

        RadioGroup reportGroup = crimeView.findViewById(R.id.reportGroup);
        reportGroup.setOrientation(LinearLayout.VERTICAL);
        reportGroup.setPadding(Function.dpToPx(this, 10), 0, 0, 0);
        // Maps each radio option to an action code and a preset reason. The last option sends "0"
        // with an empty reason, so the submit check below forces the user to type one.
        reportGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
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
        // Set after the listener is attached. If another option was left checked from an earlier
        // show, this fires the listener and restores crimeAction "6" and its reason.
        reason1.setChecked(true);
        reason1.setText("永久冻结");
        reason2.setText("禁止访问");
        other1.setText("禁止发言");
        other2.setVisibility(View.VISIBLE);

        Button auditSubmit = crimeView.findViewById(R.id.positive);
        auditSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                auditReason.setError(null);
                // An empty reason shows an inline error and sends nothing; any other text goes to
                // addCrimeAction with the current crimeAction.
                if (auditReason.getText().toString().isEmpty()) {
                    auditReason.setError("原因不能为空");
                    auditReason.requestFocus();
                } else {
                    addCrimeAction(crimeAction, auditReason.getText().toString());
                }
            }
        });

        final TextView clearAvatar = crimeView.findViewById(R.id.clearAvatar);
        clearAvatar.setVisibility(View.VISIBLE);
        clearAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAvatar();
            }
        });

        crimeDialog.show();
    }

    /**
     * Posts uid, mode "add", the action code and the reason. On 200 it closes the dialog and sets
     * the group title label for codes 0, 4, 5 and 6; any other code leaves the title as it was.
     */
    private void addCrimeAction(final String action, String reason) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", toUid);
        params.put("mode", "add");
        params.put("action", action);
        params.put("reason", reason);
        NetUtils.post("http://www.service.example/plugin.php?id=yz_user:user&ac=crime&&mobile=2&uid=", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String call) {
            }

            @Override
            public void onSuccess(String response) {
                MsgResult result = JSON.parseObject(response, MsgResult.class);
                if (result.getCode().intValue() == 200) {
                    crimeDialog.dismiss();
                    switch (action) {
                        case "0":
                            groupTitle.setText("恢复正常");
                            break;
                        case "4":
                            groupTitle.setText("禁止发言");
                            break;
                        case "5":
                            groupTitle.setText("禁止访问");
                            break;
                        case "6":
                            groupTitle.setText("封号冻结");
                            break;
                    }
                } else {
                    NetError.showError(ShopInfoActivity.this, result.getCode(), result.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(ShopInfoActivity.this, code);
            }
        });
    }

    /**
     * Asks the server to clear the target's avatar. On success it invalidates Picasso's cached
     * copy of that avatar address before loading it again, so the old image is not served from
     * cache.
     */
    private void clearAvatar() {
        Map<String, String> params = new HashMap<>();
        params.put("ac", "clear");
        params.put("uid", toUid);
        NetUtils.post("http://www.service.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String call) {
            }

            @Override
            public void onSuccess(String response) {
                MsgResult result = JSON.parseObject(response, MsgResult.class);
                if (result.getCode().intValue() == 200) {
                    Dialog.toast(ShopInfoActivity.this, result.getMsg());

                    Picasso.with(ShopInfoActivity.this).invalidate("http://www.service.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + toUid);
                    Picasso.with(ShopInfoActivity.this).load("http://www.service.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + toUid)
                            .placeholder(R.drawable.empty_avatar).into(userAvatar);

                    // The null check lets this run even if the dialog was never built.
                    if (crimeDialog != null) {
                        crimeDialog.dismiss();
                    }
                } else {
                    NetError.showError(ShopInfoActivity.this, result.getCode(), result.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(ShopInfoActivity.this, code);
            }
        });
    }

    /**
     * True only when a member is loaded and its uid equals toUid; with no member it returns false.
     */
    public Boolean getMyself() {
        if (memberData != null) {
            return memberData.getUid().equals(toUid);
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.userChat:
                // Reloaded on each tap because the user may have logged in or out since onCreate.
                memberData = ((MyApplication) getApplication()).getMemberData();
                if (memberData != null && memberData.getToken() != null) {
                    // A stored chat token opens the chat directly; otherwise chatLogin gets one
                    // first and then opens the chat.
                    if (NetUtils.getChatToken() != null) {
                        toTaskChatActivity();
                    } else {
                        chatLogin();
                    }
                } else {
                    Jump.login(this);
                }
                break;
            case R.id.userAvatar:
                // Without an admin token an avatar tap does nothing. With one, only users of the
                // app code checked in onCreate open the detail screen, and others get a toast.
                if (NetUtils.getAdminToken() != null) {
                    if ("niubang".equals(appCode)) {
                        Intent intent1 = new Intent(this, DetailActivity.class);
                        intent1.putExtra("uid", toUid);
                        startActivity(intent1);
                    } else {
                        Dialog.toast(this, "跨平台用户，不能查看信息！");
                    }
                }
                break;
        }
    }

    /**
     * Opens the chat in task mode for toUid. The nickname is passed only when known, and a null
     * appCode falls back to the same literal app code checked in onCreate.
     */
    private void toTaskChatActivity() {
        Intent intent3 = new Intent(this, ChatActivity.class);
        intent3.putExtra("mode", "task");
        intent3.putExtra("uid", toUid);
        if (nickname != null) {
            intent3.putExtra("nickname", nickname);
        }
        if (appCode != null) {
            intent3.putExtra("appcode", appCode);
        } else {
            intent3.putExtra("appcode", "niubang");
        }
        startActivity(intent3);
    }

    /**
     * Needs memberData to be non-null, which onClick checks before calling. It signs the member's
     * uid, optional nickname and face, and a request time with setChatSign, and sends them through
     * chatPost.
     */
    public void chatLogin() {
        Map<String, String> params = new HashMap<>();
        params.put("white_platform_code", "niubang");
        params.put("request_time", String.valueOf(Function.getCurrentTime()));
        params.put("account", memberData.getUid());
        if (memberData.getNickname() != null) {
            params.put("nickname", memberData.getNickname());
        }
        if (memberData.getFace() != null) {
            params.put("face", memberData.getFace());
        }

        Map<String, String> signMap = Function.setChatSign(params);
        String url = "http://union.platform.example/api/login/threeSign";
        NetUtils.chatPost(url, signMap, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String call) {
                Dialog.toast(ShopInfoActivity.this, "聊天登录中...");
            }

            @Override
            public void onSuccess(String response) {
                ChatData chatData = JSON.parseObject(response, ChatData.class);
                // Continues only when code is 200, data is present and result_status is 2000. It
                // stores the chat token so the next tap skips this login, starts the chat
                // connection, then opens the chat. A non-200 code or missing data shows nothing.
                if (chatData.getCode() == 200 && chatData.getData() != null) {
                    if (chatData.getData().getResult_status() == 2000) {
                        NetUtils.getInstance(ShopInfoActivity.this).setChatToken(chatData.getData().getToken());
                        ChatUtils.getInstance(ShopInfoActivity.this).startConnect(null);
                        toTaskChatActivity();
                    } else {
                        NetError.showError(ShopInfoActivity.this, chatData.getData().getResult_status());
                    }
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(ShopInfoActivity.this, code);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK reloads the avatar from the member face endpoint;
        // every other result is ignored.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                //更换成功后到这里
                Picasso.with(this).load("http://member.service.example/member/common/getFace&uid=" + toUid)
                        .placeholder(R.drawable.empty_avatar).into(userAvatar);
            }
        }
    }

}
