/*
 * Shows the user's balances from the bank configuration endpoint and starts recharge, fund
 * conversion, withdrawal and log screens. onResume calls getBankVars, which stores both the raw
 * JSON and the parsed AssetsData and then has setAssetsData rebuild the coin list; the recharge
 * dialog and the coin rows depend on that data having loaded. Recharging runs showRechargeDialog,
 * then attemptNext, then getWeChatOrder, getAliPayOrder or getRechargeUrl. Those hand off to the
 * WeChat SDK, to an Alipay PayTask on a worker thread whose result returns through MyHandler, or
 * to a web browser activity. Conversion runs showTransferDialog, then transferAction, which
 * reloads the balances on success; both dialogs are built once and reused.
 */
package com.telsalia.bull.activity.account;

import com.telsalia.bull.activity.bank.ExtractLogActivity;
import com.telsalia.bull.activity.bank.ExtractActivity;
import com.telsalia.bull.activity.bank.CreditActivity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.app.WebBrowserActivity;
import com.telsalia.bull.activity.user.UserCardActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.PayResult;
import com.telsalia.bull.bean.ResponseBean;
import com.telsalia.bull.data.UserProfileData;
import com.telsalia.bull.data.WeChatData;
import com.telsalia.bull.view.CommonToolbar;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The activity is also the click listener for the recharge button, the three log tiles and the
 * conversion and transfer tiles. onClick dispatches on the view id.
 */
