/*
 * Shows the submitted content of task records one at a time and lets the reviewer approve or
 * reject each one. Records come either from a single JSON record in the intent or from a list
 * fetched by task ID. For the record at index current, getLogInfo loads the detail and setView
 * renders it through TaskViewAdapter in examine mode. logData is null while a record loads, which
 * blocks the verdict buttons. After a verdict is posted, nextLog moves current on and loads the
 * next record, or closes the screen when the list runs out.
 */
package com.telsalia.bull.activity.taskexamine;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.app.ImageSelectActivity;
import com.telsalia.bull.activity.taskdisplay.TaskViewAdapter;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.ImageTool;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetApi;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MsgResult;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.union.TaskListData;
import com.telsalia.bull.union.TaskLogsData;
import com.telsalia.bull.view.CommonToolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 审核提交内容：逐条显示用户提交的截图和信息，审核通过或失败。
 * extras：taskLogsJson 一条接单记录，或 tid 任务ID（审核该任务全部待审核记录）；readonly 非空时只查看。
 */
public class ExamineViewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The records to review, in order; current indexes into this list.
     */
    private List<TaskLogsData.LogsBean> logsData = new ArrayList<>();
    private int current = 0;
    /**
     * Stays null until a detail response arrives and is cleared again by nextLog, which lets
     * onClick block verdicts while a record is loading.
     */
    private TaskLogsData.LogsBean logData; // 当前记录（含步骤和提交内容）

    private RecyclerView taskRecycle;
    private TextView logInfo;
    private LinearLayout auditBox;

    /**
     * Built on first use and reused afterwards; failureView keeps its layout so onActivityResult
     * can reach the preview image.
     */
    private AlertDialog failureDialog;
    private View failureView;
    /**
     * Uploaded address of the optional rejection image; it is reset every time the dialog opens
     * and sent as an empty string when no image was chosen.
     */
    private String imageOss;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examine_view);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("审核任务");

        logInfo = findViewById(R.id.logInfo);
        taskRecycle = findViewById(R.id.taskRecycle);
        taskRecycle.setLayoutManager(new LinearLayoutManager(this));
        auditBox = findViewById(R.id.auditBox);
        TextView auditYes = findViewById(R.id.auditYes);
        TextView auditNo = findViewById(R.id.auditNo);
        auditYes.setOnClickListener(this);
        auditNo.setOnClickListener(this);
        // Hidden until a record's detail has been shown, so the buttons cannot be reached before
        // logData is set.
        auditBox.setVisibility(View.GONE);

        String taskLogsJson = getIntent().getStringExtra("taskLogsJson");
        String tid = getIntent().getStringExtra("tid");
        // A passed-in record takes precedence over tid; only its log ID is used later, because
        // getLogInfo fetches the detail again.
        if (taskLogsJson != null) {
            TaskLogsData.LogsBean log = JSON.parseObject(taskLogsJson, TaskLogsData.LogsBean.class);
            if (log != null) {
                logsData.add(log);
                getLogInfo();
            }
        } else if (tid != null) {
            getExamineList(tid);
        } else {
            // With neither extra nothing loads, and the audit box stays hidden.
            Dialog.toast(this, "任务ID不存在！");
        }
    }

    /**
     * 该任务的待审核记录
     */
    private void getExamineList(String tid) {
        MemberData.MemberBean member = Function.getMemberData(this);
        if (member == null || member.getToken() == null) {
            Jump.login(this);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", member.getUid());
        params.put("task_id", tid);
        // Only the first page of pending records is requested, so the batch is whatever that page
        // returns.
        params.put("page", "1");
        NetUtils.post("http://api.service.example/api/task/examineAll", Function.setTaskSign(params), new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {}

            @Override
            public void onSuccess(String response) {
                TaskLogsData result = JSON.parseObject(response, TaskLogsData.class);
                if (result.getCode() == 200) {
                    // An empty result leaves logsData unchanged and shows a message; the audit box
                    // stays hidden.
                    if (result.getData() == null || result.getData().isEmpty()) {
                        logInfo.setText("暂无待审核的提交");
                    } else {
                        logsData = result.getData();
                        current = 0;
                        getLogInfo();
                    }
                } else {
                    NetError.showError(ExamineViewActivity.this, result.getCode(), result.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(ExamineViewActivity.this, code);
            }
        });
    }

    /**
     * 当前记录的步骤和提交内容
     */
    private void getLogInfo() {
        MemberData.MemberBean member = Function.getMemberData(this);
        if (member == null || member.getToken() == null) {
            Jump.login(this);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", member.getUid());
        // Asks for the detail of the record at index current.
        params.put("task_log_id", logsData.get(current).getTask_log_id());
        NetUtils.post("http://api.service.example/api/task/logInfo", Function.setTaskSign(params), new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {}

            @Override
            public void onSuccess(String response) {
                JSONObject result = JSON.parseObject(response);
                if (result != null && result.getIntValue("code") == 200) {
                    TaskLogsData.LogsBean log = result.getObject("data", TaskLogsData.LogsBean.class);
                    if (log != null) {
                        // The same data object is parsed twice: once as a record for the submitter
                        // and deadline, and once as a task for the adapter's header and steps.
                        setView(log, result.getObject("data", TaskListData.ListBean.class));
                    }
                } else if (result != null) {
                    NetError.showError(ExamineViewActivity.this, result.getIntValue("code"), result.getString("msg"));
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(ExamineViewActivity.this, code);
            }
        });
    }

    // task：同一记录读作任务（含类型、审核时限、名额）
    private void setView(TaskLogsData.LogsBean log, TaskListData.ListBean task) {
        logData = log;
        // Each record gets a new adapter, so nothing bound for the previous record is reused.
        taskRecycle.setAdapter(new TaskViewAdapter(this, task, "examine"));

        String text = "提交用户: UID" + log.getU_uid();
        if (!TextUtils.isEmpty(log.getExt_time())) {
            text += "\n请在 " + log.getExt_time() + " 前审核";
        }
        // The position counter appears only when there is more than one record, e.g. the second of
        // five reads "（2/5）".
        if (logsData.size() > 1) {
            text += "（" + (current + 1) + "/" + logsData.size() + "）";
        }
        logInfo.setText(text);
        // Any non-null readonly extra hides the verdict buttons; TaskLogsActivity sets it for
        // records that are already finished.
        auditBox.setVisibility(getIntent().getStringExtra("readonly") == null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Covers clicks that arrive before the first detail loads or between records.
        if (logData == null) {
            Dialog.toast(this, "提交内容加载中...");
            return;
        }
        int id = v.getId();
        if (id == R.id.auditYes) {
            Dialog.showConfirmDialog(this, "确认审核通过？<br><br>通过后赏金将发放给对方！", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Dialog.hideConfirmDialog();
                    // A pass sends an empty reason and no image.
                    examineAction("pass", "", "");
                }
            });
        } else if (id == R.id.auditNo) {
            showFailureDialog();
        }
    }

    /**
     * 审核失败：填写理由，可附一张图片
     */
    private void showFailureDialog() {
        if (failureDialog == null) {
            failureView = View.inflate(this, R.layout.dialog_task_audit_failed, null);
            TextView negativeButton = failureView.findViewById(R.id.negativeButton);
            TextView positiveButton = failureView.findViewById(R.id.positiveButton);
            final EditText auditReason = failureView.findViewById(R.id.auditReason);
            LinearLayout selectImage = failureView.findViewById(R.id.selectImage);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    failureDialog.dismiss();
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears the previous error before validating again.
                    auditReason.setError(null);
                    String reason = auditReason.getText().toString().trim();
                    // The reason is trimmed first, so a reason made only of whitespace is also
                    // rejected.
                    if (reason.isEmpty()) {
                        auditReason.setError("失败理由不能为空");
                        auditReason.requestFocus();
                    } else {
                        examineAction("fail", reason, imageOss == null ? "" : imageOss);
                    }
                }
            });
            selectImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ExamineViewActivity.this, ImageSelectActivity.class);
                    intent.putExtra("mode", "report");
                    // Request code 0 is the only one onActivityResult handles.
                    startActivityForResult(intent, 0);
                }
            });
            // Not cancelable, so only the cancel button or a successful verdict closes it.
            failureDialog = new AlertDialog.Builder(this).setView(failureView).setCancelable(false).create();
        }
        // Resets the state on each opening so the reason and image from an earlier attempt do not
        // carry over.
        imageOss = null;
        ((EditText) failureView.findViewById(R.id.auditReason)).setText("");
        failureView.findViewById(R.id.showPic).setVisibility(View.GONE);
        Dialog.dialogShowStyle(this, failureDialog);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result is ignored if the dialog layout was never built.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null && failureView != null) {
            // The new address replaces any earlier choice; the preview prefers the local file and
            // falls back to the uploaded address.
            imageOss = data.getStringExtra("imageOss");
            String imageUrl = data.getStringExtra("imageUrl");
            ImageView showPic = failureView.findViewById(R.id.showPic);
            if (!TextUtils.isEmpty(imageUrl)) {
                showPic.setVisibility(View.VISIBLE);
                ImageTool.setBitmap(this, imageUrl, showPic);
            } else if (!TextUtils.isEmpty(imageOss)) {
                showPic.setVisibility(View.VISIBLE);
                ImageTool.setPicasso(this, imageOss, showPic);
            }
        }
    }

    /**
     * 提交审核结果
     *
     * @param type pass 通过，fail 失败
     */
    private void examineAction(final String type, String reason, String image) {
        MemberData.MemberBean member = Function.getMemberData(this);
        if (member == null || member.getToken() == null) {
            Jump.login(this);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", member.getUid());
        params.put("task_log_id", logData.getTask_log_id());
        params.put("type", type);
        params.put("examine_text", reason);
        params.put("examine_imgs", image);
        NetUtils.post(NetApi.TASK_AUDIT_ACTION, Function.setTaskSign(params), new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {}

            @Override
            public void onSuccess(String response) {
                MsgResult result = JSON.parseObject(response, MsgResult.class);
                if (result.getCode() == 200) {
                    Dialog.toast(ExamineViewActivity.this, type.equals("pass") ? "审核通过" : "已审核为失败");
                    // The dialog is closed after either verdict; dismissing a dialog that is not
                    // showing has no effect.
                    if (failureDialog != null) {
                        failureDialog.dismiss();
                    }
                    // RESULT_OK makes TaskLogsActivity reload its first page when this screen
                    // returns.
                    setResult(RESULT_OK);
                    nextLog();
                } else {
                    NetError.showError(ExamineViewActivity.this, result.getCode(), result.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(ExamineViewActivity.this, code);
            }
        });
    }

    /**
     * 下一条，没有了就关闭
     */
    private void nextLog() {
        // With 3 records, the verdict on index 2 moves current to 3, which is not less than 3, so
        // the screen finishes.
        current++;
        if (current < logsData.size()) {
            // Cleared so the verdict buttons stay blocked until the next record's detail arrives.
            logData = null;
            getLogInfo();
        } else {
            Dialog.toast(this, "审核完成");
            finish();
        }
    }
}
