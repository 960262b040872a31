/*
 * Binds MsgListEntity rows into item_msg_list views and keeps a ViewHolder in each view's tag. The
 * activity passes in its own list and calls updateAdapter after each change. A null list is
 * ignored, so the adapter keeps its previous list, which starts empty. Black-mode rows show the
 * blacklist action label; other rows show a message preview and a colored time. Every row loads an
 * avatar by uid, and tapping the avatar opens the user's shop.
 */
package com.telsalia.bull.activity.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.shop.UserShopActivity;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.bean.MsgListEntity;

import java.util.ArrayList;
import java.util.List;

public class MsgListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts empty, so getCount returns 0 when the constructor is given null.
     */
    private List<MsgListEntity> msgListData = new ArrayList<>();
    private String mode;

    public MsgListAdapter(Context mContext, List<MsgListEntity> msgListData, String mode) {
        this.mContext = mContext;
        this.mode = mode;
        if (msgListData != null) {
            this.msgListData = msgListData;
        }
    }

    /**
     * A null list leaves the current data in place and skips notifyDataSetChanged.
     */
    public void updateAdapter(List<MsgListEntity> msgListData, String mode) {
        this.mode = mode;
        if (msgListData != null) {
            this.msgListData = msgListData;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return msgListData.size();
    }

    @Override
    public Object getItem(int i) {
        // The activity reads rows from its own list by position, so no item is returned here.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // Views are inflated once and reused afterwards through the holder stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg_list, null);
            holder = new ViewHolder();
            holder.shareLayout = convertView.findViewById(R.id.shareLayout);
            holder.toAvatar = convertView.findViewById(R.id.toAvatar);
            holder.uid = convertView.findViewById(R.id.uid);
            holder.blackAction = convertView.findViewById(R.id.blackAction);
            holder.message = convertView.findViewById(R.id.message);
            holder.vDateline = convertView.findViewById(R.id.vDateline);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String username;
        if (mode != null && mode.equals("black")) {
            // 设置 padding
            holder.shareLayout.setPadding(0, Function.dpToPx(mContext, 20), 0, Function.dpToPx(mContext, 13));
            holder.message.setVisibility(View.GONE);
            holder.vDateline.setVisibility(View.GONE);
            holder.blackAction.setVisibility(View.VISIBLE);
            username = msgListData.get(position).getTouid();
            // In black mode the first two characters of touid are dropped when it is longer than
            // two, e.g. "ab123" becomes "123". The result feeds the avatar, the label and the tap
            // target.
            if (username.length() > 2) {
                username = username.substring(2);
            }
            // isnew 为 1 时可拉入黑名单，否则可移出黑名单
            if (msgListData.get(position).getIsnew().equals("1")) {
                holder.blackAction.setText("拉入黑名单");
            } else {
                holder.blackAction.setText("移出黑名单");
            }
        } else {
            username = msgListData.get(position).getTouid();
            if (msgListData.get(position).getMessage() != null) {
                // A message starting with "source/" is shown as a fixed image-message text instead
                // of being rendered as HTML.
                if (msgListData.get(position).getMessage().startsWith("source/")) {
                    holder.message.setText("有图片消息");
                } else {
                    holder.message.setText(Html.fromHtml(msgListData.get(position).getMessage()));
                }
            } else {
                holder.message.setText("");
            }
            // Unread rows (isnew "1") show their time in a different color from read rows.
            if (msgListData.get(position).getIsnew().equals("1")) {
                holder.vDateline.setText(Html.fromHtml("<font color='#f96464'>" + msgListData.get(position).getVdateline() + "</font>"));
            } else {
                holder.vDateline.setText(Html.fromHtml("<font color='#9dacb6'>" + msgListData.get(position).getVdateline() + "</font>"));
            }
        }

        // The placeholder avatar stays until Picasso loads the image for this uid.
        String avatarUrl = "http://cat.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + username;
        Picasso.with(mContext)
                .load(avatarUrl)
                .placeholder(R.drawable.empty_avatar)
                .into(holder.toAvatar);
        holder.uid.setText("UID: " + username);

        // A final copy lets the listener capture it. The listener is reset on every bind so a
        // recycled view opens the current row's user.
        final String finalUid = username;
        holder.toAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserShopActivity.class);
                intent.putExtra("touid", finalUid);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    private class ViewHolder {
        private LinearLayout shareLayout;
        private ImageView toAvatar;
        private TextView  uid, blackAction, message, vDateline;
    }
}
