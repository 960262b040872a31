/*
 * Shows task submission records as list rows, one per TaskRewardData entry, and colours each row
 * by its status code with deadline, audit-time and deposit notes. Rows with status "1" show two
 * buttons that share one confirmation dialog, built on first use. Confirming either button
 * re-approves the record over the network through taskAuditAction or opens a report screen. The
 * risk user is read once from the hosting TaskAuditLogActivity at construction, so the Context
 * passed in must be that activity. A successful re-approval changes the row's status to "0" in
 * place and redraws the list, and a deposit mismatch found while binding is flagged to the
 * fragment.
 */
package com.telsalia.bull.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import androidx.appcompat.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.editor.PostReportActivity;
import com.telsalia.bull.activity.shop.UserShopActivity;
import com.telsalia.bull.activity.taskmanage.TaskAuditLogActivity;
import com.telsalia.bull.activity.taskmanage.TaskAuditLogFragment;
import com.telsalia.bull.activity.taskreport.TaskReportActivity;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MessageEntity;
import com.telsalia.bull.data.TaskRewardData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class TaskAuditLogAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts empty so getCount returns 0 when the constructor gets null; a non-null list passed in
     * is kept by reference, so outside changes to it show up on the next redraw.
     */
    private List<TaskRewardData> taskData = new ArrayList<>();
    /**
     * Built on the first showConfirmDialog call and reused afterwards; confirmView keeps its
     * inflated layout so the message text and positive listener can be rewritten on each call.
     */
    private AlertDialog confirmDialog;
    private View confirmView;
    private String riskUser;
    /**
     * Task-level deposit, compared as a string with each approved record's deposit and parsed as
     * an integer when they differ; null or "0" means no deposit note is shown.
     */
    private String deposit;
    private TaskAuditLogFragment mFragment;

    public TaskAuditLogAdapter(Context mContext, TaskAuditLogFragment mFragment, List<TaskRewardData> taskData, String deposit) {
        this.mContext = mContext;
        this.deposit = deposit;
        this.mFragment = mFragment;
        if (taskData != null) this.taskData = taskData;
        // The cast throws ClassCastException unless mContext is a TaskAuditLogActivity, and
        // riskUser is read only here, so a later change in the activity is not seen by this
        // adapter.
        riskUser = ((TaskAuditLogActivity) mContext).getRiskUser();
    }

    /**
     * A null list is ignored and the rows already shown stay as they are.
     */
    public void updateAdapter(List<TaskRewardData> taskRewardLog) {
        if (taskRewardLog != null) {
            this.taskData = taskRewardLog;
            notifyDataSetChanged();
        }
    }


    @Override
    public int getCount() {
        return taskData.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated only when the list has no view to recycle, and its child lookups
        // are cached in a ViewHolder stored as the view's tag.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_task_audit_log, null);
            holder = new ViewHolder();
            holder.userAvatar = view.findViewById(R.id.userAvatar);
            holder.username = view.findViewById(R.id.username);
            holder.auditStatus = view.findViewById(R.id.auditStatus);
            holder.auditTime = view.findViewById(R.id.auditTime);
            holder.taskAudit = view.findViewById(R.id.taskAudit);
            holder.taskReport = view.findViewById(R.id.taskReport);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        //高亮显示风险用户的UID
        if (riskUser != null && riskUser.equals(taskData.get(position).getUid())) {
            holder.username.setTextColor(Color.parseColor("#ff3838"));
        } else {
            holder.username.setTextColor(Color.parseColor("#697d91"));
        }
        holder.username.setText("提交用户: UID" + taskData.get(position).getUid());
        Picasso.with(mContext)
                .load("http://app.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + taskData.get(position).getUid())
                .placeholder(R.drawable.empty_avatar)
                .into(holder.userAvatar);


        // Status is a string code, so a null status would throw NullPointerException here; each
        // case sets both the status text and its colour.
        switch (taskData.get(position).getStatus()){
            case "4"://已报名
                holder.auditStatus.setTextColor(Color.parseColor("#697d91"));
                holder.auditStatus.setText("已经报名");
                // For example, a submit limit of 24 fills the sentence with "24" hours.
                holder.auditTime.setText("将在" + taskData.get(position).getSubmitLimit() + "小时内提交");
                break;
            case "3"://等待审核
                holder.auditStatus.setTextColor(Color.parseColor("#697d91"));
                holder.auditStatus.setText("等待审核");
                holder.auditTime.setText("请在" + taskData.get(position).getAuditLimit() + "小时内审核");
                break;
            case "2"://超时失效
                holder.auditStatus.setTextColor(Color.parseColor("#888888"));
                holder.auditStatus.setText("超时失效");
                holder.auditTime.setText("将在7天后清除记录");
                break;
            case "1"://失败进行
            case "-1"://审核失败
                // Formatted once for both failure codes: status "1" shows it as the time the quota
                // is returned, and status "-1" shows it as the audit time.
                String auditReward = Function.timeFormat("yyyy-MM-dd HH:mm:ss", taskData.get(position).getAuditTime());
                holder.auditStatus.setTextColor(Color.parseColor("#ff7f50"));
                holder.auditTime.setVisibility(View.VISIBLE);
                if (taskData.get(position).getStatus().equals("1")) {
                    holder.auditStatus.setText("失败进行");
                    // A reporter value of "0" means no report is under way, the same test used for
                    // the report button's label below.
                    if (taskData.get(position).getReporter().equals("0")) {
                        holder.auditTime.setText(Html.fromHtml("等待会员操作，重新提交或者放弃任务。<br>" +
                                "若会员无操作，将在24小时后返还名额。<br>" +
                                "<font color='#ff0000'>名额返还时间：" + auditReward + "</font>"));
                    } else {
                        holder.auditTime.setText(Html.fromHtml("等待会员操作，重新提交或者放弃任务。<br>" +
                                "举报进行当中...<br>" +
                                "<font color='#ff0000'>名额返还时间：等待客服评判！</font>"));
                    }

                } else {
                    holder.auditStatus.setText("审核失败");
                    holder.auditTime.setText("审核时间：" + auditReward);
                }
                break;
            case "0"://审核通过
                Log.d("tag", "getView: deposit=" + deposit);
                Log.d("tag", "getView: getDeposit=" + taskData.get(position).getDeposit());
                holder.auditStatus.setTextColor(Color.parseColor("#4aa54d"));
                // Example: with deposit "10", a record deposit of "10" shows the (保10) note, while
                // a record deposit of "4" gives payFor = 10 - 4 = 6 and the (赔6) note; a
                // non-numeric value makes Integer.valueOf throw NumberFormatException.
                if (deposit != null && !deposit.equals("0")) {
                    if (taskData.get(position).getDeposit().equals(deposit)) {
                        holder.auditStatus.setText(Html.fromHtml("<font color='#ff5941'>（保" + deposit + "）</font>审核通过"));
                    } else {
                        // Set each time such a row is bound and never set back to false by this
                        // adapter.
                        mFragment.setHasPayFor(true);
                        int payFor = Integer.valueOf(deposit) - Integer.valueOf(taskData.get(position).getDeposit());
                        holder.auditStatus.setText(Html.fromHtml("<font color='#999999'>（赔" + payFor + "）</font>审核通过"));
                    }
                } else {
                    holder.auditStatus.setText("审核通过");
                }
                holder.auditTime.setVisibility(View.VISIBLE);
                // An audit time of "0" is shown as an automatic pass after the audit deadline ran
                // out instead of being formatted as a timestamp.
                if (taskData.get(position).getAuditTime() != null
                        && taskData.get(position).getAuditTime().equals("0")) {
                    holder.auditTime.setText("审核时间：超时未审核，自动通过！");
                } else {
                    holder.auditTime.setText("审核时间：" + Function.timeFormat("yyyy-MM-dd HH:mm:ss", taskData.get(position).getAuditTime()));
                }
                break;
            default:
                break;
        }


        // Only status "1" rows get the re-audit and report buttons; every other row hides them
        // with GONE so a recycled view does not keep stale buttons.
        if (taskData.get(position).getStatus().equals("1")) {

            holder.taskAudit.setVisibility(View.VISIBLE);
            holder.taskReport.setVisibility(View.VISIBLE);

            // Listeners are set again on every bind so the captured position always matches the
            // row now shown in this view.
            holder.taskAudit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmDialog(position, "TYPE_AUDIT");
                }
            });

            // 没有进行举报，显示举报维权
            if (taskData.get(position).getReporter().equals("0")) {
                holder.taskReport.setText("举报维权");
            } else {
                holder.taskReport.setText("查看举报");
            }
            // One listener serves both labels; the choice between filing a report and viewing one
            // is made when the dialog is confirmed.
            holder.taskReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmDialog(position, "TYPE_REPORT");
                }
            });

        } else {
            holder.taskAudit.setVisibility(View.GONE);
            holder.taskReport.setVisibility(View.GONE);
        }


        //查看提交用户店铺
        holder.userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, UserShopActivity.class);
                intent.putExtra("tid", taskData.get(position).getTid());
                intent.putExtra("touid", taskData.get(position).getUid());
                intent.putExtra("subject", taskData.get(position).getTitle());
                mContext.startActivity(intent);
            }
        });

        return view;
    }

    /**
     * 重审或举报二次确认提示
     */
    private void showConfirmDialog(final int position, final String type) {
        // The negative button only dismisses the dialog, and setCancelable(false) keeps back
        // presses and outside taps from closing it, so the buttons are the only way out.
        if (confirmDialog == null) {
            confirmView = View.inflate(mContext, R.layout.common_dialog_confirm, null);
            TextView negativeButton = confirmView.findViewById(R.id.negativeButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });

            confirmDialog = new AlertDialog.Builder(mContext).setView(confirmView)
                    .setCancelable(false).create();
        }
        // Looked up on every call from the shared view, since the text and listener change with
        // each call.
        TextView contentView = confirmView.findViewById(R.id.dialogContent);
        TextView positiveButton = confirmView.findViewById(R.id.positiveButton);

        if (type.equals("TYPE_AUDIT")) {
            contentView.setText("确认重审通过？");
        } else if (type.equals("TYPE_REPORT")) {
            contentView.setText("1，任务失败，24小时后返还名额。\n2，举报维权，48小时内客服评判。");
        }

        // Replaced on every call so the shared positive button acts on the latest position and
        // type; a report choice closes the dialog at once, while a re-audit leaves it open until
        // the request reports success.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equals("TYPE_AUDIT")) {
                    taskAuditAction(position);
                } else if (type.equals("TYPE_REPORT")) {
                    // With no report yet, the report screen opens with the target uid and record
                    // lid; otherwise the report list screen opens with no extras.
                    if (taskData.get(position).getReporter().equals("0")) {
                        Intent postReport = new Intent(mContext, PostReportActivity.class);
                        postReport.putExtra("reporter", "1");
                        postReport.putExtra("action", "report");
                        postReport.putExtra("toUid", taskData.get(position).getUid());
                        postReport.putExtra("lid", taskData.get(position).getLid());
                        mContext.startActivity(postReport);
                    } else {
                        Intent taskReport = new Intent(mContext, TaskReportActivity.class);
                        mContext.startActivity(taskReport);
                    }
                    confirmDialog.dismiss();
                }
            }
        });
        confirmDialog.show();
    }

    /**
     * Posts auditType TYPE_YES for the record's lid; the result comes back through the callback,
     * not as a return value.
     */
    private void taskAuditAction(final int position) {
        FormBody body = new FormBody.Builder()
                .add("auditType", "TYPE_YES")
                .build();
        NetUtils.onRequest(
                new Request.Builder()
                        .url("http://app.example/plugin.php?id=yz_task:manage&ac=audit&mobile=2&lid=" + taskData.get(position).getLid())
                        .post(body)
                        .build(),
                new NetUtils.OnCallBack() {
                    @Override
                    public void onError(Call call, IOException e) {
                        Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Call call, String s) throws IOException {
                        // A messageval of "login" sends the user to log in. Any other value shows
                        // messagestr as a toast, and only "success" also marks the row approved,
                        // redraws it without action buttons and closes the dialog.
                        MessageEntity messageEntity = JSON.parseObject(s, MessageEntity.class);
                        if (messageEntity.getMessageval().equals("login")) {
                            Jump.login(mContext);
                        } else {
                            if (messageEntity.getMessageval().equals("success")) {
                                taskData.get(position).setStatus("0");
                                notifyDataSetChanged();
                                confirmDialog.dismiss();
                            }
                            Toast.makeText(mContext, messageEntity.getMessagestr(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }

    /**
     * Caches the six child views of one row so getView does not repeat findViewById when a view is
     * recycled.
     */
    private class ViewHolder {
        private ImageView userAvatar;
        private TextView username, auditStatus, auditTime,
                taskAudit, taskReport;
    }
}
