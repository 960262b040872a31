/*
 * Collects the first page of a reward-task posting form, checks it, and passes it on to the step
 * page. onCreate reads the chosen task type from the "typeJson" extra, wires the views, restores
 * any form saved in Task_Base_Prefs, sets default submit and audit hours from the type id, and
 * then asks the site for that type's minimum reward and head count. Each edit of reward, count or
 * deposit reruns setMoneyTotal, and the two hour pickers write submitLimit and auditLimit
 * directly. attemptNext checks the fields against the server minimums, or fixed fallbacks before
 * they arrive, saves the form as JSON for the next visit, and starts PostTaskStepActivity with a
 * "taskJson" extra before finishing.
 */
package com.telsalia.bull.activity.taskpost;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.app.WebBrowserActivity;
import com.telsalia.bull.base.DateTimePickDialog;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.data.CommonData;
import com.telsalia.bull.data.TaskRewardData;
import com.telsalia.bull.union.TaskListData;
import com.telsalia.bull.union.TaskTypeData;
import com.telsalia.bull.view.CommonToolbar;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 任务发布的基础活动类
 * <p>
 * 本地任务数据用json缓存
 * <p>
 * 发布任务信息的Bean类：TaskRewardData.class
 */
public class PostTaskBaseActivity extends AppCompatActivity implements View.OnClickListener{

    //任务发布基础数据
    private String taskType;
    /**
     * Numeric task type id as a string, taken from the incoming type data. Every hour-limit rule
     * compares it through Integer.valueOf, so it must hold a decimal integer, and it is also sent
     * as the type query parameter.
     */
    private String taskTypeNumber = "0";
    /**
     * "1" when the repeat radio is on, "0" otherwise. The group listener and the cache restore
     * both keep it in step with the radio buttons.
     */
    private String isRepeat = "0";
    /**
     * Hours allowed to submit and hours allowed to audit, both as strings. onCreate sets them from
     * the type defaults, the two picker dialogs overwrite them, and they go into both the saved
     * form and the step-page task.
     */
    private String submitLimit = "1";
    private String auditLimit = "3";
    /**
     * Chosen end time in epoch milliseconds. It stays 0 unless the date-time picker accepts a
     * time, and it is saved as a string either way.
     */
    private long endTime = 0;
    //获取网站基础数据
    private TaskRewardData taskVar;

    //控件
    private ImageView clearCache;
    private EditText taskClass;
    private EditText taskTitle;
    private RadioButton repeatYes;
    private RadioButton repeatNo;
    private TextView taskSubmitLimit;
    private TextView taskAuditLimit;
    private TextView taskAuditAuto;
    private EditText taskReward;
    private EditText taskDeposit;
    private EditText taskNum;
    private TextView moneyTotal;
    private TextView moneyTax;

    //弹窗
    private AlertDialog numberSubmitDialog;
    /**
     * Both picker dialogs are built the first time they open and then kept, so their selection and
     * wiring last for the life of this activity instance.
     */
    private AlertDialog numberAuditDialog;

    //发布任务缓存
    private SharedPreferences sp;
    /**
     * Form restored from Task_Base_Prefs, or created on the first successful attemptNext. When a
     * cache exists it is reused and overwritten, not rebuilt.
     */
    private TaskRewardData taskBaseData;

