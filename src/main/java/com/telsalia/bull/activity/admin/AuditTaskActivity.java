/*
 * Shows pending tasks page by page to a holder of the admin token and lets the admin open, pass or
 * reject each one. getAuditData posts the page and hands the parsed list to setAdapter, which
 * replaces or extends auditData, the list that the inner AuditAdapter reads directly. Each row's
 * buttons lead to openTask, showPassDialog or showFailDialog, and both dialogs end in examine. On
 * success examine removes the task from auditData without a reload. Without an admin token no list
 * request is made, and admin login opens instead.
 */
package com.telsalia.bull.activity.admin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.taskdisplay.TaskViewActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetApi;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.base.Tools;
import com.telsalia.bull.bean.CommonBean;
import com.telsalia.bull.bean.MsgResult;
import com.telsalia.bull.data.CommonData;
import com.telsalia.bull.union.TaskListData;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 任务审核（管理）：待审核的新发布任务，逐个通过或拒绝
 * 列表 admin/api.task/page，审核 admin/api.task/examine
 * */
public class AuditTaskActivity extends AppCompatActivity {

    /**
     * Both endpoint paths are joined to NetApi.HOST when the class is loaded.
     */
    private static final String AUDIT_LIST = NetApi.HOST + "admin/api.task/page";
    private static final String AUDIT_EXAMINE = NetApi.HOST + "admin/api.task/examine";

