/*
 * Shows a management screen for one reward task whose JSON arrives in the "taskDataJson" extra,
 * fills its labels, and lets the owner add slots, reward or deposit, buy homepage top placement or
 * an exposure package, or open related screens. onCreate parses the task and starts getCount,
 * whose reply fills the shared count list that later steps read: index 1 for the reward rate, 2
 * for the log label, 3 and 4 for share links and 5 for the packet tax. Because that reply arrives
 * asynchronously, count can still be null, and readers check for that. Clicks go through onClick
 * to dialogs whose confirm buttons post to the server. Each successful addition adds its extras to
 * the intent field, which is then handed to setResult.
 */
package com.telsalia.bull.activity.taskmanage;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.browse.BrowseListActivity;
import com.telsalia.bull.activity.editor.EditTaskBaseActivity;
import com.telsalia.bull.activity.packet.PacketPostActivity;
import com.telsalia.bull.activity.taskdisplay.TaskForumActivity;
import com.telsalia.bull.activity.taskdisplay.TaskViewActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MessageEntity;
import com.telsalia.bull.bean.ResponseBean;
import com.telsalia.bull.data.TaskRewardData;
import com.telsalia.bull.data.UserProfileData;
import com.telsalia.bull.view.CommonToolbar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManageViewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shown when the parsed deposit is above zero, and shown again after a deposit is added
     * successfully.
     */
    private ImageView taskDepositIcon;
    private TextView taskTitle, taskNum, taskReward, taskLog;

    /**
     * The raw extra is kept so the editor and packet screens get the task exactly as this screen
     * received it.
     */
    private String taskDataJson;
    private TaskRewardData taskData;

    /**
     * Remaining slots, computed once in onCreate and raised by each successful slot addition; the
     * reward dialog shows it as its remaining count.
     */
    private int surplusNum = 0;

    /**
     * Inflated once and shared by the slot, reward and deposit modes, so showAddDialog resets the
     * input each time it shows the dialog.
     */
    private View addDialogView;
    /**
     * Each dialog is built on its first show and reused after that, so its listeners and fixed
     * texts are set up only once.
     */
    private AlertDialog addDialog, browseDialog, topDialog, shareDialog;

    /**
     * Never started here; it only carries the "addNum", "addReward" and "addDeposit" extras, which
     * pile up across successful additions and are passed to setResult as the result data.
     */
    private Intent intent;

    /**
     * Parsed reply of getCount, still null until that reply arrives; index 0 holds the status, and
     * the other indices are read only when it equals "success" (index 1 is the exception, read by
     * addAction whenever the list exists).
     */
    private List<String> count;
    /**
     * Confirm button of the exposure dialog, kept as a field so the request callbacks in
     * addBrowseAction can change its text and enable or disable it.
     */
    private TextView positive;

    /**
     * Builds the view, wires every clickable item to this activity's onClick, and then fills the
     * labels from the task extra; labels stay at their layout defaults when parsing yields no
     * task.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_view);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("管理中心");
        toolbar.setMenuIcon(R.drawable.task_manage_share_icon, null);
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int id) {
            }
        });

        // The four header views are fields because addAction and onActivityResult update them
        // after later requests or results.
        taskDepositIcon = findViewById(R.id.taskDepositIcon);
        taskTitle = findViewById(R.id.taskTitle);
        taskNum = findViewById(R.id.taskNum);
        taskReward = findViewById(R.id.taskReward);
        taskLog = findViewById(R.id.taskLog);

        taskNum.setOnClickListener(this);
        taskReward.setOnClickListener(this);
        taskLog.setOnClickListener(this);

        LinearLayout infoBox = findViewById(R.id.infoBox);
        TextView taskClass = findViewById(R.id.taskClass);
        TextView taskID = findViewById(R.id.taskID);
        LinearLayout taskEdit = findViewById(R.id.taskEdit);
        TextView taskBrowse = findViewById(R.id.taskBrowse);
        TextView taskIng = findViewById(R.id.taskIng);
        TextView taskPass = findViewById(R.id.taskPass);
        TextView taskFailed = findViewById(R.id.taskFailed);

        taskIng.setOnClickListener(this);
        taskPass.setOnClickListener(this);
        taskFailed.setOnClickListener(this);

        TextView taskTop = findViewById(R.id.taskTop);
        TextView taskPackage = findViewById(R.id.taskPackage);
        TextView taskOrder = findViewById(R.id.taskOrder);
        TextView taskDeposit = findViewById(R.id.taskDeposit);
        TextView taskShare = findViewById(R.id.taskShare);
        TextView taskOutput = findViewById(R.id.taskOutput);

        infoBox.setOnClickListener(this);
        taskEdit.setOnClickListener(this);
        taskTop.setOnClickListener(this);
        taskPackage.setOnClickListener(this);
        taskOrder.setOnClickListener(this);
        taskDeposit.setOnClickListener(this);
        taskShare.setOnClickListener(this);
        taskOutput.setOnClickListener(this);

        // When parsing yields null, none of the labels below are filled and onClick shows only a
        // failure toast.
        taskDataJson = getIntent().getStringExtra("taskDataJson");
        taskData = JSON.parseObject(taskDataJson, TaskRewardData.class);
        if (taskData != null) {
            // Started before the labels are filled; its reply arrives later and only rewrites the
            // log label.
            getCount();
            // The deposit string is read as a float, so a value such as "0.00" also counts as no
            // deposit here.
            if (Float.valueOf(taskData.getDeposit()) > 0) {
                taskDepositIcon.setVisibility(View.VISIBLE);
            } else {
                taskDepositIcon.setVisibility(View.GONE);
            }
            // Remaining slots are the total minus the passed count; for example, num "50" and pass
            // "12" give 38. A pass count above the total would go negative, so it is clamped to 0.
            surplusNum = Integer.valueOf(taskData.getNum()) - Integer.valueOf(taskData.getPass());
            if (surplusNum < 0) {
                surplusNum = 0;
            }
            // The in-progress count is clamped the same way, so the label never shows a negative
            // number.
            int ingCount = Integer.valueOf(taskData.getIngCount());
            if (ingCount < 0) {
                ingCount = 0;
            }

            taskTitle.setText(taskData.getTitle());
            taskNum.setText(surplusNum + "个");
            taskReward.setText(taskData.getReward() + "元");
            taskClass.setText("[" + taskData.getType() + "] " + taskData.getClassName());
            taskID.setText("悬赏ID: " + taskData.getTid());
            // Each statistic label uses HTML, with the number in black, two line breaks, and the
            // caption below.
            taskBrowse.setText(Html.fromHtml("<font color='#000000'>" + taskData.getBrowse() + "</font><br><br>浏览次数"));
            taskIng.setText(Html.fromHtml("<font color='#000000'>" + ingCount + "</font><br><br>进行当中"));
            taskPass.setText(Html.fromHtml("<font color='#000000'>" + taskData.getPass() + "</font><br><br>已经通过"));
            taskFailed.setText(Html.fromHtml("<font color='#000000'>" + taskData.getFailed() + "</font><br><br>失败次数"));
        }

        // Created once per activity instance, so the extras from several additions in one visit
        // pile up on the same object.
        intent = new Intent(ManageViewActivity.this, ManageTaskActivity.class);
    }

    private void setTipsAction() {
        final RelativeLayout tipsBox = findViewById(R.id.tipsBox);
        final SharedPreferences sp = getSharedPreferences("NewUserTips_Prefs", MODE_PRIVATE);
        String shareRefresh = sp.getString("shareRefresh", null);
        if (shareRefresh != null && shareRefresh.equals("yes1")) {
            tipsBox.setVisibility(View.GONE);
        } else {
            tipsBox.setVisibility(View.VISIBLE);
            LinearLayout tipsView1 = findViewById(R.id.tipsView1);
            tipsView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipsBox.setVisibility(View.GONE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("shareRefresh", "yes1");
                    editor.apply();
                }
            });
        }
    }

    /**
     * Requests extra statistics for this task by id; the reply is a JSON array of strings that is
     * stored in count whatever its status, so other readers must check index 0 themselves.
     */
    private void getCount() {
        String url = "http://app-server.example/plugin.php?id=yz_task:index&ac=count&mobile=2&tid=" + taskData.getTid();
        NetUtils.get(url, null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String str) {

            }

            @Override
            public void onFailure(int statusCode) {
                NetError.showError(ManageViewActivity.this, statusCode);
            }

            @Override
            public void onSuccess(String data) {
                count = JSON.parseArray(data, String.class);
                // Only a "success" status rewrites the log label, combining the audit count from
                // the task with the value at index 2 of the reply.
                if (count.get(0).equals("success")) {
                    taskLog.setText("接单记录 [审核" + taskData.getAuditCount() + "] [举报" + count.get(2) + "]");
                }
            }
        });
    }

    /**
     * Opens the shared add dialog in one of three modes, "TYPE_NUM", "TYPE_REWARD" or
     * "TYPE_DEPOSIT", and sets its title, tips, input type and hint to match; confirming hands the
     * typed value to addAction.
     */
    private void showAddDialog(final String addType, final String tid) {
        // The dialog and its cancel listener are built only on the first call; later calls reuse
        // the same view.
        if (addDialog == null) {
            addDialogView = View.inflate(ManageViewActivity.this, R.layout.dialog_task_manage, null);
            TextView negativeButton = addDialogView.findViewById(R.id.negativeButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addDialog.dismiss();
                }
            });

            addDialog = new AlertDialog.Builder(ManageViewActivity.this)
                    .setView(addDialogView)
                    .setCancelable(false)
                    .create();
        }

        // These views belong to the shared view, so they are looked up again on each call and
        // reset below.
        TextView dialogTitle = addDialogView.findViewById(R.id.dialogTitle);
        TextView auditTips = addDialogView.findViewById(R.id.auditTips);
        final EditText auditReason = addDialogView.findViewById(R.id.auditReason);

        // Clears text and re-enables the field, because an earlier deposit-mode show may have
        // filled it and disabled it.
        auditReason.setText("");
        auditReason.setEnabled(true);

        switch (addType) {
            case "TYPE_NUM":
                // Slot counts allow whole numbers only, while the reward mode below also allows a
                // decimal point.
                auditReason.setInputType(InputType.TYPE_CLASS_NUMBER);
                dialogTitle.setText("增加数量");
                // The deposit part of the tip is left out only when the deposit string is exactly
                // "0".
                if (taskData.getDeposit().equals("0")) {
                    auditTips.setText("悬赏单价：" + taskData.getMoney() + " 元");
                } else {
                    auditTips.setText("悬赏单价：" + taskData.getMoney() + " 元 + 保证金：" + taskData.getDeposit() + " 元");
                }
                auditReason.setHint("请输入增加悬赏数量(5个起)");
                break;
            case "TYPE_REWARD":
                auditReason.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                dialogTitle.setText("增加赏金");
                // The tip shows the current remaining slots, which may already include slots added
                // earlier in this visit.
                auditTips.setText("剩余数量：" + surplusNum + " 个");
                auditReason.setHint("请输入增加悬赏单价(0.2元/个起)");
                break;
            case "TYPE_DEPOSIT":
                auditReason.setInputType(InputType.TYPE_CLASS_NUMBER);
                dialogTitle.setText("保证金额");
                auditTips.setText(Html.fromHtml("悬赏数量：" + taskData.getNum() + "</font>个"));
                // When a deposit is already paid, the field shows the paid amount and is disabled,
                // so the confirm button only closes the dialog.
                if (Float.valueOf(taskData.getDeposit()) > 0) {
                    auditReason.setText("已交纳保证金 " + taskData.getDeposit() + "元 / 个");
                    auditReason.setEnabled(false);
                } else {
                    auditReason.setHint("请输入任务投资金额");
                }
                break;
        }

        TextView positiveButton = addDialogView.findViewById(R.id.positiveButton);
        // The listener is replaced on each show so that it captures the current mode and field
        // rather than those of an earlier call.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                auditReason.setError(null);
                // An empty field gets an error and keeps the focus, and nothing is sent.
                if (auditReason.getText().toString().isEmpty()) {
                    auditReason.setError("数据不能为空");
                    auditReason.requestFocus();

                } else if (addType.equals("TYPE_DEPOSIT") && Float.valueOf(taskData.getDeposit()) > 0) {
                    addDialog.dismiss();

                } else {
                    addAction(tid, auditReason.getText().toString(), addType);
                }
            }
        });

        Dialog.dialogShowStyle(ManageViewActivity.this, addDialog);
    }

    /**
     * Posts the value typed in the dialog to the endpoint for the chosen mode, and on success
     * updates the labels, the result intent and, in deposit mode, the cached task; it asks the
     * user to log in first when no profile is loaded.
     */
    private void addAction(String tid, String n, final String addType) {
        UserProfileData userProfile = ((MyApplication) getApplication()).getUserProfile();
        if (userProfile == null) {
            Jump.loginVerify(ManageViewActivity.this);
        } else {
            String url = "";
            Map<String, String> params = new HashMap<>();
            params.put("tid", tid);
            // Every mode sends the task id and the form hash from the logged-in profile, plus a
            // mode-specific value and a matching submit flag.
            params.put("formhash", userProfile.getVariables().getFormhash());
            switch (addType) {
                case "TYPE_NUM":
                    url = "http://app-server.example/plugin.php?id=yz_task:manage&ac=addNum&mobile=2";
                    params.put("num", n);
                    params.put("subnum", "true");
                    break;
                case "TYPE_REWARD":
                    params.put("reward", n);
                    params.put("subreward", "true");
                    url = "http://app-server.example/plugin.php?id=yz_task:manage&ac=addReward&mobile=2";
                    break;
                case "TYPE_DEPOSIT":
                    url = "http://app-server.example/plugin.php?id=yz_task:manage&ac=addDeposit&mobile=2";
                    params.put("deposit", n);
                    params.put("subdeposit", "true");
                    break;
            }
            // Copied into a final local so the callback below can read the typed value.
            final String num = n;
            NetUtils.post(url, params, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String str) {
                }

                @Override
                public void onFailure(int statusCode) {
                    NetError.showError(ManageViewActivity.this, statusCode);
                }

                @Override
                public void onSuccess(String data) {
                    MessageEntity message = JSON.parseObject(data, MessageEntity.class);
                    // A "login" reply sends the user to log in and shows no toast; every other
                    // reply ends with the server's message as a toast.
                    if (message.getMessageval().equals("login")) {
                        Jump.login(ManageViewActivity.this);
                    } else {
                        if (message.getMessageval().equals("success")) {
                            int rate;
                            switch (addType) {
                                case "TYPE_NUM":
                                    // The label is rebuilt from the running total; for example, 38
                                    // remaining plus 5 added gives 43.
                                    surplusNum += Integer.valueOf(num);
                                    taskNum.setText(Html.fromHtml("剩余名额(<font color='#103d52'>" + surplusNum + "个</font>)"));
                                    String prevNum = intent.getStringExtra("addNum");
                                    // Adds the new count to any count stored by earlier additions;
                                    // for example, a stored "10" plus "5" becomes "15".
                                    intent.putExtra("addNum", String.valueOf(Integer.valueOf(num) + (prevNum == null ? 0 : Integer.valueOf(prevNum))));
                                    break;
                                case "TYPE_REWARD":
                                    // percentage of the added reward that reaches the task
                                    switch (taskData.getViper()) {
                                        case "1":
                                            rate = 88;
                                            break;
                                        case "2":
                                            rate = 90;
                                            break;
                                        default:
                                            // Users outside the two listed levels take the rate
                                            // from index 1 of the count reply; while that reply
                                            // has not arrived, -1 is used.
                                            rate = count != null ? Integer.valueOf(count.get(1)) : -1;
                                            break;
                                    }
                                    // With no known rate, the reward label and the extra are left
                                    // unchanged, but the result is still set and the dialog still
                                    // closes below.
                                    if (rate < 0) {
                                        break;
                                    }
                                    String prevReward = intent.getStringExtra("addReward");
                                    // Adds the net amount to any earlier total; for example, "2"
                                    // at rate 88 gives 2 × 88 / 100 = 1.76, and a stored "1.76"
                                    // makes it 3.52.
                                    float addRewardSum = Float.valueOf(num) * rate / 100 + (prevReward == null ? 0 : Float.valueOf(prevReward));
                                    intent.putExtra("addReward", String.valueOf(addRewardSum));
                                    // The label shows the original reward from the task plus the
                                    // running net total, not just the latest addition.
                                    taskReward.setText(Html.fromHtml("悬赏金额(<font color='#103d52'>" + (Float.valueOf(taskData.getReward()) + addRewardSum) + "元</font>)"));
                                    break;
                                case "TYPE_DEPOSIT":
                                    taskDepositIcon.setVisibility(View.VISIBLE);
                                    // Storing the new deposit on the cached task makes the deposit
                                    // dialog open in its paid, read-only state next time.
                                    taskData.setDeposit(num);
                                    intent.putExtra("addDeposit", num);
                                    break;
                            }
                            // Set after each successful addition, so the caller gets every extra
                            // gathered so far in this visit.
                            setResult(RESULT_OK, intent);
                            addDialog.dismiss();
                        }
                        Function.toast(ManageViewActivity.this, message.getMessagestr());
                    }
                }
            });
        }
    }

    /**
     * Shows the exposure-package dialog, which reuses the add layout with the input hidden and
     * fixed title and price texts; its confirm button calls addBrowseAction.
     */
    private void showAddBrowseDialog() {
        if (browseDialog == null) {
            View view = View.inflate(ManageViewActivity.this, R.layout.dialog_task_manage, null);
            TextView negativeButton = view.findViewById(R.id.negativeButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    browseDialog.dismiss();
                }
            });

            positive = view.findViewById(R.id.positiveButton);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addBrowseAction();
                }
            });

            TextView title = view.findViewById(R.id.dialogTitle);
            TextView auditTips = view.findViewById(R.id.auditTips);
            EditText auditReason = view.findViewById(R.id.auditReason);
            auditReason.setVisibility(View.GONE);

            title.setText("浏览曝光 [ 任务大厅增加20%曝光率 ]");
            auditTips.setText("曝光数量：500次（增加曝光率，剩余不可退）\n\n曝光价格：10元");
            browseDialog = new AlertDialog.Builder(ManageViewActivity.this)
                    .setView(view)
                    .setCancelable(false)
                    .create();
        }
        Dialog.dialogShowStyle(ManageViewActivity.this, browseDialog);
    }

    /**
     * Buys a fixed package of 500 exposures for this task, with coin type "1", the title and the
     * task id; with no profile loaded it asks the user to log in instead.
     */
    private void addBrowseAction() {
        UserProfileData userProfile = ((MyApplication) getApplication()).getUserProfile();
        if (userProfile != null) {
            String url = "http://app-server.example/plugin.php?id=yz_api:browse&ac=post&mobile=2";
            Map<String, String> params = new HashMap<>();
            params.put("coinType", "1");
            params.put("title", taskData.getTitle());
            params.put("tid", taskData.getTid());
            params.put("num", "500");
            NetUtils.post(url, params, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String str) {
                    // The button is disabled while the request is running, so repeated taps cannot
                    // send a second purchase.
                    positive.setText("发布中...");
                    positive.setEnabled(false);
                }

                @Override
                public void onFailure(int statusCode) {
                    NetError.showError(ManageViewActivity.this, statusCode);
                    // Both the failure paths restore the original button text and enable the
                    // button again for a retry.
                    positive.setText("确 认");
                    positive.setEnabled(true);
                }

                @Override
                public void onSuccess(String data) {
                    ResponseBean obj = JSON.parseObject(data, ResponseBean.class);
                    // On success the dialog closes and the browse list screen opens; the button
                    // text stays "已成功", but the button stays disabled when the dialog is shown
                    // again.
                    if (obj.getCode().equals("success")) {
                        positive.setText("已成功");
                        browseDialog.dismiss();
                        Intent intent = new Intent(ManageViewActivity.this, BrowseListActivity.class);
                        startActivity(intent);
                    } else {
                        NetError.showMsg(ManageViewActivity.this, obj.getCode(), obj.getMsg());
                        positive.setText("确 认");
                        positive.setEnabled(true);
                    }
                }
            });
        } else {
            Jump.loginVerify(ManageViewActivity.this);
        }
    }

    /**
     * Shows the top-placement dialog, which reuses the add layout with the input hidden and fixed
     * placement and price texts; its confirm button calls toTopAction.
     */
    private void showTopDialog() {
        if (topDialog == null) {
            View view = View.inflate(ManageViewActivity.this, R.layout.dialog_task_manage, null);
            TextView negativeButton = view.findViewById(R.id.negativeButton);
            TextView positiveButton = view.findViewById(R.id.positiveButton);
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

            TextView title = view.findViewById(R.id.dialogTitle);
            TextView auditTips = view.findViewById(R.id.auditTips);
            EditText auditReason = view.findViewById(R.id.auditReason);
            auditReason.setVisibility(View.GONE);

            title.setText("置顶推荐");
            auditTips.setText("置顶位置：首页，下拉刷新后可查看。\n\n置顶时间：无时间概念，后来居上。\n\n置顶价格：10元（VIP：5元）每次。");
            topDialog = new AlertDialog.Builder(ManageViewActivity.this)
                    .setView(view)
                    .setCancelable(false)
                    .create();
        }
        Dialog.dialogShowStyle(ManageViewActivity.this, topDialog);
    }

    /**
     * Asks the server by task id alone to place the task at the top; no local login check is made,
     * and a "login" reply opens the login screen.
     */
    private void toTopAction() {
        String url = "http://app-server.example/plugin.php?id=yz_task:manage&ac=top&mobile=2&tid=" + taskData.getTid();
        NetUtils.get(url, null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String str) {

            }

            @Override
            public void onFailure(int statusCode) {
                NetError.showError(ManageViewActivity.this, statusCode);
            }

            @Override
            public void onSuccess(String data) {
                MessageEntity messageEntity = JSON.parseObject(data, MessageEntity.class);
                if (messageEntity.getMessageval().equals("login")) {
                    Jump.login(ManageViewActivity.this);
                } else {
                    // Only a success closes the dialog; on other replies it stays open so the user
                    // can read the toast and try again.
                    if (messageEntity.getMessageval().equals("success")) {
                        topDialog.dismiss();
                    }
                    Function.toast(ManageViewActivity.this, messageEntity.getMessagestr());
                }
            }
        });
    }

    private void showShareDialog() {
        if (shareDialog == null) {
            View view = View.inflate(ManageViewActivity.this, R.layout.dialog_share_task, null);
            TextView btnCancel = view.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog.dismiss();
                }
            });

            TextView title = view.findViewById(R.id.title);
            TextView taskRefresh = view.findViewById(R.id.taskRefresh);
            LinearLayout weChatFriends = view.findViewById(R.id.weChatFriends);
            LinearLayout QQFriends = view.findViewById(R.id.QQFriends);
            LinearLayout weChatMoments = view.findViewById(R.id.weChatMoments);
            LinearLayout qqZone = view.findViewById(R.id.QQZone);

            title.setText("推 送 到");
            taskRefresh.setVisibility(View.VISIBLE);
            weChatFriends.setVisibility(View.VISIBLE);
            QQFriends.setVisibility(View.VISIBLE);

            weChatFriends.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShare(ShareSDK.getPlatform(Wechat.NAME));
                }
            });

            QQFriends.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShare(ShareSDK.getPlatform(QQ.NAME));
                }
            });

            weChatMoments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShare(ShareSDK.getPlatform(WechatMoments.NAME));
                }
            });

            qqZone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShare(ShareSDK.getPlatform(QZone.NAME));
                }
            });

            shareDialog = new AlertDialog.Builder(ManageViewActivity.this)
                    .setView(view)
                    .setCancelable(false)
                    .create();
        }

        Dialog.dialogShowBottom(ManageViewActivity.this, shareDialog);
    }

    private void PostFollowTask() {
        if (taskData != null) {
            UserProfileData userProfile = ((MyApplication) getApplication()).getUserProfile();
            if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
                String url = "http://app-server.example/api/mobile/index.php?version=5&module=followaction";
                Map<String, String> params = new HashMap<>();
                params.put("op", "newthread");
                params.put("taskid", taskData.getTid());
                params.put("syncbbs", "1");
                params.put("fid", "45");
                params.put("adddynamic", "1");
                params.put("addfeed", "1");
                params.put("topicsubmit", "true");
                params.put("formhash", userProfile.getVariables().getFormhash());
                NetUtils.post(url, params, new NetUtils.onDisposeListener() {
                    @Override
                    public void onBefore(String str) {
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        NetError.showError(ManageViewActivity.this, statusCode);
                    }

                    @Override
                    public void onSuccess(String data) {
                        UserProfileData sToken = JSON.parseObject(data, UserProfileData.class);
                        if (sToken.getMessage().getMessageval().equals("post_newthread_succeed")) {
                            sToken.getMessage().setMessagestr("推送成功！");
                            shareDialog.dismiss();
                        }
                        Function.toast(ManageViewActivity.this, sToken.getMessage().getMessagestr());
                    }
                });
            }
        }
    }

    /**
     * 一键分享
     */
    private void showShare(Platform platform) {
        // The share title and text are built from the cached reward and task id, so they do not
        // include reward additions made during this visit.
        String title = taskData.getReward() + "元悬赏任务，赏金立即可提现！";
        String text = "下载" + getResources().getString(R.string.app_name) + "APP，搜索任务ID：" + taskData.getTid() + "。完成任务即可获得！";
        String downUrl;
        String schemeUrl;
        // The download and scheme links come from indices 3 and 4 of the count reply when it
        // succeeded; otherwise both fall back to the fixed download page, with the task id added
        // to the scheme link.
        if (count != null && count.get(0).equals("success")) {
            downUrl = count.get(3);
            schemeUrl = count.get(4) + "&taskid=" + taskData.getTid();
        } else {
            downUrl = "http://app-server.example/plugin.php?id=yz_base:download";
            schemeUrl = downUrl + "&taskid=" + taskData.getTid();
        }
        Log.d("tag", "DownUrl: " + downUrl);
        Log.d("tag", "SchemeUrl: " + schemeUrl);

        Platform.ShareParams sp = new Platform.ShareParams();
        // Both WeChat targets share the download link through the URL field, while the QQ targets
        // put the scheme link in the title link, and QZone also uses it as the site link.
        switch (platform.getName()) {
            case "Wechat": // 微信好友
            case "WechatMoments": // 微信朋友圈
                Toast.makeText(ManageViewActivity.this, "正在调用微信，请稍候...", Toast.LENGTH_SHORT).show();
                Log.d("tag", "showShare: Wechat");
                sp.setShareType(4);
                sp.setTitle(title);
                sp.setText(text);
                sp.setImageUrl("http://app-server.example/source/plugin/yz_base/images/app/ic_launcher.png");
                sp.setUrl(downUrl);
                break;
            case "QQ":
                Toast.makeText(ManageViewActivity.this, "正在调用QQ，请稍候...", Toast.LENGTH_SHORT).show();
                sp.setTitle(title);
                sp.setTitleUrl(schemeUrl);
                sp.setText(text);
                sp.setImageUrl("http://app-server.example/source/plugin/yz_base/images/app/ic_launcher.png");
                break;
            case "QZone":
                Toast.makeText(ManageViewActivity.this, "正在调用QQ，请稍候...", Toast.LENGTH_SHORT).show();
                sp.setTitle(title);
                sp.setTitleUrl(schemeUrl);
                sp.setText(text);
                sp.setImageUrl("http://app-server.example/source/plugin/yz_base/images/app/ic_launcher.png");
                sp.setSite(getResources().getString(R.string.app_name));
                sp.setSiteUrl(schemeUrl);
                break;
        }

        // A completed share closes the dialog and claims a free refresh through the "share" route;
        // errors and cancels only show a toast.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.d("tag", "onComplete: weChat share success");
                shareDialog.dismiss();
                freeRefreshAction(taskData.getTid(), "share");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.d("tag", "onComplete: weChat share error" + throwable.toString());
                Toast.makeText(ManageViewActivity.this, "分享失败了", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.d("tag", "onComplete: weChat share cancel");
                Toast.makeText(ManageViewActivity.this, "分享取消了", Toast.LENGTH_SHORT).show();
                shareDialog.dismiss();
            }
        });
        // 执行图文分享
        platform.share(sp);
    }

    /**
     * Posts a free refresh request for the given task, naming in "by" what earned it. The "share"
     * route shows a done toast before sending, and the "video" route opens the task forum screen
     * once the reply succeeds.
     */
    public void freeRefreshAction(final String tid, final String by) {
        String url = "http://app-server.example/plugin.php?id=yz_task:manage&ac=refresh&mobile=2";
        Map<String, String> params = new HashMap<>();
        params.put("m", "free");
        params.put("by", by);
        params.put("tid", tid);
        NetUtils.post(url, params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String str) {
                if (by.equals("share")) {
                    Toast.makeText(ManageViewActivity.this, "分享完成！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode) {
                NetError.showError(ManageViewActivity.this, statusCode);
            }

            @Override
            public void onSuccess(String data) {
                MessageEntity msg = JSON.parseObject(data, MessageEntity.class);
                // The server message is shown as a toast whenever the reply parses, whether or not
                // it reports success.
                if (msg != null) {
                    Function.toast(ManageViewActivity.this, msg.getMessagestr());
                    if (by.equals("video") && msg.getMessageval().equals("success")) {
                        Intent intent = new Intent(ManageViewActivity.this, TaskForumActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Routes each wired view to its dialog, screen or action; with no parsed task every click only
     * shows a failure toast, because every branch needs the task.
     */
    @Override
    public void onClick(View v) {
        if (taskData != null) {
            Intent intent;
            switch (v.getId()) {
                case R.id.infoBox:
                    intent = new Intent(ManageViewActivity.this, TaskViewActivity.class);
                    intent.putExtra("tid", taskData.getTid());
                    startActivity(intent);
                    break;
                case R.id.taskNum:
                    showAddDialog("TYPE_NUM", taskData.getTid());
                    break;
                case R.id.taskReward:
                    showAddDialog("TYPE_REWARD", taskData.getTid());
                    break;
                case R.id.taskDeposit:
                    showAddDialog("TYPE_DEPOSIT", taskData.getTid());
                    break;
                // The log label and the in-progress counter both open the audit log on its "ing"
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
                case R.id.taskEdit:
                    intent = new Intent(ManageViewActivity.this, EditTaskBaseActivity.class);
                    intent.putExtra("taskDataJson", taskDataJson);
                    // Request code 0 is the code onActivityResult checks to pick up an edited
                    // title.
                    startActivityForResult(intent, 0);
                    break;
                case R.id.taskTop:
                    showTopDialog();
                    break;
                case R.id.taskShare:
                    Function.toast(this, "功能未开放");
                    break;
                case R.id.taskPackage:
                    intent = new Intent(ManageViewActivity.this, PacketPostActivity.class);
                    intent.putExtra("taskDataJson", taskDataJson);
                    // The packet tax from index 5 is passed only when the count reply has arrived
                    // and succeeded; otherwise the extra is left out.
                    if (count != null && count.get(0).equals("success")) {
                        intent.putExtra("packetTax", count.get(5));
                    }
                    startActivity(intent);
                    break;
                case R.id.taskOrder:
                    showAddBrowseDialog();
                    break;
                case R.id.taskOutput:
                    intent = new Intent(ManageViewActivity.this, ManageExportActivity.class);
                    intent.putExtra("tid", taskData.getTid());
                    startActivity(intent);
                    break;
            }
        } else {
            Toast.makeText(ManageViewActivity.this, "任务信息获取失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the audit log for this task on the page named by state, which is "ing", "pass" or
     * "fail", and passes the current deposit along.
     */
    private void toAuditLogActivity(String state) {
        Intent intent = new Intent(ManageViewActivity.this, TaskAuditLogActivity.class);
        intent.putExtra("tid", taskData.getTid());
        intent.putExtra("deposit", taskData.getDeposit());
        intent.putExtra("page", state);
        startActivity(intent);
    }

    /**
     * Only an OK result from the editor (request code 0) that carries a non-null "title" extra
     * updates the header title; the cached task and its JSON keep the old values.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            String title = data.getStringExtra("title");
            if (title != null) {
                taskTitle.setText(title);
            }
        }
    }
}
