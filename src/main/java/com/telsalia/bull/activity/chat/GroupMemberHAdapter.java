/*
 * RecyclerView adapter for a horizontal strip of group members, each bound from a
 * ChatData.MessageBean using uid_nickname, uid_face and account. onCreateViewHolder inflates a
 * cell and onBindViewHolder fills it. updateAdapter swaps the whole list and redraws every cell.
 */
package com.telsalia.bull.activity.chat;

import com.telsalia.bull.activity.chatuser.ChatData;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Jump;

import java.util.ArrayList;
import java.util.List;

/**
 * 群设置页的横向成员条：头像 + 昵称，点头像进入成员主页
 */
public class GroupMemberHAdapter extends RecyclerView.Adapter<GroupMemberHAdapter.MemberHolder> {

    private final Context mContext;
    /**
     * Never null: a null argument, whether to the constructor or to an update, leaves or sets an
     * empty list.
     */
    private List<ChatData.MessageBean> memberData = new ArrayList<>();

    public GroupMemberHAdapter(Context context, List<ChatData.MessageBean> memberData) {
        mContext = context;
        if (memberData != null) {
            this.memberData = memberData;
        }
    }

    public void updateAdapter(List<ChatData.MessageBean> memberData) {
        this.memberData = memberData != null ? memberData : new ArrayList<ChatData.MessageBean>();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MemberHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_group_member_h, parent, false);
        return new MemberHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MemberHolder holder, int position) {
        // Declared final so the click listener captures the member bound at this position.
        final ChatData.MessageBean member = memberData.get(position);
        holder.nickName.setText(member.getUid_nickname());
        // A null or empty face URL shows the default avatar directly. Setting the image in both
        // branches keeps a recycled holder from showing another member's picture.
        if (member.getUid_face() != null && !member.getUid_face().isEmpty()) {
            Picasso.with(mContext).load(member.getUid_face()).placeholder(R.drawable.empty_avatar).into(holder.avatar);
        } else {
            holder.avatar.setImageResource(R.drawable.empty_avatar);
        }
        // A new listener is set on each bind and replaces the one left from the holder's previous
        // position. It opens the member page with account, not uid.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jump.shop(mContext, member.getAccount());
            }
        });
    }

    @Override
    public int getItemCount() {
        return memberData.size();
    }

    static class MemberHolder extends RecyclerView.ViewHolder {
        private final ImageView avatar;
        private final TextView nickName;

        MemberHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.avatar);
            nickName = view.findViewById(R.id.nickName);
        }
    }
}