    /**
     * Builds the toolbar always, but builds the form only when the type data parses and carries a
     * name. The steps inside run in an order that matters, noted where they happen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_task_base);
        //控制状态栏颜色
        Function.setStatusBarColor(this, "FULLSCREEN");
        //获取公用数据
        final CommonData commonData = ((MyApplication) getApplication()).getCommonData();
        //初始化工具栏
        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "#00ffffff");
        toolbar.setTitle("发布悬赏");
        //初始化工具栏的menu
        final List<String> menuList = Arrays.asList("发布规则", "接单规则", "信誉规则");
        toolbar.setMenuIcon(0, menuList);
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int position) {
                // commonData is read once in onCreate and captured here. If it was null then,
                // every menu tap on this instance only shows the loading toast.
                if (commonData != null) {
                    String url = "";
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
                    }
                    //跳转到浏览器显示
                    Intent intent = new Intent(PostTaskBaseActivity.this, WebBrowserActivity.class);
                    intent.putExtra("browserType", "default");
                    intent.putExtra("browserTitle", menuList.get(position));
                    intent.putExtra("browserAddress", "http://task-site.example/" + url);
                    startActivity(intent);
                } else
                    Toast.makeText(PostTaskBaseActivity.this, "菜单数据加载中...", Toast.LENGTH_SHORT).show();
            }
        });

        //获取传入的数据（选择类型页传来 typeJson）
        TaskTypeData.TypeBean typeBean = JSON.parseObject(getIntent().getStringExtra("typeJson"), TaskTypeData.TypeBean.class);
        // A missing or unparseable extra leaves typeBean null, which takes the else branch: only a
        // toast is shown, and none of the form views get listeners.
        taskType = typeBean == null ? null : typeBean.getTask_type_name();
        if (taskType != null) {

            //初始化控件
            clearCache = (ImageView) findViewById(R.id.clearCache);
            taskClass = (EditText) findViewById(R.id.taskClass);
            taskTitle = (EditText) findViewById(R.id.taskTitle);
            repeatYes = (RadioButton) findViewById(R.id.repeatYes);
            repeatNo = (RadioButton) findViewById(R.id.repeatNo);
            RadioGroup repeatGroup = (RadioGroup) findViewById(R.id.repeatGroup);
            // Keeps isRepeat in step with the buttons. The cache restore also checks a button,
            // which runs this listener as well.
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
            taskSubmitLimit = (TextView) findViewById(R.id.taskSubmitLimit);
            taskAuditLimit = (TextView) findViewById(R.id.taskAuditLimit);
            taskAuditAuto = (TextView) findViewById(R.id.taskAuditAuto);
            taskReward = (EditText) findViewById(R.id.taskReward);
            taskDeposit = (EditText) findViewById(R.id.taskDeposit);
            taskNum = (EditText) findViewById(R.id.taskNum);
            moneyTotal = (TextView) findViewById(R.id.moneyTotal);
            moneyTax = (TextView) findViewById(R.id.moneyTax);

            //获取焦点
            taskClass.requestFocus();

            //绑定监听
            clearCache.setVisibility(View.GONE);
            // The clear button starts hidden and is shown only when initTaskBaseInfo finds a saved
            // form.
            clearCache.setOnClickListener(this);
            taskSubmitLimit.setOnClickListener(this);
            taskAuditLimit.setOnClickListener(this);
            taskAuditAuto.setOnClickListener(this);

            //屏蔽保证金
            LinearLayout depositBox = (LinearLayout) findViewById(R.id.depositBox);
            // The deposit box is hidden by default and shown again only for the guarantee type, so
            // other types never show the deposit field.
            depositBox.setVisibility(View.GONE);
            //根据不同任务做出控件的变化
            if (taskType.equals("担保任务")) {
                depositBox.setVisibility(View.VISIBLE);
            } else {
                depositBox.setVisibility(View.GONE);
                if (taskType.equals("推广引流")) {
                    TextView taskClassTips = (TextView) findViewById(R.id.taskClassTips);
                    TextView taskTitleTips = (TextView) findViewById(R.id.taskTitleTips);
                    // For the traffic-promotion type only the labels and hints of the first two
                    // fields change. What those fields hold is saved the same way as for every
                    // other type.
                    taskClassTips.setText("引流平台：");
                    taskTitleTips.setText("引流目的：");
                    taskClass.setHint("请输入平台名称（QQ引流？微信引流？）");
                    taskTitle.setHint("请说明引流目的（加人原因？加群用途？）");
                }
            }

            //输入监听
            textChangeAction();

            //获取缓存数据,并初始化—————taskBaseData
            initTaskBaseInfo();

            //设置toolbar
            toolbar.setTitle("发布悬赏(" + taskType + ")");

            //获取taskTypeNumber
            taskTypeNumber = typeBean.getTask_type_id();

            //设置初始审核与提交时限
            if (Integer.valueOf(taskTypeNumber) <= 5) {
                // Default hours by type id, set before any dialog opens. Ids up to 5 get a 24h
                // audit and a 3h submit, and id 3 is raised to a 24h submit. Higher ids get a 3h
                // audit and keep the field default of a 1h submit, except id 10, which gets 24h
                // for both. Example: id 3 gives submit 24 and audit 24; id 7 gives submit 1 and
                // audit 3. getTaskVar below sends taskTypeNumber, which is assigned just above, so
                // that call must stay after the assignment.
                auditLimit = "24";
                submitLimit = "3";
                if (Integer.valueOf(taskTypeNumber) == 3) {
                    submitLimit = "24";
                }
            } else {
                auditLimit = "3";
                if (Integer.valueOf(taskTypeNumber) == 10) {
                    auditLimit = "24";
                    submitLimit = "24";
                }
            }
            // The hour value is wrapped in a coloured font tag and rendered through Html.fromHtml.
            // The pickers rebuild the same markup whenever the choice changes.
            taskSubmitLimit.setText(Html.fromHtml("限制 <font color='#72a6ff'>" + submitLimit + "</font> 小时内提交"));
            taskAuditLimit.setText(Html.fromHtml("将在 <font color='#72a6ff'>" + auditLimit + "</font> 小时内审核"));

            //进入下一步的按钮
            TextView nextStep = (TextView) findViewById(R.id.nextStep);
            nextStep.setOnClickListener(this);

            //获取最低任务数据
            getTaskVar();

        } else {
            Toast.makeText(this, "任务类型数据丢失，返回重试！", Toast.LENGTH_SHORT).show();
        }
    }

    //------------------------------------TextChange动作监听------------------------------------

    private void textChangeAction() {
        //保证金
        taskDeposit.addTextChangedListener(new TextWatcher() {
            // Each of the three watchers reruns setMoneyTotal on every change. onCreate attaches
            // them before initTaskBaseInfo, so restoring text from the cache fires them too, and
            // the total shows before the server data arrives.
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                setMoneyTotal();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        //单价
        taskReward.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                setMoneyTotal();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        //份数
        taskNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                setMoneyTotal();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    //------------------------------------获取加载悬赏缓存的——taskBaseData------------------------------------

    private void initTaskBaseInfo() {
        // The preference file opened here is kept in sp, and attemptNext later writes to it. This
        // method runs only from onCreate once the type is known, so sp is set before any Next tap
        // can reach attemptNext.
        sp = getSharedPreferences("Task_Base_Prefs", MODE_PRIVATE);
        String taskBaseJson = sp.getString("taskBaseJson", null);
        // If no JSON is saved, or the JSON parses to null, the form stays empty and the clear
        // button stays hidden.
        if (taskBaseJson != null) {
            taskBaseData = JSON.parseObject(taskBaseJson, TaskRewardData.class);
            if (taskBaseData != null) {
                clearCache.setVisibility(View.VISIBLE);
                if (taskType == null) {
                    taskType = taskBaseData.getType();
                }
                taskClass.setText(taskBaseData.getClassName());
                // Moves the cursor to the end of the restored project name, since that field holds
                // the initial focus.
                taskClass.setSelection(taskBaseData.getClassName().length());
                taskTitle.setText(taskBaseData.getTitle());
                // Both the radio button and isRepeat are set here. Any saved value other than "1"
                // restores as "0".
                if (taskBaseData.getIsRepeat().equals("1")) {
                    repeatYes.setChecked(true);
                    isRepeat = "1";
                } else {
                    repeatNo.setChecked(true);
                    isRepeat = "0";
                }
                // The saved deposit is restored only for the guarantee type, the only type whose
                // deposit box is visible.
                if (taskType.equals("担保任务")) {
                    taskDeposit.setText(taskBaseData.getDeposit());
                }
                taskReward.setText(taskBaseData.getReward());
                taskNum.setText(taskBaseData.getNum());
            }
        }
    }

    //------------------------------------其他基本功能------------------------------------

    /**
     * 获取任务类型对应的数字
     *
     * @param taskType 类型
     * @return String 数字
     */
    private String getTaskTypeNumber(String taskType) {
        // Maps a type name to its id string, "1" through "10". Any name not listed falls through
        // to "0". Example: "游戏试玩" gives "3".
        String number = "0";
        switch (taskType) {
            case "下载注册":
                number = "1";
                break;
            case "认证绑卡":
                number = "2";
                break;
            case "游戏试玩":
                number = "3";
                break;
            case "电商相关":
                number = "4";
                break;
            case "简单注册":
                number = "5";
                break;
            case "转发分享":
                number = "6";
                break;
            case "投票采集":
                number = "7";
                break;
            case "粉丝关注":
                number = "8";
                break;
            case "担保任务":
                number = "9";
                break;
            case "推广引流":
                number = "10";
                break;
        }
        return number;
    }