    private SwipeRefreshView swipeRefresh;
    private ListView auditList;
    private AuditAdapter auditAdapter;
    /**
     * AuditAdapter reads this field directly, so it may be replaced as long as
     * notifyDataSetChanged follows.
     */
    private List<TaskListData.ListBean> auditData = new ArrayList<>();
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit_task);
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.appStyleColor)
                .navigationBarColor(R.color.whiteColor)
                .init();

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setStyle("white", "");
        toolbar.setTitle("任务审核");

        auditList = findViewById(R.id.auditList);
        auditAdapter = new AuditAdapter(this);
        auditList.setAdapter(auditAdapter);
        auditList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openTask(position);
            }
        });

        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getAuditData();
            }

            @Override
            public void onLoadMore() {
                page++;
                getAuditData();
            }
        });
        getAuditData();
    }

    /**
     * 待审核任务（第 page 页）
     */
    private void getAuditData() {
        // Every list request, including refresh and load-more, is skipped without a token, and
        // admin login opens instead; the list then stays as it was.
        if (NetUtils.getAdminToken() == null) {
            Jump.adminLogin(this);
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        NetUtils.post(AUDIT_LIST, map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int error) {
                setAdapter(null);
                NetError.showError(AuditTaskActivity.this, error);
            }

            @Override
            public void onSuccess(String response) {
                TaskListData result = JSON.parseObject(response, TaskListData.class);
                // code is an int, so a missing code reads as 0 and takes the error branch.
                if (result != null && result.getCode() == 200) {
                    setAdapter(result.getData());
                } else {
                    setAdapter(null);
                    NetError.showError(AuditTaskActivity.this, result == null ? 0 : result.getCode(),
                            result == null ? null : result.getMsg());
                }
            }
        });
    }

    /**
     * Page 1 replaces the tasks and clears the end-of-list state; a later page is appended, or,
     * when it is empty, marks the end and steps page back. For example, an empty page 2 resets
     * page to 1, so the next load-more asks for page 2 again.
     */
    private void setAdapter(List<TaskListData.ListBean> data) {
        if (page == 1) {
            swipeRefresh.setRefreshing(false);
            // A null list becomes an empty one, so auditData is never null for the adapter or the
            // size checks.
            auditData = data == null ? new ArrayList<TaskListData.ListBean>() : data;
            swipeRefresh.setLoadEnd(false);
        } else {
            swipeRefresh.setLoading(false);
            if (data == null || data.size() == 0) {
                swipeRefresh.setLoadEnd();
                page--;
            } else {
                auditData.addAll(data);
            }
        }
        // The adapter reads auditData itself, so a notify is enough even after the field was
        // reassigned.
        auditAdapter.notifyDataSetChanged();
        swipeRefresh.setEmpty(auditData.size() == 0);
    }

    // 查看任务详情
    private void openTask(int position) {
        // A position outside auditData opens nothing.
        if (position < 0 || position >= auditData.size()) return;
        Intent intent = new Intent(this, TaskViewActivity.class);
        // The task is passed to the detail screen as a JSON string under the taskJson extra.
        intent.putExtra("taskJson", JSON.toJSONString(auditData.get(position)));
        startActivity(intent);
    }

    // 通过：确认后提交
    private void showPassDialog(final TaskListData.ListBean task) {
        Dialog.showConfirmDialog(this, "确认审核通过任务 ID:" + task.getTask_id() + "？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog.hideConfirmDialog();
                // Pass sends an empty reason and no dialog, because the confirm dialog is already
                // closed at this point.
                examine(task, "pass", "", null);
            }
        });
    }

    // 拒绝：填写（或从审核理由中选择）原因后提交
    private void showFailDialog(final TaskListData.ListBean task) {
        // The dialog layout is inflated without a parent and used as the whole view of the
        // AlertDialog.
        View view = View.inflate(this, R.layout.dialog_task_audit_reason, null);
        TextView dialogTitle = view.findViewById(R.id.dialogTitle);
        ListView reasonList = view.findViewById(R.id.reasonList);
        final EditText auditReason = view.findViewById(R.id.auditReason);
        dialogTitle.setText("拒绝任务");
        auditReason.setHint("输入拒绝原因，提醒会员遵守发布规则。");

        // Preset reasons come from the locally stored common data; null entries and entries
        // without a reason are skipped.
        CommonData.DataBean commonData = Tools.getCommonData(this);
        final List<String> reasons = new ArrayList<>();
        if (commonData != null && commonData.getRuleAudit() != null) {
            for (CommonBean bean : commonData.getRuleAudit()) {
                if (bean != null && bean.getReason() != null) reasons.add(bean.getReason());
            }
        }
        if (reasons.size() > 0) {
            reasonList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, reasons));
            reasonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Picking a preset replaces the typed text and moves the cursor to its end, so
                    // it can be edited further.
                    auditReason.setText(reasons.get(position));
                    auditReason.setSelection(reasons.get(position).length());
                }
            });
        } else {
            // With no presets the list is hidden and only free text can be entered.
            reasonList.setVisibility(View.GONE);
        }

        // Not cancelable, so only the two buttons close it.
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();
        view.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                auditReason.setError(null);
                String reason = auditReason.getText().toString().trim();
                if (reason.isEmpty()) {
                    auditReason.setError("原因不能为空");
                    auditReason.requestFocus();
                } else {
                    // The dialog stays open until examine succeeds and dismisses it, so after a
                    // failed request the typed reason is still there for another try.
                    examine(task, "fail", reason, dialog);
                }
            }
        });
        dialog.show();
    }

    /**
     * 提交审核结果：type 为 pass / fail，fail 带 reason；成功后从列表移除
     */
    private void examine(final TaskListData.ListBean task, String type, String reason, final AlertDialog dialog) {
        Map<String, String> map = new HashMap<>();
        map.put("task_id", task.getTask_id());
        map.put("type", type);
        // reason is always sent, as an empty string for pass.
        map.put("reason", reason);
        NetUtils.post(AUDIT_EXAMINE, map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int error) {
                NetError.showError(AuditTaskActivity.this, error);
            }

            @Override
            public void onSuccess(String response) {
                MsgResult result = JSON.parseObject(response, MsgResult.class);
                if (result != null && result.getCode() != null && result.getCode() == 200) {
                    Dialog.toast(AuditTaskActivity.this, TextUtils.isEmpty(result.getMsg()) ? "操作成功" : result.getMsg());
                    if (dialog != null) dialog.dismiss();
                    // Removes the very task object of the row. Nothing is reloaded, so the empty
                    // view is updated here by hand.
                    auditData.remove(task);
                    auditAdapter.notifyDataSetChanged();
                    swipeRefresh.setEmpty(auditData.size() == 0);
                } else {
                    NetError.showError(AuditTaskActivity.this,
                            result == null || result.getCode() == null ? 0 : result.getCode(),
                            result == null ? null : result.getMsg());
                }
            }
        });
    }

    /**
     * 待审核任务一行：标题、数量赏金、查看 / 通过 / 拒绝
     */
    private class AuditAdapter extends BaseAdapter {
        private final Context mContext;

        AuditAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return auditData.size();
        }

        @Override
        public Object getItem(int position) {
            return auditData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder {
            private TextView taskTitle;
            private TextView taskNum;
            private TextView taskView;
            private TextView taskPass;
            private TextView taskFail;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder vh;
            if (convertView == null) {
                // Inflated with the parent but not attached, so the row layout's own size settings
                // apply.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_manage_task, parent, false);
                vh = new ViewHolder();
                vh.taskTitle = convertView.findViewById(R.id.taskTitle);
                vh.taskNum = convertView.findViewById(R.id.taskNum);
                // The layout's pause, audit and cancel views serve as the view, pass and reject
                // buttons, and their labels are set again on each bind.
                vh.taskView = convertView.findViewById(R.id.taskPause);
                vh.taskPass = convertView.findViewById(R.id.taskAudit);
                vh.taskFail = convertView.findViewById(R.id.taskCancel);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            final TaskListData.ListBean task = auditData.get(position);
            // For example, task 12 of type name A on platform B with title C shows "ID:12 [A] B"
            // and then "C" on the next line.
            vh.taskTitle.setText("ID:" + task.getTask_id() + " [" + task.getTask_type_name() + "] "
                    + task.getTask_platform_name() + "\n" + task.getTitle());
            vh.taskNum.setText("数量：" + task.getTotal_number() + " 个，赏金：" + task.getReward()
                    + " 元，发布者：" + task.getUid() + "\n时间：" + task.getCreate_time());
            vh.taskView.setText("查看任务");
            // Listeners are set again on each bind, so a recycled row acts on the task now at its
            // position and not on the one it showed before.
            vh.taskView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTask(position);
                }
            });
            vh.taskPass.setText("通过");
            vh.taskPass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPassDialog(task);
                }
            });
            vh.taskFail.setText("拒绝");
            vh.taskFail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFailDialog(task);
                }
            });
            return convertView;
        }
    }
}
