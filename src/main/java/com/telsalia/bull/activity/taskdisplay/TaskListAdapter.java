/*
 * Binds a list of tasks of two data types to item_task_list rows, dispatching on each element's
 * type. getView inflates a row or reuses one with its ViewHolder, hides every optional marker,
 * then calls bindTask for TaskListData.ListBean items or bindReward for TaskRewardData items;
 * other element types get only the reset. mode is set in the constructor or by updateAdapter, and
 * only the value "history" changes binding here. toInt and toLong turn loosely typed fields into
 * numbers, returning 0 on null or unparsable input.
 */
package com.telsalia.bull.activity.taskdisplay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.base.ImageTool;
import com.telsalia.bull.data.TaskRewardData;
import com.telsalia.bull.union.TaskListData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 任务列表适配器（ListView），行布局 item_task_list。
 * 两种数据都能用：新接口的 union.TaskListData.ListBean（任务大厅、搜索、历史、股市），
 * 旧接口的 data.TaskRewardData（打卡、后台任务）。列表按引用保存，按元素类型显示。
 * 点击由调用方的 setOnItemClickListener 处理（打开 TaskViewActivity）。
 * mode: "reward" 普通列表，"history" 浏览历史（不显示推荐/红包标记），"bonus" 分红任务，"bull" 打卡推荐。
 */