    /**
     * 读取网站最低任务数据
     */

    private void getTaskVar() {
        // Asks the site for the minimum values of the current type id. On success the body is
        // parsed into taskVar. From then on taskVar supplies the minimums in attemptNext and turns
        // on the deposit and fee parts of setMoneyTotal.
        Request request = new Request.Builder()
                .url("http://task-site.example/plugin.php?id=yz_task:index&ac=var&mobile=2&type=" + taskTypeNumber)
                .build();
        NetUtils.onRequest(request, new NetUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(PostTaskBaseActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                taskVar = JSON.parseObject(response, TaskRewardData.class);
                // The hints show the server minimums, so the user sees each floor before
                // attemptNext enforces it.
                taskReward.setHint(taskVar.getReward() + " 元 / 人");
                taskNum.setHint("最少 " + taskVar.getNum() + " 人");
                setMoneyTotal();
            }
        });
    }

    /**
     * 设置金额的总价
     */
    private void setMoneyTotal() {

        // Computes the displayed total from the current text. Each failed parse, including one on
        // empty text, leaves its value at zero. The unit price is kept only when both reward and
        // count parse, so a half-filled form shows 0.0.
        float totalMoney = 0;
        float bzjMoney = 0;
        float perPrice = 0;
        int num = 0;

        try {
            // An empty or non-numeric deposit leaves bzjMoney at 0.
            bzjMoney = Float.valueOf(taskDeposit.getText().toString());
        } catch (Exception e) {
        }
        try {
            float reward = Float.valueOf(taskReward.getText().toString());
            num = Integer.valueOf(taskNum.getText().toString());
            //单价只在份数也有效时才计入
            perPrice = reward;
        } catch (Exception e) {
        }
        String text;
        // Until taskVar arrives, the total is plain reward times count, with no deposit and no
        // colour. Afterwards the per-head deposit is added whenever the deposit field has text.
        // Example with taskVar loaded: reward 0.5, count 20 and deposit 10 give perPrice 10.5 and
        // "共计 210.0 元".
        if (taskVar == null) {
            totalMoney = perPrice * num;
            text = "共计 " + totalMoney + " 元";
        } else {
            if (!taskDeposit.getText().toString().isEmpty())
                perPrice += bzjMoney;

            totalMoney = perPrice * num;
            text = "共计 <font color='#72a6ff'>" + totalMoney + "</font> 元";

            // The fee line only reports the service and VIP percentages from taskVar. They are not
            // applied to totalMoney.
            moneyTax.setVisibility(View.VISIBLE);
            moneyTax.setText("服务费 " + taskVar.getService() + "%，VIP " + taskVar.getViper() + "%");
        }

        moneyTotal.setText(Html.fromHtml(text));
    }

    /**
     * 提交时间
     */
    private void showNumberSubmitDialog() {
        // The dialog and its listeners are created once and reused on every later call.
        if (numberSubmitDialog == null) {
            View dialogView = View.inflate(this, R.layout.dialog_select_number, null);
            numberSubmitDialog = new AlertDialog.Builder(this)
                    .setView(dialogView)
                    .create();

            final RadioGroup numberGroup = (RadioGroup) dialogView.findViewById(R.id.numberGroup);
            TextView btnCancel = (TextView) dialogView.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    numberSubmitDialog.dismiss();
                }
            });
            // The listener is attached before the initial check below, so that check already runs
            // it once: it writes submitLimit, refreshes the label and dismisses the dialog before
            // it is ever shown. RadioGroup reports only changes, so picking the option that is
            // already checked does nothing, and the dialog stays open until Cancel.
            numberGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    switch (i) {
                        case R.id.number1:
                            // The first option's hours depend on the type and match the onCreate
                            // defaults: 3 for ids up to 5, 24 for id 10 and 1 for the rest.
                            if (Integer.valueOf(taskTypeNumber) <= 5) {
                                submitLimit = "3";
                            } else if (Integer.valueOf(taskTypeNumber) == 10) {
                                submitLimit = "24";
                            } else {
                                submitLimit = "1";
                            }
                            break;
                        case R.id.number2:
                            submitLimit = "24";
                            break;
                        case R.id.number3:
                            submitLimit = "72";
                            break;
                        case R.id.number4:
                            submitLimit = "120";
                            break;
                        case R.id.number5:
                            submitLimit = "168";
                            break;
                    }
                    taskSubmitLimit.setText(Html.fromHtml("限制 <font color='#72a6ff'>" + submitLimit + "</font> 小时内提交"));
                    numberSubmitDialog.dismiss();
                }
            });
            RadioButton number1 = (RadioButton) dialogView.findViewById(R.id.number1);
            RadioButton number2 = (RadioButton) dialogView.findViewById(R.id.number2);

            // The first option's label shows the same type-based hours that its handler writes.
            if (Integer.valueOf(taskTypeNumber) <= 5) {
                number1.setText("3小时");
            } else if (Integer.valueOf(taskTypeNumber) == 10) {
                number1.setText("24小时");
            } else {
                number1.setText("1小时");
            }

            // Id 3 starts on the second option, 24 hours, which is the onCreate default for that
            // id. Every other id starts on the first option.
            if (Integer.valueOf(taskTypeNumber) == 3) {
                number2.setChecked(true);
            } else {
                number1.setChecked(true);
            }
        }
        Dialog.dialogShowBottom(this, numberSubmitDialog);
    }

    /**
     * 审核时间
     */
    private void showNumberAuditDialog() {
        // Built once, like the submit dialog and from the same layout, but as a separate instance
        // with its own selection and listener.
        if (numberAuditDialog == null) {
            View dialogView = View.inflate(this, R.layout.dialog_select_number, null);
            numberAuditDialog = new AlertDialog.Builder(this)
                    .setView(dialogView)
                    .create();

            final RadioGroup numberGroup = (RadioGroup) dialogView.findViewById(R.id.numberGroup);
            TextView btnCancel = (TextView) dialogView.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    numberAuditDialog.dismiss();
                }
            });
            numberGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    switch (i) {
                        // Unlike the submit dialog, the audit options are fixed: 3, 24, 72, 120
                        // and 168 hours for every type.
                        case R.id.number1:
                            auditLimit = "3";
                            break;
                        case R.id.number2:
                            auditLimit = "24";
                            break;
                        case R.id.number3:
                            auditLimit = "72";
                            break;
                        case R.id.number4:
                            auditLimit = "120";
                            break;
                        case R.id.number5:
                            auditLimit = "168";
                            break;
                    }
                    taskAuditLimit.setText(Html.fromHtml("将在 <font color='#72a6ff'>" + auditLimit + "</font> 小时内审核"));
                    numberAuditDialog.dismiss();
                }
            });

            // The first option's label is fixed at 3 hours to match the value its handler writes.
            RadioButton number1 = (RadioButton) dialogView.findViewById(R.id.number1);
            number1.setText("3小时");
            if (Integer.valueOf(taskTypeNumber) <= 5 || Integer.valueOf(taskTypeNumber) == 10) {
                RadioButton number2 = (RadioButton) dialogView.findViewById(R.id.number2);
                // The listener is already attached, so this initial check runs it and writes the
                // checked value into auditLimit on first opening. Types up to 5 and type 10 get
                // 24; every other type gets 3, whatever auditLimit held before.
                number2.setChecked(true);
            } else {
                number1.setChecked(true);
            }
        }
        Dialog.dialogShowBottom(this, numberAuditDialog);
    }


    /**
     * 对发布的信息进行验证
     */
    private void attemptNext() {

        // 重置错误信息
        taskNum.setError(null);
        // Each check below sets its own error and focusView. When several fields fail, focus lands
        // on the last failing one in check order: count, reward, title, project name, deposit.
        taskReward.setError(null);
        taskDeposit.setError(null);
        taskTitle.setError(null);
        taskClass.setError(null);

        boolean cancel = false;
        View focusView = null;

        // 检查任务份数是否有效。
        if (TextUtils.isEmpty(taskNum.getText().toString())) {
            taskNum.setError("悬赏名额不能为空");
            focusView = taskNum;
            cancel = true;
        } else {
            int num = 0;
            // Without server data the count must be at least 10; once taskVar is loaded, its num
            // replaces that floor. Text that fails to parse counts as 0 and so fails the check.
            int min = 10;
            try {
                num = Integer.valueOf(taskNum.getText().toString());
            } catch (Exception e) {

            }
            if (taskVar != null) {
                // taskVar's num must be a decimal integer string for this parse.
                min = Integer.valueOf(taskVar.getNum());
            }
            if (num < min) {
                taskNum.setError("悬赏名额最少" + min + "人");
                focusView = taskNum;
                cancel = true;
            }
        }

        // 检查单价是否有效
        if (TextUtils.isEmpty(taskReward.getText().toString())) {
            taskReward.setError("悬赏单价不能为空");
            focusView = taskReward;
            cancel = true;
        } else {
            float num = 0;
            // The reward floor is 0.1 until taskVar supplies its own, and an unparseable reward
            // counts as 0. Example: "0.05" against the fallback floor gives the 0.1 error.
            float min = 0.1f;
            try {
                num = Float.valueOf(taskReward.getText().toString());
            } catch (Exception e) {

            }
            if (taskVar != null) {
                min = Float.valueOf(taskVar.getReward());
            }
            if (num < min) {
                taskReward.setError("悬赏单价最少" + min + "元");
                focusView = taskReward;
                cancel = true;
            }
        }

        // 检查悬赏标题是否有效
        if (TextUtils.isEmpty(taskTitle.getText().toString())) {
            taskTitle.setError("悬赏标题不能为空");
            focusView = taskTitle;
            cancel = true;
        }

        // 检查项目名称是否有效
        if (TextUtils.isEmpty(taskClass.getText().toString())) {
            taskClass.setError("项目名称不能为空");
            focusView = taskClass;
            cancel = true;
        }

        //检查保证金
        if (TextUtils.isEmpty(taskDeposit.getText().toString())) {
            // An empty deposit is an error only for the guarantee type. Any other type may leave
            // it empty.
            if (taskType.equals("担保任务")) {
                taskDeposit.setError("保证金额不能为空");
                focusView = taskDeposit;
                cancel = true;
            }
        } else {
            // A non-empty deposit is parsed as a whole number and rejected from 0 to 9, so 10 is
            // the lowest value accepted. Example: "5" fails and "10" passes.
            if (Integer.valueOf(taskDeposit.getText().toString()) >= 0 && Integer.valueOf(taskDeposit.getText().toString()) < 10) {
                taskDeposit.setError("保证金，每个任务10元起！");
                focusView = taskDeposit;
                cancel = true;
            }
        }

        // If any check failed, the form stays open, focus moves to the chosen field and nothing is
        // saved.
        if (cancel) {
            focusView.requestFocus();
        } else {

            // The restored object is reused when present, so any of its fields not set here keep
            // their cached values.
            if (taskBaseData == null)
                taskBaseData = new TaskRewardData();
            taskBaseData.setType(taskType);
            taskBaseData.setTaskTypeNumber(taskTypeNumber);
            taskBaseData.setClassName(taskClass.getText().toString());
            taskBaseData.setTitle(taskTitle.getText().toString());
            taskBaseData.setIsRepeat(isRepeat);
            taskBaseData.setSubmitLimit(submitLimit);
            taskBaseData.setAuditLimit(auditLimit);
            // endTime is stored as "0" unless the picker accepted a time.
            taskBaseData.setEndTime(String.valueOf(endTime));
            taskBaseData.setReward(taskReward.getText().toString());
            taskBaseData.setNum(taskNum.getText().toString());
            taskBaseData.setDeposit(taskDeposit.getText().toString());
            String json = JSON.toJSONString(taskBaseData);

            //保存taskBaseJson数据
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("taskBaseJson", json);
            editor.apply();

            // 步骤页读 taskJson（TaskListData.ListBean）
            TaskListData.ListBean task = new TaskListData.ListBean();
            task.setTask_type_id(taskTypeNumber);
            task.setTask_type_name(taskType);
            task.setTask_platform_name(taskBaseData.getClassName());
            task.setTitle(taskBaseData.getTitle());
            task.setIs_repeat(isRepeat);
            task.setRefer_hour(submitLimit);
            task.setExamine_hour(auditLimit);
            task.setReward(taskBaseData.getReward());
            task.setTotal_number(taskBaseData.getNum());
            task.setSecurity(taskBaseData.getDeposit());
            task.setVip("0");
            Intent intent = new Intent(PostTaskBaseActivity.this, PostTaskStepActivity.class);
            intent.putExtra("taskJson", JSON.toJSONString(task));
            startActivity(intent);
            // This page finishes after starting the step page, so Back from there does not return
            // to it.
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // The audit-hour label and the auto-audit label both open the same audit dialog.
        switch (view.getId()) {
            case R.id.taskSubmitLimit:
                this.showNumberSubmitDialog();
                break;
            case R.id.taskAuditLimit:
                this.showNumberAuditDialog();
                break;
            case R.id.taskAuditAuto:
                this.showNumberAuditDialog();
                break;
            case R.id.nextStep:
                this.attemptNext();
                break;
            case R.id.clearCache:
                // Clearing these fields fires the watchers, so the total drops to 0.0 as well.
                taskClass.setText("");
                taskTitle.setText("");
                taskReward.setText("");
                taskNum.setText("");
                taskDeposit.setText("");
                // This local sp shadows the field and wipes the whole Task_Step_Prefs file.
                // Task_Base_Prefs is not touched here, so the saved form is restored again on the
                // next open unless attemptNext overwrites it.
                SharedPreferences sp = getSharedPreferences("Task_Step_Prefs", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.clear();
                editor.apply();
                break;
        }
    }

    /**
     * Builds a date-time picker seeded with the current time. A picked time is kept in endTime
     * only if it is more than auditLimit hours after that start time; otherwise endTime keeps its
     * previous value. Example: with auditLimit "24" the margin is 24 × 3,600,000 = 86,400,000 ms,
     * so a pick 23 hours ahead is ignored and one 25 hours ahead is stored.
     */
    private void showDateTimePickDialog() {
        final Calendar c = Calendar.getInstance();
        // The start time is fixed once here, so the margin is measured from when the picker was
        // built, not from when a time is picked.
        final long timeInMillis = c.getTimeInMillis();
        Log.d("tag", "onClick: c.timeInMillis:" + timeInMillis);
        DateTimePickDialog dateTimePickDialog = new DateTimePickDialog(this, c);
        dateTimePickDialog.setOnDateTimeSetListener(new DateTimePickDialog.OnDateTimeSetListener() {
            @Override
            public void onDateTimeSet(DatePicker dp, TimePicker tp, int year, int month, int dayOfMonth, int hourOfDay, int minutes) {
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DATE, dayOfMonth);
                c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                c.set(Calendar.MINUTE, minutes);
                // The hour count is multiplied in int arithmetic. The largest choice, 168 hours,
                // gives 604,800,000 ms, well inside int range.
                if (c.getTimeInMillis() > timeInMillis + Integer.valueOf(auditLimit) * 60 * 60 * 1000) {
                    endTime = c.getTimeInMillis();
                    Log.d("tag", "onClick: endTime:" + endTime);
                }
            }
        });
    }

}
