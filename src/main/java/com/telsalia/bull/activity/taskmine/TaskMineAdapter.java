/*
 * Renders the current user's task records as list rows. For each row it picks the texts, the
 * reason picture and the action buttons from the list-wide mode string and the record's status,
 * deposit, packet id and reporter fields. Row taps either start other screens with Intents, or
 * call private helpers that open a confirm dialog, a comment dialog or a full-screen picture
 * popup, or call server endpoints. The two dialogs and the popup are built once and reused, and
 * each opening rebinds their buttons to the tapped row. The comment and packet helpers cast the
 * context to an Activity whose application is MyApplication, so the adapter must be created with
 * such a context.
 */
package com.telsalia.bull.activity.taskmine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.editor.PostReportActivity;
import com.telsalia.bull.activity.packet.PackageActivity;
import com.telsalia.bull.activity.packet.PackageLogActivity;
import com.telsalia.bull.activity.shop.UserShopActivity;
import com.telsalia.bull.activity.taskdisplay.TaskViewActivity;
import com.telsalia.bull.activity.taskreport.TaskReportActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MessageEntity;
import com.telsalia.bull.bean.ResponseBean;
import com.telsalia.bull.data.TaskRewardData;
import com.telsalia.bull.data.UserProfileData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskMineAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts empty so getCount returns 0 when no list is supplied. A supplied list is kept by
     * reference, so the row removal in taskJoinCancelAction also shrinks the caller's list.
     */
    private List<TaskRewardData> taskData = new ArrayList<>();
    /**
     * getView switches on this string, so it must be non-null. "YES" and "NO" pick their own
     * branches, and any other value falls to the branch driven by each record's status.
     */
    private String mineType;
    /**
     * Rating sent with a comment, "3", "2" or "1". It is shared by all rows and only changes
     * through the radio group listener in showCommentDialog.
     */
    private String commentValue = "3";
    /**
     * Each dialog and the popup is created on first use and then reused. The View fields keep
     * their inflated layouts so later calls can look up child views again.
     */
    private AlertDialog commentDialog;
    private AlertDialog confirmDialog;
    private PopupWindow bigImageWindow;
    private View commentView;
    private View confirmView;
    private View popupView;

    /**
     * A null list keeps the empty default instead of replacing it.
     */
    public TaskMineAdapter(Context context, List<TaskRewardData> newData, String type) {
        mContext = context;
        mineType = type; // YES 已通过，NO 未通过，其它为进行中
        if (newData != null) {
            taskData = newData;
        }
    }

    /**
     * The mode is updated even when newData is null, but then notifyDataSetChanged is not called,
     * so the new mode only shows when the list next redraws.
     */
    public void updateAdapter(List<TaskRewardData> newData, String type) {
        mineType = type;
        if (newData != null) {
            taskData = newData;
            this.notifyDataSetChanged();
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

    /**
     * Caches the row's child views in the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    private class ViewHolder {
        private ImageView userAvatar;
        private TextView taskTitle;
        private TextView taskReward;
        private TextView alreadyGet;
        private TextView taskAuditTime;
        private TextView taskReason;
        private ImageView taskReasonPicture;
        private LinearLayout reasonBox;
        private LinearLayout actionBox;
        private TextView taskComment;
        private TextView taskRepeat;
        private TextView taskReport;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // A null convertView means a fresh row is inflated and its holder built. Otherwise the
        // recycled row's holder is reused, and everything below must overwrite what the previous
        // row left on it.
        if (convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_mine, null);
            holder = new ViewHolder();
            holder.userAvatar = view.findViewById(R.id.userAvatar);
            holder.taskTitle = view.findViewById(R.id.taskTitle);
            holder.taskReward = view.findViewById(R.id.taskReward);
            holder.alreadyGet = view.findViewById(R.id.alreadyGet);
            holder.taskAuditTime = view.findViewById(R.id.taskAuditTime);
            holder.taskReason = view.findViewById(R.id.taskReason);
            holder.taskReasonPicture = view.findViewById(R.id.taskReasonPicture);
            holder.reasonBox = view.findViewById(R.id.reasonBox);
            holder.actionBox = view.findViewById(R.id.actionBox);
            holder.taskComment = view.findViewById(R.id.taskComment);
            holder.taskRepeat = view.findViewById(R.id.taskRepeat);
            holder.taskReport = view.findViewById(R.id.taskReport);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // The avatar is requested by the record's fuid, and the placeholder shows until the image
        // arrives or if loading fails.
        Picasso.with(mContext)
                .load("http://service.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + taskData.get(position).getFuid())
                .placeholder(R.drawable.empty_avatar)
                .into(holder.userAvatar);
        // A deposit of exactly "0" means a plain task. Any other value prefixes the title with a
        // green marker rendered through Html.fromHtml.
        if (taskData.get(position).getDeposit().equals("0")) {
            holder.taskTitle.setText(taskData.get(position).getTitle());
        } else {
            holder.taskTitle.setText(Html.fromHtml("<font color='#6eb75d'>（保）</font>" + taskData.get(position).getTitle()));
        }
        holder.taskReward.setText(Html.fromHtml("赏" + taskData.get(position).getReward() + "元"));
        // This is the default audit-time text. The "YES" branch may replace it, the default branch
        // replaces it with the audit limit, and status "1" writes it back.
        holder.taskAuditTime.setText("于 " + taskData.get(position).getAuditTime() + " 审核");

        // Views are recycled, so each branch sets the reason box and action box visibility itself
        // rather than relying on the layout.
        switch (mineType) {
            case "YES":
                // In approved mode an audit time of "0" is shown as an automatic approval after
                // the merchant's timeout. The null check keeps the equals call safe.
                if (taskData.get(position).getAuditTime()!=null && taskData.get(position).getAuditTime().equals("0")) {
                    holder.taskAuditTime.setText("商家超时未审核，已自动通过！");
                }
                holder.reasonBox.setVisibility(View.GONE);
                // 当状态为已通过时，显示的内容
                holder.actionBox.setVisibility(View.VISIBLE);
                holder.taskComment.setVisibility(View.VISIBLE);
                holder.taskRepeat.setVisibility(View.VISIBLE);
                // The label mirrors the status "0" path of the taskRepeat click handler. A plain
                // task with packet id "0" reads "no packet", a plain task with a packet id reads
                // "claim packet", and a deposit task reads "apply for compensation".
                if (taskData.get(position).getDeposit().equals("0")) {
                    if (taskData.get(position).getPid().equals("0")) {
                        holder.taskRepeat.setText("没有红包");
                    } else {
                        holder.taskRepeat.setText("领取红包");
                    }
                } else {
                    holder.taskRepeat.setText("申请赔付");
                }
                holder.taskReport.setVisibility(View.GONE);
                holder.alreadyGet.setText("已发放");
                break;

            case "NO":
                // 当状态为未通过时，显示原因及图片
                holder.reasonBox.setVisibility(View.VISIBLE);
                // The colour and white background are set before the picture check because only
                // the picture case tints the background.
                holder.taskReason.setTextColor(Color.parseColor("#f94242"));
                holder.taskReason.setBackgroundColor(Color.parseColor("#ffffff"));
                // A reporter of "0" means the rejection has not been reported. Any other value
                // prefixes the reason with a reported tag.
                if (taskData.get(position).getReporter().equals("0")) {
                    holder.taskReason.setText(taskData.get(position).getReason());
                } else {
                    holder.taskReason.setText("[ 已举报 ] " + taskData.get(position).getReason());
                }
                // With no picture, the padding is removed and the image hidden. With a picture,
                // 5dp padding and a tinted background frame the reason text above it.
                if (taskData.get(position).getReasonPicture().isEmpty()) {
                    holder.taskReason.setPadding(0, 0, 0, 0);
                    holder.taskReasonPicture.setVisibility(View.GONE);
                } else {
                    int padding = Function.dpToPx(mContext, 5);
                    holder.taskReason.setPadding(padding, padding, padding, padding);
                    holder.taskReason.setBackgroundColor(Color.parseColor("#aaf9d0d0"));
                    holder.taskReasonPicture.setVisibility(View.VISIBLE);
                    // The listener is set on every bind because it captures this call's position,
                    // and a recycled row would otherwise enlarge the previous row's picture.
                    holder.taskReasonPicture.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            enlargeImage(v, position);
                        }
                    });
                    // Paths starting with "http" are loaded as given. Any other path is appended
                    // to the service root, so "a/b.jpg" becomes root + "a/b.jpg".
                    if (taskData.get(position).getReasonPicture().startsWith("http")) {
                        Picasso.with(mContext)
                                .load(taskData.get(position).getReasonPicture())
                                .into(holder.taskReasonPicture);
                    } else {
                        Picasso.with(mContext)
                                .load("http://service.example/" + taskData.get(position).getReasonPicture())
                                .into(holder.taskReasonPicture);
                    }
                }
                holder.actionBox.setVisibility(View.VISIBLE);
                holder.taskComment.setVisibility(View.VISIBLE);
                holder.taskRepeat.setVisibility(View.GONE);
                holder.taskReport.setVisibility(View.GONE);
                holder.alreadyGet.setText("未通过");
                break;

            default:
                // 要确保时利的底色都是一样的，包括图片，所以在这里要初始化
                holder.taskAuditTime.setText(taskData.get(position).getAuditLimit() + " 内审核");
                holder.alreadyGet.setText("");
                holder.reasonBox.setVisibility(View.VISIBLE);
                holder.taskReason.setTextColor(Color.parseColor("#7d96ff"));
                holder.taskReason.setBackgroundColor(Color.parseColor("#ffffff"));
                holder.taskReason.setPadding(0, 0, 0, 0);
                holder.taskReasonPicture.setVisibility(View.GONE);

                //当状态为报名中或提交后
                if (taskData.get(position).getStatus().equals("4")) {
                    holder.taskReason.setText("请在" + taskData.get(position).getSubmitLimit() + "小时内提交");
                    holder.actionBox.setVisibility(View.VISIBLE);
                    holder.taskComment.setVisibility(View.GONE);
                    holder.taskRepeat.setVisibility(View.VISIBLE);
                    holder.taskRepeat.setText("取消报名");
                    holder.taskReport.setVisibility(View.GONE);
                } else if (taskData.get(position).getStatus().equals("2")) {
                    holder.taskReason.setText("超时未提交");
                    holder.actionBox.setVisibility(View.VISIBLE);
                    holder.taskComment.setVisibility(View.VISIBLE);
                    holder.taskComment.setText("删除记录");
                    holder.taskRepeat.setVisibility(View.VISIBLE);
                    holder.taskRepeat.setText("重新报名");
                    holder.taskReport.setVisibility(View.GONE);
                //当状态为未通过时
                } else if (taskData.get(position).getStatus().equals("1")) {
                    holder.taskReason.setTextColor(Color.parseColor("#f94242"));
                    if (taskData.get(position).getReporter().equals("0")) {
                        holder.taskReason.setText(taskData.get(position).getReason());
                    } else {
                        holder.taskReason.setText("[ 已举报 ] " + taskData.get(position).getReason());
                    }
                    // 如果有图片-当回访有图片时，显示出来
                    if (!taskData.get(position).getReasonPicture().isEmpty()) {
                        // The padding and tint match the "NO" branch so rejected rows look the
                        // same in both lists.
                        int padding = Function.dpToPx(mContext, 5);
                        holder.taskReason.setPadding(padding, padding, padding, padding);
                        holder.taskReason.setBackgroundColor(Color.parseColor("#aaf9d0d0"));
                        holder.taskReasonPicture.setVisibility(View.VISIBLE);
                        // Rebound per bind for the same reason as in the "NO" branch, since the
                        // captured position must be this row's.
                        holder.taskReasonPicture.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                enlargeImage(v, position);
                            }
                        });
                        if (taskData.get(position).getReasonPicture().startsWith("http")) {
                            Picasso.with(mContext)
                                    .load(taskData.get(position).getReasonPicture())
                                    .into(holder.taskReasonPicture);
                        } else {
                            Picasso.with(mContext)
                                    .load("http://service.example/" + taskData.get(position).getReasonPicture())
                                    .into(holder.taskReasonPicture);
                        }
                    }
                    holder.actionBox.setVisibility(View.VISIBLE);
                    holder.taskComment.setVisibility(View.VISIBLE);
                    holder.taskRepeat.setVisibility(View.VISIBLE);
                    holder.taskReport.setVisibility(View.VISIBLE);
                    holder.taskComment.setText("放弃任务");
                    holder.taskRepeat.setText("重新提交");
                    if (taskData.get(position).getReporter().equals("0")) {
                        holder.taskReport.setText("举报维权");
                    } else {
                        holder.taskReport.setText("查看举报");
                    }
                    // Restores the audit-time text that the audit-limit line at the top of this
                    // branch overwrote, and overrides the empty alreadyGet text.
                    holder.taskAuditTime.setText("于 " + taskData.get(position).getAuditTime() + " 审核");
                    holder.alreadyGet.setText("未通过");
                } else {
                    // Any other status is treated as under review, and the whole action box is
                    // hidden.
                    holder.taskReason.setText("审核中");
                    holder.actionBox.setVisibility(View.GONE);
                }
                break;
        }

        // 头像触发事件
        holder.userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent userShopActivity = new Intent(mContext, UserShopActivity.class);
                userShopActivity.putExtra("touid", taskData.get(position).getFuid());
                mContext.startActivity(userShopActivity);
            }
        });

        // 评价按钮触发事件
        holder.taskComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment button doubles as a destructive action. Status "1" (abandon) and "2"
                // (delete record) go to the confirm dialog, while every other status opens the
                // rating dialog. For example, a status "2" row shows "confirm delete record?" and
                // then calls the cancel endpoint.
                if (taskData.get(position).getStatus().equals("1") || taskData.get(position).getStatus().equals("2")) {
                    showConfirmDialog(position);
                } else {
                    showCommentDialog(position);
                }
            }
        });

        // 举报按钮触发事件
        holder.taskReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report form only opens for an unreported row with status "1", passing
                // reporter "2", action "report", the owner uid and lid. An unreported row with any
                // other status does nothing. A reported row opens the report screen with no
                // extras.
                if (taskData.get(position).getReporter().equals("0")) {
                    if (taskData.get(position).getStatus().equals("1")){
                        Intent postReportActivity = new Intent(mContext, PostReportActivity.class);
                        postReportActivity.putExtra("reporter", "2");
                        postReportActivity.putExtra("action", "report");
                        postReportActivity.putExtra("toUid", taskData.get(position).getFuid());
                        postReportActivity.putExtra("lid", taskData.get(position).getLid());
                        mContext.startActivity(postReportActivity);
                    }
                } else {
                    Intent taskReportActivity = new Intent(mContext, TaskReportActivity.class);
                    mContext.startActivity(taskReportActivity);
                }
            }
        });

        // 重复按钮触发事件
        holder.taskRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing goes by status. "4" asks to confirm cancelling the signup, and "0"
                // handles the packet or compensation. Anything else reopens the task; for example,
                // a status "2" row with pid "15" opens TaskViewActivity with its tid and pid "15",
                // while a pid of "0" is left out.
                if (taskData.get(position).getStatus().equals("4")) {
                    showConfirmDialog(position);
                } else if (taskData.get(position).getStatus().equals("0")){
                    if (taskData.get(position).getDeposit().equals("0")){
                        if (taskData.get(position).getPid().equals("0")){
                            //当红包ID为0时，也就是没有领取过红包，这弹出领取红包界面
                            Intent packageActivity = new Intent(mContext, PackageActivity.class);
                            mContext.startActivity(packageActivity);
                        } else {
                            //已经有了红包ID，直接调用红包打开API
                            openPackage(taskData.get(position).getPid());
                        }
                    } else {
                        //如果是保证金任务，转到商家店铺
                        Intent userShopActivity = new Intent(mContext, UserShopActivity.class);
                        userShopActivity.putExtra("touid", taskData.get(position).getFuid());
                        mContext.startActivity(userShopActivity);
                        // The toast is centered and long so it stays readable over the shop screen
                        // that was just started.
                        Toast toast = Toast.makeText(mContext, "亏损赔付由商家处理。若联系商家后，商家不处理，可找平台客服强制执行！", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } else {
                    Intent taskViewActivity = new Intent(mContext, TaskViewActivity.class);
                    taskViewActivity.putExtra("tid", taskData.get(position).getTid());
                    if (!taskData.get(position).getPid().equals("0")) {
                        taskViewActivity.putExtra("pid", taskData.get(position).getPid());
                    }
                    mContext.startActivity(taskViewActivity);
                }
            }
        });

        return view;
    }


    // 打开评论对话框
    private void showCommentDialog(final int position) {
        // The view, radio listener and dialog are created only on the first call. Later calls only
        // rebind the submit button and reload the history.
        if (commentDialog == null) {
            commentView = View.inflate(mContext, R.layout.dialog_task_comment, null);
            RadioGroup commentType = commentView.findViewById(R.id.commentType);
            // Keeps commentValue in step with the checked radio button, including checks made in
            // code by getCommentData.
            commentType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.positiveComment:
                            commentValue = "3";
                            break;
                        case R.id.moderateComment:
                            commentValue = "2";
                            break;
                        case R.id.negativeComment:
                            commentValue = "1";
                            break;
                    }
                }
            });

            commentDialog = new AlertDialog.Builder(mContext).setView(commentView).create();
        }

        // The submit listener is replaced on each opening so it captures the current position. The
        // EditText is the same instance each time, so its text is read when the button is tapped.
        final EditText commentContent = commentView.findViewById(R.id.commentContent);
        Button positiveBtn = commentView.findViewById(R.id.positiveButton);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentAction(position, commentContent.getText().toString());
            }
        });

        // The dialog is shown before the history arrives. Its fields keep the previous opening's
        // state until onSuccess resets them.
        commentDialog.show();

        getCommentData(position);
    }

    // 获取历史评价
    private void getCommentData(final int position) {
        Map<String, String> params = new HashMap<>();
        params.put("lid", taskData.get(position).getLid());
        UserProfileData userProfileData = ((MyApplication) ((Activity) mContext).getApplication()).getUserProfile();
        if (userProfileData != null) {
            String uid = userProfileData.getVariables().getMember_uid();
            params.put("uid", uid);
        }
        NetUtils.get("http://portal.example/plugin.php?id=yz_task:comment&ac=data&appid=2&mobile=2", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String response) {
            }

            @Override
            public void onSuccess(String response) {
                // The views are looked up again from commentView because this callback runs after
                // the dialog was built and possibly reopened for another row.
                Button positiveBtn = commentView.findViewById(R.id.positiveButton);
                final EditText commentContent = commentView.findViewById(R.id.commentContent);
                commentContent.setVisibility(View.VISIBLE);
                positiveBtn.setVisibility(View.VISIBLE);

                ResponseBean responseBean = JSON.parseObject(response, ResponseBean.class);
                // With no earlier comment, the form is reset to an empty, editable state with the
                // positive choice checked, which through the group listener also sets commentValue
                // to "3".
                if (responseBean.getCode().equals("failure")) {
                    positiveBtn.setText("提  交");
                    positiveBtn.setEnabled(true);
                    commentContent.setText("");
                    commentContent.setEnabled(true);
                    RadioButton rbPositive = commentView.findViewById(R.id.positiveComment);
                    rbPositive.setChecked(true);
                } else {
                    // With an earlier comment, the form is locked and shows it. For example, code
                    // "2" with an empty msg checks the moderate button and shows the "no comment
                    // content" text.
                    positiveBtn.setText("已经评价");
                    positiveBtn.setEnabled(false);
                    commentContent.setEnabled(false);
                    switch (responseBean.getCode()) {
                        case "1":
                            RadioButton rbNegative = commentView.findViewById(R.id.negativeComment);
                            rbNegative.setChecked(true);
                            break;
                        case "2":
                            RadioButton rbModerate = commentView.findViewById(R.id.moderateComment);
                            rbModerate.setChecked(true);
                            break;
                        case "3":
                            RadioButton rbPositive = commentView.findViewById(R.id.positiveComment);
                            rbPositive.setChecked(true);
                            break;
                    }
                    if (responseBean.getMsg().isEmpty()) {
                        commentContent.setText("没有评价内容");
                    } else {
                        commentContent.setText(responseBean.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(int error) {
                NetError.showError(mContext, error);
                // On a network failure the dialog is closed so a half-loaded form is not left
                // open.
                commentDialog.dismiss();
            }
        });
    }

    // 提交评价
    private void commentAction(int position, String message) {
        UserProfileData userProfileData = ((MyApplication) ((Activity) mContext).getApplication()).getUserProfile();
        if (userProfileData != null) {
            Map<String, String> params = new HashMap<>();
            params.put("taskUid", taskData.get(position).getFuid());
            params.put("tid", taskData.get(position).getTid());
            params.put("lid", taskData.get(position).getLid());
            params.put("commentValue", commentValue);
            params.put("commentContent", message);
            NetUtils.post("http://service.example/plugin.php?id=yz_api:task&ac=comment&mobile=2", params, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String response) {
                }

                @Override
                public void onSuccess(String response) {
                    ResponseBean responseBean = JSON.parseObject(response, ResponseBean.class);
                    if (responseBean.getCode().equals("success")) {
                        Toast.makeText(mContext, responseBean.getMsg(), Toast.LENGTH_SHORT).show();
                        commentDialog.dismiss();
                    } else {
                        NetError.showMsg(mContext, responseBean.getCode(), responseBean.getMsg());
                    }
                }

                @Override
                public void onFailure(int error) {
                    NetError.showError(mContext, error);
                }
            });
        } else {
            Jump.loginVerify(mContext);
        }
    }

    // 取消任务或删除回访
    private void taskJoinCancelAction(final int position) {
        String cancelApi = "http://service.example/plugin.php?id=yz_task:index&ac=cancel&mobile=2" + "&lid=" + taskData.get(position).getLid();
        NetUtils.get(cancelApi, null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String response) {
            }

            @Override
            public void onSuccess(String response) {
                MessageEntity messageEntity = JSON.parseObject(response, MessageEntity.class);
                if (messageEntity.getMessageval().equals("success")) {
                    Toast.makeText(mContext, messageEntity.getMessagestr(), Toast.LENGTH_SHORT).show();
                    taskData.remove(position);
                    notifyDataSetChanged();
                    if (confirmDialog != null) {
                        confirmDialog.dismiss();
                    }
                } else {
                    NetError.showMsg(mContext, messageEntity.getMessageval(), messageEntity.getMessagestr());
                }
            }

            @Override
            public void onFailure(int error) {
                NetError.showError(mContext, error);
            }
        });
    }

    // 调用红包打开接口
    private void openPackage(final String pid) {
        UserProfileData userProfileData = ((MyApplication) ((Activity) mContext).getApplication()).getUserProfile();
        if (userProfileData != null) {
            if (!userProfileData.getVariables().getMember_uid().equals("0")) {
                // 签名：uid + pid + 盐值 的 MD5
                String originalString = userProfileData.getVariables().getMember_uid() + pid + "PACKET_SIGN_SALT";
                String signString = Function.getMd5(originalString);
                Map<String, String> params = new HashMap<>();
                params.put("pid", pid);
                params.put("subOpen", "true");
                params.put("formhash", userProfileData.getVariables().getFormhash());
                params.put("sign", signString);
                NetUtils.post("http://service.example/plugin.php?id=yz_clock:package&ac=open&mobile=2", params, new NetUtils.onDisposeListener() {
                    @Override
                    public void onBefore(String response) {
                    }

                    @Override
                    public void onSuccess(String response) {
                        MessageEntity messageEntity = JSON.parseObject(response, MessageEntity.class);
                        Toast toast;
                        // The server message is always shown. Only "success" or "robbed" go on to
                        // open the packet log for this pid.
                        toast = Toast.makeText(mContext, messageEntity.getMessagestr(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        if (messageEntity.getMessageval().equals("success") || messageEntity.getMessageval().equals("robbed")) {
                            Intent packageActivity = new Intent(mContext, PackageLogActivity.class);
                            packageActivity.putExtra("pid", pid);
                            mContext.startActivity(packageActivity);
                        }
                    }

                    @Override
                    public void onFailure(int error) {
                        NetError.showError(mContext, error);
                    }
                });
            } else {
                Jump.loginVerify(mContext);
            }
        } else {
            Jump.loginVerify(mContext);
        }
    }

    /**
     * The dialog is built once with setCancelable(false), so only its two buttons close it:
     * negative dismisses it, and positive runs the cancel call, which dismisses it on success.
     */
    private void showConfirmDialog(final int position) {
        if (confirmDialog == null) {
            confirmView = View.inflate(mContext, R.layout.common_dialog_confirm, null);
            TextView negativeBtn = confirmView.findViewById(R.id.negativeButton);
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog = new AlertDialog.Builder(mContext).setView(confirmView).setCancelable(false).create();
        }

        TextView dialogContent = confirmView.findViewById(R.id.dialogContent);
        // The prompt follows the same status rules as the callers: "4" cancel signup, "2" delete
        // record, and anything else (status "1") abandon task.
        if (taskData.get(position).getStatus().equals("4")) {
            dialogContent.setText("确认取消报名？");
        } else if (taskData.get(position).getStatus().equals("2")) {
            dialogContent.setText("确认删除记录？");
        } else {
            dialogContent.setText("确认放弃任务？");
        }

        TextView positiveBtn = confirmView.findViewById(R.id.positiveButton);
        // Rebound on each opening so the cancel call uses the row that opened the dialog.
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taskJoinCancelAction(position);
            }
        });

        Dialog.dialogShowStyle(mContext, confirmDialog);
    }

    // 大图显示
    private void enlargeImage(View v, final int position) {
        // The popup fills the parent and is made focusable so it takes input while shown. It is
        // created once, and the picture is reloaded on each call.
        if (bigImageWindow == null) {
            popupView = View.inflate(mContext, R.layout.popup_task_enlarge_image, null);
            bigImageWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            bigImageWindow.setFocusable(true);
        }

        ImageView bigImage = popupView.findViewById(R.id.bigImage);
        // Tapping the enlarged picture closes the popup.
        bigImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bigImageWindow.dismiss();
            }
        });

        // Uses the same URL rule as the row thumbnail, so the popup shows the same picture at full
        // size.
        if (taskData.get(position).getReasonPicture().startsWith("http")) {
            Picasso.with(mContext).load(taskData.get(position).getReasonPicture()).into(bigImage);
        } else {
            Picasso.with(mContext).load("http://service.example/" + taskData.get(position).getReasonPicture()).into(bigImage);
        }
        // The tapped view only supplies the window to show in, and the popup is centered with no
        // offset.
        bigImageWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }
}
