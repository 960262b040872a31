/*
 * Loads one task-acceptance record by logID, shows its steps through TaskViewAdapter and posts the
 * collected proof for review. onCreate reads the extras and calls getLogData, which needs a
 * logged-in member. getLogData fetches the record and passes the same data object, parsed once as
 * a log record and once as a task, to setView. Image picking goes through onSelectImage and
 * onActivityResult, with selectStep carrying the step index across that round trip. submitAction
 * checks every step, then posts the whole step list as JSON; the submit button is shown only when
 * the record's status is "1".
 */
package com.telsalia.bull.activity.taskdisplay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.app.ImageSelectActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MsgResult;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.union.TaskListData;
import com.telsalia.bull.union.TaskLogsData;
import com.telsalia.bull.union.TaskStepData;
import com.telsalia.bull.view.CommonToolbar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提交任务：显示任务步骤，上传截图、填写信息后提交审核。
 * extras：logID 接单记录ID（必需），pid 任务红包ID（可选）。
 */
public class TaskSubmitActivity extends AppCompatActivity implements View.OnClickListener, TaskViewAdapter.OnCollectListener {

    /**
     * Required: when it is null, onCreate stops before any request and the screen stays empty.
     */
    private String logID;
    /**
     * Only affects the tip text in setView.
     */
    private String packetID;
    /**
     * Null until a successful response; the toolbar menu checks it before opening task details.
     */
    private TaskLogsData.LogsBean logData;
    private TaskViewAdapter taskViewAdapter;

    private RecyclerView taskRecycle;
    private TextView logTips;
    private TextView btnSubmit;