public class AssetsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Message code the Alipay worker thread puts on its result message before posting it to
     * mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    private MyApplication mApp;
    private LinearLayout linearLayoutAssets;
    private TextView allMoney, allName, recharge;
    private LinearLayout changeTransfer;

    /**
     * Raw configuration response, passed unchanged to ExtractActivity as the "bankVar" extra. It
     * stays null until the first successful load, and both withdrawal paths check for that null.
     */
    private String bankVarsJson;
    /**
     * Parsed form of bankVarsJson. It is null until the first successful load and is replaced on
     * every onResume.
     */
    private AssetsData bankVars;  //银行配置文件
    private UserProfileData userProfile;  //当前用户信息
    /**
     * Each dialog is created on its first show and reused. The recharge dialog's hint and WeChat
     * visibility are read from bankVars only at creation, so later configuration loads do not
     * change them.
     */
    private AlertDialog rechargeDialog, transferDialog;
    /**
     * WeChat API handle created in onCreate. The recharge dialog uses it for the install and
     * version check and to send the payment request.
     */
    private IWXAPI api;

    /**
     * View inflated together with transferDialog; showTransferDialog looks its children up again
     * on every show.
     */
    private View dialogView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assets);

        // The handle must exist before any recharge dialog can query the WeChat client.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");  //将应用的appid注册到微信

        Function.setStatusBarColor(this, "FULLSCREEN");
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("账户资产");
        toolbar.setMenuText("卡 包");
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int position) {
                //点击卡包菜单
                Intent intent = new Intent(AssetsActivity.this, UserCardActivity.class);
                intent.putExtra("mode", "mine");
                startActivity(intent);
            }
        });

        mApp = (MyApplication) getApplication();

        //初始化我的资产列表
        allMoney =  findViewById(R.id.allMoney);
        allName =  findViewById(R.id.allName);
        recharge =  findViewById(R.id.recharge);
        // Recharge clicks go through onClick, which refuses to open the dialog until bankVars has
        // loaded.
        recharge.setOnClickListener(this);
        linearLayoutAssets = findViewById(R.id.linearLayoutAssets);
        changeTransfer = findViewById(R.id.changeTransfer);
        changeTransfer.setVisibility(View.GONE);  //数据加载完成前隐藏

        //初始化顶部点击功能
        LinearLayout payLogs = findViewById(R.id.payLogs);
        LinearLayout incomeLogs = findViewById(R.id.incomeLogs);
        LinearLayout extractLogs = findViewById(R.id.extractLogs);
        // payLogs and incomeLogs both open CreditActivity in onClick; extractLogs opens
        // ExtractLogActivity.
        payLogs.setOnClickListener(this);
        incomeLogs.setOnClickListener(this);
        extractLogs.setOnClickListener(this);

        LinearLayout assetsChange = findViewById(R.id.assetsChange);
        LinearLayout assetsTransfer = findViewById(R.id.assetsTransfer);
        // assetsChange opens the conversion dialog; assetsTransfer only shows a "not yet open"
        // toast.
        assetsChange.setOnClickListener(this);
        assetsTransfer.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Reloading here rather than in onCreate refreshes balances each time the user returns
        // from withdrawal, payment or login screens.
        super.onResume();
        getBankVars();
    }

    /**
     * 获取银行配置变量
     */
    private void getBankVars() {
        // Plain GET with no parameters. onBefore does nothing, so no loading indicator appears,
        // and a failure leaves any earlier bankVars in place.
        String url = "http://app.example/plugin.php?id=yz_bank:index&ac=vars";
        NetUtils.get(url, null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String json) {

            }

            @Override
            public void onFailure(int code) {
                NetError.showError(AssetsActivity.this, code);
            }

            @Override
            public void onSuccess(String json) {
                // The raw JSON is stored before parsing, so if parsing yields null the withdrawal
                // paths can still proceed while the list is not rebuilt.
                bankVarsJson = json;
                bankVars = JSON.parseObject(json, AssetsData.class);
                if (bankVars != null) {
                    Log.d("tag", "onSuccess: bankVar.aliPayType=" + bankVars.getAliPayType());
                    setAssetsData();
                }
            }
        });
    }

    /**
     * Called only after the caller has checked that bankVars is non-null. A null coin list changes
     * nothing and leaves the conversion row hidden. removeAllViews stops rows from piling up on
     * each resume.
     */
    private void setAssetsData() {
        if (bankVars.getCoin() != null) {
            linearLayoutAssets.removeAllViews();
            // The total first shows coin 0 as text. With two or more coins it is replaced by the
            // sum of coins 0 and 1 with two decimals, so "12.5" and "3" show "15.50"; coins from
            // index 2 on are never added.
            allMoney.setText(bankVars.getCoin().get(0).getNum());  //显示余额
            if (bankVars.getCoin().size() >= 2) {
                float balance = Float.valueOf(bankVars.getCoin().get(0).getNum()) + Float.valueOf(bankVars.getCoin().get(1).getNum());
                // Locale.CHINA fixes the decimal separator to a dot whatever the device locale.
                allMoney.setText(String.format(Locale.CHINA, "%.2f", balance));
            }
            for (int i = 0; i < bankVars.getCoin().size(); i++) {
                //循环添加我的资产列表
                View view = View.inflate(this, R.layout.item_my_assets, null);
                TextView coinNum = view.findViewById(R.id.coinNum);
                TextView coinName = view.findViewById(R.id.coinName);
                TextView coinDesc = view.findViewById(R.id.coinDesc);
                TextView coinUnit = view.findViewById(R.id.coinUnit);
                TextView assetsAction = view.findViewById(R.id.assetsAction);

                coinName.setText(bankVars.getCoin().get(i).getTitle());
                coinDesc.setText(bankVars.getCoin().get(i).getDesc());
                coinNum.setText(bankVars.getCoin().get(i).getNum());
                coinUnit.setText(bankVars.getCoin().get(i).getUnit());

                // The action label depends only on list position: rows 0 and 1 offer withdrawal,
                // row 2 offers exchange, and any later row hides the label.
                assetsAction.setVisibility(View.VISIBLE);
                switch (i) {
                    case 0:
                    case 1:
                        assetsAction.setText("申请提现");
                        break;
                    case 2:
                        assetsAction.setText("兑换物品");
                        break;
                    default:
                        assetsAction.setVisibility(View.GONE);
                        break;
                }

                // The index is copied into a final local because the anonymous listener below
                // cannot capture the changing loop variable.
                final int finalI = i;
                LinearLayout itemBox = view.findViewById(R.id.itemBox);
                itemBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rows 0 and 1 follow the same rules as the extract case in onClick: login
                        // is required first, then the raw configuration JSON.
                        switch (finalI) {
                            case 0:
                            case 1:
                                //登录验证
                                userProfile = mApp.getUserProfile();
                                if (userProfile != null) {
                                    //对接提款功能  提现申请
                                    if (bankVarsJson == null) {
                                        Toast.makeText(AssetsActivity.this, "请求数据中...", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Intent intent = new Intent(AssetsActivity.this, ExtractActivity.class);
                                        intent.putExtra("bankVar", bankVarsJson);
                                        startActivity(intent);
                                    }
                                } else {
                                    //打开登录页面
                                    Jump.loginVerify(AssetsActivity.this);
                                }
                                break;
                            case 2:
                                Function.toast(AssetsActivity.this, "功能暂未开放！");
                                break;
                            default:
                                break;
                        }
                    }
                });
                linearLayoutAssets.addView(view);
            }
            // The conversion and transfer row becomes visible only once the coin list has been
            // built.
            changeTransfer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 充值对话框
     */
    private void showRechargeDialog() {
        // Requires bankVars to be non-null, which onClick checks. The listeners below capture this
        // view's amount field, so they keep working each time the dialog is reused.
        if (rechargeDialog == null) {
            View view = View.inflate(this, R.layout.dialog_recharge, null);
            //对话框动作初始化
            ImageView negativeButton = view.findViewById(R.id.negativeButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rechargeDialog.dismiss();
                }
            });

            final EditText rechargeMoney = view.findViewById(R.id.rechargeMoney);
            // The hint shows the same rechargeLeast minimum that attemptNext enforces.
            rechargeMoney.setHint("请输入充值金额（" + bankVars.getRechargeLeast() + "元起）");
            LinearLayout modeWeChat = view.findViewById(R.id.modeWeChat);
            LinearLayout modeAliPay = view.findViewById(R.id.modeAliPay);
            modeWeChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //570425345 为支持支付的最低微信SDK版本
                    if (api.isWXAppInstalled() && api.getWXAppSupportAPI() >= 570425345) {
                        //已安装支持支付的微信客户端
                        attemptNext(rechargeMoney, "weChat");
                    } else {
                        Toast.makeText(AssetsActivity.this, "微信版本不支持,请升级微信!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            modeAliPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bankVars.getAliPayType().equals("1")) {
                        //aliPayType=1支付宝APPSDK支付
                        attemptNext(rechargeMoney, "aliPayApp");
                    } else {
                        //其他值使用支付宝支付页面
                        attemptNext(rechargeMoney, "aliPayWeb");
                    }
                }
            });

            //根据配置文件显示隐藏充值功能
            if (bankVars.getWeChatRecharge() != null && bankVars.getWeChatRecharge().equals("1")) {
                // WeChat recharge appears only when weChatRecharge is exactly "1"; null or any
                // other value hides it.
                modeWeChat.setVisibility(View.VISIBLE);
            } else {
                modeWeChat.setVisibility(View.GONE);
            }

            // Non-cancelable, so back presses and outside taps do nothing. Only the close icon or
            // a successful order submission dismisses it.
            rechargeDialog = new AlertDialog.Builder(this)
                    .setView(view)
                    .setCancelable(false)
                    .create();
        }
        Dialog.dialogShowStyle(this, rechargeDialog);
    }

    /**
     * 微信下单获取支付参数
     * @param money 支付金额
     */
    private void getWeChatOrder(int money) {
        //登录验证
        userProfile = mApp.getUserProfile();
        if (userProfile != null) {
            //调用用户信息，然后提交请求
            String sign = Function.getMd5(userProfile.getVariables().getMember_uid() + money + "YOUR_PAY_SIGN_KEY");
            // The request carries only the amount and the sign. The sign computed above is an MD5
            // of the uid, the amount and the key joined with no separator, so uid 42 and amount
            // 100 hash "42100" followed by the key.
            Map<String, String> map = new HashMap<>();
            map.put("money", String.valueOf(money));
            map.put("sign", sign);

            Log.d("tag", "getWeChatOrder: money=" + money);
            Log.d("tag", "getWeChatOrder: sign=" + sign);

            String url = "http://app.example/plugin.php?id=yz_base:wechat&ac=pre&mobile=2";
            // onBefore shows an "ordering" toast while the request is in flight.
            NetUtils.post(url, map, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String json) {
                    Toast.makeText(AssetsActivity.this, "正在下单...", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(int code) {
                    NetError.showError(AssetsActivity.this, code);
                }

                @Override
                public void onSuccess(String json) {
                    WeChatData weChatData = JSON.parseObject(json, WeChatData.class);
                    // The order goes ahead only when both return_code and result_code equal
                    // upper-case "SUCCESS". Otherwise the return code and message are shown.
                    if (weChatData.getReturn_code().equals("SUCCESS") && weChatData.getResult_code().equals("SUCCESS")) {
                        Log.d("tips", "AssetsActivity: appid:" + weChatData.getAppid());

                        PayReq pay = new PayReq();
                        pay.appId = weChatData.getAppid();
                        pay.partnerId = weChatData.getPartnerid();
                        pay.prepayId = weChatData.getPrepayid();
                        // "Sign=WXPay" is the fixed package value the WeChat SDK expects for app
                        // payments. The other fields are copied from the server's prepay response.
                        pay.packageValue = "Sign=WXPay";
                        pay.nonceStr = weChatData.getNoncestr();
                        pay.timeStamp = weChatData.getTimestamp();
                        pay.sign = weChatData.getSign();

                        // sendReq hands the payment to the WeChat client, and no payment result
                        // comes back to this class. The dialog closes as soon as the request is
                        // sent.
                        api.sendReq(pay);
                        rechargeDialog.dismiss();
                    } else {
                        NetError.showMsg(AssetsActivity.this, weChatData.getReturn_code(), weChatData.getReturn_msg());
                    }
                }
            });
        } else {
            //打开登录页面
            Jump.loginVerify(this);
        }
    }

    /**
     * 支付宝下单获取返回参数
     * @param money 支付金额
     */
    private void getAliPayOrder(int money) {
        //登录验证
        userProfile = mApp.getUserProfile();
        if (userProfile != null) {
            //调用用户信息，然后提交请求
            String sign = Function.getMd5(userProfile.getVariables().getMember_uid() + money + "YOUR_PAY_SIGN_KEY");
            Map<String, String> map = new HashMap<>();
            map.put("money", String.valueOf(money));
            map.put("sign", sign);

            String url = "http://app.example/plugin.php?id=yz_base:alirecharge&ac=pre";
            // The target URL and later the raw response are logged under the "myLogs" tag.
            Log.d("myLogs", "AssetsActivity: " + url);

            NetUtils.post(url, map, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String json) {
                    Toast.makeText(AssetsActivity.this, "正在下单...", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(int code) {
                    NetError.showError(AssetsActivity.this, code);
                }

                @Override
                public void onSuccess(String json) {
                    Log.d("myLogs", "AssetsActivity: " + json);
                    WeChatData weChatData = JSON.parseObject(json, WeChatData.class);
                    // This endpoint reports lower-case "success", unlike the WeChat path. The
                    // signed order string arrives in the result_code field of the reused
                    // WeChatData bean.
                    if (weChatData.getReturn_code().equals("success")) {
                        final String orderInfo = weChatData.getResult_code();
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                // payV2 blocks until the user finishes in the Alipay flow, so it
                                // runs on a fresh thread. Its second argument asks the SDK to show
                                // its own loading indicator.
                                PayTask alipay = new PayTask(AssetsActivity.this);
                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                // The result map goes back through mHandler so the toast is shown
                                // on the main thread.
                                mHandler.sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                        // The dialog closes right after the thread starts, before the payment
                        // outcome is known.
                        rechargeDialog.dismiss();
                    } else {
                        // A "login" return code opens the login screen, and the failure toast is
                        // shown as well.
                        if (weChatData.getReturn_code().equals("login")) {
                            //用户未登录
                            Jump.login(AssetsActivity.this);
                        }
                        Toast.makeText(AssetsActivity.this, "下单失败：" + weChatData.getReturn_msg(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            //打开登录页面
            Jump.loginVerify(this);
        }
    }

    /**
     * 获取充值链接 （支付宝付款）
     * @param recharge 充值金额
     */
    private void getRechargeUrl(String recharge) {
        userProfile = mApp.getUserProfile();
        if (userProfile != null) {
            //调用用户信息，然后提交请求
            Function.getMd5(userProfile.getVariables().getMember_uid() + recharge + "YOUR_PAY_SIGN_KEY");
            Map<String, String> map = new HashMap<>();
            // Form fields for the site's credit purchase form. addfundamount receives the coin
            // amount that attemptNext computes, and formhash comes from the logged-in profile.
            map.put("bank_type", "alipay");
            map.put("addfundamount", recharge);
            map.put("addfundssubmit", "true");
            map.put("handlekey", "true");
            map.put("formhash", userProfile.getVariables().getFormhash());
            String url = "http://app.example/home.php?mod=spacecp&ac=credit&op=buy&mobile=2";
            NetUtils.post(url, map, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String json) {

                }

                @Override
                public void onFailure(int code) {
                    NetError.showError(AssetsActivity.this, code);
                }

                @Override
                public void onSuccess(String json) {
                    // The response body is parsed as a single JSON string and opened as the
                    // address in WebBrowserActivity in "Recharge" mode.
                    String response = JSON.parseObject(json, String.class);
                    Intent intent = new Intent(AssetsActivity.this, WebBrowserActivity.class);
                    intent.putExtra("browserType", "Recharge");
                    intent.putExtra("browserAddress", response);
                    startActivity(intent);
                    // The recharge dialog closes once the browser has been started.
                    rechargeDialog.dismiss();
                }
            });
        } else {
            //打开登录页面
            Jump.loginVerify(this);
        }
    }

    /**
     * Static handler holding only a weak reference, so a pending payment result does not keep a
     * finished activity alive. Created during activity construction, it is bound to the main
     * thread's looper.
     */
    private static class MyHandler extends Handler
    {
        private final WeakReference<AssetsActivity> mActivity;

        private MyHandler(AssetsActivity activity)
        {
            mActivity = new WeakReference<AssetsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            AssetsActivity activity = mActivity.get();
            if (activity != null)  //mActivity.get()为null取消弱引用toast
            {
                // msg.obj is cast to the map returned by payV2. Only SDK_PAY_FLAG messages are
                // ever sent here, and msg.what is not checked.
                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                Log.d("tag", "handleMessage: payStatus: " + msg.obj);
                String resultInfo = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultInfo, "9000"))
                {
                    Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Any status other than success shows the SDK's memo text.
                    Toast.makeText(activity, payResult.getMemo(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Initialised when the activity is constructed, so it exists before any payment thread can
     * post to it.
     */
    private final MyHandler mHandler = new MyHandler(this);

    /**
     * 提交数据
     */
    private void attemptNext(EditText money, String type) {
        //清除错误提示
        money.setError(null);

        // Empty input is flagged on the field and no request is made.
        if (money.getText().toString().isEmpty()) {
            //充值金额为空
            money.setError("充值金额不能为空");
            money.requestFocus();
        } else {
            // Text that Integer.valueOf rejects stays 0 and then fails the minimum check below.
            // That includes decimals such as "10.5" and values beyond the int range.
            int rechargeMoney = 0;
            try {
                rechargeMoney = Integer.valueOf(money.getText().toString());
            } catch (Exception e) {
                //无法解析时按0处理
            }
            // The minimum is parsed from the configuration on every attempt. With rechargeLeast
            // "10", an input of "5" shows "minimum recharge 10" and stops.
            if (rechargeMoney < Integer.valueOf(bankVars.getRechargeLeast())) {
                money.setError("最少充值" + bankVars.getRechargeLeast() + "元");
                money.requestFocus();
            } else {
                //判断充值方式
                switch (type) {
                    case "weChat":
                        getWeChatOrder(rechargeMoney);
                        break;
                    case "aliPayApp":
                        getAliPayOrder(rechargeMoney);
                        break;
                    case "aliPayWeb":
                        //支付金币 金额*充值比例
                        String coin = String.valueOf(rechargeMoney * Integer.valueOf(bankVars.getCoinRate()));
                        getRechargeUrl(coin);
                        break;
                    default:
                        break;

                }
            }
        }
    }

    /**
     * 资金转换对话框
     */
    private void showTransferDialog() {
        // The dialog and its view are created once, but the texts, input settings and click
        // listener are applied again on each call, each time replacing the previous listener. The
        // shared add-account layout is reused with its name field hidden.
        if (transferDialog == null) {
            dialogView = View.inflate(AssetsActivity.this, R.layout.dialog_add_account, null);
            transferDialog = new AlertDialog.Builder(this)
                    .setView(dialogView)
                    .create();
        }

        final EditText dialogNumber = dialogView.findViewById(R.id.dialogNumber);
        EditText dialogName = dialogView.findViewById(R.id.dialogName);
        dialogName.setVisibility(View.GONE);
        // The numeric input type keeps the field to digits, which the BigInteger check below
        // depends on.
        dialogNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        dialogNumber.setHint("请输入转换金额");

        TextView title = dialogView.findViewById(R.id.title);
        TextView tips = dialogView.findViewById(R.id.tips);
        TextView positive = dialogView.findViewById(R.id.positive);
        title.setText("资金转换");
        tips.setGravity(Gravity.CENTER);
        tips.setText("将余额转换为充值，用于发布任务等消费！");
        positive.setBackgroundResource(R.drawable.red_radius20);
        positive.setText("立即转换");

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogNumber.setError(null);
                // An empty field or a value below 1, such as "0" or "00", is flagged. Otherwise
                // the raw text is sent unchanged, so "007" goes out as "007". BigInteger lets very
                // long digit strings compare without int overflow.
                if (dialogNumber.getText().toString().isEmpty()) {
                    dialogNumber.setError("转换金额不能为空");
                    dialogNumber.requestFocus();
                } else if (new BigInteger(dialogNumber.getText().toString()).compareTo(BigInteger.ONE) < 0) {
                    //最低1元起
                    dialogNumber.setError("转换金额1元起");
                    dialogNumber.requestFocus();
                } else {
                    transferAction(dialogNumber.getText().toString());
                }
            }
        });

        // The conversion dialog is shown in the bottom style, unlike the recharge dialog.
        Dialog.dialogShowBottom(AssetsActivity.this, transferDialog);
    }

    /**
     * 资金转换提交请求
     * @param money 转换金额
     */
    private void transferAction(String money) {
        // GET with only the amount parameter; no sign is added and no login check is made before
        // sending.
        Map<String, String> map = new HashMap<>();
        map.put("money", money);
        String url = "http://app.example/plugin.php?id=yz_bank:index&ac=transfer&mobile=2";
        NetUtils.get(url, map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String json) {

            }

            @Override
            public void onFailure(int code) {
                NetError.showError(AssetsActivity.this, code);
            }

            @Override
            public void onSuccess(String json) {
                ResponseBean responseBean = JSON.parseObject(json, ResponseBean.class);
                // On "success" the dialog closes and getBankVars reloads the balances and rebuilds
                // the list. Any other code goes to NetError.showMsg and leaves the dialog open for
                // correction.
                if (responseBean.getCode().equals("success")) {
                    Function.toast(AssetsActivity.this, responseBean.getMsg());
                    transferDialog.dismiss();
                    getBankVars();
                } else {
                    NetError.showMsg(AssetsActivity.this, responseBean.getCode(), responseBean.getMsg());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The recharge dialog needs bankVars for its hint, payment options and minimum, so it
            // waits for the first load.
            case R.id.recharge:
                //充值
                if (bankVars != null) {
                    //显示充值对话框
                    showRechargeDialog();
                } else {
                    Toast.makeText(this, "请求数据中...", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.assetsChange:
                //资金转换
                showTransferDialog();
                break;
            case R.id.assetsTransfer:
                Function.toast(this, "功能暂未开放！");
                break;
            case R.id.extract:
                //提现功能必须登录后才能使用
                //登录验证
                userProfile = mApp.getUserProfile();
                if (userProfile != null) {
                    //对接提款功能  提现申请
                    if (bankVarsJson == null) {
                        Toast.makeText(this, "请求数据中...", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(this, ExtractActivity.class);
                        intent.putExtra("bankVar", bankVarsJson);
                        startActivity(intent);
                    }
                } else {
                    //打开登录页面
                    Jump.loginVerify(this);
                }
                break;
            case R.id.payLogs:
            case R.id.incomeLogs:
                //账户与收益
                startActivity(new Intent(this, CreditActivity.class));
                break;
            case R.id.extractLogs:
                //充值与提现
                startActivity(new Intent(this, ExtractLogActivity.class));
                break;
            default:
                break;
        }
    }

}
