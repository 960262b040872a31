/*
 * Hosts a five-button bottom menu and swaps three fragments in one container, while making sure
 * shared app data and the member session are loaded. onCreate first reads common data cached on
 * MyApplication. If it is there, the privacy check and the home fragment run at once; otherwise
 * getCommonData fetches it and runs the same two steps after a 200 reply. Member data is fetched
 * separately when the cached member or its token is missing, and it is stored back on
 * MyApplication only when a token came back. Menu taps that need a session re-read the member from
 * MyApplication and fall back to the user fragment when no token is set.
 */
package com.telsalia.bull.activity.food;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.sign.SignActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.base.ShareSDK;
import com.telsalia.bull.base.Tools;
import com.telsalia.bull.data.CommonData;
import com.telsalia.bull.data.MemberData;

public class FoodActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Only menuHome, menuCenter and menuUser are ever checked by the fragment starters; menuShop
     * opens another activity and menuGift either jumps away or falls back to the user tab.
     */
    private RadioButton menuHome,menuShop,menuGift,menuUser,menuCenter;
    private FoodHomeFragment foodHomeFragment;  // 主页
    /**
     * Each fragment field stays null until its start method first runs; allFragmentHide relies on
     * null meaning the fragment was never added.
     */
    private FoodShareFragment foodShareFragment;
    private FoodUserFragment foodUserFragment;  // 我的
    private FragmentManager fragmentManager;

    /**
     * Built on the first showPrivacyDialog call and reused afterwards, so its listeners and texts
     * are set only once.
     */
    private AlertDialog privacyDialog;
    /**
     * Private preferences file "agreed_Prefs"; only the value "yes" under key "privacy" suppresses
     * the dialog.
     */
    private SharedPreferences spAgreed;

    private MemberData.MemberBean memberData;
    /**
     * The dialog's link handlers read this field, so it must be set before the dialog is shown;
     * both callers set it first.
     */
    private CommonData.DataBean commonData;

    private SignActivity signActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food);
        ShareSDK.register(this);
        Tools.setStatusBarColor(this,"FULLSCREEN");

        /*
        * 是否弹出隐私政策对话框
        */
        spAgreed = getSharedPreferences("agreed_Prefs", Context.MODE_PRIVATE);
        menuHome = findViewById(R.id.menuHome);
        menuShop = findViewById(R.id.menuShop);
        menuGift = findViewById(R.id.menuGift);
        menuUser = findViewById(R.id.menuUser);
        menuCenter = findViewById(R.id.menuCenter);
        menuHome.setOnClickListener(this);
        menuShop.setOnClickListener(this);
        menuGift.setOnClickListener(this);
        menuUser.setOnClickListener(this);
        menuCenter.setOnClickListener(this);

        fragmentManager = getSupportFragmentManager();
        /*
         * 获取通用数据
         */
        commonData = ((MyApplication) getApplication()).getCommonData();
        /*
        * 有缓存的数据不用更新
        * 否则从新获取
        */
        if (commonData != null) {
            // A null value means the user never agreed. Cancelling writes nothing, so the dialog
            // comes back on every launch until "yes" is stored.
            String privacy = spAgreed.getString("privacy", null);
            if (privacy != null && privacy.equals("yes")) {
                Log.d("myLogs", "StoreActivity: already agree privacy");
            }else {
                showPrivacyDialog();
            }
            // The home fragment is shown even while the non-cancelable dialog is open on top of
            // it.
            startFragmentHome();
        }else {
            // Without cached data, the privacy dialog and the home fragment wait for the network
            // reply; if the request fails, neither appears.
            getCommonData();
        }

        /*
        * 没有用户信息再去获取
        */
        memberData = ((MyApplication) getApplication()).getMemberData();
        // Also refetches when a member object exists but carries no token.
        if (memberData == null || memberData.getToken() == null) {
            getUserInfo();
        }
    }

    /**
     * Posts with no parameters. On success the field memberData is replaced by the reply's data
     * even when that is null, but MyApplication is updated only with a tokened member.
     */
    private void getUserInfo(){
        NetUtils.post("https://task.app-backend.example/member/user/getNewUser", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int error_code) {
                NetError.showError(FoodActivity.this,error_code);
            }

            @Override
            public void onSuccess(String response) {
                MemberData md = JSON.parseObject(response,MemberData.class);
                memberData = md.getData();
                // Caching only tokened members keeps the onClick checks sending the user to the
                // user tab until a session exists.
                if (memberData != null && memberData.getToken() != null) {
                    ((MyApplication) getApplication()).setMemberData(memberData);
                }
            }
        });
    }

    /**
     * On code 200 it stores the data on the field and on MyApplication, then repeats onCreate's
     * privacy check and shows the home tab; other codes are dropped without a message.
     */
    public void getCommonData(){
        NetUtils.post("https://www.app-backend.example/plugin.php?id=yz_base:common&ac=home&version=392", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
                Log.d("tips","mainActivity getCommonData again! ");
            }

            @Override
            public void onFailure(int error_code) {
                NetError.showError(FoodActivity.this,error_code);
            }

            @Override
            public void onSuccess(String response) {
                CommonData commonData1 = JSON.parseObject(response,CommonData.class);
                if (commonData1.getCode() == 200) {
                    commonData = commonData1.getData();
                    ((MyApplication) getApplication()).setCommonData(commonData);
                    // Calling equals on the literal handles a missing (null) stored value.
                    if (!"yes".equals(spAgreed.getString("privacy", null))) {
                        showPrivacyDialog();
                    }
                    startFragmentHome();
                }
            }
        });
    }

    /**
     * 隐私政策
     */
    private void showPrivacyDialog(){
        if (privacyDialog == null) {
            View view = View.inflate(this, R.layout.common_dialog_privacy, null);
            TextView cancelButton = view.findViewById(R.id.negativeButton);
            TextView confirmButton = view.findViewById(R.id.positiveButton);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining only closes the dialog and shows a notice that basic features will
                    // be used; no choice is saved.
                    privacyDialog.dismiss();
                    Dialog.showConfirmDialog(FoodActivity.this, "如您不同意，将使用基本功能！", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog.hideConfirmDialog();
                        }
                    });
                }
            });
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // apply() writes the agreement asynchronously; the dialog is already
                    // dismissed, so nothing waits for the write.
                    privacyDialog.dismiss();
                    SharedPreferences.Editor editor = spAgreed.edit();
                    editor.putString("privacy", "yes");
                    editor.apply();
                }
            });

            TextView tv = view.findViewById(R.id.text);
            tv.setText(Html.fromHtml("欢迎使用" + getResources().getString(R.string.app_name) +"！为帮助您了解我们收集，使用，存储和共享个人信息的情况以及您享有的相关权利，特向您说明软件的隐私政策<br><br>请您仔细阅读并点击\"同意\"按钮以接受我们的服务，我们可能会收集，申请以下信息和权限：<br>1，我们会收集设备MAC地址，用于平台的用户真实判定<br>2，我们需要位置信息权限，用于平台的安全风控，用于平台的用户真实判定<br>3，我们会收集软件安装列表，用于广告平台监测用户是否已经安装推广的软件<br>4，我们可能会申请存储权限，用于海报分享<br>5，您可在APP内\"我的\"页面随时查看《隐私政策》《用户协议》详细内容"));
            TextView tv1 = view.findViewById(R.id.regRuleUrlA);
            TextView tv2 = view.findViewById(R.id.regRuleUrlB);
            tv1.setText(Html.fromHtml("<font color='#666666'>查看完整版</font>《隐私政策》"));
            tv2.setText(Html.fromHtml("<font color='#666666'>和</font>《用户协议》"));
            tv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing opens when the rule URLs are absent; a null or empty privacy URL
                    // falls back to a fixed article address.
                    if (commonData.getRuleUrl() != null) {
                        String url = commonData.getRuleUrl().getPrivacy();
                        if (url == null || url.isEmpty()) {
                            url = "http://food.service-host.example/api/article/id/4";
                        }
                        Jump.browser(FoodActivity.this,"隐私政策",url,null);
                    }
                }
            });
            tv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same fallback rule as the privacy link, using the agreement URL and a
                    // different fixed article.
                    if (commonData.getRuleUrl() != null) {
                        String url = commonData.getRuleUrl().getAgreement();
                        if (url == null || url.isEmpty()) {
                            url = "http://food.service-host.example/api/article/id/3";
                        }
                        Jump.browser(FoodActivity.this,"用户协议",url,null);
                    }
                }
            });

            // Not cancelable, so back presses or outside taps cannot close it; only the two
            // buttons can.
            privacyDialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();
        }
        // Runs on every call, so a repeat call hands over the cached instance again.
        Dialog.dialogShowStyle(this,privacyDialog);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.menuHome:  // 主页
                startFragmentHome();
                break;
            case R.id.menuShop:  // 商佳页
                // Leaves the checked menu and the current fragment unchanged.
                Intent intent = new Intent(FoodActivity.this,GoodsActivity.class);
                startActivity(intent);
                break;
            case R.id.menuGift:  // 礼包页
                // Re-read on each tap so that a login or a late getUserInfo reply since onCreate
                // takes effect.
                memberData = ((MyApplication) getApplication()).getMemberData();
                if (memberData != null && memberData.getToken() != null) {
                    Jump.sign(this);
                }else {
                    startFragmentUser();
                }
                break;
            case R.id.menuUser:  // 我的
                startFragmentUser();
                break;
            case R.id.menuCenter:  // 分享中心
                memberData = ((MyApplication) getApplication()).getMemberData();
                if (memberData != null && memberData.getToken() != null) {
                    startFragmentShare();
                }else {
                    startFragmentUser();
                }
                break;
        }
    }

    /**
     * Shows the home tab in one transaction: it checks the menu button, creates the fragment
     * lazily, adds it only once, hides every fragment, then shows this one.
     * commitAllowingStateLoss lets this run from network callbacks even after state was saved, at
     * the risk of losing the change on restore.
     */
    public void startFragmentHome() {
        menuHome.setChecked(true);
        if (foodHomeFragment == null) {
            foodHomeFragment = new FoodHomeFragment();
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (!foodHomeFragment.isAdded()) {
            ft.add(R.id.fragmentMainBox, foodHomeFragment);
        }
        // Operations apply in order, so hiding the target here is undone by the show that follows.
        allFragmentHide(ft);
        ft.show(foodHomeFragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Same sequence as startFragmentHome for the share fragment; onClick reaches it only with a
     * tokened member.
     */
    public void startFragmentShare() {
        menuCenter.setChecked(true);
        if (foodShareFragment == null) {
            foodShareFragment = new FoodShareFragment();
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (!foodShareFragment.isAdded()) {
            ft.add(R.id.fragmentMainBox, foodShareFragment);
        }
        allFragmentHide(ft);
        ft.show(foodShareFragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Same sequence for the user fragment; it is the fallback target whenever a session is
     * missing.
     */
    public void startFragmentUser() {
        menuUser.setChecked(true);
        if (foodUserFragment == null) {
            foodUserFragment = new FoodUserFragment();
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (!foodUserFragment.isAdded()) {
            ft.add(R.id.fragmentMainBox, foodUserFragment);
        }
        allFragmentHide(ft);
        ft.show(foodUserFragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Hides whichever fragments have been created; null ones were never added and are skipped.
     */
    private void allFragmentHide(FragmentTransaction ft) {
        if (foodHomeFragment != null) {
            ft.hide(foodHomeFragment);
        }
        if (foodShareFragment != null) {
            ft.hide(foodShareFragment);
        }
        if (foodUserFragment != null) {
            ft.hide(foodUserFragment);
        }
    }
}
