/*
 * Shows the store's personal page: a header with the signed-in member's avatar, name and counters,
 * a grid of shortcuts, and a login overlay for guests. onResume chooses between the overlay and
 * the header from the member data stored by Tools. For a member it fetches the counters from the
 * personal endpoint, which pull-to-refresh and a successful password login also call. onClick
 * routes every tap and opens member-only screens only while a token is present. Password login
 * takes two taps: the first reveals the fields, and the second validates them, posts the
 * credentials, then stores the returned member and token.
 */
package com.telsalia.bull.activity.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.app.AdvisePostActivity;
import com.telsalia.bull.activity.app.SettingActivity;
import com.telsalia.bull.activity.stock.DynamicStockActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.ImageTool;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.base.ShareSDK;
import com.telsalia.bull.base.Tools;
import com.telsalia.bull.data.CommonData;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.data.UserCenterData;

import java.util.HashMap;
import java.util.Map;

public class MineFragment extends Fragment implements View.OnClickListener {

    private Context mContext;
    private View root;

    private SwipeRefreshLayout swipeRefresh;

    private ImageView avatar;
    private TextView nickname;
    private TextView appDisplayCount;
    private TextView signReward, allMoney, allStock;// 签到奖金，赚钱，股票
    private LinearLayout overView;

    private CheckBox regRule;
    private EditText username, password;
    private TextView btnLogin;

    /**
     * Loaded in onResume or replaced by a successful password login; onClick treats a non-null
     * value with a non-null token as signed in.
     */
    private MemberData.MemberBean memberData;
    /**
     * Set by the first tap on the login button and never set back to false in this class, so every
     * later tap submits the form.
     */
    private boolean passwordMode = false;

