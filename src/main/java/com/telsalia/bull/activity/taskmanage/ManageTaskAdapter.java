/*
 * Backs a list of the user's published reward tasks. Each TaskRewardData becomes a row whose title
 * tag, counters and three action buttons depend on the status string and on the num, pass,
 * ingCount and deposit fields. Button clicks either open other activities or send pause/start and
 * cancel requests through NetUtils. Cancelling takes two steps: a reused confirm dialog, then a
 * reused cancel dialog whose confirm button posts the request. Successful responses change the
 * shared taskData list in place and call notifyDataSetChanged, so rows redraw from the updated
 * values.
 */
package com.telsalia.bull.activity.taskmanage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.editor.EditTaskBaseActivity;
import com.telsalia.bull.base.Dialog;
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

public class ManageTaskAdapter extends BaseAdapter {

    private Context mContext;
    private TaskManageFragment mFragment;
    /**
     * Starts empty so getCount returns 0 when the constructor gets null. A list passed in is held
     * by reference, so removals in cancelAction also change the caller's list.
     */
    private List<TaskRewardData> taskData = new ArrayList<>();
    /**
     * Each dialog is built once on first use and reused for every row. Its positive button gets a
     * new listener on each showing, so it acts on the latest position.
     */
    private AlertDialog confirmDialog, cancelDialog;
    private View confirmView, cancelView;
    /**
     * Default pixel size and padding of the confirm dialog's text, captured once at inflation.
     * They let each showing undo the 13sp, zero-padding style used for the zero-pass suggestion.
     */
    private float confirmTextSize;
    private int[] confirmPadding;


    /**
     * The fragment may be null. getView checks for that before reading the fragment's mode.
     */
    public ManageTaskAdapter(Context context, List<TaskRewardData> data, TaskManageFragment fragment) {
        mContext = context;
        mFragment = fragment;

        if (data != null) {
            taskData = data;
        }

    }


