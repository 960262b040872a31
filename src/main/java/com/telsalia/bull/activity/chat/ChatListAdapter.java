/*
 * Adapter over a list of chat messages that supplies one item_chat_list row per message. getView
 * inflates a row and caches its five views in a ViewHolder, or reuses a recycled row, and returns
 * it without writing message data into those views. updateAdapter swaps in a new list and triggers
 * a redraw.
 */
package com.telsalia.bull.activity.chat;

import com.telsalia.bull.activity.chatuser.ChatData;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsalia.bull.R;

import java.util.ArrayList;
import java.util.List;

public class ChatListAdapter extends BaseAdapter {
    /**
     * Starts empty, so a null list from the constructor leaves getCount at 0. Otherwise it holds
     * the caller's list itself.
     */
    private List<ChatData.MessageBean> chatListData = new ArrayList<>();
    private Context mContext;

    public ChatListAdapter(Context context, List<ChatData.MessageBean> chatListData) {
        mContext = context;
        if (chatListData != null) {
            this.chatListData = chatListData;
        }
    }

    /**
     * A null argument is ignored and keeps the current rows. A non-null list replaces them and
     * redraws.
     */
    public void updateAdapter(List<ChatData.MessageBean> chatListData) {
        if (chatListData != null) {
            this.chatListData = chatListData;
            notifyDataSetChanged();
        }
    }

    private class ViewHolder {
        private TextView subject, message, vDateline, count;
        private ImageView toAvatar;
    }

    @Override
    public int getCount() {
        return chatListData.size();
    }

    /**
     * No item is exposed, and every row reports id 0.
     */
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
        ViewHolder viewHolder;
        // Inflates only when there is no recycled row. The holder stored in the tag spares later
        // lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_list, null);
            viewHolder = new ViewHolder();
            viewHolder.toAvatar = convertView.findViewById(R.id.toAvatar);
            viewHolder.subject = convertView.findViewById(R.id.subject);
            viewHolder.message = convertView.findViewById(R.id.message);
            viewHolder.vDateline = convertView.findViewById(R.id.vDateline);
            viewHolder.count = convertView.findViewById(R.id.count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        return convertView;
    }
}
