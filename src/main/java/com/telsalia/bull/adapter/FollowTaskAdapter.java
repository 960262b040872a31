/*
 * List adapter for followed-task rows. A new row is inflated from one layout, and its child views
 * are cached in a ViewHolder stored as the row's tag. Every call then loads the avatar for the
 * row's user into the cached image view. The data list is held by reference, and a null list is
 * ignored both at construction and on update, leaving the previous list in place.
 */
package com.telsalia.bull.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.shop.FollowData;

import java.util.ArrayList;
import java.util.List;

public class FollowTaskAdapter extends BaseAdapter {
    private final Context mContext;
    private List<FollowData.DataBean> followTaskData = new ArrayList<>();

    public FollowTaskAdapter(Context context, List<FollowData.DataBean> data) {
        mContext = context;
        if (data != null) {
            followTaskData = data;
        }
    }

    /**
     * Only a non-null list triggers a refresh. Null keeps the old rows and skips
     * notifyDataSetChanged.
     */
    public void updateAdapter(List<FollowData.DataBean> data) {
        if (data != null) {
            followTaskData = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return followTaskData.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // With a null root, the layout attributes on the row layout's root element are not
            // applied, and the list supplies the row's params.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task_follow_task, null);
            viewHolder = new ViewHolder();
            viewHolder.userAvatar = convertView.findViewById(R.id.userAvatar);
            viewHolder.vipFlag = convertView.findViewById(R.id.vipFlag);
            viewHolder.taskClass = convertView.findViewById(R.id.taskClass);
            viewHolder.taskReward = convertView.findViewById(R.id.taskReward);
            viewHolder.taskId = convertView.findViewById(R.id.taskId);
            viewHolder.userId = convertView.findViewById(R.id.userId);
            viewHolder.taskTitle = convertView.findViewById(R.id.taskTitle);
            viewHolder.taskTime = convertView.findViewById(R.id.taskTime);
            viewHolder.taskType = convertView.findViewById(R.id.taskType);
            // Storing the holder as the tag lets the else branch recover it when the list passes
            // back a recycled view.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The avatar address joins a fixed endpoint with the row's uid. Picasso shows the empty
        // avatar until the image loads and cancels any earlier request on the same ImageView, so a
        // recycled row does not end up showing the previous user's image.
        Picasso.with(mContext).load("http://www.taskhub.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + followTaskData.get(position).getUid())
                .placeholder(R.drawable.empty_avatar).into(viewHolder.userAvatar);
        viewHolder.userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return convertView;
    }

    /**
     * The fields are private but still reachable from the adapter, because this class is nested
     * inside it.
     */
    public static class ViewHolder {

        private ImageView userAvatar;
        private ImageView vipFlag;
        private TextView taskClass;
        private TextView taskReward;
        private TextView taskId;
        private TextView userId;
        private TextView taskTitle;
        private TextView taskTime;
        private TextView taskType;
    }
}