    /**
     * A null list is ignored, keeping the previous rows without a refresh.
     */
    public void updateAdapter(List<TaskRewardData> data) {

        if (data != null) {
            taskData = data;
            notifyDataSetChanged();
        }

    }



    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        private LinearLayout actionBox;
        private TextView taskTitle, taskNum, taskPause, taskAudit, taskCancel;
    }



    @Override
    public int getCount() {
        return taskData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manage_task, null);

            holder = new ViewHolder();
            holder.actionBox = (LinearLayout) convertView.findViewById(R.id.actionBox);
            holder.taskTitle = (TextView) convertView.findViewById(R.id.taskTitle);
            holder.taskNum = (TextView) convertView.findViewById(R.id.taskNum);
            holder.taskPause = (TextView) convertView.findViewById(R.id.taskPause);
            holder.taskAudit = (TextView) convertView.findViewById(R.id.taskAudit);
            holder.taskCancel = (TextView) convertView.findViewById(R.id.taskCancel);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Remaining count is num − pass − ingCount. For example, num 10, pass 3, ingCount 2 gives
        // 5. num 4, pass 3, ingCount 2 gives −1, which is clamped to 0 below. All three strings
        // must hold integer text.
        int reward = Integer.valueOf(taskData.get(position).getNum())
                  - Integer.valueOf(taskData.get(position).getPass())
                  - Integer.valueOf(taskData.get(position).getIngCount());

        if (reward < 0)
            reward = 0;


        // 悬赏 数量
        holder.taskNum.setText("赏金：" + taskData.get(position).getReward() + "  元 ，剩余："
                + reward + "  个 ，浏览："
                + taskData.get(position).getBrowse() + "  次");


        // A recycled row may still have the cancel button hidden or relabelled by a status-0 or
        // guarantee row, so visibility and text are reset before the switch.
        holder.taskCancel.setVisibility(View.VISIBLE);
        holder.taskCancel.setText("取消发布");

        // Java matches case labels regardless of their order. The default branch, although written
        // before "2" and "1", handles only statuses other than "0", "1" and "2", such as "3" and
        // the "4" set after restarting.
        switch (taskData.get(position).getStatus()) {
            case "0" : // 结束

                holder.taskPause.setVisibility(View.GONE);
                holder.taskCancel.setVisibility(View.GONE);

                // Status 0 splits two ways. Num "0" or an empty reason shows the grey closed tag.
                // Otherwise the frozen tag appears and the reason is shown in red. The reason must
                // not be null here.
                if ( taskData.get(position).getNum().equals("0") || taskData.get(position).getReason().isEmpty() ) {

                    // 数量为 0 或没有原因时
                    holder.taskTitle.setText(Html.fromHtml("<font color='#999999'>[已关闭] &nbsp</font>" + taskData.get(position).getClassName()));
                    holder.taskAudit.setText("保存数据40天...");

                } else {

                    // 已冻结
                    holder.taskTitle.setText(Html.fromHtml("<font color='#ff0000'>[已冻结] &nbsp</font>" + taskData.get(position).getClassName()));
                    holder.taskAudit.setText(Html.fromHtml("<font color='#ff0000'>" + taskData.get(position).getReason() + "</font>"));

                }

                break;


            default : // 正常状态、已暂停

                holder.taskPause.setVisibility(View.VISIBLE);

                if ( taskData.get(position).getStatus().equals("3") ) {

                    holder.taskTitle.setText(Html.fromHtml("<font color='#ff7f50'>[已暂停] &nbsp</font>" + taskData.get(position).getClassName()));
                    holder.taskPause.setText("开启任务");

                } else {

                    holder.taskTitle.setText(Html.fromHtml("<font color='#4aa54d'>[展示中] &nbsp</font>" + taskData.get(position).getClassName()));
                    holder.taskPause.setText("暂停任务");

                }
                // In this branch the audit button shows the pending audit count in green.
                holder.taskAudit.setText(Html.fromHtml("审核<font color='#0cc286'>(" + taskData.get(position).getAuditCount() + ")</font>"));

                break;


            case "2" : // 审核中

                holder.taskTitle.setText(Html.fromHtml("<font color='#103d52'>[审核中] &nbsp</font>" + taskData.get(position).getClassName()));
                holder.taskPause.setVisibility(View.GONE);
                holder.taskAudit.setText("修改任务");

                break;


            case "1" : // 未通过

                holder.taskTitle.setText(Html.fromHtml("<font color='#ff5941'>[未通过] &nbsp</font>" + taskData.get(position).getClassName()));
                holder.taskPause.setVisibility(View.GONE);
                holder.taskAudit.setText("修改任务");
                holder.taskCancel.setText("取消发布");

                // Starts from the server's rejection reason and is replaced by fixed guarantee
                // text in the case below.
                String reason = taskData.get(position).getReason();

                //  担保任务 特殊处理
                if ( taskData.get(position).getNum().equals("0")
                        && ! taskData.get(position).getDeposit().equals("0") ) {

                    // A guarantee row is status "1" with num "0" and a non-"0" deposit. The audit
                    // and cancel click handlers test the same condition. cancelAction produces
                    // exactly this state after cancelling a deposit task that has passes.
                    holder.taskTitle.setText( Html.fromHtml("<font color='#103d52'>[担保中] &nbsp</font>" + taskData.get(position).getClassName()) );
                    holder.taskAudit.setText("进入赔付");
                    holder.taskCancel.setText("退保审核");
                    reason = "正在担保中（至少15天）... ##<br><br>## 若无会员亏损索赔，将退还剩余保证金。";

                }

                // Replaces the plain counter text set earlier with HTML that adds the reason in
                // grey, wrapped in "##" markers, below the counters.
                holder.taskNum.setText(Html.fromHtml("赏金：" + taskData.get(position).getReward() + "  元 ，剩余："
                        + reward + "  个 ，浏览："
                        + taskData.get(position).getBrowse() + "  次<br><br><font color='#888888'>" + "## " + reason + " ##</font>"));

                break;
        }


        // 点击监听

        // 暂停任务
        holder.taskPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Status is read at click time. "3" sends SWITCH_START and anything else sends
                // SWITCH_PAUSE. After a successful call updates the status, the next click
                // therefore toggles the other way.
                if ( taskData.get(position).getStatus().equals("3") ) {
                    taskStartAndPause(position, "SWITCH_START");
                } else {
                    taskStartAndPause(position, "SWITCH_PAUSE");
                }

            }
        });


        // 修改、审核、赔付
        holder.taskAudit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Guarantee rows open the audit log with action "finish". Status "1" and "2" rows
                // open the editor through the fragment, so the result (request code 0) returns to
                // the fragment. Other statuses open the audit log when auditCount is "0", and the
                // audit screen otherwise.
                switch ( taskData.get(position).getStatus() ) {
                    case "1" : // 未通过

                        if ( taskData.get(position).getNum().equals("0")
                                && ! taskData.get(position).getDeposit().equals("0") ) {

                            Intent intent = new Intent(mContext, TaskAuditLogActivity.class);
                            intent.putExtra("action", "finish");
                            intent.putExtra("tid", taskData.get(position).getTid());
                            intent.putExtra("deposit", taskData.get(position).getDeposit());
                            mContext.startActivity(intent);

                        } else {

                            Intent intent = new Intent(mContext, EditTaskBaseActivity.class);
                            // The whole task is serialised with fastjson and passed as the
                            // "taskDataJson" extra.
                            intent.putExtra("taskDataJson", JSON.toJSONString(taskData.get(position)));
                            mFragment.startActivityForResult(intent, 0);

                        }

                        break;


                    case "2" :

                        Intent intent = new Intent(mContext, EditTaskBaseActivity.class);
                        intent.putExtra("taskDataJson", JSON.toJSONString(taskData.get(position)));
                        mFragment.startActivityForResult(intent, 0);

                        break;


                    default:
                        if ( taskData.get(position).getAuditCount().equals("0") ) {

                            Intent auditLog = new Intent(mContext, TaskAuditLogActivity.class);
                            auditLog.putExtra("tid", taskData.get(position).getTid());
                            auditLog.putExtra("deposit", taskData.get(position).getDeposit());
                            mContext.startActivity(auditLog);

                        } else {

                            Intent audit = new Intent(mContext, TaskAuditActivity.class);
                            audit.putExtra("tid", taskData.get(position).getTid());
                            mContext.startActivity(audit);

                        }

                }

            }
        });


        // 取消发布
        holder.taskCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Guarantee rows cannot be cancelled here and only get a centred long toast. All
                // other rows go through the confirm dialog.
                if ( taskData.get(position).getNum().equals("0")
                        && ! taskData.get(position).getDeposit().equals("0") ) {

                    // 担保任务
                    Toast toast = Toast.makeText(mContext, "担保到期后，客服才有权限为你退保审核！请耐心等待...", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    showConfirmDialog(position, "取消后不可恢复，确认操作?");
                }

            }
        });


        // fragment 为可选择模式时，隐藏任务操作框
        if (mFragment != null && mFragment.getMode() != null && mFragment.getMode().equals("可选择")) {
            holder.actionBox.removeAllViews();
        }


        return convertView;
    }




    /*
    * 弹出确认取消窗口
    *
    * @ position 任务位置
    * @ tips 提示
     */
    private void showConfirmDialog(final int position, final String tips) {

        // Inflated and wired once. The negative button only dismisses, so it never needs
        // rebinding.
        if (confirmDialog == null) {

            confirmView = View.inflate(mContext, R.layout.common_dialog_confirm, null);

            TextView defaultContent = confirmView.findViewById(R.id.dialogContent);
            confirmTextSize = defaultContent.getTextSize();
            confirmPadding = new int[]{defaultContent.getPaddingLeft(), defaultContent.getPaddingTop(),
                    defaultContent.getPaddingRight(), defaultContent.getPaddingBottom()};

            ((TextView)confirmView.findViewById(R.id.negativeButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                }
            });

            confirmDialog = new AlertDialog.Builder(mContext).setView(confirmView).setCancelable(false).create();

        }

        // Restores the captured size and padding in case an earlier zero-pass showing shrank them.
        TextView contentText = confirmView.findViewById(R.id.dialogContent);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, confirmTextSize);
        contentText.setPadding(confirmPadding[0], confirmPadding[1], confirmPadding[2], confirmPadding[3]);

        // "ing" is a marker passed by cancelAction when the server answers failureIng. It closes
        // the cancel dialog, and the positive button then opens the audit log instead of the
        // cancel dialog. For other tips, the text depends on the task. With pass "0", status above
        // 2 gets the suggestion and lower statuses get the tips. A deposit of "0" gets the tips. A
        // deposit task with passes gets the refund-review warning.
        if (tips.equals("ing")) {
            // 有任务进行中
            if (cancelDialog != null)
                cancelDialog.dismiss();
            contentText.setText("有任务进行中，暂时不能取消发布！");

        } else if ( taskData.get(position).getPass().equals("0") ){

            if ( Integer.valueOf( taskData.get(position).getStatus() ) > 2 ) {
                contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
                contentText.setPadding(0, 0, 0, 0);
                contentText.setText( Html.fromHtml( "<font color='#103d52'>你的任务通过量为：0个</font><br><br> 建议：置顶推荐，浏览曝光" ) );
            } else {
                contentText.setText(tips);
            }

        } else if ( taskData.get(position).getDeposit().equals("0") ) {
            contentText.setText(tips);

        } else {
            contentText.setText("该任务为担保任务\n\n取消发布后，将进入退保审核中！");
        }


        ((TextView)confirmView.findViewById(R.id.positiveButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                confirmDialog.dismiss();

                if (tips.equals("ing")) {
                    Intent intent = new Intent(mContext, TaskAuditLogActivity.class);
                    intent.putExtra("tid", taskData.get(position).getTid());
                    mContext.startActivity(intent);
                } else {
                    showCancelDialog(position);
                }

            }
        });

        Dialog.dialogShowStyle(mContext, confirmDialog);

    }



    // 取消任务对话框

    private void showCancelDialog(final int position) {

        // Inflated and wired once. Later calls only refresh the title, tips and positive listener.
        if (cancelDialog == null) {

            cancelView = View.inflate(mContext, R.layout.dialog_task_manage, null);

            ((TextView)cancelView.findViewById(R.id.negativeButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelDialog.dismiss();
                }
            });


            cancelDialog = new AlertDialog.Builder(mContext).setView(cancelView).setCancelable(false).create();
        }


        TextView dialogTitle = cancelView.findViewById(R.id.dialogTitle);
        TextView auditTips = cancelView.findViewById(R.id.auditTips);

        EditText taskReason = cancelView.findViewById(R.id.auditReason);
        // The reason input in this layout is not used for cancelling, so it is hidden on every
        // showing.
        taskReason.setVisibility(View.GONE);


        // A non-"0" deposit adds the bracketed note that deposit tasks wait for review.
        if ( taskData.get(position).getDeposit().equals("0") ) {
            dialogTitle.setText("取消发布");
        } else {
            dialogTitle.setText("取消发布 [ 保证金任务需等待审核 ] ");
        }


        // Same clamped remaining count as in getView. It is shown here as the number of items
        // refunded.
        int reward = Integer.valueOf(taskData.get(position).getNum())
                - Integer.valueOf(taskData.get(position).getPass())
                - Integer.valueOf(taskData.get(position).getIngCount());

        if (reward < 0)
            reward = 0;


        // The in-progress count is appended only when ingCount is not "0".
        if (taskData.get(position).getIngCount().equals("0")) {
            auditTips.setText("返款数量：" + reward + " 个");
        } else {
            auditTips.setText("返款数量：" + reward + " 个；正在进行：" + taskData.get(position).getIngCount() + "个");
        }


        ((TextView)cancelView.findViewById(R.id.positiveButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAction(position);
            }
        });


        cancelDialog.show();
    }




    // 网络请求提交取消 任务

    private void cancelAction(final int position) {

        // The item is captured before the request, so the success handler updates that object even
        // if positions shift meanwhile.
        final TaskRewardData item = taskData.get(position);
        final Request request = new Request.Builder().url("http://api.example/plugin.php?id=yz_task:manage&ac=close&mobile=2&tid=" + taskData.get(position).getTid()).build();

        NetUtils.onRequest(request, new NetUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {

                Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {

                // The response is parsed into MessageEntity, and its messageval decides the
                // branch. "login" sends the user to log in without a toast.
                MessageEntity result = JSON.parseObject(response, MessageEntity.class);


                if (result.getMessageval().equals("login")) {  // 未登录

                    Jump.login(mContext);

                } else if (result.getMessageval().equals("failureIng")) { // 任务进行中

                    // The server refused because items are in progress. The confirm dialog is
                    // reopened in its "ing" form.
                    showConfirmDialog(position, "ing");

                } else {

                    if (result.getMessageval().equals("success")) {  // 取消成功

                        // Tasks with no deposit or no passes are removed from the list. Otherwise
                        // the row becomes a guarantee row (status "1", num "0"), which getView
                        // renders with the guarantee labels.
                        if ( item.getDeposit().equals("0")
                                || item.getPass().equals("0") ) {

                            taskData.remove(item);
                        } else {

                            item.setStatus("1");
                            item.setNum("0");

                        }


                        notifyDataSetChanged();

                        if (cancelDialog != null) cancelDialog.dismiss();
                        if (confirmDialog != null) confirmDialog.dismiss();

                    }

                    // Every response other than login and failureIng shows the server's
                    // messagestr, including non-success results.
                    Toast toast = Toast.makeText(mContext, result.getMessagestr(), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                }
            }
        });

    }



    // 任务暂停、开启

    private void taskStartAndPause(final int position, final String taskStatus) {

        // The form field "radio" carries SWITCH_START or SWITCH_PAUSE and is posted for the row's
        // tid.
        FormBody formBody = new FormBody.Builder()
                .add("radio", taskStatus)
                .build();

        Request request = new Request.Builder().url( "http://api.example/plugin.php?id=yz_task:manage&ac=radio&mobile=2&tid=" + taskData.get(position).getTid() ).post(formBody).build();

        NetUtils.onRequest(request, new NetUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {

                Toast.makeText(mContext, "网络链接失败！", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {

                MessageEntity result = JSON.parseObject(response, MessageEntity.class);


                if (result.getMessageval().equals("login")) {

                    Jump.login(mContext);

                } else {

                    if (result.getMessageval().equals("success")) {

                        // On success the status is set locally without reloading. Start gives "4",
                        // which renders as showing. Pause gives "3", which renders as paused.
                        if (taskStatus.equals("SWITCH_START")) {
                            taskData.get(position).setStatus("4");
                        } else {
                            taskData.get(position).setStatus("3");
                        }

                        notifyDataSetChanged();

                    }

                    // As in cancelAction, the server's message is shown centred for success and
                    // failure alike.
                    Toast toast = Toast.makeText(mContext, result.getMessagestr(), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0,0);
                    toast.show();

                }
            }
        });

    }

}
