/*
 * Shows the food screen's user tab: a header with avatar, uid and name when a login token is
 * stored, and a login overlay (overView) otherwise. onResume re-reads the stored member record
 * whenever the tab comes to the front, so it picks up logins made elsewhere. Login goes either
 * through WeChat or through a two-tap phone-and-password form, and both require the agreement
 * checkbox. A successful password login updates the header, stores the member record and hands its
 * token to NetUtils. Menu taps that need a login reopen the overlay instead of navigating.
 */
package com.telsalia.bull.activity.food;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.app.SettingActivity;
import com.telsalia.bull.activity.share.PosterActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.ImageTool;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.base.ShareSDK;
import com.telsalia.bull.base.Tools;
import com.telsalia.bull.data.CommonData;
import com.telsalia.bull.data.MemberData;

import java.util.HashMap;
import java.util.Map;

public class FoodUserFragment extends Fragment implements View.OnClickListener {

    private Context mContext;
    private View root;
    /**
     * The login overlay: it is shown for guests and when a guarded action is tapped, and hidden
     * after a login or a close tap.
     */
    private LinearLayout overView;
    private CheckBox regRule;
    private ImageView avatar;
    private TextView uid, nickname;
    private EditText username, password;
    private TextView btnLogin;
    /**
     * The member record read in onResume or set by a password login; throughout this class, a
     * non-null token is what counts as being logged in.
     */
    private MemberData.MemberBean memberData;
    private DataFoodUser foodUser;

    /**
     * False until the login button is tapped once; that first tap reveals the phone and password
     * fields, and later taps submit them.
     */
    private boolean numberLogin = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        root = View.inflate(getActivity(), R.layout.fragment_food_user, null);
        overView = root.findViewById(R.id.overView);
        regRule = root.findViewById(R.id.regRule);
        avatar = root.findViewById(R.id.avatar);
        uid = root.findViewById(R.id.uid);
        nickname = root.findViewById(R.id.nickname);
        username = root.findViewById(R.id.username);
        password = root.findViewById(R.id.password);
        btnLogin = root.findViewById(R.id.btnLogin);

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView setting = root.findViewById(R.id.setting);
        LinearLayout headBox = root.findViewById(R.id.headBox);
        LinearLayout signBox = root.findViewById(R.id.signBox);
        LinearLayout ruleBox = root.findViewById(R.id.ruleBox);
        LinearLayout posterBox = root.findViewById(R.id.posterBox);

        headBox.setOnClickListener(this);
        setting.setOnClickListener(this);
        signBox.setOnClickListener(this);
        ruleBox.setOnClickListener(this);
        posterBox.setOnClickListener(this);

        TextView order = root.findViewById(R.id.order);
        ImageView close = root.findViewById(R.id.close);
        order.setOnClickListener(this);
        close.setOnClickListener(this);

        LinearLayout agreementBox = root.findViewById(R.id.agreementBox);
        LinearLayout privacyBox = root.findViewById(R.id.privacyBox);
        LinearLayout aboutUsBox = root.findViewById(R.id.aboutUsBox);
        agreementBox.setOnClickListener(this);
        privacyBox.setOnClickListener(this);
        aboutUsBox.setOnClickListener(this);

        TextView regRuleUrlA = root.findViewById(R.id.regRuleUrlA);
        TextView regRuleUrlB = root.findViewById(R.id.regRuleUrlB);
        regRuleUrlA.setOnClickListener(this);
        regRuleUrlB.setOnClickListener(this);

