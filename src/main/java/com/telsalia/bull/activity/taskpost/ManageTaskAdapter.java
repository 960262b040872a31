/*
 * Backs a list of the member's published tasks: each row shows the status label, reward and
 * counts, and offers pause or resume, audit or edit, and cancel actions. getView binds a row from
 * taskData and attaches click listeners. These call the network helpers with the member's uid and
 * task id. On a successful reply they update taskData in place and call notifyDataSetChanged, so
 * the list redraws. A single cancel dialog is built lazily and reused: showCancelDialog rebinds it
 * to the chosen row, and cancelAction dismisses it after a successful removal.
 */
package com.telsalia.bull.activity.taskpost;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.taskexamine.ExamineViewActivity;
import com.telsalia.bull.activity.taskexamine.TaskLogsActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MsgResult;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.union.TaskListData;
import com.telsalia.bull.union.ViewListData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManageTaskAdapter extends BaseAdapter {

    /**
     * Starts as an empty list so getCount returns 0 when the constructor gets null. It is
     * replaced, not copied, when a non-null list is supplied.
     */
    private List<TaskListData.ListBean> taskData = new ArrayList<>();
    private final Context mContext;
    private final ManageTaskFragment mFragment;
    /**
     * Created on the first cancel request and kept for later ones; cancelAction dismisses it after
     * a successful removal.
     */
    private AlertDialog cancelDialog;
    /**
     * Content view of cancelDialog; showCancelDialog looks up its title, tips and buttons again on
     * each showing.
     */
    private View cancelView;

    public ManageTaskAdapter(Context context, List<TaskListData.ListBean> taskData, ManageTaskFragment fragment) {
        mContext = context;
        mFragment = fragment;
        if (taskData != null) {
            this.taskData = taskData;
        }
    }

    /**
     * 更新适配器数据
     *
     * @param data 适配器数据
     */
    public void updateAdapter(List<TaskListData.ListBean> data) {
        // A null update empties the current list in place, so a list the caller handed in earlier
        // is emptied too.
        if (data == null) {
            taskData.clear();
        } else {
            this.taskData = data;
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return taskData.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are never fetched through getItem; every listener reads taskData by position
        // directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;

        // Standard holder pattern: a fresh row is inflated and its child views cached in the tag,
        // while a recycled row reuses the cached holder.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manage_task, null);
            holder = new ViewHolder();
            holder.actionBox = view.findViewById(R.id.actionBox);
            holder.taskTitle = view.findViewById(R.id.taskTitle);
            holder.taskReason = view.findViewById(R.id.taskReason);
            holder.taskNum = view.findViewById(R.id.taskNum);
            holder.taskPause = view.findViewById(R.id.taskPause);
            holder.taskAudit = view.findViewById(R.id.taskAudit);
            holder.taskCancel = view.findViewById(R.id.taskCancel);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }


        // Recycled rows may carry visibility from an earlier status, so the reason line is hidden
        // and cancel is shown before the status switch sets them again.
        holder.taskReason.setVisibility(View.GONE);
        holder.taskCancel.setVisibility(View.VISIBLE);

        // Remaining slots are the total (parsed from a string) minus completed ones, clamped at
        // zero. For example, total "10" with 12 completed gives -2, shown as 0.
        int surplus = Integer.parseInt(taskData.get(position).getTotal_number()) - taskData.get(position).getCompleted_number();
        if (surplus < 0) {
            surplus = 0;
        }

        // The shown bounty is the base reward string parsed as a float plus the extra reward, e.g.
        // "1.5" plus 0.5 shows 2.0.
        float reward = Float.parseFloat(taskData.get(position).getReward()) + taskData.get(position).getReward_extend();
        holder.taskNum.setText("赏金: " + reward + " 元 ，剩余: " + surplus + " 个 ，浏览: " + taskData.get(position).getBrowse() + " 次");

        // Status "1" (showing) and "2" (paused) get the pause or resume button and an audit count.
        // "-2" (not passed) shows the rejection reason and "-1" (under review) does not. Both hide
        // pause and turn the audit button into edit. Any other status hides pause and cancel.
        switch (taskData.get(position).getStatus()) {
            case "1":
            case "2":
                holder.taskPause.setVisibility(View.VISIBLE);
                if (taskData.get(position).getStatus().equals("2")) {
                    holder.taskTitle.setText(Html.fromHtml("<font color='#FF3838'>[已暂停] &nbsp</font>" + taskData.get(position).getTask_platform_name()));
                    holder.taskPause.setText("开启任务");
                } else {
                    holder.taskTitle.setText(Html.fromHtml("<font color='#4aa54d'>[展示中] &nbsp</font>" + taskData.get(position).getTask_platform_name()));
                    holder.taskPause.setText("暂停任务");
                }

                // The pending-review count is shown in red inside the audit button label.
                holder.taskAudit.setText(Html.fromHtml("审核<font color='#FF3838'>(" + taskData.get(position).getTotal_examine_number() + ")</font>"));
                break;
            case "-2":
                holder.taskTitle.setText(Html.fromHtml("<font color='#ff5941'>[未通过] &nbsp</font>" + taskData.get(position).getTask_platform_name()));
                holder.taskPause.setVisibility(View.GONE);
                holder.taskAudit.setText("修改任务");
                holder.taskReason.setVisibility(View.VISIBLE);
                holder.taskReason.setText("理由: " + taskData.get(position).getExamine());
                break;
            case "-1":
                holder.taskTitle.setText(Html.fromHtml("<font color='#103d52'>[审核中] &nbsp</font>" + taskData.get(position).getTask_platform_name()));
                holder.taskPause.setVisibility(View.GONE);
                holder.taskAudit.setText("修改任务");
                break;
            default:
                holder.taskPause.setVisibility(View.GONE);
                holder.taskCancel.setVisibility(View.GONE);

                // Status "-3" is labelled frozen and shows the examine text in place of the audit
                // action. Every other unmatched status is labelled closed, and the remaining-count
                // part is dropped from the numbers line.
                if (taskData.get(position).getStatus().equals("-3")) {
                    holder.taskTitle.setText(Html.fromHtml("<font color='#ff0000'>[已冻结] &nbsp</font>" + taskData.get(position).getTask_platform_name()));
                    holder.taskAudit.setText(Html.fromHtml("<font color='#ff0000'>" + taskData.get(position).getExamine() + "</font>"));
                } else {
                    holder.taskTitle.setText(Html.fromHtml("<font color='#999999'>[已关闭] &nbsp</font>" + taskData.get(position).getTask_platform_name()));
                    holder.taskAudit.setText("保存数据40天...");
                }

                holder.taskNum.setText("赏金: " + reward + " 元 ，浏览: " + taskData.get(position).getBrowse() + " 次");
                break;
        }

        // The action is chosen from the row's current status when it is clicked, so after a
        // successful toggle the next click sends the opposite type.
        holder.taskPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (taskData.get(position).getStatus().equals("2")) {
                    taskStartAndPause(position, "open");
                } else {
                    taskStartAndPause(position, "stop");
                }
            }
        });

        holder.taskAudit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows under review or rejected open the edit flow. Any other row goes to the task
                // log screen when there are no pending reviews ("0"), and to the review screen
                // otherwise.
                switch (taskData.get(position).getStatus()) {
                    case "-1":
                    case "-2":
                        doEditTaskAction(taskData.get(position).getTask_id());
                        break;
                    default:
                        if (taskData.get(position).getTotal_examine_number().equals("0")) {
                            Intent intent = new Intent(mContext, TaskLogsActivity.class);
                            intent.putExtra("tid", taskData.get(position).getTask_id());
                            intent.putExtra("deposit", taskData.get(position).getSecurity());
                            mContext.startActivity(intent);
                        } else {
                            Intent intent = new Intent(mContext, ExamineViewActivity.class);
                            intent.putExtra("tid", taskData.get(position).getTask_id());
                            mContext.startActivity(intent);
                        }
                        break;
                }
            }
        });

        holder.taskCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The warning text has three cases. With no completions and a positive status ("1"
                // or "2"), it suggests promotion. With completions and a positive deposit, it
                // warns that the deposit enters refund review. In any other case the default
                // irreversible-action message stays.
                String msg = "取消后不可恢复，确认操作?";
                if (taskData.get(position).getCompleted_number() == 0) {
                    if (Integer.parseInt(taskData.get(position).getStatus()) > 0) {
                        msg = "你的任务通过量为：0个<br><br> 建议：置顶推荐，浏览曝光";
                    }
                } else if (taskData.get(position).getSecurity() != null && Float.parseFloat(taskData.get(position).getSecurity()) > 0) {
                    msg = "该任务为担保任务<br><br>取消发布后，将进入退保审核中！";
                }

                // Tasks in progress are the total minus completed minus surplus. For example, 10 -
                // 4 - 6 = 0 allows cancelling, while 10 - 4 - 3 = 3 shows that 3 are in progress
                // and the confirm button opens the task log.
                int closeNum = Integer.parseInt(taskData.get(position).getTotal_number()) - taskData.get(position).getCompleted_number() - taskData.get(position).getSurplus_number();

                if (closeNum <= 0) {
                    Dialog.showConfirmDialog(mContext, msg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog.hideConfirmDialog();
                            showCancelDialog(position);
                        }
                    });
                } else {
                    Dialog.showConfirmDialog(mContext, closeNum + "个任务进行中，暂时不能取消发布！", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog.hideConfirmDialog();
                            Intent intent = new Intent(mContext, TaskLogsActivity.class);
                            intent.putExtra("tid", taskData.get(position).getTask_id());
                            mContext.startActivity(intent);
                        }
                    });
                }
            }
        });

        // In the "select" and "all" modes of the fragment, every child of the action box is
        // removed, so the row shows no action controls.
        if (mFragment != null && mFragment.getMode() != null) {
            if (mFragment.getMode().equals("select") || mFragment.getMode().equals("all")) {
                holder.actionBox.removeAllViews();
            }
        }

        return view;
    }

    /**
     * 修改任务
     */
    private void doEditTaskAction(String taskId) {
        // Without a stored member or token, the login screen opens and no request is sent.
        MemberData.MemberBean memberData = Function.getMemberData(mContext);
        if (memberData == null || memberData.getToken() == null) {
            Jump.login(mContext);
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("uid", memberData.getUid());
        map.put("task_id", taskId);

        // The signed request fetches the task's full data. A 200 reply passes it as JSON to the
        // edit screen, and any other code is shown as an error.
        NetUtils.post("http://api.taskhub.example/api/task/center", Function.setTaskSign(map), new NetUtils.onDisposeListener() {
            @Override
            public void onSuccess(String response) {
                ViewListData result = JSON.parseObject(response, ViewListData.class);
                if (result.getCode() == 200) {
                    Intent intent = new Intent(mContext, EditTaskBaseActivity.class);
                    intent.putExtra("taskDataJson", JSON.toJSONString(result.getData()));
                    // The fragment, not the context, starts the edit screen, so request code 101
                    // returns to the fragment's result handler.
                    mFragment.startActivityForResult(intent, 101);
                } else {
                    NetError.showError(mContext, result.getCode(), result.getMsg());
                }
            }

            @Override
            public void onFailure(int error) {
                NetError.showError(mContext, error);
            }

            @Override
            public void onBefore(String MD5) {

            }
        });

    }

    /**
     * 显示取消弹出框
     */
    private void showCancelDialog(final int position) {
        // The dialog view and the negative button's dismiss listener are set up only once, and
        // later calls reuse them.
        if (cancelDialog == null) {
            cancelView = View.inflate(mContext, R.layout.dialog_task_manage, null);
            cancelView.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelDialog.dismiss();
                }
            });

            cancelDialog = new AlertDialog.Builder(mContext)
                    .setView(cancelView)
                    .setCancelable(false)
                    .create();
        }

        TextView cancelTitle = cancelView.findViewById(R.id.dialogTitle);
        TextView auditTips = cancelView.findViewById(R.id.auditTips);
        EditText auditReason = cancelView.findViewById(R.id.auditReason);
        // The reason input in the shared dialog layout is hidden because cancelling needs no text.
        auditReason.setVisibility(View.GONE);
        // The title warns that the deposit awaits review only when the security string parses
        // above zero. A null security takes the plain title.
        if (taskData.get(position).getSecurity() != null && Float.parseFloat(taskData.get(position).getSecurity()) > 0) {
            cancelTitle.setText("取消发布 [ 保证金需等待审核 ] ");
        } else {
            cancelTitle.setText("取消发布");
        }
        // The refund count shown is the row's surplus number.
        auditTips.setText("返款数量：" + taskData.get(position).getSurplus_number() + " 个");

        TextView confirm = cancelView.findViewById(R.id.positiveButton);
        // The positive listener is replaced on every showing so that it acts on the position
        // chosen this time, not on the one from when the dialog was built.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAction(position);
            }
        });

        Dialog.dialogShowStyle(mContext, cancelDialog);
    }

    /**
     * 提交取消发布任务
     */
    private void cancelAction(final int position) {
        // Without a stored member or token, the login screen opens and nothing is removed.
        MemberData.MemberBean memberData = Function.getMemberData(mContext);
        if (memberData == null || memberData.getToken() == null) {
            Jump.login(mContext);
            return;
        }

        Map<String, String> map = new HashMap<>();
        // The row object is captured before the request, and on success it is removed by identity
        // rather than by index.
        final TaskListData.ListBean item = taskData.get(position);
        map.put("task_id", item.getTask_id());
        map.put("uid", memberData.getUid());

        // After a 200 reply the task leaves the local list, the list redraws and the shared dialog
        // closes. Any other code leaves the list unchanged and shows the error.
        NetUtils.post("http://task.helpdesk.example/member/union/taskRemove", Function.setTaskSign(map), new NetUtils.onDisposeListener() {
            @Override
            public void onSuccess(String response) {
                MsgResult result = JSON.parseObject(response, MsgResult.class);
                if (result.getCode() == 200) {
                    Dialog.toast(mContext, result.getMsg());
                    taskData.remove(item);
                    notifyDataSetChanged();
                    if (cancelDialog != null) {
                        cancelDialog.dismiss();
                    }
                } else {
                    NetError.showError(mContext, result.getCode(), result.getMsg());
                }
            }

            @Override
            public void onFailure(int error) {
                NetError.showError(mContext, error);
            }

            @Override
            public void onBefore(String MD5) {

            }
        });

    }

    /**
     * 开启或暂停任务
     */
    private void taskStartAndPause(final int position, final String type) {
        // Without a stored member or token, the login screen opens and the status is left
        // unchanged.
        MemberData.MemberBean memberData = Function.getMemberData(mContext);
        if (memberData == null || memberData.getToken() == null) {
            Jump.login(mContext);
            return;
        }
        Map<String, String> map = new HashMap<>();
        // The type is "open" or "stop", as chosen by the pause button listener from the current
        // status.
        map.put("type", type);
        map.put("task_id", taskData.get(position).getTask_id());
        map.put("uid", memberData.getUid());
        NetUtils.post("http://api.taskhub.example/api/task/switch", Function.setTaskSign(map), new NetUtils.onDisposeListener() {
            @Override
            public void onSuccess(String response) {
                MsgResult result = JSON.parseObject(response, MsgResult.class);
                // On success the local status is set to what getView expects: "stop" makes it "2"
                // (paused, button reads resume) and "open" makes it "1" (showing, button reads
                // pause). The redraw then updates the label and button.
                if (result.getCode() == 200) {
                    switch (type) {
                        case "stop":
                            taskData.get(position).setStatus("2");
                            break;
                        case "open":
                            taskData.get(position).setStatus("1");
                            break;
                    }
                    notifyDataSetChanged();
                    Dialog.toast(mContext, result.getMsg());
                } else {
                    NetError.showError(mContext, result.getCode(), result.getMsg());
                }
            }

            @Override
            public void onFailure(int error) {
                NetError.showError(mContext, error);
            }

            @Override
            public void onBefore(String MD5) {

            }
        });
    }

    /**
     * Caches a row's child views so that recycled rows skip the findViewById lookups in getView.
     */
    private static class ViewHolder {
        private TextView taskTitle;
        private TextView taskReason;
        private TextView taskNum;
        private TextView taskPause;
        private TextView taskAudit;
        private TextView taskCancel;
        /**
         * Container whose children are removed in the select and all modes of the fragment.
         */
        private LinearLayout actionBox;
    }
}
