/*
 * Edits one auto-refresh plan and posts it, and lets the member buy refresh points. onCreate
 * parses the optional data extra into refreshData. With a plan, initView prefills the task, times,
 * interval, repeat flag and position; without one, the task row becomes tappable to pick a task
 * through ManageTaskActivity. The pickers and radio listeners update the field state (taskID,
 * startLine, endLine, intervalTime, isRepeat, mode, buyPlan), which saveAction and
 * buyRefreshAction read. A successful save returns RESULT_OK, so the caller reloads its list.
 */
package com.telsalia.bull.activity.taskrefresh;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.taskmanage.TaskRefreshData;
import com.telsalia.bull.activity.taskpost.ManageTaskActivity;
import com.telsalia.bull.base.DateTimePickDialog;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetApi;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.view.CommonToolbar;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加/修改自动刷新计划：选择任务、时间段、间隔、是否每天重复、展示位置；可购买刷新点。
 * extras：data 修改的计划（RefreshBean JSON），account 刷新点余额，plan 购买方案（JSON 文字数组）。
 */
public class AutoRefreshPostActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The plan being modified; null means a new plan is being added.
     */
    private TaskRefreshData.RefreshBean refreshData;
    /**
     * Set by initView or by the task picker result; saveAction refuses to post while it is null.
     */
    private String taskID;
    /**
     * Defaults match the buttons checked in onCreate; the radio listeners keep these strings in
     * sync afterwards.
     */
    private String isRepeat = "1";
    private String mode = "0";
    /**
     * startLine and endLine are epoch seconds, with 0 meaning unset; intervalTime is in minutes,
     * and its default of 10 matches the first interval option.
     */
    private long startLine, endLine, intervalTime = 10;
    /**
     * 1-based index of the chosen purchase button, posted as plan.
     */
    private int buyPlan = 1;

    private TextView taskName, startTime, endTime, interval, allRefresh;
    private RadioButton repeatYes, repeatNo, modeList, modeHome, modeAll;
    private AlertDialog intervalDialog, buyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_task_refresh);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");

        String data = getIntent().getStringExtra("data");
        if (data != null) {
            refreshData = JSON.parseObject(data, TaskRefreshData.RefreshBean.class);
        }

        taskName = findViewById(R.id.taskName);
        startTime = findViewById(R.id.startTime);
        endTime = findViewById(R.id.endTime);
        interval = findViewById(R.id.interval);
        allRefresh = findViewById(R.id.allRefresh);
        startTime.setOnClickListener(this);
        endTime.setOnClickListener(this);
        interval.setOnClickListener(this);
        findViewById(R.id.buyRefresh).setOnClickListener(this);
        findViewById(R.id.nextStep).setOnClickListener(this);

        repeatYes = findViewById(R.id.repeatYes);
        repeatNo = findViewById(R.id.repeatNo);
        RadioGroup repeatGroup = findViewById(R.id.repeatGroup);
        repeatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                isRepeat = checkedId == R.id.repeatYes ? "1" : "0";
            }
        });
        modeList = findViewById(R.id.modeList);
        modeHome = findViewById(R.id.modeHome);
        modeAll = findViewById(R.id.modeAll);
        RadioGroup modeGroup = findViewById(R.id.modeGroup);
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.modeHome) {
                    mode = "1";
                } else if (checkedId == R.id.modeAll) {
                    mode = "2";
                } else {
                    mode = "0";
                }
            }
        });
        // These run after the listeners are attached, so they set isRepeat and mode through them;
        // initView may then override both with the plan's values.
        repeatYes.setChecked(true);
        modeList.setChecked(true);

        // Only a new plan lets the user choose a task; in modify mode the task row has no click
        // handler.
        if (refreshData == null) {
            toolbar.setTitle("添加刷新");
            taskName.setOnClickListener(this);
        } else {
            toolbar.setTitle("修改刷新");
            initView();
        }

        String account = getIntent().getStringExtra("account");
        // The balance is shown only when it was passed in; a purchase updates it later.
        if (account != null) {
            allRefresh.setText("刷新点余额：" + account + "点");
        }
    }

    // 修改时填入原计划
    private void initView() {
        taskID = refreshData.getTid();
        taskName.setText(refreshData.getTaskName() + "（ID: " + refreshData.getTid() + "）");
        // The three values are parsed in order, so a failure keeps the earlier ones. For example,
        // a bad endTime leaves startLine set and endLine at 0, and saveAction then blocks until
        // both times are set again.
        try {
            startLine = Long.parseLong(refreshData.getStartTime());
            endLine = Long.parseLong(refreshData.getEndTime());
            intervalTime = Long.parseLong(refreshData.getIntervalTime());
            startTime.setText(Function.timeFormat("HH:mm", refreshData.getStartTime()));
            endTime.setText(Function.timeFormat("HH:mm", refreshData.getEndTime()));
            interval.setText(intervalTime + "分钟");
        } catch (NumberFormatException e) {
            Dialog.toast(this, "刷新时间数据异常，请重新设置！");
        }
        // Any value other than "0" counts as repeating.
        if ("0".equals(refreshData.getIsRepeat())) {
            repeatNo.setChecked(true);
        } else {
            repeatYes.setChecked(true);
        }
        // Unknown mode values fall back to the list position, "0".
        if ("1".equals(refreshData.getMode())) {
            modeHome.setChecked(true);
        } else if ("2".equals(refreshData.getMode())) {
            modeAll.setChecked(true);
        } else {
            modeList.setChecked(true);
        }
        // The consumed-points row stays hidden for new plans and for plans that have used nothing.
        if (refreshData.getRefreshCount() != null && !refreshData.getRefreshCount().equals("0")) {
            RelativeLayout alreadyBox = findViewById(R.id.alreadyBox);
            alreadyBox.setVisibility(View.VISIBLE);
            TextView alreadyRefresh = findViewById(R.id.alreadyRefresh);
            alreadyRefresh.setText("已消耗：" + refreshData.getRefreshCount() + "点");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.startTime) {
            // The calendar starts at now, and only the hour and minute are replaced, so the result
            // is the picked time today with the current seconds, in epoch seconds after dividing
            // by 1000.
            final Calendar calendar = Calendar.getInstance();
            DateTimePickDialog dialog = new DateTimePickDialog(this, calendar);
            dialog.hideDatePicker();
            dialog.setOnDateTimeSetListener(new DateTimePickDialog.OnDateTimeSetListener() {
                @Override
                public void onDateTimeSet(DatePicker datePicker, TimePicker timePicker, int year, int month, int day, int hour, int minute) {
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, minute);
                    long line = calendar.getTimeInMillis() / 1000;
                    // Accepted when no end is set yet or when it lies before the end. Example:
                    // with the end at 18:00 today, 09:00 is accepted and 19:00 is rejected.
                    if (endLine == 0 || line < endLine) {
                        startLine = line;
                        startTime.setText(String.format("%02d:%02d", hour, minute));
                    } else {
                        Dialog.toast(AutoRefreshPostActivity.this, "开始时间需小于结束时间，请重新设置！");
                    }
                }
            });
        } else if (id == R.id.endTime) {
            final Calendar calendar = Calendar.getInstance();
            DateTimePickDialog dialog = new DateTimePickDialog(this, calendar);
            dialog.hideDatePicker();
            dialog.setOnDateTimeSetListener(new DateTimePickDialog.OnDateTimeSetListener() {
                @Override
                public void onDateTimeSet(DatePicker datePicker, TimePicker timePicker, int year, int month, int day, int hour, int minute) {
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, minute);
                    long line = calendar.getTimeInMillis() / 1000;
                    // The end must exceed the start; while the start is unset (0), any time
                    // passes.
                    if (line > startLine) {
                        endLine = line;
                        endTime.setText(String.format("%02d:%02d", hour, minute));
                    } else {
                        Dialog.toast(AutoRefreshPostActivity.this, "结束时间需大于开始时间，请重新设置！");
                    }
                }
            });
        } else if (id == R.id.interval) {
            showIntervalDialog();
        } else if (id == R.id.buyRefresh) {
            showBuyDialog();
        } else if (id == R.id.nextStep) {
            saveAction();
        } else if (id == R.id.taskName) {
            Intent intent = new Intent(this, ManageTaskActivity.class);
            // The picked task comes back under request code 1 as taskID and taskTitle, handled in
            // onActivityResult.
            intent.putExtra("mode", "selectTask");
            intent.putExtra("from", "refresh");
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without an OK result and data, the previously chosen task stays.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            taskID = data.getStringExtra("taskID");
            taskName.setText(data.getStringExtra("taskTitle") + "（ID: " + taskID + "）");
        }
    }

    // 刷新间隔
    private void showIntervalDialog() {
        // Built once and reused, so later opens show the last selection.
        if (intervalDialog == null) {
            View v = View.inflate(this, R.layout.dialog_select_number, null);
            intervalDialog = new AlertDialog.Builder(this).setView(v).setCancelable(false).create();
            ((TextView) v.findViewById(R.id.tips)).setText("选择刷新间隔时间");
            v.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    intervalDialog.dismiss();
                }
            });
            // Parallel arrays: index i ties button i to its minutes and label. For example, the
            // third button sets intervalTime to 60 and shows "1小时".
            final long[] minutes = {10, 30, 60, 120, 240};
            final int[] ids = {R.id.number1, R.id.number2, R.id.number3, R.id.number4, R.id.number5};
            final String[] labels = {"10分钟", "30分钟", "1小时", "2小时", "4小时"};
            for (int i = 0; i < ids.length; i++) {
                ((RadioButton) v.findViewById(ids[i])).setText(labels[i]);
            }
            RadioGroup group = v.findViewById(R.id.numberGroup);
            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    for (int i = 0; i < ids.length; i++) {
                        if (ids[i] == checkedId) {
                            intervalTime = minutes[i];
                            interval.setText(labels[i]);
                        }
                    }
                    // Choosing an option closes the dialog at once.
                    intervalDialog.dismiss();
                }
            });
        }
        Dialog.dialogShowBottom(this, intervalDialog);
    }

    // 购买刷新点
    private void showBuyDialog() {
        // Built once, so the labels are applied and buy1 is checked only on the first open.
        if (buyDialog == null) {
            View v = View.inflate(this, R.layout.dialog_buy_refresh, null);
            buyDialog = new AlertDialog.Builder(this).setView(v).setCancelable(false).create();
            v.findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    buyDialog.dismiss();
                }
            });
            v.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    buyRefreshAction();
                }
            });
            final int[] ids = {R.id.buy1, R.id.buy2, R.id.buy3, R.id.buy4};
            RadioGroup buyGroup = v.findViewById(R.id.buyGroup);
            buyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    for (int i = 0; i < ids.length; i++) {
                        if (ids[i] == checkedId) {
                            // Buttons buy1 to buy4 map to plans 1 to 4.
                            buyPlan = i + 1;
                        }
                    }
                }
            });
            String plan = getIntent().getStringExtra("plan");
            // A missing or shorter plan list leaves the remaining buttons with their layout text.
            List<String> list = plan == null ? null : JSON.parseArray(plan, String.class);
            if (list != null) {
                for (int i = 0; i < ids.length && i < list.size(); i++) {
                    ((RadioButton) v.findViewById(ids[i])).setText(list.get(i));
                }
            }
            ((RadioButton) v.findViewById(R.id.buy1)).setChecked(true);
        }
        Dialog.dialogShowStyle(this, buyDialog);
    }

    private void buyRefreshAction() {
        MemberData.MemberBean member = Function.getMemberData(this);
        if (member == null || member.getToken() == null) {
            Jump.login(this);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("plan", String.valueOf(buyPlan));
        NetUtils.post(NetApi.ACCOUNT_REFRESH_BUY, params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {}

            @Override
            public void onSuccess(String response) {
                JSONObject result = JSON.parseObject(response);
                // The dialog stays open on an error code so the purchase can be retried.
                if (result != null && result.getIntValue("code") == 200) {
                    buyDialog.dismiss();
                    Dialog.toast(AutoRefreshPostActivity.this, "购买成功");
                    JSONObject data = result.getJSONObject("data");
                    // The balance text changes only when the response carries a new account value.
                    if (data != null && data.getString("account") != null) {
                        allRefresh.setText("刷新点余额：" + data.getString("account") + "点");
                    }
                } else if (result != null) {
                    NetError.showError(AutoRefreshPostActivity.this, result.getIntValue("code"), result.getString("msg"));
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(AutoRefreshPostActivity.this, code);
            }
        });
    }

    private void saveAction() {
        // Checks run in order: task first, then both times, then login; the first failure shows
        // its toast and stops.
        if (taskID == null) {
            Dialog.toast(this, "请先选择任务！");
            return;
        }
        // 0 stands for unset, so both times must have been picked or prefilled.
        if (startLine == 0 || endLine == 0) {
            Dialog.toast(this, "请设置刷新时间段！");
            return;
        }
        MemberData.MemberBean member = Function.getMemberData(this);
        if (member == null || member.getToken() == null) {
            Jump.login(this);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", member.getUid());
        params.put("task_id", taskID);
        // The times go out as epoch seconds and the interval as minutes, all as decimal strings.
        params.put("start_time", String.valueOf(startLine));
        params.put("end_time", String.valueOf(endLine));
        params.put("interval_time", String.valueOf(intervalTime));
        params.put("is_repeat", isRepeat);
        params.put("mode", mode);
        NetUtils.post(NetApi.TASK_REFRESH_EDIT, params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {}

            @Override
            public void onSuccess(String response) {
                JSONObject result = JSON.parseObject(response);
                // On success the server's msg is shown, RESULT_OK is set and the screen closes;
                // other codes keep the form open with the error shown.
                if (result != null && result.getIntValue("code") == 200) {
                    Dialog.toast(AutoRefreshPostActivity.this, result.getString("msg"));
                    setResult(RESULT_OK);
                    finish();
                } else if (result != null) {
                    NetError.showError(AutoRefreshPostActivity.this, result.getIntValue("code"), result.getString("msg"));
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(AutoRefreshPostActivity.this, code);
            }
        });
    }
}
