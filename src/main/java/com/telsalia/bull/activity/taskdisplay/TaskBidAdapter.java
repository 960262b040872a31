/*
 * Renders the bid slots for one tab in a ListView, using view holders. The order string passed to
 * the constructor decides which status text each row shows. A row with a real user id (not null
 * and not "0") shows the task, the bid time, the user and an avatar loaded with Picasso. Any other
 * row shows a waiting placeholder. updateAdapter replaces the held list with the caller's list, or
 * clears it on null, and then notifies the list.
 */
package com.telsalia.bull.activity.taskdisplay;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;

import java.util.ArrayList;
import java.util.List;

public class TaskBidAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * This is the tab title. It is compared with "我的竞价" and "今日竞价" to pick the status text.
     */
    private final String order;
    /**
     * The list starts empty, so getCount still works when the constructor receives null.
     */
    private List<TaskBidData.DataBean> taskData = new ArrayList<>();

    public TaskBidAdapter(Context context, List<TaskBidData.DataBean> data, String order) {
        mContext = context;
        this.order = order;
        // On null data the empty list created at the field is kept.
        if (data == null) return;
        this.taskData = data;
    }

    /** 更新列表项 */
    public void updateAdapter(List<TaskBidData.DataBean> data) {
        if (data != null) {
            // This keeps a reference to the caller's list, not a copy. When the caller later
            // appends to that list and calls notify, the new rows appear.
            this.taskData = data;
        } else {
            // The held list is cleared in place. If it is the list last passed in, the caller's
            // list is emptied too.
            this.taskData.clear();
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return taskData.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions are not resolved through getItem or getItemId. The fragment's click handler
        // indexes its own list by position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when none is recycled. Otherwise the cached holder is taken
        // from the view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_bid, null);
            viewHolder = new ViewHolder();
            viewHolder.avatar = convertView.findViewById(R.id.avatar);
            viewHolder.adTitle = convertView.findViewById(R.id.adTitle);
            viewHolder.adPrice = convertView.findViewById(R.id.adPrice);
            viewHolder.taskInfo = convertView.findViewById(R.id.taskInfo);
            viewHolder.status = convertView.findViewById(R.id.status);
            viewHolder.uid = convertView.findViewById(R.id.uid);
            viewHolder.biddingTime = convertView.findViewById(R.id.biddingTime);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.adTitle.setText(taskData.get(position).getBid_title());
        viewHolder.adPrice.setText(taskData.get(position).getPrice() + "元");
        // The status is reset on every bind. Rows are recycled, so without this a row could keep
        // the previous row's status text.
        viewHolder.status.setText("");
        // 有用户
        if (taskData.get(position).getUid() != null
                && !taskData.get(position).getUid().equals("0")) {
            // 我的竞价
            if (order.equals("我的竞价")) {
                // Statuses other than "3", "1" and "2" leave the status blank, because of the
                // reset above.
                switch (taskData.get(position).getStatus()) {
                    case "3":
                        viewHolder.status.setTextColor(Color.parseColor("#FF3838"));
                        viewHolder.status.setText("已中标");
                        break;
                    case "1":
                        viewHolder.status.setTextColor(Color.parseColor("#6eb75d"));
                        viewHolder.status.setText("已付款");
                        break;
                    case "2":
                        viewHolder.status.setTextColor(Color.parseColor("#697d91"));
                        viewHolder.status.setText("已退款");
                        break;
                }
            }
            viewHolder.taskInfo.setText("ID: " + taskData.get(position).getTask_id() + " - " + taskData.get(position).getTask_title());
            // The update time is formatted by Function.dateFormat with the pattern MM-dd HH:mm.
            viewHolder.biddingTime.setText("竞价时间: " + Function.dateFormat("MM-dd HH:mm", taskData.get(position).getUpdate_time()));
            viewHolder.uid.setText("竞价用户: " + taskData.get(position).getUid());
            viewHolder.avatar.setVisibility(View.VISIBLE);
            // The avatar URL is built from the uid. The empty-avatar drawable shows while the
            // image loads.
            Picasso.with(mContext).load("http://api.service.example/member/common/getFace&uid=" + taskData.get(position).getUid()).placeholder(R.drawable.empty_avatar).into(viewHolder.avatar);
        } else {
            viewHolder.taskInfo.setText("虚位以待...");
            viewHolder.biddingTime.setText("");
            viewHolder.uid.setText("");
            viewHolder.avatar.setVisibility(View.GONE);
            // The image is reset so that a recycled row does not keep the previous user's avatar.
            viewHolder.avatar.setImageResource(R.drawable.empty_avatar);
        }
        // This runs after the uid branch, so on the "今日竞价" tab every row, including empty slots,
        // shows "竞价中".
        if (order.equals("今日竞价")) {
            viewHolder.status.setText("竞价中");                        // 状态栏
        }
        // A new listener is attached on every bind and captures this position. The uid is checked
        // again at click time, so slots that are empty at that moment do nothing.
        viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {        // 用户头像响应点击事件（跳转用户店铺）
                if (taskData.get(position).getUid() != null && !taskData.get(position).getUid().equals("0"))
                    Jump.shop(mContext, taskData.get(position).getUid(), null);
            }
        });
        return convertView;
    }

    /**
     * Holds the row's child views, cached in the row's tag so findViewById runs only when a row is
     * first inflated.
     */
    private static class ViewHolder {
        private RoundedImageView avatar;
        private TextView adTitle;
        private TextView adPrice;
        private TextView taskInfo;
        private TextView status;
        private TextView uid;
        private TextView biddingTime;
    }

}
