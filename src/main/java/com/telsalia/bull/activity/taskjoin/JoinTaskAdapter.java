/*
 * Binds a list of task-participation log entries to list rows, choosing labels, visibility and
 * click targets from the adapter-wide mineMode string and from each entry's status, security,
 * packet, report and review fields. getView resets a recycled row, fills it for the current mode,
 * then attaches listeners that either open other screens or start one of three posts: a comment, a
 * red-packet claim or a task cancel. Each post first checks for a logged-in member with a token
 * and otherwise sends the user to login. The taskData list is shared by rendering and by those
 * callbacks, which look entries up by row index. One comment dialog and its selected grade are
 * created once and reused for every row.
 */
package com.telsalia.bull.activity.taskjoin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.app.ImageSelectActivity;
import com.telsalia.bull.activity.packet.PacketActivity;
import com.telsalia.bull.activity.packet.PackageLogActivity;
import com.telsalia.bull.activity.taskdisplay.TaskSubmitActivity;
import com.telsalia.bull.activity.taskreport.TaskReportActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.ImageTool;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.base.Tools;
import com.telsalia.bull.bean.MsgResult;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.union.TaskLogsData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JoinTaskAdapter extends BaseAdapter {
    private final Context mContext;
    private final String mineMode;
    /**
     * Starts as an empty list so getCount returns 0 when the constructor gets null; a non-null
     * list from the caller is kept by reference, not copied.
     */
    private List<TaskLogsData.LogsBean> taskData = new ArrayList<>();
    /**
     * Created lazily on the first showCommentDialog call and then reused for every row, so the
     * layout's widgets keep whatever text was typed before.
     */
    private View commentView;
    private AlertDialog commentDialog;
    /**
     * Grade sent with a comment; the radio listener sets "1", "2" or "3" for the positive,
     * moderate and negative buttons, and each dialog opening rechecks positive.
     */
    private String commentValue = "1";

    /**
     * mineMode must be non-null, because getView switches on it and a switch on a null String
     * throws NullPointerException.
     */
    public JoinTaskAdapter(Context mContext, List<TaskLogsData.LogsBean> taskData, String mineMode) {
        this.mContext = mContext;
        this.mineMode = mineMode;
        if (taskData != null) {
            this.taskData = taskData;
        }
    }

    public void updateAdapter(List<TaskLogsData.LogsBean> taskData) {
        // A null list empties the list already held, which is the same object the caller handed in
        // earlier, instead of swapping in a new list.
        if (taskData == null) {
            this.taskData.clear();
        } else {
            this.taskData = taskData;
        }
        notifyDataSetChanged();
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
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Standard holder pattern: widgets are looked up only when a row is first inflated and are
        // read back from the tag when the row is recycled.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_join_task, null);
            holder = new ViewHolder();
            holder.userAvatar = view.findViewById(R.id.userAvatar);
            holder.taskTitle = view.findViewById(R.id.taskTitle);
            holder.taskReward = view.findViewById(R.id.taskReward);
            holder.alreadyGet = view.findViewById(R.id.alreadyGet);
            holder.taskAuditTime = view.findViewById(R.id.taskAuditTime);
            holder.taskSubmitTime = view.findViewById(R.id.taskSubmitTime);
            holder.taskReason = view.findViewById(R.id.taskReason);
            holder.taskReasonPicture = view.findViewById(R.id.taskReasonPicture);
            holder.reasonBox = view.findViewById(R.id.reasonBox);
            holder.commentReport = view.findViewById(R.id.commentReport);
            holder.taskCancel = view.findViewById(R.id.taskCancel);
            holder.taskAction = view.findViewById(R.id.taskAction);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ImageTool.setChatAvatar(mContext, taskData.get(i).getApp_code(), taskData.get(i).getUid(), holder.userAvatar);
        holder.taskReward.setText(Html.fromHtml("赏" + taskData.get(i).getMember_reward() + "元"));
        // Security is parsed as a float, so a null or non-numeric value throws here; for example
        // "5" gives 5 > 0 and adds the colored tag before the title, while "0.00" shows the plain
        // title.
        if (Float.parseFloat(taskData.get(i).getSecurity()) > 0) {
            holder.taskTitle.setText(Html.fromHtml("<font color='#6eb75d'>[ 保 ] </font>" + taskData.get(i).getTitle()));
        } else {
            holder.taskTitle.setText(taskData.get(i).getTitle());
        }
        // Every widget that any mode below changes is reset first, because a recycled row may
        // still show the labels, image or listener of the entry it showed before.
        holder.reasonBox.setVisibility(View.GONE);
        // Cancelling the pending Picasso request keeps a slow load started for an earlier entry
        // from landing in this reused row.
        Picasso.with(mContext).cancelRequest(holder.taskReasonPicture);
        holder.taskReasonPicture.setImageDrawable(null);
        holder.taskReasonPicture.setOnClickListener(null);
        holder.alreadyGet.setText("");
        holder.taskSubmitTime.setVisibility(View.GONE);
        holder.commentReport.setVisibility(View.GONE);
        holder.taskCancel.setVisibility(View.GONE);
        holder.taskAction.setVisibility(View.GONE);

        // The modes "examine", "passed" and "failed" get their own cases; the default branch
        // handles every other value and is the only one that shows the cancel button and the
        // submit deadline.
        switch (mineMode) {
            default:
                holder.commentReport.setVisibility(View.VISIBLE);
                holder.commentReport.setText("举报维权");
                holder.taskCancel.setVisibility(View.VISIBLE);
                holder.taskCancel.setText("放弃任务");
                holder.taskAction.setVisibility(View.VISIBLE);
                holder.taskSubmitTime.setVisibility(View.VISIBLE);
                //举报
                if (taskData.get(i).getReport_id() != null && !taskData.get(i).getReport_id().equals("0")) {
                    holder.commentReport.setText("查看举报");
                }
                //审核理由
                if (taskData.get(i).getExamine_text() != null && !taskData.get(i).getExamine_text().isEmpty()) {
                    holder.reasonBox.setVisibility(View.VISIBLE);
                    holder.taskReason.setText("审核理由：" + taskData.get(i).getExamine_text());
                    if (taskData.get(i).getReport_id() != null && !taskData.get(i).getReport_id().equals("0")) {
                        holder.taskReason.setText("[ 已举报 ] " + taskData.get(i).getExamine_text());
                    }
                    //审核图片
                    if (taskData.get(i).getExamine_imgs() != null && taskData.get(i).getExamine_imgs().size() > 0) {
                        // Only the first image of the list is shown, and tapping it enlarges that
                        // same URL.
                        Picasso.with(mContext).load(taskData.get(i).getExamine_imgs().get(0)).placeholder(R.drawable.empty_avatar_v).into(holder.taskReasonPicture);
                        holder.taskReasonPicture.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Jump.enlargeImage(mContext, taskData.get(i).getExamine_imgs().get(0));
                            }
                        });
                    }
                    holder.alreadyGet.setText("未通过");
                    holder.taskAuditTime.setText("于 " + taskData.get(i).getExamine_time() + " 审核");
                    holder.taskAction.setText("重新提交");
                } else {
                    // Minutes are turned into whole hours by integer division, for example "1440"
                    // gives 24 and "90" gives 1; a null or non-numeric value throws
                    // NumberFormatException.
                    holder.taskAuditTime.setText("将在 " + (Integer.parseInt(taskData.get(i).getExamine_minute()) / 60) + " 小时内审核");
                    holder.taskAction.setText("提交任务");
                }
                //提交时间
                holder.taskSubmitTime.setText("请在 " + taskData.get(i).getRefer_hour() + " 小时内提交");
                break;
            case "examine":
                // In this mode the entry only needs its review deadline; the buttons stay hidden
                // from the reset above.
                holder.taskAuditTime.setText("将在 " + taskData.get(i).getExt_time() + " 前审核");
                break;
            case "passed":
                holder.commentReport.setVisibility(View.VISIBLE);
                holder.commentReport.setText("评 价");
                holder.taskAction.setVisibility(View.VISIBLE);
                // An empty or missing review time is read as automatic approval, and that message
                // is shown instead of a timestamp.
                if (null != taskData.get(i).getExamine_time() && !taskData.get(i).getExamine_time().isEmpty()) {
                    holder.taskAuditTime.setText("于 " + taskData.get(i).getExamine_time() + " 审核");
                } else {
                    holder.taskAuditTime.setText("商家超时未审核，已自动通过！");
                }
                //领取红包 或 申请赔付
                if (Float.parseFloat(taskData.get(i).getSecurity()) > 0) {
                    holder.taskAction.setText(Tools.htmlText("<font color='#ff6200'>申请赔付</font>"));
                } else {
                    if (taskData.get(i).getPacket_id().equals("0")) {
                        holder.taskAction.setText("没有红包");
                    } else {
                        holder.taskAction.setText(Tools.htmlText("<font color='#ff6200'>领取红包</font>"));
                    }
                }
                //颁发状态
                if (taskData.get(i).getStatus().equals("3")) {
                    holder.alreadyGet.setText("待发放");
                } else {
                    holder.alreadyGet.setText("已发放");
                }
                //发放时间
                if (taskData.get(i).getDelay_hour() != null && Integer.parseInt(taskData.get(i).getDelay_hour()) > 0) {
                    holder.taskSubmitTime.setVisibility(View.VISIBLE);
                    holder.taskSubmitTime.setText("奖励发放时间: " + taskData.get(i).getDelay_time());
                }
                break;
            case "failed":
                holder.commentReport.setVisibility(View.VISIBLE);
                holder.commentReport.setText("评 价");
                // Same reason, report tag and image handling as the default mode; without a reason
                // the row explains the entry was not submitted in time or was cancelled.
                if (taskData.get(i).getExamine_text() != null && !taskData.get(i).getExamine_text().isEmpty()) {
                    holder.reasonBox.setVisibility(View.VISIBLE);
                    holder.taskReason.setText("审核理由：" + taskData.get(i).getExamine_text());
                    if (taskData.get(i).getReport_id() != null && !taskData.get(i).getReport_id().equals("0")) {
                        holder.taskReason.setText("[ 已举报 ] " + taskData.get(i).getExamine_text());
                    }
                    //审核图片
                    if (taskData.get(i).getExamine_imgs() != null && taskData.get(i).getExamine_imgs().size() > 0) {
                        Picasso.with(mContext).load(taskData.get(i).getExamine_imgs().get(0)).placeholder(R.drawable.empty_avatar_v).into(holder.taskReasonPicture);
                        holder.taskReasonPicture.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Jump.enlargeImage(mContext, taskData.get(i).getExamine_imgs().get(0));
                            }
                        });
                    }
                    holder.taskAuditTime.setText("于 " + taskData.get(i).getExamine_time() + " 审核");
                } else {
                    holder.taskAuditTime.setText("超时未提交 或 取消接单！");
                }
                break;
        }

        // Listeners are set on every bind and capture the position i, so each click reads the
        // entry at that index in taskData when the click happens.
        holder.userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Jump.shop(mContext, taskData.get(i).getUid(), taskData.get(i).getApp_code());
            }
        });

        holder.commentReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For status "1" the button is a report action: with an existing report it opens
                // the report screen, otherwise it opens image selection in "report" mode with the
                // log id and platform name. Any other status opens the comment dialog.
                if (taskData.get(i).getStatus().equals("1")) {
                    if (taskData.get(i).getReport_id() != null && !taskData.get(i).getReport_id().equals("0")) {
                        Intent intent = new Intent(mContext, TaskReportActivity.class);
                        mContext.startActivity(intent);
                    } else if (taskData.get(i).getStatus().equals("1")) {
                        Intent intent = new Intent(mContext, ImageSelectActivity.class);
                        intent.putExtra("mode", "report");
                        intent.putExtra("logID", taskData.get(i).getTask_log_id());
                        intent.putExtra("title", taskData.get(i).getTask_platform_name());
                        mContext.startActivity(intent);
                    }
                } else {
                    showCommentDialog(i);
                }
            }
        });

        holder.taskCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling is offered only for status "1", and the post starts only after the
                // user confirms in the shared confirm dialog.
                if (taskData.get(i).getStatus().equals("1")) {
                    View.OnClickListener confirmAction = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            taskJoinCancelAction(i);
                        }
                    };
                    Dialog.showConfirmDialog(mContext, "确认放弃任务？", confirmAction);
                }
            }
        });

        holder.taskAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Status "1" opens the submit screen with the log id, adding the packet id only
                // when it is not "0". Otherwise secured entries open the merchant page with a
                // toast about compensation, and the rest open the packet list or claim the entry's
                // packet.
                if (taskData.get(i).getStatus().equals("1")) {
                    Intent intent = new Intent(mContext, TaskSubmitActivity.class);
                    intent.putExtra("logID", taskData.get(i).getTask_log_id());
                    if (!taskData.get(i).getPacket_id().equals("0")) {
                        intent.putExtra("pid", taskData.get(i).getPacket_id());
                    }
                    mContext.startActivity(intent);
                } else if (Float.parseFloat(taskData.get(i).getSecurity()) > 0) {
                    Jump.shop(mContext, taskData.get(i).getUid(), taskData.get(i).getApp_code());
                    Dialog.toast(mContext, "亏损赔付由商家处理。若联系商家后，商家不处理，可找平台客服强制执行！");
                } else {
                    if (taskData.get(i).getPacket_id().equals("0")) {
                        Intent intent = new Intent(mContext, PacketActivity.class);
                        mContext.startActivity(intent);
                    } else {
                        openPackage(taskData.get(i).getPacket_id());
                    }
                }
            }
        });

        return view;
    }

    /**
     * The dialog is built once; later calls only reset the grade and rebind the submit button to
     * the row that opened it.
     */
    private void showCommentDialog(final int i) {
        if (commentDialog == null) {
            commentView = View.inflate(mContext, R.layout.dialog_task_comment, null);
            RadioGroup commentType = commentView.findViewById(R.id.commentType);
            commentType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    switch (i) {
                        case R.id.positiveComment:
                            commentValue = "1";
                            break;
                        case R.id.moderateComment:
                            commentValue = "2";
                            break;
                        case R.id.negativeComment:
                            commentValue = "3";
                            break;
                    }
                }
            });
            commentDialog = new AlertDialog.Builder(mContext).setView(commentView).create();
        }
        // 默认好评
        RadioButton positiveComment = commentView.findViewById(R.id.positiveComment);
        positiveComment.setChecked(true);
        // 提交评价
        final EditText commentContent = commentView.findViewById(R.id.commentContent);
        TextView positiveButton = commentView.findViewById(R.id.positiveButton);
        positiveButton.setVisibility(View.VISIBLE);
        // The listener is replaced on every opening so the submit goes out for the current row and
        // not for the first row that built the dialog.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentAction(i, commentContent.getText().toString());
            }
        });

        Dialog.dialogShowStyle(mContext, commentDialog);
    }

    /**
     * Posts the member uid, log id, current grade and comment text after passing the map through
     * Function.setTaskSign; the dialog closes only when the response code is 200, and any other
     * code keeps it open with the server message.
     */
    private void commentAction(final int i, String comment) {
        final MemberData.MemberBean memberData = Function.getMemberData(mContext);
        if (null == memberData || memberData.getToken() == null) {
            Jump.login(mContext);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("uid", memberData.getUid());
            map.put("task_log_id", taskData.get(i).getTask_log_id());
            map.put("grade", commentValue);
            map.put("comment", comment);
            NetUtils.post("http://api.service-one.example/api/task/sponsor", Function.setTaskSign(map), new NetUtils.onDisposeListener() {
                @Override
                public void onFailure(int errCode) {
                    NetError.showError(mContext, errCode);
                }

                @Override
                public void onSuccess(String result) {
                    // The result body is parsed as MsgResult, where code 200 is treated as success
                    // and every other code is shown through NetError together with its message.
                    MsgResult resultData = JSON.parseObject(result, MsgResult.class);
                    if (resultData.getCode() == 200) {
                        Dialog.toast(mContext, "评价成功");
                        commentDialog.dismiss();
                    } else {
                        NetError.showError(mContext, resultData.getCode(), resultData.getMsg());
                    }
                }

                @Override
                public void onBefore(String result) {
                }
            });
        }
    }

    /**
     * Claims the red packet with the given id; unlike the comment and cancel posts, this map is
     * sent without Function.setTaskSign and carries no member uid.
     */
    private void openPackage(final String pid) {
        final MemberData.MemberBean memberData = Function.getMemberData(mContext);
        if (null == memberData || memberData.getToken() == null) {
            Jump.login(mContext);
        } else {
            Map<String, String> data = new HashMap<>();
            data.put("red_id", pid);
            NetUtils.post("http://www.service-two.example/member/red/receive", data, new NetUtils.onDisposeListener() {
                @Override
                public void onFailure(int errCode) {
                    NetError.showError(mContext, errCode);
                }

                @Override
                public void onSuccess(String result) {
                    MsgResult resultData = JSON.parseObject(result, MsgResult.class);
                    // On success the server message is shown as a toast and the packet log screen
                    // opens for the same pid.
                    if (resultData.getCode() == 200) {
                        Dialog.toast(mContext, resultData.getMsg());
                        Intent intent = new Intent(mContext, PackageLogActivity.class);
                        intent.putExtra("pid", pid);
                        mContext.startActivity(intent);
                    } else {
                        NetError.showError(mContext, resultData.getCode(), resultData.getMsg());
                    }
                }

                @Override
                public void onBefore(String result) {
                }
            });
        }
    }

    /**
     * Posts the member uid under the key "u_uid" together with the log id, signed the same way as
     * the comment post.
     */
    private void taskJoinCancelAction(final int i) {
        final MemberData.MemberBean memberData = Function.getMemberData(mContext);
        if (null == memberData || memberData.getToken() == null) {
            Jump.login(mContext);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("u_uid", memberData.getUid());
            map.put("task_log_id", taskData.get(i).getTask_log_id());
            NetUtils.post("http://api.service-one.example/api/task/cancel", Function.setTaskSign(map), new NetUtils.onDisposeListener() {
                @Override
                public void onFailure(int errCode) {
                    NetError.showError(mContext, errCode);
                }

                @Override
                public void onSuccess(String result) {
                    MsgResult resultData = JSON.parseObject(result, MsgResult.class);
                    if (resultData.getCode() == 200) {
                        Dialog.toast(mContext, "操作成功");
                        // On success the confirm dialog closes and the entry at index i is removed
                        // from the shared list, and notifyDataSetChanged redraws the list so later
                        // rows move up one position.
                        Dialog.hideConfirmDialog();
                        taskData.remove(i);
                        notifyDataSetChanged();
                    } else {
                        NetError.showError(mContext, resultData.getCode(), resultData.getMsg());
                    }
                }

                @Override
                public void onBefore(String result) {
                }
            });
        }
    }

    /**
     * Holds the row widgets found once at inflation; getView stores it in the row's tag and reads
     * it back when a row is recycled.
     */
    private static class ViewHolder {
        private ImageView userAvatar;
        private TextView taskTitle;
        private TextView taskReward;
        private TextView alreadyGet;
        private TextView taskAuditTime;
        private TextView taskSubmitTime;
        private TextView taskReason;
        private ImageView taskReasonPicture;
        private LinearLayout reasonBox;
        private TextView commentReport;
        private TextView taskCancel;
        private TextView taskAction;
    }
}
