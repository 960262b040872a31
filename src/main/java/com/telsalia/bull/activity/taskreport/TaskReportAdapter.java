/*
 * Binds report records to list rows. The constructor and updateAdapter both pass through
 * updateData, which keeps the caller's list by reference (or clears the held list when given
 * null), the user profile, and the mode, with null becoming "mine". getView works out who reported
 * whom from the reporter flag. It words that either neutrally (mode "all") or relative to the
 * current user's uid. It colours the status from the service field and shows the evidence picture
 * only when one exists, enlarging it on tap.
 */
package com.telsalia.bull.activity.taskreport;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsalia.bull.R;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.ImageTool;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.data.TaskRewardData;
import com.telsalia.bull.data.UserProfileData;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务举报列表。mode：all 全部（管理员纠纷现场），mine 与我有关的举报（按当前用户区分举报方/被举报方）
 */
public class TaskReportAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Starts as an empty list so getCount is valid before any data arrives. Afterwards it holds
     * the caller's list itself, so rows the caller appends appear after notifyDataSetChanged.
     */
    private List<TaskRewardData> reportData = new ArrayList<>();
    private UserProfileData userProfile;
    private String mode;

    public TaskReportAdapter(Context context, List<TaskRewardData> data, UserProfileData userProfile, String mode) {
        this.mContext = context;
        // No notifyDataSetChanged here, since the adapter is not attached to a list yet.
        updateData(data, userProfile, mode);
    }

    public void updateAdapter(List<TaskRewardData> data, UserProfileData userProfile, String mode) {
        updateData(data, userProfile, mode);
        notifyDataSetChanged();
    }

    /**
     * Null data clears whatever list is currently held rather than replacing it, so getCount
     * returns 0 and the reference is never null.
     */
    private void updateData(List<TaskRewardData> data, UserProfileData userProfile, String mode) {
        if (data != null) {
            this.reportData = data;
        } else {
            this.reportData.clear();
        }
        this.userProfile = userProfile;
        this.mode = mode == null ? "mine" : mode;
    }

    @Override
    public int getCount() {
        return reportData.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled. Each view is inflated and its children looked up once, then reused
        // through the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task_report, parent, false);
            holder = new ViewHolder();
            holder.taskTitle = convertView.findViewById(R.id.taskTitle);
            holder.reportWho = convertView.findViewById(R.id.reportWho);
            holder.reportStatus = convertView.findViewById(R.id.reportStatus);
            holder.reportReason = convertView.findViewById(R.id.reportReason);
            holder.reportPicture = convertView.findViewById(R.id.reportPicture);
            holder.reportTime = convertView.findViewById(R.id.reportTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final TaskRewardData item = reportData.get(position);
        // Produces text such as "[15] Title" from tid 15.
        holder.taskTitle.setText("[" + item.getTid() + "] " + item.getTitle());

        // reporter：1 商家举报接单用户，2 接单用户举报商家；uid 为接单用户，fuid 为商家
        boolean byOwner = "1".equals(item.getReporter());
        // For example, reporter "1" with uid 20 and fuid 7 gives reporter 7 and reported 20;
        // reporter "2" swaps them.
        String reporterUid = byOwner ? item.getFuid() : item.getUid();
        String reportedUid = byOwner ? item.getUid() : item.getFuid();
        String who;
        // Mode "all" never looks at the current user. The example above reads "商家 UID7 举报 UID20".
        if (mode.equals("all")) {
            who = (byOwner ? "商家" : "用户") + " UID" + reporterUid + " 举报 UID" + reportedUid;
        } else {
            String myUid = myUid();
            // A null uid (no profile) or any uid other than the reporter's falls to the "reported
            // me" wording.
            if (myUid != null && myUid.equals(reporterUid)) {
                who = "我举报了 UID" + reportedUid;
            } else {
                who = "UID" + reporterUid + " 举报了我";
            }
        }
        holder.reportWho.setText(who);

        // service：平台处理结果，空或 0 为处理中
        if (TextUtils.isEmpty(item.getService()) || item.getService().equals("0")) {
            holder.reportStatus.setText(Html.fromHtml("<font color='#FF3838'>处理中</font>"));
        } else {
            holder.reportStatus.setText(Html.fromHtml("<font color='#4aa54d'>已处理：" + item.getService() + "</font>"));
        }
        holder.reportReason.setText("举报理由：" + (item.getReason() == null ? "" : item.getReason()));
        // Function.timeFormat formats dateline with the given pattern; a missing dateline leaves
        // the field blank.
        holder.reportTime.setText(TextUtils.isEmpty(item.getDateline()) ? "" : Function.timeFormat("yyyy-MM-dd HH:mm", item.getDateline()));

        final String picture = item.getReasonPicture();
        // Visibility is set in both branches because recycled rows would otherwise keep the
        // previous record's picture.
        if (TextUtils.isEmpty(picture)) {
            holder.reportPicture.setVisibility(View.GONE);
        } else {
            holder.reportPicture.setVisibility(View.VISIBLE);
            // The click listener captures the final local picture, so a tap opens this row's image
            // even after the row is rebound.
            ImageTool.setPicasso(mContext, picture, holder.reportPicture);
            holder.reportPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Jump.enlargeImage(mContext, picture);
                }
            });
        }
        return convertView;
    }

    /**
     * Returns null when there is no profile or it has no variables; the caller treats that as "not
     * the reporter".
     */
    private String myUid() {
        if (userProfile == null || userProfile.getVariables() == null) {
            return null;
        }
        return userProfile.getVariables().getMember_uid();
    }

    private static class ViewHolder {
        private TextView taskTitle;
        private TextView reportWho;
        private TextView reportStatus;
        private TextView reportReason;
        private ImageView reportPicture;
        private TextView reportTime;
    }
}
