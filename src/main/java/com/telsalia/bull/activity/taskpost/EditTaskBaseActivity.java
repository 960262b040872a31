/*
 * Lets a publisher edit the basic fields of an existing task, then hands the task on to step
 * editing. onCreate parses the task JSON from the intent into a TaskRewardData held in taskData,
 * fills the form from it and wires the clicks. The two number dialogs and the repeat radio group
 * write their choices straight into taskData. The next button checks the title, then shows a
 * confirmation dialog whose positive button sends taskData as JSON to EditTaskStepActivity,
 * returns RESULT_OK with refresh extras to the caller and finishes. The toolbar menu and the sort
 * button open rule pages built from the application's common data, but only once that data has
 * loaded.
 */
package com.telsalia.bull.activity.taskpost;

import com.telsalia.bull.activity.editor.EditTaskStepActivity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.taskpost.ManageViewActivity;
import com.telsalia.bull.activity.app.WebBrowserActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.data.CommonData;
import com.telsalia.bull.data.TaskRewardData;
import com.telsalia.bull.union.TaskListData;
import com.telsalia.bull.union.TaskStepData;
import com.telsalia.bull.view.CommonToolbar;

import java.util.Arrays;
import java.util.List;

/**
 * 任务修改-基本信息
 */
public class EditTaskBaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Built in onCreate from the intent JSON and left null when the extra is empty. Every dialog
     * and listener below writes its edits into it, and the confirm button serialises it for the
     * step page.
     */
    private TaskRewardData taskData;

    /**
     * Bound only when taskData is non-null. The confirm button reads the title again at click
     * time, so the latest typed text is what gets sent.
     */
    private EditText taskTitle;
    /**
     * Both limit labels open their number dialogs on click, and those dialogs rewrite them to show
     * the chosen hours.
     */
    private TextView taskSubmitLimit;
    private TextView taskAuditLimit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_task_base);

        Function.setStatusBarColor(this, "FULLSCREEN");
        // The toolbar gets a transparent background and white style so it sits over the
        // full-screen status bar set just above.
        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "#00ffffff");
        toolbar.setTitle("修改任务");

        // Common data is read on each menu click, so it is picked up once loading finishes.
        // While it is still null, the menu shows the loading toast.
        final List<String> menuList = Arrays.asList("发布规则", "接单规则", "信誉规则");
        toolbar.setMenuIcon(0, menuList);
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int position) {
                CommonData commonData = ((MyApplication)getApplication()).getCommonData();
                if (commonData != null) {
                    String url;
                    // Positions follow the order of menuList, so the same position picks both the
                    // rule URL and the browser page title.
                    switch (position) {
                        case 0:
                            url = commonData.getRuleUrl().getRulePost();
                            break;
                        case 1:
                            url = commonData.getRuleUrl().getRuleJoin();
                            break;
                        case 2:
                            url = commonData.getRuleUrl().getRuleCredit();
                            break;
                        default:
                            url = "";
                            break;
                    }
                    Intent intent = new Intent(EditTaskBaseActivity.this, WebBrowserActivity.class);
                    intent.putExtra("browserType", "default");
                    intent.putExtra("browserTitle", menuList.get(position));
                    // The rule path from common data is appended to a fixed base address. In the
                    // default case the path is empty, so the base address alone is opened.
                    intent.putExtra("browserAddress", "http://rules.example/" + url);
                    startActivity(intent);
                } else {
                    Toast.makeText(EditTaskBaseActivity.this, "菜单数据加载中...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The caller passes the task JSON under this key. An empty string skips parsing, which
        // leaves taskData null and the form unwired.
        String taskDataJson = getIntent().getStringExtra("taskDataJson");
        if (!taskDataJson.isEmpty()) {
            // 调用方传的是 ViewListData 的任务数据，换成本页和旧步骤页用的 TaskRewardData
            TaskListData.ListBean task = JSON.parseObject(taskDataJson, TaskListData.ListBean.class);
            taskData = new TaskRewardData();
            taskData.setTid(task.getTask_id());
            taskData.setType(task.getTask_type_name());
            taskData.setClassName(task.getTask_platform_name());
            taskData.setTitle(task.getTitle());
            taskData.setReward(task.getReward());
            taskData.setNum(task.getTotal_number());
            taskData.setIsRepeat(task.getIs_repeat());
            taskData.setSubmitLimit(task.getRefer_hour());
            taskData.setAuditLimit(task.getExamine_hour());
            // Each step's raw fields are copied into the fields the old step page reads. step_text
            // goes into url, data and pic alike, so the same text sits in all three whatever the
            // step type.
            if (task.getStepList() != null) {
                for (TaskStepData step : task.getStepList()) {
                    step.setStepType(step.getStep_type());
                    step.setStepName(step.getStep_name());
                    step.setTitle(step.getStep_name()); // 旧步骤页的“步骤说明”
                    step.setUrl(step.getStep_text());
                    step.setData(step.getStep_text());
                    step.setPic(step.getStep_text());
                }
            }
            // The step list is stored as-is, so a task with no steps carries a null step list into
            // the step page.
            taskData.setStep(task.getStepList());
        }

        // All view binding depends on this check. Without task data none of the listeners are
        // attached, so onClick and the dialogs are never reached.
        if (taskData != null) {

            taskTitle = (EditText) findViewById(R.id.taskTitle);
            taskSubmitLimit = (TextView) findViewById(R.id.taskSubmitLimit);
            taskAuditLimit = (TextView) findViewById(R.id.taskAuditLimit);

            taskSubmitLimit.setOnClickListener(this);
            taskAuditLimit.setOnClickListener(this);

            taskTitle.setText(taskData.getTitle());
            // Places the cursor after the existing title so that typing appends to it.
            taskTitle.setSelection(taskData.getTitle().length());
            taskTitle.requestFocus();

            // Integer.valueOf turns the stored limit into a number before it is placed in the
            // coloured HTML. For example, a limit of 24 shows as 限制 24 小时内提交, with 24 in blue.
            taskSubmitLimit.setText(Html.fromHtml("限制 <font color='#72a6ff'>" + Integer.valueOf(taskData.getSubmitLimit()) + "</font> 小时内提交"));
            taskAuditLimit.setText(Html.fromHtml("将在 <font color='#72a6ff'>" + Integer.valueOf(taskData.getAuditLimit()) + "</font> 小时内审核"));

            TextView taskClass = (TextView) findViewById(R.id.taskClass);
            EditText taskReward = (EditText) findViewById(R.id.taskReward);
            EditText taskNum = (EditText) findViewById(R.id.taskNum);

            // Platform, reward and head count are not edited here. The platform is labelled as
            // unmodifiable, and reward and count appear only as hints pointing to the management
            // centre.
            taskClass.setText(taskData.getClassName() + "(不可修改)");
            taskReward.setHint("管理中心可增加赏金（" + taskData.getReward() + "元 / 人）");
            taskNum.setHint("管理中心可增加名额（" + taskData.getNum() + "人）");

            RadioButton repeatYes = (RadioButton) findViewById(R.id.repeatYes);
            RadioButton repeatNo = (RadioButton) findViewById(R.id.repeatNo);
            // Only the exact string "1" means repeatable; any other value checks the No button.
            if (taskData.getIsRepeat().equals("1")) {
                repeatYes.setChecked(true);
            } else {
                repeatNo.setChecked(true);
            }
            RadioGroup repeatGroup = (RadioGroup) findViewById(R.id.repeatGroup);
            // The listener is attached after the initial check, so loading the form writes nothing
            // back. Later toggles store "1" or "0" directly in taskData.
            repeatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int id) {
                    switch (id) {
                        case R.id.repeatYes:
                            taskData.setIsRepeat("1");
                            break;
                        case R.id.repeatNo:
                            taskData.setIsRepeat("0");
                            break;
                    }
                }
            });

            TextView nextStep = (TextView) findViewById(R.id.nextStep);
            nextStep.setOnClickListener(this);
        }

    }

    /**
     * Built on first use and then reused, so the last choice stays checked each time the dialog
     * reopens.
     */
    private AlertDialog numberSubmitDialog;

    /**
     * 提交限制
     */
    private void showNumberSubmitDialog() {
        if (numberSubmitDialog == null) {
            View dialogView = View.inflate(this, R.layout.dialog_select_number, null);
            // Not cancelable, so back and outside touches cannot close it; only Cancel or picking
            // an option does.
            numberSubmitDialog = new AlertDialog.Builder(this)
                    .setView(dialogView)
                    .setCancelable(false)
                    .create();
            RadioGroup numberGroup = (RadioGroup) dialogView.findViewById(R.id.numberGroup);
            TextView btnCancel = (TextView) dialogView.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    numberSubmitDialog.dismiss();
                }
            });
            // Each option stores its hour count as a string and rewrites the label to match; for
            // example, number4 stores "72" and shows 72 hours. The listener fires only when the
            // checked button changes, so picking the option already checked does nothing, and
            // Cancel then closes the dialog.
            numberGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int id) {
                    switch (id) {
                        case R.id.number1:
                            taskData.setSubmitLimit("1");
                            taskSubmitLimit.setText(Html.fromHtml("限制 <font color='#72a6ff'>1</font> 小时内提交"));
                            break;
                        case R.id.number2:
                            taskData.setSubmitLimit("6");
                            taskSubmitLimit.setText(Html.fromHtml("限制 <font color='#72a6ff'>6</font> 小时内提交"));
                            break;
                        case R.id.number3:
                            taskData.setSubmitLimit("24");
                            taskSubmitLimit.setText(Html.fromHtml("限制 <font color='#72a6ff'>24</font> 小时内提交"));
                            break;
                        case R.id.number4:
                            taskData.setSubmitLimit("72");
                            taskSubmitLimit.setText(Html.fromHtml("限制 <font color='#72a6ff'>72</font> 小时内提交"));
                            break;
                        case R.id.number5:
                            taskData.setSubmitLimit("120");
                            taskSubmitLimit.setText(Html.fromHtml("限制 <font color='#72a6ff'>120</font> 小时内提交"));
                            break;
                        default:

                            break;
                    }
                    numberSubmitDialog.dismiss();
                }
            });
            // Labels are set in code: 1 hour, 6 hours, 1 day, 3 days and 5 days. These match the
            // 1, 6, 24, 72 and 120 hours stored above.
            RadioButton number1 = (RadioButton) dialogView.findViewById(R.id.number1);
            RadioButton number2 = (RadioButton) dialogView.findViewById(R.id.number2);
            RadioButton number3 = (RadioButton) dialogView.findViewById(R.id.number3);
            RadioButton number4 = (RadioButton) dialogView.findViewById(R.id.number4);
            RadioButton number5 = (RadioButton) dialogView.findViewById(R.id.number5);
            number1.setText("1小时");
            number2.setText("6小时");
            number3.setText("1天");
            number4.setText("3天");
            number5.setText("5天");
        }
        // Shown through the shared Dialog helper on every call, whether it was just built or
        // reused.
        Dialog.dialogShowBottom(this, numberSubmitDialog);
    }

    /**
     * Follows the same build-once pattern as the submit dialog and uses the same layout.
     */
    private AlertDialog numberAuditDialog;

    /**
     * 审核限制
     */
    private void showNumberAuditDialog() {
        if (numberAuditDialog == null) {
            View dialogView = View.inflate(this, R.layout.dialog_select_number, null);
            numberAuditDialog = new AlertDialog.Builder(this)
                    .setView(dialogView)
                    .setCancelable(false)
                    .create();
            RadioGroup numberGroup = (RadioGroup) dialogView.findViewById(R.id.numberGroup);
            TextView btnCancel = (TextView) dialogView.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    numberAuditDialog.dismiss();
                }
            });
            // Audit options map to 3, 24, 48, 72 and 120 hours; for example, number3 stores "48".
            // The option labels are not set in code here, so they keep the layout's text.
            numberGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int id) {
                    switch (id) {
                        case R.id.number1:
                            taskData.setAuditLimit("3");
                            taskAuditLimit.setText(Html.fromHtml("将在 <font color='#72a6ff'>3</font> 小时内审核"));
                            break;
                        case R.id.number2:
                            taskData.setAuditLimit("24");
                            taskAuditLimit.setText(Html.fromHtml("将在 <font color='#72a6ff'>24</font> 小时内审核"));
                            break;
                        case R.id.number3:
                            taskData.setAuditLimit("48");
                            taskAuditLimit.setText(Html.fromHtml("将在 <font color='#72a6ff'>48</font> 小时内审核"));
                            break;
                        case R.id.number4:
                            taskData.setAuditLimit("72");
                            taskAuditLimit.setText(Html.fromHtml("将在 <font color='#72a6ff'>72</font> 小时内审核"));
                            break;
                        case R.id.number5:
                            taskData.setAuditLimit("120");
                            taskAuditLimit.setText(Html.fromHtml("将在 <font color='#72a6ff'>120</font> 小时内审核"));
                            break;
                        default:

                            break;
                    }
                    numberAuditDialog.dismiss();
                }
            });
        }
        Dialog.dialogShowBottom(this, numberAuditDialog);
    }

    /**
     * 提交步骤表单验证
     */
    private void attemptNext() {
        // Reset errors.
        taskTitle.setError(null);

        // The title is the only field checked. TextUtils.isEmpty tests only length, so a title
        // made of spaces passes.
        boolean cancel = false;
        View focusView = null;

        // Check for a non-empty title.
        if (TextUtils.isEmpty(taskTitle.getText().toString())) {
            taskTitle.setError("任务标题不能为空");
            focusView = taskTitle;
            cancel = true;
        }

        if (cancel) {
            // There was an error; focus the form field with the error.
            focusView.requestFocus();
        } else {
            // A valid form does not leave the page yet; the confirmation dialog's positive button
            // does the hand-off.
            showTipsDialog();
        }
    }

    /**
     * The dialog and its view are built once. The negative button and the tip text are refreshed
     * on every show because both depend on taskData's reason.
     */
    private AlertDialog tipsDialog;
    private View tipsDialogView;

    private void showTipsDialog() {
        if (tipsDialog == null) {
            tipsDialogView = View.inflate(this, R.layout.dialog_task_manage, null);
            TextView positiveButton = (TextView) tipsDialogView.findViewById(R.id.positiveButton);
            positiveButton.setTextColor(Color.parseColor("#ffffff"));
            positiveButton.setBackgroundResource(R.drawable.orange_radius20_gradient);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The numeric type code and the edited title must be written before
                    // serialising; otherwise the step page would receive the type code and title
                    // from before the edit.
                    taskData.setTaskTypeNumber(getTaskTypeNumber(taskData.getType()));
                    taskData.setTitle(taskTitle.getText().toString());
                    // Starts the step editor with the full task JSON. It then returns RESULT_OK
                    // with the new title and a refresh flag to the activity that opened this one,
                    // and finishes, so going back from the step page does not return to this form.
                    Intent intent = new Intent(EditTaskBaseActivity.this, EditTaskStepActivity.class);
                    intent.putExtra("taskDataJson", JSON.toJSONString(taskData));
                    EditTaskBaseActivity.this.startActivity(intent);
                    intent = new Intent(EditTaskBaseActivity.this, ManageViewActivity.class);
                    intent.putExtra("title", taskTitle.getText().toString());
                    intent.putExtra("refresh", "refresh");
                    EditTaskBaseActivity.this.setResult(RESULT_OK, intent);
                    finish();
                }
            });
            // The reason input from the shared layout is hidden, because this dialog only asks for
            // confirmation.
            EditText dialogContent = (EditText) tipsDialogView.findViewById(R.id.auditReason);
            dialogContent.setVisibility(View.GONE);
            tipsDialog = new AlertDialog.Builder(this)
                    .setView(tipsDialogView)
                    .create();
        }
        // Re-bound on every show so that its label, background and action follow the current
        // reason.
        TextView negativeButton = (TextView) tipsDialogView.findViewById(R.id.negativeButton);
        negativeButton.setTextColor(Color.parseColor("#ffffff"));
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no reason, the button acts as the sort button and opens the ordering-rules
                // page when common data has loaded; if that data is still null it opens nothing.
                // With a reason it only cancels. In both cases the dialog closes.
                if (taskData.getReason() == null || taskData.getReason().isEmpty()) {
                    CommonData commonData = ((MyApplication)getApplication()).getCommonData();
                    if (commonData != null) {
                        String url = commonData.getRuleUrl().getRuleOrder();
                        Intent intent = new Intent(EditTaskBaseActivity.this, WebBrowserActivity.class);
                        intent.putExtra("browserType", "default");
                        intent.putExtra("browserTitle", "排序规则");
                        intent.putExtra("browserAddress", "http://rules.example/" + url);
                        startActivity(intent);
                    }
                }
                tipsDialog.dismiss();
            }
        });
        TextView dialogTitle = (TextView) tipsDialogView.findViewById(R.id.dialogTitle);
        TextView auditTips = (TextView) tipsDialogView.findViewById(R.id.auditTips);
        dialogTitle.setText("修改提示");
        // A non-empty reason selects the tips about revising the task according to the audit
        // reason, with a gray cancel button. Otherwise the tips point to sorting and the button
        // becomes the sort button.
        if (taskData.getReason() != null && !taskData.getReason().isEmpty()) {
            auditTips.setText("1，请按审核理由认真修改任务。\n\n2，严禁反复提交，增加审核工作量。\n\n3，修改复审需支付0.5元服务费。");
            negativeButton.setBackgroundResource(R.drawable.gray_radius_gradient20);
            negativeButton.setText("取 消");
        } else {
            auditTips.setText("1，严禁反复修改，增加审核工作量。\n\n2，修改复审需要支付0.5元服务费。\n\n3，需要刷新任务排序？点击排序按钮了解！");
            negativeButton.setBackgroundResource(R.drawable.app_style_button);
            negativeButton.setText("排 序");
        }
        tipsDialog.show();

    }

    /**
     * Maps a task type name to the numeric code sent to the step page. The eight known names give
     * "1" to "8" in switch order, so "简单转发" gives "6"; any other name gives "0".
     */
    private String getTaskTypeNumber(String type) {
        String number;
        switch (type) {
            case "下载APP":
                number = "1";
                break;
            case "账号注册":
                number = "2";
                break;
            case "认证绑卡":
                number = "3";
                break;
            case "电商相关":
                number = "4";
                break;
            case "简单关注":
                number = "5";
                break;
            case "简单转发":
                number = "6";
                break;
            case "简单投票":
                number = "7";
                break;
            case "简单采集":
                number = "8";
                break;
            default:
                number = "0";
                break;
        }
        return number;
    }

    @Override
    public void onClick(View view) {
        // Dispatches the three views registered with this listener in onCreate; any other id falls
        // through with no action.
        switch (view.getId()) {
            case R.id.taskSubmitLimit:
                showNumberSubmitDialog();
                break;
            case R.id.taskAuditLimit:
                showNumberAuditDialog();
                break;
            case R.id.nextStep:
                attemptNext();
                break;
            default:

                break;

        }
    }
}
