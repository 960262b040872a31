/*
 * Feeds apprentice rows to the master screen's ListView from a list of UserInfoData held by
 * reference, so changes made by the caller to that list appear after notifyDataSetChanged.
 * updateAdapter swaps the list and refreshes; getView reuses recycled rows through a ViewHolder
 * stored in the row's tag and fills avatar, name, UID and time for each position.
 */
package com.telsalia.bull.activity.master;

import android.content.Context;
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
 * 适配器
 */
public class MasterAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts empty so getCount works when the constructor gets null.
     */
    private List<UserInfoData> mContacts = new ArrayList<>();

    MasterAdapter(Context context, List<UserInfoData> contacts) {
        mContext = context;
        if (contacts != null) {
            mContacts = contacts;
        }
    }

    /**
     * 更新适配器
     * @param contacts
     */
    public void updateAdapter (List<UserInfoData> contacts) {
        // A null list is ignored: the old rows stay and no refresh happens.
        if (contacts != null) {
            mContacts = contacts;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // Counts data rows only; the ListView adds the header on its own.
        return mContacts.size();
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

        // A new row is inflated only when none is recycled; its looked-up views are cached in the
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_master, null);
            holder = new ViewHolder();

            holder.avatar = convertView.findViewById(R.id.avatar);
            holder.username = (TextView) convertView.findViewById(R.id.username);
            holder.uid = (TextView) convertView.findViewById(R.id.uid);
            holder.time = (TextView) convertView.findViewById(R.id.time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A non-empty getWeChatAvatar value is loaded directly; otherwise the avatar URL is built
        // from the uid.
        if (mContacts.get(position).getWeChatAvatar() != null && !mContacts.get(position).getWeChatAvatar().isEmpty()) {
            Picasso.with(mContext).load(mContacts.get(position).getWeChatAvatar()).into(holder.avatar);
        } else {
            Picasso.with(mContext).load("http://api.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + mContacts.get(position).getUid()).into(holder.avatar);
        }

        // A null uid is shown as "UID: 0".
        if (mContacts.get(position).getUid() != null) {
            holder.uid.setText("UID: " + mContacts.get(position).getUid());
        } else {
            holder.uid.setText("UID: 0");
        }

        String time = Function.timeFormat("yyyy-MM-dd HH:mm:ss", mContacts.get(position).getBuyTime());

        holder.username.setText("徒弟 - " + mContacts.get(position).getUsername());
        holder.time.setText("出师时间: " + time);

        return convertView;
    }

    /**
     * Caches the row's views so findViewById runs once per inflated row.
     */
    private class ViewHolder {
        private ImageView avatar;
        private TextView username;
        private TextView uid;
        private TextView time;
    }
}
