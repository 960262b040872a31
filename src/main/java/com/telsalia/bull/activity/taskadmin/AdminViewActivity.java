/*
 * Shows one task or task submission to an administrator and sends the administrator's decision to
 * the server. onCreate reads the openType extra. For "audit" it loads the task through
 * getTaskData; for any other value it loads a submission through getTaskSubmitData. Both loaders
 * store the parsed TaskRewardData in taskData and pass it to AdminViewAdapter through setAdapter.
 * Clicks go through onClick, which opens the pass dialog, a confirm dialog, or AdminFastActivity
 * (which returns a rejection reason to onActivityResult); each decision request that succeeds sets
 * refresh and calls finish, which turns refresh into the result returned to the caller.
 */
package com.telsalia.bull.activity.taskadmin;

import com.telsalia.bull.activity.admin.AdminReportActivity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telsalia.bull.R;
import com.telsalia.bull.activity.taskmanage.TaskAuditActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MessageEntity;
import com.telsalia.bull.data.TaskRewardData;
import com.telsalia.bull.union.TaskStepData;
import com.telsalia.bull.data.UserProfileData;
import com.telsalia.bull.view.CommonToolbar;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

/**
 * The activity is its own click listener, so the four action buttons and the auditView area all go
 * through the one onClick method below, which checks permission first.
 */
