/*
 * Shows a list of users, each row with an avatar, nickname and account. Rows are inflated once and
 * recycled through a ViewHolder kept in the view's tag, and getView fills them from the UserBean
 * at that position. updateAdapter replaces the list and redraws, ignoring null.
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

import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;

import java.util.ArrayList;
import java.util.List;

public class EntryAddressAdapter extends BaseAdapter {
    /**
     * Holds the caller's list itself, not a copy. It is empty by default, so a null argument gives
     * zero rows.
     */
    private List<ChatData.UserBean> friendListData = new ArrayList<>();
    private Context mContext;

    public EntryAddressAdapter(Context context, List<ChatData.UserBean> friendListData) {
        mContext = context;
        if (friendListData != null) {
            this.friendListData = friendListData;
        }
    }

    /**
     * A null list is ignored, so the rows already on screen stay.
     */
    public void updateAdapter(List<ChatData.UserBean> friendListData) {
        if (friendListData != null) {
            this.friendListData = friendListData;
            notifyDataSetChanged();
        }
    }

    private class ViewHolder {
        private ImageView avatar;
        private TextView nickName, uid;
    }

    @Override
    public int getCount() {
        return friendListData.size();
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
        // A new row is built only when nothing is recycled. Otherwise the cached holder is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_entry_address_list, null);
            viewHolder = new ViewHolder();
            viewHolder.avatar = convertView.findViewById(R.id.avatar);
            viewHolder.nickName = convertView.findViewById(R.id.nickName);
            viewHolder.uid = convertView.findViewById(R.id.uid);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A non-empty face URL is loaded by Picasso. Otherwise the pending load for this recycled
        // view is cancelled, so another user's picture cannot arrive over the default avatar.
        if (friendListData.get(position).getFace() != null && !friendListData.get(position).getFace().isEmpty())
            Picasso.with(mContext).load(friendListData.get(position).getFace()).into(viewHolder.avatar);
        else {
            Picasso.with(mContext).cancelRequest(viewHolder.avatar);
            viewHolder.avatar.setImageResource(R.drawable.empty_avatar);
        }
        viewHolder.nickName.setText(friendListData.get(position).getNickname());
        // The account follows a UID label, so account 1024 shows as UID: 1024.
        viewHolder.uid.setText("UID: " + friendListData.get(position).getAccount());
        return convertView;
    }
}
