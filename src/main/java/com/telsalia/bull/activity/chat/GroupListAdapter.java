/*
 * ListView adapter that draws one row per GroupData and reuses inflated rows through a ViewHolder
 * kept in each row's tag. Callers hand it their own list, then call updateAdapter with a new or
 * changed list to redraw. A null list, whether at construction or on update, becomes an empty one,
 * so getCount never sees null.
 */
package com.telsalia.bull.activity.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 群列表适配器（搜索结果网格、群列表），一格：头像、群名、人数、介绍
 */
public class GroupListAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Starts empty so the adapter still works when the constructor gets null. A list that is
     * passed in is kept by reference, not copied.
     */
    private List<GroupData> groupData = new ArrayList<>();

    public GroupListAdapter(Context context, List<GroupData> groupData) {
        mContext = context;
        if (groupData != null) {
            this.groupData = groupData;
        }
    }

    /**
     * null 清空列表
     */
    public void updateAdapter(List<GroupData> groupData) {
        this.groupData = groupData != null ? groupData : new ArrayList<GroupData>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groupData.size();
    }

    @Override
    public Object getItem(int position) {
        return groupData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across updates.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so the row is inflated and its four
        // views are cached in a holder on the tag. Otherwise the cached holder is reused and
        // findViewById is skipped.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group_list, parent, false);
            holder = new ViewHolder();
            holder.groupAvatar = convertView.findViewById(R.id.groupAvatar);
            holder.groupTitle = convertView.findViewById(R.id.groupTitle);
            holder.memberCount = convertView.findViewById(R.id.memberCount);
            holder.groupIntro = convertView.findViewById(R.id.groupIntro);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GroupData group = groupData.get(position);
        holder.groupTitle.setText(group.getTname());
        // A missing count shows as zero, so null becomes "0人". A present value is shown as it
        // stands, e.g. "25" gives "25人".
        holder.memberCount.setText((group.getMember_num() != null ? group.getMember_num() : "0") + "人");
        holder.groupIntro.setText(group.getIntro());
        // Both branches set the avatar, so a recycled row never keeps the previous group's
        // picture. A null or empty icon URL falls back to the default group image.
        if (group.getIcon() != null && !group.getIcon().isEmpty()) {
            Picasso.with(mContext).load(group.getIcon()).placeholder(R.drawable.about_group).into(holder.groupAvatar);
        } else {
            holder.groupAvatar.setImageResource(R.drawable.about_group);
        }
        return convertView;
    }

    private static class ViewHolder {
        private ImageView groupAvatar;
        private TextView groupTitle;
        private TextView memberCount;
        private TextView groupIntro;
    }
}
