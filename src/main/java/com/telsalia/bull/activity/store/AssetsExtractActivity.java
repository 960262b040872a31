/*
 * Shows the member's account balance and lets them withdraw a fixed amount or top up through
 * Alipay or WeChat. onResume reloads the assets data, which fills the balance text and supplies
 * the minimum recharge and the WeChat switches. A withdrawal takes the amount picked in the radio
 * group and the platform picked by the mode rows. It posts an apply request, then a follow-up
 * request with the returned cash order id. A recharge places a balance order and hands it to the
 * chosen payment SDK. Payment is then confirmed with the server through isPayAction, from the
 * Alipay result handler or from onResume for WeChat.
 */
package com.telsalia.bull.activity.store;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.gyf.immersionbar.ImmersionBar;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.account.AssetsData;
import com.telsalia.bull.activity.account.DetailActivity;
import com.telsalia.bull.activity.bank.ExtractLogActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.base.ShareSDK;
import com.telsalia.bull.base.Tools;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.bean.MsgResult;
import com.telsalia.bull.bean.PayResult;
import com.telsalia.bull.data.WeChatData;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.MyRadioGroup;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * A single onClick serves the rule link, the profile link, both withdrawal mode rows and both
 * action buttons, telling them apart by view id.
 */
public class AssetsExtractActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Value of Message.what that marks an Alipay result posted from the pay thread, so MyHandler
     * can recognise it.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Re-read from the application by onClick and by both order methods before each use; doExtract
     * relies on the value that onClick has just read.
     */
    private MemberData.MemberBean memberData;
    private TextView allMoney, alipay_yes, wechat_yes;
    private MyApplication mApp;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Chosen withdrawal amount; 0 means no choice yet, and onClick then shows a toast instead of
     * calling doExtract.
     */
    private int extractMoney = 0;
    /**
     * Sent as cash_type in the withdrawal request; it becomes wechat only when the assets data
     * allows WeChat withdrawal.
     */
    private String platform = "alipay";
    /**
     * Set only by a successful assets request; while it is null, both action buttons only show a
     * loading toast.
     */
    private AssetsData.AssetsBean assetsData;
    /**
     * Built on the first recharge tap and reused afterwards, so its hint and WeChat row reflect
     * the assets data from that first build.
     */
    private AlertDialog rechargeDialog;
    /**
     * Both order paths set this. isPayAction sends its balance_order_id and returns at once while
     * it is null.
     */
    private WeChatData.WeChatBean order;
    /**
     * Receives the Alipay result on the thread that created the activity, because payV2 runs on
     * its own worker thread.
     */
    private final MyHandler mHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assets_extract);
        ShareSDK.register(this);
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarDarkFont(true)
                .statusBarColor(R.color.whiteColor).navigationBarColor(R.color.whiteColor).init();

        // 标题栏
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setDarkFont(true);
        toolbar.setBackground(R.color.whiteColor);
        toolbar.setTitle("账户资产", Gravity.START);
        toolbar.setTitleBold();
        toolbar.setMenuText("记 录");
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int id) {
                Intent intent = new Intent(AssetsExtractActivity.this, DetailActivity.class);
                startActivity(intent);
            }
        });

        mApp = (MyApplication) getApplication();
        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.storeColor));
        swipeRefresh.setProgressViewOffset(false, 100, 300);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is hidden at once rather than when the request ends, so the reload
                // runs without a visible indicator.
                swipeRefresh.setRefreshing(false);
                getAssetsInfo();
            }
        });

        allMoney = findViewById(R.id.allMoney);
        alipay_yes = findViewById(R.id.alipay_yes);
        wechat_yes = findViewById(R.id.wechat_yes);

        // 提现金额选择
        MyRadioGroup moneyGroup = findViewById(R.id.moneyGroup);
        moneyGroup.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MyRadioGroup group, int checkedId) {
                // Ids outside these six cases leave extractMoney at its previous value.
                switch (checkedId) {
                    case R.id.money2:
                        extractMoney = 2;
                        break;
                    case R.id.money10:
                        extractMoney = 10;
                        break;
                    case R.id.money20:
                        extractMoney = 20;
                        break;
                    case R.id.money50:
                        extractMoney = 50;
                        break;
                    case R.id.money100:
                        extractMoney = 100;
                        break;
                    case R.id.money200:
                        extractMoney = 200;
                        break;
                }
                Log.d("myLogs", "AssetsExtractActivity: extractMoney=" + extractMoney);
            }
        });

        // 提现、充值事件
        LinearLayout modeAliPay = findViewById(R.id.modeAliPay);
        LinearLayout modeWeChat = findViewById(R.id.modeWeChat);
        modeAliPay.setOnClickListener(this);
        modeWeChat.setOnClickListener(this);
        LinearLayout rule = findViewById(R.id.rule);
        TextView profile = findViewById(R.id.profile);
        TextView toExtract = findViewById(R.id.assetsExtract);
        TextView toRecharge = findViewById(R.id.assetsRecharge);
        rule.setOnClickListener(this);
        profile.setOnClickListener(this);
        toExtract.setOnClickListener(this);
        toRecharge.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the balance is reloaded after each payment or
        // withdrawal screen.
        getAssetsInfo();
        // The WeChat path has no result callback here, so the pending order is confirmed when the
        // activity resumes with ShareSDK.isPay set.
        if (ShareSDK.isPay) {
            isPayAction();  // 充值确认
        }
    }

    // 获取账户资产信息
    private void getAssetsInfo() {
        NetUtils.post("https://api.assets-demo.example/member/account/index", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) { }

            @Override
            public void onSuccess(String data) {
                AssetsData temp = JSON.parseObject(data, AssetsData.class);
                if (temp.getCode() == 200) {
                    assetsData = temp.getData();
                    // Only the first coin entry is shown; with a null or empty list the balance
                    // text keeps its old value.
                    if (assetsData != null && assetsData.getCoin() != null && assetsData.getCoin().size() > 0) {
                        allMoney.setText(assetsData.getCoin().get(0).getNum());
                    }
                } else {
                    NetError.showError(AssetsExtractActivity.this, temp.getCode(), temp.getMsg());
                }
            }

            @Override
            public void onFailure(int statusCode) {
                NetError.showError(AssetsExtractActivity.this, statusCode);
            }
        });
    }

    // 充值弹窗
    private void showRechargeDialog() {
        // Assumes assetsData is loaded; onClick only reaches this method after checking that it is
        // not null.
        if (rechargeDialog == null) {
            View view = View.inflate(AssetsExtractActivity.this, R.layout.dialog_recharge, null);
            ImageView close = view.findViewById(R.id.negativeButton);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rechargeDialog.dismiss();
                }
            });
            EditText rechargeMoney = view.findViewById(R.id.rechargeMoney);
            rechargeMoney.setHint("请输入充值金额（" + assetsData.getRecharge_least() + "元起）");
            LinearLayout modeWeChat = view.findViewById(R.id.modeWeChat);
            LinearLayout modeAliPay = view.findViewById(R.id.modeAliPay);
            modeWeChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The WeChat button does nothing unless ShareSDK.canNotShare reports false for
                    // this activity.
                    if (!ShareSDK.canNotShare(AssetsExtractActivity.this)) {
                        attemptNext(rechargeMoney, "weChat");
                    }
                }
            });
            modeAliPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    attemptNext(rechargeMoney, "aliPayApp");
                }
            });

            // The WeChat recharge row appears only when the server sends the string "1"; a null or
            // any other value hides it.
            if (assetsData.getWechat_recharge() != null && assetsData.getWechat_recharge().equals("1")) {
                modeWeChat.setVisibility(View.VISIBLE);
            } else {
                modeWeChat.setVisibility(View.GONE);
            }

            rechargeDialog = new AlertDialog.Builder(AssetsExtractActivity.this).setView(view)
                                 .setCancelable(false).create();
        }

        Dialog.dialogShowStyle(AssetsExtractActivity.this, rechargeDialog);
    }

    // 验证输入框
    private void attemptNext(EditText editText, String type) {
        // 重置错误信息
        editText.setError(null);

        if (editText.getText().toString().isEmpty()) {
            editText.setError("充值金额不能为空");
            editText.requestFocus();
        } else {
            // Input that is not a whole number, such as "12.5", fails to parse and is treated as
            // 0.
            int price = 0;
            try {
                price = Integer.parseInt(editText.getText().toString());
            } catch (Exception e) {
                price = 0;
            }

            // The entry is compared with the server minimum: with a minimum of 10, "5" or an
            // unparsable entry gets an error, while "20" goes on to place an order.
            if (price < Integer.parseInt(assetsData.getRecharge_least())) {
                editText.setError("最少充值" + assetsData.getRecharge_least() + "元");
                editText.requestFocus();
            } else {
                // Only the two type strings passed by the dialog buttons place an order; any other
                // value does nothing.
                switch (type) {
                    case "aliPayApp":
                        getAliPayOrder(price);
                        break;
                    case "weChat":
                        getWeChatOrder(price);
                        break;
                }
            }
        }
    }

    // 微信充值下单
    private void getWeChatOrder(int price) {
        // Member data is read again at order time, so an order is never sent without a token; the
        // user is sent to login instead.
        this.memberData = mApp.getMemberData();
        if (memberData == null || memberData.getToken() == null) {
            Jump.login(AssetsExtractActivity.this);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("price", String.valueOf(price));
            map.put("pay_type", "wechat");
            NetUtils.post("https://api.assets-demo.example/member/account/placeBalance", map, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                    Dialog.toast(AssetsExtractActivity.this, "正在下单...");
                }

                @Override
                public void onSuccess(String data) {
                    WeChatData temp = JSON.parseObject(data, WeChatData.class);
                    if (temp.getCode() == 200) {
                        // The order is kept so isPayAction can later send its balance_order_id
                        // once the WeChat payment returns.
                        order = temp.getData();
                        rechargeDialog.dismiss();
                        ShareSDK.weChatPay(AssetsExtractActivity.this, order);
                    } else {
                        NetError.showError(AssetsExtractActivity.this, temp.getCode(), temp.getMsg());
                    }
                }

                @Override
                public void onFailure(int statusCode) {
                    NetError.showError(AssetsExtractActivity.this, statusCode);
                }
            });
        }
    }

    // 支付宝充值下单
    private void getAliPayOrder(int price) {
        this.memberData = mApp.getMemberData();
        if (memberData == null || memberData.getToken() == null) {
            Jump.login(AssetsExtractActivity.this);
        } else {
            Map<String, String> map1 = new HashMap<>();
            map1.put("price", String.valueOf(price));
            map1.put("pay_type", "alipay");
            NetUtils.post("https://api.assets-demo.example/member/account/placeBalance", map1, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                    Dialog.toast(AssetsExtractActivity.this, "正在下单...");
                }

                @Override
                public void onSuccess(String data) {
                    // Both payment types use the same order request and the same response type,
                    // differing only in pay_type.
                    WeChatData temp = JSON.parseObject(data, WeChatData.class);
                    if (temp.getCode() == 200) {
                        order = temp.getData();
                        // For Alipay the order's prepayid field carries the order string that is
                        // passed to payV2.
                        final String orderInfo = order.getPrepayid();
                        // payV2 blocks until the payment screen finishes, so it runs on a new
                        // thread and its result map is posted to mHandler.
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(AssetsExtractActivity.this);
                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };

                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                        // The dialog is dismissed right after the pay thread starts, without
                        // waiting for the payment result.
                        rechargeDialog.dismiss();
                    } else {
                        NetError.showError(AssetsExtractActivity.this, temp.getCode(), temp.getMsg());
                    }
                }

                @Override
                public void onFailure(int statusCode) {
                    NetError.showError(AssetsExtractActivity.this, statusCode);
                }
            });
        }
    }

    // 充值确认
    private void isPayAction() {
        // Without a stored order from either recharge path there is nothing to confirm, so no
        // request is sent.
        if (order == null) return;

        Map<String, String> map = new HashMap<>();
        map.put("balance_order_id", order.getBalance_order_id());
        NetUtils.post("https://api.assets-demo.example/member/account/isPay", map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) { }

            @Override
            public void onSuccess(String data) {
                // The flag is cleared on both success and failure, so onResume does not send the
                // confirmation again; the server reply is only logged.
                ShareSDK.isPay = false;
                MsgResult temp = JSON.parseObject(data, MsgResult.class);
                if (temp.getCode() == 200) {
                    Log.d("myLogs", "AssetsActivity: isPay ok");
                }
            }

            @Override
            public void onFailure(int statusCode) {
                ShareSDK.isPay = false;
            }
        });
    }

    // 申请提现
    private void doExtract() {
        // Uses the member data that onClick has just refreshed before calling this method.
        if (memberData == null || memberData.getToken() == null) {
            Jump.login(AssetsExtractActivity.this);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("cash_type", platform);
            map.put("account_type", "balance");
            map.put("apply_price", String.valueOf(extractMoney));
            String oaid = Tools.getDeviceId(AssetsExtractActivity.this);
            // The device id is optional: when Tools.getDeviceId returns null the key is left out
            // of the request.
            if (oaid != null) {
                map.put("oaid", oaid);
            }

            NetUtils.post("https://api.assets-demo.example/member/account/applyCash", map, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) { }

                @Override
                public void onSuccess(String data) {
                    MsgResult temp = JSON.parseObject(data, MsgResult.class);
                    if (temp.getCode() == 200) {
                        // The thanks dialog appears as soon as the apply succeeds; the follow-up
                        // request runs only if the reply carries data.
                        showConfirmDialog("thank");
                        if (temp.getData() != null) {
                            applyThirdPay(temp.getData().getCash_order_id());
                        }
                    } else {
                        NetError.showError(AssetsExtractActivity.this, temp.getCode(), temp.getMsg());
                    }
                }

                @Override
                public void onFailure(int statusCode) {
                    NetError.showError(AssetsExtractActivity.this, statusCode);
                }
            });
        }
    }

    // 二次提交
    private void applyThirdPay(String orderId) {
        // A reply without a cash order id skips the follow-up; its own result is ignored in every
        // case.
        if (orderId == null) return;

        Map<String, String> map = new HashMap<>();
        map.put("cash_order_id", orderId);
        NetUtils.post("https://api.assets-demo.example/member/account/cashAgain", map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) { }

            @Override
            public void onSuccess(String data) { }

            @Override
            public void onFailure(int statusCode) { }
        });
    }

    // 弹窗
    private void showConfirmDialog(final String mode) {
        String message = "";
        // Any mode other than "sorry" shows the success text.
        if (mode.equals("sorry"))
            message = "抱歉，不支付微信提现！<br><br>请选择支付宝提现<br><br>或者发布悬赏提现";
        else
            message = "恭喜您，提现成功<br><br>24小时内到账，请耐心等待";

        Dialog.showConfirmDialog(this, message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog.hideConfirmDialog();
                // Only the success dialog leaves this screen, opening the withdrawal log and
                // finishing the activity; the "sorry" dialog just closes.
                if (!mode.equals("sorry")) {
                    // 跳转到提现记录
                    Intent intent = new Intent(AssetsExtractActivity.this, ExtractLogActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rule:
                // 提现规则
                String title = "提现规则";
                String message = "1，用户需要完成实名认证，绑定的提现账号需要实名认证且不是风险账号；<br><br>" +
                                "2，提现后24小时内审核到账。如遇高峰期，节假日，可能延迟到账，请耐心等待；<br><br>" +
                                "3，通过不正当手段获取平台现金，薅羊毛等。平台有权冻结余额，并保留向用户追责的权利。";
                Dialog.showTipsDialog(this, title, message, Gravity.START);
                break;
            case R.id.profile:
                Jump.profile(this);
                break;
            case R.id.modeAliPay:
                // 选择支付宝提现
                platform = "alipay";
                alipay_yes.setVisibility(View.VISIBLE);
                wechat_yes.setVisibility(View.GONE);
                break;
            case R.id.modeWeChat:
                // When WeChat withdrawal is not enabled, or assets are not loaded yet, the
                // platform stays unchanged and an explanation dialog appears.
                if (assetsData == null || !assetsData.getWechat_extract().equals("1")) {
                    showConfirmDialog("sorry");     // 弹窗
                } else {
                    platform = "wechat";
                    alipay_yes.setVisibility(View.GONE);
                    wechat_yes.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.assetsRecharge:
            case R.id.assetsExtract:
                // Both buttons share one check order: login first, then loaded assets, then the
                // branch for recharge or withdrawal.
                this.memberData = mApp.getMemberData();
                if (memberData == null || memberData.getToken() == null) {
                    Jump.login(AssetsExtractActivity.this);
                } else if (assetsData == null) {
                    Dialog.toast(this, "请求数据中...");
                } else if (v.getId() == R.id.assetsRecharge) {
                    // 充值
                    showRechargeDialog();
                } else {
                    // 提现
                    if (extractMoney > 0) {
                        doExtract();
                    } else {
                        Dialog.toast(this, "请选择提现金额！");
                    }
                }
                break;
        }
    }

    /**
     * Static, holding the activity only through a weak reference, so a pending pay result does not
     * keep a closed activity in memory.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<AssetsExtractActivity> mActivity;

        private MyHandler(AssetsExtractActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has already been collected, the result is dropped without
            // confirmation or toast.
            AssetsExtractActivity activity = mActivity.get();
            if (activity != null) {
                if (msg.what == SDK_PAY_FLAG) {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    Log.d("tag", "handleMessage: payStatus: " + msg.obj);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                        // A successful payment is confirmed with the server before the toast; any
                        // other status shows the memo text from the pay result instead.
                        activity.isPayAction();
                        Dialog.toast(activity, "支付成功");
                    } else {
                        Dialog.toast(activity, payResult.getMemo());
                    }
                }
            }
        }
    }

}
