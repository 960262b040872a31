/*
 * Shows the management screen for one posted task and sends the owner's changes to the server.
 * onCreate parses the task JSON passed in the launching Intent, fills the summary views, and
 * starts two network loads: a detail refresh that replaces taskData and a settings load that fills
 * settingData. Clicks go through onClick to dialogs or requests that add quota, raise the reward,
 * pin the task to the top, or toggle fast audit. Fast audit is only requested after a reward video
 * returns RESULT_OK. The shared intent field gathers the new totals from successful additions and
 * is handed back to the caller with setResult.
 */
package com.telsalia.bull.activity.taskpost;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.app.ShareToolActivity;
import com.telsalia.bull.activity.taskdisplay.TaskForumActivity;
import com.telsalia.bull.activity.taskdisplay.TaskViewActivity;
import com.telsalia.bull.activity.taskexamine.TaskLogsActivity;
import com.telsalia.bull.activity.welcome.RewardVideoActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MessageEntity;
import com.telsalia.bull.bean.MsgResult;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.data.TaskSettingData;
import com.telsalia.bull.union.TaskListData;
import com.telsalia.bull.union.ViewListData;
import com.telsalia.bull.view.CommonToolbar;

import java.util.HashMap;
import java.util.Map;

public class ManageViewActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Starts as the object parsed from the launch extra and is replaced by the server's detail
     * data when getManageInfo succeeds; every action reads its task id and counters from here.
     */
    private TaskListData.ListBean taskData;
    /**
     * Kept so the edit screen can receive a fresh serialization of taskData; onClick rewrites it
     * before launching the editor.
     */
    private String taskDataJson;
    private TextView taskTitle, taskNum, taskReward, taskLog, taskFastTips, taskFailed;
    private Intent intent;
    /**
     * Registered in onCreate because the Activity Result API requires registration before the
     * activity is started; its callback triggers the fast-audit request.
     */
    private ActivityResultLauncher<Intent> videoLauncher;
    private String payAccount = "balance"; // balance 或 extend1
    private TaskSettingData.DataBean settingData;
    /**
     * Remaining quota (total minus completed, never below zero), shown in taskNum and increased
     * locally after a successful quota addition.
     */
    private int surplusNum = 0;
    /**
     * Unit price plus extra reward, e.g. reward "1.5" with reward_extend 0.5 gives 2.0; used for
     * the display, the quota request, the share title and the result extras.
     */
    private float totalReward = 0;
    /**
     * The add dialog's view and dialog are built once and reused, so showAddDialog resets the
     * input and rebinds the confirm button each time it opens.
     */
    private View addDialogView;
    private AlertDialog addDialog, topDialog;
    /**
     * Holds the mode chosen in the fast-audit confirm dialog until the reward video returns, then
     * is sent as the request's type; "normal" turns fast audit off and "speed" turns it on.
     */
    private String launchMode="speed";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_view);
        videoLauncher=registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // Any result other than RESULT_OK (for example the video closed early) leaves the
                // audit mode unchanged.
                if (result.getResultCode() == RESULT_OK)
                    toFastAction(launchMode);
            }
        });
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("管理中心");
        toolbar.setMenuIcon(R.drawable.task_manage_share_icon, null);
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int position) {
                showShareDialog();
            }
        });

        taskTitle = findViewById(R.id.taskTitle);
        taskNum = findViewById(R.id.taskNum);
        taskReward = findViewById(R.id.taskReward);
        taskLog = findViewById(R.id.taskLog);
        taskFastTips = findViewById(R.id.taskFastTips);
        taskNum.setOnClickListener(this);
        taskReward.setOnClickListener(this);
        taskLog.setOnClickListener(this);

        LinearLayout infoBox = findViewById(R.id.infoBox);
        TextView taskPlatform = findViewById(R.id.taskPlatform);
        TextView taskID = findViewById(R.id.taskID);
        LinearLayout taskEdit = findViewById(R.id.taskEdit);

        TextView taskView = findViewById(R.id.taskView);
        TextView taskIng = findViewById(R.id.taskIng);
        TextView taskPass = findViewById(R.id.taskPass);
        taskIng.setOnClickListener(this);
        taskPass.setOnClickListener(this);
        taskFailed = findViewById(R.id.taskFailed);
        taskFailed.setOnClickListener(this);

        TextView taskTop = findViewById(R.id.taskTop);
        TextView taskPackage = findViewById(R.id.taskPackage);
        TextView taskBrowse = findViewById(R.id.taskBrowse);
        TextView taskFast = findViewById(R.id.taskFast);
        TextView taskShare = findViewById(R.id.taskShare);
        TextView taskOutput = findViewById(R.id.taskOutput);

        infoBox.setOnClickListener(this);
        taskEdit.setOnClickListener(this);
        taskTop.setOnClickListener(this);
        taskPackage.setOnClickListener(this);
        taskBrowse.setOnClickListener(this);
        taskFast.setOnClickListener(this);
        taskShare.setOnClickListener(this);
        taskOutput.setOnClickListener(this);

        // Everything below depends on this extra; if parsing yields null, no request is sent and
        // onClick only shows a failure toast.
        taskDataJson = getIntent().getStringExtra("taskDataJson");
        taskData = JSON.parseObject(taskDataJson, TaskListData.ListBean.class);
        if (taskData != null) {
            getManageInfo();
            getBaseSetting();
            ImageView taskDepositIcon = findViewById(R.id.taskDepositIcon);
            // The deposit badge appears only when a security amount is present and above zero,
            // e.g. "0" hides it and "5" shows it.
            if (taskData.getSecurity() != null && Float.parseFloat(taskData.getSecurity()) > 0)
                taskDepositIcon.setVisibility(View.VISIBLE);
            else
                taskDepositIcon.setVisibility(View.GONE);

            totalReward = Float.parseFloat(taskData.getReward()) + taskData.getReward_extend();
            // Example: total_number "20" with 5 completed leaves 15; a negative difference is
            // clamped to zero.
            surplusNum = Integer.parseInt(taskData.getTotal_number()) - taskData.getCompleted_number();
            if (surplusNum < 0) surplusNum = 0;

            // 进行中数量
            int ingNum = Integer.parseInt(taskData.getTotal_number()) - taskData.getCompleted_number() - taskData.getSurplus_number();
            if (ingNum < 0)
                ingNum = 0;

            taskTitle.setText(taskData.getTitle());
            taskNum.setText(surplusNum + "个");
            taskReward.setText(totalReward + "元");
            taskPlatform.setText("[" + taskData.getTask_type_name() + "] " + taskData.getTask_platform_name());
            taskID.setText("悬赏ID: " + taskData.getTask_id());
            taskView.setText(Html.fromHtml("<font color='#000000'>" + taskData.getBrowse() + "</font><br><br>浏览次数"));
            taskIng.setText(Html.fromHtml("<font color='#000000'>" + ingNum + "</font><br><br>进行当中"));
            taskPass.setText(Html.fromHtml("<font color='#000000'>" + taskData.getCompleted_number() + "</font><br><br>已经通过"));
            // The launch data carries no failure count, so zero is shown until getManageInfo fills
            // in fail_total.
            taskFailed.setText(Html.fromHtml("<font color='#000000'>0</font><br><br>失败次数"));

            // Any value other than "0" counts as enabled here, matching the greater-than-zero
            // checks used when toggling.
            if (taskData.getIs_fast_audit().equals("0"))
                taskFastTips.setVisibility(View.GONE);
            else
                taskFastTips.setVisibility(View.VISIBLE);
        }

        // Reused as the result Intent: addAction adds the new totals to it as extras, and
        // setResult returns everything added so far.
        intent = new Intent(this, ManageTaskActivity.class);
    }

    // 获取任务信息
    private void getManageInfo() {
        // Requests need a logged-in member with a token; otherwise the user is sent to login and
        // nothing is posted.
        MemberData.MemberBean member = Function.getMemberData(this);
        if (member != null && member.getToken() != null) {
            Map<String, String> params = new HashMap<>();
            params.put("uid", member.getUid());
            params.put("task_id", taskData.getTask_id());
            // The parameters are signed by Function.setTaskSign before posting, like every request
            // here except freeRefreshAction.
            NetUtils.post("http://api.sample-tasks.example/api/task/center", Function.setTaskSign(params), new NetUtils.onDisposeListener() {
                @Override
                public void onSuccess(String response) {
                    ViewListData viewListData = JSON.parseObject(response, ViewListData.class);
                    if (viewListData.getCode() == 200) {
                        // The server copy replaces taskData, which brings fields the launch extra
                        // may lack, such as the step list that taskEdit checks before opening the
                        // editor.
                        taskData = viewListData.getData();
                        taskFailed.setText(Html.fromHtml("<font color='#000000'>" + viewListData.getData().getFail_total() + "</font><br><br>失败次数"));
                        // The log entry shows the pending review count and the report count from
                        // the refreshed data.
                        taskLog.setText("接单记录 [审核" + taskData.getTotal_examine_number() + "] [举报" + viewListData.getData().getReport_number() + "]");
                    } else
                        NetError.showError(ManageViewActivity.this, viewListData.getCode(), viewListData.getMsg());
                }

                @Override
                public void onBefore(String response) {
                }

                @Override
                public void onFailure(int errorCode) {
                    NetError.showError(ManageViewActivity.this, errorCode);
                }
            });
        } else
            Jump.login(this);
    }

    // 获取基本设置
    private void getBaseSetting() {
        // Sent with an empty parameter map, so only the signature added by setTaskSign goes with
        // the request.
        Map<String, String> params = new HashMap<>();
        NetUtils.post("http://api.sample-tasks.example/api/common/cashSetting", Function.setTaskSign(params), new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String response) {

            }

            @Override
            public void onSuccess(String response) {
                TaskSettingData taskSettingData = JSON.parseObject(response, TaskSettingData.class);
                // On a non-200 code or a network failure settingData stays null, and the top
                // dialog falls back to its default price text.
                if (taskSettingData.getCode() == 200)
                    settingData = taskSettingData.getData();
            }

            @Override
            public void onFailure(int errorCode) {
            }
        });
    }

    // 增加弹窗：数量、保证金、赏金
    private void showAddDialog(String type) {
        // First call inflates the layout and wires the cancel button; later calls reuse the same
        // dialog and only reconfigure its content below.
        if (addDialog == null) {
            addDialogView = View.inflate(this, R.layout.dialog_task_manage, null);
            TextView negativeButton = addDialogView.findViewById(R.id.negativeButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addDialog.dismiss();
                }
            });

            addDialog = new AlertDialog.Builder(this)
                    .setView(addDialogView)
                    .setCancelable(false)
                    .create();
        }

        TextView dialogTitle = addDialogView.findViewById(R.id.dialogTitle);
        TextView auditTips = addDialogView.findViewById(R.id.auditTips);
        final EditText auditReason = addDialogView.findViewById(R.id.auditReason);
        // Input is capped at four characters, e.g. a quota of up to "9999" or a price such as
        // "0.25".
        auditReason.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        // Clearing the text on every opening keeps a previous entry from being resubmitted under a
        // different type.
        auditReason.setText("");
        auditReason.setEnabled(true);

        switch (type) {
            case "TYPE_NUMBER":
                auditReason.setInputType(InputType.TYPE_CLASS_NUMBER);
                dialogTitle.setText("增加数量");
                // Parsing the security string fails with NumberFormatException if it is null; when
                // it is above zero the tips show the deposit charged per extra unit.
                if (Float.parseFloat(taskData.getSecurity()) > 0)
                    auditTips.setText("悬赏单价: " + totalReward + " 元 + 保证金: " + taskData.getSecurity() + " 元");
                else
                    auditTips.setText("悬赏单价: " + totalReward + " 元");
                auditReason.setHint("请输入增加悬赏数量(5个起)");
                break;
            case "TYPE_REWARD":
                // The decimal flag lets a price such as 0.3 be typed, while the quota case accepts
                // whole numbers only.
                auditReason.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                dialogTitle.setText("增加赏金");
                auditTips.setText("剩余数量: " + surplusNum + " 个");
                auditReason.setHint("请输入增加悬赏单价(0.2元/个起)");
                break;
        }

        TextView positiveButton = addDialogView.findViewById(R.id.positiveButton);
        // The listener is replaced on each opening so the captured type matches the dialog's
        // current purpose.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                auditReason.setError(null);
                // An empty field only shows an error and keeps focus; it does not close the
                // dialog.
                if (auditReason.getText().toString().isEmpty()) {
                    auditReason.setError("数据不能为空");
                    auditReason.requestFocus();
                } else {
                    // Any type other than the two handled above still reaches addAction with the
                    // entered text.
                    if (type.equals("TYPE_DEPOSIT") && Float.parseFloat(taskData.getSecurity()) > 0)
                        addDialog.dismiss();
                    else
                        addAction(auditReason.getText().toString(), type);
                }
            }
        });

        Dialog.dialogShowStyle(this, addDialog);
    }

    // 任务增加操作
    private void addAction(String number, final String addType) {
        MemberData.MemberBean member = Function.getMemberData(this);
        if (member != null && member.getToken() != null) {
            final Map<String, String> params = new HashMap<>();
            params.put("uid", member.getUid());
            params.put("task_id", taskData.getTask_id());
            // Stays empty for a type not listed below, and is posted as is.
            String url = "";
            switch (addType) {
                case "TYPE_NUMBER":
                    params.put("number", number);
                    // The quota request carries the current unit price, security and extra reward
                    // along with the number to add.
                    params.put("reward", String.valueOf(totalReward));
                    params.put("security", taskData.getSecurity());
                    params.put("reward_extend", String.valueOf(taskData.getReward_extend()));
                    url = "http://task.sample-site.example/member/union/addTaskQuota";
                    break;
                case "TYPE_REWARD":
                    params.put("reward", number);
                    // The reward request carries the added amount plus the total and completed
                    // counts.
                    params.put("total_number", taskData.getTotal_number());
                    params.put("completed_number", String.valueOf(taskData.getCompleted_number()));
                    url = "http://task.sample-site.example/member/union/addTaskReward";
                    break;
            }

            NetUtils.post(url, Function.setTaskSign(params), new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String response) {

                }

                @Override
                public void onSuccess(String response) {
                    MsgResult msgResult = JSON.parseObject(response, MsgResult.class);
                    if (msgResult.getCode() == 200) {
                        Dialog.toast(ManageViewActivity.this, msgResult.getMsg());
                        switch (addType) {
                            case "TYPE_NUMBER":
                                // Example: total "20" plus an input of "10" gives 30, which is
                                // written back to taskData and returned as newTotalNumber;
                                // surplusNum rises by the same 10.
                                int totalNumber = Integer.parseInt(taskData.getTotal_number()) + Integer.parseInt(number);
                                taskData.setTotal_number(String.valueOf(totalNumber));
                                surplusNum += Integer.parseInt(number);
                                taskNum.setText(surplusNum + "个");
                                intent.putExtra("newTotalNumber", totalNumber + "");
                                break;
                            case "TYPE_REWARD":
                                // Example: totalReward 2.0 plus an input of "0.3" gives 2.3, shown
                                // and returned as "2.30"; the base reward field is raised by the
                                // same amount so later totals stay consistent.
                                totalReward += Float.parseFloat(number);
                                float reward = Float.parseFloat(taskData.getReward()) + Float.parseFloat(number);
                                taskData.setReward(String.valueOf(reward));
                                taskReward.setText(String.format("%.2f", totalReward) + "元");
                                intent.putExtra("newTotalReward", String.format("%.2f", totalReward));
                                break;
                        }
                        // Setting the result after each success means the caller sees the latest
                        // totals even after several additions in one visit.
                        setResult(RESULT_OK, intent);
                        // The dialog closes only on success; on an error code it stays open so the
                        // value can be corrected.
                        addDialog.dismiss();
                    } else
                        NetError.showError(ManageViewActivity.this, msgResult.getCode(), msgResult.getMsg());
                }

                @Override
                public void onFailure(int errorCode) {
                    NetError.showError(ManageViewActivity.this, errorCode);
                }
            });
        } else
            Jump.login(this);
    }

    // 提升弹窗
    private void showTopDialog() {
        // Built once; the price text is set only at that point, so if the settings request has not
        // finished yet the default price stays for the rest of the visit.
        if (topDialog == null) {
            View dialogView = View.inflate(this, R.layout.dialog_task_manage_top, null);
            TextView negative = dialogView.findViewById(R.id.negative);
            TextView positive = dialogView.findViewById(R.id.positive);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    topDialog.dismiss();
                }
            });
            // Confirming posts the pin request using whichever payment account the radio group
            // last selected.
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toTopAction();
                }
            });
            LinearLayout openVip = dialogView.findViewById(R.id.openVip);
            openVip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Jump.viper(ManageViewActivity.this);
                }
            });
            RadioGroup payGroup = dialogView.findViewById(R.id.payGroup);
            payGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Only these two buttons change payAccount; until one is chosen the field
                    // keeps its initial value.
                    switch (checkedId) {
                        case R.id.payBalance:
                            payAccount = "balance";
                            break;
                        case R.id.payRefresh:
                            payAccount = "extend1";
                            break;
                    }
                }
            });
            TextView payMoney = dialogView.findViewById(R.id.payMoney);
            if (settingData != null)
                payMoney.setText(settingData.getTask_top_price() + "元 / 每次（VIP优惠）");
            else
                payMoney.setText("10元 / 每次（VIP优惠）");
            topDialog = new AlertDialog.Builder(this)
                    .setView(dialogView)
                    .setCancelable(false)
                    .create();
        }

        Dialog.dialogShowStyle(this, topDialog);
    }

    // 提升操作
    private void toTopAction() {
        MemberData.MemberBean member = Function.getMemberData(this);
        if (member != null && member.getToken() != null) {
            Map<String, String> params = new HashMap<>();
            params.put("uid", member.getUid());
            params.put("task_id", taskData.getTask_id());
            // Shares the refresh endpoint with toFastAction; "top" as the type with an account
            // selects the pin operation.
            params.put("type", "top");
            params.put("account", payAccount);
            NetUtils.post("http://task.sample-site.example/member/union/taskRefresh", Function.setTaskSign(params), new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String response) {

                }

                @Override
                public void onSuccess(String response) {
                    MsgResult msgResult = JSON.parseObject(response, MsgResult.class);
                    if (msgResult.getCode() == 200) {
                        Dialog.toast(ManageViewActivity.this, msgResult.getMsg());
                        // The dialog closes only when the server returns 200; on errors it stays
                        // open for another attempt.
                        topDialog.dismiss();
                    } else
                        NetError.showError(ManageViewActivity.this, msgResult.getCode(), msgResult.getMsg());
                }

                @Override
                public void onFailure(int errorCode) {
                    NetError.showError(ManageViewActivity.this, errorCode);
                }
            });
        } else
            Jump.login(this);
    }

    // 切换极速审核
    private void toFastAction(final String type) {
        MemberData.MemberBean member = Function.getMemberData(this);
        if (member != null && member.getToken() != null) {
            Map<String, String> params = new HashMap<>();
            params.put("type", type);
            params.put("task_id", taskData.getTask_id());
            params.put("uid", member.getUid());
            // The same fixed value is sent when turning fast audit on and when turning it off; the
            // direction comes from the type parameter.
            params.put("is_fast_audit", "60");
            NetUtils.post("http://task.sample-site.example/member/union/taskRefresh", Function.setTaskSign(params), new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String response) {

                }

                @Override
                public void onSuccess(String response) {
                    MsgResult msgResult = JSON.parseObject(response, MsgResult.class);
                    if (msgResult.getCode() == 200) {
                        // The new state is worked out from the local flag, not the response: any
                        // value above zero becomes "0" and the tips hide; otherwise it becomes "1"
                        // and they show.
                        if (Integer.parseInt(taskData.getIs_fast_audit()) > 0) {
                            taskData.setIs_fast_audit("0");
                            taskFastTips.setVisibility(View.GONE);
                        } else {
                            taskData.setIs_fast_audit("1");
                            taskFastTips.setVisibility(View.VISIBLE);
                        }
                        // Closes the confirm dialog in case it is still open when the request
                        // completes.
                        Dialog.hideConfirmDialog();
                        Dialog.toast(ManageViewActivity.this, "操作成功！");
                    } else
                        NetError.showError(ManageViewActivity.this, msgResult.getCode(), msgResult.getMsg());
                }

                @Override
                public void onFailure(int errorCode) {
                    NetError.showError(ManageViewActivity.this, errorCode);
                }
            });
        } else
            Jump.login(this);
    }

    // 点击处理
    @Override
    public void onClick(View v) {
        // Every button needs taskData; without it a toast is shown and no screen or request
        // starts.
        if (taskData != null) {
            switch (v.getId()) {
                case R.id.infoBox: {
                    Intent intent = new Intent(this, TaskViewActivity.class);
                    intent.putExtra("tid", taskData.getTask_id());
                    startActivity(intent);
                    break;
                }
                case R.id.taskEdit: {
                    // The step list comes from the refreshed detail data; if it is missing, the
                    // detail request is sent again and the user is asked to retry.
                    if (taskData != null && taskData.getStepList() != null) {
                        // Re-serializing sends the editor the current state, including any
                        // counters changed on this screen, instead of the launch JSON.
                        taskDataJson = JSON.toJSONString(taskData);
                        Intent intent = new Intent(ManageViewActivity.this, EditTaskBaseActivity.class);
                        intent.putExtra("taskDataJson", taskDataJson);
                        // Request code 101 is matched in onActivityResult to show an edited title.
                        startActivityForResult(intent, 101);
                    } else {
                        Dialog.toast(ManageViewActivity.this, "正在获取任务信息，请稍后！");
                        getManageInfo();
                    }
                    break;
                }
                // The log entry and the in-progress counter both open the log screen on the "ing"
                // page.
                case R.id.taskLog:
                case R.id.taskIng:
                    toAuditLogActivity("ing");
                    break;
                case R.id.taskPass:
                    toAuditLogActivity("pass");
                    break;
                case R.id.taskFailed:
                    toAuditLogActivity("fail");
                    break;
                case R.id.taskTop:
                    showTopDialog();
                    break;
                case R.id.taskPackage:
                    Dialog.toast(this, "暂未开放悬赏红包！");
                    break;
                case R.id.taskBrowse:
                    Dialog.toast(this, "暂未开放浏览曝光！");
                    break;
                case R.id.taskFast:
                    // The message follows the current flag; when closing, the old review time is
                    // examine_minute divided by 60 with integer division, so 120 gives 2 hours and
                    // 90 gives 1.
                    Dialog.showConfirmDialog(this,
                            Integer.parseInt(taskData.getIs_fast_audit()) > 0 ? "确认关闭1小时内极速审核？<br><br>将恢复为原来的" + (Integer.parseInt(taskData.getExamine_minute()) / 60) + "小时审核！"
                                    : "确认开启1小时内极速审核？<br><br>超时未审核将自动通过！",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The mode is chosen from the flag when confirmed and stored
                                    // in the field, because the video callback runs later and
                                    // cannot see this listener's locals.
                                    if (Integer.parseInt(taskData.getIs_fast_audit()) > 0) {
                                        launchMode = "normal";
                                    } else {
                                        launchMode = "speed";
                                    }

                                    Dialog.hideConfirmDialog();
                                    Dialog.toast(ManageViewActivity.this, "视频播放后，免费开启！");
                                    // 看完激励视频后回调中切换极速审核
                                    Intent intent=new Intent(ManageViewActivity.this, RewardVideoActivity.class);
                                    intent.putExtra("mode", "user");
                                    videoLauncher.launch(intent);
                                }
                            });
                    break;
                case R.id.taskShare:
                    showShareDialog();
                    break;
                case R.id.taskNum:
                    showAddDialog("TYPE_NUMBER");
                    break;
                case R.id.taskReward:
                    showAddDialog("TYPE_REWARD");
                    break;
                case R.id.taskOutput:
                    // This local Intent hides the shared result field inside this case only, so
                    // opening the export screen does not touch the result data.
                    Intent intent = new Intent(this, TaskExportActivity.class);
                    intent.putExtra("tid", taskData.getTask_id());
                    startActivity(intent);
                    break;
            }
        } else
            Toast.makeText(this, "任务信息获取失败！", Toast.LENGTH_SHORT).show();
    }

    // 跳转审核记录页面
    private void toAuditLogActivity(String page) {
        // The log screen gets the task id, its deposit string and which tab to open.
        Intent intent = new Intent(ManageViewActivity.this, TaskLogsActivity.class);
        intent.putExtra("tid", taskData.getTask_id());
        intent.putExtra("deposit", taskData.getSecurity());
        intent.putExtra("page", page);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                // Only a RESULT_OK reply with data and a non-null title changes the header; other
                // fields are not refreshed here.
                if (resultCode == RESULT_OK && data != null) {
                    String title = data.getStringExtra("title");
                    if (title != null)
                        taskTitle.setText(title);
                }
                break;
        }
    }

    // 分享弹窗
    private void showShareDialog() {
        // The title shows the combined unit price, so it reflects any reward raised earlier on
        // this screen.
        String title = totalReward + "元悬赏任务，赏金立即可提现！";
        // The description names the app from resources and the task id so the task can be found by
        // searching.
        String desc = "下载" + getResources().getString(R.string.app_name) + "APP，搜索任务ID：" + taskData.getTask_id() + "。完成任务即可获得！";
        Intent intent = new Intent(this, ShareToolActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("desc", desc);
        intent.putExtra("url", "http://task.sample-site.example/");
        intent.putExtra("QQSchemeUrl", "http://task.sample-site.example/");
        startActivity(intent);
        // A fade-in with no exit animation makes the share screen appear over this one.
        overridePendingTransition(R.anim.fade_in_faster, 0);
    }

    // 免费刷新操作
    public void freeRefreshAction(String tid, final String by) {
        // These parameters are posted unsigned, unlike the other requests, with "free" as the
        // mode, the trigger in "by" and the task id.
        Map<String, String> params = new HashMap<>();
        params.put("m", "free");
        params.put("by", by);
        params.put("tid", tid);
        NetUtils.post("http://www.sample-site.example/plugin.php?id=yz_task:manage&ac=refresh", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String response) {
                // The share confirmation toast appears in onBefore, so it shows when this
                // listener's onBefore runs rather than waiting for the reply.
                if (by.equals("share"))
                    Toast.makeText(ManageViewActivity.this, "分享完成！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                MessageEntity messageEntity = JSON.parseObject(response, MessageEntity.class);
                if (messageEntity != null) {
                    Dialog.toast(ManageViewActivity.this, messageEntity.getMessagestr());
                    // Only a video-triggered refresh whose reply says success goes on to the forum
                    // screen; other replies only show the server message as a toast.
                    if (by.equals("video") && messageEntity.getMessageval().equals("success")) {
                        Intent intent = new Intent(ManageViewActivity.this, TaskForumActivity.class);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode) {
                NetError.showError(ManageViewActivity.this, errorCode);
            }
        });
    }
}
