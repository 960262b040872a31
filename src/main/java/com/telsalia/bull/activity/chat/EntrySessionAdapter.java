package com.telsalia.bull.activity.chat;

import com.telsalia.bull.activity.chatuser.ChatData;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the conversation list. It keeps the caller's list itself rather than a copy, and
 * starts with an empty list so getCount never sees null.
 */
public class EntrySessionAdapter extends BaseAdapter {
    private Context mContext;
    private List<ChatData.SessionBean> sessionData = new ArrayList<>();

    public EntrySessionAdapter(Context context, List<ChatData.SessionBean> data) {
        mContext = context;
        if (data != null) {
            sessionData = data;
        }
    }

    /**
     * A null list is ignored, so the previous rows stay.
     */
    public void updateAdapter(List<ChatData.SessionBean> data) {
        if (data != null) {
            sessionData = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return sessionData.size();
    }

    @Override
    public Object getItem(int position) {
        // The fragment reads its own list by position, so no item or id is provided here.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_entry_session_list, null);
            mViewHolder = new ViewHolder();
            mViewHolder.avatar = convertView.findViewById(R.id.avatar);
            mViewHolder.nickName = convertView.findViewById(R.id.nickName);
            mViewHolder.lastTime = convertView.findViewById(R.id.lastTime);
            mViewHolder.lastMessage = convertView.findViewById(R.id.lastMessage);
            mViewHolder.unreadNumber = convertView.findViewById(R.id.unreadNumber);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        if (sessionData.get(position).getTo_face() != null && !sessionData.get(position).getTo_face().isEmpty()) {
            Picasso.with(mContext).load(sessionData.get(position).getTo_face()).into(mViewHolder.avatar);
        }
        mViewHolder.nickName.setText(sessionData.get(position).getConversation_name());
        mViewHolder.lastTime.setText(Function.DateFormat("MM-dd HH:mm", sessionData.get(position).getLast_see_time()));
        // This writes the placeholder into the bean itself, so it stays in the shared list after
        // this row is drawn.
        if (sessionData.get(position).getMsg_type().equals("image")) {
            sessionData.get(position).setLast_send_msg("图片资源");
        }
        if (sessionData.get(position).getConversation_type().equals("friend")) {
            // The listener is set again on every bind, so a recycled row opens the shop for its
            // current position.
            mViewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Jump.shop(mContext, sessionData.get(position).getTo_account());
                }
            });
            // The message text is parsed as HTML, not shown literally.
            mViewHolder.lastMessage.setText(Html.fromHtml(sessionData.get(position).getLast_send_msg()));
        } else {
            mViewHolder.lastMessage.setText(Html.fromHtml(sessionData.get(position).getLast_send_name() + ": " + sessionData.get(position).getLast_send_msg()));
        }
        // The unread count arrives as a string. Above 99 it shows "99", and zero or below hides
        // the badge. For example, "150" shows "99" and "0" hides it. Text that is not a number
        // makes Integer.valueOf throw.
        if (Integer.valueOf(sessionData.get(position).getUnread_number()) > 99) {
            mViewHolder.unreadNumber.setVisibility(View.VISIBLE);
            mViewHolder.unreadNumber.setText("99");
        } else if (Integer.valueOf(sessionData.get(position).getUnread_number())<=0) {
            mViewHolder.unreadNumber.setVisibility(View.GONE);
        } else {
            mViewHolder.unreadNumber.setVisibility(View.VISIBLE);
            mViewHolder.unreadNumber.setText(sessionData.get(position).getUnread_number());
        }

        return convertView;
    }

    private class ViewHolder {
        private ImageView avatar;
        private TextView nickName;
        private TextView lastTime;
        private TextView lastMessage;
        private TextView unreadNumber;
    }
}