    /**
     * Set before the picker starts and read when its result returns; -1 until the first pick.
     */
    private int selectStep = -1; // 正在上传截图的步骤

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_submit);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("提交任务");
        toolbar.setMenuText("任务详情");
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int position) {
                if (logData != null) {
                    Jump.taskView(TaskSubmitActivity.this, logData.getTask_id());
                } else {
                    Toast.makeText(TaskSubmitActivity.this, "任务数据加载中...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        logTips = findViewById(R.id.logTips);
        taskRecycle = findViewById(R.id.taskRecycle);
        taskRecycle.setLayoutManager(new LinearLayoutManager(this));
        btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        // Hidden until setView decides whether this record can be submitted.
        btnSubmit.setVisibility(View.GONE);

        logID = getIntent().getStringExtra("logID");
        packetID = getIntent().getStringExtra("pid");
        if (logID == null) {
            Dialog.toast(this, "任务ID传递丢失，请返回重试！");
            return;
        }
        getLogData();
    }

    /**
     * 获取接单记录（含任务步骤和已提交内容）
     */
    private void getLogData() {
        MemberData.MemberBean member = Function.getMemberData(this);
        // Without a member or token, the user is sent to login and no request is made.
        if (member == null || member.getToken() == null) {
            Jump.login(this);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", member.getUid());
        params.put("task_log_id", logID);
        // The parameters are signed by Function.setTaskSign before posting.
        NetUtils.post("http://api.service.example/api/task/logInfo", Function.setTaskSign(params), new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {}

            @Override
            public void onSuccess(String response) {
                JSONObject result = JSON.parseObject(response);
                // Code 200 means success; another code shows the server message, and an unparsable
                // response shows nothing.
                if (result != null && result.getIntValue("code") == 200) {
                    logData = result.getObject("data", TaskLogsData.LogsBean.class);
                    if (logData != null) {
                        // The same data object is read again as a task, for the step list and the
                        // task fields the adapter needs.
                        setView(result.getObject("data", TaskListData.ListBean.class));
                    } else {
                        Dialog.toast(TaskSubmitActivity.this, "接单记录不存在！");
                    }
                } else if (result != null) {
                    NetError.showError(TaskSubmitActivity.this, result.getIntValue("code"), result.getString("msg"));
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(TaskSubmitActivity.this, code);
            }
        });
    }

    /**
     * 显示步骤：待提交（状态 1）时可上传和填写，其它状态只读；task 为同一记录读作任务（含类型、审核时限、名额）
     */
    private void setView(TaskListData.ListBean task) {
        // Only status "1" can be edited and submitted; every other status opens the adapter in
        // read-only "examine" mode.
        boolean canSubmit = "1".equals(logData.getStatus());

        taskViewAdapter = new TaskViewAdapter(this, task, canSubmit ? "submit" : "examine");
        taskViewAdapter.setOnCollectListener(this);
        taskRecycle.setAdapter(taskViewAdapter);

        StringBuilder tips = new StringBuilder();
        // Example: status "1", refer_hour 24 and a rejection text give the rejection line followed
        // by the 24-hour instruction.
        if (!TextUtils.isEmpty(logData.getExamine_text())) {
            tips.append("审核未通过：").append(logData.getExamine_text()).append("\n");
        }
        if (canSubmit) {
            tips.append("请在 ").append(logData.getRefer_hour()).append(" 小时内按步骤完成并提交");
        } else if (!TextUtils.isEmpty(logData.getExt_time())) {
            tips.append("已提交，将在 ").append(logData.getExt_time()).append(" 前审核");
        } else {
            tips.append("该任务当前不能提交");
        }
        if (packetID != null) {
            tips.append("\n本任务带有红包，审核通过后可在“已通过”中领取");
        }
        logTips.setText(tips.toString());
        btnSubmit.setVisibility(canSubmit ? View.VISIBLE : View.GONE);
    }

    /**
     * Called by the adapter when a screenshot step asks for an image.
     */
    @Override
    public void onSelectImage(int stepIndex) {
        selectStep = stepIndex;
        Intent intent = new Intent(this, ImageSelectActivity.class);
        intent.putExtra("mode", "bull");
        intent.putExtra("step", stepIndex);
        // Request code 0 is what onActivityResult checks for.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled picks, missing data, and results that arrive before the adapter
        // exists.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null && taskViewAdapter != null) {
            String imageOss = data.getStringExtra("imageOss");
            String imageUrl = data.getStringExtra("imageUrl");
            // The stored image path imageOss is required; imageUrl is passed on even if empty.
            if (TextUtils.isEmpty(imageOss)) {
                Dialog.toast(this, "图片上传失败，请重新选择！");
            } else {
                taskViewAdapter.setCollectImage(selectStep, imageUrl, imageOss);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSubmit) {
            submitAction();
        }
    }

    /**
     * 检查并提交：每个收集截图步骤需有图片，每个收集信息步骤需有内容
     */
    private void submitAction() {
        // The adapter is null until the record has loaded, so tapping submit earlier does nothing.
        if (taskViewAdapter == null) {
            return;
        }
        List<TaskStepData> steps = taskViewAdapter.getStepList();
        // The first step that fails is reported by its 1-based number: the step at index 2 is
        // reported as step 3.
        for (int i = 0; i < steps.size(); i++) {
            TaskStepData step = steps.get(i);
            if ("collectPic".equals(step.getStep_type()) && TextUtils.isEmpty(step.getCollectPic())) {
                Dialog.toast(this, "请上传第" + (i + 1) + "步的截图！");
                return;
            }
            if ("collectInfo".equals(step.getStep_type()) && TextUtils.isEmpty(step.getCollectInfo())) {
                Dialog.toast(this, "请填写第" + (i + 1) + "步的信息！");
                return;
            }
        }

        // The login is checked again at submit time, since the session may have changed while the
        // user worked through the steps.
        MemberData.MemberBean member = Function.getMemberData(this);
        if (member == null || member.getToken() == null) {
            Jump.login(this);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", member.getUid());
        params.put("task_log_id", logID);
        // The whole step list is serialized, including the pictures and text the user filled in.
        params.put("proof", JSON.toJSONString(steps));
        NetUtils.post("http://api.service.example/api/task/submit", Function.setTaskSign(params), new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
                // The button is disabled while the request runs and is re-enabled on both failure
                // paths.
                btnSubmit.setEnabled(false);
                btnSubmit.setText("提交中...");
            }

            @Override
            public void onSuccess(String response) {
                MsgResult result = JSON.parseObject(response, MsgResult.class);
                if (result.getCode() == 200) {
                    Dialog.toast(TaskSubmitActivity.this, "提交成功，请等待审核！");
                    // Tells the calling screen the submission went through before this screen
                    // closes.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    btnSubmit.setEnabled(true);
                    btnSubmit.setText("提交任务");
                    NetError.showError(TaskSubmitActivity.this, result.getCode(), result.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                btnSubmit.setEnabled(true);
                btnSubmit.setText("提交任务");
                NetError.showError(TaskSubmitActivity.this, code);
            }
        });
    }
}
