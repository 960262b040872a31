/*
 * Lets the user set up or edit a timed refresh for a task, then submits the settings to the
 * server. If the launching intent carries a "data" extra, the screen opens in edit mode and
 * initView copies the saved settings into the views and fields. Otherwise the user first picks a
 * task through ManageTaskActivity, and onActivityResult fills in taskID. The picker callbacks,
 * radio listeners, initView and onActivityResult all write the same fields: taskID, startLine,
 * endLine, intervalTime, isRepeat and mode. setRefreshAction reads those fields when the next-step
 * button is pressed. A separate buy dialog posts a purchase and updates the displayed point
 * balance.
 */
package com.telsalia.bull.activity.editor;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.taskpost.ManageTaskActivity;
import com.telsalia.bull.activity.taskmanage.TaskRefreshData;
import com.telsalia.bull.base.DateTimePickDialog;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MessageEntity;
import com.telsalia.bull.data.UserProfileData;
import com.telsalia.bull.view.CommonToolbar;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One activity-level click listener serves the time labels, the interval label, the buy and
 * next-step buttons and, in add mode only, the task name; onClick dispatches on the view id.
 */
public class PostTaskRefreshActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView taskName, startTime, endTime, interval, allRefresh;
    private RadioButton repeatYes, repeatNo, modeList, modeHome, modeAll;
    private AlertDialog intervalDialog, buyDialog;
    /**
     * isRepeat and mode hold the string codes sent to the server: "1"/"0" for repeat and
     * "0"/"1"/"2" for mode. They keep these defaults unless a radio listener or initView changes
     * them. account is the balance passed in by the caller, kept as text.
     */
    private String taskID, isRepeat = "1", mode = "0", account;
    /**
     * startLine and endLine are timestamps in seconds, and 0 means not chosen yet. The interval
     * picker sets intervalTime to 10, 30, 60, 120 or 240. buyPlan is the 1-to-4 position of the
     * chosen purchase option.
     */
    private long startLine = 0, endLine = 0, intervalTime = 10, buyPlan = 1;
    /**
     * A non-null value means edit mode. It is also read by showIntervalDialog to decide whether to
     * preselect the first interval.
     */
    private TaskRefreshData.RefreshBean refreshData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_task_refresh);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "#00ffffff");

        // The "data" extra is a RefreshBean serialized as JSON. If it is absent, refreshData stays
        // null and the screen is in add mode.
        Intent i = getIntent();
        String data = i.getStringExtra("data");
        if (data != null) {
            refreshData = JSON.parseObject(data, TaskRefreshData.RefreshBean.class);
        }

        taskName = findViewById(R.id.taskName);
        startTime = findViewById(R.id.startTime);
        endTime = findViewById(R.id.endTime);
        interval = findViewById(R.id.interval);
        allRefresh = findViewById(R.id.allRefresh);

        // No click listener is set on taskName here. It is added only in add mode, so in edit mode
        // the task cannot be changed.
        startTime.setOnClickListener(this);
        endTime.setOnClickListener(this);
        interval.setOnClickListener(this);

        repeatYes = findViewById(R.id.repeatYes);
        repeatNo = findViewById(R.id.repeatNo);
        RadioGroup repeatGroup = findViewById(R.id.repeatGroup);
        // Each check maps the chosen button to the string code that setRefreshAction sends. An id
        // outside the cases leaves the previous value.
        repeatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.repeatYes:
                        isRepeat = "1";
                        break;
                    case R.id.repeatNo:
                        isRepeat = "0";
                        break;
                }
            }
        });

        modeList = findViewById(R.id.modeList);
        modeHome = findViewById(R.id.modeHome);
        modeAll = findViewById(R.id.modeAll);
        RadioGroup modeGroup = findViewById(R.id.modeGroup);
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.modeList:
                        mode = "0";
                        break;
                    case R.id.modeHome:
                        mode = "1";
                        break;
                    case R.id.modeAll:
                        mode = "2";
                        break;
                }
            }
        });

        TextView buyRefresh = findViewById(R.id.buyRefresh);
        TextView nextStep = findViewById(R.id.nextStep);
        buyRefresh.setOnClickListener(this);
        nextStep.setOnClickListener(this);

        // In edit mode taskID comes from the bean, so the next-step check in onClick passes
        // without a task being picked.
        if (refreshData == null) {
            toolbar.setTitle("添加刷新");
            taskName.setOnClickListener(this);
        } else {
            toolbar.setTitle("修改配置");
            taskID = refreshData.getTid();
            initView();
        }

        // The balance is shown with the points suffix. buyRefreshAction later parses this same
        // string as an integer to add a purchase to it.
        account = i.getStringExtra("account");
        if (account != null) {
            allRefresh.setText(account + "点");
        }
    }

    /**
     * Copies the saved settings into the labels and also into the fields that setRefreshAction
     * sends, so saving without touching anything resubmits the loaded values. Long.valueOf throws
     * if the bean's time or interval strings are not numeric.
     */
    private void initView() {
        taskName.setText(refreshData.getTaskName() + "（ID: " + refreshData.getTid() + "）");
        startTime.setText(Function.timeFormat("HH:mm", refreshData.getStartTime()));
        endTime.setText(Function.timeFormat("HH:mm", refreshData.getEndTime()));
        interval.setText(refreshData.getIntervalTime() + "分钟");

        // The loaded start and end become the baseline for the start-before-end checks in the time
        // picker callbacks.
        startLine = Long.valueOf(refreshData.getStartTime());
        endLine = Long.valueOf(refreshData.getEndTime());
        intervalTime = Long.valueOf(refreshData.getIntervalTime());

        // The listeners are already attached by this point, so setChecked also fires them. The
        // explicit assignments write the same code the listener would.
        if (refreshData.getIsRepeat().equals("1")) {
            repeatYes.setChecked(true);
            isRepeat = "1";
        } else {
            repeatNo.setChecked(true);
            isRepeat = "0";
        }

        // Any mode other than "1" or "2", including an unknown one, falls back to list mode "0".
        if (refreshData.getMode().equals("1")) {
            modeHome.setChecked(true);
            mode = "1";
        } else if (refreshData.getMode().equals("2")) {
            modeAll.setChecked(true);
            mode = "2";
        } else {
            modeList.setChecked(true);
            mode = "0";
        }

        // The already-refreshed box is revealed only when the count is not "0". Otherwise it keeps
        // whatever visibility the layout gives it.
        if (!refreshData.getRefreshCount().equals("0")) {
            RelativeLayout alreadyBox = findViewById(R.id.alreadyBox);
            alreadyBox.setVisibility(View.VISIBLE);
            TextView alreadyRefresh = findViewById(R.id.alreadyRefresh);
            alreadyRefresh.setText(refreshData.getRefreshCount() + "点");
        }
    }

    /**
     * The dialog is built only on the first call and reused after that, so its listeners and
     * labels are set once. Checking an option both applies it and closes the dialog. Tapping the
     * option that is already checked fires no change, so the dialog stays open until cancel is
     * pressed.
     */
    private void showIntervalDialog() {
        if (intervalDialog == null) {
            View v = View.inflate(this, R.layout.dialog_select_number, null);
            intervalDialog = new AlertDialog.Builder(this)
                    .setView(v)
                    .setCancelable(false)
                    .create();

            TextView tips = v.findViewById(R.id.tips);
            tips.setText("选择刷新间隔时间");

            RadioGroup intervalGroup = v.findViewById(R.id.numberGroup);

            TextView btnCancel = v.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    intervalDialog.dismiss();
                }
            });

            intervalGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                    // Each option sets the numeric interval and the matching label together. For
                    // example, number3 gives intervalTime 60 and the same label as the button. An
                    // unknown id changes nothing but still dismisses the dialog.
                    switch (checkId) {
                        case R.id.number1:
                            intervalTime = 10;
                            interval.setText("10分钟");
                            break;
                        case R.id.number2:
                            intervalTime = 30;
                            interval.setText("30分钟");
                            break;
                        case R.id.number3:
                            intervalTime = 60;
                            interval.setText("1小时");
                            break;
                        case R.id.number4:
                            intervalTime = 120;
                            interval.setText("2小时");
                            break;
                        case R.id.number5:
                            intervalTime = 240;
                            interval.setText("4小时");
                            break;
                    }
                    intervalDialog.dismiss();
                }
            });

            RadioButton btn1 = v.findViewById(R.id.number1);
            RadioButton btn2 = v.findViewById(R.id.number2);
            RadioButton btn3 = v.findViewById(R.id.number3);
            RadioButton btn4 = v.findViewById(R.id.number4);
            RadioButton btn5 = v.findViewById(R.id.number5);
            btn1.setText("10分钟");
            btn2.setText("30分钟");
            btn3.setText("1小时");
            btn4.setText("2小时");
            btn5.setText("4小时");
            // The interval listener is already attached, so this check fires it once when the
            // dialog is first built. intervalTime becomes 10, the label reads "10分钟", and dismiss
            // runs on a dialog not yet shown. In edit mode no option starts checked, so an interval
            // loaded by initView is kept.
            if (refreshData == null) {
                btn1.setChecked(true);
            }
        }
        Dialog.dialogShowBottom(this, intervalDialog);
    }

    /**
     * Built once on first use, like the interval dialog. The positive button does not close the
     * dialog itself; buyRefreshAction dismisses it only when the purchase succeeds.
     */
    private void showBuyDialog() {
        if (buyDialog == null) {
            View v = View.inflate(this, R.layout.dialog_buy_refresh, null);
            buyDialog = new AlertDialog.Builder(this)
                    .setView(v)
                    .setCancelable(false)
                    .create();

            RadioGroup buyGroup = v.findViewById(R.id.buyGroup);
            TextView negative = v.findViewById(R.id.negative);
            TextView positive = v.findViewById(R.id.positive);

            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    buyDialog.dismiss();
                }
            });

            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    buyRefreshAction();
                }
            });

            buyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.buy1:
                            buyPlan = 1;
                            break;
                        case R.id.buy2:
                            buyPlan = 2;
                            break;
                        case R.id.buy3:
                            buyPlan = 3;
                            break;
                        case R.id.buy4:
                            buyPlan = 4;
                            break;
                    }
                }
            });

            // The optional "plan" extra is a JSON array of option labels. Up to the first four
            // labels are written to buy1 through buy4, and any further entries are ignored. When
            // at least one label exists, buy1 is checked, which fires the listener and sets
            // buyPlan to 1. Without the extra, the buttons keep their layout text and buyPlan
            // stays 1.
            String plan = getIntent().getStringExtra("plan");
            if (plan != null) {
                List<String> list = JSON.parseArray(plan, String.class);
                if (list != null) {
                    if (list.size() > 0) {
                        RadioButton buy1 = v.findViewById(R.id.buy1);
                        buy1.setText(list.get(0));
                        buy1.setChecked(true);
                    }
                    if (list.size() > 1) {
                        RadioButton buy2 = v.findViewById(R.id.buy2);
                        buy2.setText(list.get(1));
                    }
                    if (list.size() > 2) {
                        RadioButton buy3 = v.findViewById(R.id.buy3);
                        buy3.setText(list.get(2));
                    }
                    if (list.size() > 3) {
                        RadioButton buy4 = v.findViewById(R.id.buy4);
                        buy4.setText(list.get(3));
                    }
                }
            }
        }
        buyDialog.show();
    }

    /**
     * Posts the chosen plan number with the profile's formhash. A missing profile, or a member uid
     * of "0", is treated as not logged in and goes to login verification instead of the network.
     */
    private void buyRefreshAction() {
        MyApplication application = (MyApplication) this.getApplication();
        final UserProfileData userProfile = application.getUserProfile();

        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
            Map<String, String> param = new HashMap<>();
            param.put("plan", String.valueOf(buyPlan));
            param.put("subBuy", "true");
            param.put("formhash", userProfile.getVariables().getFormhash());
            NetUtils.post("http://api.example/plugin.php?id=yz_bank:index&ac=refresh&mobile=2", param, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String content) {
                }

                @Override
                public void onSuccess(String content) {
                    // A null parse result is dropped without any message. Only a messageval of
                    // "success" counts as a purchase; anything else is passed to NetError.showMsg.
                    MessageEntity data = JSON.parseObject(content, MessageEntity.class);
                    if (data != null) {
                        if (data.getMessageval().equals("success")) {
                            buyDialog.dismiss();
                            Toast toast = Toast.makeText(PostTaskRefreshActivity.this, "购买成功", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            // messagestr is read as the number of points just added and is summed
                            // with the caller's balance. For example, an account of "50" and a
                            // messagestr of "20" display "70点". Integer.valueOf throws if either
                            // string is not numeric.
                            if (account != null) {
                                int allRefresh2 = Integer.valueOf(data.getMessagestr());
                                int allRefresh1 = Integer.valueOf(account);
                                int all = allRefresh2 + allRefresh1;
                                allRefresh.setText(all + "点");
                            } else {
                                allRefresh.setText(data.getMessagestr() + "点");
                            }
                        } else {
                            NetError.showMsg(PostTaskRefreshActivity.this, data.getMessageval(), data.getMessagestr());
                        }
                    }
                }

                @Override
                public void onFailure(int error) {
                    NetError.showError(PostTaskRefreshActivity.this, error);
                }
            });
        } else {
            Jump.loginVerify(PostTaskRefreshActivity.this);
        }
    }

    /**
     * Sends the task id, both timestamps, the interval, the repeat code and the mode under m=set,
     * using the same login check as the purchase. On success it returns RESULT_OK and closes, so
     * the caller knows the settings were saved.
     */
    private void setRefreshAction() {
        MyApplication application = (MyApplication) this.getApplication();
        final UserProfileData userProfile = application.getUserProfile();

        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
            Map<String, String> param = new HashMap<>();
            param.put("m", "set");
            param.put("tid", taskID);
            // In add mode a time that was never picked is still 0 here, and it is sent as "0".
            param.put("startTime", String.valueOf(startLine));
            param.put("endTime", String.valueOf(endLine));
            param.put("intervalTime", String.valueOf(intervalTime));
            param.put("isRepeat", isRepeat);
            param.put("mode", mode);
            NetUtils.post("http://api.example/plugin.php?id=yz_task:manage&ac=refresh&mobile=2", param, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String content) {
                }

                @Override
                public void onSuccess(String content) {
                    MessageEntity data = JSON.parseObject(content, MessageEntity.class);
                    if (data != null) {
                        if (data.getMessageval().equals("success")) {
                            Toast toast = Toast.makeText(PostTaskRefreshActivity.this, data.getMessagestr(), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            NetError.showMsg(PostTaskRefreshActivity.this, data.getMessageval(), data.getMessagestr());
                        }
                    }
                }

                @Override
                public void onFailure(int error) {
                    NetError.showError(PostTaskRefreshActivity.this, error);
                }
            });
        } else {
            Jump.loginVerify(PostTaskRefreshActivity.this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.startTime:
                // The calendar starts at the current moment, and the callback overwrites its date,
                // hour and minute. SECOND is never set, so the stored value keeps the current
                // second. Dividing by 1000 drops only the milliseconds.
                final Calendar cStart = Calendar.getInstance();
                DateTimePickDialog timeDialog1 = new DateTimePickDialog(this, cStart);
                timeDialog1.hideDatePicker();
                timeDialog1.setOnDateTimeSetListener(new DateTimePickDialog.OnDateTimeSetListener() {
                    @Override
                    public void onDateTimeSet(DatePicker datePicker, TimePicker timePicker, int year, int month, int dayOfMonth, int hourOfDay, int minute) {
                        cStart.set(Calendar.YEAR, year);
                        cStart.set(Calendar.MONTH, month);
                        cStart.set(Calendar.DATE, dayOfMonth);
                        cStart.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        cStart.set(Calendar.MINUTE, minute);
                        long pickedStart = cStart.getTimeInMillis() / 1000;
                        // An end of 0 means none has been chosen, so any start is accepted.
                        // Otherwise the start must be strictly earlier than the end. For example,
                        // with an end at 18:00, picking 18:00 or 19:00 is rejected with a toast
                        // and startLine keeps its old value.
                        if (endLine == 0 || pickedStart < endLine) {
                            startLine = pickedStart;
                            // The label joins the raw numbers without zero padding, so 09:05 shows
                            // as "9:5". The label in initView is formatted with HH:mm instead.
                            startTime.setText(hourOfDay + ":" + minute);
                        } else {
                            Toast toast = Toast.makeText(PostTaskRefreshActivity.this, "开始时间需小于结束时间，请重新设置！", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                });
                break;
            case R.id.endTime:
                // Uses the same calendar handling as the start picker, so endLine also keeps the
                // current second of the moment the picker was opened.
                final Calendar cEnd = Calendar.getInstance();
                DateTimePickDialog timeDialog2 = new DateTimePickDialog(this, cEnd);
                timeDialog2.hideDatePicker();
                timeDialog2.setOnDateTimeSetListener(new DateTimePickDialog.OnDateTimeSetListener() {
                    @Override
                    public void onDateTimeSet(DatePicker datePicker, TimePicker timePicker, int year, int month, int dayOfMonth, int hourOfDay, int minute) {
                        cEnd.set(Calendar.YEAR, year);
                        cEnd.set(Calendar.MONTH, month);
                        cEnd.set(Calendar.DATE, dayOfMonth);
                        cEnd.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        cEnd.set(Calendar.MINUTE, minute);
                        // endLine and the label are set only when the check passes. startLine stays
                        // 0 until a start is picked or loaded, so any end passes the check until then.
                        long pickedEnd = cEnd.getTimeInMillis() / 1000;
                        if (pickedEnd > startLine) {
                            endLine = pickedEnd;
                            endTime.setText(hourOfDay + ":" + minute);
                        } else {
                            Toast toast = Toast.makeText(PostTaskRefreshActivity.this, "结束时间需大于开始时间，请重新设置！", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                });
                break;
            case R.id.interval:
                showIntervalDialog();
                break;
            case R.id.buyRefresh:
                showBuyDialog();
                break;
            case R.id.nextStep:
                // taskID is null in add mode until a task comes back through onActivityResult, so
                // submission is blocked with a toast until then.
                if (taskID != null) {
                    setRefreshAction();
                } else {
                    Toast.makeText(this, "请先选择任务！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.taskName:
                // Opens the task list in selection mode. Request code 1 is the value
                // onActivityResult checks for.
                Intent i = new Intent(this, ManageTaskActivity.class);
                i.putExtra("mode", "selectTask");
                i.putExtra("from", "refresh");
                startActivityForResult(i, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a successful result for request 1 that carries data is used. taskID is replaced
        // with the returned "taskID" extra, and the name label shows the returned class name
        // together with that id.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            String className = data.getStringExtra("className");
            taskID = data.getStringExtra("taskID");
            taskName.setText(className + "（ID: " + taskID + "）");
        }
    }
}
