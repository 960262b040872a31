/*
 * Shows one withdrawal order and lets the user act on it. onCreate fills the header from a JSON
 * order passed in the launching intent. getData then fetches the current order from the server,
 * and setData turns its status code and remaining time into messages, visible buttons and a proof
 * image. Taps go through onClick. Confirming receipt or asking for repayment opens a reusable
 * dialog whose positive button calls doAction, and the platform link calls changeExtractPlatform.
 * Both actions write extras into one shared result intent and call setResult, so the launching
 * screen gets the new status or platform when this one finishes.
 */
package com.telsalia.bull.activity.bank;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.user.UserProfileActivity;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MessageEntity;
import com.telsalia.bull.view.CommonToolbar;

public class ExtractOrderActivity extends AppCompatActivity implements View.OnClickListener {
    private CommonToolbar toolbar;
    /**
     * Order id sent with every request. It is set only from the launching intent's JSON, so it
     * stays null when that extra is missing or does not parse.
     */
    private String oid;
    private FrameLayout infoReasonBox;
    private TextView infoTime;
    private TextView infoReason;
    /**
     * Latest server copy of the order. It is null until the first successful fetch, which is why
     * onClick checks it before reading the status, and it is replaced on each refetch.
     */
    private ExtractOrderData extractOrderData;
    private ImageView platformPicture;
    private TextView extractPlatform;
    private TextView btnFailure;

    /**
     * Never started. It only carries the platform and status extras handed to setResult, and
     * because it is one shared object, extras from earlier actions stay on it.
     */
    private Intent intent;
    /**
     * The popup and the dialog below are built lazily on first use and then reused, so their child
     * views are looked up from the kept root view on each call.
     */
    private PopupWindow bigImageWindow;
    private View popupView;

