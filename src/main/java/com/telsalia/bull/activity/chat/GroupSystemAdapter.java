/*
 * Adapts a list of ChatData.MessageBean items for a list view. It inflates item_group_member rows
 * and caches their child views in a ViewHolder stored as each row's tag. updateAdapter replaces
 * the whole list and triggers a redraw, and the row count comes straight from the list size.
 */
package com.telsalia.bull.activity.chat;

import com.telsalia.bull.activity.chatuser.ChatData;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsalia.bull.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 群系统消息列表适配器
 */

public class GroupSystemAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount works even when the constructor receives null.
     */
    private List<ChatData.MessageBean> systemMessageData = new ArrayList<>();
    private Context mContext;

    public GroupSystemAdapter(Context mContext, List<ChatData.MessageBean> systemMessageData) {
        this.mContext = mContext;
        if (systemMessageData != null) {
            this.systemMessageData = systemMessageData;
        }
    }

    /**
     * A null list is ignored and the current rows stay; otherwise the caller's list is held
     * directly and the view is told to refresh.
     */
    public void updateAdapter(List<ChatData.MessageBean> systemMessageData) {
        if (systemMessageData != null) {
            this.systemMessageData = systemMessageData;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return systemMessageData.size();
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
        // A row is inflated only when the list view has none to recycle. Recycled rows reuse the
        // holder from their tag, so the child lookups run once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_member, null);
            holder = new ViewHolder();
            holder.toAvatar = convertView.findViewById(R.id.toAvatar);
            holder.subject = convertView.findViewById(R.id.subject);
            holder.message = convertView.findViewById(R.id.message);
            holder.vDateline = convertView.findViewById(R.id.vDateline);
            holder.actionBackground = convertView.findViewById(R.id.actionBackground);
            holder.actionBox = convertView.findViewById(R.id.actionBox);
            holder.actionIcon = convertView.findViewById(R.id.actionIcon);
            holder.actionTips = convertView.findViewById(R.id.actionTips);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        return convertView;
    }

    /**
     * Holds a row's child views so recycling avoids repeating the lookups.
     */
    private class ViewHolder {
        private ImageView toAvatar;
        private TextView subject;
        private TextView message;
        private TextView vDateline;
        private LinearLayout actionBackground;
        private LinearLayout actionBox;
        private ImageView actionIcon;
        private TextView actionTips;
    }
}
