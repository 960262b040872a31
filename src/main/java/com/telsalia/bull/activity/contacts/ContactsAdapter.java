/*
 * Binds UserInfoData rows to contact list items. Each bind first hides or blanks the price, sale
 * and money views, then picks an avatar source, fills the UID line and chooses one of two text
 * layouts by level. Level "lock" shows lock or registration state; any other level shows the site
 * username, VIP state and the getVipLevel count. updateAdapter lets the owning fragment swap in a
 * new list and level.
 */
package com.telsalia.bull.activity.contacts;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.data.UserInfoData;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友
 */
public class ContactsAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts empty so a null list passed in gives a count of 0.
     */
    private List<UserInfoData> mContacts = new ArrayList<>();
    /**
     * Compared with "lock" in getView, so it must not be null.
     */
    private String level;

    public ContactsAdapter(Context mContext, List<UserInfoData> mContacts, String level) {
        this.mContext = mContext;
        this.level = level;
        if (mContacts != null) {
            this.mContacts = mContacts;
        }
    }

    /**
     * level changes even when mContacts is null, but with no redraw it only shows on the next
     * bind.
     */
    public void updateAdapter(List<UserInfoData> mContacts, String level) {
        this.level = level;
        if (mContacts != null) {
            this.mContacts = mContacts;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mContacts.size();
    }

    /**
     * Returns null for every row and getItemId returns 0, so a row's data must be read from the
     * caller's own reference to the list.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up once per inflated row and then reused through the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contacts, null);
            holder = new ViewHolder();
            holder.loginTime = (TextView) convertView.findViewById(R.id.loginTime);
            holder.userAvatar = (ImageView) convertView.findViewById(R.id.userAvatar);
            holder.userName = (TextView) convertView.findViewById(R.id.userName);
            holder.uid = (TextView) convertView.findViewById(R.id.uid);
            holder.userTeam = (TextView) convertView.findViewById(R.id.userTeam);
            holder.userMiner = (TextView) convertView.findViewById(R.id.userMiner);
            holder.userPrice = (TextView) convertView.findViewById(R.id.userPrice);
            holder.userBuyPrice = (TextView) convertView.findViewById(R.id.userBuyPrice);
            holder.userMoney = (TextView) convertView.findViewById(R.id.userMoney);
            holder.isSale = (ImageView) convertView.findViewById(R.id.isSale);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Formatted once per row with the pattern yyyy-MM-dd HH:mm:ss and used in whichever time
        // line the branch below writes.
        String time = Function.timeFormat("yyyy-MM-dd HH:mm:ss", mContacts.get(position).getDateline());
        // These views are hidden or cleared on every bind, so a recycled row never shows old
        // values in them.
        holder.isSale.setVisibility(View.GONE);
        holder.userPrice.setVisibility(View.GONE);
        holder.userBuyPrice.setText("");
        holder.userMoney.setText("");
        // Example: a null or "" avatar loads the server avatar for the row's uid; any other value
        // is loaded as the image URL itself.
        if (mContacts.get(position).getWeChatAvatar() == null || mContacts.get(position).getWeChatAvatar().isEmpty()) {
            Log.d("tips", "ContactsAdapter: 2");
            Picasso.with(mContext)
                    .load("http://cat.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + mContacts.get(position).getUid())
                    .into(holder.userAvatar);
        } else {
            Picasso.with(mContext)
                    .load(mContacts.get(position).getWeChatAvatar())
                    .into(holder.userAvatar);
            Log.d("tips", "ContactsAdapter: 1");
        }

        // A missing uid shows as "UID: 0".
        if (mContacts.get(position).getUid() != null) {
            holder.uid.setText("UID: " + mContacts.get(position).getUid());
        } else {
            holder.uid.setText("UID: " + 0);
        }
        if (level.equals("lock")) {
            holder.userName.setText("微信锁粉 - " + mContacts.get(position).getWeChatName());
            // Only the exact string "1" counts as registered; null or any other value shows the
            // locked state, with the same timestamp labelled as lock time.
            if (mContacts.get(position).getIsregister() != null && mContacts.get(position).getIsregister().equals("1")) {
                holder.userMiner.setText("已经注册");
                holder.loginTime.setText("注册时间：" + time);
            } else {
                holder.userMiner.setText("锁定当中");
                holder.loginTime.setText("锁定时间：" + time);
            }
        } else {
            holder.userName.setText("网站用户 - " + mContacts.get(position).getUsername());
            holder.loginTime.setText("注册时间：" + time);
            // getVipTime must parse as a decimal long; a value above 0 marks a VIP, while 0 or
            // less marks an ordinary user.
            if (Long.valueOf(mContacts.get(position).getVipTime()) > 0) {
                holder.userMiner.setText("Vip会员");
            } else {
                holder.userMiner.setText("普通用户");
            }
            holder.userTeam.setText("已推荐" + mContacts.get(position).getVipLevel() + "人");
        }


        return convertView;
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    private class ViewHolder {
        private ImageView userAvatar;
        private TextView userName;
        private TextView uid;
        private TextView userPrice;
        private TextView userBuyPrice;
        private TextView userMiner;
        private TextView userMoney;
        private TextView userTeam;
        private TextView loginTime;
        private ImageView isSale;
    }
}
