/*
 * Shows an early-rise check-in challenge screen: it fetches the challenge data and a list of ad
 * tasks on creation, and every successful challenge fetch repopulates the views through initView.
 * initView derives acType from the user's record, and acType decides what a clockBtn click does:
 * value 1 opens the pay dialog, 2 sends the sign request, and 0 does nothing while a one-second
 * Timer counts countDownTemp down and then switches acType to 2. A successful payment or sign-in
 * fetches the challenge data again, so initView re-runs and picks the next state. When the user is
 * not logged in, the code calls Jump.loginVerify. On the clock button path it first sets
 * allowRefresh, so onResume reloads the profile and data once the user is back.
 */
package com.telsalia.bull.activity.sign;

import com.telsalia.bull.activity.other.ClockLogsActivity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import androidx.annotation.IdRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.share.ShareRankingActivity;
import com.telsalia.bull.activity.taskdisplay.TaskListAdapter;
import com.telsalia.bull.activity.taskdisplay.TaskViewActivity;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.ResponseBean;
import com.telsalia.bull.data.ClockData;
import com.telsalia.bull.data.TaskRewardData;
import com.telsalia.bull.data.UserProfileData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ClockActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set only by the clock button's login branch. onResume reads it once, reloads the profile and
     * data, and then clears it.
     */
    boolean allowRefresh = false;                   // 从登录页面返回时刷新

    /**
     * Replaced on each successful getClockData and null until the first response arrives. initView
     * returns early on null, and both the rule and pay dialogs refuse to open until it is set.
     */
    private ClockData.DataBean clockData;           // 早起打卡页面数据

    /**
     * Read from the application at creation and again on refresh. Every check treats a member uid
     * of "0" the same as a missing profile, meaning not logged in.
     */
    private UserProfileData userProfile;            // 用户基本信息
    /**
     * 0 for single, 1 for double. Set by the pay dialog's amount radio group and sent unchanged by
     * payAction.
     */
    private int doubleClock = 0;                    // 双倍挑战
    /**
     * 1 for payCoin, 2 for payCash, sent as coinType. It stays 1 unless payCash is picked, and it
     * keeps its value across reopenings of the reused pay dialog.
     */
    private int coinType = 1;                       // 支付方式
    /**
     * Value 0 means the countdown is running. onClick acts only on 1 and 2, so a click during the
     * countdown does nothing.
     */
    private int acType = 0;                         // 按钮动作：1.支付 2.打卡

    private TextView moneyCountTitle;               // 瓜分金额提示
    private TextView moneyCount;                    // 瓜分金额

    private TextView userCount;                     // 当前挑战人数
    private TextView already;                       // 成功与失败人数

    private Button clockBtn;                        // 支付或签到按钮
    /**
     * initView makes exactly one of clockToday and clockYesterday visible, depending on whether
     * the current time is past today's end time.
     */
    private ImageView clockToday;
    private ImageView clockYesterday;
    /**
     * Emptied and refilled on every initView with one rounded avatar per uid in the data, so
     * repeated refreshes do not pile up images.
     */
    private LinearLayout avatarGroup;

    private FrameLayout userTips;                   // 用户状态提示
    private TextView userStatus;                    // 用户打卡状态
    private ImageView userAvatar;                   // 用户头像

    private AlertDialog ruleDialog;                 // 打卡规则弹窗
    private AlertDialog payDialog;                  // 支付弹窗
    /**
     * Assigned only when the pay dialog is first built. payAction's callbacks change its text and
     * enabled state, so payAction must only run from that dialog's confirm button.
     */
    private TextView positive;                      // 支付按钮

    /**
     * initView changes this only when the current time is not past today's end time: it is shown
     * after today's start time and hidden before it.
     */
    private TextView bonusTime;
    
    /**
     * A new Timer is created for each countdown, because a cancelled Timer cannot schedule again.
     * It is cancelled in initView before rebuilding, in onDestroy, and by its own task when the
     * count reaches zero.
     */
    private Timer mTimer;
    /**
     * Remaining seconds, copied from the user's record in initView. Only the UI thread decrements
     * it, once per tick.
     */
    private int countDownTemp = 0;


    /**
     * Binds every view before the requests start, because getClockData's callback runs initView,
     * which writes to these fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock);

        //修改状态栏颜色
        Function.setStatusBarColor(this, "#115d7b");
        LinearLayout mToolBar = (LinearLayout) findViewById(R.id.mToolBar);
        mToolBar.setBackgroundColor(Color.parseColor("#115d7b"));

        TextView titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText("早起打卡");

        ImageView goBack = (ImageView) findViewById(R.id.goBack);
        goBack.setOnClickListener(this);

        // May be null or hold uid "0". Either way the page still loads, and login is only demanded
        // when the user tries to pay or sign.
        userProfile = ((MyApplication) getApplication()).getUserProfile();

        ImageView clockDog = (ImageView) findViewById(R.id.clockDog);
        clockDog.setBackgroundResource(R.drawable.anim_clock_dog);
        // The cast holds because the background was set to an animation resource on the line
        // above.
        final AnimationDrawable anim = (AnimationDrawable) clockDog.getBackground();
        anim.start();

        Button ruleBtn = (Button) findViewById(R.id.ruleBtn);
        ImageView clockLogs = (ImageView) findViewById(R.id.clockLogs);
        TextView clockShareBtn = (TextView) findViewById(R.id.clockShareBtn);
        ruleBtn.setOnClickListener(this);
        clockLogs.setOnClickListener(this);
        clockShareBtn.setOnClickListener(this);

        moneyCountTitle = (TextView) findViewById(R.id.moneyCountTitle);
        moneyCount = (TextView) findViewById(R.id.moneyCount);
        userCount = (TextView) findViewById(R.id.userCount);
        already = (TextView) findViewById(R.id.already);
        avatarGroup = (LinearLayout) findViewById(R.id.avatarGroup);
        clockBtn = (Button) findViewById(R.id.clockBtn);
        clockToday = (ImageView) findViewById(R.id.clockToday);
        clockYesterday = (ImageView) findViewById(R.id.clockYesterday);

        userTips = (FrameLayout) findViewById(R.id.userTips);
        userStatus = (TextView) findViewById(R.id.userStatus);
        userAvatar = (ImageView) findViewById(R.id.userAvatar);

        bonusTime = (TextView) findViewById(R.id.bonusTime);

        clockBtn.setOnClickListener(this);

        // The two requests are independent and may complete in either order. Each callback touches
        // only its own views.
        getClockData();
        getTaskData();
    }

    /* ##############################################################################
     * ## Activity数据交换
     * ############################################################################*/
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate. allowRefresh is false then, so the initial
        // fetch is not sent twice.
        if (allowRefresh) {
            allowRefresh = false;
            userProfile = ((MyApplication) getApplication()).getUserProfile();
            getClockData();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the countdown task from posting button updates after the activity is
        // gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    /* ##############################################################################
     * ## 网络请求
     * ############################################################################*/

    /**
     * 获取早起打卡数据
     */
    private void getClockData() {
        // The uid is added only for a logged-in member. Otherwise the request goes out without it,
        // and the data carries no personal record.
        Map<String, String> params = new HashMap<>();
        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0"))
            params.put("uid", userProfile.getVariables().getMember_uid());
        String url = "https://clock-service.example/plugin.php?id=yz_clock:index&ac=data&appid=2&mobile=2";
        // Network failures go to NetError.showError. A response whose code is not "success" is
        // shown through NetError.showMsg, and the current data and views are left as they were.
        NetUtils.get(url, params, new NetUtils.onDisposeListener() {

            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int error) {
                NetError.showError(ClockActivity.this, error);
            }

            @Override
            public void onSuccess(String result) {
                // This local variable shadows the field, which is why the assignment below names
                // ClockActivity.this explicitly.
                ClockData clockData = JSON.parseObject(result, ClockData.class);
                if (clockData.getCode().equals("success")) {
                    ClockActivity.this.clockData = clockData.getData();
                    initView();
                } else {
                    NetError.showMsg(ClockActivity.this, clockData.getCode(), clockData.getMsg());
                }
            }
        });
    }

    /**
     * 获取广告任务
     */
    private void getTaskData() {
        // Failures are silently ignored, so the task list simply stays empty when this request
        // fails.
        String url = "https://task-service.example/plugin.php?id=yz_api:clock&ac=bull&mobile=2";
        NetUtils.get(url, null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int error) {

            }

            @Override
            public void onSuccess(String result) {
                // A null parse result skips all list setup. A non-null list is both given to the
                // adapter and captured by the click listener, so a row's position indexes the same
                // list it was drawn from.
                final List<TaskRewardData> adTask = JSON.parseArray(result, TaskRewardData.class);
                if (adTask != null) {

                    ListView taskList = (ListView) findViewById(R.id.taskList);
                    // Opens the task viewer with the tapped task's tid.
                    taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(ClockActivity.this, TaskViewActivity.class);
                            intent.putExtra("tid", adTask.get(position).getTid());
                            startActivity(intent);
                        }
                    });
                    TaskListAdapter taskListAdapter = new TaskListAdapter(ClockActivity.this, adTask, "bull");
                    taskList.setAdapter(taskListAdapter);

                    // 动态修改ListView高度
                    ListAdapter listAdapter = taskList.getAdapter();
                    if (listAdapter != null) {
                        View listItem = listAdapter.getView(0, null, taskList);
                        // measure(0, 0) passes unspecified measure specs, so the row reports its
                        // natural size.
                        listItem.measure(0, 0);
                        ViewGroup.LayoutParams params = taskList.getLayoutParams();
                        params.height = adTask.size() * listItem.getMeasuredHeight();
                        taskList.setLayoutParams(params);
                    }
                }
            }
        });
    }

    /* ##############################################################################
     * ## 页面初始化
     * ############################################################################*/

    /**
     * 根据打卡数据初始化页面
     */
    private void initView() {
        // Guards against being called before any data has been stored.
        if (clockData == null) {
            return;
        }
        // A refetch re-enters initView, so the old countdown is stopped before a new one may
        // start. Otherwise two tasks would tick against the same counter.
        if (mTimer != null) {
            mTimer.cancel();
        }

        long nowTime = Function.getTime();
        // After today's end time the headline switches to tomorrow's pool. Before it, the headline
        // shows today's pool and, once the start time has passed, a line saying when results are
        // published.
        if (nowTime > clockData.getTodayEndTime()) {
            moneyCountTitle.setText("明日" + clockData.getClockAction() + "可瓜分金额 ( 元 )");
            clockToday.setVisibility(View.VISIBLE);
            clockYesterday.setVisibility(View.GONE);
        } else {
            moneyCountTitle.setText("今日" + clockData.getClockAction() + "可瓜分金额 ( 元 )");
            clockToday.setVisibility(View.GONE);
            clockYesterday.setVisibility(View.VISIBLE);
            if (nowTime > clockData.getTodayStartTime()){
                bonusTime.setVisibility(View.VISIBLE);
                bonusTime.setText("- 每日"+clockData.getEndTime()+"公布当日战况 敬请期待 -");
            } 
            else
                bonusTime.setVisibility(View.GONE);
        }
        moneyCount.setText(clockData.getMoneyCount());
        userCount.setText(Html.fromHtml("当前有<font color='#ffe5bb'>" + clockData.getUserCount() + "</font>人参与"
                + clockData.getClockAction() + "挑战"));
        
        avatarGroup.removeAllViews();
        // Each avatar is 36dp square with an 18dp corner radius, so it renders as a circle. A -7dp
        // left margin overlaps the avatars. Example: five avatars take 5 × (36 − 7) = 145dp.
        if (clockData.getAvatar() != null){
            int width = Function.dpToPx(this, 36.0F);
            for (int i = 0; i < clockData.getAvatar().size(); i++) {
                RoundedImageView imageView = new RoundedImageView(this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setCornerRadius(Function.dpToPx(this, 18.0F));
                Picasso.with(this).load("http://task-service.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid="
                        + clockData.getAvatar().get(i)).into(imageView);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, width);
                param.setMargins(Function.dpToPx(this, -7.0F), 0, 0, 0);
                avatarGroup.addView(imageView, param);
            }
        }

        already.setText(Html.fromHtml(
                "<font color='#FF801A'>" + clockData.getAlreadySuccess() + "</font> 成功&nbsp &nbsp &nbsp <font color='#6DB247'>" + clockData.getAlreadyFailure() + "</font> 失败"
        ));

        // Decision order: with no record, or alreadyJoin "0", the button offers to pay. Otherwise
        // a positive countdown starts the timer. With no countdown left, status "0" means sign-in
        // is open, and any other status shows the result panel and offers payment for the next
        // round.
        ClockData.LogBean myClock = clockData.getMyClock();
        if (myClock == null || myClock.getAlreadyJoin().equals("0")) {
            acType = 1;
            clockBtn.setText("支付" + clockData.getClockMoney() + "元参与挑战");
        } else {
            countDownTemp = Integer.valueOf(myClock.getCountDown());   // 倒计时
            if (countDownTemp > 0) {
                acType = 0;
                mTimer = new Timer();
                clockTimerTask mTimerTask = new clockTimerTask();
                // A delay of 0 makes the first tick run at once, so the full remaining time
                // appears without waiting a second.
                mTimer.schedule(mTimerTask, 0, 1000);   // 每1000ms执行一次
            } else {
                String clockStatus = myClock.getStatus();   // 打卡状态
                if (clockStatus.equals("0")) {
                    acType = 2;
                    clockBtn.setText("打 卡");
                    userTips.setVisibility(View.GONE);
                } else {
                    acType = 1;
                    clockBtn.setText("支付" + clockData.getClockMoney() + "元继续挑战");
                    userTips.setVisibility(View.VISIBLE);
                    Picasso.with(ClockActivity.this).load("http://task-service.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid="
                            + myClock.getUid()).into(userAvatar);
                    // Status "1" means succeeded and awaiting the split, "2" means succeeded with
                    // income known, and "3" means failed. Any other value leaves userStatus text
                    // unchanged.
                    switch (clockStatus) {
                        case "1":
                            userStatus.setText(Html.fromHtml("恭喜你，今日" + clockData.getClockAction() + "成功！<font color='#32a7ad'>正在瓜分金额</font><br>明日再接再厉哦！"));
                            // A display value of "1" marks a result the user has not yet
                            // acknowledged. Closing the dialog calls hideClockStatus, which marks
                            // it as seen, so the dialog does not reopen on the next refresh.
                            if (myClock.getDisplay().equals("1"))   // 未读取提示
                                showSuccessDialog();
                            break;
                        case "2":
                            userStatus.setText(Html.fromHtml("恭喜你，今日" + clockData.getClockAction() + "成功！瓜分金额<font color='#32a7ad'>" + myClock.getIncome() + "元</font><br>明日再接再厉哦！"));
                            break;
                        case "3":
                            userStatus.setText("非常遗憾，今日" + clockData.getClockAction() + "失败！\n明日请按时" + clockData.getClockAction() + "才能瓜分奖金哦！");
                            if (myClock.getDisplay().equals("1"))   // 未读取提示
                                showFailureDialog();
                            break;

                    }
                }
            }
        }

    }

    /* ##############################################################################
     * ## AlertDialog
     * ############################################################################*/

    /**
     * 显示 : 打卡规则
     */
    private void showRuleDialog() {
        // The dialog is built once and reused. Its rule text comes from the data present at first
        // build, so later refreshes do not change it.
        if (clockData != null) {
            if (ruleDialog == null) {
                View ruleView = View.inflate(this, R.layout.dialog_clock_rule, null);
                ruleDialog = new AlertDialog.Builder(this).setView(ruleView).setCancelable(false).create();

                Button negative = (Button) ruleView.findViewById(R.id.negativeButton);
                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ruleDialog.dismiss();
                    }
                });

                TextView ruleText = (TextView) ruleView.findViewById(R.id.ruleText);
                StringBuilder sb = new StringBuilder();
                // Each rule is followed by two HTML line breaks. A null rule list leaves the text
                // empty.
                if (clockData.getRule() != null) {

                    for (int i = 0; i < clockData.getRule().size(); i++) {
                        sb.append(clockData.getRule().get(i));
                        sb.append("<br><br>");
                    }
                }
                ruleText.setText(Html.fromHtml(sb.toString()));
            }
            ruleDialog.show();
        } else {
            Toast.makeText(this, "数据请求中...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示 : 选择支付方式
     */
    private void showPayDialog() {
        // Built lazily once, like the rule dialog. The prices on its labels come from the data at
        // first build.
        if (clockData != null) {
            if (payDialog == null) {

                View payView = View.inflate(this, R.layout.common_dialog_pay, null);
                payDialog = new AlertDialog.Builder(this).setView(payView).setCancelable(false).create();

                TextView negative = (TextView) payView.findViewById(R.id.negativeButton);
                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        payDialog.dismiss();
                    }
                });

                positive = (TextView) payView.findViewById(R.id.positiveButton);
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        payAction();
                    }
                });

                TextView payTitle = (TextView) payView.findViewById(R.id.payTitle);
                TextView payMoney = (TextView) payView.findViewById(R.id.payMoney);
                payTitle.setBackgroundColor(Color.parseColor("#115d7c"));
                payTitle.setText("打卡支付");
                payMoney.setText("提示：若明天打卡失败，你将损失费用！");

                RadioGroup moneyGroup = (RadioGroup) payView.findViewById(R.id.moneyGroup);
                final RadioButton moneySingle = (RadioButton) payView.findViewById(R.id.moneySingle);
                final RadioButton moneyDouble = (RadioButton) payView.findViewById(R.id.moneyDouble);
                moneySingle.setText("单倍挑战（付费 " + clockData.getClockMoney() + "元）");
                // The double price parses clockMoney as an integer and doubles it. Example: "3" is
                // shown as 6 yuan.
                moneyDouble.setText("双倍挑战（付费 " + Integer.valueOf(clockData.getClockMoney()) * 2 + "元）");

                moneyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                        switch (checkedId) {
                            case R.id.moneySingle:
                                moneySingle.setBackgroundColor(Color.parseColor("#f3f3f3"));
                                moneyDouble.setBackgroundColor(Color.parseColor("#ffffff"));
                                doubleClock = 0;
                                break;
                            case R.id.moneyDouble:
                                moneySingle.setBackgroundColor(Color.parseColor("#ffffff"));
                                moneyDouble.setBackgroundColor(Color.parseColor("#f3f3f3"));
                                doubleClock = 1;
                                break;
                        }
                    }
                });

                // Checked after the listener is attached, so the listener fires and highlights the
                // single option and resets doubleClock to 0. Later reopenings keep the user's last
                // choice.
                moneySingle.setChecked(true);

                RadioGroup payGroup = (RadioGroup) payView.findViewById(R.id.payGroup);
                payGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                        switch (checkedId) {
                            case R.id.payCoin:
                                coinType = 1;
                                break;
                            case R.id.payCash:
                                coinType = 2;
                                break;
                        }
                    }
                });

                RadioButton payCoin = (RadioButton) payView.findViewById(R.id.payCoin);
                RadioButton payCash = (RadioButton) payView.findViewById(R.id.payCash);
                payCoin.setText(clockData.getCoinName() + "支付");
                payCash.setText(clockData.getCashName() + "支付");
            }
            payDialog.show();
        } else {
            Toast.makeText(this, "数据请求中...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示 : 打卡状态 - 成功
     */
    private void showSuccessDialog() {
        // A new, non-cancelable dialog is built on every call. Both of its buttons report the
        // result as seen through hideClockStatus. The main button also opens the pay dialog to
        // join the next round.
        final View statusView = View.inflate(this, R.layout.dialog_clock_status, null);
        final AlertDialog successDialog = new AlertDialog.Builder(this).setView(statusView).setCancelable(false).create();

        ImageView statusBackground = (ImageView) statusView.findViewById(R.id.statusBackground);
        TextView statusTitle = (TextView) statusView.findViewById(R.id.statusTitle);
        TextView clockTime = (TextView) statusView.findViewById(R.id.clockTime);
        TextView clockStatus = (TextView) statusView.findViewById(R.id.clockStatus);
        
        ImageView negative = (ImageView) statusView.findViewById(R.id.negativeButton);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                successDialog.dismiss();
                hideClockStatus();
            }
        });
        
        Button clockBtn = (Button) statusView.findViewById(R.id.clockBtn);
        clockBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                successDialog.dismiss();
                hideClockStatus();
                showPayDialog();
            }
        });

        statusBackground.setBackgroundResource(R.drawable.bg_clock_success);
        statusTitle.setText("恭喜您，" + clockData.getClockAction() + "成功");
        clockTime.setText("每日打卡时间" + clockData.getStartTime() + "~" + clockData.getEndTime());
        clockStatus.setText(Html.fromHtml("今日可随机瓜分金额<font color='#FF801A'>" + clockData.getMoneyCount() + "</font>元<br>" +
                clockData.getEndTime() + clockData.getClockAction() + "结束后<br>可在我的战绩页查看瓜分金额"));

        clockBtn.setText("再坚持一天");

        successDialog.show();
    }

    /**
     * 显示 : 打卡状态 - 失败
     */
    private void showFailureDialog() {
        // Called only from initView's status "3" branch, where the user's record is present, so
        // getMyClock() below is not null.
        final View statusView = View.inflate(this, R.layout.dialog_clock_status, null);
        final AlertDialog failureDialog = new AlertDialog.Builder(this).setView(statusView).setCancelable(false).create();

        ImageView statusBackground = (ImageView) statusView.findViewById(R.id.statusBackground);
        TextView statusTitle = (TextView) statusView.findViewById(R.id.statusTitle);
        TextView clockTime = (TextView) statusView.findViewById(R.id.clockTime);
        TextView clockStatus = (TextView) statusView.findViewById(R.id.clockStatus);
        
        ImageView negative = (ImageView) statusView.findViewById(R.id.negativeButton);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                failureDialog.dismiss();
                hideClockStatus();
            }
        });

        Button clockBtn = (Button) statusView.findViewById(R.id.clockBtn);
        clockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                failureDialog.dismiss();
                hideClockStatus();
                showPayDialog();
            }
        });

        statusBackground.setBackgroundResource(R.drawable.bg_clock_failure);
        statusTitle.setText("很遗憾，你来晚了");
        clockTime.setText("每日打卡时间" + clockData.getStartTime() + "~" + clockData.getEndTime());
        clockStatus.setText(Html.fromHtml("懒虫，你起晚了<br>" +
                "起早的人一共瓜分了<font color='#FF801A'>" + clockData.getMyClock().getAlreadyMoney() + "</font>元<br>不要放弃再挑战一次！"));

        clockBtn.setText("不甘心，我要早起");

        failureDialog.show();
    }

    /**
     * 隐藏用户打卡状态
     */
    private void hideClockStatus() {
        // Sends the record id as cid. A failure is ignored and display stays "1", so the result
        // dialog will show again the next time initView runs.
        if (clockData != null && clockData.getMyClock() != null) {
            Map<String, String> params = new HashMap<>();

            params.put("cid", clockData.getMyClock().getId());
            String url = "https://clock-service.example/plugin.php?id=yz_clock:index&ac=hide&appid=2&mobile=2";
            NetUtils.get(url, params, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {

                }

                @Override
                public void onFailure(int error) {

                }

                @Override
                public void onSuccess(String result) {
                    // Reads the clockData field as it is when the response arrives. A refetch may
                    // have replaced it with a newer object by then.
                    if (clockData != null)
                        clockData.getMyClock().setDisplay("0");
                }
            });
        }
    }

    /* ##############################################################################
     * ## 支付
     * ############################################################################*/
    // 支付
    private void payAction() {
        // Users who are not logged in go to login. This path does not set allowRefresh, unlike the
        // clock button's login path.
        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
            Map<String, String> params = new HashMap<>();
            params.put("doubleClock", String.valueOf(doubleClock));
            params.put("coinType", String.valueOf(coinType));
            params.put("subPay", "true");
            params.put("formhash", userProfile.getVariables().getFormhash());

            String url = "https://task-service.example/plugin.php?id=yz_api:clock&ac=join&mobile=2";
            // onBefore disables the confirm button to block double submission. Every outcome
            // re-enables it and restores its label.
            NetUtils.post(url, params, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                    positive.setText("支付中...");
                    positive.setEnabled(false);
                }

                @Override
                public void onFailure(int error) {
                    NetError.showError(ClockActivity.this, error);
                    positive.setText("确认支付");
                    positive.setEnabled(true);
                }

                @Override
                public void onSuccess(String result) {
                    ResponseBean response = JSON.parseObject(result, ResponseBean.class);
                    if (response.getCode().equals("success")) {
                        Toast.makeText(ClockActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                        positive.setText("确认支付");
                        positive.setEnabled(true);
                        // Dismissing the dialog and then refetching lets initView pick the new
                        // acType for the joined challenge.
                        payDialog.dismiss();
                        getClockData();
                    } else {
                        NetError.showMsg(ClockActivity.this, response.getCode(), response.getMsg());
                        positive.setText("确认支付");
                        positive.setEnabled(true);
                    }
                }
            });
        } else {
            Jump.loginVerify(this);
        }
    }

    // 签到
    private void signAction() {
        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
            // The token is the MD5 of the uid, a fixed string and Function.getDayTime(), so it
            // ties each sign request to that uid and that day's value.
            String token = Function.getMd5((userProfile.getVariables().getMember_uid() + "YOUR_CLOCK_MD5_SALT" + Function.getDayTime()));
            Map<String, String> params = new HashMap<>();
            params.put("uid", userProfile.getVariables().getMember_uid());
            params.put("token", token);

            String url = "https://clock-service.example/plugin.php?id=yz_clock:index&ac=sign&appid=2&mobile=2";
            NetUtils.get(url, params, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                    // Only the label changes and the button stays enabled. On success the label
                    // stays "打卡中..." until the refetched data runs initView.
                    clockBtn.setText("打卡中...");
                }

                @Override
                public void onFailure(int error) {
                    clockBtn.setText("打 卡");
                    NetError.showError(ClockActivity.this, error);
                }

                @Override
                public void onSuccess(String result) {
                    ResponseBean response = JSON.parseObject(result, ResponseBean.class);
                    if (response.getCode().equals("success")) {
                        getClockData();
                        Toast.makeText(ClockActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                    } else {
                        clockBtn.setText("打 卡");
                        NetError.showMsg(ClockActivity.this, response.getCode(), response.getMsg());
                    }
                }
            });
        } else {
            Jump.loginVerify(this);
        }
    }

    /* ##############################################################################
     * ## 点击事件
     * ############################################################################*/

    @Override
    public void onClick(View view) {
        // Clicks from the main page views are routed here. Dialog buttons use their own listeners.
        switch (view.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.ruleBtn:
                showRuleDialog();
                break;
            case R.id.clockBtn:
                // The login check comes before acType, and it sets allowRefresh so that returning
                // from login reloads the profile and data.
                if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
                    allowRefresh = true;
                    Jump.loginVerify(this);
                    return;
                }
                if (acType == 1)
                    showPayDialog();
                else if (acType == 2)
                    signAction();
                break;
            case R.id.clockLogs:
                Intent intent = new Intent(this, ClockLogsActivity.class);
                startActivity(intent);
                break;
            case R.id.clockShareBtn:
                startActivity(new Intent(this, ShareRankingActivity.class));
                break;
        }
    }

    /**
     * run() executes on the Timer's background thread and only posts to the UI thread. This keeps
     * countDownTemp, acType and the button touched on one thread.
     */
    private class clockTimerTask extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() { // UI thread
                @Override
                public void run() {
                    // Starting from N, the label shows N first and reaches zero after N seconds.
                    // At zero the button shows the action name and switches acType to sign-in, and
                    // the task cancels its own timer.
                    if (countDownTemp == 0) {
                        clockBtn.setText(clockData.getClockAction());
                        acType = 2;
                        mTimer.cancel(); //将原任务从队列中移除。
                    } else {
                        // Splits the seconds into hours, minutes and seconds. Example: 3725 gives
                        // 3725/3600 = 1 hour, (3725/60)%60 = 2 minutes and 3725%60 = 5 seconds.
                        clockBtn.setText(clockData.getClockAction() + "倒计时：" + countDownTemp / 3600 + " 时 " + (countDownTemp / 60) % 60 + " 分 " + countDownTemp % 60 + " 秒");
                        countDownTemp--;
                    }
                }
            });
        }
    }
}