public class TaskListAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Held by reference and never null after the constructor or updateAdapter.
     */
    private List<?> taskData;
    /**
     * Only compared against "history" in bindTask.
     */
    private String mode;

    public TaskListAdapter(Context context, List<?> data, String mode) {
        this.mContext = context;
        this.taskData = data != null ? data : new ArrayList<>();
        this.mode = mode != null ? mode : "reward";
    }

    /**
     * 更新数据（列表按引用保存）
     */
    public void updateAdapter(List<?> data) {
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        taskData = data != null ? data : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void updateAdapter(List<?> data, String mode) {
        // A null mode keeps the current one.
        if (mode != null) {
            this.mode = mode;
        }
        updateAdapter(data);
    }

    @Override
    public int getCount() {
        return taskData.size();
    }

    @Override
    public Object getItem(int position) {
        return taskData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent for its layout params but not attached; the ListView
            // attaches the row itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task_list, parent, false);
            holder = new ViewHolder();
            holder.avatar = convertView.findViewById(R.id.avatar);
            holder.vipFlag = convertView.findViewById(R.id.vipFlag);
            holder.username = convertView.findViewById(R.id.username);
            holder.taskTitle = convertView.findViewById(R.id.taskTitle);
            holder.taskType = convertView.findViewById(R.id.taskType);
            holder.platform = convertView.findViewById(R.id.platform);
            holder.taskReward = convertView.findViewById(R.id.taskReward);
            holder.taskRewardCredit = convertView.findViewById(R.id.taskRewardCredit);
            holder.taskSurplus = convertView.findViewById(R.id.taskSurplus);
            holder.taskPass = convertView.findViewById(R.id.taskPass);
            holder.isRepeat = convertView.findViewById(R.id.isRepeat);
            holder.taskRecommend = convertView.findViewById(R.id.taskRecommend);
            holder.taskPacket = convertView.findViewById(R.id.taskPacket);
            holder.taskBrowse = convertView.findViewById(R.id.taskBrowse);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 行会复用，先隐藏所有标记，再按数据显示
        holder.vipFlag.setVisibility(View.GONE);
        holder.isRepeat.setVisibility(View.GONE);
        holder.taskPass.setVisibility(View.GONE);
        holder.taskPacket.setVisibility(View.GONE);
        holder.taskBrowse.setVisibility(View.GONE);
        holder.taskRecommend.setVisibility(View.GONE);
        holder.taskRewardCredit.setVisibility(View.GONE);
        // Text is cleared as well, because both binders set the username only when they have
        // something to show.
        holder.taskSurplus.setText("");
        holder.username.setText("");

        Object item = taskData.get(position);
        if (item instanceof TaskListData.ListBean) {
            bindTask(holder, (TaskListData.ListBean) item, position);
        } else if (item instanceof TaskRewardData) {
            bindReward(holder, (TaskRewardData) item);
        }
        return convertView;
    }

    /**
     * 新接口任务
     */
    private void bindTask(ViewHolder holder, TaskListData.ListBean task, int position) {
        //头像
        ImageTool.setChatAvatar(mContext, task.getApp_code(), task.getUid(), holder.avatar);
        // An empty or missing nickname leaves the cleared username blank.
        if (task.getNickname() != null && !task.getNickname().isEmpty()) {
            holder.username.setText(task.getNickname());
        }

        holder.taskTitle.setText(task.getTitle());
        holder.taskType.setText(task.getTask_type_name());
        holder.platform.setText(task.getTask_platform_name());
        // The reward is concatenated as it comes, followed by the currency unit.
        holder.taskReward.setText(task.getMember_reward() + "元");

        //积分奖励
        String integral = task.getIntegral() == null ? "" : String.valueOf(task.getIntegral());
        // Example: integral 5 shows "5积分"; null, empty or "0" keeps the label hidden.
        if (!integral.isEmpty() && !integral.equals("0")) {
            holder.taskRewardCredit.setVisibility(View.VISIBLE);
            holder.taskRewardCredit.setText(integral + "积分");
        }

        //剩余名额
        holder.taskSurplus.setText("剩余" + toInt(task.getSurplus_number()) + "单");

        //完成数
        int completed = toInt(task.getCompleted_number());
        // The sold count appears only above 10: 11 shows "已爆11单", while 10 stays hidden.
        if (completed > 10) {
            holder.taskPass.setVisibility(View.VISIBLE);
            holder.taskPass.setText("已爆" + completed + "单");
        }

        //可重复做
        if ("1".equals(task.getIs_repeat())) {
            holder.isRepeat.setVisibility(View.VISIBLE);
        }

        //会员标记
        String vip = task.getVip();
        // v0 and v4 get vips_flag, v1 and v5 get vip_flag, v2 gets vip_flag only for task type id
        // "9", and any other value gets no flag.
        if (vip != null) {
            switch (vip) {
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
                    if ("9".equals(task.getTask_type_id())) {
                        holder.vipFlag.setVisibility(View.VISIBLE);
                        holder.vipFlag.setImageResource(R.drawable.vip_flag);
                    }
                    break;
            }
        }

        // The history mode shows no recommend, red-packet or browse markers.
        if (!mode.equals("history")) {
            //置顶推荐（置顶时间未过）
            if (task.getTop_time() != null && toLong(task.getTop_time()) > Calendar.getInstance().getTimeInMillis() / 1000) {
                // top_time is read as epoch seconds and compared with the current time divided
                // down from milliseconds; a top_time equal to now or earlier hides the marker.
                holder.taskRecommend.setVisibility(View.VISIBLE);
            }
            //任务红包
            if (toInt(task.getPacket_id()) > 0) {
                // Any packet id above zero counts as having a red packet; a non-numeric id reads
                // as 0.
                holder.taskPacket.setVisibility(View.VISIBLE);
            }
            //浏览任务
            if (toInt(task.getBrowse_id()) > 0) {
                holder.taskBrowse.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 旧接口任务
     */
    private void bindReward(ViewHolder holder, TaskRewardData task) {
        // The avatar URL is built from the uid, with a placeholder shown while it loads or if
        // loading fails.
        Picasso.with(mContext).load("http://api.service.example/member/common/getFace&uid=" + task.getUid())
                .placeholder(R.drawable.empty_avatar).into(holder.avatar);
        if (task.getNickName() != null && !task.getNickName().isEmpty()) {
            holder.username.setText(task.getNickName());
        } else if (task.getUid() != null) {
            holder.username.setText("UID " + task.getUid());
        }

        holder.taskTitle.setText(task.getTitle());
        holder.taskType.setText(task.getClassName());
        holder.platform.setText(task.getType());
        holder.taskReward.setText(task.getReward() + "元");

        //剩余名额 = 总数 - 通过数
        int num = toInt(task.getNum());
        // Remaining slots are total minus passed, floored at 0. Example: num 20 and pass 25 show
        // "剩余0单", and pass 25 also shows "已爆25单".
        int pass = toInt(task.getPass());
        holder.taskSurplus.setText("剩余" + Math.max(num - pass, 0) + "单");
        if (pass > 10) {
            holder.taskPass.setVisibility(View.VISIBLE);
            holder.taskPass.setText("已爆" + pass + "单");
        }

        if ("1".equals(task.getIsRepeat())) {
            holder.isRepeat.setVisibility(View.VISIBLE);
        }
        // Viper "2" gets vips_flag; any other non-empty value except "0" gets vip_flag.
        if (task.getViper() != null && !task.getViper().equals("0") && !task.getViper().isEmpty()) {
            holder.vipFlag.setVisibility(View.VISIBLE);
            holder.vipFlag.setImageResource(task.getViper().equals("2") ? R.drawable.vips_flag : R.drawable.vip_flag);
        }
    }

    /**
     * Parses through double, so "3.9" gives 3, " 12 " gives 12 and "abc" gives 0; values beyond
     * the int range saturate at the int limits on the cast.
     */
    private static int toInt(Object value) {
        if (value == null) {
            return 0;
        }
        try {
            return (int) Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Uses Long.parseLong, so unlike toInt a decimal such as "1.5" gives 0.
     */
    private static long toLong(Object value) {
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Caches a row's child views in the row's tag so reused rows skip findViewById.
     */
    private static class ViewHolder {
        private ImageView avatar;
        private ImageView vipFlag;
        private TextView username;
        private TextView taskTitle;
        private TextView taskType;
        private TextView platform;
        private TextView taskReward;
        private TextView taskRewardCredit;
        private TextView taskSurplus;
        private TextView taskPass;
        private TextView isRepeat;
        private ImageView taskRecommend;
        private ImageView taskPacket;
        private ImageView taskBrowse;
    }
}