        LinearLayout weChatLogin = root.findViewById(R.id.weChatLogin);
        weChatLogin.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the header or the overlay reflects the stored record even after
        // a login done on another screen.
        memberData = Tools.getMemberData(mContext);
        if (memberData != null && memberData.getToken() != null) {
            overView.setVisibility(View.GONE);
            ImageTool.setPicasso(mContext, memberData.getFace(), avatar);
            uid.setText("UID: " + memberData.getUid());
            // The nickname falls back to the phone number when it is null or empty.
            if (memberData.getNickname() != null && !memberData.getNickname().isEmpty()) {
                nickname.setText(memberData.getNickname());
            } else {
                nickname.setText(memberData.getPhone());
            }
            getUserCenterData();
        } else {
            // For guests, the share SDK is registered here so the WeChat login button can use it.
            ShareSDK.register(mContext);
            overView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.headBox) {
            // For a logged-in member, a tap on the header does nothing.
            if (memberData == null || memberData.getToken() == null) {
                overView.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.setting) {
            if (memberData != null && memberData.getToken() != null) {
                Intent in3 = new Intent(mContext, SettingActivity.class);
                in3.putExtra("mode", "store");
                startActivity(in3);
            } else {
                overView.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.order) {
            if (memberData != null && memberData.getToken() != null) {
                startActivity(new Intent(mContext, OrderDetailActivity.class));
            } else {
                overView.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.signBox) {
            Jump.sign(mContext);
        } else if (id == R.id.ruleBox) {
            // The tip text uses HTML line breaks and is shown aligned to the start.
            Dialog.showTipsDialog(mContext, "返现规则", "一，外卖返现有哪些要求？<br>" +
                    "1，通过牛帮app打开外卖平台并下单的订单；<br>" +
                    "2，外卖送达1小时内，未出现争议或退款；<br>" +
                    "3，无论使用几个红包，都有返现。<br>" +
                    "二，怎么提现呢？<br>" +
                    "1，绑定支付宝/微信，就可以开始提现；<br>" +
                    "2，不限提现次数和金额，立即到账。<br>" +
                    "三，获得更多返现的秘诀？<br>" +
                    "1，使用饿了么点餐，返现比例更高；<br>" +
                    "2，推荐好友使用，获得返现奖励。", Gravity.START);
        } else if (id == R.id.posterBox) {
            if (memberData != null && memberData.getToken() != null) {
                Intent in = new Intent(mContext, PosterActivity.class);
                in.putExtra("mode", "food");
                in.putExtra("shareDown", "shareData.getDown()");
                startActivity(in);
            } else {
                overView.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.regRuleUrlA || id == R.id.regRuleUrlB
                || id == R.id.agreementBox || id == R.id.privacyBox) {
            // Built-in defaults are replaced by the rule URLs from the stored common data, and a
            // null or empty server value falls back to the default again. url1 (privacy) serves
            // regRuleUrlA and privacyBox; url2 (agreement) serves regRuleUrlB and agreementBox.
            String url1 = "http://article.site.example/api/article/id/4";
            String url2 = "http://article.site.example/api/article/id/3";
            CommonData.DataBean commonData = Tools.getCommonData(mContext);
            if (commonData != null && commonData.getRuleUrl() != null) {
                url1 = commonData.getRuleUrl().getPrivacy();
                url2 = commonData.getRuleUrl().getAgreement();
            }
            if (url1 == null || url1.isEmpty()) {
                url1 = "http://article.site.example/api/article/id/4";
            }
            if (url2 == null || url2.isEmpty()) {
                url2 = "http://article.site.example/api/article/id/3";
            }
            if (id == R.id.regRuleUrlA || id == R.id.privacyBox) {
                Jump.browser(mContext, "隐私政策", url1, null);
            } else {
                Jump.browser(mContext, "用户协议", url2, null);
            }
        } else if (id == R.id.aboutUsBox) {
            Dialog.showTipsDialog(mContext, "客服QQ", "123456789", Gravity.CENTER);
        } else if (id == R.id.weChatLogin) {
            // The agreement checkbox gates login; the overlay is hidden as soon as WeChat login
            // starts, before any result comes back.
            if (regRule.isChecked()) {
                ShareSDK.weChatLogin(mContext, "login");
                overView.setVisibility(View.GONE);
            } else {
                Dialog.toast(mContext, "请先阅读与同意用户协议与隐私政策！");
            }
        } else if (id == R.id.close) {
            overView.setVisibility(View.GONE);
        } else if (id == R.id.btnLogin) {
            // The button has two steps: the first tap only reveals the fields and relabels the
            // button, and each later tap submits after the checkbox check.
            if (numberLogin) {
                if (regRule.isChecked()) {
                    loginByPassword();
                } else {
                    Dialog.toast(mContext, "请先阅读与同意用户协议与隐私政策！");
                }
            } else {
                numberLogin = true;
                username.setVisibility(View.VISIBLE);
                password.setVisibility(View.VISIBLE);
                btnLogin.setText("确认登录");
            }
        }
    }

    private void loginByPassword() {
        // Reset errors.
        username.setError(null);
        password.setError(null);

        // Both fields are validated; because the account check runs second, focus lands on the
        // account field when both are empty.
        boolean cancel = false;
        View focusView = null;

        // Check for a non-empty password.
        if (TextUtils.isEmpty(password.getText().toString())) {
            password.setError("密码不能为空");
            focusView = password;
            cancel = true;
        }

        // Check for a non-empty account.
        if (TextUtils.isEmpty(username.getText().toString())) {
            username.setError("账号不能为空");
            focusView = username;
            cancel = true;
        }

        if (cancel) {
            // Don't attempt login; focus the field with an error.
            focusView.requestFocus();
        } else {
            Map<String, String> postData = new HashMap<>();
            // The credentials are sent as the fields "phone" and "password".
            postData.put("phone", username.getText().toString());
            postData.put("password", password.getText().toString());
            NetUtils.post("https://task.app.example/member/login/login", postData, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String json) {
                    // The soft keyboard is hidden before the request goes out.
                    Tools.hideInput(mContext);
                }

                @Override
                public void onFailure(int code) {
                    NetError.showError(mContext, code);
                }

                @Override
                public void onSuccess(String response) {
                    MemberData memberDataFromJson = JSON.parseObject(response, MemberData.class);
                    // Only code 200 counts as success; any other code shows the server's message
                    // through NetError.
                    if (memberDataFromJson.getCode() == 200) {
                        overView.setVisibility(View.GONE);
                        Dialog.toast(mContext, "登录成功");
                        if (memberDataFromJson.getData() != null) {
                            memberData = memberDataFromJson.getData();
                            // The header is filled with the same nickname-or-phone rule as in
                            // onResume.
                            ImageTool.setPicasso(mContext, memberData.getFace(), avatar);
                            uid.setText("UID: " + memberData.getUid());
                            if (memberData.getNickname() != null && !memberData.getNickname().isEmpty()) {
                                nickname.setText(memberData.getNickname());
                            } else {
                                nickname.setText(memberData.getPhone());
                            }
                        }
                        // The record is persisted so that onResume and other screens read it
                        // through Tools.getMemberData.
                        Tools.setMemberData(mContext, memberDataFromJson.getData());
                        // The new token is handed to the shared NetUtils instance.
                        NetUtils.getInstance(mContext).setAppToken(memberDataFromJson.getData().getToken());
                        getUserCenterData();
                    } else {
                        NetError.showError(mContext, memberDataFromJson.getCode(), memberDataFromJson.getMsg());
                    }
                }
            });
        }
    }

    private void getUserCenterData() {
    }
}
