/*
 * Renders bid entries for an AdapterView, one row per CommonBean, using a view holder kept in each
 * recycled row. Every row shows ad slot, type, class, price, VIP badge, title and bid time. The
 * order string given at construction then decides between a colored status label, when it equals
 * the my-bids title, or a user id line shown only when a uid exists. updateAdapter swaps the whole
 * list and redraws, and tapping an avatar opens the shop for that row's uid.
 */
package com.telsalia.bull.activity.taskdisplay;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.bean.CommonBean;

import java.util.ArrayList;
import java.util.List;

public class TaskBiddingAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts empty so getCount returns 0 when the constructor gets null; otherwise it holds the
     * caller's list object itself.
     */
    private List<CommonBean> taskData = new ArrayList<>();
    /**
     * Must not be null, because getView calls equals on it for every row.
     */
    private String order; // 标志竞价或是我的竞价

    public TaskBiddingAdapter(Context context, List<CommonBean> list, String order) {
        this.mContext = context;
        this.order = order;
        if (list != null) {
            this.taskData = list;
        }
    }

    /**
     * A null list is ignored, leaving the old data and skipping the refresh.
     */
    public void updateAdapter(List<CommonBean> list) {
        if (list != null) {
            this.taskData = list;
            notifyDataSetChanged();
        }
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
        // The child lookups run only when a new row is inflated; reused rows take the holder from
        // the view's tag.
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_bidding, null);
            holder = new ViewHolder();
            holder.avatar = (RoundedImageView) convertView.findViewById(R.id.avatar);
            holder.vipFlag = (ImageView) convertView.findViewById(R.id.vipFlag);
            holder.adTitle = (TextView) convertView.findViewById(R.id.adTitle);
            holder.taskUid = (TextView) convertView.findViewById(R.id.taskUid);
            holder.taskTitle = (TextView) convertView.findViewById(R.id.taskTitle);
            holder.taskType = (TextView) convertView.findViewById(R.id.taskType);
            holder.taskClass = (TextView) convertView.findViewById(R.id.taskClass);
            holder.money = (TextView) convertView.findViewById(R.id.money);
            holder.biddingTime = (TextView) convertView.findViewById(R.id.biddingTime);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.adTitle.setText(taskData.get(position).getAdTitle());
        holder.taskType.setText(taskData.get(position).getType());
        holder.taskClass.setText(taskData.get(position).getClassName());
        holder.money.setText(taskData.get(position).getMoney() + "元");
        // Null or "0" hides the badge, while "1" and "2" pick the two badge images.
        if (taskData.get(position).getViper() != null && !taskData.get(position).getViper().equals("0")) {
            holder.vipFlag.setVisibility(View.VISIBLE);
            if (taskData.get(position).getViper().equals("1")) {
                holder.vipFlag.setImageResource(R.drawable.vip_flag);
            } else if (taskData.get(position).getViper().equals("2")) {
                holder.vipFlag.setImageResource(R.drawable.vips_flag);
            }
        } else {
            holder.vipFlag.setVisibility(View.GONE);
        }
        // A null or empty title falls back to a placeholder text.
        if (taskData.get(position).getTitle() != null && !taskData.get(position).getTitle().isEmpty()) {
            holder.taskTitle.setText(taskData.get(position).getTitle());
        } else {
            holder.taskTitle.setText("< 暂无竞价 >");
        }
        // "0" is treated like a missing time and leaves the field blank, clearing any text left
        // from a recycled row.
        if (taskData.get(position).getBiddingTime() != null && !taskData.get(position).getBiddingTime().equals("0")) {
            holder.biddingTime.setText("竞价时间: " + Function.timeFormat("MM-dd HH:mm", taskData.get(position).getBiddingTime()));
        } else {
            holder.biddingTime.setText("");
        }

        // This check is per adapter instance, so one list never mixes the status layout with the
        // user id layout.
        if (order.equals("我的竞价")) {
            // 判断我的竞价状态
            int statusId;
            // Maps the status code to an index: "1" to 0, "2" to 1, "3" to 2, anything else to -1;
            // for example "2" gives 1 and the success label, while "4" falls to the default label.
            switch (taskData.get(position).getStatus()) {
                case "1":
                    statusId = 0;
                    break;
                case "2":
                    statusId = 1;
                    break;
                case "3":
                    statusId = 2;
                    break;
                default:
                    statusId = -1;
            }
            // Every branch sets both color and text, so a recycled row never keeps the previous
            // row's status.
            switch (statusId) {
                case 0:
                    holder.taskUid.setTextColor(Color.parseColor("#FF3838"));
                    holder.taskUid.setText("竞价当中");
                    break;
                case 1:
                    holder.taskUid.setTextColor(Color.parseColor("#6eb75d"));
                    holder.taskUid.setText("竞价成功");
                    break;
                case 2:
                    holder.taskUid.setTextColor(Color.parseColor("#697d91"));
                    holder.taskUid.setText("已经退款");
                    break;
                default:
                    holder.taskUid.setTextColor(Color.parseColor("#697d91"));
                    holder.taskUid.setText("已经落后");
                    break;
            }

            // The avatar URL ends with the row's uid as a query parameter, and the placeholder
            // shows until Picasso finishes loading.
            String url = "http://app.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + taskData.get(position).getUid();
            Picasso.with(mContext).load(url).placeholder(R.drawable.empty_avatar).into(holder.avatar);
        } else {
            // Without a uid the avatar is reset to the placeholder and the uid text cleared, so a
            // recycled row shows nothing from its previous entry.
            if (taskData.get(position).getUid() != null) {
                String url = "http://app.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + taskData.get(position).getUid();
                Picasso.with(mContext).load(url).placeholder(R.drawable.empty_avatar).into(holder.avatar);
                holder.taskUid.setText("用户: " + taskData.get(position).getUid());
            } else {
                holder.avatar.setImageResource(R.drawable.empty_avatar);
                holder.taskUid.setText("");
            }
        }

        // A new listener replaces the one from the row's previous position on every bind; it reads
        // taskData at click time, and a null or "0" uid does nothing.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (taskData.get(position).getUid() != null && !taskData.get(position).getUid().equals("0")) {
                    Jump.shop(mContext, taskData.get(position).getUid());
                }
            }
        });

        return convertView;
    }

    /**
     * Caches a row's child views so rebinding skips repeated findViewById calls.
     */
    private class ViewHolder {
        private RoundedImageView avatar; // 头像
        private ImageView vipFlag; // VIP标志
        private TextView adTitle; // 广告位名
        private TextView taskUid; // 发布的用户ID
        private TextView taskTitle; // 任务标题
        private TextView taskType; // 任务类型
        private TextView taskClass; // 任务类别
        private TextView money; // 价格
        private TextView biddingTime; // 竞价时间
    }
}
