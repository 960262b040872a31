/*
 * Binds friend request rows to a list layout, choosing the avatar, name, message and status button
 * for each item, and lets the user accept a pending received request. getView decides per row
 * whether the current user sent or received the request by comparing uids. Only received, pending
 * rows get a click handler, which asks for confirmation and then calls applyAgreed. On success,
 * applyAgreed marks the row as added in the same list the owning activity holds and redraws.
 */
package com.telsalia.bull.activity.chat;

import com.telsalia.bull.activity.chatuser.ChatData;

import android.content.Context;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.base.ChatError;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.data.UserProfileData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendApplyAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts as an empty list so getCount works even when the constructor or updateAdapter is
     * given null.
     */
    private List<ChatData.ApplyBean> applyData = new ArrayList<>();

    public FriendApplyAdapter(Context mContext, List<ChatData.ApplyBean> applyData) {
        this.mContext = mContext;
        if (applyData != null) {
            this.applyData = applyData;
        }
    }

    /**
     * Keeps the caller's list rather than copying it, so later in-place changes by the caller show
     * on the next redraw; a null argument is ignored and triggers no refresh.
     */
    public void updateAdapter(List<ChatData.ApplyBean> applyData) {
        if (applyData != null) {
            this.applyData = applyData;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return applyData.size();
    }

    /**
     * The owning activity's click handler reads rows by position from its own list rather than
     * through getItem or getItemId.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates a row only when no recycled view is given, and caches its child views in a
        // ViewHolder tag so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_apply_list, null);

            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.nickName = (TextView) convertView.findViewById(R.id.nickName);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.agree = (TextView) convertView.findViewById(R.id.agree);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The profile is read for each bound row; when it is null, every row takes the
        // received-request branches.
        UserProfileData userProfileData = Function.getUserProfile(mContext);

        // Own requests show the recipient's avatar, received ones the sender's
        Picasso.with(mContext).cancelRequest(holder.avatar);
        // The pending image load for a recycled view is cancelled and the placeholder set first,
        // so a row without a face URL never keeps the previous row's picture.
        holder.avatar.setImageResource(R.drawable.empty_avatar);
        if (userProfileData != null && userProfileData.getVariables().getMember_uid().equals(applyData.get(position).getAccount())) {
            if (applyData.get(position).getTo_face() != null && !applyData.get(position).getTo_face().isEmpty()) {
                Picasso.with(mContext).load(applyData.get(position).getTo_face()).into(holder.avatar);
            }
        } else {
            if (applyData.get(position).getFace() != null && !applyData.get(position).getFace().isEmpty()) {
                Picasso.with(mContext).load(applyData.get(position).getFace()).into(holder.avatar);
            }
        }

        // Falls back to a "UID: " label with the row's uid when the nickname is null or empty.
        if (applyData.get(position).getNickname() != null && !applyData.get(position).getNickname().isEmpty()) {
            holder.nickName.setText(applyData.get(position).getNickname());
        } else {
            holder.nickName.setText("UID: " + applyData.get(position).getUid());
        }

        // Only the first message in content is shown; otherwise the text is cleared so a recycled
        // row does not keep old text.
        if (applyData.get(position).getContent() != null && applyData.get(position).getContent().size() > 0) {
            holder.content.setText(applyData.get(position).getContent().get(0).getSend_msg());
        } else {
            holder.content.setText("");
        }

        // Button style and listener are reset on every bind because a recycled view may still
        // carry another row's accept styling and handler.
        holder.agree.setBackgroundResource(R.drawable.white_radius5);
        holder.agree.setTextColor(ContextCompat.getColor(mContext, R.color.textColorNormal));
        holder.agree.setOnClickListener(null);
        // Status "1" = added, "2" = rejected, anything else = pending
        switch (applyData.get(position).getStatus()) {
            case "1":
                holder.agree.setText("已添加");
                break;
            case "2":
                holder.agree.setText("已拒绝");
                break;
            default:
                // In the default branch, a request the current user sent only shows a waiting
                // label, while a received one gets the highlighted accept button with a listener.
                if (userProfileData != null && userProfileData.getVariables().getMember_uid().equals(applyData.get(position).getAccount())) {
                    holder.agree.setText("等待验证");
                } else {
                    holder.agree.setText("接受");
                    holder.agree.setBackgroundResource(R.drawable.gray_radius5);
                    holder.agree.setTextColor(ContextCompat.getColor(mContext, R.color.appStyleColor));

                    holder.agree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The confirmation calls applyAgreed, which closes this dialog with
                            // hideConfirmDialog only when the server reports success.
                            Dialog.showConfirmDialog(mContext, "确认接受添加好友？", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    applyAgreed(position);
                                }
                            });
                        }
                    });
                }
                break;
        }

        return convertView;
    }

    /**
     * Sends the row's apply_friend_id. position is captured when the row is bound and used again
     * when the response arrives to find the row to update.
     */
    private void applyAgreed(final int position) {
        Map<String, String> map = new HashMap<>();
        map.put("apply_friend_id", applyData.get(position).getApply_friend_id());
        NetUtils.post("http://chat.example/chat/user/applyAgreed", map, new NetUtils.onDisposeListener() {
            @Override
            public void onFailure(int errorCode) {
                NetError.showError(mContext, errorCode);
            }

            @Override
            public void onSuccess(String response) {
                ChatData data = JSON.parseObject(response, ChatData.class);
                // Success needs code 200 and result_status 2000, as in the activity's list
                // request; status "1" then makes getView show the added label with no listener.
                if (data.getCode() == 200) {
                    if (data.getData().getResult_status() == 2000) {
                        Dialog.hideConfirmDialog();
                        applyData.get(position).setStatus("1");
                        notifyDataSetChanged();
                    } else {
                        ChatError.showError(mContext, data.getData().getResult_status());
                    }
                } else {
                    ChatError.showError(mContext, data.getCode());
                }
            }

            @Override
            public void onBefore(String response) {
            }
        });
    }

    /**
     * Cached child views of one inflated row, stored as that row view's tag.
     */
    private class ViewHolder {
        private ImageView avatar;
        private TextView nickName;
        private TextView content;
        private TextView agree;
    }
}