    private AlertDialog reasonDialog;
    private View reasonView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extract_order);
        Function.setStatusBarColor(this, "FULLSCREEN");

        toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("订单信息");

        infoReasonBox = (FrameLayout) findViewById(R.id.infoReasonBox);
        // The reason box stays hidden unless setData reaches level 3, the state where the user can
        // act.
        infoReasonBox.setVisibility(View.GONE);

        infoTime = (TextView) findViewById(R.id.infoTime);
        infoReason = (TextView) findViewById(R.id.infoReason);
        platformPicture = (ImageView) findViewById(R.id.platformPicture);
        extractPlatform = (TextView) findViewById(R.id.extractPlatform);
        extractPlatform.setOnClickListener(this);
        btnFailure = (TextView) findViewById(R.id.btnFailure);
        btnFailure.setOnClickListener(this);

        intent = new Intent(this, ExtractLogActivity.class);

        // 初始化页面信息
        String orderJson = getIntent().getStringExtra("orderJson");
        // Prefills the header from the caller's copy so something shows before the network reply.
        // oid must be set here because getData builds its request from it.
        if (orderJson != null) {
            ExtractOrderData data = JSON.parseObject(orderJson, ExtractOrderData.class);
            if (data != null) {
                oid = data.getOid();
                TextView orderId = (TextView) findViewById(R.id.orderId);
                TextView orderMoney = (TextView) findViewById(R.id.orderMoney);
                TextView orderTime = (TextView) findViewById(R.id.orderTime);
                orderId.setText("提现编号 - SDM " + oid + "号");
                orderMoney.setText("提现金额 - " + data.getMoney() + " 元");
                orderTime.setText("提现时间 - " + Function.timeFormat("yyyy-MM-dd HH:mm:ss", data.getTxtime()));
                // Platform "2" selects the WeChat title and icon; any other value selects Alipay.
                if (data.getPlatform().equals("2")) {
                    toolbar.setTitle("微信订单");
                    platformPicture.setImageResource(R.drawable.assets_wechat_out);
                } else {
                    toolbar.setTitle("支付宝订单");
                    platformPicture.setImageResource(R.drawable.assets_alipay_out);
                }
            }
        }

        // Runs after the prefill so the request carries the order id.
        getData();
    }

    /**
     *  获取订单信息
     */
    private void getData() {
        String URL = "http://api.example/plugin.php?id=yz_bank:index&ac=info&m=tx";
        // 移动端标志
        String MOBILE = "2";
        String url = URL + "&mobile=" + MOBILE + "&oid=" + oid;
        NetUtils.get(url, null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {}
            @Override
            public void onFailure(int error) {
                NetError.showError(ExtractOrderActivity.this, error);
            }
            @Override
            public void onSuccess(String result) {
                // A reply that does not parse to an object leaves the screen as prefilled. A
                // parsed one replaces the previous order before setData redraws.
                extractOrderData = JSON.parseObject(result, ExtractOrderData.class);
                if (extractOrderData != null) {
                    setData();
                }
            }
        });
    }

    /**
     * 设置界面信息
     */
    private void setData() {
        // Remaining seconds as whole hours and leftover minutes, with seconds dropped. For
        // example, 3725 s gives 3725/3600 = 1 and 3725/60%60 = 62%60 = 2, so "1 时 2 分 ". It is
        // built even when the time is zero or negative, but only shown when it is positive.
        String tempTime = extractOrderData.getTempTime()/3600 + " 时 " + extractOrderData.getTempTime()/60%60 + " 分 ";
        // Status strings "5" down to "0" map to levels 0 up to 5. Any other string leaves -1,
        // which matches no case below, so the screen keeps its current content.
        int statusLevel = -1;
        String status = extractOrderData.getStatus();
        switch (status) {
            case "5":
                statusLevel = 0;
                break;

            case "4":
                statusLevel = 1;
                break;

            case "3":
                statusLevel = 2;
                break;

            case "2":
                statusLevel = 3;
                break;

            case "1":
                statusLevel = 4;
                break;

            case "0":
                statusLevel = 5;
                break;
        }

        switch (statusLevel) {
            case 0:
                infoTime.setText(Html.fromHtml("恭喜，提现申请成功了，请耐心等待审核！<br><br>" +
                        "<font color='#666666'>（审核通过后，24小时内到账）</font>"));
                break;

            case 1:
                // A positive remaining time shows the deadline text; zero or less shows the
                // timeout note instead.
                if (extractOrderData.getTempTime() > 0) {
                    infoTime.setText(Html.fromHtml("审核通过，正在支付中...<br><br>" +
                            "<font color='#666666'>（我们将在" + tempTime +"内完成）</font>"));
                } else {
                    infoTime.setText(Html.fromHtml("审核通过，正在支付中...<br><br>" +
                            "<font color='#666666'>（对不起，超时了）</font>"));
                }
                break;

            case 2:
                if (extractOrderData.getTempTime() > 0) {
                    infoTime.setText(Html.fromHtml("没有到账，重新支付中...<br><br>" +
                            "<font color='#666666'>（我们将在"+ tempTime +"内完成）</font>"));
                } else {
                    infoTime.setText(Html.fromHtml("没有到账，重新支付中...<br><br>" +
                            "<font color='#666666'>（对不起，超时了）</font>"));
                }
                break;

            // Level 3 (status "2") is the only state with user actions. czuid "1" selects the
            // payment-failed wording. Any other value selects the paid-please-confirm wording and
            // also reveals the receipt button.
            case 3:
                if (extractOrderData.getCzuid().equals("1")) {
                    String tips;
                    if (extractOrderData.getTempTime() > 0) {
                        tips = "打款失败，请查看原因。<br><br>" +
                                "按提示修改后，点击申请重新支付！" +
                                "<br><br>" +
                                "<font color='#666666'>（限时：" + tempTime + "）</font>";
                    } else {
                        tips = "打款失败，请查看原因。<br><br>" +
                                "按提示修改后，点击申请重新支付！" +
                                "<br><br>" +
                                "<font color='#666666'>（您已超时，请尽快操作）</font>";
                    }
                    infoTime.setText(Html.fromHtml(tips));
                } else {
                    String tips;
                    if (extractOrderData.getTempTime() > 0) {
                        tips = "已经打款，请查收确认。<br><br>" +
                                "如果没有到账，请点击申请重新支付！" +
                                "<br><br>" +
                                "如果已经到账，请点击确认已经收到！" +
                                "<br><br>" +
                                "<font color='#666666'>（限时：" + tempTime + "）</font>";
                    } else {
                        tips = "已经打款，请查收确认。<br><br>" +
                                "如果没有到账，请点击申请重新支付！" +
                                "<br><br>" +
                                "如果已经到账，请点击确认已经收到！" +
                                "<br><br>" +
                                "<font color='#666666'>（您已超时，请尽快确认）</font>";
                    }
                    infoTime.setText(Html.fromHtml(tips));
                    // 显示确认已经收到按钮
                    TextView btnSuccess = (TextView) findViewById(R.id.btnSuccess);
                    btnSuccess.setVisibility(View.VISIBLE);
                    btnSuccess.setOnClickListener(this);
                }
                // From here on, both branches show the reason box, the proof image if present, the
                // platform link, the repayment button and the profile link.
                infoReasonBox.setVisibility(View.VISIBLE);
                // 设置审核失败原因
                if (extractOrderData.getReason() != null && !extractOrderData.getReason().isEmpty()) {
                    infoReason.setText(extractOrderData.getReason());
                } else {
                    // Hides only the reason text; the surrounding box stays visible.
                    infoReason.setVisibility(View.GONE);
                }
                // 显示打款凭证
                if (extractOrderData.getPic() != null) {
                    ImageView infoPic = (ImageView) findViewById(R.id.infoPic);
                    infoPic.setOnClickListener(this);
                    // The order stores a relative path, which is joined here to the server base.
                    // enlargeImage loads the same address.
                    Picasso.with(this).load("http://api.example/" + extractOrderData.getPic()).into(infoPic);
                }
                // 提现平台切换权限
                if (extractOrderData.getWeChatExtract().equals("0")) {
                    extractPlatform.setVisibility(View.GONE);
                } else {
                    extractPlatform.setVisibility(View.VISIBLE);
                }
                btnFailure.setVisibility(View.VISIBLE);
                TextView btnProfile = (TextView) findViewById(R.id.btnProfile);
                btnProfile.setOnClickListener(this);
                break;

            // Levels 4 and 5 (status "1" and "0") show the repayment button as a grey "completed"
            // label. onClick only acts on it when the status is "2", so a tap here does nothing.
            case 4:
            case 5:
                btnFailure.setVisibility(View.VISIBLE);
                btnFailure.setBackgroundResource(R.drawable.grayest_radius3);
                btnFailure.setTextColor(Color.parseColor("#666666"));
                btnFailure.setText("提现完成");
                if (extractOrderData.getReason() == null || extractOrderData.getReason().isEmpty()) {
                    infoTime.setText("已经成功打款！");
                } else if (extractOrderData.getReason().contains("forbidden")) {
                    infoTime.setText("违规提现已被阻止，资金已被扣除！");
                    btnFailure.setText("订单作废");
                } else {
                    infoTime.setText(extractOrderData.getReason());
                }
                break;
        }
    }

    /**
     *  修改提现平台
     */
    private void changeExtractPlatform() {
        // 修改提现平台
        String CHANGE_PLATFORM_URL = "http://api.example/plugin.php?id=yz_bank:index&ac=platform";
        // 移动端标志
        String MOBILE = "2";
        String changePlatformUrl = CHANGE_PLATFORM_URL + "&mobile=" + MOBILE
                + "&oid=" + oid;
        NetUtils.get(changePlatformUrl, null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {}
            @Override
            public void onFailure(int error) {
                NetError.showError(ExtractOrderActivity.this, error);
            }
            @Override
            public void onSuccess(String result) {
                MessageEntity messageEntity = JSON.parseObject(result, MessageEntity.class);
                if (messageEntity != null) {
                    String tips = messageEntity.getMessagestr();
                    // "login" sends the user to sign in and still toasts the server message. On
                    // "success", the message string names the new platform, "1" for Alipay and
                    // anything else for WeChat, and the toast text is replaced with a local one.
                    if (messageEntity.getMessageval().equals("login")) {
                        Jump.login(ExtractOrderActivity.this);
                    } else if (messageEntity.getMessageval().equals("success")) {
                        if (messageEntity.getMessagestr().equals("1")) {
                            toolbar.setTitle("支付宝订单");
                            platformPicture.setImageResource(R.drawable.assets_alipay_out);
                            tips = "已成功更换为支付宝收款，请点击申请重新支付！";
                        } else {
                            toolbar.setTitle("微信订单");
                            platformPicture.setImageResource(R.drawable.assets_wechat_out);
                            tips = "已成功更换为微信收款，请点击申请重新支付！";
                        }
                        // Reports the new platform to the caller through the shared result intent.
                        intent.putExtra("platform", messageEntity.getMessagestr());
                        setResult(RESULT_OK, intent);
                    }
                    Function.toast(ExtractOrderActivity.this, tips);
                }
            }
        });
    }

    /**
     * PASS "success" asks the user to confirm receipt. Any other value asks for repayment, with
     * the wording chosen by czuid as in setData.
     */
    private void showConfirmDialog(final String PASS) {
        // The dialog is built once and kept. It is not cancelable, so it closes only through the
        // negative button or a successful doAction.
        if (reasonDialog == null) {
            reasonView = View.inflate(this, R.layout.dialog_task_manage, null);

            TextView negativeButton = (TextView) reasonView.findViewById(R.id.negativeButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reasonDialog.dismiss();
                }
            });

            TextView dialogTitle = (TextView) reasonView.findViewById(R.id.dialogTitle);
            EditText auditReason = (EditText) reasonView.findViewById(R.id.auditReason);

            auditReason.setVisibility(View.GONE);
            dialogTitle.setText("友情提示");

            reasonDialog = new AlertDialog.Builder(this)
                    .setView(reasonView)
                    .setCancelable(false)
                    .create();
        }
        // The tips and the positive listener are set on every call, so a reused dialog always
        // shows the current text and sends the current PASS.
        TextView auditTips = (TextView) reasonView.findViewById(R.id.auditTips);
        if (PASS.equals("success")) {
            auditTips.setText("确认已经到账？");
        } else {
            if (extractOrderData.getCzuid().equals("1")) {
                auditTips.setText(Html.fromHtml("1，按提示已修改相应信息，确认可收款？" +
                        "<br><br>2，重新支付后可能没有收款通知!" +
                        "<br><br>3，若没有通知，请到钱包明细中查询!"));
            } else {
                auditTips.setText(Html.fromHtml("1，检查支付宝是否正确，并且实名可收款！" +
                        "<br><br>2，检查支付宝是否关闭了查找，搜索不到!" +
                        "<br><br>3，诚信反馈，点击2次后，将不再重新支付!" +
                        "<br><br><font color='#fc7946'>4，若有疑问，通过手机号联系打款人!</font>"));
            }
        }
        TextView positiveButton = (TextView) reasonView.findViewById(R.id.positiveButton);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAction(PASS);
            }
        });
        reasonDialog.show();
    }

    private void doAction(final String PASS) {
        // 申请确认动作
        String CONFIRM_URL = "http://api.example/plugin.php?id=yz_bank:index&ac=txok";
        // 申请重新支付
        String PAY_AGAIN_URL = "http://api.example/plugin.php?id=yz_bank:index&ac=txno";
        // 移动端标志
        String MOBILE = "2";
        String url;
        // Only "success" posts the confirm action; every other value posts the repayment request.
        if (PASS.equals("success")) {
            url = CONFIRM_URL + "&mobile=" + MOBILE + "&oid=" + oid;
        } else {
            url = PAY_AGAIN_URL + "&mobile=" + MOBILE + "&oid=" + oid;
        }
        NetUtils.post(url, null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {}
            @Override
            public void onFailure(int error) {
                NetError.showError(ExtractOrderActivity.this, error);
            }
            @Override
            public void onSuccess(String result) {
                MessageEntity messageEntity = JSON.parseObject(result, MessageEntity.class);
                // The dialog stays open on any non-success reply, so the user can try again. The
                // server's message is toasted either way.
                if (messageEntity.getMessageval().equals("success")) {
                    if (reasonDialog != null) {
                        reasonDialog.dismiss();
                    }
                    // Translates the order's status before the action into the status the caller
                    // should show. "4" or "3" becomes "2". "2" becomes "1" after confirming, or
                    // "3" after asking for repayment. "1" becomes "0". Other statuses add no new
                    // status extra.
                    switch (extractOrderData.getStatus()) {
                        case "4":
                        case "3":
                            intent.putExtra("status", "2");
                            break;

                        case "2":
                            if (PASS.equals("success")) {
                                intent.putExtra("status", "1");
                            } else {
                                intent.putExtra("status", "3");
                            }
                            break;

                        case "1":
                            intent.putExtra("status", "0");
                            break;
                    }
                    setResult(RESULT_OK, intent);
                    // Refetches the order so setData redraws the state that follows the action.
                    getData();
                }
                Function.toast(ExtractOrderActivity.this, messageEntity.getMessagestr());
            }
        });
    }

    /**
     * 放大查看图片
     * @param view 传一个view，以便于确定当前位置
     */
    private void enlargeImage(View view) {
        // Built once. The fourth constructor argument makes the popup focusable, and a tap on the
        // image dismisses it.
        if (bigImageWindow == null) {
            popupView = View.inflate(this, R.layout.popup_task_enlarge_image, null);
            bigImageWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        }
        ImageView bigImage = (ImageView) popupView.findViewById(R.id.bigImage);
        bigImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bigImageWindow.dismiss();
            }
        });
        Picasso.with(this).load("http://api.example/" + extractOrderData.getPic()).into(bigImage);
        // The passed view only supplies the window to attach to. Gravity.CENTER with zero offsets
        // centres the popup.
        bigImageWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View view) {
        // Receipt and repayment taps are ignored until an order has loaded, and also unless its
        // status is "2", the state where setData offers both actions.
        switch (view.getId()) {
            case R.id.btnProfile:
                startActivity(new Intent(this, UserProfileActivity.class));
                break;

            case R.id.infoPic:
                enlargeImage(view);
                break;

            case R.id.btnSuccess:
                if (extractOrderData != null) {
                    if (extractOrderData.getStatus().equals("2")) {
                        showConfirmDialog("success");
                    }
                }
                break;

            case R.id.btnFailure:
                if (extractOrderData != null) {
                    if (extractOrderData.getStatus().equals("2")) {
                        showConfirmDialog("failure");
                    }
                }
                break;

            case R.id.extractPlatform:
                changeExtractPlatform();
                break;
        }
    }
}
