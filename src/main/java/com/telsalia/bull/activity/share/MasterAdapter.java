/*
 * Binds a list of apprentice records to rows of the list in MasterActivity, each showing an
 * avatar, a name, a UID and a formatted time. The activity passes its row list to the constructor
 * and later calls updateAdapter with the same list or a new one, which triggers a redraw. The
 * adapter stores the list reference it is given and reads rows straight from it.
 */
package com.telsalia.bull.activity.share;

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

public class MasterAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts empty, so getCount still works when the constructor receives null.
     */
    private List<UserInfoData> mContacts = new ArrayList<>();

    MasterAdapter(Context context, List<UserInfoData> contacts) {
        mContext = context;
        if (contacts != null) {
            mContacts = contacts;
        }
    }

    /**
     * A null list is ignored, which keeps the current rows and skips the redraw.
     */
    public void updateAdapter(List<UserInfoData> contacts) {
        if (contacts != null) {
            mContacts = contacts;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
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
    public View getView(int position, View contentView, ViewGroup viewGroup) {
        ViewHolder holder;

        // Inflates the row and caches its child views in a holder only when no recycled row is
        // given; recycled rows reuse the holder stored in their tag.
        if (contentView == null) {
            contentView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_master, null);
            holder = new ViewHolder();

            holder.avatar = (ImageView) contentView.findViewById(R.id.avatar);
            holder.username = (TextView) contentView.findViewById(R.id.username);
            holder.uid = (TextView) contentView.findViewById(R.id.uid);
            holder.time = (TextView) contentView.findViewById(R.id.time);

            contentView.setTag(holder);
        } else {
            holder = (ViewHolder)contentView.getTag();
        }

        // 头像
        if (mContacts.get(position).getWeChatAvatar() != null && !mContacts.get(position).getWeChatAvatar().isEmpty()) {
            Picasso.with(mContext).load(mContacts.get(position).getWeChatAvatar()).into(holder.avatar);
        } else {
            Picasso.with(mContext).load("http://www.demo-site.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid="
                    + mContacts.get(position).getUid()).into(holder.avatar);
        }
        // UID
        if (mContacts.get(position).getUid() != null) {
            holder.uid.setText("UID: " + mContacts.get(position).getUid());
        } else {
            // A missing UID is shown as 0.
            holder.uid.setText("UID: 0");
        }

        String time = Function.timeFormat("yyyy-MM-dd HH:mm:ss", mContacts.get(position).getBuyTime());

        holder.username.setText("徒弟 - " + mContacts.get(position).getUsername());
        holder.time.setText("出师时间: " + time);

        return contentView;
    }

    private class ViewHolder {
        private ImageView avatar;
        private TextView username, uid, time;
    }

}