public class AdminViewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Launch extra: "audit", "report" or any other value. It decides which loader runs and which
     * buttons show, and whether a rejection is sent as "fail" or as "close".
     */
    private String openType;
    /**
     * Set only after a decision request succeeds, to "pass", "fail", "close", "3", "2" or "4";
     * finish reads it, and while it is null finish sets no result.
     */
    private String refresh;
    /**
     * Last parsed server response; null until a load parses, and onClick uses that null state to
     * allow only the reject button.
     */
    private TaskRewardData taskData;
    private AdminViewAdapter mTaskViewAdapter;
    /**
     * Built on the first pass click and reused afterwards, so its inputs keep whatever the admin
     * typed or what taskData held when it was first built.
     */
    private AlertDialog auditSuccessDialog;
    private Button auditYes, auditNo;
    /**
     * Created on first use and shared by all confirm types; confirmView is kept so each showing
     * can rewire the positive button and change the text.
     */
    private AlertDialog confirmDialog;
    private View confirmView;
    /**
     * Read once in onCreate; a group id of "1" is the only value that shows the action box, and
     * onClick checks it again on every click.
     */
    private UserProfileData userProfileData;
    private String error = "no";// 解析失败时改为 "yes" 并重新请求一次

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_view);

        CommonToolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setStyle("white", "");
        mToolbar.setTitle("审核详情");

        auditYes = findViewById(R.id.auditYes);
        auditNo = findViewById(R.id.auditNo);
        auditYes.setOnClickListener(this);
        auditNo.setOnClickListener(this);

        Button invalidReport = findViewById(R.id.invalidReport);
        Button businessWin = findViewById(R.id.businessWin);
        invalidReport.setOnClickListener(this);
        businessWin.setOnClickListener(this);

        LinearLayout actionBox = findViewById(R.id.actionBox);

        userProfileData = ((MyApplication) getApplication()).getUserProfile();

        // A missing openType stops setup here, so the list gets no scroll listener or layout
        // manager, no data is loaded and the action box keeps its layout state.
        openType = getIntent().getStringExtra("openType");
        if (openType == null) {
            Toast.makeText(this, "打开方式不正确！", Toast.LENGTH_SHORT).show();
            return;
        }

        // 根据滚动距离调整工具栏背景透明度
        int toolBarPositionY = (int) getResources().getDimension(R.dimen.actionBarSize);

        taskRecycle = findViewById(R.id.taskRecycle);
        taskRecycle.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Kept per listener because onScrolled reports only the change since the previous
            // call, not the absolute position.
            private int totalDy = 0;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalDy = totalDy + dy;//这里对dy进行叠加处理
                // Below the bar height the toolbar is clear; across the next 510 pixels alpha
                // grows at half the distance, e.g. with a 150 px bar a total of 350 gives
                // (350-150)/2 = 100, and at 660 it reaches 255, past which the opaque branch holds
                // it. mutate() gives this toolbar its own drawable state, so the alpha change does
                // not spread to other views sharing that background.
                if (totalDy < toolBarPositionY) {
                    mToolbar.getBackground().mutate().setAlpha(0);
                } else if (totalDy > (toolBarPositionY + 510)) {
                    mToolbar.getBackground().mutate().setAlpha(255);
                } else {
                    mToolbar.getBackground().mutate().setAlpha((totalDy - toolBarPositionY) / 2);
                }
            }
        });

        // A one-column grid lays the adapter rows out as a vertical list.
        taskRecycle.setLayoutManager(new GridLayoutManager(this, 1));

        // Audit mode shows the action box without the report-only invalid and merchant-win
        // buttons, and loads the task itself by its tid.
        if (openType.equals("audit")) {
            if (userProfileData != null && userProfileData.getVariables().getGroupid().equals("1")) {
                actionBox.setVisibility(View.VISIBLE);
                invalidReport.setVisibility(View.GONE);
                businessWin.setVisibility(View.GONE);
                getTaskData();
            } else {
                actionBox.setVisibility(View.GONE);
                Toast.makeText(this, "没有管理权限！", Toast.LENGTH_SHORT).show();
            }
        } else if (openType.equals("report")) {

            // In report mode the merchant's reason, when passed, is shown once as a long centred
            // toast before anything loads.
            String reason = getIntent().getStringExtra("reason");
            if (reason != null) {
                Toast toast = Toast.makeText(this, "<<商家审核理由>>\n" + reason, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            // For reports the same two buttons are relabelled: auditNo takes the task down and
            // auditYes rules for the member, while invalidReport and businessWin stay visible.
            if (userProfileData != null && userProfileData.getVariables().getGroupid().equals("1")) {
                actionBox.setVisibility(View.VISIBLE);
                auditNo.setText("下架任务");
                auditYes.setText("会员胜诉");
                getTaskSubmitData();
            } else {
                actionBox.setVisibility(View.GONE);
                Toast.makeText(this, "没有管理权限！", Toast.LENGTH_SHORT).show();
            }

            // This listener is set in report mode regardless of group; onClick's own permission
            // check still guards it.
            findViewById(R.id.auditView).setOnClickListener(this);
        } else {
            // Any other openType is read-only: the action box is hidden and the submission loads
            // without a group check.
            actionBox.setVisibility(View.GONE);
            getTaskSubmitData();
        }
    }

    private RecyclerView taskRecycle;

    /**
     * Fetches the task by the tid extra with a GET; a parsed task goes to the adapter, and a parse
     * failure hides the pass button so the admin can only reject.
     */
    private void getTaskData() {
        String tid = getIntent().getStringExtra("tid");

        if (tid != null) {
            Request request = new Request.Builder()
                    .url("http://service.example/plugin.php?id=yz_task:index&ac=view&mobile=2&tid=" + tid)
                    .build();
            NetUtils.onRequest(request, new NetUtils.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(AdminViewActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Call call, String result) throws IOException {
                    try {
                        taskData = com.alibaba.fastjson.JSON.parseObject(result, TaskRewardData.class);
                        // A response without a tid counts as not found, so no adapter is set and
                        // taskData stays non-null but unusable for actions.
                        if (taskData.getTid() != null) {
                            setAdapter();
                        } else {
                            Toast.makeText(AdminViewActivity.this, "任务查询不存在！", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        auditYes.setVisibility(View.GONE);
                        Toast.makeText(AdminViewActivity.this, "特殊符号导致显示不全，请直接打回！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(this, "任务ID为空!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads one submission identified by both the tid and lid extras with a POST; if either extra
     * is missing nothing is sent.
     */
    private void getTaskSubmitData() {

        String tid = getIntent().getStringExtra("tid");
        Log.d("tag", "getTaskSubmitData: tid" + tid);
        if (tid == null) {
            Toast.makeText(this, "任务ID为空!", Toast.LENGTH_SHORT).show();
            return;
        }

        String lid = getIntent().getStringExtra("lid");
        Log.d("tag", "getTaskSubmitData: lid" + lid);
        if (lid == null) {
            Toast.makeText(this, "任务记录ID为空!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The error field goes to the server as is: "no" on the first request and "yes" on the
        // single retry after a parse failure.
        FormBody body = new FormBody.Builder()
                .add("error", error)
                .add("tid", tid)
                .add("lid", lid)
                .build();
        Request request = new Request.Builder()
                .url("http://service.example/plugin.php?id=yz_task:manage&ac=auditView&mobile=2")
                .post(body)
                .build();
        NetUtils.onRequest(request, new NetUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(AdminViewActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String result) throws IOException {

                try {
                    taskData = com.alibaba.fastjson.JSON.parseObject(result, TaskRewardData.class);


                    // On the retry each step title, and the collected info when present, is passed
                    // through URLDecoder with GBK before display, and a centred warning about
                    // traditional characters or special symbols is shown.
                    if (error.equals("yes")) {
                        List<TaskStepData> taskStepData = taskData.getStep();
                        if (taskStepData != null && taskStepData.size() > 0) {
                            for (int i = 0; i < taskStepData.size(); i++) {
                                taskData.getStep().get(i).setTitle(URLDecoder.decode(taskStepData.get(i).getTitle(), "GBK"));
                                if (taskStepData.get(i).getCollectInfo() != null) {
                                    taskData.getStep().get(i).setCollectInfo(URLDecoder.decode(taskStepData.get(i).getCollectInfo(), "GBK"));
                                }
                            }
                        }

                        Toast toast = Toast.makeText(AdminViewActivity.this, "请勿提交繁体字，特殊符号等！", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                    if (taskData.getTid() != null) {
                        // The take-down label follows the service field: "1" shows it is already
                        // taken down, anything else offers take-down; onClick reads the same field
                        // to refuse a second take-down.
                        if (taskData.getService().equals("1")) {
                            auditNo.setText("已经下架");
                        } else {
                            auditNo.setText("下架任务");
                        }
                        setAdapter();
                    } else {
                        Toast.makeText(AdminViewActivity.this, "任务查询不存在！", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // 请求两次
                    if (error.equals("no")) {
                        error = "yes";
                        getTaskSubmitData();
                    }
                }
            }
        });
    }

    /**
     * Creates the adapter on the first load and afterwards hands new data to the same instance, so
     * a retry does not replace the RecyclerView's adapter.
     */
    private void setAdapter() {
        if (mTaskViewAdapter == null) {
            mTaskViewAdapter = new AdminViewAdapter(this, taskData);
            taskRecycle.setAdapter(mTaskViewAdapter);
        } else {
            mTaskViewAdapter.updateRecycler(taskData);
        }
    }

    /**
     * Pass dialog for audit mode: reuses the audit-reason layout with its list hidden and fills
     * the two inputs with the task's class name and type, so the admin can correct them before
     * passing.
     */
    private void showAuditSuccessDialog() {
        if (auditSuccessDialog == null) {

            View jumpView = View.inflate(this, R.layout.dialog_task_audit_reason, null);

            TextView dialogTitle = jumpView.findViewById(R.id.dialogTitle);
            ListView reasonList = jumpView.findViewById(R.id.reasonList);
            EditText classNameInput = jumpView.findViewById(R.id.auditTaskId);
            EditText typeInput = jumpView.findViewById(R.id.auditReason);
            TextView negativeButton = jumpView.findViewById(R.id.negativeButton);
            TextView positiveButton = jumpView.findViewById(R.id.positiveButton);

            dialogTitle.setBackgroundColor(Color.parseColor("#ffffff"));
            dialogTitle.setTextColor(Color.parseColor("#697d91"));
            dialogTitle.setText("确认操作");

            reasonList.setVisibility(View.GONE);
            classNameInput.setVisibility(View.VISIBLE);
            classNameInput.setInputType(InputType.TYPE_CLASS_TEXT);
            classNameInput.setHint("输入正确项目名");
            classNameInput.setText(taskData.getClassName());
            // Places the cursor after the prefilled class name so typing continues from the end.
            classNameInput.setSelection(taskData.getClassName().length());

            typeInput.setHint("输入正确任务类型");
            typeInput.setText(taskData.getType());

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    auditSuccessDialog.dismiss();
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    classNameInput.setError(null);
                    typeInput.setError(null);

                    // Both fields are required; the first empty one gets an error and focus, and
                    // only when both have text is "pass" sent, with the class name passed in the
                    // reason slot.
                    if (classNameInput.getText().toString().isEmpty()) {
                        classNameInput.setError("项目名不能为空");
                        classNameInput.requestFocus();
                    } else if (typeInput.getText().toString().isEmpty()) {
                        typeInput.setError("任务类型不能为空");
                        typeInput.requestFocus();
                    } else {
                        auditAction("pass", classNameInput.getText().toString(), typeInput.getText().toString());
                    }
                }
            });

            // Not cancelable, so it closes only through the negative button or when a successful
            // pass finishes the activity.
            auditSuccessDialog = new AlertDialog.Builder(this)
                    .setView(jumpView)
                    .setCancelable(false)
                    .create();
        }

        auditSuccessDialog.show();
    }

    /**
     * Posts an audit decision as the form fields result, reason and type. For a pass, reason
     * carries the corrected class name and type the task type; fail and close send the text
     * returned by AdminFastActivity with an empty type.
     */
    private void auditAction(String result, String reason, String type) {

        String tid;
        // The tid comes from the loaded task when there is one and otherwise from the launch
        // extra, so a rejection can still be sent when the load failed to parse.
        if (taskData != null) {
            tid = taskData.getTid();
        } else {
            tid = getIntent().getStringExtra("tid");
        }

        FormBody body = new FormBody.Builder()
                .add("result", result)
                .add("reason", reason)
                .add("type", type)
                .build();

        Request request = new Request.Builder()
                .url("http://service.example/plugin.php?id=yz_task:admin&ac=adminAudit&mobile=2&tid=" + tid)
                .post(body)
                .build();
        NetUtils.onRequest(request, new NetUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(AdminViewActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {

                MessageEntity messageEntity = com.alibaba.fastjson.JSON.parseObject(response, MessageEntity.class);
                if (messageEntity != null) {
                    // A "login" messageval sends the user to log in; any other reply is shown as a
                    // centred toast.
                    if (messageEntity.getMessageval().equals("login")) {
                        Jump.login(AdminViewActivity.this);
                    } else {
                        Toast toast = Toast.makeText(AdminViewActivity.this, messageEntity.getMessagestr(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        // Only success records the decision in refresh and closes the screen; a
                        // failure leaves the activity open so the admin can try again.
                        if (messageEntity.getMessageval().equals("success")) {
                            switch (result) {
                                case "pass":
                                    refresh = "pass";
                                    break;
                                case "fail":
                                    refresh = "fail";
                                    break;
                                case "close":
                                    refresh = "close";
                                    break;
                            }
                            finish();
                        }
                    }
                } else {
                    Toast.makeText(AdminViewActivity.this, "返回数据为空！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shows the shared confirm dialog with text for confirmType and wires its positive button to
     * the matching report action.
     */
    private void showConfirmDialog(final String confirmType) {

        if (confirmDialog == null) {
            confirmView = View.inflate(this, R.layout.common_dialog_confirm, null);
            confirmView.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });

            confirmDialog = new AlertDialog.Builder(this)
                    .setView(confirmView)
                    .setCancelable(false)
                    .create();
        }

        // The positive listener is replaced on every call so it captures the current confirmType,
        // while the negative listener set at creation is kept.
        TextView positiveButton = confirmView.findViewById(R.id.positiveButton);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three report types each call one request method; the positive button does
                // not dismiss the dialog, which stays up until a successful request finishes the
                // activity.
                switch (confirmType) {
                    case "TYPE_USER_WIN":
                        userWinAction();
                        break;
                    case "TYPE_INVALID":
                        invalidReportAction();
                        break;
                    case "TYPE_BUSINESS_WIN":
                        businessWinAction();
                        break;
                }
            }
        });
        TextView dialogContent = confirmView.findViewById(R.id.dialogContent);
        switch (confirmType) {
            case "TYPE_YES":
                dialogContent.setText("确认审核通过？");
                break;
            case "TYPE_USER_WIN":
                dialogContent.setText("确认会员胜诉？");
                break;
            case "TYPE_INVALID":
                dialogContent.setText("确认举报无效？");
                break;
            case "TYPE_BUSINESS_WIN":
                dialogContent.setText("确认商家胜诉？");
                break;
        }
        Dialog.dialogShowStyle(this, confirmDialog);
    }

    // 会员胜诉
    private void userWinAction() {
        // Sends auditType TYPE_YES to the audit endpoint, keyed by the submission's lid rather
        // than the task's tid; success sets refresh to "3".
        FormBody body = new FormBody.Builder()
                .add("auditType", "TYPE_YES")
                .build();

        Request request = new Request.Builder()
                .url("http://service.example/plugin.php?id=yz_task:manage&ac=audit&mobile=2&lid=" + taskData.getLid())
                .post(body)
                .build();

        NetUtils.onRequest(request, new NetUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(AdminViewActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String result) throws IOException {
                MessageEntity messageEntity = com.alibaba.fastjson.JSON.parseObject(result, MessageEntity.class);

                if (messageEntity.getMessageval().equals("login")) {
                    Jump.login(AdminViewActivity.this);
                } else {
                    // On success finish is requested first, and the server's message is still
                    // shown as a toast afterwards.
                    if (messageEntity.getMessageval().equals("success")) {
                        refresh = "3";
                        finish();
                    }
                    Toast toast = Toast.makeText(AdminViewActivity.this, messageEntity.getMessagestr(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

    // 商家胜诉
    private void businessWinAction() {
        // A plain GET keyed by lid with no body; success sets refresh to "2".
        Request request = new Request.Builder()
                .url("http://service.example/plugin.php?id=yz_task:admin&ac=win&mobile=2&lid=" + taskData.getLid())
                .build();

        NetUtils.onRequest(request, new NetUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(AdminViewActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String result) throws IOException {

                MessageEntity messageEntity = com.alibaba.fastjson.JSON.parseObject(result, MessageEntity.class);

                if (messageEntity.getMessageval().equals("login")) {
                    Jump.login(AdminViewActivity.this);
                } else {
                    if (messageEntity.getMessageval().equals("success")) {
                        refresh = "2";
                        finish();
                    }
                    Toast toast = Toast.makeText(AdminViewActivity.this, messageEntity.getMessagestr(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

    // 举报无效
    private void invalidReportAction() {
        // A plain GET keyed by lid with no body; success sets refresh to "4".
        Request request = new Request.Builder()
                .url("http://service.example/plugin.php?id=yz_task:admin&ac=invalid&mobile=2&lid=" + taskData.getLid())
                .build();

        NetUtils.onRequest(request, new NetUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(AdminViewActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String result) throws IOException {
                MessageEntity messageEntity = com.alibaba.fastjson.JSON.parseObject(result, MessageEntity.class);

                if (messageEntity.getMessageval().equals("login")) {
                    Jump.login(AdminViewActivity.this);
                } else {
                    if (messageEntity.getMessageval().equals("success")) {
                        refresh = "4";
                        finish();
                    }
                    Toast toast = Toast.makeText(AdminViewActivity.this, messageEntity.getMessagestr(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

    }

    @Override
    public void onClick(View view) {

        // Every click rechecks the group id, because the auditView listener is attached even for
        // users who got the no-permission toast.
        if (userProfileData == null || !userProfileData.getVariables().getGroupid().equals("1")) {
            Toast.makeText(this, "没有管理权限！", Toast.LENGTH_SHORT).show();
            return;
        }

        // Before any response has parsed only the reject button works, so a reason can still be
        // entered and sent by tid through onActivityResult.
        if (taskData == null) {
            if (view.getId() == R.id.auditNo) {
                Intent intent = new Intent(this, AdminFastActivity.class);
                intent.putExtra("type", openType);
                startActivityForResult(intent, 101);
            }
            return;
        }

        // A response that parsed but has no tid blocks every action.
        if (taskData.getTid() == null) {
            Toast.makeText(this, "任务获取失败！", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent;
        switch (view.getId()) {
            // auditYes opens the pass dialog in audit mode and the member-wins confirmation in any
            // other mode.
            case R.id.auditYes:
                if (openType.equals("audit")) {
                    showAuditSuccessDialog();
                } else {
                    showConfirmDialog("TYPE_USER_WIN");
                }
                break;
            case R.id.auditNo:
                // Rejection opens AdminFastActivity under request code 101, except for a report
                // whose task service is already "1".
                if (!openType.equals("report") || !taskData.getService().equals("1")) {
                    intent = new Intent(this, AdminFastActivity.class);
                    intent.putExtra("type", openType);
                    startActivityForResult(intent, 101);
                } else {
                    Toast.makeText(this, "已经下架了", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.invalidReport:
                showConfirmDialog("TYPE_INVALID");
                break;
            case R.id.businessWin:
                showConfirmDialog("TYPE_BUSINESS_WIN");
                break;
            case R.id.auditView:
                if (taskData != null) {
                    // Opens TaskAuditActivity in "only" mode, passing the submission's lid under
                    // the tid key; its result, under request code 0, is not handled below.
                    intent = new Intent(this, TaskAuditActivity.class);
                    intent.putExtra("mode", "only");
                    intent.putExtra("tid", taskData.getLid());
                    startActivityForResult(intent, 0);
                } else {
                    Toast.makeText(this, "数据加载中...", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    // 收集截图的步骤序号（choosePicDialog 记下，选图返回时用）
    private int pickPosition = -1;

    /**
     * AdminViewAdapter 的“上传截图”：打开相册选图，选中后记入该步骤并刷新该行。
     */
    public void choosePicDialog(int position) {
        // The row index is kept in a field because the picker result arrives later in
        // onActivityResult and carries no position of its own.
        pickPosition = position;
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // Request code 102 is the one onActivityResult matches for the picked image.
        startActivityForResult(intent, 102);
    }

    /**
     * AdminViewAdapter 的“填写信息”：把输入的文字记入该步骤。
     */
    public void saveEditText(int position, String text) {
        // Out-of-range positions or data that has not loaded are ignored with no message.
        if (taskData != null && taskData.getStep() != null && position >= 0 && position < taskData.getStep().size()) {
            taskData.getStep().get(position).setCollectInfo(text);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 102：相册选图返回
        if (requestCode == 102 && resultCode == RESULT_OK && data != null && data.getData() != null
                && taskData != null && taskData.getStep() != null && pickPosition >= 0 && pickPosition < taskData.getStep().size()) {
            taskData.getStep().get(pickPosition).setCollectImageUri(data.getData());
            mTaskViewAdapter.updateRecyclerItem(pickPosition, taskData.getStep());
        }
        // Request 101 returns the rejection reason: it is sent as "fail" in audit mode and "close"
        // otherwise, and a cancelled result or missing data sends nothing.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String reason = data.getStringExtra("reason");
                    if (reason != null) {
                        if (openType.equals("audit")) {
                            auditAction("fail", reason, "");
                        } else {
                            auditAction("close", reason, "");
                        }
                    } else {
                        Dialog.toast(this, "审核原因不能为空！");
                    }
                }
            }
        }
    }

    @Override
    public void finish() {
        // Maps refresh to a code and the code to a result: "pass" and "fail" return RESULT_OK with
        // no data, while "close" and the three report decisions return an Intent carrying refresh,
        // e.g. "4" maps to code 3 and the caller receives refresh "4".
        if (refresh != null) {
            // -1 matches no case below, so an unknown refresh leaves the result unset.
            int code = -1;
            switch (refresh) {
                case "pass":
                    code = 0;
                    break;
                case "fail":
                    code = 1;
                    break;
                case "close":
                    code = 2;
                    break;
                case "3":
                    code = 4;
                    break;
                case "2":
                    code = 5;
                    break;
                case "4":
                    code = 3;
                    break;
            }
            switch (code) {
                case 0:
                    setResult(RESULT_OK, null);
                    break;
                case 1:
                    setResult(RESULT_OK, null);
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                    // The Intent is only a carrier for setResult and is not started; the caller
                    // reads its refresh extra.
                    Intent intent3 = new Intent(this, AdminReportActivity.class);
                    intent3.putExtra("refresh", refresh);
                    setResult(RESULT_OK, intent3);
                    break;
            }
        }
        super.finish();
    }

}