    /**
     * Inflates the layout and caches the views that later methods update; onViewCreated and
     * onResume rely on these fields being set here first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        root = View.inflate(getActivity(), R.layout.fragment_store_mine, null);
        swipeRefresh = root.findViewById(R.id.swipeRefresh);

        avatar = root.findViewById(R.id.avatar);
        nickname = root.findViewById(R.id.nickname);
        appDisplayCount = root.findViewById(R.id.appDisplayCount);
        signReward = root.findViewById(R.id.signReward);
        allMoney = root.findViewById(R.id.allMoney);
        allStock = root.findViewById(R.id.allStock);

        overView = root.findViewById(R.id.overView);
        regRule = root.findViewById(R.id.regRule);
        username = root.findViewById(R.id.username);
        password = root.findViewById(R.id.password);
        btnLogin = root.findViewById(R.id.btnLogin);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Moves the refresh spinner so it starts at 100 and ends at 300 pixels from the top
        // instead of the default offsets.
        swipeRefresh.setProgressViewOffset(false, 100, 300);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull only refetches the counters; the name and avatar are redrawn in onResume,
                // not here.
                getUserCenterData();
            }
        });

        TextView postApply = root.findViewById(R.id.postApply);
        TextView myStore = root.findViewById(R.id.myStore);
        TextView setting = root.findViewById(R.id.setting);
        TextView openVip = root.findViewById(R.id.openVip);
        LinearLayout mineAssets = root.findViewById(R.id.mineAssets),
                mineTeam = root.findViewById(R.id.mineTeam),
                headBox = root.findViewById(R.id.headBox),
                signBox = root.findViewById(R.id.signBox),
                taskBox = root.findViewById(R.id.taskBox),
                allMoneyBox = root.findViewById(R.id.allMoneyBox),
                allStockBox = root.findViewById(R.id.allStockBox);

        // Every shortcut view shares this fragment as its listener, so onClick dispatches by view
        // id.
        postApply.setOnClickListener(this);
        myStore.setOnClickListener(this);
        setting.setOnClickListener(this);
        openVip.setOnClickListener(this);

        mineAssets.setOnClickListener(this);
        mineTeam.setOnClickListener(this);
        headBox.setOnClickListener(this);
        signBox.setOnClickListener(this);
        taskBox.setOnClickListener(this);
        allMoneyBox.setOnClickListener(this);
        allStockBox.setOnClickListener(this);

        LinearLayout agreementBox = root.findViewById(R.id.agreementBox),
                privacyBox = root.findViewById(R.id.privacyBox),
                aboutUsBox = root.findViewById(R.id.aboutUsBox);
        agreementBox.setOnClickListener(this);
        privacyBox.setOnClickListener(this);
        aboutUsBox.setOnClickListener(this);

        TextView regRuleUrlA = root.findViewById(R.id.regRuleUrlA),
                regRuleUrlB = root.findViewById(R.id.regRuleUrlB);
        regRuleUrlA.setOnClickListener(this);
        regRuleUrlB.setOnClickListener(this);

        LinearLayout weChatLogin = root.findViewById(R.id.weChatLogin);
        weChatLogin.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume so that a login or logout done on another screen is picked up
        // when the user returns.
        memberData = Tools.getMemberData(mContext);
        // A stored member without a token counts as a guest and gets the login overlay.
        if (memberData == null || memberData.getToken() == null) {
            ShareSDK.register(mContext);
            overView.setVisibility(View.VISIBLE);
        } else {
            overView.setVisibility(View.GONE);
            ImageTool.setPicasso(mContext, memberData.getFace(), avatar);
            // Falls back to the phone number when the nickname is null or empty; for example, an
            // empty nickname with phone p and uid 7 shows "p(7)".
            if (memberData.getNickname() == null || memberData.getNickname().isEmpty())
                nickname.setText(memberData.getPhone() + "(" + memberData.getUid() + ")");
            else nickname.setText(memberData.getNickname() + "(" + memberData.getUid() + ")");

            getUserCenterData();
        }
    }

    /**
     * 提取分享资金
     */
    private void drawBonusMoney() {
        // Posts with no parameters and leaves all three callbacks empty, so nothing on screen
        // changes after the call.
        NetUtils.post("https://api.store.example/member/store/bounsDraw", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String data) {

            }

            @Override
            public void onFailure(int what) {

            }
        });
    }

    /**
     * 获取用户中心数据
     */
    private void getUserCenterData() {
        NetUtils.post("https://api.store.example/member/user/personal", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String data) {
                // Stopped first, so the spinner ends whatever the reply contains.
                swipeRefresh.setRefreshing(false);
                UserCenterData userCenterData = JSON.parseObject(data, UserCenterData.class);
                // Labels change only when the code is 200 and app_count is present; any other
                // reply leaves the previous values on screen and shows no message.
                if (userCenterData.getCode() == 200) {
                    if (userCenterData.getData() != null && userCenterData.getData().getApp_count() != null) {
                        appDisplayCount.setText(userCenterData.getData().getApp_count());
                        signReward.setText(userCenterData.getData().getSign_num());
                        allMoney.setText(userCenterData.getData().getBonus_price());
                        allStock.setText(userCenterData.getData().getMy_bonus_num());

                        // 如果开启了自动领取分享资金，则自动领取资金
                        if (userCenterData.getData().getShare_fund_way() != null && userCenterData.getData().getShare_fund_way().equals("1")) {
                            // Reached only when share_fund_way is exactly "1"; null or any other
                            // value skips the withdrawal.
                            drawBonusMoney();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int what) {
                // A failure also ends the spinner, then NetError reports the failure code.
                swipeRefresh.setRefreshing(false);
                NetError.showError(mContext, what);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // These four views share one branch. The default links are used unless the cached common
        // data carries a rule URL object, whose agreement and privacy entries then replace both
        // defaults.
        if (id == R.id.regRuleUrlA || id == R.id.regRuleUrlB || id == R.id.agreementBox || id == R.id.privacyBox) {
            String agreementUrl = "http://www.store.example/api/article/id/3";
            String privacyUrl = "http://www.store.example/api/article/id/4";
            CommonData.DataBean commonData = Tools.getCommonData(mContext);
            if (commonData != null && commonData.getRuleUrl() != null) {
                agreementUrl = commonData.getRuleUrl().getAgreement();
                privacyUrl = commonData.getRuleUrl().getPrivacy();
            }

            // regRuleUrlA and agreementBox open the agreement; regRuleUrlB and privacyBox fall
            // through to the privacy page.
            if (id == R.id.regRuleUrlA || id == R.id.agreementBox)
                Jump.browser(mContext, "用户协议", agreementUrl, null);
            else Jump.browser(mContext, "隐私政策", privacyUrl, null);
        } else if (id == R.id.weChatLogin) {
            // WeChat login needs the agreement box checked; otherwise only a toast is shown.
            if (regRule.isChecked()) ShareSDK.weChatLogin(mContext, "login");
            else Dialog.toast(mContext, "请先阅读与同意用户协议与隐私政策！");
        } else if (id == R.id.btnLogin) {
            // The first tap, while passwordMode is false, only reveals the username and password
            // fields and relabels the button; each later tap submits, provided the agreement box
            // is checked.
            if (passwordMode) {
                if (regRule.isChecked()) {
                    loginByPassword();
                } else Dialog.toast(mContext, "请先阅读与同意用户协议与隐私政策！");
            } else {
                passwordMode = true;

                username.setVisibility(View.VISIBLE);
                password.setVisibility(View.VISIBLE);
                btnLogin.setText("确认登录");
            }
        } else if (id == R.id.allMoneyBox || id == R.id.openVip) {
            // These two open the stock screen even for a guest, because this branch is tested
            // before the sign-in check.
            startActivity(new Intent(mContext, DynamicStockActivity.class));
        } else if (memberData != null && memberData.getToken() != null) {
            // Signed-in only. The two if-chains here both run but test different ids, so a tap
            // opens at most one screen; signBox and taskBox lead to the same sign screen.
            if (id == R.id.headBox) Jump.profile(mContext);
            else if (id == R.id.setting) {
                Intent i = new Intent(mContext, SettingActivity.class);
                i.putExtra("mode", "store");
                startActivity(i);
            } else if (id == R.id.mineAssets) {
                Intent i = new Intent(mContext, AssetsExtractActivity.class);
                mContext.startActivity(i);
            } else if (id == R.id.mineTeam) {
                Intent i = new Intent(mContext, ShareActivity.class);
                mContext.startActivity(i);
            }

            if (id == R.id.postApply) {
                startActivity(new Intent(mContext, PostStoreActivity.class));
            } else if (id == R.id.myStore) {
                Intent i = new Intent(mContext, MyStoreActivity.class);
                mContext.startActivity(i);
            } else if (id == R.id.signBox) {
                Jump.sign(mContext);
            } else if (id == R.id.taskBox) {
                Jump.sign(mContext);
            } else if (id == R.id.aboutUsBox) {
                startActivity(new Intent(mContext, AdvisePostActivity.class));
            }
        } else {
            // Any other tap from a guest, including a member-only shortcut, reveals the login
            // overlay instead.
            overView.setVisibility(View.VISIBLE);
        }
    }

    // 验证登录信息，密码登录
    private void loginByPassword() {
        // Reset errors.
        username.setError(null);
        // Clears errors left by a previous attempt so that only the current problems show.
        password.setError(null);

        // Store values at the time of the login attempt.
        String passwordStr = password.getText().toString();
        String usernameStr = username.getText().toString();

        // cancel records whether any check failed; focusView ends on the last field that failed.
        boolean cancel = false;
        View focusView = null;

        // Check that a password was entered.
        if (TextUtils.isEmpty(passwordStr)) {
            password.setError("密码不能为空");
            focusView = password;
            cancel = true;
        }

        // Check that an account was entered.
        if (TextUtils.isEmpty(usernameStr)) {
            // Checked after the password, so when both fields are empty focusView is overwritten:
            // focus goes to the username field while both errors stay visible.
            username.setError("账号不能为空");
            focusView = username;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // The username text is sent as the phone parameter.
            Map<String, String> params = new HashMap<>();
            params.put("phone", username.getText().toString());
            params.put("password", password.getText().toString());
            NetUtils.post("https://api.store.example/member/login/login", params, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                    // Hides the soft keyboard before the request goes out.
                    Tools.hideInput(mContext);
                }

                @Override
                public void onSuccess(String data) {
                    MemberData memberData = JSON.parseObject(data, MemberData.class);
                    // A non-200 reply shows the server's code and message, and the overlay stays
                    // open.
                    if (memberData.getCode() == 200) {
                        overView.setVisibility(View.GONE);
                        Dialog.toast(mContext, "登录成功");

                        if (memberData.getData() != null) {
                            // Replaces the field so onClick treats the user as signed in without
                            // waiting for the next onResume.
                            MineFragment.this.memberData = memberData.getData();
                            ImageTool.setPicasso(mContext, MineFragment.this.memberData.getFace(), avatar);
                            if (MineFragment.this.memberData.getNickname() == null || MineFragment.this.memberData.getNickname().isEmpty())
                                nickname.setText(MineFragment.this.memberData.getPhone() + "(" + MineFragment.this.memberData.getUid() + ")");
                            else nickname.setText(MineFragment.this.memberData.getNickname() + "(" + MineFragment.this.memberData.getUid() + ")");
                        }

                        // Persists the member so the next onResume reads it. Its token then goes
                        // to the shared NetUtils instance for later requests, and the counters are
                        // refetched.
                        Tools.setMemberData(mContext, memberData.getData());
                        NetUtils netUtils = NetUtils.getInstance(mContext);
                        netUtils.setAppToken(memberData.getData().getToken());
                        getUserCenterData(); // 获取用户中心数据
                    } else NetError.showError(mContext, memberData.getCode(), memberData.getMsg());
                }

                @Override
                public void onFailure(int what) {
                    NetError.showError(mContext, what);
                }
            });
        }
    }
}
