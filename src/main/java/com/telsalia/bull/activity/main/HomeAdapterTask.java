/*
 * Builds each row of the home task list from TaskListData.ListBean entries in getView, reusing
 * inflated rows through a ViewHolder kept in the view's tag. The adapter keeps the caller's list
 * itself, so edits to that list appear after the owning view refreshes. getView first hides every
 * optional badge, then shows only those the bean's fields call for: recommendation mark,
 * red-packet icon, browse icon, VIP flag and credit reward. Tapping the packet icon opens
 * PackageLogActivity with the packet id, and tapping the row opens TaskViewActivity with the whole
 * bean as JSON.
 */
package com.telsalia.bull.activity.main;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.packet.PackageLogActivity;
import com.telsalia.bull.activity.taskdisplay.TaskViewActivity;
import com.telsalia.bull.base.ImageTool;
import com.telsalia.bull.union.TaskListData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HomeAdapterTask extends BaseAdapter {
    private List<TaskListData.ListBean> taskData;
    private final Context mContext;

    public HomeAdapterTask(Context context, List<TaskListData.ListBean> data) {
        taskData = new ArrayList<>();
        mContext = context;
        if (data != null) {
            taskData = data;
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
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        View v = convertView;
        ViewHolder holder;
        // Only a new row is inflated and has its views looked up; a recycled one already has its
        // holder in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            v = LayoutInflater.from(mContext).inflate(R.layout.item_home_task, null);
            holder.itemLayout = v.findViewById(R.id.itemLayout);
            holder.avatar = v.findViewById(R.id.avatar);
            holder.vipFlag = v.findViewById(R.id.vipFlag);
            holder.username = v.findViewById(R.id.username);
            holder.taskTitle = v.findViewById(R.id.taskTitle);
            holder.taskReward = v.findViewById(R.id.taskReward);
            holder.taskRewardCredit = v.findViewById(R.id.taskRewardCredit);
            holder.taskPass = v.findViewById(R.id.taskPass);
            holder.taskType = v.findViewById(R.id.taskType);
            holder.platform = v.findViewById(R.id.platform);
            holder.isRepeat = v.findViewById(R.id.isRepeat);
            holder.taskPacket = v.findViewById(R.id.taskPacket);
            holder.taskBrowse = v.findViewById(R.id.taskBrowse);
            holder.taskRecommend = v.findViewById(R.id.taskRecommend);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Recycled rows may still show badges from the task they held before. Each badge is
        // therefore reset to hidden here and only shown again by the checks below.
        holder.vipFlag.setVisibility(View.GONE);
        holder.isRepeat.setVisibility(View.GONE);
        holder.taskPass.setVisibility(View.GONE);
        holder.taskPacket.setVisibility(View.GONE);
        holder.taskBrowse.setVisibility(View.GONE);
        holder.taskRecommend.setVisibility(View.GONE);
        holder.taskRewardCredit.setVisibility(View.GONE);

        //头像
        ImageTool.setChatAvatar(mContext, taskData.get(position).getApp_code(), taskData.get(position).getUid(), holder.avatar);

        //推荐任务
        if (position <= 1) {
            // The recommend mark is limited to the first two rows, positions 0 and 1. It also
            // needs a non-zero top_time that lies in the future.
            if (taskData.get(position).getTop_time() != null && !taskData.get(position).getTop_time().equals("0")) {
                Calendar time = Calendar.getInstance();
                // Current time in seconds, the unit top_time is compared in. For example, a
                // top_time 1000 seconds after now shows the mark, and one already passed does not.
                long now = time.getTimeInMillis() / 1000;
                if (Long.parseLong(taskData.get(position).getTop_time()) > now) {
                    holder.taskRecommend.setVisibility(View.VISIBLE);
                }
            }
        }

        //任务红包
        if (Integer.parseInt(taskData.get(position).getPacket_id()) > 0) {
            // packet_id is parsed as an integer, and any positive id shows the packet icon.
            holder.taskPacket.setVisibility(View.VISIBLE);
            holder.taskPacket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PackageLogActivity.class);
                    // The packet id string is passed under the "pid" key.
                    intent.putExtra("pid", taskData.get(position).getPacket_id());
                    mContext.startActivity(intent);
                }
            });
        }

        //浏览任务
        if (Integer.parseInt(taskData.get(position).getBrowse_id()) > 0) {
            // A positive browse_id only shows the browse icon; no click handler is attached to it
            // here.
            holder.taskBrowse.setVisibility(View.VISIBLE);
        }

        // Picks the flag image by VIP code. v0 and v4 use vips_flag, and v1 and v5 use vip_flag.
        // v2 uses vip_flag only when the task type id is "9", and any other code leaves the flag
        // hidden.
        if (taskData.get(position).getVip() != null && !taskData.get(position).getVip().isEmpty()) {
            switch (taskData.get(position).getVip()) {
                case "v0":
                case "v4":
                    holder.vipFlag.setVisibility(View.VISIBLE);
                    holder.vipFlag.setImageResource(R.drawable.vips_flag);
                    break;
                case "v1":
                case "v5":
                    holder.vipFlag.setVisibility(View.VISIBLE);
                    holder.vipFlag.setImageResource(R.drawable.vip_flag);
                    break;
                case "v2":
                    if (taskData.get(position).getTask_type_id().equals("9")) {
                        holder.vipFlag.setVisibility(View.VISIBLE);
                        holder.vipFlag.setImageResource(R.drawable.vip_flag);
                    }
                    break;
            }
        }

        if (taskData.get(position).getNickname() != null && !taskData.get(position).getNickname().isEmpty()) {
            holder.username.setText(taskData.get(position).getNickname());
        } else {
            // The name is cleared rather than left alone so a recycled row does not keep a
            // previous nickname.
            holder.username.setText("");
        }
        // Reward text gets a yuan suffix, e.g. "2.5" shows "2.5元".
        holder.taskReward.setText(taskData.get(position).getMember_reward() + "元");
        // Credit is shown as e.g. "10积分" unless it is null or "0"; in those cases it keeps the
        // hidden state set above.
        if (taskData.get(position).getIntegral() != null && !taskData.get(position).getIntegral().equals("0")) {
            holder.taskRewardCredit.setVisibility(View.VISIBLE);
            holder.taskRewardCredit.setText(taskData.get(position).getIntegral() + "积分");
        }
        holder.taskTitle.setText(taskData.get(position).getTitle());
        holder.taskType.setText(taskData.get(position).getTask_type_name());
        holder.platform.setText(taskData.get(position).getTask_platform_name());

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole bean is serialized with fastjson at tap time and passed under the
                // "taskJson" key.
                String taskData_json = JSON.toJSONString(taskData.get(position));
                Intent intent = new Intent(mContext, TaskViewActivity.class);
                intent.putExtra("taskJson", taskData_json);
                mContext.startActivity(intent);
            }
        });
        return v;
    }

    private static class ViewHolder {
        private FrameLayout itemLayout;
        private ImageView avatar;
        private ImageView vipFlag;
        private TextView username;
        private TextView taskPass;
        private TextView taskTitle;
        private TextView taskReward;
        private TextView taskRewardCredit;
        private TextView taskType;
        private TextView platform;
        private TextView isRepeat;
        private ImageView taskPacket;
        private ImageView taskBrowse;
        private ImageView taskRecommend;
    }
}
