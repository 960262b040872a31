/*
 * Collects a paid-task order form (payout platform, repeat flag, submit and audit hour limits, an
 * image, per-person reward and head count) and posts it to the server. onCreate wires the radio
 * groups, the clickable boxes and text watchers, then fetches bank variables. Those variables
 * supply the service-fee percent used for the displayed total and the minimum reward used during
 * validation. The next-step click waits for the variables before validating, and validation hands
 * off to the post method, which sends the form state held in this activity's fields. The chosen
 * image comes back from the selection screen through onActivityResult.
 */
package com.telsalia.bull.activity.editor;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.account.AssetsData;
import com.telsalia.bull.activity.taskdisplay.TaskListActivity;
import com.telsalia.bull.activity.app.ImageSelectActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.ResponseBean;
import com.telsalia.bull.data.UserProfileData;
import com.telsalia.bull.view.CommonToolbar;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class PostOrderActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Starts as weChat and changes only when the platform radio group reports a check; it is sent
     * unchanged as the platform parameter.
     */
    private String platform = "weChat";
    private String isRepeat = "1";  // 0-否, 1-是
    /**
     * Hours stored as strings: submitLimit is set to 1 to 4 by the number dialog, and auditLimit
     * to 3, 6, 12 or 24.
     */
    private String submitLimit = "1";
    private String auditLimit = "3";
    private EditText taskReward, taskNum;
    private TextView moneyTotal, taskAuditLimit, taskSubmitLimit;
    /**
     * Stays null until an image result arrives, and is then sent as the pic parameter unchanged.
     */
    private String imageOss;
    private Uri imageUri;
    private ImageView showImage;

    /**
     * The dialog and its inflated view are built on the first showNumberDialog call and reused for
     * both the submit and the audit choice.
     */
    private AlertDialog numberDialog;
    private View numberDialogView;

    /**
     * Null until getBankVar parses a response. While null, next-step refetches instead of
     * validating and the total is shown without the fee.
     */
    private AssetsData bankVar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_order);

        // 设置全屏
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("悬赏提现");

        showImage = (ImageView) findViewById(R.id.showImage);
        taskSubmitLimit = (TextView) findViewById(R.id.taskSubmitLimit);
        taskAuditLimit = (TextView) findViewById(R.id.taskAuditLimit);
        // The initial labels are built from the default field values, so they match what would be
        // posted before any dialog choice.
        taskSubmitLimit.setText(Html.fromHtml("限制 <font color='#72a6ff'>" + submitLimit + "</font> 小时内提交"));
        taskAuditLimit.setText(Html.fromHtml("将在 <font color='#72a6ff'>" + auditLimit + "</font> 小时内审核"));
        taskReward = (EditText) findViewById(R.id.taskReward);
        taskNum = (EditText) findViewById(R.id.taskNum);
        moneyTotal = (TextView) findViewById(R.id.moneyTotal);
        final TextView platformTips = (TextView) findViewById(R.id.platformTips);

        // 打款平台选择
        RadioGroup platformGroup = (RadioGroup) findViewById(R.id.platformGroup);
        // Only the two known button ids change state; the extra tips line is shown only while
        // aliPay is chosen.
        platformGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.aliPay:
                        platform = "aliPay";
                        platformTips.setVisibility(View.VISIBLE);
                        break;
                    case R.id.weChat:
                        platform = "weChat";
                        platformTips.setVisibility(View.GONE);
                        break;
                }
            }
        });

        // 重复发布选择
        RadioGroup isRepeatGroup = (RadioGroup) findViewById(R.id.repeatGroup);
        // Only the two known ids change isRepeat; any other id leaves the previous value.
        isRepeatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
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

        LinearLayout selectImageBox = (LinearLayout) findViewById(R.id.selectImageBox);
        LinearLayout submitLimitBox = (LinearLayout) findViewById(R.id.submitLimitBox);
        LinearLayout auditLimitBox = (LinearLayout) findViewById(R.id.auditLimitBox);
        selectImageBox.setOnClickListener(this);
        submitLimitBox.setOnClickListener(this);
        auditLimitBox.setOnClickListener(this);

        TextView nextStep = (TextView) findViewById(R.id.nextStep);
        nextStep.setOnClickListener(this);

        // The watchers are attached before the network fetch, so typing updates the total at once,
        // using the no-fee formula until the variables arrive.
        textChangeAction();
        getBankVar();
    }

    // 获取比较的参数
    private void getBankVar() {
        Map<String, String> params = new HashMap<>();
        params.put("mode", "bull");
        // On success the body is parsed into AssetsData. If parsing yields null, nothing is shown
        // and bankVar stays null, so the next-step click keeps refetching.
        NetUtils.get("http://bull.example/plugin.php?id=yz_bank:index&ac=vars", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String content) {}

            @Override
            public void onFailure(int code) {
                NetError.showError(PostOrderActivity.this, code);
            }

            @Override
            public void onSuccess(final String result) {
                bankVar = JSON.parseObject(result, AssetsData.class);
                if (bankVar != null) {
                    TextView moneyTax = (TextView) findViewById(R.id.moneyTax);
                    TextView tips = (TextView) findViewById(R.id.tips);
                    moneyTax.setText("服务费 " + bankVar.getExtractTax() + "%");
                    tips.setText(bankVar.getExtractTips());

                    Log.d("tips", "PostOrderActivity: 1");
                    // Recomputes the total because the user may already have typed values before
                    // this response, and those were totalled without the fee.
                    setMoneyTotal();
                }
            }
        });
    }

    // 尝试下一步
    private void attemptNext() {
        // 重置错误
        taskNum.setError(null);
        taskReward.setError(null);

        boolean cancel = false;
        View focusView = null;
        // Local defaults: at least 1 payee, and a 5.0 minimum reward that the server's
        // extractLeast replaces whenever bankVar is set.
        int minTaskNum = 1;
        float minTaskReward = (float) 5.0;
        int paramTaskNum = 0;
        // A value that fails to parse leaves 0, which then fails the minimum-of-1 check, so
        // non-numeric input is still reported.
        try {
            paramTaskNum = Integer.valueOf(taskNum.getText().toString());
        } catch (Exception ignored) {}

        // Emptiness is tested first so an empty field gets its own message rather than the minimum
        // message.
        if (TextUtils.isEmpty(taskNum.getText().toString())) {
            taskNum.setError("打款人数不能为空");
            cancel = true;
            focusView = taskNum;
        } else if (paramTaskNum < minTaskNum) {
            taskNum.setError("打款人数最少".concat(String.valueOf(minTaskNum)).concat("个"));
            cancel = true;
            focusView = taskNum;
        }

        // 检测单价
        if (TextUtils.isEmpty(taskReward.getText().toString())) {
            taskReward.setError("每人打款不能为空");
            cancel = true;
            focusView = taskReward;
        } else {
            float paramTaskReward = 0;
            try {
                paramTaskReward = Float.valueOf(taskReward.getText().toString());
            } catch (Exception ignored) {}

            if (bankVar != null) {
                minTaskReward = Float.valueOf(bankVar.getExtractLeast());
            }

            // For example, with extractLeast "5" an input of "4.5" parses to 4.5, is below 5.0,
            // and sets the error with the minimum shown as 5.0.
            if (paramTaskReward < minTaskReward) {
                taskReward.setError("每人打款最少".concat(String.valueOf(minTaskReward)).concat("元"));
                cancel = true;
                focusView = taskReward;
            }
        }

        // Posting happens only when neither field set cancel, and focusView is non-null whenever
        // cancel is true.
        if (cancel) {
            focusView.requestFocus();
        } else {
            orderPostAction();
        }
    }

    // 发布任务到服务端
    private void orderPostAction() {
        UserProfileData data = ((MyApplication) getApplication()).getUserProfile();
        // A missing profile or a member uid of "0" counts as not logged in; the user is sent to
        // login and nothing is posted.
        if (data == null || data.getVariables().getMember_uid().equals("0")) {
            Jump.loginVerify(this);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("taskType", "充值提现");
        params.put("platform", platform);
        params.put("isRepeat", isRepeat);
        params.put("auditLimit", auditLimit);
        params.put("submitLimit", submitLimit);
        params.put("pic", imageOss);
        params.put("reward", taskReward.getText().toString());
        params.put("num", taskNum.getText().toString());
        params.put("subpost", "true");
        // The formhash from the logged-in profile is sent with the form fields.
        params.put("formhash", data.getVariables().getFormhash());
        NetUtils.post("http://bull.example/plugin.php?id=yz_task:index&ac=post&mobile=2", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String content) {}

            @Override
            public void onFailure(int code) {
                NetError.showError(PostOrderActivity.this, code);
            }

            @Override
            public void onSuccess(String content) {
                Log.d("tips", "PostOrderActivity: json" + content);
                ResponseBean data = JSON.parseObject(content, ResponseBean.class);
                // The literal code "success" toasts the message, opens the task list with
                // order=bank, and finishes this screen so back does not return to the filled form.
                // Any other code is shown through NetError.
                if (data.getCode().equals("success")) {
                    Function.toast(PostOrderActivity.this, data.getMsg());
                    Intent intent = new Intent(PostOrderActivity.this, TaskListActivity.class);
                    intent.putExtra("order", "bank");
                    startActivity(intent);
                    finish();
                } else {
                    NetError.showMsg(PostOrderActivity.this, data.getCode(), data.getMsg());
                }
            }
        });
    }

    // 显示对话框
    private void showNumberDialog(final String type) {
        // Built once; the cancel button only dismisses, leaving the current limit unchanged.
        if (numberDialog == null) {
            numberDialogView = View.inflate(PostOrderActivity.this, R.layout.dialog_select_number, null);
            numberDialog = new AlertDialog.Builder(this).setView(numberDialogView).setCancelable(false).create();

            TextView btnCancel = (TextView) numberDialogView.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    numberDialog.dismiss();
                }
            });
        }

        RadioGroup numberGroup = (RadioGroup) numberDialogView.findViewById(R.id.numberGroup);
        // The old listener is removed before resetting the selection; otherwise checking number1
        // would fire it, overwrite the limit with the first option and dismiss the dialog before
        // it is shown.
        numberGroup.setOnCheckedChangeListener(null);
        numberGroup.check(R.id.number1);
        // The new listener captures this call's type, so one dialog serves both limits. For
        // example, in audit mode picking number3 sets auditLimit to "12", updates its label and
        // dismisses.
        numberGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (type.equals("submit")) {
                    switch (checkedId) {
                        case R.id.number1:
                            submitLimit = "1";
                            break;
                        case R.id.number2:
                            submitLimit = "2";
                            break;
                        case R.id.number3:
                            submitLimit = "3";
                            break;
                        case R.id.number4:
                            submitLimit = "4";
                            break;
                    }
                    taskSubmitLimit.setText(Html.fromHtml("限制 <font color='#72a6ff'>" + submitLimit + "</font> 小时内提交"));
                } else {
                    switch (checkedId) {
                        case R.id.number1:
                            auditLimit = "3";
                            break;
                        case R.id.number2:
                            auditLimit = "6";
                            break;
                        case R.id.number3:
                            auditLimit = "12";
                            break;
                        case R.id.number4:
                            auditLimit = "24";
                            break;
                    }
                    taskAuditLimit.setText(Html.fromHtml("将在 <font color='#72a6ff'>" + auditLimit + "</font> 小时内审核"));
                }

                numberDialog.dismiss();
            }
        });

        RadioButton number1 = (RadioButton) numberDialogView.findViewById(R.id.number1);
        RadioButton number2 = (RadioButton) numberDialogView.findViewById(R.id.number2);
        RadioButton number3 = (RadioButton) numberDialogView.findViewById(R.id.number3);
        RadioButton number4 = (RadioButton) numberDialogView.findViewById(R.id.number4);
        RadioButton number5 = (RadioButton) numberDialogView.findViewById(R.id.number5);
        // The layout's fifth option is hidden, so each mode offers four choices.
        number5.setVisibility(View.GONE);
        if (type.equals("submit")) {
            // number1 is already checked by the check call above, so this does not fire the newly
            // attached listener.
            number1.setChecked(true);
            number1.setText("1小时");
            number2.setText("2小时");
            number3.setText("3小时");
            number4.setText("4小时");
        } else {
            number1.setChecked(true);
            number1.setText("3小时");
            number2.setText("6小时");
            number3.setText("12小时");
            number4.setText("24小时");
        }

        Dialog.dialogShowBottom(PostOrderActivity.this, numberDialog);
    }

    // 监听内容变化
    private void textChangeAction() {
        // Each edit to either field recomputes the total, so it tracks the inputs keystroke by
        // keystroke.
        taskReward.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setMoneyTotal();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        taskNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setMoneyTotal();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    // 设置总价
    private void setMoneyTotal() {
        // Called from the watchers and from getBankVar's success, so it must work whether or not
        // bankVar is set.
        Log.d("tips", "PostOrderActivity: 2");
        float paramTaskReward = 0;
        int paramTaskNum = 0;
        // Both values are parsed in one try; if the reward fails to parse, the count is never read
        // and stays 0, so the total shows 0.
        try {
            paramTaskReward = Float.valueOf(taskReward.getText().toString());
            paramTaskNum = Integer.valueOf(taskNum.getText().toString());
        } catch (Exception ignored) {}

        String total;
        // With no fee data the total is reward times count, e.g. 10 and 3 give 30.0.
        if (bankVar == null || bankVar.getExtractTax() == null) {
            total = "共计 <font color='#72a6ff'>" + paramTaskReward * paramTaskNum + "</font> 元";
        } else {
            // The fee is added as a percentage: reward 10, count 3 and tax "6" give 10 × 3 × 106 /
            // 100 = 31.8.
            total = "共计 <font color='#72a6ff'>" + paramTaskReward * paramTaskNum * (100 + Integer.valueOf(bankVar.getExtractTax())) / 100 + "</font> 元";
        }

        moneyTotal.setText(Html.fromHtml(total));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Request code 0 is the one onActivityResult checks for.
            case R.id.selectImageBox:
                // 开启图片选择
                final Intent intent = new Intent(PostOrderActivity.this, ImageSelectActivity.class);
                intent.putExtra("mode", "bull");
                startActivityForResult(intent, 0);
                break;
            case R.id.submitLimitBox:
                showNumberDialog("submit");
                break;
            case R.id.auditLimitBox:
                showNumberDialog("audit");
                break;
            case R.id.nextStep:
                // Validation needs bankVar for the minimum reward, so without it the user is asked
                // to retry while the variables are fetched again.
                if (bankVar != null) {
                    attemptNext();
                } else {
                    Function.toast(this, "正在获取相关数据，请重试！");
                    getBankVar();
                }
                break;
        }
    }

    // 监听activity的返回值
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 0 with data is handled; cancelled picks leave
        // the previous image and imageOss untouched.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            // imageOss is stored first, whichever branch below displays the image.
            imageOss = data.getStringExtra("imageOss");
            String path = data.getStringExtra("imageUrl");
            // A non-empty local path takes precedence: the image is decoded through the content
            // resolver, and try-with-resources closes the stream.
            if (path != null && !path.isEmpty()) {
                imageUri = Uri.parse(path);
                try (InputStream in = getContentResolver().openInputStream(imageUri)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // decodeStream returns null for data it cannot decode, which is reported by a
                    // toast instead of showing the view.
                    if (bitmap == null)
                        Toast.makeText(this, "图像没有存储到sd卡根目录", Toast.LENGTH_SHORT).show();
                    else {
                        showImage.setVisibility(View.VISIBLE);
                        showImage.setImageBitmap(bitmap);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (imageOss != null && !imageOss.isEmpty()){
                showImage.setVisibility(View.VISIBLE);
                if (imageOss.startsWith("http"))
                    Picasso.with(this).load(imageOss).into(showImage);
                else
                    Picasso.with(this).load("http://bull.example/" + imageOss).into(showImage);
            } else
                Toast.makeText(this, "图片选取失败", Toast.LENGTH_SHORT).show();
        }
    }
}
